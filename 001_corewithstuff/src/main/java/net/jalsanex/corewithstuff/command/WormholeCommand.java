/*
 * Registers the OP-only `/cws-wormhole` command, which spawns or removes wormhole entities around
 * the executing player. The `spawn` branch builds a `WormholeEntity` five blocks ahead of the
 * player at a given height and gives it a destination dimension and position. It takes the texture
 * and colour from `PlanetManager`'s per-dimension maps, falling back to a default texture. The
 * `close` branch looks for permanent wormholes within 30 blocks and discards the one nearest the
 * player.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.entity.WormholeEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;

/**
 * Subscribing on the Forge event bus makes the static handler below run whenever commands are
 * (re)registered, such as on server start or reload.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff")
public class WormholeCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // `spawn` runs only once all four arguments (dimension, pos, spawnY, permanent) are given,
        // in that order; `close` takes no arguments.
        dispatcher.register(Commands.m_82127_("cws-wormhole")
                .requires(source -> source.m_6761_(2)) // Sadece OP
                .then(Commands.m_82127_("spawn")
                        .then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                        .then(Commands.m_82129_("spawnY", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("permanent", BoolArgumentType.bool())
                                                        .executes(context -> spawnWormhole(context))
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

    private static int spawnWormhole(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Getting the player this way throws for non-player sources such as the console, so both
        // subcommands work only when run by a player.
        ServerPlayer player = context.getSource().m_81375_();
        ServerLevel level = player.m_284548_();

        ResourceLocation targetDim = DimensionArgument.m_88808_(context, "dimension").m_46472_().m_135782_();
        // The position is resolved against the command source, so relative `~` coordinates are
        // measured from the executor's own location.
        Vec3 targetPos = Vec3Argument.m_120849_(context, "pos").m_6955_(context.getSource());
        double spawnY = DoubleArgumentType.getDouble(context, "spawnY");
        boolean isPermanent = BoolArgumentType.getBool(context, "permanent");

        WormholeEntity wormhole = new WormholeEntity(ModEntities.WORMHOLE.get(), level);
        // Only the horizontal look components are used, so the wormhole sits five blocks ahead at
        // the fixed spawnY whatever the pitch; e.g. player x=100, z=0 looking straight along +x
        // gives x=105, z=0.
        wormhole.m_6034_(player.m_20185_() + player.m_20154_().f_82479_ * 5, spawnY, player.m_20189_() + player.m_20154_().f_82481_ * 5);
        // The destination dimension is stored as its id string, e.g. "minecraft:the_nether",
        // together with the raw target coordinates.
        wormhole.setDestination(targetDim.toString(), targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        wormhole.isPermanent = isPermanent;

        // Renk ve Doku: Eğer planet kaydına kayıtlıysa onu al, değilse varsayılan olanı al
        net.minecraft.resources.ResourceLocation texture = PlanetManager.SERVER_WORMHOLE_TEXTURES.get(targetDim);
        // Dimensions with no registered texture fall back to the vanilla End sky texture, so the
        // entity never gets a null texture.
        if (texture == null) texture = new net.minecraft.resources.ResourceLocation("minecraft", "textures/environment/end_sky.png");
        wormhole.setWormholeTexture(texture);

        Integer color = PlanetManager.SERVER_WORMHOLE_COLORS.get(targetDim);
        // With no registered colour, `setWormholeColor` is not called and the entity keeps
        // whatever colour it was constructed with.
        if (color != null) wormhole.setWormholeColor(color);

        // The entity is added to the world only after it is fully configured, so it enters the
        // world with its final destination, texture and colour.
        level.m_7967_(wormhole);

        context.getSource().m_288197_(() -> Component.m_237113_("Wormhole opened to " + targetDim + (isPermanent ? " [PERMANENT]" : "")), true);
        return 1;
    }

    private static int closeNearestPermanent(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerLevel level = player.m_284548_();

        // Yakındaki 30 blok içindeki tüm kalıcı WormholeEntity'leri bul
        net.minecraft.world.phys.AABB searchBox = player.m_20191_().m_82400_(30.0D);
        // The search box is the player's bounding box grown by 30 blocks on every axis, and the
        // predicate keeps only permanent wormholes; temporary ones are never closed here.
        java.util.List<WormholeEntity> wormholes = level.m_6443_(WormholeEntity.class, searchBox, w -> w.isPermanent);

        // Returning 0 tells Brigadier the command had no effect.
        if (wormholes.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("No permanent wormholes found nearby."));
            return 0;
        }

        // Oyuncuya en yakın olanı bul ve yok et
        WormholeEntity closest = wormholes.get(0);
        // Distances are compared squared, which keeps the same ordering without a square root; on
        // a tie the earlier list entry stays chosen.
        double closestDist = player.m_20280_(closest);
        for (WormholeEntity w : wormholes) {
            if (player.m_20280_(w) < closestDist) {
                closest = w;
                closestDist = player.m_20280_(w);
            }
        }

        // Only the single closest permanent wormhole is removed, even if several are in range.
        closest.m_146870_();
        context.getSource().m_288197_(() -> Component.m_237113_("Closed nearest permanent wormhole."), true);
        return 1;
    }
}
