// Stand-in for Minecraft's DamageType: only the members corewithstuff calls.
package net.minecraft.world.damagesource;

public class DamageType {
    private final String msgId;

    public DamageType() { this(null); }

    /** A damage type with the id its death messages are keyed by. */
    public DamageType(String msgId) { this.msgId = msgId; }

    public String msgId() { return msgId; }
}
