/*
 * Draws the grappling hook's head item at the hook, then a rope from the owning player's hand
 * through the hook's stored nodes to the hook. The positions of both hook and player are
 * interpolated by the partial tick. Every rope vertex is given relative to the hook, because the
 * pose stack arrives centred on it. Each path segment becomes two crossing perpendicular quads.
 * With a texture the segment is cut into one-block pieces so the image repeats; without one, plain
 * coloured quads are emitted. Colour, thickness and texture all come from the entity.
 */
package net.jalsanex.corewithstuff.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.jalsanex.corewithstuff.entity.GrapplingHookEntity;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class GrapplingHookRenderer extends EntityRenderer<GrapplingHookEntity> {
    private final ItemRenderer itemRenderer;

    public GrapplingHookRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
        this.itemRenderer = pContext.m_174025_();
    }

    /**
     * Always true, so the hook is never frustum-culled; the rope can cross the screen while the
     * hook itself is off-camera, and culling would hide it.
     */
    @Override
    public boolean m_5523_(GrapplingHookEntity pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        return true;
    }

    @Override
    public void m_7392_(GrapplingHookEntity pEntity, float pEntityYaw, float pPartialTicks, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight) {
        pPoseStack.m_85836_();
        // Halves the item's size; the push and pop around it keep this scale from shrinking the
        // rope drawn afterwards.
        pPoseStack.m_85841_(0.5f, 0.5f, 0.5f);

        ItemStack headItem = pEntity.getHeadItem();

        // The entity id is passed as the seed, so any random variation in the item model stays
        // stable for this hook.
        itemRenderer.m_269128_(headItem, ItemDisplayContext.GROUND, pPackedLight, OverlayTexture.f_118083_, pPoseStack, pBuffer, pEntity.m_9236_(), pEntity.m_19879_());

        pPoseStack.m_85849_();

        // If the owner is unknown to the client, the rope is drawn to the player whose id the hook
        // carries, else to the local player. If there is still none, only the item is drawn.
        Player owner = (Player) pEntity.m_19749_();
        if (owner == null) {
            owner = pEntity.m_9236_().m_6815_(pEntity.getPlayerOwnerId()) instanceof Player player ? player : Minecraft.m_91087_().f_91074_;
        }

        if (owner != null) {
            pPoseStack.m_85836_();

            double lerpX = Mth.m_14139_(pPartialTicks, pEntity.f_19854_, pEntity.m_20185_());
            double lerpY = Mth.m_14139_(pPartialTicks, pEntity.f_19855_, pEntity.m_20186_());
            double lerpZ = Mth.m_14139_(pPartialTicks, pEntity.f_19856_, pEntity.m_20189_());
            Vec3 hookPos = new Vec3(lerpX, lerpY, lerpZ);

            double pLerpX = Mth.m_14139_(pPartialTicks, owner.f_19854_, owner.m_20185_());
            double pLerpY = Mth.m_14139_(pPartialTicks, owner.f_19855_, owner.m_20186_());
            double pLerpZ = Mth.m_14139_(pPartialTicks, owner.f_19856_, owner.m_20189_());
            // The rope starts 0.2 below the owner's eye height, near hand level, rather than at
            // their feet.
            Vec3 playerHandPos = new Vec3(pLerpX, pLerpY + owner.m_20192_() - 0.2, pLerpZ);

            // Rope path: player hand, then the nodes in reverse order, then the hook
            List<Vec3> path = new ArrayList<>();
            path.add(playerHandPos);

            List<Vec3> nodes = pEntity.getNodes();
            // With no nodes the path is just hand to hook, a single segment.
            for (int i = nodes.size() - 1; i >= 0; i--) {
                path.add(nodes.get(i));
            }

            path.add(hookPos);

            Matrix4f pose = pPoseStack.m_85850_().m_252922_();

            float thickness = pEntity.getRopeThickness();

            int color = pEntity.getRopeColor();
            // Colour is packed as 0xRRGGBB; for example 0xFF8800 gives r=255, g=136, b=0. Higher
            // bits are dropped and every vertex is fully opaque.
            int r = (color >> 16) & 255;
            int g = (color >> 8) & 255;
            int b = color & 255;

            String texString = pEntity.getRopeTexture();
            // An empty texture string selects the untextured render type below.
            boolean hasTexture = !texString.isEmpty();

            VertexConsumer builder;
            if (hasTexture) {
                builder = pBuffer.m_6299_(RenderType.m_110458_(new ResourceLocation(texString)));
            } else {
                builder = pBuffer.m_6299_(RenderType.m_110502_());
            }

            for (int i = 0; i < path.size() - 1; i++) {
                Vec3 start = path.get(i);
                Vec3 end = path.get(i + 1);

                Vec3 dirRaw = end.m_82546_(start);

                Vec3 up = new Vec3(0, 1, 0);
                // Side vector perpendicular to both the segment and world up, scaled to thickness,
                // so each quad is 2*thickness wide.
                Vec3 right = dirRaw.m_82537_(up).m_82541_().m_82490_(thickness);

                // A vertical segment is parallel to up, so the cross product and its normalised
                // form are zero; the fixed X offset still gives the quad a width.
                if (right.m_82556_() < 0.001) right = new Vec3(thickness, 0, 0);

                // Second axis, perpendicular to both the segment and the side vector; its quad
                // crosses the first so the rope has visible width from any viewing angle.
                Vec3 forwardCross = dirRaw.m_82537_(right).m_82541_().m_82490_(thickness);

                float rx = (float) right.f_82479_;
                float ry = (float) right.f_82480_;
                float rz = (float) right.f_82481_;
                float fx = (float) forwardCross.f_82479_;
                float fy = (float) forwardCross.f_82480_;
                float fz = (float) forwardCross.f_82481_;

                if (hasTexture) {
                    float distance = (float) start.m_82554_(end);

                    Vec3 stepDir = dirRaw.m_82541_();

                    // Split into one-block pieces so the texture repeats along the rope
                    int segments = Mth.m_14167_(distance);

                    for (int s = 0; s < segments; s++) {
                        float startDist = s;
                        // Clamping to distance keeps the last piece from running past the
                        // segment's end.
                        float endDist = Math.min(s + 1, distance);

                        Vec3 segStart = start.m_82549_(stepDir.m_82490_(startDist));
                        Vec3 segEnd = start.m_82549_(stepDir.m_82490_(endDist));

                        // Subtracting the hook position turns world coordinates into the pose's
                        // space, which is centred on the hook's interpolated position.
                        float sx = (float) (segStart.f_82479_ - hookPos.f_82479_);
                        float sy = (float) (segStart.f_82480_ - hookPos.f_82480_);
                        float sz = (float) (segStart.f_82481_ - hookPos.f_82481_);

                        float ex = (float) (segEnd.f_82479_ - hookPos.f_82479_);
                        float ey = (float) (segEnd.f_82480_ - hookPos.f_82480_);
                        float ez = (float) (segEnd.f_82481_ - hookPos.f_82481_);

                        float vTop = 0f;
                        // V runs from 0 to the piece length in blocks, so a full piece shows the
                        // texture once and a final 0.5-block piece shows half of it.
                        float vBottom = endDist - startDist;

                        // Corners go start-left, start-right, end-right, end-left so the quad
                        // winds one way; each vertex also carries overlay, light and an upward
                        // normal for the textured format.
                        builder.m_252986_(pose, sx - rx, sy - ry, sz - rz).m_6122_(r, g, b, 255).m_7421_(0, vTop).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();
                        builder.m_252986_(pose, sx + rx, sy + ry, sz + rz).m_6122_(r, g, b, 255).m_7421_(1, vTop).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();
                        builder.m_252986_(pose, ex + rx, ey + ry, ez + rz).m_6122_(r, g, b, 255).m_7421_(1, vBottom).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();
                        builder.m_252986_(pose, ex - rx, ey - ry, ez - rz).m_6122_(r, g, b, 255).m_7421_(0, vBottom).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();

                        // The same four corners offset along the second axis form the crossing
                        // quad.
                        builder.m_252986_(pose, sx - fx, sy - fy, sz - fz).m_6122_(r, g, b, 255).m_7421_(0, vTop).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();
                        builder.m_252986_(pose, sx + fx, sy + fy, sz + fz).m_6122_(r, g, b, 255).m_7421_(1, vTop).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();
                        builder.m_252986_(pose, ex + fx, ey + fy, ez + fz).m_6122_(r, g, b, 255).m_7421_(1, vBottom).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();
                        builder.m_252986_(pose, ex - fx, ey - fy, ez - fz).m_6122_(r, g, b, 255).m_7421_(0, vBottom).m_86008_(OverlayTexture.f_118083_).m_85969_(pPackedLight).m_5601_(0, 1, 0).m_5752_();
                    }
                } else {
                    float sx = (float) (start.f_82479_ - hookPos.f_82479_);
                    float sy = (float) (start.f_82480_ - hookPos.f_82480_);
                    float sz = (float) (start.f_82481_ - hookPos.f_82481_);

                    float ex = (float) (end.f_82479_ - hookPos.f_82479_);
                    float ey = (float) (end.f_82480_ - hookPos.f_82480_);
                    float ez = (float) (end.f_82481_ - hookPos.f_82481_);

                    // Untextured vertices carry only position and colour, and the whole segment is
                    // one piece.
                    builder.m_252986_(pose, sx - rx, sy - ry, sz - rz).m_6122_(r, g, b, 255).m_5752_();
                    builder.m_252986_(pose, sx + rx, sy + ry, sz + rz).m_6122_(r, g, b, 255).m_5752_();
                    builder.m_252986_(pose, ex + rx, ey + ry, ez + rz).m_6122_(r, g, b, 255).m_5752_();
                    builder.m_252986_(pose, ex - rx, ey - ry, ez - rz).m_6122_(r, g, b, 255).m_5752_();

                    builder.m_252986_(pose, sx - fx, sy - fy, sz - fz).m_6122_(r, g, b, 255).m_5752_();
                    builder.m_252986_(pose, sx + fx, sy + fy, sz + fz).m_6122_(r, g, b, 255).m_5752_();
                    builder.m_252986_(pose, ex + fx, ey + fy, ez + fz).m_6122_(r, g, b, 255).m_5752_();
                    builder.m_252986_(pose, ex - fx, ey - fy, ez - fz).m_6122_(r, g, b, 255).m_5752_();
                }
            }
            pPoseStack.m_85849_();
        }

        // The base call runs after the rope, with the caller's pose restored, so anything the
        // superclass draws, such as a name tag, still appears.
        super.m_7392_(pEntity, pEntityYaw, pPartialTicks, pPoseStack, pBuffer, pPackedLight);
    }

    @Override
    public ResourceLocation m_5478_(GrapplingHookEntity entity) {
        // The renderer base requires this method; the hook's own drawing uses the item model and
        // the rope texture instead.
        return new ResourceLocation("minecraft", "textures/item/cobweb.png");
    }
}
