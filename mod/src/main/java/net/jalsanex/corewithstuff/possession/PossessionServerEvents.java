/*
 * Handles server and shared game events for possession: a possessor player is linked to a target
 * entity, and the target may be locked, meaning the possessor's body drives it. Shared state lives
 * in PossessionManager: POSSESSING maps each possessor's m_20148_ value to its target, while
 * IS_LOCKED and CLASH_PROGRESS are keyed by the target's m_20148_ value. On each server tick the
 * handlers check whether the possession is still valid, run the villager clash countdown, or copy
 * the possessor onto the locked target. The other handlers cancel attacks, interactions and
 * damage, resize the player, and end possessions when a player logs out.
 */
package net.jalsanex.corewithstuff.possession;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.ability.PossessionImmunityAbility;
import net.jalsanex.corewithstuff.client.PossessionClientEvents;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PossessionServerEvents {

    /**
     * Computed once when the class loads, and checked before every PossessionImmunityAbility call,
     * so that class is only reached when the "palladium" mod is present.
     */
    private static final boolean PALLADIUM_LOADED = ModList.get().isLoaded("palladium");

    /**
     * Scans every possession for one whose target has the same m_20148_ value as this player. If
     * found, it returns that id's IS_LOCKED flag. A player who is possessed but not locked, or not
     * possessed at all, gives false.
     */
    private static boolean isLockedVictim(Player player) {
        for (Map.Entry<UUID, LivingEntity> entry : PossessionManager.POSSESSING.entrySet()) {
            if (entry.getValue().m_20148_().equals(player.m_20148_())) {
                return PossessionManager.IS_LOCKED.getOrDefault(player.m_20148_(), false);
            }
        }
        return false;
    }

    /**
     * A locked victim cannot attack at all. A possessor cannot hit its own target, which is
     * matched by comparing m_19879_ values, but it may still attack any other entity.
     */
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (isLockedVictim(player)) {
            event.setCanceled(true);
            return;
        }
        if (PossessionManager.POSSESSING.containsKey(player.m_20148_())) {
            LivingEntity target = PossessionManager.POSSESSING.get(player.m_20148_());
            if (target != null && event.getTarget().m_19879_() == target.m_19879_()) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Covers every PlayerInteractEvent subtype, so a locked victim's clicks on blocks, items and
     * entities are all cancelled.
     */
    @SubscribeEvent
    public static void onVictimInteract(PlayerInteractEvent event) {
        if (isLockedVictim(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Makes a locked possessor take its target's dimensions and eye height for the requested pose.
     * When player.m_9236_().m_5776_() is false, the lookup uses the shared maps. Otherwise it uses
     * the client fields of PossessionClientEvents, where a targetEntityId of -1 means there is no
     * target.
     */
    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (event.getEntity() instanceof Player player) {
            LivingEntity target = null;
            boolean isLocked = false;
            if (!player.m_9236_().m_5776_()) {
                target = PossessionManager.POSSESSING.get(player.m_20148_());
                isLocked = target != null && PossessionManager.IS_LOCKED.getOrDefault(target.m_20148_(), false);
            } else {
                if (PossessionClientEvents.isBodyLocked && PossessionClientEvents.isPossessorRole) {
                    int tid = PossessionClientEvents.targetEntityId;
                    if (tid != -1 && player.m_9236_().m_6815_(tid) instanceof LivingEntity le) {
                        target = le;
                        isLocked = true;
                    }
                }
            }

            // Unlocked or unresolved possessions keep the player's own size, because the event is
            // left untouched.
            if (isLocked && target != null) {
                event.setNewSize(target.m_6972_(event.getPose()), true);
                event.setNewEyeHeight(target.m_20236_(event.getPose()));
            }
        }
    }

    /**
     * A logging-out player may be either side of a possession. As possessor it ends its own
     * possession. As victim it looks up its possessor through f_8924_.m_6846_().m_11259_. If that
     * possessor is offline, nothing is ended.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LivingEntity target = PossessionManager.getPossessedEntity(player.m_20148_());
            if (target != null) {
                PossessionManager.endPossession(player, target);
            } else {
                UUID possessorId = PossessionManager.getPossessorId(player);
                if (possessorId != null) {
                    ServerPlayer possessor = player.f_8924_.m_6846_().m_11259_(possessorId);
                    if (possessor != null) {
                        PossessionManager.endPossession(possessor, player);
                    }
                }
            }
            if (PALLADIUM_LOADED) PossessionImmunityAbility.clear(player);
        }
    }

    /**
     * Every possessor is immune to damage because the event is always cancelled. When the link is
     * locked, the same source and amount are passed to target.m_6469_ first, so harm meant for the
     * controlling body lands on the target.
     */
    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (PossessionManager.POSSESSING.containsKey(player.m_20148_())) {
                LivingEntity target = PossessionManager.POSSESSING.get(player.m_20148_());

                if (target != null && PossessionManager.IS_LOCKED.getOrDefault(target.m_20148_(), false)) {
                    target.m_6469_(event.getSource(), event.getAmount());
                }
                event.setCanceled(true);
            }
        }
    }

    /**
     * Runs only on the server and only in the END phase, so each player is processed once per
     * tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.side.isClient() || event.phase == TickEvent.Phase.START) return;
        ServerPlayer player = (ServerPlayer) event.player;
        if (PossessionManager.POSSESSING.containsKey(player.m_20148_())) {
            LivingEntity target = PossessionManager.POSSESSING.get(player.m_20148_());

            // A missing target, or one failing the m_6084_ or m_213877_ checks, ends the
            // possession before any of the target's state is used.
            if (target == null || !target.m_6084_() || target.m_213877_()) {
                PossessionManager.endPossession(player, target);
                return;
            }

            if (PALLADIUM_LOADED && PossessionImmunityAbility.isImmune(target)) {
                PossessionManager.endPossession(player, target);
                return;
            }

            boolean isLocked = PossessionManager.IS_LOCKED.getOrDefault(target.m_20148_(), false);

            // An unlocked villager fights back. Whenever f_8924_.m_129921_() is a multiple of 5,
            // progress drops by 2, with 50 used when no value is stored. The values go 50→48→…→2,
            // and the 25th passing check reaches 0, which ends the possession instead of storing
            // it. Each value stored in between is also sent to the possessor.
            if (!isLocked && target instanceof Villager) {
                if (player.f_8924_.m_129921_() % 5 == 0) {
                    int progress = PossessionManager.CLASH_PROGRESS.getOrDefault(target.m_20148_(), 50);
                    progress -= 2;

                    if (progress <= 0) {
                        PossessionManager.endPossession(player, target);
                    } else {
                        PossessionManager.CLASH_PROGRESS.put(target.m_20148_(), progress);
                        PossessionManager.syncPossessorState(player, progress, false);
                    }
                }
            }

            // While locked, the target is made to mirror the possessor each tick. It gets the
            // possessor's held items in both hands, position, both angles, f_20883_ and m_20184_
            // value. The possessor's f_22276_ attribute base and m_21153_ value are then taken
            // from the target, which ties the two bodies together.
            if (isLocked) {
                if (target instanceof Mob mob) mob.m_21557_(true);
                target.f_19794_ = true;
                target.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_());
                target.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_());

                target.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
                target.m_5616_(player.m_6080_());
                target.f_20883_ = player.f_20883_;
                target.m_20256_(player.m_20184_());

                AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
                if (attr != null) attr.m_22100_(target.m_21233_());

                player.m_21153_(target.m_21223_());
                player.m_6842_(true);
            }
        }
    }
}
