// Stand-in for Minecraft's ServerPlayerGameMode: only the members corewithstuff calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode of a player on the server. */
public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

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
}
