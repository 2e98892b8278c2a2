/*
 * Poses a player riding a MotorbikeEntity: it sets both arms to CROSSBOW_HOLD, shifts the model
 * down and back, then turns into the bike's interpolated yaw and applies the bike's pitch, its
 * currentRoll and a fixed 40 degree forward lean before turning back by the same yaw. It changes
 * the event's pose stack in place without pushing its own layer.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerRidingEvents {

    @SubscribeEvent
    public static void onPlayerRenderPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();

        if (player.m_20202_() instanceof MotorbikeEntity bike) {

            ((PlayerModel<?>) event.getRenderer().m_7200_()).f_102816_ = HumanoidModel.ArmPose.CROSSBOW_HOLD;
            ((PlayerModel<?>) event.getRenderer().m_7200_()).f_102815_ = HumanoidModel.ArmPose.CROSSBOW_HOLD;

            event.getPoseStack().m_85837_(0.0, -0.3, -0.4);

            float partialTick = event.getPartialTick();
            // Blended by partial tick between two stored bike yaw values so the lean follows
            // smoothly between ticks.
            float yaw = Mth.m_14179_(partialTick, bike.f_20884_, bike.f_20883_);
            float bikePitch = Mth.m_14179_(partialTick, bike.f_19860_, bike.m_146909_());

            // Rotating by -yaw first makes the pitch, roll and lean act in the bike's frame, and
            // the final +yaw restores the heading.
            event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(-yaw));
            event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(bikePitch));

            event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(bike.currentRoll));

            event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(40.0f));
            event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(yaw));
        }
    }
}
