package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The client's copy of the Critter feed, replaced by every CritterSyncPacket.
 */
public class CritterManager {
    /**
     * This is shared mutable state. getSortedFeed copies before sorting, so the stored order is
     * never changed.
     */
    public static final List<CritterData.Post> GLOBAL_FEED = new ArrayList<>();

    /**
     * Sort modes: 0 newest first, 1 most liked, 2 most comments. A non-null author keeps only that
     * author's posts.
     */
    public static List<CritterData.Post> getSortedFeed(int sortMode, String author) {
        List<CritterData.Post> posts = new ArrayList<>();
        for (CritterData.Post post : GLOBAL_FEED) {
            if (author == null || post.author.equals(author)) posts.add(post);
        }
        // Any mode other than 1 or 2 sorts by time.
        Comparator<CritterData.Post> order = switch (sortMode) {
            case 1 -> Comparator.comparingInt((CritterData.Post post) -> post.likes.size());
            case 2 -> Comparator.comparingInt((CritterData.Post post) -> post.comments.size());
            default -> Comparator.comparingLong((CritterData.Post post) -> post.timestamp);
        };
        // Reversed makes it descending. List.sort is stable, so ties keep their GLOBAL_FEED order.
        posts.sort(order.reversed());
        return posts;
    }
}
