/*
 * Asks the server to start a print on a fabricator block with a chosen recipe; on the wire the
 * position comes first and the recipe id second. The server handler, on the main thread, needs a
 * sender, a loaded chunk at the position, the 64.0 m_20275_ limit and a FabricatorBlockEntity
 * there. It then looks up the id in the level's RecipeManager. Printing starts only when the
 * recipe is a FabricatorRecipe whose player requirements the sender meets.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.FabricatorBlockEntity;
import net.jalsanex.corewithstuff.recipe.FabricatorRecipe;

public class FabricatorStartPrintPacket {
    private final BlockPos pos;
    private final ResourceLocation recipeId;

    public FabricatorStartPrintPacket(BlockPos pos, ResourceLocation recipeId) {
        this.pos = pos;
        this.recipeId = recipeId;
    }

    public FabricatorStartPrintPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.recipeId = buf.m_130281_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130085_(recipeId);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Here the test is written the other way round from the other packets: the value must
            // be at most 64.0 for the request to go on.
            if (player != null && player.m_9236_().m_46749_(pos)
                    && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D) {
                BlockEntity be = player.m_9236_().m_7702_(pos);
                if (be instanceof FabricatorBlockEntity fabricator) {
                    
                    RecipeManager recipeManager = player.m_9236_().m_7465_();
                    // An unknown id, or a recipe of another type, ends the request without a
                    // message; only a failed requirement check tells the player.
                    recipeManager.m_44043_(recipeId).ifPresent(recipe -> {
                        if (recipe instanceof FabricatorRecipe fabricatorRecipe) {
                            if (fabricatorRecipe.hasMetPlayerRequirements(player)) {
                                // startPrinting receives the id from the packet, not the resolved
                                // recipe object, together with the player who asked.
                                fabricator.startPrinting(player, recipeId);
                            } else {
                                player.m_213846_(Component.m_237113_("§cAccess Denied: You do not meet the progression requirements to print this."));
                            }
                        }
                    });
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
