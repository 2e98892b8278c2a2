/*
 * Registers "cws-flames <targets> holy|demonic <duration>", which passes each living entity in the
 * selection to CustomFlameHandler for the chosen flame and reports how many were lit. The two
 * literal branches differ only in the fixed type string they pass to setFlame, so both share one
 * loop. Duration has a lower bound of 1 from its integer argument, and the feedback text calls it
 * ticks.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.event.CustomFlameHandler;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class CustomFlameCommand {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("cws-flames")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())

                        .then(Commands.m_82127_("holy")
                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                        .executes(context -> setFlame(context.getSource(), EntityArgument.m_91461_(context, "targets"), "holy", IntegerArgumentType.getInteger(context, "duration")))
                                )
                        )

                        .then(Commands.m_82127_("demonic")
                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                        .executes(context -> setFlame(context.getSource(), EntityArgument.m_91461_(context, "targets"), "demonic", IntegerArgumentType.getInteger(context, "duration")))
                                )
                        )
                )
        );
    }

    /**
     * Returns the count of living targets, which becomes the command result. For example, three
     * players and two dropped items give 3, and only the players are set on fire.
     */
    private static int setFlame(CommandSourceStack source, Collection<? extends Entity> targets, String flameType, int duration) {
        int entitiesIgnited = 0;

        for (Entity entity : targets) {
            // Entities that are not LivingEntity are skipped and not counted.
            if (entity instanceof LivingEntity livingEntity) {
                if (flameType.equals("holy")) {
                    CustomFlameHandler.setOnHolyFire(livingEntity, duration);
                } else if (flameType.equals("demonic")) {
                    CustomFlameHandler.setOnDemonicFire(livingEntity, duration);
                }
                // The counter increments for any living entity, but only the two literals above
                // ever reach this method, so one of the handler calls always runs.
                entitiesIgnited++;
            }
        }

        // The counter is copied to a final local because the feedback lambda cannot capture a
        // variable that changes.
        final int finalIgnitedCount = entitiesIgnited;
        if (finalIgnitedCount > 0) {
            source.m_288197_(() -> Component.m_237113_("Ignited " + finalIgnitedCount + " entities with " + flameType + " flame for " + duration + " ticks."), true);
        } else {
            // When no living entity is found, an error is sent in place of success feedback, and
            // the result is 0.
            source.m_81352_(Component.m_237113_("No valid living entities found to ignite."));
        }

        return finalIgnitedCount;
    }
}
