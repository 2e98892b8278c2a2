/*
 * Draws web ropes for every player in the client level as coloured line bundles once translucent
 * blocks have been rendered. The event handler sets up the shader and blend state, offsets the
 * pose by the camera, and picks each player's colour. The local player uses its own Palladium rope
 * colour; other players use their enabled web swing ability's property, and any player without a
 * colour is drawn white. The local player's ropes come from WebSwingState, with interpolated
 * segments and fading, while other players get straight hand-to-anchor lines from
 * ClientAnimManager. Every line is drawn three times with small offsets so it reads thicker.
 * Culling and blending are reset afterwards.
 */
package net.jalsanex.corewithstuff.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityUtil;
import net.jalsanex.corewithstuff.ability.CWSAbilities;
import net.jalsanex.corewithstuff.ability.WebSwingAbility;
import net.jalsanex.corewithstuff.client.ClientAnimManager;
import net.jalsanex.corewithstuff.client.WebSwingState;

/**
 * Registers the static handler on the Forge event bus for the client side only.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class WebRenderer {

    /**
     * Checked once when the class loads. The nested fetcher, which touches Palladium ability
     * types, is only called when this is true.
     */
    private static final boolean PALLADIUM_LOADED = ModList.get().isLoaded("palladiumcore");

    // HEX 颜色解析，无效时返回白色
    public static int[] parseHexColor(String hex) {
        try {
            if (hex == null) return new int[]{255, 255, 255};
            if (hex.startsWith("#")) hex = hex.substring(1);
            if (hex.length() != 6) return new int[]{255, 255, 255};
            return new int[]{Integer.valueOf(hex.substring(0, 2), 16),
                    Integer.valueOf(hex.substring(2, 4), 16),
                    Integer.valueOf(hex.substring(4, 6), 16)};
        } catch (Exception e) { return new int[]{255, 255, 255}; }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // 仅在半透明方块之后的阶段渲染
        if(event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        // Nothing is drawn while no level is loaded.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        float pt = event.getPartialTick();

        poseStack.m_85836_();
        // Rope points are world coordinates; subtracting the camera position places them relative
        // to the camera, as the event's pose stack expects.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableCull();
        // Blending is needed for the fading alpha of detached ropes. Culling and blending are set
        // back on or off at the end, whatever their state was before.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();

        // Colour priority is as follows. The local player with active Palladium properties uses
        // its own hex. Otherwise, when palladiumcore is loaded, the player's ability is queried,
        // which includes the local player when its properties are inactive. A null result leaves
        // white.
        for (Player p : mc.f_91073_.m_6907_()) {
            // 默认白色，按自己或他人决定颜色
            int r=255, g=255, b=255;

            // 自己
            if (p == mc.f_91074_ && WebSwingState.isPalladiumActive && WebSwingState.palladiumProps != null) {
                int[] rgb = parseHexColor(WebSwingState.palladiumProps.ropeColorHex);
                r=rgb[0]; g=rgb[1]; b=rgb[2];
            }
            // 他人/远程
            else if (PALLADIUM_LOADED) {
                int[] rgb = PalladiumColorFetcher.getColor(p);
                if (rgb != null) { r=rgb[0]; g=rgb[1]; b=rgb[2]; }
            }

            // ==================== 本地玩家 ====================
            if (p == mc.f_91074_) {
                if (WebSwingState.leftRope != null) drawSafeRope(tesselator, builder, poseStack, WebSwingState.leftRope, true, pt, r, g, b);
                if (WebSwingState.rightRope != null) drawSafeRope(tesselator, builder, poseStack, WebSwingState.rightRope, false, pt, r, g, b);
            }
            // ==================== 其他玩家 ====================
            else {
                // Other players get only a straight line from the hand to each active anchor, at
                // full opacity, with no segments or fading.
                ClientAnimManager.WebAnimData wData = ClientAnimManager.getWeb(p);
                if (wData.leftActive && wData.leftAnchor != null) {
                    drawStraightLine(tesselator, builder, poseStack, WebSwingState.getHandPos(p, true), wData.leftAnchor, r, g, b);
                }
                if (wData.rightActive && wData.rightAnchor != null) {
                    drawStraightLine(tesselator, builder, poseStack, WebSwingState.getHandPos(p, false), wData.rightAnchor, r, g, b);
                }
            }
        }
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    /**
     * Returns early if either segment list is empty. The detached branch indexes oldSegments up to
     * the last segment index, so it must be at least as long as segments.
     */
    private static void drawSafeRope(Tesselator tesselator, BufferBuilder builder, PoseStack poseStack, WebSwingState.ClientWebRope rope, boolean isLeft, float pt, int r, int g, int b) {
        if(rope == null || rope.segments.isEmpty() || rope.oldSegments.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Falls back to the first rope segment as the start point when there is no local player.
        Vec3 handPos = mc.f_91074_ != null ? WebSwingState.getHandPos(mc.f_91074_, isLeft) : rope.segments.get(0);

        // 蹲下且挂载时，绳子从身体前方出发
        if (rope.attached && mc.f_91074_ != null && mc.f_91074_.m_6047_() && (WebSwingState.leftWebActive || WebSwingState.rightWebActive)) {
            // Used only while crouching on an attached rope with either web side active: the start
            // sits 0.35 blocks ahead along the yaw-only direction, raised by 0.8 times m_20206_().
            Vec3 forwardVec = Vec3.m_82498_(0, mc.f_91074_.m_146908_()).m_82541_();
            double heightOffset = mc.f_91074_.m_20206_() * 0.8;
            double forwardOffset = 0.35;
            handPos = mc.f_91074_.m_20182_().m_82520_(forwardVec.f_82479_ * forwardOffset, heightOffset, forwardVec.f_82481_ * forwardOffset);
        }

        float alpha = 1.0F;
        // Attached ropes stay opaque. A detached rope fades as 1 - life/60, so life 30 gives alpha
        // 0.5, or byte 127, and life 60 or more draws nothing.
        if (!rope.attached) alpha = Math.max(0, 1.0F - (rope.life / 60.0F));
        if (alpha <= 0) return;

        // In DEBUG_LINES mode each consecutive vertex pair is one segment, and each rope opens its
        // own batch.
        builder.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);

        // An attached rope ignores its segments and draws one straight line from the start point
        // to the anchor.
        if (rope.attached) {
            Vec3 p1 = handPos;
            Vec3 p2 = rope.anchor;
            // Three copies, unshifted and shifted 0.02 on y and on x, make a slightly
            // thicker-looking bundle.
            for(Vec3 off : new Vec3[]{Vec3.f_82478_, new Vec3(0,0.02,0), new Vec3(0.02,0,0)}) {
                builder.m_252986_(poseStack.m_85850_().m_252922_(), (float)(p1.f_82479_+off.f_82479_), (float)(p1.f_82480_+off.f_82480_), (float)(p1.f_82481_+off.f_82481_)).m_6122_(r, g, b, (int)(alpha*255f)).m_5752_();
                builder.m_252986_(poseStack.m_85850_().m_252922_(), (float)(p2.f_82479_+off.f_82479_), (float)(p2.f_82480_+off.f_82480_), (float)(p2.f_82481_+off.f_82481_)).m_6122_(r, g, b, (int)(alpha*255f)).m_5752_();
            }
        } else {
            // With n points there are n-1 segments, each drawn three times, so 6(n-1) vertices.
            // Every point is blended from its old to its current position by pt.
            for (int i = 0; i < rope.segments.size() - 1; i++) {
                Vec3 curr1 = rope.segments.get(i);
                Vec3 old1 = rope.oldSegments.get(i);
                Vec3 p1 = new Vec3(Mth.m_14139_(pt, old1.f_82479_, curr1.f_82479_), Mth.m_14139_(pt, old1.f_82480_, curr1.f_82480_), Mth.m_14139_(pt, old1.f_82481_, curr1.f_82481_));

                Vec3 curr2 = rope.segments.get(i + 1);
                Vec3 old2 = rope.oldSegments.get(i + 1);
                Vec3 p2 = new Vec3(Mth.m_14139_(pt, old2.f_82479_, curr2.f_82479_), Mth.m_14139_(pt, old2.f_82480_, curr2.f_82480_), Mth.m_14139_(pt, old2.f_82481_, curr2.f_82481_));

                for(Vec3 off : new Vec3[]{Vec3.f_82478_, new Vec3(0,0.02,0), new Vec3(0.02,0,0)}) {
                    builder.m_252986_(poseStack.m_85850_().m_252922_(), (float)(p1.f_82479_+off.f_82479_), (float)(p1.f_82480_+off.f_82480_), (float)(p1.f_82481_+off.f_82481_)).m_6122_(r, g, b, (int)(alpha*255f)).m_5752_();
                    builder.m_252986_(poseStack.m_85850_().m_252922_(), (float)(p2.f_82479_+off.f_82479_), (float)(p2.f_82480_+off.f_82480_), (float)(p2.f_82481_+off.f_82481_)).m_6122_(r, g, b, (int)(alpha*255f)).m_5752_();
                }
            }
        }
        // Closes this rope's batch so it draws before the next rope or line starts a new one.
        tesselator.m_85914_();
    }

    /**
     * Same three-copy bundle as the attached rope, but always at full alpha.
     */
    private static void drawStraightLine(Tesselator tesselator, BufferBuilder builder, PoseStack poseStack, Vec3 start, Vec3 end, int r, int g, int b) {
        builder.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        for(Vec3 off : new Vec3[]{Vec3.f_82478_, new Vec3(0,0.02,0), new Vec3(0.02,0,0)}) {
            builder.m_252986_(poseStack.m_85850_().m_252922_(), (float)(start.f_82479_+off.f_82479_), (float)(start.f_82480_+off.f_82480_), (float)(start.f_82481_+off.f_82481_)).m_6122_(r, g, b, 255).m_5752_();
            builder.m_252986_(poseStack.m_85850_().m_252922_(), (float)(end.f_82479_+off.f_82479_), (float)(end.f_82480_+off.f_82480_), (float)(end.f_82481_+off.f_82481_)).m_6122_(r, g, b, 255).m_5752_();
        }
        tesselator.m_85914_();
    }

    /**
     * Returns the rope colour of the first enabled web swing instance the collection yields, or
     * null when there is none, so the caller keeps white. An unparsable hex still comes back as
     * white, not null.
     */
    private static class PalladiumColorFetcher {
        static int[] getColor(Player p) {
            Collection<AbilityInstance> entries = AbilityUtil.getEnabledEntries(p, CWSAbilities.WEB_SWING.get());
            if (!entries.isEmpty()) {
                AbilityInstance instance = entries.iterator().next();
                String hex = instance.getProperty(WebSwingAbility.ROPE_COLOR_HEX);
                return WebRenderer.parseHexColor(hex);
            }
            return null;
        }
    }
}
