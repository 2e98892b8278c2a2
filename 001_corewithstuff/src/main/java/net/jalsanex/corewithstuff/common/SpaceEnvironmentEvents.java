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

/**
 * Hazards of the player's environment, driven by per-dimension flags in PlanetManager: oxygen,
 * heat, radiation, acid rain, fall and void damage.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpaceEnvironmentEvents {

    // --- DAMAGE KEYS ---
    public static final ResourceKey<DamageType> OXYGEN_LOSS =
            ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("corewithstuff", "oxygen_loss"));
    public static final ResourceKey<DamageType> RADIATION =
            ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("corewithstuff", "radiation"));
    public static final ResourceKey<DamageType> ACID_RAIN =
            ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("corewithstuff", "acid_rain"));

    // --- TAGS (Full Set) ---
    public static final TagKey<Item> OXYGEN_GEAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "provides_oxygen"));
    public static final TagKey<Item> THERMAL_GEAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "thermal_immune"));
    public static final TagKey<Item> RADIATION_GEAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "radiation_immune"));
    public static final TagKey<Item> ACID_GEAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "acid_immune"));
    public static final TagKey<Item> FALL_DAMAGE_GEAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "fall_damage_immune"));

    // --- TAGS (Singular Set) ---
    public static final TagKey<Item> OXYGEN_GEAR_SINGULAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "provides_oxygen_singular"));
    public static final TagKey<Item> THERMAL_GEAR_SINGULAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "thermal_immune_singular"));
    public static final TagKey<Item> RADIATION_GEAR_SINGULAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "radiation_immune_singular"));
    public static final TagKey<Item> ACID_GEAR_SINGULAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "acid_immune_singular"));
    public static final TagKey<Item> FALL_DAMAGE_GEAR_SINGULAR =
            TagKey.create(Registries.ITEM, new ResourceLocation("corewithstuff", "fall_damage_immune_singular"));

    /**
     * Every armor slot must be filled and tagged; the first empty or untagged slot returns false.
     */
    private static boolean hasFullProtectiveGear(Player player, TagKey<Item> tag) {
        int armorCount = 0;
        for (ItemStack armorItem : player.getArmorSlots()) {
            if (!armorItem.isEmpty() && armorItem.is(tag)) {
                armorCount++;
            } else {
                return false;
            }
        }
        return armorCount == 4;
    }

    /**
     * A single tagged piece in any armor slot is enough.
     */
    private static boolean hasSingularProtectiveGear(Player player, TagKey<Item> tag) {
        for (ItemStack armorItem : player.getArmorSlots()) {
            if (armorItem.is(tag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isImmune(Player player, TagKey<Item> fullSetTag, TagKey<Item> singularTag) {
        return hasFullProtectiveGear(player, fullSetTag) || hasSingularProtectiveGear(player, singularTag);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs on client and server; damage is applied only when the side is not the client.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.isCreative() || player.isSpectator()) return;

        Level level = player.level();
        ResourceLocation currentDim = level.dimension().location();

        // 1. OXYGEN / SPACE SUIT LOGIC
        if (PlanetManager.SERVER_OXYGEN.containsKey(currentDim) && !PlanetManager.SERVER_OXYGEN.get(currentDim)) {
            boolean hasOxygen = false;

            // Check Oxygen Field
            long timeout = player.getPersistentData().getLong("OxygenTimeout");
            // OxygenTimeout is a game-time expiry, so an oxygen field has to keep extending it to
            // keep the player breathing.
            if (level.getGameTime() < timeout) {
                hasOxygen = true;
                player.getPersistentData().putBoolean("InOxygenField", true);
            } else {
                player.getPersistentData().putBoolean("InOxygenField", false);
            }

            // Check Armor
            if (!hasOxygen && isImmune(player, OXYGEN_GEAR, OXYGEN_GEAR_SINGULAR)) {
                hasOxygen = true;
            }

            // Apply Effects
            if (!hasOxygen) {
                int air = player.getAirSupply();
                // Air drops by 5 per tick to -20, then is clamped to 0 and damage for 2 follows
                // once every 20 ticks.
                if (air > -20) {
                    player.setAirSupply(air - 5);
                } else {
                    player.setAirSupply(0);
                    if (!level.isClientSide && player.tickCount % 20 == 0) {
                        DamageSource spaceDamage = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(OXYGEN_LOSS));
                        player.hurt(spaceDamage, 2.0f);
                    }
                }
            } else {
                if (player.getAirSupply() < player.getMaxAirSupply()) {
                    // Refills by 4 per tick, capped at the maximum.
                    player.setAirSupply(Math.min(player.getAirSupply() + 4, player.getMaxAirSupply()));
                }
            }
        }

        // 2. BURNING / FIRE LOGIC
        boolean isBurning = PlanetManager.SERVER_BURNING.getOrDefault(currentDim, false);
        if (isBurning) {
            if (!isImmune(player, THERMAL_GEAR, THERMAL_GEAR_SINGULAR)) {
                long thermalTimeout = player.getPersistentData().getLong("ThermalTimeout");
                // A ThermalTimeout still running stops burning and clears fire even without
                // thermal gear.
                if (level.getGameTime() >= thermalTimeout) {
                    if (player.getRemainingFireTicks() <= 0) {
                        // Ignites only when not already burning, so the timer is not reset each
                        // tick.
                        player.setSecondsOnFire(5);
                    }
                } else {
                    if (player.getRemainingFireTicks() > 0) {
                        player.clearFire();
                    }
                }
            } else {
                if (player.getRemainingFireTicks() > 0) {
                    player.clearFire();
                }
            }
        }

        // 3. RADIATION LOGIC
        if (PlanetManager.SERVER_RADIATION.containsKey(currentDim) &&
                PlanetManager.SERVER_RADIATION.get(currentDim) &&
                !isImmune(player, RADIATION_GEAR, RADIATION_GEAR_SINGULAR)) {

            // Damage for 2 every 40 ticks.
            if (!level.isClientSide && player.tickCount % 40 == 0) {
                DamageSource radDamage = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(RADIATION));
                player.hurt(radDamage, 2.0f);
            }
        }

        // 4. ACID RAIN LOGIC (under open sky)
        boolean isRaining = PlanetManager.SERVER_ACID_RAIN.getOrDefault(currentDim, false);
        // Only where the sky is visible from the player's block, so any roof gives shelter.
        if (isRaining && level.canSeeSky(player.blockPosition()) && !isImmune(player, ACID_GEAR, ACID_GEAR_SINGULAR)) {
            if (!level.isClientSide && player.tickCount % 20 == 0) {
                DamageSource acidDamage = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ACID_RAIN));
                player.hurt(acidDamage, 1.5f);
            }
        }
    }

    // 5. FALL DAMAGE (Immunity)
    @SubscribeEvent
    public static void onPlayerFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (isImmune(player, FALL_DAMAGE_GEAR, FALL_DAMAGE_GEAR_SINGULAR)) {
                // Multiplier 0 removes fall damage completely, not just part of it.
                event.setDamageMultiplier(0.0f);
            }
        }
    }

    // 6. VOID DAMAGE PROTECTION
    @SubscribeEvent
    public static void onVoidDamage(LivingHurtEvent event) {
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) {
            ResourceLocation effects = event.getEntity().level().dimensionType().effectsLocation();
            // Matched by the dimension's effects id, so any dimension using space_effects cancels
            // void damage.
            if (effects != null && effects.toString().equals("corewithstuff:space_effects")) {
                event.setCanceled(true);
            }
        }
    }
}
