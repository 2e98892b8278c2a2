// Stand-in for JEI's IGuiHelper: only the members corewithstuff calls.
package mezz.jei.api.helpers;

public class IGuiHelper {
}
