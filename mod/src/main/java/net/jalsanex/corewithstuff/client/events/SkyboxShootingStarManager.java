/*
 * Spawns and draws shooting stars in the sky of the space-effects dimension. The END client tick,
 * when a world is loaded, the game is not paused and the dimension effects id matches, calls
 * tick(), which spawns stars on a randomized timer and ages or removes them in the shared stars
 * list. renderStars draws every live star from that list as one additive, depth-ignoring batch of
 * quads, so it has to run on the render thread with the caller's pose stack.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SkyboxShootingStarManager {
    public static final int SHOOTING_STAR_INTERVAL = 800;
    public static final List<ShootingStar> stars = new ArrayList<>();
    private static final Random RNG = new Random();
    private static int timer = 0;

    /** Counts game ticks (not frames) while the client is in a space-effects dimension. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && !mc.m_91104_()
                && mc.f_91073_.m_6042_().f_63837_().toString().equals("corewithstuff:space_effects")) {
            tick();
        }
    }

    /**
     * The threshold is re-rolled on every tick, so a star appears on the first tick where the
     * timer reaches a fresh 800 to 1199 value, giving a gap of at least 800 ticks and at most
     * 1199.
     */
    public static void tick() {
        timer++;
        if (timer >= SHOOTING_STAR_INTERVAL + RNG.nextInt(400)) {
            timer = 0;
            stars.add(new ShootingStar());
        }
        Iterator<ShootingStar> it = stars.iterator();
        while (it.hasNext()) {
            ShootingStar s = it.next();
            s.age++;
            // Stars live 15 to 29 ticks and are removed through the iterator to avoid concurrent
            // modification.
            if (s.age >= s.lifetime) it.remove();
        }
    }

    public static void renderStars(PoseStack ps, Camera camera, float partialTick) {
        if (stars.isEmpty()) return;

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 1); // GL_SRC_ALPHA, GL_ONE

        // Depth testing and depth writes are off so the stars draw over the sky without hiding
        // anything later; both are restored after drawing.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (ShootingStar s : stars) {
            ps.m_85836_();
            // Yaw then pitch points each star in its own random direction on a sphere of radius
            // 100.
            ps.m_252781_(Axis.f_252436_.m_252977_(s.yaw));
            ps.m_252781_(Axis.f_252529_.m_252977_(s.pitch));

            float progress = (s.age + partialTick) / (float) s.lifetime;
            // Fades in over the first 10% of life, then fades out linearly: progress 0.05 gives
            // 0.5, and 0.55 also gives 0.5.
            float alpha = progress < 0.1f ? progress / 0.1f : (1.0f - progress) / 0.9f;
            // The star slides from -10 to +10 along its length over its lifetime.
            float offset = -10.0f + progress * 20.0f;
            float length = 4.0f;
            float width = 0.05f;

            ps.m_252880_(offset, 0.0f, 100.0f);
            Matrix4f m = ps.m_85850_().m_252922_();

            // The left end has zero alpha, so each 8-by-0.1 quad fades into a tail behind its
            // bright leading edge.
            buf.m_252986_(m, -length, -width, 0.0f).m_85950_(0.8f, 0.9f, 1.0f, 0.0f).m_5752_();
            buf.m_252986_(m,  length, -width, 0.0f).m_85950_(0.8f, 0.9f, 1.0f, alpha).m_5752_();
            buf.m_252986_(m,  length,  width, 0.0f).m_85950_(0.8f, 0.9f, 1.0f, alpha).m_5752_();
            buf.m_252986_(m, -length,  width, 0.0f).m_85950_(0.8f, 0.9f, 1.0f, 0.0f).m_5752_();

            ps.m_85849_();
        }

        // All stars are drawn in one batch, after which the blend and depth state is reset for
        // later rendering.
        tess.m_85914_();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    public static class ShootingStar {
        public final float yaw;
        public final float pitch;
        public final int lifetime;
        public int age = 0;

        public ShootingStar() {
            this.yaw = RNG.nextFloat() * 360f;
            // Pitch falls between -20 and -80 degrees.
            this.pitch = -20f - RNG.nextFloat() * 60f;
            this.lifetime = 15 + RNG.nextInt(15);
        }
    }
}
