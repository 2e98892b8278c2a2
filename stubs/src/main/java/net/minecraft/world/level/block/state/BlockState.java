// Stand-in for Minecraft's BlockState: only the members corewithstuff calls.
package net.minecraft.world.level.block.state;

/** One combination of a block's property values; the same values give the same instance. */
public class BlockState {
    private final net.minecraft.world.level.block.Block block;
    private final java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values;

    public BlockState(net.minecraft.world.level.block.Block block,
            java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public net.minecraft.world.level.block.Block m_60734_() {
        return block;
    }

    public java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    public boolean m_61138_(net.minecraft.world.level.block.state.properties.Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(net.minecraft.world.level.block.state.properties.Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.m_61709_().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(net.minecraft.world.level.block.state.properties.Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values);
        next.put(property, value);
        return block.m_49965_().state(next);
    }

    /** The next value of the property, wrapping around. */
    public <T extends Comparable<T>> BlockState m_61122_(net.minecraft.world.level.block.state.properties.Property<T> property) {
        java.util.List<T> all = new java.util.ArrayList<>(property.m_6908_());
        int i = all.indexOf(m_61143_(property));
        return m_61124_(property, all.get((i + 1) % all.size()));
    }

    public boolean m_60795_() {
        // Only identity with Blocks.f_50016_ counts here; Minecraft reads an air flag from the
        // block's properties, which more than one block sets.
        return block == net.minecraft.world.level.block.Blocks.f_50016_;
    }

    public boolean m_60713_(net.minecraft.world.level.block.Block other) {
        return block == other;
    }

    /** Whether the block is in the loaded tag. */
    public boolean m_204336_(net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag) {
        return tag.values.contains(block);
    }

    /** A block with collision (not air). */
    public boolean m_280296_() {
        return !m_60795_() && block.f_60439_.hasCollision;
    }

    public boolean m_155947_() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public void m_60696_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState oldState, boolean isMoving) {
        block.m_6807_(this, level, pos, oldState, isMoving);
    }

    public void m_60753_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState newState, boolean isMoving) {
        block.m_6810_(this, level, pos, newState, isMoving);
    }

    public void m_60690_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.Block from,
            net.minecraft.core.BlockPos fromPos, boolean isMoving) {
        block.m_6861_(this, level, pos, from, fromPos, isMoving);
    }

    /** The player right-clicks this block. */
    public net.minecraft.world.InteractionResult m_60664_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** This state as its neighbour on the side changed to neighborState. */
    public BlockState m_60728_(net.minecraft.core.Direction direction, BlockState neighborState, net.minecraft.world.level.LevelAccessor level,
            net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighborPos) {
        return block.m_7417_(this, direction, neighborState, level, pos, neighborPos);
    }

    /** Each neighbour's shape follows this state (as Level.m_7731_ does); a neighbour whose shape becomes air is removed. */
    public void m_60701_(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, int flags) {
        // Minecraft visits the sides in a fixed order (west, east, north, south, down, up); this
        // loop follows Direction.values().
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            net.minecraft.core.BlockPos neighbor = pos.m_121945_(dir);
            BlockState was = level.m_8055_(neighbor);
            BlockState now = was.m_60728_(dir.m_122424_(), this, level, neighbor, pos);
            // Minecraft destroys a neighbour that becomes air, with drops unless flag 32 is set,
            // instead of setting it.
            if (now != was) level.m_7731_(neighbor, now, flags & ~32);
        }
    }

    /** Diagonal neighbours' shapes (only redstone wire has any in Minecraft; none here). */
    public void m_60758_(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, int flags) {
    }

    /** The outline shape. */
    public net.minecraft.world.phys.shapes.VoxelShape m_60808_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.m_5940_(this, level, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82749_());
    }

    public net.minecraft.world.phys.shapes.VoxelShape m_60812_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.m_5939_(this, level, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82749_());
    }

    /** Destroy time; negative for unbreakable blocks. */
    public float m_60800_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.f_60439_.destroyTime;
    }

    /** The seed for a block's random model variant: a hash of its position. */
    public long m_60726_(net.minecraft.core.BlockPos pos) {
        long seed = (long) (pos.m_123341_() * 3129871) ^ (long) pos.m_123343_() * 116129781L ^ (long) pos.m_123342_();
        seed = seed * seed * 42317861L + seed * 11L;
        return seed >> 16;
    }

    public net.minecraft.world.level.block.SoundType m_60827_() {
        return block.f_60439_.soundType;
    }

    public net.minecraft.world.level.material.MapColor m_284242_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.f_60439_.mapColor;
    }

    /** Whether the block hides what is behind it (false for air and see-through blocks). */
    public boolean m_60815_() {
        return !m_60795_() && block.f_60439_.canOcclude;
    }

    /** A full, occluding block. */
    public boolean m_60838_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Minecraft requires the occlusion shape to fill the whole block; here the two flags alone
        // decide, so a partial shape can still count.
        return !m_60795_() && block.f_60439_.canOcclude && block.f_60439_.hasCollision;
    }

    public boolean isSolid() {
        return !m_60795_() && block.f_60439_.hasCollision;
    }

    public boolean m_247087_() {
        // Minecraft reads the block's replaceable property; here only states that m_60795_ accepts
        // are replaceable.
        return m_60795_();
    }

    public float m_60792_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.m_7749_(this, level, pos);
    }

    public int m_60739_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.m_7753_(this, level, pos);
    }

    public boolean m_60631_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.m_7420_(this, level, pos);
    }

    public int m_60791_() {
        return block.f_60439_.lightEmission.applyAsInt(this);
    }

    public int getLightEmission(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.getLightEmission(this, level, pos);
    }

    public float getFriction(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.Entity entity) {
        return block.getFriction(this, level, pos, entity);
    }

    public net.minecraft.world.level.block.SoundType getSoundType(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.Entity entity) {
        return block.getSoundType(this, level, pos, entity);
    }

    @Override
    public String toString() {
        // Minecraft writes name=value pairs in square brackets; Map.toString gives braces instead.
        return block + (values.isEmpty() ? "" : values.toString());
    }

    public net.minecraft.world.level.material.FluidState m_60819_() { return net.minecraft.world.level.material.FluidState.of(block); }
}
