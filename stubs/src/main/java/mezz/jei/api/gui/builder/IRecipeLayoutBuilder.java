// Stand-in for JEI's IRecipeLayoutBuilder: only the members corewithstuff calls.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
