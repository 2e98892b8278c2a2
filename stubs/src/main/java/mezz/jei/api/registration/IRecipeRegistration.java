// Stand-in for JEI's IRecipeRegistration: only the members corewithstuff calls.
package mezz.jei.api.registration;

public class IRecipeRegistration {
}
