// Stand-in for Minecraft's InventoryChangeTrigger: only the members corewithstuff calls.
package net.minecraft.advancements.critereon;

public class InventoryChangeTrigger {
    /** Met when the player's inventory holds any of the items. */
    public static class TriggerInstance implements net.minecraft.advancements.CriterionTriggerInstance {
        public final java.util.List<net.minecraft.world.level.ItemLike> items;

        public TriggerInstance(net.minecraft.world.level.ItemLike... items) {
            this.items = java.util.List.of(items);
        }
    }
}
