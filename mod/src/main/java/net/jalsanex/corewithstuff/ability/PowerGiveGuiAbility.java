/*
 * Give variant of AbstractPowerInteractAbility. It passes a reach of 20.0 and two sound ids to the
 * superclass, selects PowerGuiMode.GIVE, and lists the user's own powers instead of the target's.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.SuperpowerUtil;
import net.jalsanex.corewithstuff.network.PowerGuiMode;

public class PowerGiveGuiAbility extends AbstractPowerInteractAbility {

    public PowerGiveGuiAbility() {
        super(20.0, "minecraft:block.amethyst_block.hit", "minecraft:block.note_block.bass");
    }

    @Override
    protected PowerGuiMode getGuiMode() {
        return PowerGuiMode.GIVE;
    }

    @Override
    protected Collection<ResourceLocation> getPowersToDisplay(ServerPlayer player, LivingEntity target) {
        // Unlike the copy and steal variants, the list comes from the user, because giving hands
        // over one of the user's own powers.
        return SuperpowerUtil.getSuperpowerIds(player);
    }

    @Override
    public String getDocumentationDescription() {
        return "Opens a GUI to give one of your powers to the looked-at entity (you lose it).";
    }
}
