/*
 * Keeps the server-side state of group calls in three static maps, all keyed by player name. An
 * invite puts the inviter into a room, creating the room if needed, and records the invite against
 * the target. Accepting moves the target into the inviter's room and tells every member the new
 * roster. Declining tells the inviter. Leaving removes the player, and a room left with one member
 * is dissolved. Every client message is a PhoneRingPacket with a value of 0, 1 or 2.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public class ServerCallManager {
    /**
     * Room id to the ordered names of its members.
     */
    public static final Map<UUID, List<String>> CALL_ROOMS = new HashMap<>();
    /**
     * Player name to the room that player is in; a player can be in at most one room here.
     */
    public static final Map<String, UUID> PLAYER_ROOMS = new HashMap<>();
    /**
     * Target name to inviter name, so a newer invite to the same target replaces the older one.
     */
    public static final Map<String, String> PENDING_INVITES = new HashMap<>();


    public static void invitePlayer(ServerPlayer sender, ServerPlayer target) {
        String senderIgn = sender.m_6302_();
        String targetIgn = target.m_6302_();

        // The inviter's existing room is reused, so invites from someone already in a call add
        // people to that call.
        UUID room = PLAYER_ROOMS.get(senderIgn);
        if (room == null) {
            room = UUID.randomUUID();
            CALL_ROOMS.put(room, new ArrayList<>(List.of(senderIgn)));
            PLAYER_ROOMS.put(senderIgn, room);
        }

        // The target's own room membership is not checked here.
        PENDING_INVITES.put(targetIgn, senderIgn);
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target), new PhoneRingPacket(senderIgn, 0, room.toString()));
    }

    public static void acceptCall(ServerPlayer player) {
        String ign = player.m_6302_();
        String inviter = PENDING_INVITES.remove(ign);
        // Nothing happens if the inviter has left their room since inviting, though the invite is
        // still used up.
        if (inviter != null && PLAYER_ROOMS.containsKey(inviter)) {
            UUID room = PLAYER_ROOMS.get(inviter);
            CALL_ROOMS.get(room).add(ign);
            PLAYER_ROOMS.put(ign, room);
            broadcastRoomState(room, player.f_8924_);
        }
    }

    public static void declineCall(ServerPlayer player) {
        String ign = player.m_6302_();
        String inviter = PENDING_INVITES.remove(ign);
        // Only the inviter is notified, and the room created for them by invitePlayer remains.
        if (inviter != null) {
            ServerPlayer inviterPlayer = player.f_8924_.m_6846_().m_11255_(inviter);
            if (inviterPlayer != null) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> inviterPlayer), new PhoneRingPacket(ign, 2, ""));
            }
        }
    }

    public static void leaveCall(ServerPlayer player) {
        String ign = player.m_6302_();
        UUID room = PLAYER_ROOMS.remove(ign);
        if (room != null) {
            List<String> roomPlayers = CALL_ROOMS.get(room);
            if (roomPlayers != null) {
                roomPlayers.remove(ign);
                // With [A, B], when B leaves, A is removed from PLAYER_ROOMS, gets value 2 with
                // B's name, and the room is deleted. With [A, B, C], when B leaves, A and C
                // receive "A,C".
                if (roomPlayers.size() <= 1) {
                    if (roomPlayers.size() == 1) {
                        String lastPlayer = roomPlayers.get(0);
                        PLAYER_ROOMS.remove(lastPlayer);
                        ServerPlayer last = player.f_8924_.m_6846_().m_11255_(lastPlayer);
                        if (last != null) {
                            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> last), new PhoneRingPacket(ign, 2, ""));
                        }
                    }
                    CALL_ROOMS.remove(room);
                } else {
                    broadcastRoomState(room, player.f_8924_);
                }
            }
        }
    }

    /**
     * Every member still online receives the comma-joined roster and the room id with value 1, and
     * offline names are skipped.
     */
    private static void broadcastRoomState(UUID room, net.minecraft.server.MinecraftServer server) {
        List<String> players = CALL_ROOMS.get(room);
        if (players == null) return;
        String joinedNames = String.join(",", players);
        for (String ign : players) {
            ServerPlayer p = server.m_6846_().m_11255_(ign);
            if (p != null) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new PhoneRingPacket(joinedNames, 1, room.toString()));
            }
        }
    }
}
