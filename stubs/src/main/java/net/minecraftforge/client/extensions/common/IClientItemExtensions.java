// Stand-in for Forge's IClientItemExtensions: only the members corewithstuff calls.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
    default net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Null here, unlike Forge, which returns the item renderer's block entity renderer.
        return null;
    }
}
