/*
 * Builds the `/cws-staff` command tree, through which staff players toggle their title, toggle an
 * aura and set their title colour. Each setting is stored in the player's Forge persistent NBT
 * under a `cws_` key. After every change the full state (title on/off, colour, aura on/off) is
 * sent in a `SyncStaffDataPacket` to the player and everyone tracking them, so clients always
 * receive every field together. The command is not subscribed to an event here, so `register` must
 * be called with the dispatcher during command registration.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncStaffDataPacket;
import net.jalsanex.corewithstuff.staff.StaffManager;

public class StaffCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cws-staff")
                .requires(source -> {
                    // Getting the player throws for non-player sources; the catch turns that into
                    // a plain denial instead of an error.
                    try {
                        ServerPlayer player = source.m_81375_();
                        if (!FMLEnvironment.production && player.m_7755_().getString().equals("Dev")) return true;
                        return StaffManager.isStaff(player.m_20148_());
                    } catch (Exception e) { return false; }
                })

                .then(Commands.m_82127_("toggle") // Sadece Title'ı açıp kapatır
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // The old value is read once and negated for the NBT write, the packet
                            // and the message alike, so all three agree.
                            boolean current = StaffManager.isTitleEnabled(player);
                            player.getPersistentData().m_128379_("cws_staff_enabled", !current);
                            // The display name is refreshed after the NBT write so that name
                            // formatting is recomputed with the new title state.
                            player.refreshDisplayName();
                            // The packet carries the new title flag plus the current colour and
                            // aura state from `StaffManager`, so client copies stay complete.
                            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), 
                                new SyncStaffDataPacket(player.m_20148_(), !current, StaffManager.getTitleColor(player), StaffManager.isAuraEnabled(player)));
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Staff title toggled: " + !current), false);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("aura") // Aurayı açıp kapatır (Sadece Owner)
                        .requires(source -> {
                            try { return StaffManager.isOwner(source.m_81375_().m_20148_()); } catch (Exception e) { return false; }
                        })
                        .then(Commands.m_82127_("toggle")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    boolean current = StaffManager.isAuraEnabled(player);
                                    // The aura flag does not change the name, so there is no
                                    // display-name refresh here, unlike the title and colour
                                    // branches.
                                    player.getPersistentData().m_128379_("cws_aura_enabled", !current);
                                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), 
                                        new SyncStaffDataPacket(player.m_20148_(), StaffManager.isTitleEnabled(player), StaffManager.getTitleColor(player), !current));
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Creator aura toggled: " + !current), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("color")
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // The reset colour comes from `StaffManager`'s per-UUID
                                    // default and is written back into NBT rather than the key
                                    // being removed.
                                    int defaultColor = StaffManager.getDefaultColor(player.m_20148_());
                                    player.getPersistentData().m_128405_("cws_staff_color", defaultColor);
                                    player.refreshDisplayName();
                                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), 
                                        new SyncStaffDataPacket(player.m_20148_(), StaffManager.isTitleEnabled(player), defaultColor, StaffManager.isAuraEnabled(player)));
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Staff title color reset to default!"), false);
                                    return 1;
                                })
                        )
                        .then(Commands.m_82129_("hex_color", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // A leading `#` is stripped so that both "#FF8800" and
                                    // "FF8800" parse, each to 16746496.
                                    String hex = StringArgumentType.getString(ctx, "hex_color").replace("#", "");
                                    try {
                                        // `Integer.parseInt` rejects non-hex text and values above
                                        // 7FFFFFFF (e.g. an 8-digit "FFFFFFFF"), which end in the
                                        // error branch below.
                                        int color = Integer.parseInt(hex, 16);
                                        player.getPersistentData().m_128405_("cws_staff_color", color);
                                        player.refreshDisplayName();
                                        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), 
                                            new SyncStaffDataPacket(player.m_20148_(), StaffManager.isTitleEnabled(player), color, StaffManager.isAuraEnabled(player)));
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Staff title color updated!"), false);
                                    } catch (NumberFormatException e) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Invalid Hex Color!"));
                                        // On a parse failure nothing is written or sent, and 0
                                        // reports failure.
                                        return 0;
                                    }
                                    return 1;
                                })
                        )
                )
        );
    }
}
