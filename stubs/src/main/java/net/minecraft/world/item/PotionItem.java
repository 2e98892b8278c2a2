// Stand-in for Minecraft's PotionItem: only the members corewithstuff calls.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties);
    }
}
