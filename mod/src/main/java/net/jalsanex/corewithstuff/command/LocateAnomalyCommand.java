/*
 * Defines "locateanomaly", gated by a requires check with level 2 and the "builtin/space_travel"
 * feature flag. It reports where the current level's black hole is and the yaw and pitch that face
 * it from the player's position. It only reads the BlackHoleDefinition from AnomalyManager and
 * changes nothing.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleDefinition;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;
import net.jalsanex.corewithstuff.server.AnomalyManager;

public class LocateAnomalyCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("locateanomaly")
                .requires(source -> source.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/space_travel"))
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    ServerPlayer player = source.m_230896_();
                    // A non-player source gets the result 0 with no message.
                    if (player == null) return 0;

                    ServerLevel level = player.m_284548_();

                    // The level's black hole (an authored one laid over the seeded spot), as drawn and pulling.
                    BlackHoleDefinition hole = AnomalyManager.getAnomaly(level);
                    double targetX = hole.x;
                    double targetY = hole.y;
                    double targetZ = hole.z;

                    double dx = targetX - player.m_20185_();
                    double dy = targetY - player.m_20186_();
                    double dz = targetZ - player.m_20189_();

                    // This is horizontal distance only, so the pitch below compares the height
                    // difference against ground distance.
                    double distance = Math.sqrt(dx * dx + dz * dz);

                    // atan2(dz, dx) measures the angle from +X, and subtracting 90 makes 0 face
                    // +Z, which is Minecraft's yaw convention. For example, a target straight
                    // along +Z gives 90 - 90 = 0.
                    float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                    // The sign is negated because a negative pitch means looking up, so a target
                    // above the player (dy > 0) gives a negative pitch.
                    float pitch = (float) -Math.toDegrees(Math.atan2(dy, distance));

                    // This wraps the yaw into [0, 360) even when it is negative, then folds it to
                    // (-180, 180]. For example, -100 becomes 260 and then -100 again, and 270
                    // becomes -90.
                    yaw = ((yaw % 360) + 360) % 360;
                    if (yaw > 180) yaw -= 360;

                    String message = String.format(
                            "§d[Cosmic Anomaly]§f Located at X: %.0f, Y: %.0f, Z: %.0f\n§7-> Look Yaw: %.1f | Pitch: %.1f",
                            targetX, targetY, targetZ, yaw, pitch
                    );

                    source.m_288197_(() -> Component.m_237113_(message), false);

                    return 1;
                }));
    }
}
