// Stand-in for Forge's RegisterColorHandlersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    /** The tint of each block. */
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors = new HashMap<>();
        private final net.minecraft.client.color.block.BlockColors blockColors;

        /**
         * Forge has no no-argument form; this one registers into a fresh BlockColors of its own.
         */
        public Block() { this(new net.minecraft.client.color.block.BlockColors()); }

        /** Registers into the game's block colours. */
        public Block(net.minecraft.client.color.block.BlockColors blockColors) { this.blockColors = blockColors; }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block block : blocks) colors.put(block, color);
            blockColors.m_92589_(color, blocks);
        }

    }
}
