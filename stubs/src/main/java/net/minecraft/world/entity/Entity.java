// Stand-in for Minecraft's Entity: only the members corewithstuff calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Plain entity state: position, box, motion, rotation, tags, persistent data; of physics only move's block collision. */
public class Entity implements CommandSource {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private boolean removed;
    private boolean noGravity;
    private boolean onGround;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    protected float width = 0.6F;
    protected float height = 1.8F;
    private AABB bb;

    protected final net.minecraft.network.syncher.SynchedEntityData f_19804_ = new net.minecraft.network.syncher.SynchedEntityData();
    public int f_19797_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    public float f_19789_;
    public boolean f_19812_;
    public boolean f_19794_;
    public boolean f_19864_;
    public boolean f_19862_;
    public boolean f_19863_;
    public int f_19802_;
    public boolean f_19811_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        if (type != null) {
            this.width = type.m_20678_();
            this.height = type.m_20679_();
        }
        f_19804_.m_135372_(DATA_AIR_SUPPLY, 300);
        m_8097_();
        m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected void m_8097_() { }

    protected void m_7378_(CompoundTag tag) { }

    protected void m_7380_(CompoundTag tag) { }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    /** Moves the entity to another level (the host's change of dimension). */
    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public String m_20149_() { return uuid.toString(); }

    public void m_20084_(UUID id) { this.uuid = id; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        m_20011_(m_142242_());
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    /** moveTo: the place and look, which are last tick's too (nothing moves between). */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float v) { this.yRot = v; }

    public void m_146926_(float v) { this.xRot = v; }

