// Stand-in for Minecraft's InventoryMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

/** The player's own inventory menu, with its 2x2 crafting grid. */
public class InventoryMenu extends AbstractContainerMenu {
    public static final net.minecraft.resources.ResourceLocation f_39692_ = new net.minecraft.resources.ResourceLocation("textures/atlas/blocks.png");
    private final net.minecraft.world.SimpleContainer craftSlots = new net.minecraft.world.SimpleContainer(4);

    /**
     * No slots are added here, unlike Minecraft's 46.
     */
    public InventoryMenu() {
        super(null, 0);
    }

    public net.minecraft.world.Container m_39730_() { return craftSlots; }

    @Override
    public net.minecraft.world.item.ItemStack m_7648_(net.minecraft.world.entity.player.Player player, int index) { return net.minecraft.world.item.ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(net.minecraft.world.entity.player.Player player) { return true; }
}
