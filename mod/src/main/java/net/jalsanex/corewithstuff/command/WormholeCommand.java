/*
 * Registers the cws-wormhole command, gated by m_6761_(2), with two branches: spawn, which builds
 * a WormholeEntity in the player's level near the player and points it at a chosen dimension and
 * position, and close, which discards the nearest permanent wormhole around the player.
 * onRegisterCommands builds the Brigadier tree when RegisterCommandsEvent fires, and its executes
 * lambdas hand off to spawnWormhole and closeNearestPermanent. The destination's texture and color
 * come from PlanetManager's server-side maps, keyed by the dimension id.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.entity.WormholeEntity;

/**
 * The annotation lets the event bus find the static onRegisterCommands handler without manual
 * registration.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff")
public class WormholeCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // dimension, pos, spawnY and permanent are all required in that order; size is optional,
        // so the permanent node carries its own executes with size 1.0, and doubleArg(0.1, 20.0)
        // rejects out-of-range sizes while parsing. Example: cws-wormhole spawn minecraft:the_end
        // 0 80 0 64 true 2.5.
        dispatcher.register(Commands.m_82127_("cws-wormhole")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("spawn")
                        .then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                        .then(Commands.m_82129_("spawnY", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("permanent", BoolArgumentType.bool())
                                                        .then(Commands.m_82129_("size", DoubleArgumentType.doubleArg(0.1, 20.0))
                                                                .executes(context -> spawnWormhole(context, DoubleArgumentType.getDouble(context, "size")))
                                                        )
                                                        .executes(context -> spawnWormhole(context, 1.0))
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("close")
                        .executes(context -> closeNearestPermanent(context))
                )
        );
    }

    /**
     * Returns 1 on success; pos becomes the stored destination, while spawnY alone sets the height
     * at which the wormhole itself appears.
     */
    private static int spawnWormhole(CommandContext<CommandSourceStack> context, double size) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerLevel level = player.m_284548_();

        // The chosen dimension is reduced to a ResourceLocation, which is stored on the entity as
        // a string and also used as the key into PlanetManager's maps.
        ResourceLocation targetDim = DimensionArgument.m_88808_(context, "dimension").m_46472_().m_135782_();
        Vec3 targetPos = Vec3Argument.m_120849_(context, "pos").m_6955_(context.getSource());
        double spawnY = DoubleArgumentType.getDouble(context, "spawnY");
        boolean isPermanent = BoolArgumentType.getBool(context, "permanent");

        WormholeEntity wormhole = new WormholeEntity(net.jalsanex.corewithstuff.registry.ModEntities.WORMHOLE.get(), level);
        // The horizontal offset is five times the f_82479_ and f_82481_ components of m_20154_(),
        // added to the player's m_20185_ and m_20189_; components 0.6 and 0.8 put it 3.0 and 4.0
        // away on those axes.
        wormhole.m_6034_(player.m_20185_() + player.m_20154_().f_82479_ * 5.0, spawnY, player.m_20189_() + player.m_20154_().f_82481_ * 5.0);

        wormhole.setDestination(targetDim.toString(), targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        wormhole.isPermanent = isPermanent;
        wormhole.setWormholeSize((float) size);

        ResourceLocation texture = net.jalsanex.corewithstuff.common.PlanetManager.SERVER_WORMHOLE_TEXTURES.get(targetDim);
        // A dimension with no texture entry falls back to the end sky texture, so
        // setWormholeTexture is always called with a value.
        if (texture == null) texture = new ResourceLocation("minecraft", "textures/environment/end_sky.png");
        wormhole.setWormholeTexture(texture);

        Integer color = net.jalsanex.corewithstuff.common.PlanetManager.SERVER_WORMHOLE_COLORS.get(targetDim);
        // With no color entry, setWormholeColor is not called and the entity keeps the color it
        // already has.
        if (color != null) wormhole.setWormholeColor(color);

        // The entity joins the level only after destination, permanence, size, texture and color
        // are set.
        level.m_7967_(wormhole);

        // Example message: "Wormhole opened to minecraft:the_end (Size: 2.50x) [PERMANENT]", with
        // the size shown to two decimals.
        context.getSource().m_288197_(() -> Component.m_237113_(String.format("Wormhole opened to %s (Size: %.2fx)%s", targetDim, size, isPermanent ? " [PERMANENT]" : "")), true);
        return 1;
    }

    private static int closeNearestPermanent(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerLevel level = player.m_284548_();

        // The search area is the player's box grown by 30 on each side; wormholes outside it are
        // never considered.
        AABB searchBox = player.m_20191_().m_82400_(30.0);
        // Only entities with isPermanent set are candidates; non-permanent wormholes are left
        // alone.
        List<WormholeEntity> wormholes = level.m_6443_(WormholeEntity.class, searchBox, w -> w.isPermanent);

        if (wormholes.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("No permanent wormholes found nearby."));
            // Returning 0 reports that nothing was closed.
            return 0;
        }

        WormholeEntity closest = wormholes.get(0);
        double closestDist = player.m_20280_(closest);
        // Linear scan for the smallest m_20280_ value; the strict less-than keeps the earlier list
        // entry on ties.
        for (WormholeEntity w : wormholes) {
            if (player.m_20280_(w) < closestDist) {
                closest = w;
                closestDist = player.m_20280_(w);
            }
        }

        closest.m_146870_(); // Discard the entity
        context.getSource().m_288197_(() -> Component.m_237113_("Closed nearest permanent wormhole."), true);
        return 1;
    }
}
