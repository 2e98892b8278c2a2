// Stand-in for JEI's IIngredientTypeWithSubtypes: only the members corewithstuff calls.
package mezz.jei.api.ingredients;

public interface IIngredientTypeWithSubtypes<B, I> {
    Class<? extends I> getIngredientClass();
}
