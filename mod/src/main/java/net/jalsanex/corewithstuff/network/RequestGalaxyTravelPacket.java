/*
 * Handles a client's request to jump to a galaxy. The server resolves the galaxy and its universe
 * from CosmicManager's server maps, finds the universe's level, derives a target point from the
 * galaxy's position and the player's horizontal heading, and calls
 * PlanetTouchHandler.executeFastTravelClusterTeleport. Once a sender is found, each outcome,
 * whether success or a failed step, is reported back in a FastTravelResultPacket sent only to that
 * player. The three include flags are passed straight through to the teleport call.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.common.PlanetTouchHandler;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.common.cosmic.UniverseDefinition;

public final class RequestGalaxyTravelPacket {
    private final ResourceLocation galaxyId;
    private final boolean includePlayers;
    private final boolean includeHostiles;
    private final boolean includePassives;

    /**
     * The single-argument form sends all three include flags as false.
     */
    public RequestGalaxyTravelPacket(ResourceLocation galaxyId) {
        this(galaxyId, false, false, false);
    }

    public RequestGalaxyTravelPacket(ResourceLocation galaxyId, boolean includePlayers, boolean includeHostiles, boolean includePassives) {
        this.galaxyId = galaxyId;
        this.includePlayers = includePlayers;
        this.includeHostiles = includeHostiles;
        this.includePassives = includePassives;
    }

    public RequestGalaxyTravelPacket(FriendlyByteBuf buf) {
        galaxyId = buf.m_130281_();
        includePlayers = buf.readBoolean();
        includeHostiles = buf.readBoolean();
        includePassives = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130085_(galaxyId);
        buf.writeBoolean(includePlayers);
        buf.writeBoolean(includeHostiles);
        buf.writeBoolean(includePassives);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Lookups run in the order galaxy, universe, level; the first missing one sends its
            // own failure message and stops the task.
            if (player == null) return;
            GalaxyDefinition galaxy = CosmicManager.SERVER_GALAXIES.get(galaxyId);
            if (galaxy == null) {
                sendResult(player, false, "Galaxy definition is unavailable.");
                return;
            }

            UniverseDefinition universe = CosmicManager.SERVER_UNIVERSES.get(galaxy.universe);
            if (universe == null) {
                sendResult(player, false, "Universe definition is unavailable.");
                return;
            }

            // The level key is built from the universe's dimension id; if no level matches that
            // key, the null branch below reports it.
            ServerLevel destination = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, universe.dimension));
            if (destination == null) {
                sendResult(player, false, "Universe dimension is not loaded.");
                return;
            }

            Vec3 view = player.m_20154_();
            // Only the first and third components of the player's vector are kept, which flattens
            // it. If the result is near zero (under 0.000001 by m_82556_), the fixed vector
            // (1,0,0) is used so there is still a direction.
            Vec3 horizontal = new Vec3(view.f_82479_, 0.0D, view.f_82481_);
            if (horizontal.m_82556_() < 0.000001D) horizontal = new Vec3(1.0D, 0.0D, 0.0D);
            horizontal = horizontal.m_82541_();

            // Example: an enterRadius of 100 gives 100 × 1.45 + 96 = 241 as the standOff, which is
            // combined with horizontal and galaxy.position to fix the target.
            double standOff = galaxy.enterRadius * 1.45D + 96.0D;
            Vec3 target = galaxy.position.m_82546_(horizontal.m_82490_(standOff));
            // Both entries are written before the teleport runs, so they are set even if the move
            // fails; the cooldown is the current time in milliseconds plus 5000.
            player.m_20201_().getPersistentData().m_128359_("CWS_SelectedGalaxy", galaxy.id.toString());
            player.m_20201_().getPersistentData().m_128356_("CWS_CosmicTransitionCooldown", System.currentTimeMillis() + 5000L);

            boolean moved = PlanetTouchHandler.executeFastTravelClusterTeleport(
                    player,
                    destination,
                    target.f_82479_,
                    target.f_82480_,
                    target.f_82481_,
                    includePlayers,
                    includeHostiles,
                    includePassives
            );
            // The teleport's boolean result decides both the success flag and the message.
            sendResult(player, moved, moved ? "Galaxy jump complete." : "Galaxy transfer failed.");
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Sends a FastTravelResultPacket to this one player through PacketHandler.INSTANCE.
     */
    private static void sendResult(ServerPlayer player, boolean success, String message) {
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new FastTravelResultPacket(success, message)
        );
    }
}
