/*
 * Adds a "cws-beams" command, gated by a requires check with level 2, that sets or clears a beam
 * on the player running it. The id argument suggests BeamManager's available ids but accepts any
 * single word. Because "clear" is a literal sibling, Brigadier matches it first, so a beam id of
 * "clear" can't be chosen. Both branches go through setBeam, which stores the id in the player's
 * persistent data and then sends a BeamSyncPacket to that player and to clients tracking them.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.render.BeamManager;
import net.jalsanex.corewithstuff.network.BeamSyncPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class BeamCommand {

    /**
     * The lambda calls BeamManager.getAvailableBeamIds on every suggestion request, so the
     * completions follow whatever that list holds at that moment.
     */
    private static final SuggestionProvider<CommandSourceStack> BEAM_SUGGESTIONS = (context, builder) -> {
        return SharedSuggestionProvider.m_82970_(BeamManager.getAvailableBeamIds(), builder);
    };

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("cws-beams")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("clear")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // The empty string is the "no beam" value, and it is stored and synced exactly
                    // like a real id, so clients receive an empty id rather than a removal.
                    setBeam(player, "");
                    context.getSource().m_288197_(() -> Component.m_237113_("Beam deactivated."), true);
                    return 1;
                }))
                .then(Commands.m_82129_("beamId", StringArgumentType.word())
                        .suggests(BEAM_SUGGESTIONS)
                        .executes(context -> {
                            ServerPlayer player = context.getSource().m_81375_();
                            String beamId = StringArgumentType.getString(context, "beamId");
                            setBeam(player, beamId);
                            context.getSource().m_288197_(() -> Component.m_237113_("Beam activated: " + beamId), true);
                            return 1;
                        }))
        );
    }

    private static void setBeam(ServerPlayer player, String beamId) {
        // Storing comes before sending, and the packet carries the same id kept under
        // "cws_active_beam", so the saved value and what clients are told match.
        player.getPersistentData().m_128359_("cws_active_beam", beamId);

        // TRACKING_ENTITY_AND_SELF sends to the player's own client and to every client tracking
        // this player, so nearby players learn of the change too.
        PacketHandler.INSTANCE.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new BeamSyncPacket(player.m_20148_(), beamId)
        );
    }
}
