/*
 * Server-side base for abilities that open a power GUI on the player's client about the entity
 * they look at. Each enabled tick first passes a cooldown kept in the player's persistent data,
 * then ray-casts from the eyes along the view for up to reach blocks. On a living hit it sends a
 * packet holding the subclass's mode and power list, the target's name and its entity id. The
 * constructor's success or fail sound then plays to the player.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.PowerGuiMode;
import net.jalsanex.corewithstuff.network.S2CPowerGuiPacket;

/**
 * Base of the steal, copy and give GUIs: while enabled, the looked-at living entity within reach
 * gets a power GUI opened for it on the player's client, at most once every 1.5 seconds.
 */
public abstract class AbstractPowerInteractAbility extends Ability {

    /**
     * Ray length in blocks; squared, it also caps how far away a hit may be.
     */
    private final double reach;
    private final String successSoundId;
    private final String failSoundId;

    protected AbstractPowerInteractAbility(double reach, String successSoundId, String failSoundId) {
        this.reach = reach;
        this.successSoundId = successSoundId;
        this.failSoundId = failSoundId;
    }

    /**
     * Mode carried in the packet so the client can tell the subclasses' GUIs apart.
     */
    protected abstract PowerGuiMode getGuiMode();

    /**
     * Called only when the ray hits a living entity; the result is copied into a new list before
     * sending.
     */
    protected abstract Collection<ResourceLocation> getPowersToDisplay(ServerPlayer player, LivingEntity target);

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Disabled, client-side and non-player calls stop here, so every step below can rely on a
        // ServerPlayer.
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        // Same cooldown key and length as the manage GUI.
        long now = System.currentTimeMillis();
        CompoundTag pData = player.getPersistentData();
        // A stamp less than 1500 ms old blocks the attempt; without the key there is no cooldown.
        if (pData.m_128441_("gui_cooldown") && now - pData.m_128454_("gui_cooldown") < 1500L) return;
        // The stamp is written before the ray cast, so a miss also starts the cooldown and the
        // fail sound plays at most once per 1.5 s.
        pData.m_128356_("gui_cooldown", now);

        Vec3 eye = player.m_20299_(1.0F);
        Vec3 view = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(view.m_82490_(reach));
        // The search box is the player's bounds stretched along the view by reach and grown by one
        // block each way, so entities touching the ray near its edges are still tested.
        AABB aabb = player.m_20191_().m_82369_(view.m_82490_(reach)).m_82377_(1.0, 1.0, 1.0);
        // Spectators and unpickable entities are skipped; with reach 5 a hit must lie within 25
        // squared blocks of the eye.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, aabb, e -> !e.m_5833_() && e.m_6087_(), reach * reach);

        if (hit != null && hit.m_82443_() instanceof LivingEntity target) {
            PalladiumPacketHandler.sendToClient(player, new S2CPowerGuiPacket(getGuiMode(),
                    new ArrayList<>(getPowersToDisplay(player, target)), target.m_7755_().getString(), target.m_19879_()));
            playSound(player, successSoundId);
        } else {
            playSound(player, failSoundId);
        }
    }

    private static void playSound(ServerPlayer player, String soundId) {
        // An unknown id resolves to null and nothing plays; otherwise the sound plays to this
        // player at full volume and pitch.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundId));
        if (sound != null) player.m_6330_(sound, SoundSource.MASTER, 1f, 1f);
    }
}
