// Stand-in for JEI's IJeiHelpers: only the members corewithstuff calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
