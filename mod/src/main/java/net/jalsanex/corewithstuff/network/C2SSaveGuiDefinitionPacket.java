/*
 * Client-to-server upload of a GUI definition as JSON under an id. An optional flag asks to open
 * the result for testing. Senders that fail the permission-level-2 check get a failure result
 * packet. Otherwise GuiDesignerStorage saves the JSON and its success flag and message go back to
 * the sender. If the save worked, testing was asked for and a definition came back, the GUI is
 * then opened through CwsMenuOpener at the player's position.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.gui.CwsMenuOpener;
import net.jalsanex.corewithstuff.gui.data.GuiDesignerStorage;

public final class C2SSaveGuiDefinitionPacket {
    /**
     * The limit is 1 MiB of JSON, used by both toBytes and the buffer constructor so writes and
     * reads agree.
     */
    private static final int MAX_JSON = 1024 * 1024;
    private final ResourceLocation id;
    private final String json;
    private final boolean testOpen;

    public C2SSaveGuiDefinitionPacket(ResourceLocation id, String json, boolean testOpen) {
        this.id = id;
        // A null JSON string is sent as "{}".
        this.json = json == null ? "{}" : json;
        this.testOpen = testOpen;
    }

    public C2SSaveGuiDefinitionPacket(FriendlyByteBuf buffer) {
        this.id = buffer.m_130281_();
        this.json = buffer.m_130136_(MAX_JSON);
        this.testOpen = buffer.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130085_(this.id);
        buffer.m_130072_(this.json, MAX_JSON);
        buffer.writeBoolean(this.testOpen);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The sender is fetched before the work is queued, so the queued task uses that captured
        // player reference.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new S2CGuiDesignerResultPacket(false, "Operator permission level 2 is required."));
                return;
            }
            GuiDesignerStorage.SaveResult result = GuiDesignerStorage.save(player.m_20194_(), this.id, this.json);
            // The save result goes back to the sender whether or not the save succeeded.
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new S2CGuiDesignerResultPacket(result.success(), result.message()));
            if (result.success() && this.testOpen && result.definition() != null) {
                // m_6915_ is called on the player just before the test menu is opened. The menu is
                // titled "GUI Test: " plus the id, and null and false are passed for the opener's
                // remaining options.
                player.m_6915_();
                CwsMenuOpener.open(player, this.id, result.definition(), null, player.m_20183_(), false, Component.m_237113_("GUI Test: " + this.id));
            }
        });
        context.setPacketHandled(true);
    }
}
