/*
 * Registers five server commands that drive the nexus system for the executing player: reopen a
 * nexus configuration, open the nexus GUI, detransform, and force-unlock or force-lock a single
 * power. Each command takes a nexusId word whose completions come from the keys of
 * NexusManager.NEXUS_REGISTRY, so suggestions follow whatever the last data reload loaded. The
 * unlock and lock commands add a powerId argument whose suggestions come from suggestPowers, which
 * reads the nexusId already typed. getPlaylist builds the per-slot list sent with the GUI packet
 * from the player's persistent data.
 */
package net.jalsanex.corewithstuff.nexus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.S2COpenNexusGuiPacket;

public class NexusCommands {

    /**
     * Every literal is wrapped in requires(s -> s.m_6761_(2)), so a source failing that predicate
     * cannot run it, and every executor acts on the ServerPlayer returned by the source's
     * m_81375_().
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // 1. cws-nexus-config
        dispatcher.register(Commands.m_82127_("cws-nexus-config")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("nexusId", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NexusManager.NEXUS_REGISTRY.keySet(), b))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String nexusId = StringArgumentType.getString(ctx, "nexusId");
                            NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
                            // An unknown id sends a red chat message and returns 0, so
                            // reopenConfig is only ever reached with a registered NexusData.
                            if (data == null) {
                                player.m_213846_(Component.m_237113_("§c[CWS] Nexus ID '" + nexusId + "' not found!"));
                                return 0;
                            }
                            NexusUnlockHelper.reopenConfig(player, nexusId, data);
                            return 1;
                        })
                )
        );

        // 2. cws-nexus (Opens GUI)
        dispatcher.register(Commands.m_82127_("cws-nexus")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("nexusId", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NexusManager.NEXUS_REGISTRY.keySet(), b))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String nId = StringArgumentType.getString(ctx, "nexusId");
                            NexusData d = NexusManager.NEXUS_REGISTRY.get(nId);
                            if (d != null) {
                                // The playlist always has d.slot_amount entries, e.g. slot_amount
                                // 3 gives entries for slots 0, 1 and 2; the boolean and the two
                                // lists are passed as fixed values. For an unknown id no packet is
                                // sent, yet the command still returns 1.
                                PalladiumPacketHandler.sendToClient(p, new S2COpenNexusGuiPacket(false, nId, d.slot_amount, new ArrayList<>(), new ArrayList<>(), getPlaylist(p, nId, d.slot_amount)));
                            }
                            return 1;
                        })
                )
        );

        // 3. cws-nexus-detransform
        dispatcher.register(Commands.m_82127_("cws-nexus-detransform")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("nexusId", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NexusManager.NEXUS_REGISTRY.keySet(), b))
                        .executes(ctx -> {
                            // No registry lookup here; detransform itself returns early when the
                            // id is not registered.
                            NexusTransformHelper.detransform(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "nexusId"));
                            return 1;
                        })
                )
        );

        // 4. cws-nexus-unlock
        dispatcher.register(Commands.m_82127_("cws-nexus-unlock")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("nexusId", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NexusManager.NEXUS_REGISTRY.keySet(), b))
                        .then(Commands.m_82129_("powerId", ResourceLocationArgument.m_106984_())
                                .suggests(NexusCommands::suggestPowers)
                                .executes(ctx -> {
                                    String nexusId = StringArgumentType.getString(ctx, "nexusId");
                                    // The parsed ResourceLocation is turned back into its
                                    // namespace:path string, the form forceUnlock and forceLock
                                    // receive.
                                    String powerId = ResourceLocationArgument.m_107011_(ctx, "powerId").toString();
                                    NexusUnlockHelper.forceUnlock(ctx.getSource().m_81375_(), nexusId, powerId);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("§aPower Unlocked!"), false);
                                    return 1;
                                })
                        )
                )
        );

        // 5. cws-nexus-lock
        dispatcher.register(Commands.m_82127_("cws-nexus-lock")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("nexusId", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NexusManager.NEXUS_REGISTRY.keySet(), b))
                        .then(Commands.m_82129_("powerId", ResourceLocationArgument.m_106984_())
                                .suggests(NexusCommands::suggestPowers)
                                .executes(ctx -> {
                                    String nexusId = StringArgumentType.getString(ctx, "nexusId");
                                    String powerId = ResourceLocationArgument.m_107011_(ctx, "powerId").toString();
                                    NexusUnlockHelper.forceLock(ctx.getSource().m_81375_(), nexusId, powerId);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("§cPower Locked!"), false);
                                    return 1;
                                })
                        )
                )
        );
    }

    // Seçilen nexus'un güçlerini öneri olarak sunar
    private static CompletableFuture<Suggestions> suggestPowers(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // getString throws IllegalArgumentException when the context holds no nexusId, which is
        // caught so completion falls back to the empty list at the end; an unregistered id reaches
        // the same empty list.
        try {
            String nexusId = StringArgumentType.getString(ctx, "nexusId");
            NexusData d = NexusManager.NEXUS_REGISTRY.get(nexusId);
            if (d != null) {
                List<ResourceLocation> powers = new ArrayList<>();
                // Only power_id values are suggested, in the iteration order of the nexus's powers
                // map.
                for (NexusData.NexusPower p : d.powers.values()) powers.add(p.power_id);
                return SharedSuggestionProvider.m_82926_(powers, builder);
            }
        } catch (IllegalArgumentException e) {
            // Eğer nexusId henüz girilmediyse veya bulunamadıysa boş liste dön
        }
        return SharedSuggestionProvider.m_82926_(new ArrayList<>(), builder);
    }

    // GUI Playlist Data Helper
    public static List<String> getPlaylist(ServerPlayer player, String nexusId, int slotAmount) {
        // Returns exactly slotAmount strings, index i holding the value stored under
        // "Nexus_<nexusId>_Slot_<i>"; for nexusId alpha and slotAmount 2 it reads
        // Nexus_alpha_Slot_0 then Nexus_alpha_Slot_1, keeping slot order for the GUI. A slotAmount
        // of 0 or less yields an empty list. These keys start with Nexus_, so NexusTickHandler
        // copies them when the player is cloned.
        List<String> list = new ArrayList<>();
        CompoundTag pData = player.getPersistentData();
        for (int i = 0; i < slotAmount; i++) {
            String power = pData.m_128461_("Nexus_" + nexusId + "_Slot_" + i);
            list.add(power.isEmpty() ? "" : power);
        }
        return list;
    }
}
