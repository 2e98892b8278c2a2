// Stand-in for Minecraft's ClientLevel: only the members corewithstuff calls.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
    /** The client's level of a dimension (the one its player is in). */
    public ClientLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) { super(true, dimension); }

    /** The recipes the integrated server synced to the client (on join and after each reload): the server's. */
    @Override
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() {
        return standin.Sides.server != null ? standin.Sides.server.m_129894_() : super.m_7465_();
    }

    /** The integrated server's level of this dimension, whose chunks the client has (none without a server). */
    private net.minecraft.world.level.Level serverLevel() {
        return standin.Sides.server == null ? null : standin.Sides.server.m_129880_(m_46472_());
    }

    /** The clock follows the server level's (which the game sends the client every second). */
    @Override
    public long m_46467_() {
        net.minecraft.world.level.Level server = serverLevel();
        return server != null ? server.m_46467_() : super.m_46467_();
    }

    /** The time of day follows the server level's, as the time packet sets it. */
    @Override
    public long m_46468_() {
        net.minecraft.world.level.Level server = serverLevel();
        return server != null ? server.m_46468_() : super.m_46468_();
    }

    /** A block the client has not set itself is the server's, as after the chunk sync. */
    @Override
    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState own = super.m_8055_(pos);
        net.minecraft.world.level.Level server = serverLevel();
        return own.m_60795_() && server != null ? server.m_8055_(pos) : own;
    }

    /** Likewise a block entity (the server's object itself: the stand-in keeps one copy of the world). */
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_7702_(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.entity.BlockEntity own = super.m_7702_(pos);
        net.minecraft.world.level.Level server = serverLevel();
        return own == null && server != null ? server.m_7702_(pos) : own;
    }

    /** The server's block update for pos arrived: what the client set there itself goes, so the server's block and block entity show. */
    public void takeServerBlock(net.minecraft.core.BlockPos pos) {
        blocks.remove(pos);
        blockEntities.remove(pos);
    }

    /** The heightmap counts the server level's blocks too (the chunks the client has). */
    @Override
    public int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        net.minecraft.world.level.Level server = serverLevel();
        return server != null ? Math.max(super.m_6924_(type, x, z), server.m_6924_(type, x, z)) : super.m_6924_(type, x, z);
    }

    /** Likewise the open sky: no block of the client's or the server's above. */
    @Override
    public boolean m_45527_(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.Level server = serverLevel();
        return super.m_45527_(pos) && (server == null || server.m_45527_(pos));
    }

    /** The entities the renderer walks: every entity of the level. */
    public Iterable<net.minecraft.world.entity.Entity> m_104735_() {
        return new java.util.ArrayList<>(entities);
    }

    /** The sun's progress through the day, 0..1, with noon at 0 (from the day time). */
    public float m_46942_(float partialTick) {
        double d = (m_46468_() / 24000.0D - 0.25D) - Math.floor(m_46468_() / 24000.0D - 0.25D);
        double e = 0.5D - Math.cos(d * Math.PI) / 2.0D;
        return (float) (d * 2.0D + e) / 3.0F;
    }

    /** The plains sky colour, dimmed by the time of day. */
    public net.minecraft.world.phys.Vec3 m_171660_(net.minecraft.world.phys.Vec3 position, float partialTick) {
        float brightness = (float) Math.cos(m_46942_(partialTick) * Math.PI * 2.0D) * 2.0F + 0.5F;
        brightness = Math.max(0.0F, Math.min(1.0F, brightness));
        return new net.minecraft.world.phys.Vec3(0.47D * brightness, 0.65D * brightness, 1.0D * brightness);
    }

    /** A sound played on the client is handed to the client's sound manager, where it stands. */
    @Override
    public void m_7785_(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) {
        // distanceDelay is ignored, so the sound always plays at once; the game delays a sound
        // more than ten blocks from the listener.
        net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
    }

    public net.minecraft.world.level.chunk.ChunkSource m_7726_() {
        // A new chunk source on every call; the game's level returns the one it keeps.
        return new net.minecraft.world.level.chunk.ChunkSource(this);
    }

    public net.minecraft.world.level.chunk.ChunkAccess m_6522_(int chunkX, int chunkZ, net.minecraft.world.level.chunk.ChunkStatus status, boolean load) {
        return m_7726_().m_7587_(chunkX, chunkZ, status, load);
    }

    /** No block with collision inside the box. */
    public boolean m_45772_(net.minecraft.world.phys.AABB box) {
        // Any solid state in a cell the box touches counts, where the game tests collision shapes
        // and entities.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    net.minecraft.world.level.block.state.BlockState state = m_8055_(new net.minecraft.core.BlockPos(x, y, z));
                    if (!state.m_60795_() && state.isSolid()) return false;
                }
            }
        }
        return true;
    }
}
