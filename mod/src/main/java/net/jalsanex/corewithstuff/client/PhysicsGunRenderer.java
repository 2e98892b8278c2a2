/*
 * Draws a red curved beam each frame from a point near the hand holding a physics gun to the
 * middle of the entity that gun has grabbed. The handler finds the gun in either hand and reads
 * the grabbed entity's id from the stack's tag. It returns early whenever any of these is missing.
 * The curve is a cubic Bezier, cut into 20 straight line pieces. They are written in world
 * coordinates, shifted by the camera position inside a pushed pose that is popped at the end.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PhysicsGunRenderer {
    @SubscribeEvent
    public static void renderBeam(RenderLevelStageEvent event) {
        // The event fires once per render stage, so this filter keeps the beam to a single draw
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        ItemStack mainStack = player.m_21205_();
        boolean inMainHand = mainStack.m_41720_() instanceof PhysicsGunItem;
        // The main hand wins when both hands hold a gun; the off hand is only checked as a
        // fallback.
        ItemStack holdingStack = inMainHand ? mainStack : player.m_21206_();
        if (!(holdingStack.m_41720_() instanceof PhysicsGunItem)) return;

        CompoundTag tag = holdingStack.m_41783_();
        // The stored id is the only link to a held entity, so a stack without this key is treated
        // as holding nothing.
        if (tag == null || !tag.m_128441_("GrabbedEntityID")) return;

        Entity grabbed = mc.f_91073_.m_6815_(tag.m_128451_("GrabbedEntityID"));
        // The id may point to an entity that has been removed or is no longer alive, and no beam
        // is drawn then.
        if (grabbed == null || !grabbed.m_6084_()) return;

        float pt = event.getPartialTick();
        boolean isRightDominant = player.m_5737_() == HumanoidArm.RIGHT;
        // The off hand sits on the side opposite the dominant arm. For example, a right-dominant
        // player with the gun in the off hand gets holdInRight false.
        boolean holdInRight = inMainHand ? isRightDominant : !isRightDominant;

        Vec3 look = player.m_20252_(pt);
        // The look vector crossed with straight up gives a horizontal vector pointing to the right
        // of the view, normalized to length 1.
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        if (!holdInRight) right = right.m_82490_(-1);

        // Gözden biraz aşağıdan ve ileriden çıktığını varsayıyoruz
        Vec3 start = player.m_20299_(pt).m_82520_(0, -0.20, 0).m_82549_(right.m_82490_(0.45)).m_82549_(look.m_82490_(1.7));

        // Eğri amacı: Hedefin orta noktasına nişan almak
        Vec3 end = grabbed.m_20318_(pt).m_82520_(0, grabbed.m_20206_() / 2.0, 0);

        // --- eğri hesabı ---
        double dist = start.m_82554_(end);
        // Pushing the first control point along the look direction makes the beam leave the gun
        // straight ahead before bending. With dist 6, it sits 3 blocks ahead.
        Vec3 cp1 = start.m_82549_(look.m_82490_(dist * 0.5));
        // Raising the second control point 0.5 above the target makes the curve come into the
        // entity slightly from above.
        Vec3 cp2 = end.m_82520_(0, 0.5, 0);

        PoseStack ps = event.getPoseStack();
        // This push is matched by the pop after the loop, so the camera offset does not leak into
        // later rendering.
        ps.m_85836_();
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // Subtracting the camera position turns the world coordinates into camera-relative ones,
        // which the pose stack at this stage works in.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        // With the lines render type, each pair of vertices forms one segment, and the normal
        // carries the line's direction.
        VertexConsumer vc = mc.m_91269_().m_110104_().m_6299_(RenderType.m_110504_());
        Matrix4f pos = ps.m_85850_().m_252922_();

        int segments = 20;
        Vec3 lastPoint = start;
        // The loop starts at 1 because lastPoint already holds the t=0 point, and i=segments gives
        // t=1, which lands exactly on end.
        for (int i = 1; i <= segments; i++) {
            // At i=10, t is 0.5, and the four Bezier weights are 0.125, 0.375, 0.375 and 0.125.
            float t = (float) i / segments;
            float it = 1.0f - t;
            // Bezier formulü uygulaması
            double bx = (it * it * it * start.f_82479_) + (3 * it * it * t * cp1.f_82479_) + (3 * it * t * t * cp2.f_82479_) + (t * t * t * end.f_82479_);
            double by = (it * it * it * start.f_82480_) + (3 * it * it * t * cp1.f_82480_) + (3 * it * t * t * cp2.f_82480_) + (t * t * t * end.f_82480_);
            double bz = (it * it * it * start.f_82481_) + (3 * it * it * t * cp1.f_82481_) + (3 * it * t * t * cp2.f_82481_) + (t * t * t * end.f_82481_);

            // The segment direction is sent through the pose matrix and normalized, so the line
            // normal matches the transformed vertices.
            Vector3f dir = pos.transformDirection(new Vector3f((float) (bx - lastPoint.f_82479_), (float) (by - lastPoint.f_82480_), (float) (bz - lastPoint.f_82481_))).normalize();
            vc.m_252986_(pos, (float) lastPoint.f_82479_, (float) lastPoint.f_82480_, (float) lastPoint.f_82481_).m_6122_(255, 0, 0, 255).m_5601_(dir.x(), dir.y(), dir.z()).m_5752_();
            vc.m_252986_(pos, (float) bx, (float) by, (float) bz).m_6122_(255, 0, 0, 255).m_5601_(dir.x(), dir.y(), dir.z()).m_5752_();

            // Each segment begins where the last one ended, which keeps the 20 pieces joined into
            // one continuous line.
            lastPoint = new Vec3(bx, by, bz);
        }
        ps.m_85849_();
    }
}
