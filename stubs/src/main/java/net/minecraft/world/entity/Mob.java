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

    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    /** The chance the item in the slot drops at death (0.085 by default). */
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** dropCustomDeathLoot: equipment with a drop chance above 1 drops (the stand-in does not roll lower chances). */
    @Override
    protected void m_7472_(net.minecraft.world.damagesource.DamageSource source, int looting, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (dropChances.getOrDefault(slot, 0.085F) <= 1.0F || m_6844_(slot).m_41619_()) continue;
            m_19983_(m_6844_(slot));
            m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
        }
    }

    /** A player interacting with the mob: none with a mob that is not alive, else the mob's own interaction. */
    @Override
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // Leads are not handled before the mob's own interaction here, unlike Minecraft.
        if (!m_6084_()) return net.minecraft.world.InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
}
