// Stand-in for Forge's IConditionBuilder: only the members corewithstuff calls.
package net.minecraftforge.common.crafting.conditions;

public interface IConditionBuilder {
}
