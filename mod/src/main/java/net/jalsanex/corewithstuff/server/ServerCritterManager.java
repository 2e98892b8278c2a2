/*
 * Keeps a shared feed of posts on the server, applies player actions to it and pushes the whole
 * feed to clients. handleAction reads the stored feed through get and applies one action: POST,
 * DELETE, DELETE_COMMENT, LIKE, RETWEET or COMMENT. Only when the feed actually changed does it
 * flag the data and call broadcastFeed for every player. syncPlayerOnJoin sends the same Posts tag
 * to one player only. Ownership is checked by comparing name strings, and admin rights come from
 * CritterAdminCommand.ADMINS, keyed by player UUID.
 */
package net.jalsanex.corewithstuff.server;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.CritterData;
import net.jalsanex.corewithstuff.network.CritterSyncPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class ServerCritterManager {

    public static CritterSavedData get(MinecraftServer server) {
        // The stored feed lives under the key critter_data: load rebuilds it from a saved tag, and
        // the no-argument constructor makes an empty one when none exists.
        return server.m_129783_().m_8895_().m_164861_(CritterSavedData::load, CritterSavedData::new, "critter_data");
    }

    /**
     * Every action but POST needs idStr to parse as a UUID. A bad id or number throws inside its
     * try and is dropped, leaving changed false. An unknown action changes nothing.
     */
    public static void handleAction(ServerPlayer player, String action, String idStr, String content, String extra) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        CritterSavedData data = get(server);
        String author = player.m_7755_().getString();
        boolean isAdmin = CritterAdminCommand.ADMINS.contains(player.m_20148_());
        boolean changed = false;

        if (action.equals("POST")) {
            // The app's text box holds 60 characters and its image URL box 100; longer is refused.
            if (content.length() > 60 || extra.length() > 100) return;
            CritterData.Post newPost = new CritterData.Post(UUID.randomUUID(), author, content, extra, System.currentTimeMillis());
            // Inserting at index 0 keeps the feed newest-first, so when a 501st post arrives, the
            // entry at index 500 (the oldest) is removed.
            data.posts.add(0, newPost);
            if (data.posts.size() > 500) data.posts.remove(data.posts.size() - 1);
            changed = true;
        }
        else if (action.equals("DELETE")) {
            try {
                UUID id = UUID.fromString(idStr);
                // removeIf reports true only when a post matched both the id and the permission
                // test, so a delete by someone else changes nothing.
                changed = data.posts.removeIf(p -> p.id.equals(id) && (isAdmin || p.author.equals(author)));
            } catch (Exception ignored) {}
        }
        else if (action.equals("DELETE_COMMENT")) {
            try {
                UUID id = UUID.fromString(idStr);
                // For this action extra carries the comment index as text; a non-number throws and
                // the action is ignored.
                int index = Integer.parseInt(extra);
                for (CritterData.Post p : data.posts) {
                    if (p.id.equals(id)) {
                        // The index is the comment's place when its ✖ was clicked; once a comment before it is
                        // removed it points at another one, so the comment is then found again by its text.
                        if (index < 0 || index >= p.comments.size() || !p.comments.get(index).text.equals(content))
                            index = p.comments.stream().map(comment -> comment.text).toList().indexOf(content);
                        if (index >= 0 && index < p.comments.size()) {
                            CritterData.Comment c = p.comments.get(index);
                            // A comment may be removed by an admin, by the comment's author or by
                            // the author of the post it sits under.
                            if (isAdmin || c.author.equals(author) || p.author.equals(author)) {
                                p.comments.remove(index);
                                changed = true;
                            }
                        }
                        break;
                    }
                }
            } catch (Exception ignored) {}
        }
        else if (action.equals("LIKE") || action.equals("RETWEET")) {
            try {
                UUID id = UUID.fromString(idStr);
                for (CritterData.Post p : data.posts) {
                    if (p.id.equals(id)) {
                        List<String> listToModify = action.equals("LIKE") ? p.likes : p.retweets;
                        // Toggles membership: a second LIKE from the same name removes the first,
                        // so a name appears in the list at most once.
                        if (listToModify.contains(author)) listToModify.remove(author);
                        else listToModify.add(author);
                        changed = true;
                        break;
                    }
                }
            } catch (Exception ignored) {}
        }
        else if (action.equals("COMMENT")) {
            if (content.length() > 60) return; // the app's text box holds 60 characters
            try {
                UUID id = UUID.fromString(idStr);
                for (CritterData.Post p : data.posts) {
                    if (p.id.equals(id)) {
                        p.comments.add(new CritterData.Comment(author, content));
                        changed = true;
                        break;
                    }
                }
            } catch (Exception ignored) {}
        }

        // Nothing is saved or sent unless a branch changed the feed.
        if (changed) {
            data.m_77762_();
            broadcastFeed(server, data);
        }
    }

    /**
     * Serializes every post in feed order under "Posts" and sends the full list to all players,
     * not just the change.
     */
    public static void broadcastFeed(MinecraftServer server, CritterSavedData data) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (CritterData.Post p : data.posts) {
            list.add(p.toNBT());
        }
        tag.m_128365_("Posts", list);

        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new CritterSyncPacket(tag));
    }

    public static void syncPlayerOnJoin(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        CritterSavedData data = get(server);
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (CritterData.Post p : data.posts) {
            list.add(p.toNBT());
        }
        tag.m_128365_("Posts", list);

        // Uses the same tag shape as broadcastFeed, so one client handler reads both.
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new CritterSyncPacket(tag));
    }
}
