// Stand-in for Forge's EventPriority: only the members corewithstuff calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
