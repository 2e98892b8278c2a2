// Stand-in for JEI's IDrawableAnimated: only the members corewithstuff calls.
package mezz.jei.api.gui.drawable;

public class IDrawableAnimated {
    public static class StartDirection {
    }
}
