/*
 * Holds one ability in a tree: its display strings, a cost string with a numeric amount and a
 * scoreboard objective, item and palladium cost maps keyed by string, an icon id, the on_unlock
 * and on_refund string lists, an optional target position, and the nextAbilities and
 * previousAbility links. Only targetX and targetY can change after construction.
 */
package net.jalsanex.corewithstuff.gui.ability;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AbilityNode {
    public final String id;
    public final String title;
    public final String name;
    public final String description;
    public final String cost;
    public final int costAmount;
    public final String scoreboardObjective;
    public final Map<String, Integer> itemCosts;
    public final Map<String, Integer> palladiumCosts;
    public final ResourceLocation icon;
    public final List<String> on_unlock;
    public final List<String> on_refund;
    /**
     * Boxed, so a node may have no position at all.
     */
    public Integer targetX;
    public Integer targetY;
    public final List<String> nextAbilities;
    public final String previousAbility;

    /**
     * Stores every argument as given, so the lists and maps stay shared with the caller, and any
     * of them may be null.
     */
    public AbilityNode(String id, String title, String name, String description, String cost, int costAmount,
                       String scoreboardObjective, Map<String, Integer> itemCosts, Map<String, Integer> palladiumCosts,
                       ResourceLocation icon, List<String> on_unlock, List<String> on_refund,
                       Integer targetX, Integer targetY, List<String> nextAbilities, String previousAbility) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.description = description;
        this.cost = cost;
        this.costAmount = costAmount;
        this.scoreboardObjective = scoreboardObjective;
        this.itemCosts = itemCosts;
        this.palladiumCosts = palladiumCosts;
        this.icon = icon;
        this.on_unlock = on_unlock;
        this.on_refund = on_refund;
        this.targetX = targetX;
        this.targetY = targetY;
        this.nextAbilities = nextAbilities;
        this.previousAbility = previousAbility;
    }

    /**
     * Treats null and empty alike: a title of "" with the name "Dash" gives "Dash", and when both
     * are blank the id is returned, even if it is null too.
     */
    public String getDisplayTitle() {
        if (title != null && !title.isEmpty()) return title;
        if (name != null && !name.isEmpty()) return name;
        return id;
    }
}
