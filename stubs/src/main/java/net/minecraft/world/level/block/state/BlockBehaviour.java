// Stand-in for Minecraft's BlockBehaviour: only the members corewithstuff calls.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected final boolean f_60443_;
    protected final float friction;
    protected final net.minecraft.world.level.block.SoundType soundType;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.friction = properties.friction;
        this.soundType = properties.soundType;
    }

    public net.minecraft.world.InteractionResult m_6227_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public net.minecraft.world.level.block.RenderShape m_7514_(BlockState state) {
        return net.minecraft.world.level.block.RenderShape.MODEL;
    }

    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return net.minecraft.world.phys.shapes.Shapes.m_83144_();
    }

    public net.minecraft.world.phys.shapes.VoxelShape m_5939_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return f_60443_ ? m_5940_(state, level, pos, context) : net.minecraft.world.phys.shapes.Shapes.m_83040_();
    }

    public net.minecraft.world.phys.shapes.VoxelShape m_5909_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    public void m_6810_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState newState, boolean isMoving) {
    }

    public void m_6807_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    public void m_6861_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.Block block,
            net.minecraft.core.BlockPos fromPos, boolean isMoving) {
    }

    public BlockState m_7417_(BlockState state, net.minecraft.core.Direction direction, BlockState neighborState, net.minecraft.world.level.LevelAccessor level,
            net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighborPos) {
        return state;
    }

    public float m_7749_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Minecraft returns 0.2 when the collision shape is a full block; this stub always returns
        // 1.0.
        return 1.0F;
    }

    public boolean m_7420_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Minecraft checks that the shape is not a full block and that the fluid state is empty;
        // here only the occlusion flag decides.
        return !f_60439_.canOcclude;
    }

    public int m_7753_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Minecraft gives the level's maximum light for solid-render states, 0 where skylight
        // passes down and 1 otherwise; here it is 15 or 0 by the occlusion flag.
        return f_60439_.canOcclude ? 15 : 0;
    }

    public boolean m_7899_(BlockState state) {
        return false;
    }

    public int m_6378_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return 0;
    }

    public int m_6376_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return 0;
    }

    public boolean m_7923_(BlockState state) {
        return false;
    }

    public net.minecraft.resources.ResourceLocation m_60589_() {
        // Minecraft derives blocks/<id> when no table is set and uses the empty table after
        // m_222994_; this stub returns the field as it stands.
        return f_60439_.lootTable;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        net.minecraft.world.level.block.SoundType soundType = net.minecraft.world.level.block.SoundType.f_56742_;
        java.util.function.ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean hasCollision = true;
        boolean canOcclude = true;
        net.minecraft.world.level.material.MapColor mapColor = net.minecraft.world.level.material.MapColor.f_283808_;
        boolean requiresCorrectToolForDrops;
        boolean dynamicShape;
        float friction = 0.6F;
        net.minecraft.resources.ResourceLocation lootTable;
        boolean noLootTable;

        public static Properties m_284310_() {
            return new Properties();
        }

        /** A copy of another block's properties. */
        public static Properties m_60926_(BlockBehaviour block) {
            // Minecraft copies the map colour too; here it stays at its default.
            Properties from = block.f_60439_;
            Properties p = new Properties();
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.soundType = from.soundType;
            p.lightEmission = from.lightEmission;
            p.hasCollision = from.hasCollision;
            p.canOcclude = from.canOcclude;
            p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.dynamicShape = from.dynamicShape;
            p.friction = from.friction;
            return p;
        }

        public Properties m_60918_(net.minecraft.world.level.block.SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties m_60953_(java.util.function.ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties m_60988_() {
            this.dynamicShape = true;
            return this;
        }

        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

    }
}
