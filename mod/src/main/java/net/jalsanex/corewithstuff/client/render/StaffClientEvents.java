/*
 * Draws a staff title above a player's name tag and keeps a colored "creator_aura" entry in step
 * with that player's settings, on the client only. The name-tag handler replaces the tag text with
 * the player's name in the title color and draws the title line above it. The tick handler adds,
 * rebuilds or removes the aura in AuraVisualEvents.ACTIVE_AURAS and uses LAST_AURA_COLORS to
 * detect color changes.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;
import net.jalsanex.corewithstuff.staff.StaffManager;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StaffClientEvents {

    /**
     * The color each player's creator_aura was last built with; a missing entry reads as -1 in the
     * tick handler.
     */
    private static final Map<UUID, Integer> LAST_AURA_COLORS = new HashMap<>();

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (!StaffManager.isTitleEnabled(player)) return;
            // Leaves the default tag alone when another handler denied it or the player is
            // invisible to the local player.
            if (event.getResult() == Event.Result.DENY
                    || player.m_20177_(Minecraft.m_91087_().f_91074_)) return;

            PoseStack poseStack = event.getPoseStack();
            Font font = Minecraft.m_91087_().f_91062_;
            Component title = Component.m_237113_(StaffManager.getTitleText(player.m_20148_()));
            int color = StaffManager.getTitleColor(player);

            MutableComponent justName = Component.m_237113_(player.m_6302_())
                    .m_130948_(Style.f_131099_.m_178520_(color));

            // The regular tag still renders, now showing only the name in the title color; the
            // title is drawn separately above it.
            event.setContent(justName);

            poseStack.m_85836_();
            // The title sits 0.8 blocks above the player's bounding-box height, and the camera
            // rotation keeps it facing the viewer; the negative X and Y scale flips the text
            // upright at 0.025 blocks per font unit.
            double heightOff = player.m_20206_() + .8d;
            poseStack.m_85837_(0, heightOff, 0);
            poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
            poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

            Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
            float backgroundOpacity = Minecraft.m_91087_().f_91066_.m_92141_(0.25F);
            // The background opacity option, with 0.25 as the fallback, becomes an alpha-only
            // black; 0.25 gives 63 shifted into the alpha byte.
            int backgroundColor = (int)(backgroundOpacity * 255.0F) << 24;
            // Integer division of the text width, so a 41-unit title starts at -20 and is centred.
            float xOffset = -font.m_92852_(title) / 2;

            font.m_272077_(title, xOffset, 0, color, false, matrix4f, event.getMultiBufferSource(),
                    Font.DisplayMode.NORMAL, backgroundColor, event.getPackedLight());

            // The second pass, with no background, draws the text again over the backdrop drawn by
            // the first.
            font.m_272077_(title, xOffset, 0, color, false, matrix4f, event.getMultiBufferSource(),
                    Font.DisplayMode.NORMAL, 0, event.getPackedLight());

            poseStack.m_85849_();
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.side.isClient() && event.phase == TickEvent.Phase.END) {
            Player player = event.player;
            UUID uuid = player.m_20148_();

            Map<String, AuraVisualEvents.AuraData> playerAuras =
                    AuraVisualEvents.ACTIVE_AURAS.computeIfAbsent(uuid, k -> new HashMap<>());

            if (StaffManager.isAuraEnabled(player)) {
                int currentColor = StaffManager.getTitleColor(player);
                boolean colorChanged = LAST_AURA_COLORS.getOrDefault(uuid, -1) != currentColor;

                // The aura is rebuilt when it is missing or its color changed, so its data always
                // carries the current title color.
                if (!playerAuras.containsKey("creator_aura") || colorChanged) {
                    playerAuras.put("creator_aura", new AuraVisualEvents.AuraData(
                            "creator_aura", "sparkle", "star", "creator",
                            currentColor, 4, 0.35F, 1.1F
                    ));
                    LAST_AURA_COLORS.put(uuid, currentColor);
                }
            } else {
                // Cleanup runs only for players that had this aura, and their map is dropped once
                // it is empty.
                if (playerAuras.containsKey("creator_aura")) {
                    playerAuras.remove("creator_aura");
                    LAST_AURA_COLORS.remove(uuid);
                    if (playerAuras.isEmpty()) {
                        AuraVisualEvents.ACTIVE_AURAS.remove(uuid);
                    }
                }
            }
        }
    }
}
