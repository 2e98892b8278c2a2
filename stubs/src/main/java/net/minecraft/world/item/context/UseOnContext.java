// Stand-in for Minecraft's UseOnContext: only the members corewithstuff calls.
package net.minecraft.world.item.context;

/** An item used on a block: who, with which hand and stack, and where the block was hit. */
public class UseOnContext {
    private final net.minecraft.world.entity.player.Player player;
    private final net.minecraft.world.InteractionHand hand;
    private final net.minecraft.world.phys.BlockHitResult hitResult;
    private final net.minecraft.world.level.Level level;
    private final net.minecraft.world.item.ItemStack itemStack;

    public UseOnContext(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.item.ItemStack itemStack, net.minecraft.world.phys.BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.level = level;
        this.itemStack = itemStack;
    }

    protected final net.minecraft.world.phys.BlockHitResult m_43718_() {
        return hitResult;
    }

    public net.minecraft.world.level.Level m_43725_() {
        return level;
    }

    public net.minecraft.core.BlockPos m_8083_() {
        return hitResult.m_82425_();
    }

    public net.minecraft.core.Direction m_43719_() {
        return hitResult.m_82434_();
    }

    public net.minecraft.world.entity.player.Player m_43723_() {
        return player;
    }

    public net.minecraft.world.InteractionHand m_43724_() {
        return hand;
    }

    public net.minecraft.world.item.ItemStack m_43722_() {
        return itemStack;
    }

    /** The horizontal direction the player faces (north when there is no player). */
    public net.minecraft.core.Direction m_8125_() {
        return player == null ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.m_122364_(player.m_146908_());
    }

    public float m_7074_() {
        return player == null ? 0.0F : player.m_146908_();
    }
}
