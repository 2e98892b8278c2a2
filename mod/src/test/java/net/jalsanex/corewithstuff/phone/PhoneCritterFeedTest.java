/*
 * Builds two posts, pushes each through toNBT and fromNBT into the static GLOBAL_FEED, then checks
 * that ids, likes and comments survive and how getSortedFeed orders and filters them.
 */
package net.jalsanex.corewithstuff.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.jalsanex.corewithstuff.client.CritterData;
import net.jalsanex.corewithstuff.client.CritterManager;

/** phone-13 rules: the feed survives the NBT trip of CritterSyncPacket and sorts as the Critter app asks. */
class PhoneCritterFeedTest {

    @Test
    void feedSurvivesSyncAndSorts() {
        CritterData.Post old = new CritterData.Post(UUID.randomUUID(), "alice", "first", "", 1000L);
        old.likes.add("bob");
        old.likes.add("carol");
        CritterData.Post recent = new CritterData.Post(UUID.randomUUID(), "bob", "second", "http://127.0.0.1/a.png", 2000L);
        recent.comments.add(new CritterData.Comment("alice", "nice"));

        // GLOBAL_FEED is static and shared across tests; clearing it makes indices 0 and 1 the old
        // and recent copies.
        CritterManager.GLOBAL_FEED.clear();
        for (CritterData.Post post : List.of(old, recent)) CritterManager.GLOBAL_FEED.add(CritterData.Post.fromNBT(post.toNBT()));

        CritterData.Post copy = CritterManager.GLOBAL_FEED.get(0);
        assertEquals(old.id, copy.id);
        assertEquals(List.of("bob", "carol"), copy.likes);
        assertEquals("nice", CritterManager.GLOBAL_FEED.get(1).comments.get(0).text);

        // Mode 0 puts "second" (timestamp 2000) first; mode 1 puts "first" (two likes against
        // none) first.
        assertEquals("second", CritterManager.getSortedFeed(0, null).get(0).content);
        assertEquals("first", CritterManager.getSortedFeed(1, null).get(0).content);
        assertEquals("second", CritterManager.getSortedFeed(2, null).get(0).content);
        // Only recent comes back for "bob", even though bob also liked old, so the filter goes by
        // author and not by likes.
        assertEquals(List.of(recent.id), CritterManager.getSortedFeed(0, "bob").stream().map(post -> post.id).toList());
    }
}
