// Stand-in for JEI's IRecipeCategoryRegistration: only the members corewithstuff calls.
package mezz.jei.api.registration;

public class IRecipeCategoryRegistration {
}
