// Stand-in for Minecraft's BrewingStandBlockEntity: only the members corewithstuff calls.
package net.minecraft.world.level.block.entity;

/** A brewing stand: three bottle slots, the ingredient slot (3) and the fuel slot (4). */
public class BrewingStandBlockEntity extends BlockEntity implements net.minecraft.world.Container {
    private final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items = net.minecraft.core.NonNullList.m_122780_(5, net.minecraft.world.item.ItemStack.f_41583_);

    public BrewingStandBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Passes a null type here, where Minecraft passes the brewing stand's type.
        super(null, pos, state);
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public net.minecraft.world.item.ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public void m_6836_(int slot, net.minecraft.world.item.ItemStack stack) { items.set(slot, stack); }

    @Override
    public void m_6596_() { super.m_6596_(); }
}
