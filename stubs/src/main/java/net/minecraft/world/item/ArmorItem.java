// Stand-in for Minecraft's ArmorItem: only the members corewithstuff calls.
package net.minecraft.world.item;

/** An item worn in one armor slot. */
public class ArmorItem extends Item {
    private final net.minecraft.world.entity.EquipmentSlot slot;

    public ArmorItem(net.minecraft.world.entity.EquipmentSlot slot, Properties properties) {
        super(properties);
        this.slot = slot;
    }

    public net.minecraft.world.entity.EquipmentSlot m_40402_() { return slot; }
}
