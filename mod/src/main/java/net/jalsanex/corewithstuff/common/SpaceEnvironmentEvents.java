/*
 * Applies per-dimension hazards to players on each player tick, reading the dimension flags in
 * PlanetManager's server maps, and lets tagged armour cancel them. Oxygen loss drains air and then
 * deals damage, burning dimensions set players alight, and radiation and acid rain deal damage at
 * fixed tick steps. Two more handlers zero fall damage for protected players and cancel hurt
 * events of type DamageTypes.f_268724_ in levels with the corewithstuff:space_effects effects.
 * Each hazard has a full-set tag, needing every armour item tagged, and a singular tag, where one
 * tagged piece is enough. Oxygen fields and thermal protection come as game-time deadlines under
 * OxygenTimeout and ThermalTimeout in persistent data.
 */
package net.jalsanex.corewithstuff.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpaceEnvironmentEvents {

    // --- DAMAGE KEYS ---
    public static final ResourceKey<DamageType> OXYGEN_LOSS =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("corewithstuff", "oxygen_loss"));
    /**
     * These damage keys are looked up in the level's damage-type registry each time damage is
     * dealt.
     */
    public static final ResourceKey<DamageType> RADIATION =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("corewithstuff", "radiation"));
    public static final ResourceKey<DamageType> ACID_RAIN =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("corewithstuff", "acid_rain"));

    // --- TAGS (Full Set) ---
    public static final TagKey<Item> OXYGEN_GEAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "provides_oxygen"));
    public static final TagKey<Item> THERMAL_GEAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "thermal_immune"));
    public static final TagKey<Item> RADIATION_GEAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "radiation_immune"));
    public static final TagKey<Item> ACID_GEAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "acid_immune"));
    public static final TagKey<Item> FALL_DAMAGE_GEAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "fall_damage_immune"));

    // --- TAGS (Singular Set) ---
    public static final TagKey<Item> OXYGEN_GEAR_SINGULAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "provides_oxygen_singular"));
    public static final TagKey<Item> THERMAL_GEAR_SINGULAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "thermal_immune_singular"));
    public static final TagKey<Item> RADIATION_GEAR_SINGULAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "radiation_immune_singular"));
    public static final TagKey<Item> ACID_GEAR_SINGULAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "acid_immune_singular"));
    public static final TagKey<Item> FALL_DAMAGE_GEAR_SINGULAR =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "fall_damage_immune_singular"));

    /**
     * Stops at the first empty or untagged item, then demands a count of four, so only four items,
     * all non-empty and tagged, give true.
     */
    private static boolean hasFullProtectiveGear(Player player, TagKey<Item> tag) {
        int armorCount = 0;
        for (ItemStack armorItem : player.m_6168_()) {
            if (!armorItem.m_41619_() && armorItem.m_204117_(tag)) {
                armorCount++;
            } else {
                return false;
            }
        }
        return armorCount == 4;
    }

    /**
     * True at the first tagged armour item, false when none is.
     */
    private static boolean hasSingularProtectiveGear(Player player, TagKey<Item> tag) {
        for (ItemStack armorItem : player.m_6168_()) {
            if (armorItem.m_204117_(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every hazard and the fall handler call this with their own pair of tags.
     */
    static boolean isImmune(Player player, TagKey<Item> fullSetTag, TagKey<Item> singularTag) {
        return hasFullProtectiveGear(player, fullSetTag) || hasSingularProtectiveGear(player, singularTag);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Air and fire changes run on whichever side raised the event; damage is dealt only where
        // level.f_46443_ is false.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Players for whom m_7500_ or m_5833_ holds skip every hazard here, but the fall and hurt
        // handlers do not check this.
        if (player.m_7500_() || player.m_5833_()) return;

        Level level = player.m_9236_();
        ResourceLocation currentDim = level.m_46472_().m_135782_();

        // 1. OXYGEN / SPACE SUIT LOGIC
        if (PlanetManager.SERVER_OXYGEN.containsKey(currentDim) && !PlanetManager.SERVER_OXYGEN.get(currentDim)) {
            // Reached only for a dimension mapped to false; one missing from SERVER_OXYGEN is
            // breathable.
            boolean hasOxygen = false;

            // Check Oxygen Field
            long timeout = player.getPersistentData().m_128454_("OxygenTimeout");
            // A field holds while game time is below the deadline. InOxygenField is rewritten each
            // tick to match, and armour is checked only when there is no field.
            if (level.m_46467_() < timeout) {
                hasOxygen = true;
                player.getPersistentData().m_128379_("InOxygenField", true);
            } else {
                player.getPersistentData().m_128379_("InOxygenField", false);
            }

            // Check Armor
            if (!hasOxygen && isImmune(player, OXYGEN_GEAR, OXYGEN_GEAR_SINGULAR)) {
                hasOxygen = true;
            }

            // Apply Effects
            if (!hasOxygen) {
                int air = player.m_20146_();
                // Air drops by 5 per tick (1 net of the game's refill of 4) to -20, then is held
                // there (-24, which the refill brings back to -20) and damage for 2 follows once
                // every 20 ticks.
                if (air > -20) {
                    player.m_20301_(air - 5);
                } else {
                    player.m_20301_(-24);
                    if (!level.f_46443_ && player.f_19797_ % 20 == 0) {
                        DamageSource spaceDamage = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(OXYGEN_LOSS));
                        player.m_6469_(spaceDamage, 2.0f);
                    }
                }
            } else {
                if (player.m_20146_() < player.m_6062_()) {
                    // With oxygen, air refills by 4 a tick here, capped at m_6062_.
                    player.m_20301_(Math.min(player.m_20146_() + 4, player.m_6062_()));
                }
            }
        }

        // 2. BURNING / FIRE LOGIC
        boolean isBurning = PlanetManager.SERVER_BURNING.getOrDefault(currentDim, false);
        // A dimension missing from SERVER_BURNING does not burn.
        if (isBurning) {
            if (!isImmune(player, THERMAL_GEAR, THERMAL_GEAR_SINGULAR)) {
                long thermalTimeout = player.getPersistentData().m_128454_("ThermalTimeout");
                // Without gear, from the ThermalTimeout game time on, the player is set alight for
                // 5 only when not already burning, so the count is not restarted each tick; before
                // that time, fire is put out.
                if (level.m_46467_() >= thermalTimeout) {
                    if (player.m_20094_() <= 0) {
                        player.m_20254_(5);
                    }
                } else {
                    if (player.m_20094_() > 0) {
                        player.m_20095_();
                    }
                }
            } else {
                // Immune players lose any fire in a burning dimension, whatever lit it.
                if (player.m_20094_() > 0) {
                    player.m_20095_();
                }
            }
        }

        // 3. RADIATION LOGIC
        if (PlanetManager.SERVER_RADIATION.containsKey(currentDim) &&
                PlanetManager.SERVER_RADIATION.get(currentDim) &&
                !isImmune(player, RADIATION_GEAR, RADIATION_GEAR_SINGULAR)) {

            // Needs a map entry that is true; 2 damage on ticks where f_19797_ is a multiple of
            // 40.
            if (!level.f_46443_ && player.f_19797_ % 40 == 0) {
                DamageSource radDamage = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(RADIATION));
                player.m_6469_(radDamage, 2.0f);
            }
        }

        // 4. ACID RAIN LOGIC (under open sky)
        boolean isRaining = PlanetManager.SERVER_ACID_RAIN.getOrDefault(currentDim, false);
        // Acid also needs m_45527_ to hold at the player's block position; 1.5 damage every 20
        // ticks of f_19797_.
        if (isRaining && level.m_45527_(player.m_20183_()) && !isImmune(player, ACID_GEAR, ACID_GEAR_SINGULAR)) {
            if (!level.f_46443_ && player.f_19797_ % 20 == 0) {
                DamageSource acidDamage = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(ACID_RAIN));
                player.m_6469_(acidDamage, 1.5f);
            }
        }
    }

    // 5. FALL DAMAGE (Immunity)
    @SubscribeEvent
    public static void onPlayerFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (isImmune(player, FALL_DAMAGE_GEAR, FALL_DAMAGE_GEAR_SINGULAR)) {
                // A zero multiplier brings any fall damage to nothing while the event still runs.
                event.setDamageMultiplier(0.0f);
            }
        }
    }

    // 6. VOID DAMAGE PROTECTION
    @SubscribeEvent
    public static void onVoidDamage(LivingHurtEvent event) {
        // Cancels the whole event for any living entity, players or not; a null effects id never
        // matches.
        if (event.getSource().m_276093_(DamageTypes.f_268724_)) {
            ResourceLocation effects = event.getEntity().m_9236_().m_6042_().f_63837_();
            if (effects != null && effects.toString().equals("corewithstuff:space_effects")) {
                event.setCanceled(true);
            }
        }
    }
}
