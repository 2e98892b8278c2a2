// Stand-in for Minecraft's ServerLevel: only the members corewithstuff calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private BlockPos spawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** The block update (block and block entity data) goes to the player's client, which takes it on its next tick. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { standin.IntegratedClient.blockUpdate(this, pos); }

    public BlockPos m_220360_() { return spawn; }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); }

    /**
     * Sends nothing and gives 0, unlike Minecraft, which gives the count of players it sent to.
     */
    public <T extends net.minecraft.core.particles.ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    /** Joins a player to this level (login, respawn, change of level): as any entity, through {@link #m_7967_}. */
    public void addPlayer(ServerPlayer player) { m_7967_(player); }

    /** An entity joins this level (addFreshEntity, a player's join): Forge's EntityJoinLevelEvent first; cancelled, it stays out. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!entities.contains(entity) && net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        return super.m_7967_(entity);
    }

    /** The overworld, whose times every level reads, as the game's derived level data reads the server's. */
    private ServerLevel overworld() { return server.m_129783_() == null ? this : server.m_129783_(); }

    @Override
    public long m_46467_() { return overworld() == this ? gameTime : overworld().m_46467_(); }

    @Override
    public long m_46468_() { return overworld() == this ? dayTime : overworld().m_46468_(); }

    /** One game tick: block entity tickers, then entities. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void m_8793_(java.util.function.BooleanSupplier hasTime) {
        gameTime++;
        // Day time always advances here; Minecraft holds it when doDaylightCycle is off.
        dayTime++;
        for (BlockEntity be : blockEntities()) {
            if (be.m_58901_()) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.m_142354_(this, state, be.m_58903_());
                if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
            }
        }
        for (Entity e : new ArrayList<>(entities)) if (!e.m_213877_()) e.m_8119_();
        for (Entity e : new ArrayList<>(entities)) for (Entity p : new ArrayList<>(e.m_20197_())) e.placePassenger(p);
    }

    /**
     * Never set, so 0 here, where Minecraft gives the world seed.
     */
    private long seed;

    public long m_7328_() { return seed; }

    /** No spawn protection or world border here: players may change any block. */
    public boolean m_7966_(net.minecraft.world.entity.player.Player player, net.minecraft.core.BlockPos pos) { return true; }
}
