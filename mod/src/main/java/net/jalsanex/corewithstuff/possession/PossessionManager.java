/*
 * Keeps server-side possession state in static maps keyed by entity UUID and takes each possession
 * through start, struggle and end. startPossession records the pair and saves the state of both
 * sides. It then starts a clash at 50 for players and villagers and locks any other target at
 * once. handleStruggleInput moves the clash by 5 per input: the target pushes toward 0 to break
 * free, and the possessor pushes toward 100 to lock the body and gain its powers. endPossession
 * restores both sides from the saved state and sends each side a final packet.
 */
package net.jalsanex.corewithstuff.possession;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.threetag.palladium.power.SuperpowerUtil;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.S2CSyncPossessionPacket;

public class PossessionManager {

    // Hangi oyuncunun kimi ele geçirdiğini şu formatta tutuyoruz:
    // Anahtar -> Oyuncunun UUID'si (Ele geçiren kişi)
    // Değer -> Ele geçirilen varlık (Cisim)
    public static final Map<UUID, LivingEntity> POSSESSING = new HashMap<>();

    // DÜELLO DEĞİŞKENLERİ
    public static final Map<UUID, Integer> CLASH_PROGRESS = new HashMap<>();
    /**
     * Keyed by the target's UUID, like CLASH_PROGRESS. Once a target is true here, further clash
     * steps for it stop, and targets outside the clash are set true as soon as possession starts.
     */
    public static final Map<UUID, Boolean> IS_LOCKED = new HashMap<>();

    /**
     * Read once when the class loads; without Palladium, powers are never granted or removed.
     */
    private static final boolean PALLADIUM_LOADED =
            ModList.get().isLoaded("palladium");

    private static final Map<UUID, PossessionSettings> SETTINGS = new HashMap<>();
    /**
     * Holds only the powers actually added to each possessor, so only those are taken back at the
     * end.
     */
    private static final Map<UUID, Set<ResourceLocation>> TEMPORARY_POWERS = new HashMap<>();
    private static final Map<UUID, PossessorState> POSSESSOR_STATES = new HashMap<>();
    /**
     * The target's saved flags and held items, keyed by the target's UUID and removed when they
     * are restored.
     */
    private static final Map<UUID, TargetState> TARGET_STATES = new HashMap<>();

    /**
     * Does nothing if either argument is null, if the possessor already possesses someone, or if
     * either entity is already a target, so an entity never appears in two pairs.
     */
    public static void startPossession(ServerPlayer possessor, LivingEntity target, boolean inheritPowers, boolean firstPersonLimb) {
        if (possessor == null || target == null) return;

        // Eğer şu anda zaten cisim ele geçiriyorsa tekrar başlatma
        if (POSSESSING.containsKey(possessor.m_20148_())) return;
        if (isPossessed(possessor) || isPossessed(target)) return;

        POSSESSING.put(possessor.m_20148_(), target);

        SETTINGS.put(possessor.m_20148_(), new PossessionSettings(inheritPowers, firstPersonLimb));
        AttributeInstance maxHealth = possessor.m_21051_(Attributes.f_22276_);
        // Falls back to 20.0 when the attribute is missing, so endPossession always has a base to
        // restore.
        POSSESSOR_STATES.put(possessor.m_20148_(), new PossessorState(maxHealth == null ? 20.0D : maxHealth.m_22115_(), possessor.m_20145_()));
        TARGET_STATES.put(target.m_20148_(), new TargetState(
                target.f_19794_,
                target instanceof Mob mob && mob.m_21525_(),
                target.m_6844_(EquipmentSlot.MAINHAND).m_41777_(),
                target.m_6844_(EquipmentSlot.OFFHAND).m_41777_()));

        // NBT ve etiket ile işaretle
        possessor.getPersistentData().m_128379_("cws_is_possessing", true);
        possessor.m_20049_("cws_is_possessing");
        target.m_19879_();

        // Players and villagers start unlocked at 50. Only a player target gets its own packet,
        // which carries the possessor's entity id.
        if (target instanceof ServerPlayer targetPlayer) {
            CLASH_PROGRESS.put(target.m_20148_(), 50);
            IS_LOCKED.put(target.m_20148_(), false);

            PalladiumPacketHandler.sendToClient(targetPlayer, new S2CSyncPossessionPacket(true, 50, false, possessor.m_19879_(), false, false));
            syncPossessorState(possessor, 50, false);
        } else if (target instanceof Villager) {
            // KÖYLÜLER DE DÜELLOYA KATILIYOR
            CLASH_PROGRESS.put(target.m_20148_(), 50);
            IS_LOCKED.put(target.m_20148_(), false);
            syncPossessorState(possessor, 50, false);
        } else {
            // DÜELLOSUZ: Diğer varlıklar hemen kilitlenir
            IS_LOCKED.put(target.m_20148_(), true);
            // Any other entity is locked at once: powers are granted, and the possessor is synced
            // at 100 and locked with no clash.
            grantTemporaryPowers(possessor, target);
            possessor.m_6210_();
            syncPossessorState(possessor, 100, true);
        }
    }

