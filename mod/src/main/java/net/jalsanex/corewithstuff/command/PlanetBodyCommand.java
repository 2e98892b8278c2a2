/*
 * Registers the operator command cws-body, whose destroy, remove and restore subcommands each take
 * a planet destination id. Tab completion and lookup both read PlanetManager.SERVER_WORLD_PLANETS,
 * a map from world id to that world's planet list. setState checks that some planet has the
 * destination, picks a start tick, writes the new body state through PlanetBodyStateData and
 * replies to the sender.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.common.PlanetBodyStateData;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.WorldPlanet;

public final class PlanetBodyCommand {
    private PlanetBodyCommand() {
    }

    /**
     * Gathers destinations from every world's list, skipping null lists and null planets.
     * LinkedHashSet drops duplicates while keeping first-seen order, so a destination shared by
     * two worlds is suggested once.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLANETS =
            (context, builder) -> {
                Set<ResourceLocation> ids = new LinkedHashSet<>();
                PlanetManager.SERVER_WORLD_PLANETS.values().forEach(planets -> {
                    if (planets == null) {
                        return;
                    }
                    for (WorldPlanet planet : planets) {
                        if (planet != null) {
                            ids.add(planet.destination);
                        }
                    }
                });
                return SharedSuggestionProvider.m_82926_(ids, builder);
            };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 gates all three subcommands. Each reads the same planet argument and
        // differs only in the target BodyState and the success-message prefix passed to setState.
        dispatcher.register(Commands.m_82127_("cws-body")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("destroy")
                        .then(Commands.m_82129_("planet", ResourceLocationArgument.m_106984_())
                                .suggests(SUGGEST_PLANETS)
                                .executes(context -> setState(
                                        context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "planet"),
                                        WorldPlanet.BodyState.DESTROYING,
                                        "Cinematic destruction started for "))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("planet", ResourceLocationArgument.m_106984_())
                                .suggests(SUGGEST_PLANETS)
                                .executes(context -> setState(
                                        context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "planet"),
                                        WorldPlanet.BodyState.REMOVED,
                                        "Body removed instantly for "))))
                .then(Commands.m_82127_("restore")
                        .then(Commands.m_82129_("planet", ResourceLocationArgument.m_106984_())
                                .suggests(SUGGEST_PLANETS)
                                .executes(context -> setState(
                                        context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "planet"),
                                        WorldPlanet.BodyState.ACTIVE,
                                        "Body restored for ")))));
    }

    /**
     * The planet lookup only confirms that the id exists. The state itself is stored by
     * destination id through PlanetBodyStateData, not on the WorldPlanet object. The return value
     * becomes the command's result: 1 on success, 0 when no body matches.
     */
    private static int setState(CommandSourceStack source,
                                ResourceLocation planetId,
                                WorldPlanet.BodyState state,
                                String messagePrefix) {
        WorldPlanet planet = findPlanet(planetId);
        if (planet == null) {
            source.m_81352_(Component.m_237113_("§cNo planet body found for " + planetId));
            return 0;
        }

        // Destruction is animated from the current overworld game time
        long startTick = state == WorldPlanet.BodyState.DESTROYING
                ? source.m_81377_().m_129783_().m_46467_()
                : 0L;
        // Only DESTROYING carries a real tick. Remove and restore store 0, so restore writes
        // ACTIVE with start tick 0.
        PlanetBodyStateData.setState(source.m_81377_(), planetId, state, startTick);
        // The true flag also sends the success message to other operators. The text is built
        // lazily by the supplier.
        source.m_288197_(() -> Component.m_237113_("§a" + messagePrefix + planetId), true);
        return 1;
    }

    /**
     * A linear scan over every world that returns the first destination match in the map's
     * iteration order. An unknown id, or one held only by null entries, returns null, which
     * setState reports as an error.
     */
    private static WorldPlanet findPlanet(ResourceLocation destination) {
        for (Map.Entry<ResourceLocation, List<WorldPlanet>> entry : PlanetManager.SERVER_WORLD_PLANETS.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (WorldPlanet planet : entry.getValue()) {
                if (planet != null && planet.destination.equals(destination)) {
                    return planet;
                }
            }
        }
        return null;
    }
}
