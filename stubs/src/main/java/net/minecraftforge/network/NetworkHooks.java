// Stand-in for Forge's NetworkHooks: only the members corewithstuff calls.
package net.minecraftforge.network;

public class NetworkHooks {
    private static int containerCounter;

    /** What the server sends so a client spawns the entity: its id, uuid, type and position. */
    public record SpawnEntity(int id, java.util.UUID uuid, net.minecraft.world.entity.EntityType<?> type, double x, double y, double z)
            implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    }

    public static net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getEntitySpawningPacket(
            net.minecraft.world.entity.Entity entity) {
        return new SpawnEntity(entity.m_19879_(), entity.m_20148_(), entity.m_6095_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }

    public static void openScreen(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.MenuProvider containerSupplier, net.minecraft.core.BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    /**
     * Opens the menu on the server: it becomes the player's open menu (containerMenu). The extra
     * data is written for the client, which builds its side of the menu from it and opens its screen.
     */
    public static void openScreen(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.MenuProvider containerSupplier,
            java.util.function.Consumer<net.minecraft.network.FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        // One counter for all players here; Forge advances each player's own counter, also cycling
        // 1 to 100.
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.network.FriendlyByteBuf extraData = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        extraDataWriter.accept(extraData);
        // As Forge: the extra data with its VarInt length may take at most 32600 bytes, checked before the menu is made.
        int size = extraData.readableBytes() + (extraData.readableBytes() < 128 ? 1 : extraData.readableBytes() < 16384 ? 2 : 3);
        if (size > 32600) throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + size + " bytes");
        net.minecraft.world.inventory.AbstractContainerMenu menu = containerSupplier.m_7208_(containerCounter, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        standin.IntegratedClient.openMenu(player, menu, containerSupplier.m_5446_(), extraData);
    }
}
