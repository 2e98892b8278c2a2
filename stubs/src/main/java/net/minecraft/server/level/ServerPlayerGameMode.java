// Stand-in for Minecraft's ServerPlayerGameMode: only the members corewithstuff calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode of a player on the server. */
public class ServerPlayerGameMode {
    /**
     * Nothing here ever changes this field, so every player stays in survival; in Minecraft the
     * game mode can be changed.
     */
    private GameType gameType = GameType.SURVIVAL;
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_9290_() { return gameType; }

    /** The player uses the stack in the hand (a right click in the air): Forge's RightClickItem may take the click, else the item is used. */
    public net.minecraft.world.InteractionResult m_6261_(ServerPlayer player, net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.InteractionHand hand) {
        net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem click = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(click)) return click.getCancellationResult();
        net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> used = stack.m_41682_(level, player, hand);
        if (used.m_19095_() != stack) player.m_21008_(hand, used.m_19095_());
        return used.m_19089_();
    }

    /** The player right-clicks a block with the stack in the hand: Forge's RightClickBlock may take the click, else the block is used
     *  (not while sneaking with an item in either hand), and if that takes no action, the item is used on the block. */
    public net.minecraft.world.InteractionResult m_7179_(ServerPlayer player, net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock click = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_());
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(click)) return click.getCancellationResult();
        if (!player.m_6144_() || player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) {
            net.minecraft.world.InteractionResult used = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        if (stack.m_41619_()) return net.minecraft.world.InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new net.minecraft.world.item.context.UseOnContext(level, player, hand, stack, hit));
    }

    /** The player breaks the block: Forge's BreakEvent may stop it, else the block hears it go and is removed (no loot tables here). */
    public boolean m_9280_(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.Level level = player.m_9236_();
        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state, player))) return false;
        state.m_60734_().m_5707_(level, pos, state, player);
        return level.m_7471_(pos, false);
    }
}
