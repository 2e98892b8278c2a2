// Stand-in for JEI's RecipeTypes: only the members corewithstuff calls.
package mezz.jei.api.constants;

public class RecipeTypes {
}
