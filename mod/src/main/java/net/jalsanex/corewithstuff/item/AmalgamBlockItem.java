package net.jalsanex.corewithstuff.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.jalsanex.corewithstuff.client.render.AmalgamItemRenderer;

/**
 * The amalgam block's item. Its BlockEntityTag (StateA, StateB, MixRatio, DominantState) is set by
 * the block mixer; in hand it is drawn by AmalgamItemRenderer from that tag.
 */
public class AmalgamBlockItem extends BlockItem {

    public AmalgamBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // One extension object is registered per item, so the single lazily built renderer is
        // shared by every stack of this item.
        consumer.accept(new IClientItemExtensions() {
            // Null until getCustomRenderer first runs.
            private AmalgamItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first use, on the client only.
                if (renderer == null) renderer = new AmalgamItemRenderer();
                return renderer;
            }
        });
    }
}
