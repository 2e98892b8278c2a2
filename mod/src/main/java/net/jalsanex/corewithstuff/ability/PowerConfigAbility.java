/*
 * While enabled, copies the configured scoreboard name into the player's persistent data under
 * Config_Scoreboard_Name, checking at most once every 20 ticks; nothing in this class reads the
 * stored value back.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class PowerConfigAbility extends Ability {

    public static final PalladiumProperty<String> SLOT_SCOREBOARD = new StringProperty("slot_scoreboard")
            .configurable("The scoreboard name used for power slots");

    public PowerConfigAbility() {
        this.withProperty(SLOT_SCOREBOARD, "PowerSlots");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;

        if (entity instanceof Player player) {
            // Runs only on ticks where f_19797_ is a multiple of 20, for example 0, 20 and 40.
            if (player.f_19797_ % 20 != 0) return;

            String sbName = entry.getProperty(SLOT_SCOREBOARD);
            // A null or empty name leaves any stored value as it is instead of clearing it.
            if (sbName != null && !sbName.isEmpty()) {
                CompoundTag pData = player.getPersistentData();
                String nbtKey = "Config_Scoreboard_Name";

                // Writes only when the stored string differs from the configured one, so repeated
                // checks with the same name leave the tag unchanged.
                if (!pData.m_128461_(nbtKey).equals(sbName)) {
                    pData.m_128359_(nbtKey, sbName);
                }
            }
        }
    }

    @Override
    public String getDocumentationDescription() {
        return "Configures the scoreboard name for power slots and saves it to the player's NBT data.";
    }
}
