/*
 * Client side of possession: public static flags (isBeingPossessed, isBodyLocked, isPossessorRole,
 * targetEntityId, clashProgress) are read by the tick, screen and render handlers here. While
 * isBeingPossessed is true and the body is not locked, onRenderGui draws a clash bar and the tick
 * handler sends a struggle packet per press of the f_92089_ key mapping. Once locked, the
 * non-possessor has movement values zeroed each tick. The possessor's client instead moves the
 * target's box upward, hides the target in some camera modes, draws one of its limbs as the hand,
 * and replaces the inventory screen with a server request. wasPossessing carries state between
 * ticks so cleanup runs once.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.network.C2SPossessionStrugglePacket;
import net.jalsanex.corewithstuff.network.C2SRequestPossessedInventoryPacket;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class PossessionClientEvents {
    /**
     * Read as a percentage of the 160-pixel bar; values above 50 fill in one colour, 50 and below
     * in another.
     */
    public static boolean isBeingPossessed = false;
    public static int clashProgress = 50;

    public static boolean isBodyLocked = false;
    /**
     * -1 means no target; the end-of-possession cleanup skips the entity lookup for it.
     */
    public static int targetEntityId = -1;
    public static boolean isPossessorRole = true;
    public static boolean renderFirstPersonLimb = false;

    /**
     * Set on every tick while isBeingPossessed is true, so the cleanup branch runs only on the
     * first tick after it turns false.
     */
    private static boolean wasPossessing = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Ticks without a player or level are skipped entirely, so neither the per-tick work nor
        // the cleanup runs until both exist.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        if (isBeingPossessed) {
            wasPossessing = true;

            if (!isBodyLocked) {
                mc.f_91074_.f_108618_.f_108572_ = false;
                // Loops until m_90859_ returns false, sending one struggle packet for each true
                // result, so several presses within one tick each count.
                while (mc.f_91066_.f_92089_.m_90859_()) {
                    PalladiumPacketHandler.sendToServer(new C2SPossessionStrugglePacket());
                }
            } else {
                if (!isPossessorRole) {
                    // Applied on every tick, so the two values and two flags on f_108618_ are
                    // overwritten each time input is updated.
                    mc.f_91074_.f_108618_.f_108567_ = 0;
                    mc.f_91074_.f_108618_.f_108566_ = 0;
                    mc.f_91074_.f_108618_.f_108572_ = false;
                    mc.f_91074_.f_108618_.f_108573_ = false;
                } else {
                    Entity target = mc.f_91073_.m_6815_(targetEntityId);
                    if (target != null) {
                        target.f_19794_ = true;
                        target.f_19811_ = true;

                        double x = target.m_20185_();
                        double y = target.m_20186_();
                        double z = target.m_20189_();
                        // w is half of m_20205_, so the moved box keeps the target's horizontal
                        // footprint; for a target at y 64, the box spans y 67 to 68.
                        float w = target.m_20205_() / 2.0f;

                        // Lift the possessed body's hitbox above it so it doesn't block the possessor
                        target.m_20011_(new AABB(x - w, y + 3.0, z - w, x + w, y + 4.0, z + w));
                    }
                }
            }
        } else {
            // Cleanup hides the limb and resets the target's two flags, then calls m_6210_ on it.
            // If the target is no longer found, its flags are left as they were. targetEntityId
            // itself is not cleared here.
            if (wasPossessing) {
                wasPossessing = false;
                renderFirstPersonLimb = false;

                if (targetEntityId != -1) {
                    Entity target = mc.f_91073_.m_6815_(targetEntityId);
                    if (target != null) {
                        target.f_19794_ = false;
                        target.f_19811_ = false;
                        target.m_6210_();
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        // Only for the possessor with a locked body: the inventory screen is cancelled and a
        // C2SRequestPossessedInventoryPacket is sent instead.
        if (isBeingPossessed && isPossessorRole && isBodyLocked && event.getScreen() instanceof InventoryScreen) {
            event.setCanceled(true);
            PalladiumPacketHandler.sendToServer(new C2SRequestPossessedInventoryPacket());
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // The target is hidden only while m_92176_().m_90612_() is true; in other camera modes it
        // renders normally.
        if (isBodyLocked && isPossessorRole && targetEntityId == event.getEntity().m_19879_()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91066_.m_92176_().m_90612_()) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderPossessedHand(RenderHandEvent event) {
        if (!isBeingPossessed || !isPossessorRole || !isBodyLocked) return;
        if (!renderFirstPersonLimb) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (!mc.f_91066_.m_92176_().m_90612_()) return;

        Entity entity = mc.f_91073_.m_6815_(targetEntityId);
        if (!(entity instanceof LivingEntity target)) return;

        HumanoidArm requestedArm = target.m_5737_();
        // The main hand uses the target's m_5737_ arm; the off hand uses the opposite side.
        if (event.getHand() == InteractionHand.OFF_HAND) {
            requestedArm = requestedArm == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        }
        boolean right = requestedArm == HumanoidArm.RIGHT;

        EntityRenderer renderer = mc.m_91290_().m_114382_(target);
        if (!(renderer instanceof LivingEntityRenderer livingRenderer)) return;

        EntityModel model = livingRenderer.m_7200_();
        ModelPart limb = findLimb(model, right);
        if (limb == null) return;

        try {
            model.m_6839_(target, 0.0F, 0.0F, event.getPartialTick());
            model.m_6973_(target, 0.0F, 0.0F, target.f_19797_ + event.getPartialTick(), 0.0F, target.m_146909_());

            ResourceLocation texture = renderer.m_5478_(target);
            PoseStack pose = event.getPoseStack();

            pose.m_85836_();
            float side = right ? 1.0F : -1.0F;

            // Scales relative to a height of 1.8: a 3.6-high target gives 0.5, clamped up to 0.55,
            // and a 0.9-high one gives 2.0, clamped down to 1.45. Heights below 0.45 are treated
            // as 0.45.
            float sizeScale = Mth.m_14036_(1.8F / Math.max(0.45F, target.m_20206_()), 0.55F, 1.45F);
            // side mirrors the x offset and the y and z rotations for the left limb.
            pose.m_85837_(side * 0.43, -0.48, -0.72);
            pose.m_252781_(Axis.f_252529_.m_252977_(-24.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(-side * 24.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(side * 8.0F));
            pose.m_85841_(sizeScale, sizeScale, sizeScale);

            // Moves by the limb's own pivot, divided by 16, so the limb is drawn with its pivot at
            // the transformed origin.
            pose.m_252880_(-limb.f_104200_ / 16.0F, -limb.f_104201_ / 16.0F, -limb.f_104202_ / 16.0F);

            limb.m_104301_(
                    pose,
                    event.getMultiBufferSource().m_6299_(RenderType.m_110458_(texture)),
                    event.getPackedLight(),
                    OverlayTexture.f_118083_
            );

            pose.m_85849_();
            // The event is cancelled only after the limb draws, so if any step throws, the normal
            // hand renders instead.
            event.setCanceled(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Humanoid models return their arm fields directly. Hierarchical models are searched by child
     * name, first directly under the root and then under body, root, main or upper_body, in the
     * listed order, so earlier names win. Any other model, or no match, returns null and the
     * normal hand renders.
     */
    private static ModelPart findLimb(EntityModel<?> model, boolean right) {
        if (model instanceof HumanoidModel<?> humanoid) {
            return right ? humanoid.f_102811_ : humanoid.f_102812_;
        }

        if (model instanceof HierarchicalModel<?> hierarchical) {
            ModelPart root = hierarchical.m_142109_();
            String[] names = right
                    ? new String[] {"right_arm", "right_front_leg", "right_fore_leg", "right_wing", "right_hind_leg", "front_right_leg", "leg1", "leg3", "arms"}
                    : new String[] {"left_arm", "left_front_leg", "left_fore_leg", "left_wing", "left_hind_leg", "front_left_leg", "leg2", "leg4", "arms"};

            for (String name : names) {
                ModelPart part = childOrNull(root, name);
                if (part != null) return part;
            }

            for (String parentName : new String[] {"body", "root", "main", "upper_body"}) {
                ModelPart parent = childOrNull(root, parentName);
                if (parent == null) continue;
                for (String name : names) {
                    ModelPart part = childOrNull(parent, name);
                    if (part != null) return part;
                }
            }
        }

        return null;
    }

    /**
     * Each failed lookup becomes null, so the search can go on to the next name instead of
     * stopping at the first missing child.
     */
    private static ModelPart childOrNull(ModelPart parent, String name) {
        try {
            return parent.m_171324_(name);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // The bar shows only while the body is not yet locked.
        if (isBeingPossessed && !isBodyLocked) {
            Minecraft mc = Minecraft.m_91087_();
            GuiGraphics gui = event.getGuiGraphics();

            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();

            // With m_85445_ at 320 and m_85446_ at 240, the bar starts at x 80 and y 180, and a
            // clashProgress of 75 fills 120 of its 160 pixels in the above-50 colour.
            float ratio = clashProgress / 100.0f;

            int boxW = 160;
            int x = (sw / 2) - (boxW / 2);
            int y = (int) (sh * 0.75f);

            // Painted in order: a black frame two pixels outside the 160x10 track, then the grey
            // track, then the progress fill on top.
            gui.m_280509_(x - 2, y - 2, x + boxW + 2, y + 12, 0xFF000000);
            gui.m_280509_(x, y, x + boxW, y + 10, 0xFF444444);

            int color = clashProgress > 50 ? 0xFF00FF00 : 0xFFFF0000;
            gui.m_280509_(x, y, x + (int) (boxW * ratio), y + 10, color);

            gui.m_280137_(mc.f_91062_, "CLASH: SPAM SPACE!", sw / 2, y - 12, 0xFFFFFF);
        }
    }
}
