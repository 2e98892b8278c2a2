/*
 * Registers two commands that manage named aura particle layers on a player. cws-particles stores
 * one layer's settings (particle type, shape, aura type, colour, count, size and radius) under an
 * id inside the player's cws_auras compound. cws-particles-clear removes one id, or the whole
 * compound when no id is given. Each change is made on the player's persistent data first. A
 * SyncAuraPacket then goes to the target and every player tracking it, with a leading action code
 * of 0 for set, 1 for one id removed and 2 for all removed.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncAuraPacket;

public class ParticleCommand {
    /**
     * These arrays only feed suggestions; the arguments accept any single word, so values outside
     * them are stored and sent exactly as typed.
     */
    private static final String[] PARTICLES = {"smoke", "sparkle", "wisp", "spark", "star", "twinkle", "orbit", "glitch", "flame", "rain", "float", "implode", "spiral", "bounce"};
    private static final String[] SHAPES = {"generic", "star", "circle", "diamond", "spark", "electric_spark", "electric_spark2", "electric_spark3", "smoke", "aura", "snow", "test", "boem"};
    private static final String[] AURAS = {"aura", "wave", "column", "scream", "inner_aura", "crown", "vortex", "pulse", "wings", "halo", "trail", "orbit_ring", "dna", "shield", "creator", "ascendant"};
    /**
     * Colours are six hex digits without a leading '#', matching how hex_color is parsed below.
     */
    private static final String[] COLORS = {"FF0000", "00FF00", "0000FF", "FFFF00", "FF00FF", "00FFFF", "FFFFFF", "000000", "4B0082", "FFA500"};

    /**
     * Offers the ids already stored on the chosen target, so they can be overwritten or cleared.
     * While the command is still being typed, the target may not resolve; any exception is
     * swallowed and the fixed ids main and layer2 are offered instead. The same two are offered
     * when the target has no cws_auras entry.
     */
    private static final SuggestionProvider<CommandSourceStack> ACTIVE_IDS = (ctx, builder) -> {
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
            if (target.getPersistentData().m_128441_("cws_auras")) {
                CompoundTag allAuras = target.getPersistentData().m_128469_("cws_auras");
                return SharedSuggestionProvider.m_82970_(allAuras.m_128431_(), builder);
            }
        } catch (Exception ignored) {}
        return SharedSuggestionProvider.m_82967_(new String[]{"main", "layer2"}, builder);
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each argument is nested inside the previous one and only the innermost node executes, so
        // all nine arguments are required. The argument types reject an out-of-range count (1 to
        // 999999999), size (0.01 to 15) or radius (0.1 to 30) before the lambda runs.
        dispatcher.register(Commands.m_82127_("cws-particles")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .then(Commands.m_82129_("id", StringArgumentType.word())
                .suggests(ACTIVE_IDS)
                .then(Commands.m_82129_("particle_type", StringArgumentType.word())
                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(PARTICLES, b))
                .then(Commands.m_82129_("particle_shape", StringArgumentType.word())
                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(SHAPES, b))
                .then(Commands.m_82129_("aura_type", StringArgumentType.word())
                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(AURAS, b))
                .then(Commands.m_82129_("hex_color", StringArgumentType.word())
                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(COLORS, b))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 999999999))
                .then(Commands.m_82129_("particle_size", FloatArgumentType.floatArg(0.01f, 15.0f))
                .then(Commands.m_82129_("visibility_radius", FloatArgumentType.floatArg(0.1f, 30.0f))
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                    String id = StringArgumentType.getString(ctx, "id");
                    String pT = StringArgumentType.getString(ctx, "particle_type");
                    String pS = StringArgumentType.getString(ctx, "particle_shape");
                    String aT = StringArgumentType.getString(ctx, "aura_type");
                    // Stripping '#' lets both #FF0000 and FF0000 parse to 16711680.
                    String hex = StringArgumentType.getString(ctx, "hex_color").replace("#", "");
                    
                    // Falls back to white when the hex string can't be parsed
                    int rgb = 0xFFFFFF;
                    // Anything parseInt rejects, such as red or FFFFFFFF (4294967295 is above the
                    // int maximum), keeps the white default instead of failing the command.
                    try {
                        rgb = Integer.parseInt(hex, 16);
                    } catch (NumberFormatException ignored) {}

                    int colCount = IntegerArgumentType.getInteger(ctx, "count");
                    float s = FloatArgumentType.getFloat(ctx, "particle_size");
                    float r = FloatArgumentType.getFloat(ctx, "visibility_radius");

                    CompoundTag allAuras = target.getPersistentData().m_128469_("cws_auras");
                    CompoundTag tag = new CompoundTag();
                    tag.m_128359_("pType", pT);
                    tag.m_128359_("pShape", pS);
                    tag.m_128359_("aType", aT);
                    tag.m_128405_("color", rgb);
                    tag.m_128405_("count", colCount);
                    tag.m_128350_("size", s);
                    tag.m_128350_("radius", r);

                    // The new tag goes under the chosen id and the compound is put back on the
                    // player, so other ids in cws_auras stay alongside it.
                    allAuras.m_128365_(id, tag);
                    target.getPersistentData().m_128365_("cws_auras", allAuras);

                    // Action 0 carries the same values that were just stored, so the copy sent to
                    // clients matches the server's.
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), 
                        new SyncAuraPacket(0, target.m_20148_(), id, pT, pS, aT, rgb, colCount, s, r));

                    return 1;
                })))))))))));

        dispatcher.register(Commands.m_82127_("cws-particles-clear")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .then(Commands.m_82129_("id", StringArgumentType.word())
                .suggests(ACTIVE_IDS)
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                    String id = StringArgumentType.getString(ctx, "id");
                    CompoundTag allAuras = target.getPersistentData().m_128469_("cws_auras");
                    // An unknown id changes nothing and sends no packet, yet the command still
                    // returns 1.
                    if (allAuras.m_128441_(id)) {
                        allAuras.m_128473_(id);
                        target.getPersistentData().m_128365_("cws_auras", allAuras);
                        // Action 1 only needs the id; the empty strings and zeros just fill the
                        // packet's unused fields.
                        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), 
                            new SyncAuraPacket(1, target.m_20148_(), id, "", "", "", 0, 0, 0, 0));
                    }
                    return 1;
                }))
                .executes(ctx -> {
                    // Runs when the command ends after the target with no id. The whole cws_auras
                    // entry is removed and action 2 is sent with the id field set to all.
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                    target.getPersistentData().m_128473_("cws_auras");
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), 
                        new SyncAuraPacket(2, target.m_20148_(), "all", "", "", "", 0, 0, 0, 0));
                    return 1;
                })));
    }
}
