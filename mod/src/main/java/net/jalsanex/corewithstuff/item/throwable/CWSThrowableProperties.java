/*
 * Mutable settings for one throwable item; the loaders overwrite these defaults key by key, and
 * "null" in a command field means no command.
 */
package net.jalsanex.corewithstuff.item.throwable;

import net.minecraft.world.item.Item;

public class CWSThrowableProperties {
    public Item targetItem;
    public float velocity = 3.0f;
    public float damage = 6.0f;
    public float gravity = 0.04f;
    public boolean returnsToSender = true;
    public int drawSpeed = 10;

    public String commandOnBlockHit = "null";
    public String commandOnEntityHit = "null";
    public boolean hideCommandOutput = true;
}
