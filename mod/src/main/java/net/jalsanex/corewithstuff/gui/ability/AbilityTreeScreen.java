/*
 * Client screen with two modes: a scrollable list of ability trees and a pannable, animated view
 * of the chosen tree's nodes. Choosing a tree shares its node map with this screen, fills in
 * missing coordinates once, and restarts the reveal animation; each frame of m_88315_ then draws
 * links, hexagons, hold progress, title, back label, tooltip and notifications. Clicks on a node
 * do not unlock it at once: m_6375_ starts a timed hold, m_6348_ cancels it, and m_88315_ sends
 * UnlockAbilityPacket once the hold runs HOLD_TIME_MS while the node stays hovered. Unlock state
 * and cached scores are read from the local player's persistent data, and a RequestScoreSyncPacket
 * is sent from m_7856_.
 */
package net.jalsanex.corewithstuff.gui.ability;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.compat.OptionalPalladiumProperties;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.RequestScoreSyncPacket;
import net.jalsanex.corewithstuff.network.UnlockAbilityPacket;

import org.joml.Matrix4f;

public class AbilityTreeScreen extends Screen {
    /**
     * Drawn at 64x64 behind every node and tinted by setShaderColor to show unlocked, unlockable
     * or blocked.
     */
    private static final ResourceLocation HEX_OUTLINE = new ResourceLocation("corewithstuff", "textures/gui/hexagon_outline.png");
    private static final ResourceLocation FALLBACK_ICON = new ResourceLocation("minecraft", "textures/item/barrier.png");

    /**
     * Replaced in selectTree by the tree's own map rather than a copy, so coordinates written by
     * the layout stay on the shared AbilityNode objects.
     */
    private Map<String, AbilityNode> nodes = new HashMap<>();
    /**
     * Start of the reveal animation; reset on tree selection and in m_7856_ while a tree is open.
     */
    private long openTime;
    private static final float ANIMATION_DURATION_MS = 800.0f;
    /**
     * Rebuilt during every tree render, so clicks and the hold check act on the node found in the
     * most recent frame.
     */
    private AbilityNode hoveredNode = null;
    /**
     * Zero means no tooltip fade is running; the first hovered frame stores the clock here.
     */
    private long hoverStartTime = 0;

    /**
     * Starts true, so the screen opens on the list; the back label sets it true again.
     */
    private boolean inSelectionMenu = true;
    /**
     * Filled once in the constructor, so trees added to AbilityManager.TREES later do not show
     * until a new screen is built.
     */
    private final List<AbilityManager.AbilityTreeData> availableTrees = new ArrayList<>();

    /**
     * Kept between 0 and the list height minus the 180-pixel box by m_6050_, and subtracted from
     * each row's y when drawing.
     */
    private double scrollY = 0;

    /**
     * Pan offsets in tree units, before the treeScale pose is applied, added to every node
     * position.
     */
    private double panX = 0;
    private double panY = 0;

    /**
     * Pan offsets start shrinking back toward zero once 3500 clock units pass after this value.
     */
    private long lastDragTime = 0;

    /**
     * Node whose hold is in progress; isRefunding picks unlock or refund and interactStartTime is
     * when the hold began.
     */
    private AbilityNode interactingNode = null;
    private long interactStartTime = 0;
    private boolean isRefunding = false;

    /**
     * A hold of 800 clock units finishes the action; the progress bar uses the same length.
     */
    private static final float HOLD_TIME_MS = 800.0f;

    /**
     * One toast message; its timestamp drives a fade in, a fade out and removal after 3000 clock
     * units in renderNotifications.
     */
    private static class Notification {
        String text;
        long timestamp;
        int color;

        Notification(String text, int color) {
            this.text = text;
            this.color = color;
            this.timestamp = Util.m_137550_();
        }
    }
    private final List<Notification> notifications = new ArrayList<>();

    /**
     * Ids whose children were already laid out; cleared for each layout pass so shared or cyclic
     * links recurse once.
     */
    private final Set<String> laidOutNodes = new HashSet<>();

    private Component currentTreeTitle = Component.m_237113_("Ability Trees");

    public AbilityTreeScreen() {
        super(Component.m_237113_("Ability Trees"));
        // Takes the iteration order of TREES.values(), which decides row order and click indices
        // in the list.
        this.availableTrees.addAll(AbilityManager.TREES.values());
    }

    /**
     * Divides 2 by the value from m_85449_, so a value of 2 gives 1.0 and a value of 4 gives 0.5;
     * every tree coordinate and hit test is scaled by this.
     */
    private float getTreeScale() {
        return 2.0f / (float) Minecraft.m_91087_().m_91268_().m_85449_();
    }

