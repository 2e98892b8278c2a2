/*
 * Steal variant of AbstractPowerInteractAbility. It passes a reach of 20.0 and two sound ids to
 * the superclass, selects PowerGuiMode.STEAL, and lists the powers of the looked-at target.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.SuperpowerUtil;
import net.jalsanex.corewithstuff.network.PowerGuiMode;

public class PowerStealGuiAbility extends AbstractPowerInteractAbility {

    public PowerStealGuiAbility() {
        super(20.0, "minecraft:entity.enderman.teleport", "minecraft:block.note_block.bass");
    }

    @Override
    protected PowerGuiMode getGuiMode() {
        return PowerGuiMode.STEAL;
    }

    @Override
    protected Collection<ResourceLocation> getPowersToDisplay(ServerPlayer player, LivingEntity target) {
        // The list comes from the target, because stealing takes a power away from the looked-at
        // entity.
        return SuperpowerUtil.getSuperpowerIds(target);
    }

    @Override
    public String getDocumentationDescription() {
        return "Opens a GUI to steal powers from the looked-at entity (they lose it).";
    }
}
