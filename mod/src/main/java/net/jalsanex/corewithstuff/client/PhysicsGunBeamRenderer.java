/*
 * Each frame, after translucent blocks, draws one line from just in front of the player to the
 * middle of a grabbed entity. The entity's id is read from GrabbedEntityID in the tag of the
 * PhysicsGunItem stack returned by m_21205_. Nothing is drawn without a player, without that tag
 * entry, or when the id no longer matches an entity in the level. The render state changed for the
 * line is restored afterwards.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class PhysicsGunBeamRenderer {

    @SubscribeEvent
    public static void onRenderWorld(RenderLevelStageEvent event) {
        // Every other stage of this event is ignored, so the beam is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        if (player.m_21205_().m_41720_() instanceof PhysicsGunItem) {
            if (player.m_21205_().m_41782_() && player.m_21205_().m_41783_().m_128441_("GrabbedEntityID")) {
                int grabbedId = player.m_21205_().m_41783_().m_128451_("GrabbedEntityID");
                Entity grabbed = mc.f_91073_.m_6815_(grabbedId);

                if (grabbed != null) {
                    PoseStack poseStack = event.getPoseStack();
                    Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();

                    // The start sits half a unit along the player's view vector from the eye point
                    // and 0.2 lower; the end is the entity's position raised by half its height.
                    Vec3 startPos = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.5)).m_82492_(0, 0.2, 0);
                    Vec3 endPos = grabbed.m_20182_().m_82520_(0, grabbed.m_20206_() / 2.0F, 0);

                    // Blending is needed for the line color's 0.8 alpha; culling is switched back
                    // on after drawing.
                    RenderSystem.disableCull();
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.setShader(GameRenderer::m_172811_);

                    Tesselator tesselator = Tesselator.m_85913_();
                    BufferBuilder buffer = tesselator.m_85915_();

                    poseStack.m_85836_();
                    Matrix4f matrix = poseStack.m_85850_().m_252922_();

                    // Width 8 is reset to 1 after drawing so later line rendering keeps the
                    // default width.
                    RenderSystem.lineWidth(8.0F);

                    // In DEBUG_LINES mode, the two vertices below form one segment.
                    buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);

                    // Each vertex is given relative to the camera position, which keeps the float
                    // values small near the viewer; the matrix comes from the event's pose stack.
                    buffer.m_252986_(matrix, (float)(startPos.f_82479_ - cameraPos.f_82479_), (float)(startPos.f_82480_ - cameraPos.f_82480_), (float)(startPos.f_82481_ - cameraPos.f_82481_))
                            .m_85950_(0.0F, 0.8F, 1.0F, 0.8F)
                            .m_5752_();

                    buffer.m_252986_(matrix, (float)(endPos.f_82479_ - cameraPos.f_82479_), (float)(endPos.f_82480_ - cameraPos.f_82480_), (float)(endPos.f_82481_ - cameraPos.f_82481_))
                            .m_85950_(0.0F, 0.8F, 1.0F, 0.8F)
                            .m_5752_();

                    tesselator.m_85914_();

                    poseStack.m_85849_();

                    RenderSystem.lineWidth(1.0F);
                    RenderSystem.enableCull();
                }
            }
        }
    }
}
