/*
 * Spawns a spherical teleport zone whose texture, colour, size and permanence are kept in synced
 * entity data, while its destination lives in plain public fields. In the branch where f_46443_ is
 * false, each tick finds entities inside the sphere and moves them to the target level. The target
 * is either exact coordinates or, by default, the entity's own X/Z at m_151558_() - 10. Wormholes
 * that are not permanent are removed after 400 ticks. The other branch only copies the synced
 * permanence flag back into isPermanent. Save and load round-trip every setting through NBT.
 */
package net.jalsanex.corewithstuff.entity;

import java.util.List;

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
import net.minecraftforge.network.NetworkHooks;

public class WormholeEntity extends Entity {

    /**
     * The texture is synced as a String and turned into a ResourceLocation on each read, so
     * setWormholeTexture and getWormholeTexture convert in opposite directions.
     */
    private static final EntityDataAccessor<String> WORMHOLE_TEXTURE_SYNC = SynchedEntityData.m_135353_(WormholeEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> WORMHOLE_COLOR_SYNC = SynchedEntityData.m_135353_(WormholeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> WORMHOLE_PERMANENT_SYNC = SynchedEntityData.m_135353_(WormholeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> WORMHOLE_SIZE_SYNC = SynchedEntityData.m_135353_(WormholeEntity.class, EntityDataSerializers.f_135029_);

    public String targetDimension = "minecraft:overworld";
    /**
     * While false, teleports keep the entity's X/Z and use a height taken from the target level
     * instead of targetX/Y/Z.
     */
    public boolean useExactTeleport = false;
    public double targetX, targetY, targetZ;

    /**
     * Held as a plain field and pushed into WORMHOLE_PERMANENT_SYNC every tick, so direct writes
     * to this public field reach the synced copy on the next tick.
     */
    public boolean isPermanent = false; 

    public WormholeEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.f_19794_ = true; 
    }

    @Override
    protected void m_8097_() {
        // Defaults: end-sky texture, colour 0x33CCFF, not permanent, size 1.0.
        this.f_19804_.m_135372_(WORMHOLE_TEXTURE_SYNC, "minecraft:textures/environment/end_sky.png");
        this.f_19804_.m_135372_(WORMHOLE_COLOR_SYNC, 0x33CCFF);
        this.f_19804_.m_135372_(WORMHOLE_PERMANENT_SYNC, false);
        this.f_19804_.m_135372_(WORMHOLE_SIZE_SYNC, 1.0F); 
    }

    public void setWormholeTexture(ResourceLocation texture) {
        this.f_19804_.m_135381_(WORMHOLE_TEXTURE_SYNC, texture.toString());
    }

    public void setWormholeSize(float size) {
        // Sizes below 0.1 are raised to 0.1, so 0 or a negative value gives a sphere of radius
        // 0.15. NBT loading uses this setter, so the clamp applies there too.
        this.f_19804_.m_135381_(WORMHOLE_SIZE_SYNC, Math.max(0.1F, size));
    }

    public float getWormholeSize() {
        return this.f_19804_.m_135370_(WORMHOLE_SIZE_SYNC);
    }

    public ResourceLocation getWormholeTexture() {
        return new ResourceLocation(this.f_19804_.m_135370_(WORMHOLE_TEXTURE_SYNC));
    }

    public void setWormholeColor(int hexColor) {
        this.f_19804_.m_135381_(WORMHOLE_COLOR_SYNC, hexColor);
    }

    public int getWormholeColor() {
        return this.f_19804_.m_135370_(WORMHOLE_COLOR_SYNC);
    }

    /**
     * Setting a destination is one of two ways useExactTeleport becomes true; the other is loading
     * it from NBT.
     */
    public void setDestination(String targetDimension, double targetX, double targetY, double targetZ) {
        this.targetDimension = targetDimension;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.useExactTeleport = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            // Runs before the scan, so the synced flag matches the field even if the entity is
            // removed later in this tick.
            this.f_19804_.m_135381_(WORMHOLE_PERMANENT_SYNC, this.isPermanent);
            
            
            double cx = this.m_20185_();
            // The sphere's centre sits 1.5 × size above the entity's position and its radius is
            // the same, so the sphere's bottom touches the base. With size 2 the centre is 3
            // blocks up with radius 3.
            double cy = this.m_20186_() + (1.5 * getWormholeSize()); 
            double cz = this.m_20189_();
            double r = 1.5 * getWormholeSize();

            AABB hitbox = new AABB(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
            // The AABB is a cube around the sphere, so the candidates found here are narrowed by
            // the distance test below.
            List<Entity> nearbyEntities = this.m_9236_().m_45976_(Entity.class, hitbox);

            for (Entity entity : nearbyEntities) {
                // Skips the wormhole itself and any entity for which m_20159_ is true or m_6072_
                // is false.
                if (entity == this || entity.m_20159_() || !entity.m_6072_()) continue; 

                double dx = entity.m_20185_() - cx;
                // The entity is measured from half of m_20186_ plus m_20206_, not from its base,
                // before comparing against the sphere centre.
                double dy = (entity.m_20186_() + (entity.m_20206_() / 2.0)) - cy;
                double dz = entity.m_20189_() - cz;
                double distSq = (dx * dx) + (dy * dy) + (dz * dz);

                // Only entities inside the sphere, not just the bounding box
                if (distSq > r * r) continue;

                // The key is rebuilt from targetDimension for each entity. If no level matches it,
                // targetLevel is null and nothing is moved.
                ResourceKey<Level> targetDimKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(this.targetDimension));
                ServerLevel targetLevel = this.m_9236_().m_7654_().m_129880_(targetDimKey);

                if (targetLevel != null) {
                    // Default example: if m_151558_() returns 320, an entity at x=10, z=-4 lands
                    // at (10, 310, -4).
                    double dest_x = useExactTeleport ? targetX : entity.m_20185_();
                    double dest_y = useExactTeleport ? targetY : targetLevel.m_151558_() - 10; 
                    double dest_z = useExactTeleport ? targetZ : entity.m_20189_();

                    // Players move through m_8999_ keeping their own rotation, non-players in the
                    // same level are only repositioned, and other entities go through
                    // changeDimension.
                    if (entity instanceof ServerPlayer player) {
                        player.m_8999_(targetLevel, dest_x, dest_y, dest_z, player.m_146908_(), player.m_146909_());
                    } else if (targetLevel == this.m_9236_()) {
                        entity.m_6034_(dest_x, dest_y, dest_z);
                    } else {
                        entity.changeDimension(targetLevel, new net.minecraftforge.common.util.ITeleporter() {
                            @Override
                            public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, java.util.function.Function<Boolean, Entity> repositionEntity) {
                                // apply(false) asks Forge's repositioning to create no portal. The
                                // result is then placed at the captured destination, keeping the
                                // incoming yaw.
                                Entity repositionedEntity = repositionEntity.apply(false);
                                repositionedEntity.m_7678_(dest_x, dest_y, dest_z, yaw, repositionedEntity.m_146909_());
                                return repositionedEntity;
                            }
                        });
                    }
                }
            }

            if (!this.isPermanent) {
                // Only non-permanent wormholes expire, once f_19797_ passes 400.
                if (this.f_19797_ > 400) {
                    this.m_146870_();
                }
            }
        } else {
            // Here isPermanent is only read from the synced flag, so the value written in the
            // other branch wins.
            this.isPermanent = this.f_19804_.m_135370_(WORMHOLE_PERMANENT_SYNC);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("TargetDimension")) {
            this.targetDimension = tag.m_128461_("TargetDimension");
        }
        if (tag.m_128441_("WormholeSize")) {
            this.setWormholeSize(tag.m_128457_("WormholeSize"));
        }
        if (tag.m_128441_("WormholeTexture")) {
            this.setWormholeTexture(new ResourceLocation(tag.m_128461_("WormholeTexture")));
        }
        // TargetX/Y/Z are read only when UseExactTeleport is present, because they belong to the
        // same saved group.
        if (tag.m_128441_("UseExactTeleport")) {
            this.useExactTeleport = tag.m_128471_("UseExactTeleport");
            this.targetX = tag.m_128459_("TargetX");
            this.targetY = tag.m_128459_("TargetY");
            this.targetZ = tag.m_128459_("TargetZ");
        }
        if (tag.m_128441_("WormholeColor")) {
            this.setWormholeColor(tag.m_128451_("WormholeColor"));
        }
        if (tag.m_128441_("IsPermanent")) {
            this.isPermanent = tag.m_128471_("IsPermanent");
            // Also written to the synced flag at once, so it is correct before the first tick
            // runs.
            this.f_19804_.m_135381_(WORMHOLE_PERMANENT_SYNC, this.isPermanent);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("TargetDimension", this.targetDimension);
        tag.m_128379_("UseExactTeleport", this.useExactTeleport);
        tag.m_128347_("TargetX", this.targetX);
        tag.m_128347_("TargetY", this.targetY);
        tag.m_128347_("TargetZ", this.targetZ);
        tag.m_128405_("WormholeColor", this.getWormholeColor());
        tag.m_128379_("IsPermanent", this.isPermanent);
        tag.m_128350_("WormholeSize", this.getWormholeSize());
        tag.m_128359_("WormholeTexture", this.f_19804_.m_135370_(WORMHOLE_TEXTURE_SYNC));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet for this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
