/*
 * Adds the OP-only `/cws-trails <trailName>` command, which sets the executing player's trail
 * style. Tab completion offers the ids from `TrailManager`. The chosen id is stored in the
 * player's persistent NBT and sent in a `TrailSyncPacket` to the player and everyone tracking
 * them.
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
import net.jalsanex.corewithstuff.client.render.TrailManager;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.TrailSyncPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class TrailConfigCommand {

    // Otomatik Tab Complete (Öneriler) için
    private static final SuggestionProvider<CommandSourceStack> TRAIL_SUGGESTIONS = (context, builder) -> {
        return SharedSuggestionProvider.m_82970_(TrailManager.getAvailableTrailIds(), builder);
    };

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("cws-trails")
                .requires(source -> source.m_6761_(2)) // Sadece Operatörler kullanabilir
                .then(Commands.m_82129_("trailName", StringArgumentType.word())
                        .suggests(TRAIL_SUGGESTIONS) // Yazarken otomatik öneri çıkartır
                        .executes(context -> {
                            // A non-player source makes this throw, so only players can set a
                            // trail.
                            ServerPlayer player = context.getSource().m_81375_();
                            String trailId = StringArgumentType.getString(context, "trailName");

                            // Efekti oyuncunun NBT'sine kaydet
                            player.getPersistentData().m_128359_("cws_active_trail", trailId);

                            // Sunucudaki diğer oyunculara senkronize et
                            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), 
                                new TrailSyncPacket(player.m_20148_(), trailId));

                            // `true` also broadcasts the feedback to other operators.
                            context.getSource().m_288197_(() -> Component.m_237113_("Trail style set to: " + trailId), true);
                            return 1;
                        })
                )
        );
    }
}
