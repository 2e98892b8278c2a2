/*
 * Teleports any entity that drifts into a 1.5-block sphere centred 1.5 blocks above the wormhole's
 * position, sending it to a dimension named by a resource-location string. The server runs the
 * capture and teleport each tick and removes temporary wormholes once they are old enough, while
 * the client only mirrors the permanent flag. Texture, color and permanence reach clients through
 * synced entity data. The destination fields exist only on the server and in saved data. Calling
 * setDestination switches from the default drop point (same x/z, near the top of the target world)
 * to exact coordinates.
 */
package net.jalsanex.corewithstuff.entity;

import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.network.NetworkHooks;

public class WormholeEntity extends Entity {

    /**
     * Synced keys registered against this class, with defaults set in m_8097_; the texture travels
     * as a string and is parsed back into a ResourceLocation on read.
     */
    private static final EntityDataAccessor<String> WORMHOLE_TEXTURE_SYNC = SynchedEntityData.m_135353_(WormholeEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> WORMHOLE_COLOR_SYNC = SynchedEntityData.m_135353_(WormholeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> WORMHOLE_PERMANENT_SYNC = SynchedEntityData.m_135353_(WormholeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Parsed into a dimension key on every capture, so it must be a valid resource-location
     * string; a dimension the server does not have makes the wormhole ignore entities.
     */
    public String targetDimension = "minecraft:overworld";
    /**
     * Only setDestination or loaded data turn this on; while it is false, targetX/Y/Z are not
     * used.
     */
    public boolean useExactTeleport = false;
    public double targetX, targetY, targetZ;

    // Permanent wormholes never expire
    public boolean isPermanent = false;

    public WormholeEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        // With physics off, the wormhole is not blocked by blocks or pushed around.
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // Defaults for a fresh entity; saved data or the setters overwrite them afterwards.
        this.f_19804_.m_135372_(WORMHOLE_TEXTURE_SYNC, "minecraft:textures/environment/end_sky.png");
        this.f_19804_.m_135372_(WORMHOLE_COLOR_SYNC, 0x33CCFF);
        this.f_19804_.m_135372_(WORMHOLE_PERMANENT_SYNC, false);
    }

    public void setWormholeTexture(ResourceLocation texture) {
        this.f_19804_.m_135381_(WORMHOLE_TEXTURE_SYNC, texture.toString());
    }

    public ResourceLocation getWormholeTexture() {
        // Parses the synced string on every call instead of caching a ResourceLocation.
        return new ResourceLocation(this.f_19804_.m_135370_(WORMHOLE_TEXTURE_SYNC));
    }

    public void setWormholeColor(int hexColor) {
        this.f_19804_.m_135381_(WORMHOLE_COLOR_SYNC, hexColor);
    }

    public int getWormholeColor() {
        return this.f_19804_.m_135370_(WORMHOLE_COLOR_SYNC);
    }

    public void setDestination(String dim, double x, double y, double z) {
        this.targetDimension = dim;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        // This flag is what makes the tick use these coordinates instead of the default drop
        // point.
        this.useExactTeleport = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            // Copied every tick because the public field does not sync on its own, so the client
            // follows any change made to it.
            this.f_19804_.m_135381_(WORMHOLE_PERMANENT_SYNC, this.isPermanent);

            double rX = this.m_20185_();
            // The centre is lifted 1.5 above the entity position, so with r = 1.5 the sphere runs
            // from the wormhole's own height up to 3 blocks above it.
            double rY = this.m_20186_() + 1.5;
            double rZ = this.m_20189_();
            double r = 1.5;

            AABB box = new AABB(rX - r, rY - r, rZ - r, rX + r, rY + r, rZ + r);

            this.m_9236_().m_45976_(Entity.class, box).forEach(entity -> {
                // Riders are skipped so that only their vehicle is moved, and entities that refuse
                // dimension changes are left alone.
                if (entity == this || entity.m_20159_() || !entity.m_6072_()) return;

                // Spherical distance check so the corners of the box don't count
                double dx = entity.m_20185_() - rX;
                // Measured from the entity's vertical midpoint: a 1.8-tall entity standing at the
                // wormhole's height gives dy = 0.9 - 1.5 = -0.6.
                double dy = entity.m_20186_() + (entity.m_20206_() / 2.0) - rY;
                double dz = entity.m_20189_() - rZ;

                if (dx * dx + dy * dy + dz * dz <= r * r) {
                    // The key is rebuilt for each captured entity; a null level means no teleport
                    // happens.
                    ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(this.targetDimension));
                    ServerLevel targetLevel = this.m_9236_().m_7654_().m_129880_(dimKey);

                    if (targetLevel != null) {
                        double finalX = this.useExactTeleport ? this.targetX : entity.m_20185_();
                        // The default drop keeps x/z and places the entity 10 below the target
                        // world's build ceiling, e.g. 320 - 10 = 310.
                        double finalY = this.useExactTeleport ? this.targetY : targetLevel.m_151558_() - 10;
                        double finalZ = this.useExactTeleport ? this.targetZ : entity.m_20189_();

                        if (entity instanceof ServerPlayer player) {
                            // Players keep their current yaw and pitch, and the player teleport
                            // also handles the dimension change.
                            player.m_8999_(targetLevel, finalX, finalY, finalZ, player.m_146908_(), player.m_146909_());
                        } else {
                            if (targetLevel == this.m_9236_()) {
                                // Non-players that stay in the same level just have their position
                                // set.
                                entity.m_6034_(finalX, finalY, finalZ);
                            } else {
                                // Other entities crossing dimensions go through Forge's
                                // changeDimension with a teleporter that only repositions them.
                                entity.changeDimension(targetLevel, new ITeleporter() {
                                    @Override
                                    public Entity placeEntity(Entity teleportingEntity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
                                        Entity newEntity = repositionEntity.apply(false);
                                        // The callback may return null, so the position is applied
                                        // only to an entity that actually arrived, not to the old
                                        // instance.
                                        if (newEntity != null) newEntity.m_6034_(finalX, finalY, finalZ);
                                        return newEntity;
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // Expire after 400 ticks if it is temporary
            if (!this.isPermanent && this.f_19797_ > 400) {
                // tickCount must exceed 400, so removal happens on tick 401, about 20 seconds at
                // 20 ticks per second.
                this.m_146870_();
            }
        } else {
            // Client side: read the synced permanent flag
            this.isPermanent = this.f_19804_.m_135370_(WORMHOLE_PERMANENT_SYNC);
        }
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
        // Each key is read only when present, so saves without a field keep the defaults.
        if (nbt.m_128441_("TargetDimension")) this.targetDimension = nbt.m_128461_("TargetDimension");
        if (nbt.m_128441_("UseExactTeleport")) {
            this.useExactTeleport = nbt.m_128471_("UseExactTeleport");
            // Coordinates are read only together with UseExactTeleport, matching the save, which
            // writes them as a group.
            this.targetX = nbt.m_128459_("TargetX");
            this.targetY = nbt.m_128459_("TargetY");
            this.targetZ = nbt.m_128459_("TargetZ");
        }
        // Going through the setters puts loaded values into synced data, so clients receive them.
        if (nbt.m_128441_("WormholeColor")) this.setWormholeColor(nbt.m_128451_("WormholeColor"));
        if (nbt.m_128441_("WormholeTexture")) this.setWormholeTexture(new ResourceLocation(nbt.m_128461_("WormholeTexture")));
        if (nbt.m_128441_("IsPermanent")) {
            this.isPermanent = nbt.m_128471_("IsPermanent");
            // Sync immediately on load
            this.f_19804_.m_135381_(WORMHOLE_PERMANENT_SYNC, this.isPermanent);
        }
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        // Every field is written unconditionally, including coordinates that are unused, so a
        // reload restores exactly this state.
        nbt.m_128359_("TargetDimension", this.targetDimension);
        nbt.m_128379_("UseExactTeleport", this.useExactTeleport);
        nbt.m_128347_("TargetX", this.targetX);
        nbt.m_128347_("TargetY", this.targetY);
        nbt.m_128347_("TargetZ", this.targetZ);
        nbt.m_128405_("WormholeColor", this.getWormholeColor());
        nbt.m_128379_("IsPermanent", this.isPermanent);
        nbt.m_128359_("WormholeTexture", this.f_19804_.m_135370_(WORMHOLE_TEXTURE_SYNC));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet lets the client create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
