/*
 * Registers `/cws-time`, which adds time modifiers to `GlobalTimeManager`'s shared list and resets
 * them. The command needs permission level 2 and the `builtin/time_control` feature flag. Every
 * stop and rate variant funnels into `applyTimeMod` with a modifier type, a rate (0 for stop), a
 * duration (-1 when omitted), a radius and an optional target. Only global changes and resets are
 * pushed to clients, via a `TimeSyncPacket` to each online player that includes whether that
 * player is immune. The class must be registered by calling `register` with the dispatcher.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.TimeSyncPacket;
import net.jalsanex.corewithstuff.time.GlobalTimeManager;
import net.jalsanex.corewithstuff.time.TimeModifier;

public class TimeControlCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cws-time")
                .requires(s -> s.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/time_control")) 
                
                .then(Commands.m_82127_("reset")
                        .executes(ctx -> {
                            // Reset restores defaults in place: every modifier is dropped, the
                            // freeze is cleared and the tick rate returns to the normal 20 ticks
                            // per second.
                            GlobalTimeManager.activeModifiers.clear();
                            GlobalTimeManager.isFrozen = false;
                            GlobalTimeManager.tickRate = 20.0f;

                            // Every online player gets an unfrozen 20.0 sync, with their own
                            // immunity flag computed per player.
                            for (ServerPlayer player : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
                                boolean isImmune = GlobalTimeManager.isImmune(player);
                                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), 
                                        new TimeSyncPacket(false, 20.0f, isImmune));
                            }
                            ctx.getSource().m_288197_(() -> Component.m_237113_("All time modifications cleared and synced."), true);
                            return 1;
                        })
                )

                .then(Commands.m_82127_("stop")
                        .then(Commands.m_82127_("global")
                                .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.GLOBAL, 0f, -1, 0f, null))
                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                        .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.GLOBAL, 0f, IntegerArgumentType.getInteger(ctx, "duration"), 0f, null))
                                )
                        )
                        .then(Commands.m_82127_("aura")
                                .then(Commands.m_82129_("distance", FloatArgumentType.floatArg(1.0f))
                                        .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.RADIUS_AURA, 0f, -1, FloatArgumentType.getFloat(ctx, "distance"), null))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.RADIUS_AURA, 0f, IntegerArgumentType.getInteger(ctx, "duration"), FloatArgumentType.getFloat(ctx, "distance"), null))
                                        )
                                )
                        )
                        .then(Commands.m_82127_("bubble")
                                .then(Commands.m_82129_("distance", FloatArgumentType.floatArg(1.0f))
                                        .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.RADIUS_BUBBLE, 0f, -1, FloatArgumentType.getFloat(ctx, "distance"), null))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.RADIUS_BUBBLE, 0f, IntegerArgumentType.getInteger(ctx, "duration"), FloatArgumentType.getFloat(ctx, "distance"), null))
                                        )
                                )
                        )
                        .then(Commands.m_82127_("player")
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.PLAYER, 0f, -1, 0f, EntityArgument.m_91474_(ctx, "target")))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.PLAYER, 0f, IntegerArgumentType.getInteger(ctx, "duration"), 0f, EntityArgument.m_91474_(ctx, "target")))
                                        )
                                )
                        )
                )

                .then(Commands.m_82127_("rate")
                        .then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.01f))
                                .then(Commands.m_82127_("global")
                                        .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.GLOBAL, FloatArgumentType.getFloat(ctx, "speed"), -1, 0f, null))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .executes(ctx -> applyTimeMod(ctx.getSource(), TimeModifier.Type.GLOBAL, FloatArgumentType.getFloat(ctx, "speed"), IntegerArgumentType.getInteger(ctx, "duration"), 0f, null))
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Builds one `TimeModifier`, fills in the fields that fit its type, appends it to the shared
     * active list and, for global modifiers only, syncs clients.
     */
    private static int applyTimeMod(CommandSourceStack source, TimeModifier.Type type, float rate, int duration, float radius, ServerPlayer target) {
        TimeModifier mod = new TimeModifier(type, rate, duration);
        
        if (type == TimeModifier.Type.RADIUS_BUBBLE) {
            // A bubble is pinned to the position where the command was run and does not move
            // afterwards.
            mod.center = source.m_81371_(); // Bubble sabit durur
            mod.radius = radius;
        } else if (type == TimeModifier.Type.RADIUS_AURA) {
            // An aura follows the executing entity through its UUID; when the source has no entity
            // (e.g. the console), it falls back to a fixed centre like a bubble.
            if (source.m_81373_() != null) {
                mod.sourceUUID = source.m_81373_().m_20148_(); // Aura oyuncuya takılır
            } else {
                mod.center = source.m_81371_();
            }
            mod.radius = radius;
        } else if (type == TimeModifier.Type.PLAYER && target != null) {
            mod.targetEntity = target.m_20148_();
        }
        
        // Modifiers are appended, never replaced, so repeated commands stack until a reset.
        GlobalTimeManager.activeModifiers.add(mod);

        // Radius and player modifiers send no packet here; only global ones are broadcast at once.
        if (type == TimeModifier.Type.GLOBAL) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                boolean isImmune = GlobalTimeManager.isImmune(player);
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), 
                        new TimeSyncPacket(rate <= 0.0f, rate, isImmune));
            }
        }

        source.m_288197_(() -> Component.m_237113_("Time modification applied."), true);
        return 1;
    }
}
