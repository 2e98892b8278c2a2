/*
 * Keeps the server's list of time modifiers and turns it into a global freeze flag, a global tick
 * rate, and per-entity frozen and local-rate answers. At the end of every server tick,
 * tickDurations counts modifiers down and drops expired ones. It then recomputes isFrozen and
 * tickRate from GLOBAL modifiers, and broadcasts a TimeSyncPacket when a GLOBAL one expires.
 * Finally it gives each online player two-tick effects whose strength follows their local rate.
 * isImmune short-circuits both per-entity queries, and all state is public static and shared.
 */
package net.jalsanex.corewithstuff.time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.jalsanex.corewithstuff.effect.ModEffects;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.TimeSyncPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class GlobalTimeManager {
    /**
     * An unsynchronized list that the queries below read and that tickDurations prunes. A modifier
     * whose ticksRemaining is 0 or less when added is never counted down, so it never expires.
     */
    public static final List<TimeModifier> activeModifiers = new ArrayList<>();

    /**
     * tickDurations overwrites isFrozen and tickRate at the end of every server tick, so values
     * set directly last at most until then.
     */
    public static boolean isFrozen = false;
    public static float tickRate = 20.0f;
    public static boolean clientIsImmune = false;

    // to check they are immune or not
    public static boolean isImmune(Entity entity) {
        // Only players can be immune; any other entity, or null, gives false.
        if (entity instanceof Player player) {

            // creative and spectator players are always immune
            if (player.m_7500_() || player.m_5833_()) {
                return true;
            }

            if (player.m_21023_(ModEffects.TIME_IMMUNITY.get())) {
                return true;
            }

            // tag-based immunity
            if (player.m_19880_().contains("cws-time_immune")) {
                return true;
            }

            AttributeInstance immunityAttribute = player.m_21051_(ModAttributes.TIME_IMMUNITY.get());

            // A null instance means no attribute to check. Otherwise the attribute counts only at
            // 1.0 or more, so 0.99 does not grant immunity.
            if (immunityAttribute != null && immunityAttribute.m_22135_() >= 1.0D) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: immunity beats a global freeze, which beats per-modifier checks. Only
     * modifiers with rate 0 or below freeze, and GLOBAL ones are not looped over because isFrozen
     * already reflects them.
     */
    public static boolean isEntityFrozen(Entity entity) {
        if (isImmune(entity)) return false;

        if (isFrozen) return true;

        for (TimeModifier mod : activeModifiers) {
            if (mod.rate <= 0) {
                if (mod.type == TimeModifier.Type.RADIUS_BUBBLE && mod.center != null) {
                    // Compares against the radius squared, so a radius of 5 freezes entities for
                    // which the distance call returns 25 or less.
                    if (entity.m_20275_(mod.center.f_82479_, mod.center.f_82480_, mod.center.f_82481_) <= (mod.radius * mod.radius)) {
                        return true;
                    }
                }
                else if (mod.type == TimeModifier.Type.RADIUS_AURA) {
                    // An aura follows its source player when that player is found in the entity's
                    // level, and otherwise falls back to the fixed center. With neither, it
                    // affects nothing.
                    Vec3 center = mod.center;
                    if (mod.sourceUUID != null) {
                        Player p = entity.m_9236_().m_46003_(mod.sourceUUID);
                        if (p != null) center = p.m_20182_();
                    }
                    if (center != null && entity.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= (mod.radius * mod.radius)) {
                        return true;
                    }
                }
                else if (mod.type == TimeModifier.Type.PLAYER && mod.targetEntity != null) {
                    if (entity.m_20148_().equals(mod.targetEntity)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the lowest positive, non-global rate covering the entity, starting from 1.0, so the
     * result never exceeds 1.0. For example, overlapping modifiers of 0.5 and 2.0 give 0.5, and
     * 2.0 alone gives 1.0.
     */
    public static float getEntityLocalRate(Entity entity) {
        if (isImmune(entity)) return 1.0f;

        float localRate = 1.0f;
        for (TimeModifier mod : activeModifiers) {
            // Non-positive rates are freezes, handled by isEntityFrozen. GLOBAL rates go through
            // tickRate instead.
            if (mod.rate <= 0) continue;
            if (mod.type == TimeModifier.Type.GLOBAL) continue;

            if (mod.type == TimeModifier.Type.RADIUS_BUBBLE && mod.center != null) {
                if (entity.m_20275_(mod.center.f_82479_, mod.center.f_82480_, mod.center.f_82481_) <= (mod.radius * mod.radius)) {
                    localRate = Math.min(localRate, mod.rate);
                }
            }
            else if (mod.type == TimeModifier.Type.RADIUS_AURA) {
                Vec3 center = mod.center;
                if (mod.sourceUUID != null) {
                    Player p = entity.m_9236_().m_46003_(mod.sourceUUID);
                    if (p != null) center = p.m_20182_();
                }
                if (center != null && entity.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= (mod.radius * mod.radius)) {
                    localRate = Math.min(localRate, mod.rate);
                }
            }
            else if (mod.type == TimeModifier.Type.PLAYER && mod.targetEntity != null) {
                if (entity.m_20148_().equals(mod.targetEntity)) {
                    localRate = Math.min(localRate, mod.rate);
                }
            }
        }
        return localRate;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only on the END phase makes durations count down once per tick rather than twice.
        if (event.phase == TickEvent.Phase.END) tickDurations();
    }

    public static void tickDurations() {
        // With no GLOBAL modifier left, these defaults give an unfrozen rate of 20.0.
        boolean currentGlobalFreeze = false;
        float currentGlobalRate = 20.0f;
        boolean syncRequired = false;

        Iterator<TimeModifier> iterator = activeModifiers.iterator();
        while (iterator.hasNext()) {
            TimeModifier mod = iterator.next();

            // Only positive counts tick down. A modifier reaching 0 is removed through the
            // iterator, which avoids a ConcurrentModificationException, and skips the rate step so
            // it has no effect on this tick.
            if (mod.ticksRemaining > 0) {
                mod.ticksRemaining--;
                if (mod.ticksRemaining == 0) {
                    if (mod.type == TimeModifier.Type.GLOBAL) syncRequired = true;
                    iterator.remove();
                    continue;
                }
            }

            if (mod.type == TimeModifier.Type.GLOBAL) {
                if (mod.rate <= 0) currentGlobalFreeze = true;
                // With several GLOBAL modifiers, any non-positive one freezes, but the last one in
                // list order sets the rate.
                currentGlobalRate = mod.rate;
            }
        }

        isFrozen = currentGlobalFreeze;
        tickRate = currentGlobalRate;

        //global packet for client
        if (syncRequired && ServerLifecycleHooks.getCurrentServer() != null) {
            for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
                boolean isImmune = isImmune(player);
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                        new TimeSyncPacket(currentGlobalFreeze, currentGlobalRate, isImmune));
            }
        }

        // updates the effects
        if (ServerLifecycleHooks.getCurrentServer() != null) {
            for (Player player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
                float localRate = getEntityLocalRate(player);

                if (localRate < 1.0f && localRate > 0.0f) {
                    // converts slowdown to an amplifier (effect lasts 2 ticks)
                    int slowLevel = (int) ((1.0f - localRate) / 0.15f);
                    if (slowLevel >= 0) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, slowLevel, false, false, false));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 2, slowLevel, false, false, false));
                    }
                } else if (localRate > 1.0f) {
                    // converts speedup to an amplifier (effect lasts 2 ticks)
                    int speedLevel = (int) ((localRate - 1.0f) / 0.2f);
                    if (speedLevel >= 0) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2, speedLevel, false, false, false));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 2, speedLevel, false, false, false));
                    }
                }
            }
        }
    }
}
