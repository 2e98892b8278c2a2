// Stand-in for JEI's IFocusGroup: only the members corewithstuff calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
