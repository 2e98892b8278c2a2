// Stand-in for JEI's IRecipeSlotsView: only the members corewithstuff calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
