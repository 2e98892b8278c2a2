// Stand-in for Minecraft's RecipeProvider: only the members corewithstuff calls.
package net.minecraft.data.recipes;

/** Hands the recipes its subclass builds to a consumer; writes no files. */
public abstract class RecipeProvider {
    protected final net.minecraft.data.PackOutput output;

    public RecipeProvider(net.minecraft.data.PackOutput output) {
        this.output = output;
    }

    protected abstract void m_245200_(java.util.function.Consumer<FinishedRecipe> writer);

    protected static net.minecraft.advancements.critereon.InventoryChangeTrigger.TriggerInstance m_125977_(net.minecraft.world.level.ItemLike item) {
        return new net.minecraft.advancements.critereon.InventoryChangeTrigger.TriggerInstance(item);
    }
}
