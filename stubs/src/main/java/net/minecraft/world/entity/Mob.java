// Stand-in for Minecraft's Mob: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class Mob extends LivingEntity {
    private boolean baby;

    protected Mob(EntityType<? extends Mob> type, net.minecraft.world.level.Level level) { super(type, level); }

    public void m_6863_(boolean baby) { this.baby = baby; }

    private boolean noAi;

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public boolean m_21525_() { return noAi; }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_();
    }

    /** The slot an item is worn in: armour in its own slot, skulls on the head, everything else in the main hand (no
     *  shield or carved pumpkin item is in the stand-ins). */
    public static EquipmentSlot m_147233_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem armor) return armor.m_40402_();
        if (stack.m_41720_() instanceof net.minecraft.world.item.BlockItem blockItem
                && blockItem.m_40614_() instanceof net.minecraft.world.level.block.AbstractSkullBlock) return EquipmentSlot.HEAD;
        return EquipmentSlot.MAINHAND;
    }

    /** A player interacting with the mob: the mob's own interaction. */
    @Override
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return m_6071_(player, hand);
    }

    protected net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
}
