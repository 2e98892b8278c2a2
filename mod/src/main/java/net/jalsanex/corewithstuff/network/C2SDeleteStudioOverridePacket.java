/*
 * Client-to-server request to delete a Space Studio file of a given target kind and id. The server
 * requires the sender to pass a permission-level-2 check, then deletes through SpaceStudioStorage.
 * It reports success in green and failure in red, and reloads the datapack only after a successful
 * delete.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.common.SpaceStudioStorage;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleOverride;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;

public class C2SDeleteStudioOverridePacket {
    /**
     * Written as an enum value by FriendlyByteBuf, so both sides must list the constants in the
     * same order.
     */
    public enum Target { BODY, GALAXY, CREATED, DIMENSION, SKY, BLACK_HOLE }

    private final Target target;
    private final ResourceLocation id;

    public C2SDeleteStudioOverridePacket(Target target, ResourceLocation id) {
        this.target = target;
        this.id = id;
    }

    public C2SDeleteStudioOverridePacket(FriendlyByteBuf buffer) {
        this.target = buffer.m_130066_(Target.class);
        this.id = buffer.m_130281_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130068_(this.target);
        buffer.m_130085_(this.id);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            // A sender who fails the check gets a red chat message and nothing is touched.
            if (!sender.m_20310_(2)) {
                sender.m_213846_(Component.m_237113_("§cYou need permission level 2 to delete Space Studio files."));
                return;
            }
            MinecraftServer server = sender.f_8924_;
            ResourceLocation deleteId = this.id;
            // Black holes may be stored under a different id. The id from a registered
            // BlackHoleOverride is used when one exists. Otherwise slashes in the path become
            // underscores, so mymod:core/alpha is deleted as mymod:core_alpha.
            if (this.target == Target.BLACK_HOLE) {
                BlackHoleOverride override = CosmicManager.blackHoleFor(this.id);
                deleteId = override != null && override.id != null
                        ? override.id
                        : new ResourceLocation(this.id.m_135827_(), this.id.m_135815_().replace('/', '_'));
            }
            // The storage result's message is shown to the player either way; only the colour
            // prefix differs.
            SpaceStudioStorage.Result result = SpaceStudioStorage.delete(server, this.target, deleteId);
            if (!result.success()) {
                sender.m_213846_(Component.m_237113_("§c" + result.message()));
                return;
            }
            sender.m_213846_(Component.m_237113_("§a" + result.message()));
            // The reload callback reports a failed reload only to the sender, and the file stays
            // deleted.
            SpaceStudioStorage.reloadWithPack(server, error ->
                    sender.m_213846_(Component.m_237113_("§eRemoved, but the datapack reload failed. Run /reload.")));
        });
        context.setPacketHandled(true);
    }
}
