/*
 * A block that blends two other block states, A and B, which an AmalgamBlockEntity stores together
 * with a mix ratio, and hands most physical and lighting queries to them. Sound, friction and
 * light emission follow the entity's dominant state. Shading takes the brighter part, light
 * blocking takes the smaller value, and skylight passes if either part lets it through. Placing
 * the block reloads the item's BlockEntityTag and custom name into the entity, breaking it outside
 * creative writes both back onto a dropped item, and client particle hooks choose A or B by the
 * mix ratio.
 */
package net.jalsanex.corewithstuff.block.custom;

import java.util.function.Consumer;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.AmalgamBlockEntity;

import org.jetbrains.annotations.Nullable;

public class AmalgamBlock extends BaseEntityBlock {
    public AmalgamBlock(BlockBehaviour.Properties props) {
        super(props);
        // Default facing is north
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * The field is static, so it is set before the constructor above reads it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // Face the opposite of the player's direction, so the front faces the player
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The animated entity-block render shape leaves the drawing to a block entity renderer
        // instead of a static model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AmalgamBlockEntity(pos, state);
    }

    // --- SOUND TYPE PROXY ---
    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        // Each dominant-state proxy falls back to the base block when the position holds no
        // AmalgamBlockEntity or its dominant state is null.
        if (level.m_7702_(pos) instanceof AmalgamBlockEntity be && be.getDominantState() != null) {
            // Returns the sound type of the dominant material (e.g., playing metal hit sounds for granite+iron)
            return be.getDominantState().getSoundType(level, pos, entity);
        }
        return super.getSoundType(state, level, pos, entity);
    }

    // --- PHYSICS PROXY (Friction) ---
    @Override
    public float getFriction(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        if (level.m_7702_(pos) instanceof AmalgamBlockEntity be && be.getDominantState() != null) {
            // Adopts the friction of the dominant part (e.g., Ice = slippery, Stone = normal)
            return be.getDominantState().getFriction(level, pos, entity);
        }
        return super.getFriction(state, level, pos, entity);
    }

    // --- LIGHTING PROXIES (Light Emission & Occlusion) ---
    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof AmalgamBlockEntity be && be.getDominantState() != null) {
            return be.getDominantState().getLightEmission(level, pos); // Emits light (e.g., Lava, Glowstone)
        }
        return super.getLightEmission(state, level, pos);
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof AmalgamBlockEntity be) {
            // A missing or air part counts as 0.2 and the brighter value wins. If A gives 1.0 and
            // B is air, the result is max(1.0, 0.2) = 1.0; two missing parts give 0.2.
            float brightA = (be.getStateA() != null && !be.getStateA().m_60795_()) ? be.getStateA().m_60792_(level, pos) : 0.2F;
            float brightB = (be.getStateB() != null && !be.getStateB().m_60795_()) ? be.getStateB().m_60792_(level, pos) : 0.2F;
            return Math.max(brightA, brightB); // Uses the brightest shading value
        }
        return super.m_7749_(state, level, pos);
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof AmalgamBlockEntity be) {
            // A missing or air part counts as 15, so the min effectively ignores it. If A reports
            // 0 and B is missing, the result is min(0, 15) = 0; two missing parts give 15.
            int blockA = (be.getStateA() != null && !be.getStateA().m_60795_()) ? be.getStateA().m_60739_(level, pos) : 15;
            int blockB = (be.getStateB() != null && !be.getStateB().m_60795_()) ? be.getStateB().m_60739_(level, pos) : 15;
            return Math.min(blockA, blockB); // Uses the lower light block value of the two parts
        }
        return super.m_7753_(state, level, pos);
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof AmalgamBlockEntity be) {
            // Unlike the two methods above, an air part is not skipped here but queried like any
            // other state. Only a null part counts as false.
            boolean propA = be.getStateA() != null && be.getStateA().m_60631_(level, pos);
            boolean propB = be.getStateB() != null && be.getStateB().m_60631_(level, pos);
            return propA || propB; // Lets skylight through if at least one part does
        }
        return super.m_7420_(state, level, pos);
    }

    // --- TEXTURES & CULLING PROXIES ---

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The base placement runs first, then the entity at this position is filled from the
        // stack.
        super.m_6402_(level, pos, state, placer, stack);

        if (level.m_7702_(pos) instanceof AmalgamBlockEntity amalgam) {
            // 1. Restore Custom Name (Anvil Rename)
            if (stack.m_41788_()) {
                amalgam.setCustomName(stack.m_41786_());
            }

            // 2. Restore Inner Block Materials and Mix Ratio
            CompoundTag itemTag = stack.m_41783_();
            if (itemTag != null && itemTag.m_128441_("BlockEntityTag")) {
                // The nested tag is the one m_5707_ writes onto the dropped item through
                // m_187476_, so a block that is broken and placed again gets its parts and ratio
                // back.
                amalgam.m_142466_(itemTag.m_128469_("BlockEntityTag"));
            }

            // 3. Force visual and data sync
            level.m_7260_(pos, state, state, 3);
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity instanceof AmalgamBlockEntity amalgam) {
            // Drops happen only on the server and only when player.m_7500_() is false. The base
            // m_5707_ below runs in every case.
            if (!level.f_46443_ && !player.m_7500_()) {
                // The drop is always a new AMALGAM_BLOCK stack; the parts, ratio and name reach it
                // only through the steps below.
                ItemStack drop = new ItemStack(ModBlocks.AMALGAM_BLOCK.get());

                // 1. Save NBT data (Inside BlockEntityTag)
                amalgam.m_187476_(drop);

                // 2. Add Custom Name if exists
                if (amalgam.getCustomName() != null) {
                    drop.m_41714_(amalgam.getCustomName());
                }

                // The item is spawned at the block centre, offset by 0.5 on each axis.
                ItemEntity itemEntity = new ItemEntity(level,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        drop);
                itemEntity.m_32060_();
                level.m_7967_(itemEntity);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * Supplies client-side overrides that texture hit and break particles with the amalgam's own
     * parts instead of the block itself.
     */
    public void initializeClient(Consumer<IClientBlockExtensions> consumer) {
        consumer.accept(new IClientBlockExtensions() {

            @Override
            public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) {
                if (target instanceof BlockHitResult blockTarget) {
                    BlockPos pos = blockTarget.m_82425_();
                    if (level.m_7702_(pos) instanceof AmalgamBlockEntity be) {
                        BlockState stateA = be.getStateA();
                        BlockState stateB = be.getStateB();

                        // A random float below the mix ratio picks B, otherwise A. With a ratio of
                        // 0.3, about 30% of hit particles use B and 70% use A.
                        boolean pickA = level.f_46441_.m_188501_() >= be.getMixRatio();
                        BlockState particleState = pickA ? stateA : stateB;

                        // Falls back to A when the chosen part is missing or air. If A is also
                        // missing or air, no particle is spawned, yet the method still returns
                        // true because an amalgam entity was found.
                        if (particleState == null || particleState.m_60795_()) particleState = stateA;

                        if (particleState != null && !particleState.m_60795_()) {
                            Direction side = blockTarget.m_82434_();
                            double x = pos.m_123341_() + level.f_46441_.m_188500_();
                            double y = pos.m_123342_() + level.f_46441_.m_188500_();
                            double z = pos.m_123343_() + level.f_46441_.m_188500_();

                            // Pushes particle graphic slightly outwards from block surface to ensure visibility
                            x += side.m_122429_() * 0.1;
                            y += side.m_122430_() * 0.1;
                            z += side.m_122431_() * 0.1;

                            // The particle has zero velocity, so it stays at a random point in the
                            // block, pushed 0.1 outward along the face that was hit.
                            manager.m_107370_(new BlockParticleOption(ParticleTypes.f_123794_, particleState), x, y, z, 0.0, 0.0, 0.0);
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) {
                if (level.m_7702_(pos) instanceof AmalgamBlockEntity be) {
                    BlockState stateA = be.getStateA();
                    BlockState stateB = be.getStateB();

                    // Forty break particles, each choosing its part independently by the same
                    // ratio rule as hit particles, so a ratio of 0.5 gives roughly 20 of each.
                    for (int i = 0; i < 40; i++) {
                        boolean pickA = level.f_46441_.m_188501_() >= be.getMixRatio();
                        BlockState particleState = pickA ? stateA : stateB;

                        if (particleState == null || particleState.m_60795_()) particleState = stateA;

                        if (particleState != null && !particleState.m_60795_()) {
                            double x = pos.m_123341_() + level.f_46441_.m_188500_();
                            double y = pos.m_123342_() + level.f_46441_.m_188500_();
                            double z = pos.m_123343_() + level.f_46441_.m_188500_();
                            // For random values r in [0, 1), the x and z speeds (r - 0.5) * 0.2
                            // fall between -0.1 and 0.1, and the y speed r * 0.2 falls between 0
                            // and 0.2, so debris spreads sideways but only moves upward.
                            double vx = (level.f_46441_.m_188500_() - 0.5) * 0.2;
                            double vy = level.f_46441_.m_188500_() * 0.2;
                            double vz = (level.f_46441_.m_188500_() - 0.5) * 0.2;

                            manager.m_107370_(new BlockParticleOption(ParticleTypes.f_123794_, particleState), x, y, z, vx, vy, vz);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
