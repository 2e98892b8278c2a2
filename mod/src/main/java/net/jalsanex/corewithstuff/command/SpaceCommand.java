/*
 * Registers the cws-space command when Forge fires RegisterCommandsEvent, gated by
 * source.m_6761_(2) and the builtin/space_travel flag. A dimension id and a Y level are stored
 * into the server's SpaceAltitudeData map under that id, and then m_77762_ is called on the same
 * object.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.common.SpaceAltitudeData;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

/**
 * The annotation subscribes the static onRegisterCommands handler on the Forge event bus, so no
 * explicit registration call for this command appears.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpaceCommand {

    /**
     * Suggestions are rebuilt on every request from the running server's dimension keys.
     * ResourceLocationArgument still accepts any well-formed id, including one that was not
     * suggested.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_DIMENSIONS = (context, builder) ->
            SharedSuggestionProvider.m_82957_(context.getSource().m_81377_().m_129784_().stream().map(ResourceKey::m_135782_), builder);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("cws-space")
                .requires(source -> source.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/space_travel"))
                .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_())
                        .suggests(SUGGEST_DIMENSIONS)
                        .then(Commands.m_82129_("y_level", DoubleArgumentType.doubleArg())
                                .executes(context -> {
                                    ResourceLocation dim = ResourceLocationArgument.m_107011_(context, "dimension");
                                    // doubleArg() has no bounds, so any double, negative or
                                    // fractional, is stored as given.
                                    double yLevel = DoubleArgumentType.getDouble(context, "y_level");

                                    MinecraftServer server = context.getSource().m_81377_();
                                    SpaceAltitudeData altitudeData = SpaceAltitudeData.get(server);

                                    // A second command for the same dimension replaces the earlier
                                    // value. For example, cws-space minecraft:overworld 320 maps
                                    // that id to 320.0.
                                    altitudeData.dimensionYLevels.put(dim, yLevel);
                                    altitudeData.m_77762_();

                                    // The leading § code is a chat formatting code applied to the
                                    // whole text. The number prints in double form, such as "to
                                    // 320.0".
                                    context.getSource().m_288197_(() -> Component.m_237113_("§aSuccessfully set space teleport Y-level for " + dim + " to " + yLevel), true);
                                    return 1;
                                })
                        )
                )
        );
    }
}
