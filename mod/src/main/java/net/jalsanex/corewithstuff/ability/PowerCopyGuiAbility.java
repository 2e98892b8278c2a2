/*
 * Copy variant of AbstractPowerInteractAbility. It passes a reach of 20.0 and two sound ids to the
 * superclass, selects PowerGuiMode.COPY, and lists the powers of the looked-at target.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.SuperpowerUtil;
import net.jalsanex.corewithstuff.network.PowerGuiMode;

public class PowerCopyGuiAbility extends AbstractPowerInteractAbility {

    public PowerCopyGuiAbility() {
        super(20.0, "minecraft:block.note_block.chime", "minecraft:block.note_block.bass");
    }

    @Override
    protected PowerGuiMode getGuiMode() {
        return PowerGuiMode.COPY;
    }

    @Override
    protected Collection<ResourceLocation> getPowersToDisplay(ServerPlayer player, LivingEntity target) {
        // The list comes from the target, not the user, because copying takes a power from the
        // looked-at entity.
        return SuperpowerUtil.getSuperpowerIds(target);
    }

    @Override
    public String getDocumentationDescription() {
        return "Opens a  GUI to copy powers from the looked-at entity (target keeps theirs).";
    }
}
