// Stand-in for Forge's IContainerFactory: only the members corewithstuff calls.
package net.minecraftforge.network;

@FunctionalInterface
public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.world.inventory.MenuType.MenuSupplier<T> {
    T create(int windowId, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.FriendlyByteBuf data);

    @Override
    default T m_39994_(int windowId, net.minecraft.world.entity.player.Inventory inv) {
        return create(windowId, inv, null);
    }
}
