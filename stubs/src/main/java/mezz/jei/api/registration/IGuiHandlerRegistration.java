// Stand-in for JEI's IGuiHandlerRegistration: only the members corewithstuff calls.
package mezz.jei.api.registration;

public class IGuiHandlerRegistration {
}
