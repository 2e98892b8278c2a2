// Stand-in for Forge's ItemModelBuilder: only the members corewithstuff calls.
package net.minecraftforge.client.model.generators;

public class ItemModelBuilder extends ModelBuilder<ItemModelBuilder> {
    public ItemModelBuilder(net.minecraft.resources.ResourceLocation location) {
        super(location);
    }
}