    /** Turns by a mouse movement: 0.15 degrees a unit, pitch kept within -90..90. */
    public void m_19884_(double yaw, double pitch) {
        m_146922_(yRot + (float) yaw * 0.15F);
        m_146926_(Math.max(-90.0F, Math.min(90.0F, xRot + (float) pitch * 0.15F)));
    }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 v) { this.deltaMovement = v; }

    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** The look direction from the rotation. */
    public Vec3 m_20154_() { return m_20252_(1.0F); }

    public Vec3 m_20252_(float partialTick) { return Vec3.m_82498_(xRot, yRot); }

    public float m_20206_() { return height; }

    public float m_20205_() { return width; }

    public float m_20192_() { return eyeHeight >= 0.0F ? eyeHeight : height * 0.85F; }

    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }

    public double m_20188_() { return m_20186_() + m_20192_(); }

    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    /** The box that setPos last made (the game's getBoundingBox is final: entities shape it through makeBoundingBox). */
    public final AABB m_20191_() { return bb; }

    /** makeBoundingBox: the size around the position. */
    protected AABB m_142242_() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    public Set<String> m_19880_() { return tags; }

    public boolean m_20049_(String tag) { return tags.add(tag); }

    public boolean m_20137_(String tag) { return tags.remove(tag); }

    /** Forge's persistent data of the entity (kept across saves). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean v) { this.noGravity = v; }

    public boolean m_20096_() { return onGround; }

    public boolean m_20069_() { return false; }

    public boolean m_6084_() { return !removed; }

    public boolean m_213877_() { return removed; }

    /** Removed (setRemoved): it stops riding and its passengers stop riding it, then it leaves its level. */
    public void m_146870_() {
        removed = true;
        m_8127_();
        m_20153_();
        if (level != null) level.removeEntity(this);
    }

    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    public double m_20280_(Entity o) { return m_20238_(o.m_20182_()); }

    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_20270_(Entity o) { return (float) Math.sqrt(m_20280_(o)); }

    /** The custom name, else the type's description. */
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }

    public Component m_5446_() { return m_7755_(); }

    public Component m_7770_() { return customName; }

    public boolean m_8077_() { return customName != null; }

    public String m_6302_() { return uuid.toString(); }

    public boolean m_5833_() { return false; }

    public boolean m_6087_() { return !removed; }

    public boolean m_20310_(int level) { return false; }

    protected int getPermissionLevel() { return 0; }

    public boolean m_20159_() { return vehicle != null; }

    public Entity m_20202_() { return vehicle; }

    public Entity m_20201_() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    /** As the game's: the riders as they are now, a list that later changes leave as it is. */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }

    public boolean m_20329_(Entity vehicle) {
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) { }

    /** A command source at this entity, with its permission level. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), level instanceof ServerLevel sl ? sl : null, getPermissionLevel(), m_7755_().getString(), m_5446_(), m_20194_(), this);
    }

    @Override
    public void m_213846_(Component message) { }

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    private static net.minecraft.nbt.ListTag doubles(double... v) {
        net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
        CompoundTag tmp = new CompoundTag();
        for (double d : v) {
            tmp.m_128347_("v", d);
            l.add(tmp.m_128423_("v"));
        }
        return l;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]"; }

    /** Forge's change of level: the entity first gets off its vehicle and its passengers off it (unRide), then the teleporter places it, moved into the new level. */
    public Entity changeDimension(net.minecraft.server.level.ServerLevel destination, net.minecraftforge.common.util.ITeleporter teleporter) {
        m_20153_();
        m_8127_();
        Level from = level;
        return teleporter.placeEntity(this, (net.minecraft.server.level.ServerLevel) from, destination, yRot, portal -> {
            if (from != null) from.removeEntity(this);
            setLevel(destination);
            destination.m_7967_(this);
            return this;
        });
    }

    /** The air supply, kept in the synced data as the game keeps it (so a client copy and the local player follow it). */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> DATA_AIR_SUPPLY =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.f_135028_);
    private int remainingFireTicks;

    public int m_20146_() { return f_19804_.m_135370_(DATA_AIR_SUPPLY); }

    public void m_20301_(int air) { f_19804_.m_135381_(DATA_AIR_SUPPLY, air); }

    public int m_6062_() { return 300; }

    public int m_20094_() { return remainingFireTicks; }

    public void m_20254_(int seconds) { if (seconds * 20 > remainingFireTicks) remainingFireTicks = seconds * 20; }

    public void m_20095_() { remainingFireTicks = 0; }

    public void m_7311_(int ticks) { remainingFireTicks = ticks; }

    public boolean m_6060_() { return remainingFireTicks > 0; }

    public boolean m_20160_() { return !m_20197_().isEmpty(); }

    public boolean f_19850_;
    private float maxUpStep = 0.6F;

    public boolean m_6094_() { return false; }

    public boolean canBeRiddenUnderFluidType(net.minecraftforge.fluids.FluidType type, Entity rider) { return true; }

    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public net.minecraft.world.entity.LivingEntity m_6688_() { return null; }

    public boolean m_142535_(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) { return false; }

    /** Places a passenger on this vehicle (at its position, raised by the passenger's riding offset). */
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        if (m_20363_(passenger)) moveFunction.m_20372_(passenger, m_20185_(), m_20186_() + passenger.m_6049_(), m_20189_());
    }

    /** The level places a passenger on this vehicle after its tick (Level.tickPassenger's positionRider). */
    public void placePassenger(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    /** Whether the entity is drawn at this squared distance. */
    public boolean m_6783_(double distanceSq) { return distanceSq < 4096.0D * 4096.0D; }

    /** Pushing entities apart is physics the stand-in does not simulate. */
    public void m_7334_(Entity other) { }

    public double m_6049_() { return 0.0D; }

    public boolean m_6072_() { return true; }

    public boolean m_20363_(Entity passenger) { return m_20197_().contains(passenger); }

    public void m_274367_(float step) { this.maxUpStep = step; }

    /** Forge's step height: maxUpStep plus a living entity's step height addition attribute, not below 0. */
    public float getStepHeight() {
        if (this instanceof LivingEntity living) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance step = living.m_21051_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
            if (step != null) return (float) Math.max(0, maxUpStep + step.m_22135_());
        }
        return maxUpStep;
    }

    public net.minecraft.world.damagesource.DamageSources m_269291_() { return m_9236_().m_269111_(); }

    public BlockPos m_20099_() { return m_20183_().m_7495_(); }

    /**
     * Moves by the delta as the game's move: unless noPhysics, the blocks' collision boxes stop it (y first, then x, z),
     * setting horizontalCollision, verticalCollision and onGround (a vertical collision while moving down).
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        double dx = delta.f_82479_, dy = delta.f_82480_, dz = delta.f_82481_;
        if (!f_19794_ && level != null) {
            dy = collide(m_20191_(), 1, dy);
            dx = collide(m_20191_().m_82386_(0, dy, 0), 0, dx);
            dz = collide(m_20191_().m_82386_(dx, dy, 0), 2, dz);
        }
        f_19862_ = dx != delta.f_82479_ || dz != delta.f_82481_;
        f_19863_ = dy != delta.f_82480_;
        onGround = f_19863_ && delta.f_82480_ < 0;
        m_6034_(x + dx, y + dy, z + dz);
    }

    /** How far the box goes along the axis (0 x, 1 y, 2 z), up to d, before a block's collision box ahead of it. */
    private double collide(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_}, reach = {d};
        AABB swept = box.m_82363_(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        for (int bx = net.minecraft.util.Mth.m_14107_(swept.f_82288_); bx <= net.minecraft.util.Mth.m_14107_(swept.f_82291_); bx++)
            for (int by = net.minecraft.util.Mth.m_14107_(swept.f_82289_); by <= net.minecraft.util.Mth.m_14107_(swept.f_82292_); by++)
                for (int bz = net.minecraft.util.Mth.m_14107_(swept.f_82290_); bz <= net.minecraft.util.Mth.m_14107_(swept.f_82293_); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    level.m_8055_(pos).m_60812_(level, pos).m_83286_((x1, y1, z1, x2, y2, z2) -> {
                        double[] l = {pos.m_123341_() + x1, pos.m_123342_() + y1, pos.m_123343_() + z1}, h = {pos.m_123341_() + x2, pos.m_123342_() + y2, pos.m_123343_() + z2};
                        for (int a = 0; a < 3; a++) if (a != axis && (h[a] <= lo[a] || l[a] >= hi[a])) return;
                        if (d > 0 && l[axis] >= hi[axis] - 1.0E-7D) reach[0] = Math.min(reach[0], l[axis] - hi[axis]);
                        if (d < 0 && h[axis] <= lo[axis] + 1.0E-7D) reach[0] = Math.max(reach[0], h[axis] - lo[axis]);
                    });
                }
        return reach[0];
    }

    public net.minecraft.world.entity.item.ItemEntity m_19998_(net.minecraft.world.level.ItemLike item) { return m_19983_(new net.minecraft.world.item.ItemStack(item)); }

    /** Drops the stack as an item entity where this entity is (into the drops being captured, if any, as Forge's). */
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_() || m_9236_().m_5776_()) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32060_();
        if (capturedDrops != null) capturedDrops.add(item); else m_9236_().m_7967_(item);
        return item;
    }

    private java.util.Collection<net.minecraft.world.entity.item.ItemEntity> capturedDrops;

    /** Forge: starts capturing this entity's drops (null: stops); returns the drops captured until now. */
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(java.util.Collection<net.minecraft.world.entity.item.ItemEntity> value) {
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> ret = capturedDrops;
        capturedDrops = value;
        return ret;
    }

    public Entity m_146895_() { return m_20197_().isEmpty() ? null : m_20197_().get(0); }

    public boolean m_146862_(java.util.function.Predicate<Entity> test) {
        for (Entity p : m_20197_()) if (test.test(p)) return true;
        return false;
    }

    /** Whether both ride in the same stack of vehicles. */
    public boolean m_20365_(Entity other) { return m_20201_() == other.m_20201_(); }

    public boolean m_7998_(Entity vehicle, boolean force) { return m_20329_(vehicle); }

    public net.minecraft.world.phys.Vec2 m_20155_() { return new net.minecraft.world.phys.Vec2(m_146909_(), m_146908_()); }

    private float eyeHeight = -1.0F;

    /** The size in a pose: the type's size (poses do not change it here). */
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(type != null ? type.m_20678_() : width, type != null ? type.m_20679_() : height);
    }

    public float m_20236_(Pose pose) { return m_6972_(pose).f_20378_ * 0.85F; }

    /** Recomputes the size from the type's size, letting Forge's EntityEvent.Size listeners change it. */
    public void m_6210_() {
        float baseWidth = type != null ? type.m_20678_() : width;
        float baseHeight = type != null ? type.m_20679_() : height;
        net.minecraftforge.event.entity.EntityEvent.Size event = new net.minecraftforge.event.entity.EntityEvent.Size(this,
                EntityDimensions.m_20395_(baseWidth, baseHeight), baseHeight * 0.85F);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        this.width = event.getNewSize().f_20377_;
        this.height = event.getNewSize().f_20378_;
        this.eyeHeight = event.getNewEyeHeight();
        m_6034_(x, y, z);
    }

    private float yHeadRot;

    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }

    public float m_6080_() { return yHeadRot; }

    private int ticksFrozen;
    private boolean invulnerable;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;

    public int m_146888_() { return ticksFrozen; }

    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }

    public boolean m_20147_() { return invulnerable; }

    public void m_20331_(boolean v) { this.invulnerable = v; }

    public boolean m_20145_() { return invisible; }

    /** isInvisibleTo: spectators see everyone; no teams here. */
    public boolean m_20177_(net.minecraft.world.entity.player.Player player) { return !player.m_5833_() && m_20145_(); }

    public void m_6842_(boolean v) { this.invisible = v; }

    public void m_20260_(boolean v) { this.shiftKeyDown = v; }

    public boolean m_6047_() { return shiftKeyDown; }

    public boolean m_6144_() { return shiftKeyDown; }

    public boolean m_20142_() { return sprinting; }

    public void m_6858_(boolean v) { this.sprinting = v; }

    public RandomSource m_217043_() { return f_19796_; }

    public net.minecraft.network.syncher.SynchedEntityData m_20088_() { return f_19804_; }

    public boolean m_20077_() { return false; }

    public void m_183634_() { this.f_19789_ = 0.0F; }

    public net.minecraft.core.Direction m_6350_() { return net.minecraft.core.Direction.m_122364_(m_146908_()); }

    /** Moves to the position in the given level (joining it when it is another one). */
    public boolean m_264318_(net.minecraft.server.level.ServerLevel level, double x, double y, double z, java.util.Set<?> relative, float yRot, float xRot) {
        if (level != m_9236_()) {
            if (m_9236_() != null) m_9236_().removeEntity(this);
            setLevel(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        return true;
    }

    public boolean f_146808_;

    /** Every passenger gets off. */
    public void m_20153_() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.m_8127_();
    }

    /** How high above this entity its passengers sit. */
    public double m_6048_() { return height * 0.75D; }

    /** The position between last tick's and this tick's. */
    public net.minecraft.world.phys.Vec3 m_20318_(float partialTick) {
        return new net.minecraft.world.phys.Vec3(f_19854_ + (x - f_19854_) * partialTick, f_19855_ + (m_20186_() - f_19855_) * partialTick, f_19856_ + (m_20189_() - f_19856_) * partialTick);
    }

    /** setBoundingBox: only the box; the position and size stay (the next setPos makes the box again). */
    public void m_20011_(AABB box) { this.bb = box; }
}
