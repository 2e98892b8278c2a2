/*
 * Item with no behaviour beyond the base Item; its constructor only forwards properties.
 */
package net.jalsanex.corewithstuff.item;

import net.minecraft.world.item.Item;

public class WrenchItem extends Item {
    public WrenchItem(Item.Properties pProperties) {
        super(pProperties);
    }
}