    /**
     * Switches to the tree view: adopts the tree's node map, resets pan and any hold, lays out
     * nodes, then restarts the animation clock so nodes fly out from the centre again.
     */
    private void selectTree(AbilityManager.AbilityTreeData treeData) {
        this.nodes = treeData.nodes;
        this.currentTreeTitle = Component.m_237113_(treeData.title != null ? treeData.title : "Unknown Tree");

        this.inSelectionMenu = false;

        this.panX = 0;
        this.panY = 0;
        this.lastDragTime = Util.m_137550_();
        this.interactingNode = null;

        // Layout runs before drawing because nodes without a preset targetX or targetY would
        // otherwise break the position lerp.
        calculateAutoPositions();
        this.openTime = Util.m_137550_();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (!this.inSelectionMenu) {
            this.openTime = Util.m_137550_();
            lastDragTime = Util.m_137550_();
        }
        PacketHandler.INSTANCE.sendToServer(new RequestScoreSyncPacket());
    }

    /**
     * Scans the "CWS_UnlockedNodes" list in the local player's persistent data for an exact id
     * match; with no player it reports false. It runs several times per node per frame.
     */
    private boolean hasNode(String nodeId) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        ListTag unlockedNodes = player.getPersistentData().m_128437_("CWS_UnlockedNodes", 8);
        for (int i = 0; i < unlockedNodes.size(); i++) if (unlockedNodes.m_128778_(i).equals(nodeId)) return true;
        return false;
    }

    /**
     * Passes when player.m_7500_() is true (the case the tooltip labels creative), when the node
     * has no previousAbility, or when that previous node is unlocked.
     */
    private boolean canUnlock(AbilityNode node) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_7500_()) {
            return true;
        }

        if (node.previousAbility == null || node.previousAbility.isEmpty()) return true;

        return hasNode(node.previousAbility);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        if (inSelectionMenu) {
            int boxH = 180; // Box height

            // Each row is 30 pixels high; with 8 trees the list is 240 high, so maxScroll is 240 -
            // 180 = 60.
            int maxScroll = Math.max(0, availableTrees.size() * 30 - boxH);
            // One scroll step of 1 moves the list 15 pixels; scrolling up lowers scrollY, and the
            // clamp stops it at 0 and maxScroll.
            this.scrollY = Mth.m_14008_(this.scrollY - scrollDelta * 15, 0, maxScroll);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollDelta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging pans the tree unless a hold is active, so moving the mouse during a hold does
        // not move the view.
        if (!inSelectionMenu && interactingNode == null) {
            float treeScale = getTreeScale();
            // Dividing by the scale keeps nodes under the cursor: at treeScale 0.5 a 10-pixel drag
            // pans 20 tree units, which render as 10 pixels.
            panX += dragX / treeScale;
            panY += dragY / treeScale;
            lastDragTime = Util.m_137550_();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (inSelectionMenu) {
            if (button == 0) {
                int boxW = 200;
                int boxH = 180;
                int boxX = (this.f_96543_ - boxW) / 2;
                int boxY = (this.f_96544_ - boxH) / 2;

                // The hit box leaves out the right 8 pixels, where the scrollbar is drawn.
                if (mouseX >= boxX && mouseX <= boxX + boxW - 8 && mouseY >= boxY && mouseY <= boxY + boxH) {
                    // Row index from the scrolled y: with boxY 50, mouseY 115 and scrollY 15, (115
                    // - 50 + 15) / 30 = 2, the third tree.
                    int clickedIndex = (int) ((mouseY - boxY + scrollY) / 30);
                    if (clickedIndex >= 0 && clickedIndex < availableTrees.size()) {
                        selectTree(availableTrees.get(clickedIndex));
                        return true;
                    }
                }
            }
        } else {
            float treeScale = getTreeScale();
            // Back label hit test in raw mouse coordinates, scaled by treeScale.
            if (button == 0 && mouseX >= 10*treeScale && mouseX <= 60*treeScale && mouseY >= 10*treeScale && mouseY <= 25*treeScale) {
                this.inSelectionMenu = true;
                this.currentTreeTitle = Component.m_237113_("Ability Trees");
                return true;
            }

            // Uses the node set during the last render, since clicks arrive between frames.
            if (hoveredNode != null) {
                boolean unlocked = hasNode(hoveredNode.id);

                if (button == 0 && !unlocked) {
                    if (canUnlock(hoveredNode)) {
                        Player player = Minecraft.m_91087_().f_91074_;
                        boolean canAfford = true;

                        // Every cost check runs even after one fails, so each shortfall gets its
                        // own notification; all checks are skipped when player.m_7500_() is true.
                        if (player != null && !player.m_7500_()) {
                            // 1. Score Cost Check
                            if (hoveredNode.scoreboardObjective != null && !hoveredNode.scoreboardObjective.isEmpty() && hoveredNode.costAmount > 0) {
                                // Scores come from the "CWS_CachedScores" compound in persistent
                                // data, not from a live scoreboard.
                                CompoundTag cachedScores = player.getPersistentData().m_128469_("CWS_CachedScores");
                                int currentScore = cachedScores.m_128451_(hoveredNode.scoreboardObjective);

                                if (currentScore < hoveredNode.costAmount) {
                                    canAfford = false;
                                    int missing = hoveredNode.costAmount - currentScore;
                                    notifications.add(new Notification("Missing " + missing + " " + hoveredNode.scoreboardObjective, 0xFFFF5555));
                                }
                            }

                            // 2. Item Cost Check
                            if (hoveredNode.itemCosts != null) {
                                for (Map.Entry<String, Integer> entry : hoveredNode.itemCosts.entrySet()) {
                                    ResourceLocation itemId = new ResourceLocation(entry.getKey());
                                    Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);

                                    // Inventory count for the item looked up from the registry by
                                    // the cost's key string.
                                    int count = player.m_150109_().m_18947_(item);

                                    if (count < entry.getValue()) {
                                        canAfford = false;
                                        int missing = entry.getValue() - count;
                                        notifications.add(new Notification("Missing " + missing + "x " + item.m_41466_().getString(), 0xFFFF5555));
                                    }
                                }
                            }

                            // 3. Palladium Properties Cost Check
                            if (hoveredNode.palladiumCosts != null && !hoveredNode.palladiumCosts.isEmpty()) {
                                // Each CostInfo reports whether the property exists and whether
                                // the player has enough; missing properties and shortfalls block
                                // separately.
                                List<OptionalPalladiumProperties.CostInfo> costInfo = OptionalPalladiumProperties.getCostInfo(player, hoveredNode.palladiumCosts);

                                for (OptionalPalladiumProperties.CostInfo info : costInfo) {
                                    if (!info.propertyExists()) {
                                        canAfford = false;
                                        notifications.add(new Notification("Missing property: " + info.key(), 0xFFFF5555));
                                    } else if (!info.hasEnough()) {
                                        canAfford = false;
                                        int missing = info.required() - info.current();
                                        notifications.add(new Notification("Missing " + missing + " " + info.displayName(), 0xFFFF5555));
                                    }
                                }
                            }
                        }

                        // If the player cannot afford it, abort the process
                        if (!canAfford) {
                            // Added after the per-cost messages, so with two shortfalls three
                            // toasts stack.
                            notifications.add(new Notification("Insufficient Cost!", 0xFFFF0000));
                            return true; // Stop the click action
                        }

                        // Passing all checks only starts the hold; nothing is sent until m_88315_
                        // sees the hold complete.
                        this.interactingNode = hoveredNode;
                        this.interactStartTime = Util.m_137550_();
                        this.isRefunding = false;
                    } else {
                        // Falls back to the raw previousAbility id when that node is not in the
                        // current tree.
                        String reqName = hoveredNode.previousAbility;
                        AbilityNode prevNode = nodes.get(reqName);
                        if (prevNode != null) reqName = prevNode.getDisplayTitle();

                        notifications.add(new Notification("Requires: " + reqName, 0xFFFF5555));
                    }
                    return true;
                }
                else if (button == 1 && unlocked) {
                    // Button 1 on an unlocked node starts a refund hold with no cost check.
                    this.interactingNode = hoveredNode;
                    this.interactStartTime = Util.m_137550_();
                    this.isRefunding = true;
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only the button that started the hold cancels it: a left hold ends on button 0, a refund
        // hold on button 1.
        if (interactingNode != null) {
            if ((button == 0 && !isRefunding) || (button == 1 && isRefunding)) {
                interactingNode = null;
                return true;
            }
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderTranslucentBackground(graphics);

        if (inSelectionMenu) {
            renderSelectionMenu(graphics, mouseX, mouseY);
            return;
        }

        // hoveredNode still holds last frame's result here; moving off the node cancels the hold
        // before it can complete.
        if (interactingNode != null) {
            if (hoveredNode != interactingNode) {
                interactingNode = null;
            } else {
                // Progress is elapsed time over 800, so 400 units into the hold gives 0.5 and the
                // action fires at 1.0.
                float progress = (Util.m_137550_() - interactStartTime) / HOLD_TIME_MS;
                if (progress >= 1.0f) {
                    // The packet carries the node id and the refund flag; the toast is added
                    // locally, before any reply.
                    PacketHandler.INSTANCE.sendToServer(new UnlockAbilityPacket(interactingNode.id, isRefunding));

                    // Notification for completion
                    if (isRefunding) {
                        notifications.add(new Notification("Refunded " + interactingNode.getDisplayTitle(), 0xFFFFAA00));
                    } else {
                        notifications.add(new Notification("Unlocked " + interactingNode.getDisplayTitle(), 0xFF55FF55));
                    }

                    interactingNode = null;
                }
            }
        }

        // After 3500 idle units each frame multiplies the pan by 0.95, so the view eases back
        // toward the centre; after 14 frames about 49% of the offset remains.
        if (Util.m_137550_() - lastDragTime > 3500 && interactingNode == null) {
            panX *= 0.95;
            panY *= 0.95;
        }

        float treeScale = getTreeScale();

        float timeElapsed = Util.m_137550_() - openTime;
        // Cubic ease-out of the opening animation: halfway through, progress 0.5 gives 1 - 0.5^3 =
        // 0.875 of the travel.
        float animProgress = Mth.m_14036_(timeElapsed / ANIMATION_DURATION_MS, 0, 1.0f);
        float easeOut = 1.0F - (float)Math.pow(1.0F - animProgress, 3.0F);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // Inverts the scale around the screen centre used by the pose below, so hover tests
        // compare against unscaled node boxes.
        float scaledMouseX = centerX + (mouseX - centerX) / treeScale;
        float scaledMouseY = centerY + (mouseY - centerY) / treeScale;

        // Cleared before the node loop so a frame with the cursor over no node leaves it null.
        this.hoveredNode = null;

        // Pushes a pose that scales around the screen centre at depth 500: translate to centre,
        // scale, translate back.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, centerY, 500);
        graphics.m_280168_().m_85841_(treeScale, treeScale, 1f);
        graphics.m_280168_().m_252880_(-centerX, -centerY, 0);

        RenderSystem.disableDepthTest();

        float nodeRadius = 30.0F;
        for (AbilityNode node : nodes.values()) {
            // Each node moves from the screen centre toward centre plus its target as easeOut
            // grows, then the pan is added.
            float currentX = Mth.m_14179_(easeOut, centerX, centerX + node.targetX) + (float) panX;
            float currentY = Mth.m_14179_(easeOut, centerY, centerY + node.targetY) + (float) panY;

            boolean nodeUnlocked = hasNode(node.id);

            // Links are drawn in a first pass so the hexagons of the second pass cover the line
            // ends.
            for (String nextId : node.nextAbilities) {
                AbilityNode nextNode = nodes.get(nextId);
                if (nextNode != null) {
                    float nextX = Mth.m_14179_(easeOut, centerX, centerX + nextNode.targetX) + (float) panX;
                    float nextY = Mth.m_14179_(easeOut, centerY, centerY + nextNode.targetY) + (float) panY;

                    float dx = nextX - currentX;
                    float dy = nextY - currentY;
                    float dist = (float) Math.sqrt(dx * dx + dy * dy);

                    // Links are trimmed by the 30-unit radius at both ends; nodes closer than 60
                    // units get no line.
                    if (dist > nodeRadius * 2) {
                        float dirX = dx / dist;
                        float dirY = dy / dist;

                        float startX = currentX + dirX * nodeRadius;
                        float startY = currentY + dirY * nodeRadius;
                        float endX = nextX - dirX * nodeRadius;
                        float endY = nextY - dirY * nodeRadius;

                        // Links leaving an unlocked node are thicker and opaque; others use alpha
                        // 0x66.
                        if (nodeUnlocked) {
                            drawThickLine(graphics, startX, startY, endX, endY, 3.5F, 0xFFFFFFFF);
                        } else {
                            drawThickLine(graphics, startX, startY, endX, endY, 2.5F, 0x66FFFFFF);
                        }
                    }
                }
            }
        }

        // The icon sits centred in the hexagon: (64 - 20) / 2 = 22 pixels from its corner.
        int NODE_SIZE = 64;
        int ICON_SIZE = 20;
        int ICON_OFFSET = (NODE_SIZE - ICON_SIZE) / 2;

        for (AbilityNode node : nodes.values()) {
            float currentX = Mth.m_14179_(easeOut, centerX, centerX + node.targetX) + (float) panX;
            float currentY = Mth.m_14179_(easeOut, centerY, centerY + node.targetY) + (float) panY;

            // Top-left corner of the 64-pixel box centred on the node position.
            int drawX = (int) currentX - NODE_SIZE / 2;
            int drawY = (int) currentY - NODE_SIZE / 2;

            boolean unlocked = hasNode(node.id);
            boolean nodeCanUnlock = canUnlock(node);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // Unlocked nodes draw at full opacity, unlockable ones at 0.4 alpha, and blocked ones
            // also darkened to 0.4 grey.
            if (unlocked) {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            } else if (nodeCanUnlock) {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.4f);
            } else {
                RenderSystem.setShaderColor(0.4f, 0.4f, 0.4f, 0.4f);
            }

            graphics.m_280163_(HEX_OUTLINE, drawX, drawY, 0, 0, NODE_SIZE, NODE_SIZE, NODE_SIZE, NODE_SIZE);
            // The shader color persists for later draws, so it is reset before the icon or label.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            if (unlocked) {
                // Unlocked nodes without an icon show the barrier texture.
                ResourceLocation iconToRender = (node.icon != null) ? node.icon : FALLBACK_ICON;
                graphics.m_280163_(iconToRender, drawX + ICON_OFFSET, drawY + ICON_OFFSET, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            } else {
                // The LOCKED label gets its own pose moved to the node centre, 3 units up, at
                // depth 10 and scale 0.7.
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(drawX + NODE_SIZE / 2f, drawY + NODE_SIZE / 2f - 3, 10);
                graphics.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);

                // Grey text marks nodes whose prerequisite is still locked.
                int textColor = nodeCanUnlock ? 0xFFFFFFFF : 0xFF777777;

                graphics.m_280137_(this.f_96547_, "LOCKED", 0, 0, textColor);
                graphics.m_280168_().m_85849_();
            }

            // Box hit test in tree units; when boxes overlap, the last match in the HashMap's
            // iteration order wins.
            if (scaledMouseX >= drawX && scaledMouseX <= drawX + NODE_SIZE && scaledMouseY >= drawY && scaledMouseY <= drawY + NODE_SIZE) {
                this.hoveredNode = node;
            }
        }

        RenderSystem.enableDepthTest();

        // Swaps to a pose that scales from the origin, so overlay positions are divided by
        // treeScale to land on screen points.
        graphics.m_280168_().m_85849_();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(treeScale, treeScale, 1f);

        if (interactingNode != null && hoveredNode == interactingNode) {
            float progress = net.minecraft.util.Mth.m_14036_((Util.m_137550_() - interactStartTime) / HOLD_TIME_MS, 0.0f, 1.0f);

            // Ten bars: progress 0.45 fills (int) 4.5 = 4 coloured bars and leaves 6 grey.
            int barLength = 10;
            int filled = (int) (progress * barLength);

            String colorPrefix = isRefunding ? "§6" : "§a";
            String progressBar = colorPrefix + "|".repeat(filled) +
                    "§7" + "|".repeat(barLength - filled);
            String actionText = isRefunding ? "§eRefunding: [" : "§eUnlocking: [";

            // Dividing by treeScale cancels the pose scale, so the text appears at the cursor x
            // and 25 * treeScale pixels above it.
            int textX = (int) (mouseX / treeScale);
            int textY = (int) ((mouseY - (25 * treeScale)) / treeScale);
            graphics.m_280137_(this.f_96547_, actionText + progressBar + "§e]", textX, textY, 0xFFFFFF);
        }

        // centerX / treeScale renders at the real screen centre after scaling.
        graphics.m_280653_(this.f_96547_, this.currentTreeTitle, (int) (centerX / treeScale), (int) (20 / treeScale), 0xFFFFFF);

        // Back button
        boolean backHovered = mouseX >= 10*treeScale && mouseX <= 60*treeScale && mouseY >= 10*treeScale && mouseY <= 25*treeScale;
        graphics.m_280056_(this.f_96547_, "< Back", (int)(10/treeScale), (int)(10/treeScale), backHovered ? 0xFFFFFF : 0xAAAAAA, false);

        graphics.m_280168_().m_85849_();

        // Superclass rendering comes after the tree, before the tooltip and notifications, which
        // are drawn last at depth 800.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        renderModernTooltip(graphics, mouseX, mouseY, treeScale);
        renderNotifications(graphics, treeScale);
    }

    /**
     * Draws live toasts stacked down the right edge and drops expired ones from the list in the
     * same loop.
     */
    private void renderNotifications(GuiGraphics graphics, float treeScale) {
        long currentTime = Util.m_137550_();
        int activeCount = 0;

        // Pushing a new scope for notification rendering
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 800); // Render above the tree
        graphics.m_280168_().m_85841_(treeScale, treeScale, 1f);

        // Screen width in scaled units, so right alignment holds at any treeScale.
        int vWidth = (int) (this.f_96543_ / treeScale);

        // Iterate newest first so expired entries can be removed in place
        for (int i = notifications.size() - 1; i >= 0; i--) {
            // Walking from the end puts the newest toast in the top row.
            Notification notif = notifications.get(i);

            // Life runs from 0 to 1 over 3000 units; past 1 the entry is removed.
            float life = (currentTime - notif.timestamp) / 3000.0f; // 3 seconds lifespan

            if (life > 1.0f) {
                notifications.remove(i);
                continue;
            }

            // Fades in over the first 10% and out over the last 20%: at life 0.9, alpha is (1 -
            // 0.9) * 5 = 0.5.
            float alpha = 1.0f;
            // Fade in
            if (life < 0.1f) {
                alpha = life * 10.0f;
            }
            // Fade out
            else if (life > 0.8f) {
                alpha = (1.0f - life) * 5.0f;
            }

            // Alpha goes in the top byte and is shared by the dark background and the text's own
            // RGB.
            int aBits = ((int)(alpha * 255)) << 24;
            int bgColor = aBits | 0x222222;
            int textColor = aBits | (notif.color & 0x00FFFFFF);

            // Text width calculation
            int textW = this.f_96547_.m_92895_(notif.text);

            // Box ends 20 units from the right edge; rows are 25 units apart under the title line.
            int boxX = vWidth - textW - 20; // Right-aligned
            int boxY = (int) (20/treeScale) + (activeCount * 25); // Below the title

            // Draw background
            graphics.m_280509_(boxX - 5, boxY - 5, boxX + textW + 5, boxY + 14, bgColor);
            // Draw text
            graphics.m_280056_(this.f_96547_, notif.text, boxX, boxY, textColor, false);

            activeCount++;
        }

        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws a line segment of the given width as one flat quad with a single ARGB color through
     * the current pose matrix.
     */
    private void drawThickLine(GuiGraphics graphics, float x1, float y1, float x2, float y2, float thickness, int color) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length segment would divide by zero in the normal below.
        if (length == 0) return;

        // Perpendicular to the segment, half the thickness long, so the quad spans thickness
        // across the line.
        float nx = dy / length * (thickness / 2.0F);
        float ny = -dx / length * (thickness / 2.0F);

        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        // Unpacks ARGB bytes: 0x66FFFFFF gives alpha 0x66 / 255 = 0.4 and white RGB.
        float a = (color >> 24 & 255) / 255.0F;
        float r = (color >> 16 & 255) / 255.0F;
        float g = (color >> 8 & 255) / 255.0F;
        float b = (color & 255) / 255.0F;

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShader(GameRenderer::m_172811_);
        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder bufferbuilder = tesselator.m_85915_();
        bufferbuilder.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);

        // Corners go in order around the quad: start side, then end side reversed.
        bufferbuilder.m_252986_(matrix, x1 + nx, y1 + ny, 0).m_85950_(r, g, b, a).m_5752_();
        bufferbuilder.m_252986_(matrix, x1 - nx, y1 - ny, 0).m_85950_(r, g, b, a).m_5752_();
        bufferbuilder.m_252986_(matrix, x2 - nx, y2 - ny, 0).m_85950_(r, g, b, a).m_5752_();
        bufferbuilder.m_252986_(matrix, x2 + nx, y2 + ny, 0).m_85950_(r, g, b, a).m_5752_();

        // Submits the quad; blending is then turned off again.
        tesselator.m_85914_();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * Draws the tree list in a 200x180 box centred on screen, with hover rows and a scrollbar when
     * the list overflows.
     */
    private void renderSelectionMenu(GuiGraphics graphics, int mouseX, int mouseY) {
        int centerX = this.f_96543_ / 2;

        graphics.m_280137_(this.f_96547_, "Select Ability Tree", centerX, 30, 0xFFFFFF);

        int boxW = 200;
        int boxH = 180;
        int boxX = centerX - boxW / 2;
        int boxY = (this.f_96544_ - boxH) / 2;

        graphics.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, 0x55000000);

        // Rows are drawn between this call and m_280618_ below.
        graphics.m_280588_(boxX, boxY, boxX + boxW, boxY + boxH);

        int entryHeight = 30;
        for (int i = 0; i < availableTrees.size(); i++) {
            AbilityManager.AbilityTreeData tree = availableTrees.get(i);

            // Row y scrolls up by scrollY; row 3 with scrollY 15 sits at boxY + 90 - 15.
            int itemY = boxY + (i * entryHeight) - (int)scrollY;

            // Rows wholly outside the box are skipped.
            if (itemY <= boxY + boxH && itemY + entryHeight >= boxY) {
                boolean hovered = mouseX >= boxX && mouseX <= boxX + boxW - 8 && mouseY >= itemY && mouseY < itemY + entryHeight;
                int color = hovered ? 0x44FFFFFF : 0x11FFFFFF;

                graphics.m_280509_(boxX, itemY, boxX + boxW - 8, itemY + entryHeight, color);

                String displayTitle = tree.title != null ? tree.title : "Unknown Tree";
                graphics.m_280056_(this.f_96547_, displayTitle, boxX + 10, itemY + 10, 0xFFFFFF, false);
            }
        }

        graphics.m_280618_();

        // Same bound as the clamp in m_6050_, so the thumb reaches the bottom at full scroll.
        int maxScroll = Math.max(0, availableTrees.size() * entryHeight - boxH);
        if (maxScroll > 0) {
            int scrollbarX = boxX + boxW - 6;
            // Thumb height is the visible fraction of the list, at least 20: 8 trees give 180 /
            // 240 * 180 = 135, and scrollY 30 of 60 moves it down 22 pixels.
            int scrollbarH = Math.max(20, (int)((float)boxH / (availableTrees.size() * entryHeight) * boxH));
            int scrollbarY = boxY + (int)((scrollY / maxScroll) * (boxH - scrollbarH));
            graphics.m_280509_(scrollbarX, boxY, scrollbarX + 4, boxY + boxH, 0x44FFFFFF);
            graphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarH, 0xAAFFFFFF);
        }
    }

    private void renderTranslucentBackground(GuiGraphics graphics) {
        int color1 = 0xDD101015;
        int color2 = 0xEE050508;
        // Full-screen dark gradient drawn first in every frame, in both modes.
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, color1, color2);
    }

    /**
     * Fills in missing coordinates for the current tree; nodes with preset targetX and targetY
     * keep them, and because nodes are shared the result persists for later selections.
     */
    private void calculateAutoPositions() {
        if (this.nodes == null) return;
        laidOutNodes.clear();

        Set<String> allChildren = new HashSet<>();

        for (AbilityNode n : nodes.values()) {
            if (n.nextAbilities != null) allChildren.addAll(n.nextAbilities);
        }

        // Roots are nodes no other node lists as a next ability; if every node is someone's child,
        // as in a cycle, no root exists and nothing is laid out.
        List<AbilityNode> roots = new ArrayList<>();
        for (AbilityNode n : nodes.values()) {
            if (!allChildren.contains(n.id)) roots.add(n);
        }

        int rootSpacing = 160;
        // Roots are spaced 160 apart and centred on 0: three roots give startX -160 and positions
        // -160, 0, 160.
        int startX = -((roots.size() - 1) * rootSpacing) / 2;

        for (int i = 0; i < roots.size(); i++) {
            AbilityNode root = roots.get(i);
            if (root.targetX == null) root.targetX = startX + (i * rootSpacing);
            if (root.targetY == null) root.targetY = 0;
            // Each generation sits 120 units below its parent.
            layoutChildren(root, 120);
        }
    }

    private void layoutChildren(AbilityNode parent, int yStep) {
        // Set.add returns false for an id already seen, which stops repeat visits through shared
        // children or loops.
        if (parent.nextAbilities == null || !laidOutNodes.add(parent.id)) return;

        List<AbilityNode> childrenToPosition = new ArrayList<>();
        List<AbilityNode> presetChildren = new ArrayList<>();
        for (String childId : parent.nextAbilities) {
            AbilityNode child = nodes.get(childId);
            // Only children missing a coordinate are positioned, and each one is given coordinates
            // before recursion. Children with preset coordinates keep them, but their own children
            // are still laid out. A node reached by several parents is placed once, under whichever
            // parent reaches it first, and laidOutNodes keeps the recursion from looping.
            if (child != null && (child.targetX == null || child.targetY == null)) {
                childrenToPosition.add(child);
            } else if (child != null) {
                presetChildren.add(child);
            }
        }

        // A parent whose listed ids are all absent from the map has nothing to place.
        if (childrenToPosition.isEmpty() && presetChildren.isEmpty()) return;

        int childSpacing = 120;
        // Unplaced children are centred under the parent with 120 spacing: three children under x
        // 40 go to -80, 40, 160; two go to -20 and 100 with the integer division.
        int startX = parent.targetX - ((childrenToPosition.size() - 1) * childSpacing) / 2;

        for (int i = 0; i < childrenToPosition.size(); i++) {
            AbilityNode child = childrenToPosition.get(i);
            child.targetX = startX + (i * childSpacing);
            child.targetY = parent.targetY + yStep;
            layoutChildren(child, yStep);
        }
        for (AbilityNode child : presetChildren) {
            layoutChildren(child, yStep);
        }
    }

    /**
     * Draws a fading info panel next to the cursor for the hovered node, with title, wrapped
     * description, a status line, and per-cost rows while the node is locked.
     */
    private void renderModernTooltip(GuiGraphics graphics, int mouseX, int mouseY, float treeScale) {
        if (this.hoveredNode != null) {
            // The fade restarts only after a frame with no hovered node, so moving straight
            // between nodes keeps the panel opaque.
            if (hoverStartTime == 0) hoverStartTime = Util.m_137550_();
            float hoverDuration = Util.m_137550_() - hoverStartTime;
            float alphaProgress = Mth.m_14036_(hoverDuration / 200.0f, 0, 1.0f);
            // On the first hovered frame the duration is 0, so nothing is drawn until the next
            // frame.
            if (alphaProgress <= 0) return;

            graphics.m_280168_().m_85836_();
            // Panel is offset 12 * treeScale right of and above the cursor at depth 800, then
            // scaled so its layout is in tree units.
            graphics.m_280168_().m_252880_(mouseX + (12 * treeScale), mouseY - (12 * treeScale), 800);
            graphics.m_280168_().m_85841_(treeScale, treeScale, 1f);

            int alpha = ((int)(255 * alphaProgress)) << 24;
            int bg = alpha | 0x1A1A1A;
            int textWhite = alpha | 0xFFFFFF;
            int textGray = alpha | 0xAAAAAA;

            boolean unlocked = hasNode(hoveredNode.id);
            boolean canUnlock = canUnlock(hoveredNode);

            String displayTitle = hoveredNode.getDisplayTitle() != null ? hoveredNode.getDisplayTitle() : "Unknown";
            String description = hoveredNode.description != null ? hoveredNode.description : "";

            int titleColor = textWhite;
            String headerCostText = "";

            Player player = Minecraft.m_91087_().f_91074_; // Get player instance once
            boolean isCreative = player != null && player.m_7500_();

            // Status line by priority: refund hint, missing prerequisite, the m_7500_ bypass,
            // score cost, and "Free" when no cost of any kind exists; otherwise it stays empty.
            if (unlocked) {
                titleColor = alpha | 0x55FF55;
                headerCostText = "Right-Click to Refund";
            } else if (!canUnlock) {
                String reqName = hoveredNode.previousAbility;
                AbilityNode node = nodes.get(reqName);
                if (node != null) reqName = node.getDisplayTitle();
                headerCostText = "Requires: " + reqName;
                titleColor = alpha | 0xAA0000;
            } else if (isCreative) { // Case for Creative mode bypass
                headerCostText = "Creative Mode Bypass";
                titleColor = alpha | 0xFF55FF; // Magenta/Purple color for distinction
            } else if (hoveredNode.costAmount > 0) {
                // An objective-less score cost is labelled "Points".
                headerCostText = "Score Cost: " + hoveredNode.costAmount + " " + (hoveredNode.scoreboardObjective != null ? hoveredNode.scoreboardObjective : "Points");
            } else if ((hoveredNode.itemCosts == null || hoveredNode.itemCosts.isEmpty()) &&
                    (hoveredNode.palladiumCosts == null || hoveredNode.palladiumCosts.isEmpty())) {
                // Show "Free" only if no item cost AND no Palladium cost exists
                headerCostText = "Free";
            }

            int maxTextWidth = 250;

            // We wrap the text
            List<FormattedCharSequence> descLines = this.f_96547_.m_92923_(Component.m_237113_(description), maxTextWidth);

            int maxContentWidth = this.f_96547_.m_92895_(displayTitle);
            maxContentWidth = Math.max(maxContentWidth, this.f_96547_.m_92895_(headerCostText));

            for (FormattedCharSequence line : descLines) {
                maxContentWidth = Math.max(maxContentWidth, this.f_96547_.m_92724_(line));
            }

            // At least 140 wide plus 10 padding each side; item and Palladium cost rows do not
            // widen the panel.
            int boxW = Math.max(140, maxContentWidth + 20);

            // Base height is 5 top, 12 title, 5 gap, the wrapped lines at the font's line height,
            // and 10 bottom.
            int boxH = 5 + 12 + 5 + (descLines.size() * this.f_96547_.f_92710_) + 10;

            if (!headerCostText.isEmpty()) boxH += 15;

            // Two item costs add 2 * 20 + 5 = 45; these rows appear only while the node is locked,
            // matching the drawing below.
            if (!unlocked && hoveredNode.itemCosts != null && !hoveredNode.itemCosts.isEmpty()) {
                // Adds 20px per item cost row
                boxH += hoveredNode.itemCosts.size() * 20 + 5;
            }

            if (!unlocked && hoveredNode.palladiumCosts != null && !hoveredNode.palladiumCosts.isEmpty()) {
                // Adds 15px per line for each Palladium cost
                boxH += hoveredNode.palladiumCosts.size() * 15 + 5;
            }

            int boxX = 0;
            int boxY = 0;

            // Panel background, border and title use the faded alpha so the whole panel fades
            // together.
            graphics.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, bg);
            graphics.m_280637_(boxX, boxY, boxW, boxH, textWhite);

            graphics.m_280056_(this.f_96547_, displayTitle, boxX + 5, boxY + 5, titleColor, false);
            graphics.m_280656_(boxX + 5, boxX + boxW - 5, boxY + 16, textWhite);

            // Content starts under the separator line drawn at y 16.
            int currentY = boxY + 22;

            for (FormattedCharSequence line : descLines) {
                graphics.m_280649_(this.f_96547_, line, boxX + 5, currentY, textGray, false);
                currentY += this.f_96547_.f_92710_;
            }
            currentY += 5;

            if (!headerCostText.isEmpty()) {
                // Refund hint is orange, the bypass magenta, a missing prerequisite red, and any
                // other status white.
                int headerColor = textWhite;
                if (unlocked) headerColor = alpha | 0xFFAA00;
                else if (isCreative) headerColor = alpha | 0xFF55FF; // Creative color
                else if (!canUnlock) headerColor = alpha | 0xFF5555;

                graphics.m_280056_(this.f_96547_, headerCostText, boxX + 5, currentY, headerColor, false);
                currentY += 15;
            }

            // Item Cost Display (Item Cost Tooltip)
            if (!unlocked && hoveredNode.itemCosts != null && !hoveredNode.itemCosts.isEmpty()) {
                // Each item cost shows the item's icon and the required count; the player's
                // current count is not shown.
                for (Map.Entry<String, Integer> entry : hoveredNode.itemCosts.entrySet()) {

                    // Get item icon
                    ResourceLocation itemId = new ResourceLocation(entry.getKey());
                    Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
                    ItemStack stack = new ItemStack(item);

                    // Render item icon
                    graphics.m_280480_(stack, boxX + 5, currentY);

                    String countText = entry.getValue() + "x";

                    // Write counter to the right of item icon
                    int textX = boxX + 5 + 18 + 2;

                    graphics.m_280056_(this.f_96547_, String.valueOf(countText), textX, currentY + 4, textWhite, false);

                    // Move to next line (20px)
                    currentY += 20;
                }
            }

            if (!unlocked && hoveredNode.palladiumCosts != null && !hoveredNode.palladiumCosts.isEmpty()) {
                // Each Palladium line shows required and held amounts, red while short.
                List<OptionalPalladiumProperties.CostInfo> costInfo = OptionalPalladiumProperties.getCostInfo(player, hoveredNode.palladiumCosts);

                for (OptionalPalladiumProperties.CostInfo info : costInfo) {
                    int reqColor = info.hasEnough() ? textWhite : (alpha | 0xFF5555); // White if has enough, red otherwise

                    String costText = "- " + info.required() + " " + info.displayName() + " (Have: " + info.current() + ")";
                    graphics.m_280056_(this.f_96547_, costText, boxX + 5, currentY, reqColor, false);
                    currentY += 15; // 15px spacing for each cost line
                }
            }
            graphics.m_280168_().m_85849_();
        } else {
            // Clearing the timer lets the next hover fade in from zero.
            hoverStartTime = 0;
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}
