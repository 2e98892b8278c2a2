// Stand-in for Forge's ItemTooltipEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.player;

public class ItemTooltipEvent {
}
