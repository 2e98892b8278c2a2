/*
 * Opens a data-driven GUI for a server player through Forge's NetworkHooks.openScreen. The
 * definition is serialized to JSON once and size-checked, then sent in the open packet with the
 * context fields, while the server-side UniversalMultiblockMenu is built from the in-memory
 * definition. Both overloads return true only when openScreen completes without an
 * IllegalArgumentException, and every refusal returns false.
 */
package net.jalsanex.corewithstuff.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiManager;

import org.jetbrains.annotations.Nullable;

public final class CwsMenuOpener {
    /**
     * The cap is measured in UTF-16 chars through String.length(), not bytes, so 1,048,576 chars
     * pass and 1,048,577 are refused before any packet is built. The same value is also passed as
     * the limit on the buffer write.
     */
    private static final int MAX_JSON = 1024 * 1024;

    private CwsMenuOpener() {}

    /**
     * Looks the definition up by id; when GuiManager.getGui yields null, the other overload
     * rejects it and returns false.
     */
    public static boolean open(
            ServerPlayer player,
            ResourceLocation guiId,
            @Nullable BlockEntity blockEntity,
            BlockPos pos,
            boolean blockContext,
            Component title) {
        return open(player, guiId, GuiManager.getGui(guiId), blockEntity, pos, blockContext, title);
    }

    public static boolean open(
            ServerPlayer player,
            ResourceLocation guiId,
            GuiDefinition definition,
            @Nullable BlockEntity blockEntity,
            BlockPos pos,
            boolean blockContext,
            Component title) {
        // blockEntity and title may be null; the other four arguments are required.
        if (player == null || guiId == null || definition == null || pos == null) return false;

        final String json = GuiManager.toJson(definition);
        if (json.length() > MAX_JSON) {
            player.m_213846_(Component.m_237113_("\u00a7cCWS GUI is too large to open (maximum 1 MiB JSON)."));
            return false;
        }

        try {
        NetworkHooks.openScreen(
                player,
                new SimpleMenuProvider(
                        (containerId, inventory, ignoredPlayer) -> new UniversalMultiblockMenu(
                                containerId,
                                inventory,
                                blockEntity,
                                guiId,
                                pos,
                                definition,
                                blockContext
                        ),
                        title == null ? Component.m_237113_(displayName(definition, guiId)) : title
                ),
                buffer -> {
                    // Whatever reads this buffer must take the fields in exactly this order:
                    // context flag, presence flag, optional block entity position, id, pos, then
                    // the JSON.
                    buffer.writeBoolean(blockContext);
                    buffer.writeBoolean(blockEntity != null);
                    if (blockEntity != null) buffer.m_130064_(blockEntity.m_58899_());
                    buffer.m_130085_(guiId);
                    buffer.m_130064_(pos);
                    buffer.m_130072_(json, MAX_JSON);
                });
        } catch (IllegalArgumentException e) {
            player.m_213846_(Component.m_237113_("\u00a7cCWS GUI is too large to open."));
            return false;
        }
        return true;
    }

    /**
     * Prefers a non-blank display_name; otherwise falls back to id.m_135815_().
     */
    private static String displayName(GuiDefinition gui, ResourceLocation id) {
        if (gui != null && gui.display_name != null && !gui.display_name.isBlank()) return gui.display_name;
        return id == null ? "CWS Menu" : id.m_135815_();
    }
}
