/*
 * Provides "cws-maxnodes", gated by a requires check with level 2, which unlocks every node of a
 * tree in AbilityManager.TREES for the running player or a named player. unlockTree adds any
 * missing node ids to the string list kept under "CWS_UnlockedNodes" and runs each new node's
 * on_unlock commands. It then saves the list and sends the whole list to that player's client in a
 * SyncUnlockedNodesPacket. register has to be called with a dispatcher for the command to exist.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.gui.ability.AbilityManager;
import net.jalsanex.corewithstuff.gui.ability.AbilityNode;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncUnlockedNodesPacket;

public class MaxNodesCommand {

    /**
     * The ids are escaped because they contain a colon, which an unquoted Brigadier string cannot
     * hold, so the suggestions come out quoted.
     */
    public static final SuggestionProvider<CommandSourceStack> SUGGEST_TREES = (ctx, builder) ->
            SharedSuggestionProvider.m_82981_(
                    AbilityManager.TREES.keySet().stream().map(id -> StringArgumentType.escapeIfRequired(id.toString())),
                    builder
            );

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cws-maxnodes")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("tree", StringArgumentType.string())
                        .suggests(SUGGEST_TREES)
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // This form without a player argument targets whoever runs the
                            // command.
                            return unlockTree(ctx, player, StringArgumentType.getString(ctx, "tree"));
                        })
                )
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("tree", StringArgumentType.string())
                                .suggests(SUGGEST_TREES)
                                .executes(ctx -> unlockTree(ctx, EntityArgument.m_91474_(ctx, "player"), StringArgumentType.getString(ctx, "tree")))
                        )
                )
        );
    }

    private static int unlockTree(CommandContext<CommandSourceStack> ctx, ServerPlayer player, String treeId) {
        // An id with no colon gets the "corewithstuff" namespace. For example, "combat" looks up
        // corewithstuff:combat, while "other:combat" is used as written.
        ResourceLocation treeLoc = new ResourceLocation(treeId.contains(":") ? treeId : "corewithstuff:" + treeId);
        AbilityManager.AbilityTreeData treeData = AbilityManager.TREES.get(treeLoc);

        if (treeData == null || treeData.nodes == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Invalid node group / tree ID: " + treeId));
            return 0;
        }

        // The list is edited in place, and it is written back below only when at least one node
        // was added.
        ListTag unlocked = player.getPersistentData().m_128437_("CWS_UnlockedNodes", 8);
        int newlyUnlockedCount = 0;

        for (AbilityNode node : treeData.nodes.values()) {
            boolean alreadyHas = false;
            // This is a linear scan for each node. A node id already in the list counts as held,
            // whichever tree it was added through.
            for (int i = 0; i < unlocked.size(); i++) {
                if (unlocked.m_128778_(i).equals(node.id)) {
                    alreadyHas = true;
                    break;
                }
            }

            if (!alreadyHas) {
                // New ids are appended as they are found, so later nodes in the same loop see
                // them, and a node id repeated within one tree is added only once.
                unlocked.add(StringTag.m_129297_(node.id));
                newlyUnlockedCount++;

                // on_unlock commands run only for nodes added in this call, so running the command
                // again does not repeat them.
                if (node.on_unlock != null) {
                    for (String cmd : node.on_unlock) {
                        // Each command string goes through the server's command dispatch with a
                        // source derived from this player's, so relative selectors and positions
                        // refer to this player.
                        player.f_8924_.m_129892_().m_230957_(
                                player.m_20203_().m_81325_(4).m_81324_(),
                                cmd
                        );
                    }
                }
            }
        }

        // If nothing was new, nothing is saved or synced, and the result is 0, reported as an
        // error.
        if (newlyUnlockedCount == 0) {
            ctx.getSource().m_81352_(Component.m_237113_(player.m_6302_() + " already has all nodes in group '" + treeId + "' unlocked."));
            return 0;
        }

        // The list is saved before the sync, so the packet matches what is stored.
        player.getPersistentData().m_128365_("CWS_UnlockedNodes", unlocked);

        // The packet carries every unlocked id, old and new alike, not just the ones added now.
        List<String> nodesList = new ArrayList<>();
        for (int i = 0; i < unlocked.size(); i++) {
            nodesList.add(unlocked.m_128778_(i));
        }

        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncUnlockedNodesPacket(nodesList)
        );

        final int finalCount = newlyUnlockedCount;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Successfully unlocked " + finalCount + " nodes in group '" + treeId + "' for " + player.m_6302_()), true);

        // The result is the number of nodes added now. For example, a five-node tree with two
        // already held gives 3.
        return finalCount;
    }
}
