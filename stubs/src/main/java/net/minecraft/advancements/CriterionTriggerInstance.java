// Stand-in for Minecraft's CriterionTriggerInstance: only the members corewithstuff calls.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
