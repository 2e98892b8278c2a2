/*
 * Defines a two-block sliding steel door that reuses DoorBlock's state properties but supplies its
 * own outlines, power handling and creative-style break, plus a block entity ticked only where
 * m_5776_ is true. m_5940_ picks a per-facing shape from f_52726_, f_52727_, the half and the
 * hinge. m_6861_ gathers power from both halves of this door and of a matching neighbour with the
 * opposite hinge. It then writes f_52729_ and f_52727_ together on up to four blocks, so a pair of
 * doors moves as one.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.jalsanex.corewithstuff.block.entity.SteelSlidingDoorBlockEntity;

import org.jetbrains.annotations.Nullable;

public class SteelSlidingDoorBlock extends DoorBlock implements EntityBlock {

    /**
     * When closed, the lower half is a solid 4-deep panel along one face, and the upper half is
     * the same panel built from four boxes around an empty 4..12 square. When open, the outline
     * shrinks to a 1-wide strip at one edge, which is mirrored by hinge side.
     */
    protected static final VoxelShape NORTH_BOTTOM = Block.m_49796_(0, 0, 12, 16, 16, 16);
    protected static final VoxelShape NORTH_TOP = Shapes.m_83124_(
            Block.m_49796_(0, 0, 12, 4, 16, 16),
            Block.m_49796_(12, 0, 12, 16, 16, 16),
            Block.m_49796_(4, 0, 12, 12, 4, 16),
            Block.m_49796_(4, 12, 12, 12, 16, 16)
    );
    protected static final VoxelShape NORTH_OPEN_RIGHT = Block.m_49796_(15, 0, 12, 16, 16, 16);
    protected static final VoxelShape NORTH_OPEN_LEFT = Block.m_49796_(0, 0, 12, 1, 16, 16);

    protected static final VoxelShape SOUTH_BOTTOM = Block.m_49796_(0, 0, 0, 16, 16, 4);
    protected static final VoxelShape SOUTH_TOP = Shapes.m_83124_(
            Block.m_49796_(0, 0, 0, 4, 16, 4),
            Block.m_49796_(12, 0, 0, 16, 16, 4),
            Block.m_49796_(4, 0, 0, 12, 4, 4),
            Block.m_49796_(4, 12, 0, 12, 16, 4)
    );
    protected static final VoxelShape SOUTH_OPEN_RIGHT = Block.m_49796_(0, 0, 0, 1, 16, 4);
    protected static final VoxelShape SOUTH_OPEN_LEFT = Block.m_49796_(15, 0, 0, 16, 16, 4);

    protected static final VoxelShape WEST_BOTTOM = Block.m_49796_(12, 0, 0, 16, 16, 16);
    protected static final VoxelShape WEST_TOP = Shapes.m_83124_(
            Block.m_49796_(12, 0, 0, 16, 16, 4),
            Block.m_49796_(12, 0, 12, 16, 16, 16),
            Block.m_49796_(12, 0, 4, 16, 4, 12),
            Block.m_49796_(12, 12, 4, 16, 16, 12)
    );
    protected static final VoxelShape WEST_OPEN_RIGHT = Block.m_49796_(12, 0, 0, 16, 16, 1);
    protected static final VoxelShape WEST_OPEN_LEFT = Block.m_49796_(12, 0, 15, 16, 16, 16);

    protected static final VoxelShape EAST_BOTTOM = Block.m_49796_(0, 0, 0, 4, 16, 16);
    protected static final VoxelShape EAST_TOP = Shapes.m_83124_(
            Block.m_49796_(0, 0, 0, 4, 16, 4),
            Block.m_49796_(0, 0, 12, 4, 16, 16),
            Block.m_49796_(0, 0, 4, 4, 4, 12),
            Block.m_49796_(0, 12, 4, 4, 16, 12)
    );
    protected static final VoxelShape EAST_OPEN_RIGHT = Block.m_49796_(0, 0, 15, 4, 16, 16);
    protected static final VoxelShape EAST_OPEN_LEFT = Block.m_49796_(0, 0, 0, 4, 16, 1);

    public SteelSlidingDoorBlock(Properties properties) {
        super(properties, BlockSetType.f_271132_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // f_52729_ and f_52727_ are registered separately. m_6861_ always writes both to the same
        // value, while m_5940_ reads only f_52727_.
        builder.m_61104_(f_52726_, f_52727_, f_52729_, f_52730_, f_52728_);
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1f;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(f_52726_);
        boolean isOpen = state.m_61143_(f_52727_);
        boolean isLower = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER;
        boolean isRight = state.m_61143_(f_52728_) == DoorHingeSide.RIGHT;

        // Open shapes ignore the half, so both halves of an open door share one edge strip; closed
        // shapes ignore the hinge. For example, SOUTH, open, with a RIGHT hinge gives the strip at
        // the 0..1 edge. Any other facing falls to the closed NORTH shapes, even when open.
        return switch (facing) {
            case NORTH ->
                isOpen ? (isRight ? NORTH_OPEN_RIGHT : NORTH_OPEN_LEFT) : (isLower ? NORTH_BOTTOM : NORTH_TOP);
            case SOUTH ->
                isOpen ? (isRight ? SOUTH_OPEN_RIGHT : SOUTH_OPEN_LEFT) : (isLower ? SOUTH_BOTTOM : SOUTH_TOP);
            case WEST ->
                isOpen ? (isRight ? WEST_OPEN_RIGHT   : WEST_OPEN_LEFT) : (isLower ? WEST_BOTTOM : WEST_TOP);
            case EAST ->
                isOpen ? (isRight ? EAST_OPEN_RIGHT   : EAST_OPEN_LEFT) : (isLower ? EAST_BOTTOM : EAST_TOP);
            default ->
                isLower ? NORTH_BOTTOM : NORTH_TOP;
        };
    }


    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        boolean isLower = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER;
        // The other half is taken as directly above a lower half and directly below an upper half.
        // It is used both for reading power and for mirroring the update.
        BlockPos otherHalfPos = isLower ? pos.m_7494_() : pos.m_7495_();

        // 1. Bu kapının gücünü kendi gövdesi veya otherHalf'in gövdesi üzerinden al
        boolean thisPowered = level.m_276867_(pos) || level.m_276867_(otherHalfPos);

        // 2. KOMŞU KAPIYI HESAPLA (İki kapı varsa)
        // Kapının açılış yönüne göre 'sol' veya 'sağ' tarafı tespit et
        Direction facing = state.m_61143_(f_52726_);
        boolean isRightHinge = state.m_61143_(f_52728_) == net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT;

        // Komşunun yönünü belirle (Eğer 'sağ menteşeye' sahipsek komşu 'soldadır')
        Direction adjacentDir = isRightHinge ? facing.m_122428_() : facing.m_122427_();
        // With a RIGHT hinge the neighbour is looked for one block toward facing.m_122428_(),
        // otherwise toward facing.m_122427_(). Only that one side is ever checked.
        BlockPos pairedPos = pos.m_121945_(adjacentDir);
        BlockState pairedState = level.m_8055_(pairedPos);

        // The neighbour counts as the pair only if it is this same block, has the same f_52726_
        // and the opposite hinge. Otherwise pairedPowered stays false and the neighbour is never
        // written.
        boolean pairedPowered = false;
        // Komşu blok aynı kapı mı ve aynı yöne mi dönüyor?
        if (pairedState.m_60713_(this) &&
                pairedState.m_61143_(f_52726_) == facing &&
                pairedState.m_61143_(f_52728_) != state.m_61143_(f_52728_)) {

            // The neighbour's other half is chosen using this door's isLower, so the pairing
            // expects both doors to be examined at the same half height.
            BlockPos pairedOtherHalf = isLower ? pairedPos.m_7494_() : pairedPos.m_7495_();
            pairedPowered = level.m_276867_(pairedPos) || level.m_276867_(pairedOtherHalf);
        }

        // 3. MEKANİK: Bu kapı veya komşusundan gelen sinyallerden herhangi biri varsa açılsın (OR Mantığı)
        boolean shouldBeOpen = thisPowered || pairedPowered;

        // Nothing is written when f_52729_ already equals shouldBeOpen, so repeated updates with
        // unchanged power leave every block as it is. Each write below uses flag 2.
        if (state.m_61143_(f_52729_) != shouldBeOpen) {
            // Bu kapıyı güncelle
            level.m_7731_(pos, state.m_61124_(f_52729_, shouldBeOpen).m_61124_(f_52727_, shouldBeOpen), 2);
            // The other half is re-read and checked to still be this block before it is written,
            // so a missing half is skipped rather than created.
            BlockState updatedOtherHalf = level.m_8055_(otherHalfPos);
            if (updatedOtherHalf.m_60713_(this)) {
                level.m_7731_(otherHalfPos, updatedOtherHalf.m_61124_(f_52729_, shouldBeOpen).m_61124_(f_52727_, shouldBeOpen), 2);
            }
            // Komşu kapıyı da güncelle (Senkronizasyon sağlamak için)
            if (pairedState.m_60713_(this) && pairedState.m_61143_(f_52726_) == facing && pairedState.m_61143_(f_52728_) != state.m_61143_(f_52728_)) {
                // pairedState was read before this door changed, and the neighbour receives
                // shouldBeOpen whatever its own f_52729_ was. For example, if this door is
                // unpowered and the neighbour is powered, shouldBeOpen is true and all four blocks
                // become open.
                level.m_7731_(pairedPos, pairedState.m_61124_(f_52729_, shouldBeOpen).m_61124_(f_52727_, shouldBeOpen), 2);

                // Komşunun yukarı/aşağı yarısını da güncelle
                BlockPos pairedOtherHalfPos = isLower ? pairedPos.m_7494_() : pairedPos.m_7495_();
                BlockState pairedOtherHalfState = level.m_8055_(pairedOtherHalfPos);
                if (pairedOtherHalfState.m_60713_(this)) {
                    level.m_7731_(pairedOtherHalfPos, pairedOtherHalfState.m_61124_(f_52729_, shouldBeOpen).m_61124_(f_52727_, shouldBeOpen), 2);
                }
            }

        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Sadece sunucu tarafında ve oyuncu yaratıcı (creative) modda ise çalışsın
        if (!level.f_46443_ && player.m_7500_()) {
            // Eğer hedef parça üst yarı ise alt yarıya AIR bas, ama kırma efektini tetikle
            if (state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER) {
                // Only an upper half clears its lower half here. Breaking a lower half on this
                // path goes straight to super.m_5707_.
                BlockPos posBelow = pos.m_7495_();
                BlockState stateBelow = level.m_8055_(posBelow);
                if (stateBelow.m_60713_(this) && stateBelow.m_61143_(f_52730_) == DoubleBlockHalf.LOWER) {
                    // Alt yarıya AIR basıyoruz (Flag 35: komşuları güncelle + istemciye bildir + drop yok)
                    level.m_7731_(posBelow, Blocks.f_50016_.m_49966_(), 35);
                    // Event 2001 is raised for the player with Block.m_49956_ of stateBelow, which
                    // was read before the lower half was replaced.
                    level.m_5898_(player, 2001, posBelow, Block.m_49956_(stateBelow));
                }
            }
        }
        // super.m_5707_ runs on every side and for every player, after any lower half has already
        // been removed.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }


    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SteelSlidingDoorBlockEntity( pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike SolarGeneratorBlock, a ticker is returned only where m_5776_ is true, and null
        // elsewhere. It ignores the requested type and filters with instanceof, so any other block
        // entity passed in is skipped.
        if (level.m_5776_()) {
            return (lvl, pos, st, be) -> {
                if (be instanceof SteelSlidingDoorBlockEntity door) {
                    SteelSlidingDoorBlockEntity.tick(lvl, pos, st, door);
                }
            };
        }
        return null;
    }
}