    public static boolean isPossessing(LivingEntity entity) {
        if (entity == null) return false;
        return POSSESSING.containsKey(entity.m_20148_());
    }

    public static LivingEntity getPossessedEntity(UUID possessor) {
        return POSSESSING.get(possessor);
    }

    /**
     * Linear scan over all targets that compares UUIDs, not object identity, so the cost grows
     * with the number of active possessions.
     */
    public static boolean isPossessed(LivingEntity entity) {
        if (entity == null) return false;
        UUID targetId = entity.m_20148_();
        // Değerler (Values) içinde arıyoruz
        for (LivingEntity possessed : POSSESSING.values()) {
            if (possessed != null && targetId.equals(possessed.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse lookup by the same scan; returns null for a null or unpossessed target.
     */
    public static UUID getPossessorId(LivingEntity targetEntity) {
        if (targetEntity == null) return null;
        UUID targetId = targetEntity.m_20148_();

        for (Map.Entry<UUID, LivingEntity> entry : POSSESSING.entrySet()) {
            LivingEntity possessed = entry.getValue();
            if (possessed != null && targetId.equals(possessed.m_20148_())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static boolean shouldRenderFirstPersonLimb(ServerPlayer possessor) {
        PossessionSettings settings = SETTINGS.get(possessor.m_20148_());
        return settings != null && settings.firstPersonLimb();
    }

    /**
     * Sends the possessor its own view, with the possessor-role flag set and the target's entity
     * id, and does nothing if the player possesses no one. The first-person-limb flag can be true
     * only once the body is locked.
     */
    public static void syncPossessorState(ServerPlayer possessor, int clashProgress, boolean isLocked) {
        LivingEntity target = POSSESSING.get(possessor.m_20148_());
        if (target == null) return;
        boolean firstPersonLimb = false;
        if (isLocked) {
            firstPersonLimb = shouldRenderFirstPersonLimb(possessor);
        }
        PalladiumPacketHandler.sendToClient(possessor, new S2CSyncPossessionPacket(true, clashProgress, isLocked, target.m_19879_(), true, firstPersonLimb));
    }

    /**
     * Both branches are independent and can run in the same call if the player is both a target
     * and a possessor.
     */
    public static void handleStruggleInput(ServerPlayer player) {
        UUID uuid = player.m_20148_();

        // 1. DURUM: Bizi birisi sıkıştırıyor (Biz struggle yapıyoruz)
        if (CLASH_PROGRESS.containsKey(uuid) && !IS_LOCKED.getOrDefault(uuid, false)) {
            int newProgress = CLASH_PROGRESS.get(uuid) - 5;
            if (newProgress <= 0) {
                // İŞGALDEN KURTULDUK!
                POSSESSING.entrySet().stream()
                        .filter(entry -> entry.getValue() != null && entry.getValue().m_20148_().equals(uuid))
                        .findFirst()
                        .ifPresent(entry -> {
                            UUID possessorId = entry.getKey();
                            ServerPlayer possessorPlayer = player.f_8924_.m_6846_().m_11259_(possessorId);
                            endPossession(possessorPlayer, entry.getValue());
                            POSSESSING.remove(possessorId);
                        });
            } else {
                CLASH_PROGRESS.put(uuid, newProgress);
                PalladiumPacketHandler.sendToClient(player, new S2CSyncPossessionPacket(true, newProgress, false, player.m_19879_(), false, false));
            }
        }

        // 2. DURUM: Biz birini ele geçirmişiz ve o kurtulmaya çalışıyor (Biz zorluyoruz)
        if (POSSESSING.containsKey(uuid)) {
            // Possessor side: a missing progress entry counts as 50, and each input adds 5. Ten
            // uncontested inputs therefore reach 100, while target inputs in between pull the
            // value back down.
            LivingEntity target = POSSESSING.get(uuid);
            if (target != null && !IS_LOCKED.getOrDefault(target.m_20148_(), false)) {
                int newProgress = CLASH_PROGRESS.getOrDefault(target.m_20148_(), 50) + 5;
                // At 100 the body stays locked, and later inputs from either side are ignored
                // because both branches check IS_LOCKED first.
                if (newProgress >= 100) {
                    IS_LOCKED.put(target.m_20148_(), true);
                    grantTemporaryPowers(player, target);
                    player.m_6210_();
                    syncPossessorState(player, 100, true);
                    if (target instanceof ServerPlayer targetPlayer) {
                        PalladiumPacketHandler.sendToClient(targetPlayer, new S2CSyncPossessionPacket(true, 100, true, target.m_19879_(), false, false));
                    }
                } else {
                    CLASH_PROGRESS.put(target.m_20148_(), newProgress);
                    syncPossessorState(player, newProgress, false);

                    if (target instanceof ServerPlayer targetPlayer) {
                        PalladiumPacketHandler.sendToClient(targetPlayer, new S2CSyncPossessionPacket(true, newProgress, false, target.m_19879_(), false, false));
                    }
                }
            }
        }
    }

    // Beden kilitlenince hedefin güçlerini geçici olarak ele geçirene ver
    private static void grantTemporaryPowers(ServerPlayer possessor, LivingEntity target) {
        // Runs only if inherit was chosen and Palladium is loaded. Powers the possessor already
        // has are skipped and not recorded, so removal never takes away a power the possessor held
        // before.
        PossessionSettings settings = SETTINGS.get(possessor.m_20148_());
        if (settings == null || !settings.inheritPowers() || !PALLADIUM_LOADED) {
            return;
        }

        Collection<ResourceLocation> targetPowerIds = SuperpowerUtil.getSuperpowerIds(target);
        if (targetPowerIds == null || targetPowerIds.isEmpty()) {
            return;
        }

        Set<ResourceLocation> granted = TEMPORARY_POWERS.computeIfAbsent(possessor.m_20148_(), ignored -> new HashSet<>());
        for (ResourceLocation powerId : targetPowerIds) {
            if (powerId == null || SuperpowerUtil.hasSuperpower(possessor, powerId)) {
                continue;
            }
            SuperpowerUtil.addSuperpower(possessor, powerId);
            granted.add(powerId);
        }
    }

    /**
     * The set is removed before anything else, so a second call does nothing. A power stays if its
     * id is stored in a PowerSlot_ entry.
     */
    private static void removeTemporaryPowers(ServerPlayer possessor) {
        Set<ResourceLocation> granted = TEMPORARY_POWERS.remove(possessor.m_20148_());
        if (granted == null || granted.isEmpty() || !PALLADIUM_LOADED) {
            return;
        }
        for (ResourceLocation powerId : granted) {
            if (!isStoredInPowerSlot(possessor, powerId)) {
                SuperpowerUtil.removeSuperpower(possessor, powerId);
            }
        }
    }

    /**
     * Compares the power id's string form against persistent-data keys PowerSlot_0 to
     * PowerSlot_14.
     */
    private static boolean isStoredInPowerSlot(ServerPlayer player, ResourceLocation powerId) {
        String powerKey = powerId.toString();
        for (int i = 0; i < 15; i++) {
            String stored = player.getPersistentData().m_128461_("PowerSlot_" + i);
            if (powerKey.equals(stored)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Either argument may be null, and only the non-null side is restored. A target with no saved
     * state gets false for both noPhysics and noAi. Each side receives possessed false, progress
     * 50 and entity id -1, and only the possessor's packet has the role flag set.
     */
    public static void endPossession(ServerPlayer possessor, LivingEntity target) {
        if (target != null) {
            CLASH_PROGRESS.remove(target.m_20148_());
            IS_LOCKED.remove(target.m_20148_());
            // Hedefin önceki durumunu geri yükle
            TargetState targetState = TARGET_STATES.remove(target.m_20148_());
            if (targetState != null) {
                target.f_19794_ = targetState.noPhysics();
                if (target instanceof Mob mob) {
                    mob.m_21557_(targetState.noAi());
                }
                target.m_8061_(EquipmentSlot.MAINHAND, targetState.mainHand().m_41777_());
                target.m_8061_(EquipmentSlot.OFFHAND, targetState.offHand().m_41777_());
            } else {
                target.f_19794_ = false;
                if (target instanceof Mob mob) {
                    mob.m_21557_(false);
                }
            }
            if (target instanceof ServerPlayer targetPlayer) {
                PalladiumPacketHandler.sendToClient(targetPlayer, new S2CSyncPossessionPacket(false, 50, false, -1, false, false));
            }
        }
        if (possessor != null) {
            UUID possessorId = possessor.m_20148_();
            removeTemporaryPowers(possessor);
            SETTINGS.remove(possessorId);
            possessor.getPersistentData().m_128473_("cws_is_possessing");
            possessor.m_20137_("cws_is_possessing");

            // Haritadan sil
            POSSESSING.remove(possessorId);
            // After the max-health base is restored, the value from m_21223_ is capped at m_21233_
            // whenever it exceeds it.
            PossessorState state = POSSESSOR_STATES.remove(possessorId);
            if (state != null) {
                possessor.m_6842_(state.invisible());
                AttributeInstance maxHealth = possessor.m_21051_(Attributes.f_22276_);
                if (maxHealth != null) {
                    maxHealth.m_22100_(state.maxHealthBase());
                }
                if (possessor.m_21223_() > possessor.m_21233_()) {
                    possessor.m_21153_(possessor.m_21233_());
                }
            } else {
                // Without a saved state, m_6842_ simply gets false.
                possessor.m_6842_(false);
            }
            possessor.m_6210_();
            PalladiumPacketHandler.sendToClient(possessor, new S2CSyncPossessionPacket(false, 50, false, -1, true, false));
        }
    }

    private record PossessionSettings(boolean inheritPowers, boolean firstPersonLimb) {
    }

    private record PossessorState(double maxHealthBase, boolean invisible) {
    }

    private record TargetState(boolean noPhysics, boolean noAi, ItemStack mainHand, ItemStack offHand) {
    }
}
