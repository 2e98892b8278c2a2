// Stand-in for Minecraft's MenuType: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> implements net.minecraftforge.common.extensions.IForgeMenuType<T> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T m_39985_(int containerId, net.minecraft.world.entity.player.Inventory inventory) {
        return constructor.m_39994_(containerId, inventory);
    }

    /** Builds the menu on the client from the open packet's extra data. */
    @Override
    public T create(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.FriendlyByteBuf extraData) {
        if (constructor instanceof net.minecraftforge.network.IContainerFactory<T> factory) return factory.create(containerId, inventory, extraData);
        return m_39985_(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int containerId, net.minecraft.world.entity.player.Inventory inventory);
    }

    /**
     * The menu built here reports a null type (m_6772_), where Minecraft's one-row chest menu
     * reports f_39957_ itself. The four-row f_39960_ below does the same.
     */
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>((id, inv) -> new ChestMenu(null, id, inv, new net.minecraft.world.SimpleContainer(9), 1));

    public static final MenuType<ChestMenu> f_39960_ = new MenuType<>((id, inv) -> new ChestMenu(null, id, inv, new net.minecraft.world.SimpleContainer(36), 4));
}
