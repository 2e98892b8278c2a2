/*
 * A free-flying studio camera, moved by the movement keys on the client tick while the player
 * stays still. It runs only when both its own flag and SpaceStudio.active() are true; enabling it
 * clears velocity and anchors the position to the player. Each END tick saves the previous
 * position, accelerates along the player's view angles by the current speed step, moves, then
 * damps. position(partialTick) interpolates between the saved and current positions, and
 * onMovementInput clears the local player's input while active, so the keys drive only the camera.
 */
package net.jalsanex.corewithstuff.client.studio;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StudioCamera {

    /**
     * Per-tick velocity multiplier. With a key held, the steady move per tick is 1/(1-0.82), about
     * 5.56 times the speed step, so step 8.0 gives roughly 44 units a tick.
     */
    private static final double DAMPING = 0.82D;

    private static final double[] SPEED_STEPS = {0.5, 2.0, 8.0, 32.0, 160.0, 900.0, 5000.0};

    private static boolean active;
    /**
     * Index into SPEED_STEPS; 2 starts the camera at 8.0.
     */
    private static int speedStep = 2;

    private static double x;
    private static double y;
    private static double z;
    private static double prevX;
    private static double prevY;
    private static double prevZ;

    private static double velocityX;
    private static double velocityY;
    private static double velocityZ;

    private StudioCamera() {
    }

    public static boolean active() {
        return active && SpaceStudio.active();
    }

    /**
     * Velocity is cleared either way. Only enabling re-anchors, so the next enable overwrites the
     * position kept after a disable.
     */
    public static void setActive(boolean value) {
        if (active == value) {
            return;
        }
        active = value;
        velocityX = 0.0D;
        velocityY = 0.0D;
        velocityZ = 0.0D;
        if (value) {
            anchorToPlayer();
        }
    }

    public static void toggle() {
        setActive(!active);
    }

    public static double speed() {
        return SPEED_STEPS[speedStep];
    }

    public static void cycleSpeed(int direction) {
        // Clamped to the table, so stepping up from the last entry stays on 5000.0.
        speedStep = Math.max(0, Math.min(SPEED_STEPS.length - 1, speedStep + direction));
    }

    /**
     * With no player the old position is kept. Setting prev equal to the current values stops the
     * first interpolated frame from sweeping in from an old spot.
     */
    private static void anchorToPlayer() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }

        x = player.m_20185_();
        y = player.m_20188_();
        z = player.m_20189_();
        prevX = x;
        prevY = y;
        prevZ = z;
    }

    /**
     * partialTick 0 gives the previous position and 1 the current one.
     */
    public static Vec3 position(float partialTick) {
        return new Vec3(
                prevX + (x - prevX) * partialTick,
                prevY + (y - prevY) * partialTick,
                prevZ + (z - prevZ) * partialTick
        );
    }

    public static Vec3 exactPosition() {
        return new Vec3(x, y, z);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase moves the camera, so it updates once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!active()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        // Saved before moving, so interpolation spans exactly this tick's move.
        prevX = x;
        prevY = y;
        prevZ = z;

        double forward = 0.0D;
        double strafe = 0.0D;
        double vertical = 0.0D;
        // Keys are ignored under any screen other than the studio overlay, and in the overlay
        // while it is typing.
        if (acceptsMovement(minecraft)) {
            if (keyDown(minecraft, minecraft.f_91066_.f_92085_)) forward += 1.0D;
            if (keyDown(minecraft, minecraft.f_91066_.f_92087_)) forward -= 1.0D;
            if (keyDown(minecraft, minecraft.f_91066_.f_92086_)) strafe += 1.0D;
            if (keyDown(minecraft, minecraft.f_91066_.f_92088_)) strafe -= 1.0D;
            if (keyDown(minecraft, minecraft.f_91066_.f_92089_)) vertical += 1.0D;
            if (keyDown(minecraft, minecraft.f_91066_.f_92090_)) vertical -= 1.0D;
        }

        double yaw = Math.toRadians(player.m_146908_());
        double pitch = Math.toRadians(player.m_146909_());
        // The angles are converted from degrees; yaw 0 and pitch 0 give a look of (0,0,1). The
        // left vector lies in the horizontal plane, perpendicular to the look direction.
        double lookX = -Math.sin(yaw) * Math.cos(pitch);
        double lookY = -Math.sin(pitch);
        double lookZ = Math.cos(yaw) * Math.cos(pitch);
        double leftX = Math.cos(yaw);
        double leftZ = Math.sin(yaw);

        double step = speed();
        velocityX += (lookX * forward + leftX * strafe) * step;
        // Vertical input moves straight along Y whatever the pitch.
        velocityY += (lookY * forward + vertical) * step;
        velocityZ += (lookZ * forward + leftZ * strafe) * step;

        // Position is moved by the velocity before damping. One tick of input at step 8.0 moves 8
        // at once and then about 6.56 on the next tick after release.
        x += velocityX;
        y += velocityY;
        z += velocityZ;

        velocityX *= DAMPING;
        velocityY *= DAMPING;
        velocityZ *= DAMPING;
        // Small leftovers are snapped to zero so the camera comes to rest instead of drifting
        // forever.
        if (Math.abs(velocityX) < 1.0e-4) velocityX = 0.0D;
        if (Math.abs(velocityY) < 1.0e-4) velocityY = 0.0D;
        if (Math.abs(velocityZ) < 1.0e-4) velocityZ = 0.0D;
    }

    private static boolean acceptsMovement(Minecraft minecraft) {
        if (minecraft.f_91080_ == null) {
            return true;
        }
        if (minecraft.f_91080_ instanceof SpaceStudioOverlay overlay) {
            return !overlay.isTyping();
        }
        return false;
    }

    private static boolean keyDown(Minecraft minecraft, KeyMapping mapping) {
        InputConstants.Key key = mapping.getKey();
        // Only keyboard-type keys count; mappings bound to any other input type never move the
        // camera.
        if (key == null || key.m_84868_() != InputConstants.Type.KEYSYM) {
            return false;
        }
        int code = key.m_84873_();
        // A mapping whose code equals that of InputConstants.f_84822_ is treated as not pressed.
        if (code == InputConstants.f_84822_.m_84873_()) {
            return false;
        }
        // Polls the key through InputConstants with the window handle instead of asking the
        // mapping for its state.
        return InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), code);
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!active()) {
            return;
        }
        // Input events for any entity other than the local player pass through untouched.
        if (Minecraft.m_91087_().f_91074_ != event.getEntity()) {
            return;
        }
        // Clears both float axes and all six boolean flags of the player's input.
        event.getInput().f_108567_ = 0.0F;
        event.getInput().f_108566_ = 0.0F;
        event.getInput().f_108568_ = false;
        event.getInput().f_108569_ = false;
        event.getInput().f_108570_ = false;
        event.getInput().f_108571_ = false;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
    }
}
