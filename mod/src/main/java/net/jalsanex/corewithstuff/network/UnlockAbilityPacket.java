/*
 * Carries an ability id and a refund flag from a client to the server. There, handle either
 * unlocks that node after checking and paying its costs, or refunds it together with every node
 * reachable through nextAbilities. Both paths edit the list stored under CWS_UnlockedNodes in the
 * player's persistent data, store it back, and then push the full list to that player and resync
 * cached scores. Costs come in three kinds (a scoreboard amount, item counts and Palladium
 * properties), and every kind is checked before any is taken, so a failed check leaves the player
 * untouched. When isCreative is true, prerequisites and costs are skipped, but the list change and
 * the commands still happen.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.gui.ability.AbilityManager;
import net.jalsanex.corewithstuff.gui.ability.AbilityNode;

public class UnlockAbilityPacket {

    public final String abilityId;
    public final boolean isRefund;

    public UnlockAbilityPacket(String abilityId, boolean isRefund) {
        this.abilityId = abilityId;
        this.isRefund = isRefund;
    }

    /**
     * Reads the fields in the same order encode writes them, so changing one side without the
     * other misaligns the id and the flag.
     */
    public UnlockAbilityPacket(FriendlyByteBuf buf) {
        this.abilityId = buf.m_130277_();
        this.isRefund = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(this.abilityId);
        buf.writeBoolean(this.isRefund);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // All work runs in the enqueued task rather than on the network thread, so player data and
        // the scoreboard are touched on the server's main thread; setPacketHandled below runs
        // right away, before the task does.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing sender, or an id with no entry in AbilityManager.ALL_NODES, ends the task
            // silently with nothing sent back.
            if (player == null) return;

            AbilityNode node = AbilityManager.ALL_NODES.get(this.abilityId);
            if (node == null) return;

            // Both branches edit this list and then store it back under the same key before
            // syncing.
            ListTag unlocked = player.getPersistentData().m_128437_("CWS_UnlockedNodes", 8);

            boolean isCreative = player.m_7500_();

            if (!isRefund) {
                // --- UNLOCK LOGIC ---

                boolean alreadyUnlocked = false;
                // A repeated unlock request for an id already in the list ends here, so costs are
                // never charged twice for one id.
                for (int i = 0; i < unlocked.size(); i++) {
                    if (unlocked.m_128778_(i).equals(this.abilityId)) {
                        alreadyUnlocked = true;
                        break;
                    }
                }
                if (alreadyUnlocked) return;

                if (!isCreative) {
                    // A null or empty previousAbility means no prerequisite is required; otherwise
                    // that id must already be in the list.
                    if (node.previousAbility != null && !node.previousAbility.isEmpty()) {
                        boolean hasPrerequisite = false;
                        for (int i = 0; i < unlocked.size(); i++) {
                            if (unlocked.m_128778_(i).equals(node.previousAbility)) {
                                hasPrerequisite = true;
                                break;
                            }
                        }
                        if (!hasPrerequisite) return;
                    }
                }

                // All three flags start true, so a cost kind that is skipped, by isCreative or by
                // having no objective, counts as paid.
                boolean payedScoreobjective = true;
                boolean payedItemCosts = true;
                boolean payedPalladiumProperies = true;

                Scoreboard scoreboard = player.m_36329_();

                // Scoreboard
                Objective objective = (node.scoreboardObjective != null && !node.scoreboardObjective.isEmpty())
                        ? scoreboard.m_83477_(node.scoreboardObjective)
                        : null;

                // A named objective that the scoreboard does not find gives null, and then no
                // score cost is charged at all.
                if (!isCreative) {
                    if (objective != null) {
                        // Example: a current value of 10 with costAmount 3 passes, since only a
                        // value below costAmount fails.
                        int currentScore = scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
                        if (currentScore < node.costAmount) payedScoreobjective = false;
                    }
                    // Item
                    payedItemCosts = checkPlayerHasItems(player, node.itemCosts);
                    // Property
                    payedPalladiumProperies = checkPlayerHasProperties(player, node.palladiumCosts);
                }

                // Paying starts only after all three checks pass, so a player short on items also
                // keeps their score and properties.
                if (payedScoreobjective && payedItemCosts && payedPalladiumProperies) {
                    if (!isCreative) {
                        // Consume Scoreboard
                        if (objective != null) {
                            // The value is read again here rather than reused from the check; with
                            // 10 and costAmount 3 it is set to 7.
                            int currentScore = scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
                            scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(currentScore - node.costAmount);
                        }

                        // Consume items
                        consumePlayerItems(player, node.itemCosts);

                        // Consume Option: Palladium Properties
                        consumePlayerProperties(player, node.palladiumCosts);
                    }

                    // Unlock Ability
                    unlocked.add(StringTag.m_129297_(this.abilityId));
                    // The id is appended at the end, so list order follows unlock order.
                    player.getPersistentData().m_128365_("CWS_UnlockedNodes", unlocked);

                    // Sends the whole stored list rather than only the new id.
                    syncToClient(player, unlocked);
                    net.jalsanex.corewithstuff.network.SyncCachedScoresPacket.syncScoresFor(player);

                    // Commands
                    if (node.on_unlock != null) {
                        for (String cmd : node.on_unlock) {
                            // Each on_unlock string runs in list order, with a command source
                            // built from the player, and only after a successful unlock has been
                            // stored and synced.
                            player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81325_(4).m_81324_(), cmd);
                        }
                    }
                }

            } else {
                // --- REFUND LOGIC ---
                // Cascade rule: Refunding a node requires refunding all its children first.

                refundNodeAndChildren(node, player, unlocked, isCreative);

                // The refund branch always stores and syncs, even when nothing in the tree was
                // unlocked, in which case the unchanged list is resent.
                player.getPersistentData().m_128365_("CWS_UnlockedNodes", unlocked);
                syncToClient(player, unlocked);
                net.jalsanex.corewithstuff.network.SyncCachedScoresPacket.syncScoresFor(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Recursively refunds a node and all nodes that depend on it.
     */
    private void refundNodeAndChildren(AbilityNode node, ServerPlayer player, ListTag unlocked, boolean isCreative) {
        // 1. First, refund all children (nodes listed in nextAbilities)
        if (node.nextAbilities != null) {
            // Children are handled before their parent, depth first, so a chain A to B to C is
            // refunded as C, B, A, and each child's on_refund commands run before the parent's.
            for (String nextId : node.nextAbilities) {
                AbilityNode nextNode = AbilityManager.ALL_NODES.get(nextId);
                // Ids in nextAbilities with no entry in ALL_NODES are skipped rather than treated
                // as errors.
                if (nextNode != null) {
                    refundNodeAndChildren(nextNode, player, unlocked, isCreative);
                }
            }
        }

        // 2. Then refund this node if it is currently unlocked
        int nodeIndex = -1;
        // Only the first match is removed; a child reached twice through different parents is
        // refunded once, because the second visit finds no entry.
        for (int i = 0; i < unlocked.size(); i++) {
            if (unlocked.m_128778_(i).equals(node.id)) {
                nodeIndex = i;
                break;
            }
        }

        // A node that is not unlocked gives no refund and runs no commands, but its children were
        // still visited above.
        if (nodeIndex != -1) {
            unlocked.remove(nodeIndex);

            // With isCreative, the id is removed without giving anything back, mirroring the
            // unlock path that skips costs.
            if (!isCreative) {
                Scoreboard scoreboard = player.m_36329_();

                // Refund Scoreboard
                Objective objective = (node.scoreboardObjective != null && !node.scoreboardObjective.isEmpty())
                        ? scoreboard.m_83477_(node.scoreboardObjective) : null;

                if (objective != null) {
                    int scoreCurrent = scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
                    // Adds costAmount back to the current value, so 7 with costAmount 3 becomes
                    // 10; the objective is looked up again by name, and if none is found, no score
                    // is returned.
                    scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(scoreCurrent + node.costAmount);
                }

                // Refund items
                refundPlayerItems(player, node.itemCosts);

                // Refund Option: Palladium Properties
                refundPlayerProperties(player, node.palladiumCosts);
            }

            // Execute on_refund commands
            if (node.on_refund != null) {
                for (String cmd : node.on_refund) {
                    player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81325_(4).m_81324_(), cmd);
                }
            }
        }
    }

    // --- Item Check and Consume ---
    private boolean checkPlayerHasItems(ServerPlayer player, java.util.Map<String, Integer> itemCosts) {
        // Each item cost is checked on its own against the count for that item, and a null or
        // empty map counts as affordable.
        if (itemCosts == null || itemCosts.isEmpty()) return true;
        for (java.util.Map.Entry<String, Integer> entry : itemCosts.entrySet()) {
            // Each key is parsed as a ResourceLocation for the item registry lookup, the same way
            // in all three item helpers.
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.getKey()));
            if (player.m_150109_().m_18947_(item) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    private void consumePlayerItems(ServerPlayer player, java.util.Map<String, Integer> itemCosts) {
        if (itemCosts == null || itemCosts.isEmpty()) return;
        for (java.util.Map.Entry<String, Integer> entry : itemCosts.entrySet()) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.getKey()));
            int amountToRemove = entry.getValue();

            // Slots are walked in index order, and each matching stack gives up at most what is
            // still owed; for a cost of 5 with stacks of 3 then 4, the first is emptied and the
            // second drops to 2.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (amountToRemove <= 0) break;
                ItemStack stack = player.m_150109_().m_8020_(i);
                // Compares only the item, so any stack of that item counts toward the cost.
                if (stack.m_41720_() == item) {
                    int canTake = Math.min(amountToRemove, stack.m_41613_());
                    stack.m_41774_(canTake);
                    amountToRemove -= canTake;
                }
            }
        }
    }

    private void refundPlayerItems(ServerPlayer player, java.util.Map<String, Integer> itemCosts) {
        if (itemCosts == null || itemCosts.isEmpty()) return;
        for (java.util.Map.Entry<String, Integer> entry : itemCosts.entrySet()) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.getKey()));
            // The refund is one stack of the full cost amount, built fresh rather than restored
            // from what was taken.
            ItemStack refundStack = new ItemStack(item, entry.getValue());

            // When the first call returns false, the same stack is passed to the second call.
            if (!player.m_150109_().m_36054_(refundStack)) {
                player.m_36176_(refundStack, false);
            }
        }
    }

    private void syncToClient(ServerPlayer player, ListTag unlocked) {
        // Copies the stored ids in list order into a plain list for SyncUnlockedNodesPacket, which
        // is sent to this player only.
        List<String> nodesList = new ArrayList<>();
        for (int i = 0; i < unlocked.size(); i++) {
            nodesList.add(unlocked.m_128778_(i));
        }
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncUnlockedNodesPacket(nodesList));
    }

    private boolean checkPlayerHasProperties(ServerPlayer player, java.util.Map<String, Integer> propertyCosts) {
        // Property costs are passed whole to OptionalPalladiumProperties, which all three property
        // helpers use.
        return net.jalsanex.corewithstuff.compat.OptionalPalladiumProperties.hasEnough(player, propertyCosts);
    }

    private void consumePlayerProperties(ServerPlayer player, java.util.Map<String, Integer> propertyCosts) {
        net.jalsanex.corewithstuff.compat.OptionalPalladiumProperties.consume(player, propertyCosts);
    }

    private void refundPlayerProperties(ServerPlayer player, java.util.Map<String, Integer> propertyCosts) {
        net.jalsanex.corewithstuff.compat.OptionalPalladiumProperties.refund(player, propertyCosts);
    }
}
