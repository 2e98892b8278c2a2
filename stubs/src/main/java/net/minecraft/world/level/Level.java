// Stand-in for Minecraft's Level: only the members corewithstuff calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Holds block states, block entities and entities (no chunks, light or physics). */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    @Override
    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public MinecraftServer m_7654_() { return null; }

    private final net.minecraft.world.item.crafting.RecipeManager clientRecipes = new net.minecraft.world.item.crafting.RecipeManager();

    /** The server's recipes (a client level keeps its own, filled by the server). */
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return m_7654_() != null ? m_7654_().m_129894_() : clientRecipes; }

    public net.minecraft.core.RegistryAccess m_9598_() { return net.minecraft.core.RegistryAccess.INSTANCE; }

    public RandomSource m_213780_() { return f_46441_; }

    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    /**
     * Only one rain value is kept, so m_46722_ ignores partialTick, unlike Minecraft, which blends
     * the previous and current rain level by it.
     */
    protected float f_46438_;

    /** Rain strength 0..1; it rains above 0.2. */
    public float m_46722_(float partialTick) { return f_46438_; }

    public boolean m_46471_() { return m_46722_(1.0F) > 0.2F; }

    /**
     * Build limits are fixed at -64 and 320 for every dimension here, while Minecraft takes them
     * from the dimension type.
     */
    public int m_151558_() { return 320; }

    public int m_141937_() { return -64; }

    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    /**
     * Both only check the build height in this stub; Minecraft's also need the chunk at pos to be
     * loaded.
     */
    public boolean m_46749_(BlockPos pos) { return !m_151570_(pos); }

    public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Sets a block: the old block's removal and the new one's placement run, and its block entity is made; flag 2 sends the block update (m_7260_). */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        old.m_60753_(this, pos, state, false);
        if (old.m_60734_() != state.m_60734_() || !state.m_155947_()) {
            BlockEntity be = blockEntities.remove(pos);
            if (be != null) be.m_7651_();
        }
        if (state.m_155947_() && !blockEntities.containsKey(pos) && state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = eb.m_142194_(pos, state);
            if (be != null) m_151523_(be);
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).m_155250_(state);
        }
        state.m_60696_(this, pos, old, false);
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 1) != 0) m_46672_(pos, state.m_60734_());
        // The neighbours' shapes follow the block (flag 16 skips it): a changed shape is set without neighbour
        // updates, a neighbour whose shape becomes air is destroyed.
        if ((flags & 16) == 0) {
            for (net.minecraft.core.Direction dir : UPDATE_SHAPE_ORDER) {
                BlockPos neighbor = pos.m_121945_(dir);
                BlockState was = m_8055_(neighbor);
                BlockState now = was.m_60728_(dir.m_122424_(), state, this, neighbor, pos);
                if (now == was) continue;
                if (now.m_60795_()) m_46961_(neighbor, (flags & 32) == 0);
                else m_7731_(neighbor, now, flags & ~33);
            }
        }
        return true;
    }

    private static final net.minecraft.core.Direction[] UPDATE_SHAPE_ORDER = {net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.EAST,
            net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.DOWN, net.minecraft.core.Direction.UP};

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * Always sets air and ignores isMoving, unlike Minecraft, which leaves the block of the
     * position's fluid state.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /**
     * The drop flag is ignored: no items drop and no break particles or sound are sent, unlike
     * Minecraft.
     */
    public boolean m_46961_(BlockPos pos, boolean drop) { return !m_8055_(pos).m_60795_() && m_7471_(pos, false); }

    /** Destroys the block (dropping nothing here: drops are not simulated). */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return m_46961_(pos, drop); }

    public Player m_46003_(java.util.UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        be.m_142339_(this);
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        be.onLoad();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** All block entities (for the server's tick). */
    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    /** The block at pos was updated: its neighbours are told (m_46672_). */
    public void m_6289_(BlockPos pos, net.minecraft.world.level.block.Block block) { m_46672_(pos, block); }

    /** Tells the six neighbours that the block at pos changed (their neighborChanged runs). */
    public void m_46672_(BlockPos pos, net.minecraft.world.level.block.Block block) {
        // Runs in Direction.values() order, whereas Minecraft notifies west, east, down, up,
        // north, south.
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            BlockPos neighbor = pos.m_121945_(dir);
            m_8055_(neighbor).m_60690_(this, neighbor, block, pos, false);
        }
    }

    /**
     * Returns true even for an entity already here and fires no join event; Minecraft's can refuse
     * an entity, such as one whose UUID is already present.
     */
    public boolean m_7967_(Entity entity) {
        if (!entities.contains(entity)) {
            entity.setLevel(this);
            entities.add(entity);
        }
        return true;
    }

    /** Takes an entity out of this level (discard, change of dimension, log-out); one that was in it, Forge's EntityLeaveLevelEvent tells. */
    public void removeEntity(Entity entity) { if (entities.remove(entity)) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(entity, this)); }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    @SuppressWarnings("unchecked")
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public void m_5594_(Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }

    public void m_6269_(Player player, Entity entity, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }

    public void m_7785_(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) { }

    /** A world event (sound and particles on clients); nothing to show here. */
    public void m_5898_(Player player, int type, BlockPos pos, int data) { }

    /** Day while the time of day is in its first 13000 ticks. */
    public boolean m_46461_() { return Math.floorMod(m_46468_(), 24000L) < 13000L; }

    /** Whether a neighbour sends a redstone signal into this position. */
    public boolean m_276867_(BlockPos pos) {
        // Only direct and strong signals of the six neighbour blocks count; Minecraft also counts
        // power a solid neighbour passes on from its own neighbours.
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            BlockPos from = pos.m_121945_(dir);
            BlockState state = m_8055_(from);
            if (state.m_60734_().m_6378_(state, this, from, dir) > 0 || state.m_60734_().m_6376_(state, this, from, dir) > 0) return true;
        }
        return false;
    }

    public void m_6263_(Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }

    public net.minecraft.world.scores.Scoreboard m_6188_() { return m_7654_() == null ? null : m_7654_().m_129896_(); }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }

    public net.minecraft.world.level.dimension.DimensionType m_6042_() { return net.minecraft.world.level.dimension.DimensionType.of(dimension.m_135782_()); }

    /** One above the highest non-air block at x, z (the bottom of the world when the column is empty). */
    public int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and every stored block counts, while each of Minecraft's
        // heightmap types counts only some blocks.
        int top = m_141937_();
        for (BlockPos pos : blocks.keySet()) {
            if (pos.m_123341_() == x && pos.m_123343_() == z && pos.m_123342_() + 1 > top) top = pos.m_123342_() + 1;
        }
        return top;
    }

    /** Chunks are not simulated: every chunk is there. */
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int chunkX, int chunkZ) { return new net.minecraft.world.level.chunk.LevelChunk(this, chunkX, chunkZ); }

    /** The lookup of a registry (block states are read through it). */
    public <T> net.minecraft.core.Registry<T> m_246945_(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) { return net.minecraftforge.registries.ForgeRegistry.of(key); }

    /** No block stands above the position. */
    public boolean m_45527_(BlockPos pos) {
        // Any block above blocks the sky here, glass included; Minecraft decides by full sky
        // light, which clear blocks let through.
        for (BlockPos p : blocks.keySet()) {
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() > pos.m_123342_()) return false;
        }
        return true;
    }

    public boolean m_46739_(BlockPos pos) { return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000; }

    /** Whether the player may change the block there: always, as the game's Level says (ServerLevel adds spawn protection). */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    /** A level event (sound or particles for the clients): nothing to do here. */
    public void m_46796_(int type, BlockPos pos, int data) { }

    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();

    public net.minecraft.world.damagesource.DamageSources m_269111_() { return damageSources; }

    /** Walks the ray in steps of 1/20 block; the first block shape it enters is hit, on the face it entered by. */
    public net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.m_45702_();
        net.minecraft.world.phys.Vec3 ray = context.m_45693_().m_82546_(from);
        // Sampling at 1/20 block can step over shapes thinner than that, the hit point is a sample
        // rather than the exact entry point Minecraft computes, and fluids are never hit.
        int steps = Math.max(1, (int) Math.ceil(ray.m_82553_() * 20));
        net.minecraft.world.phys.Vec3 previous = from;
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 p = from.m_82549_(ray.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
            double x = p.f_82479_ - pos.m_123341_(), y = p.f_82480_ - pos.m_123342_(), z = p.f_82481_ - pos.m_123343_();
            double px = previous.f_82479_ - pos.m_123341_(), py = previous.f_82480_ - pos.m_123342_(), pz = previous.f_82481_ - pos.m_123343_();
            net.minecraft.core.Direction[] face = new net.minecraft.core.Direction[1];
            context.m_45694_(m_8055_(pos), this, pos).m_83286_((x1, y1, z1, x2, y2, z2) -> {
                if (face[0] != null || x < x1 || x > x2 || y < y1 || y > y2 || z < z1 || z > z2) return;
                face[0] = px < x1 ? net.minecraft.core.Direction.WEST : px > x2 ? net.minecraft.core.Direction.EAST
                        : py < y1 ? net.minecraft.core.Direction.DOWN : py > y2 ? net.minecraft.core.Direction.UP
                        : pz < z1 ? net.minecraft.core.Direction.NORTH : pz > z2 ? net.minecraft.core.Direction.SOUTH
                        : net.minecraft.core.Direction.UP;
            });
            if (face[0] != null) return new net.minecraft.world.phys.BlockHitResult(p, face[0], pos, i == 0);
            previous = p;
        }
        // A miss always reports UP here; Minecraft gives the direction nearest to the ray's.
        net.minecraft.world.phys.Vec3 to = context.m_45693_();
        return net.minecraft.world.phys.BlockHitResult.m_82426_(to, net.minecraft.core.Direction.UP, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    /** The stand-in world is one plains biome. */
    private final net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome = new net.minecraft.core.Holder.Reference<>(
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.resources.ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("worldgen/biome")),
                    new net.minecraft.resources.ResourceLocation("plains")), new net.minecraft.world.level.biome.Biome());

    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(BlockPos pos) { return biome; }
}
