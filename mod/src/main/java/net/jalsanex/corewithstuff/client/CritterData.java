/*
 * Holds Critter posts with their likes, retweets and comments, and turns each post into a compound
 * tag and back. toNBT and fromNBT use the same keys, so a post written by one reads back with the
 * same fields. Likes and retweets travel as string lists, and comments travel as small compounds
 * of author and text.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Critter posts and their comments, kept by the server in critter_data and sent to clients as NBT.
 */
public class CritterData {

    public static class Post {
        public UUID id;
        public String author;
        public String content;
        public String imageUrl;
        public long timestamp;
        /**
         * Names are kept in insertion order and duplicates are not filtered here. The size of
         * likes is what CritterManager ranks by in its most-liked sort.
         */
        public List<String> likes = new ArrayList<>();
        public List<String> retweets = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();

        /**
         * A null imageUrl is stored as an empty string, so a post built without an image carries
         * an empty ImageUrl rather than null.
         */
        public Post(UUID id, String author, String content, String imageUrl, long timestamp) {
            this.id = id;
            this.author = author;
            this.content = content;
            this.imageUrl = imageUrl == null ? "" : imageUrl;
            this.timestamp = timestamp;
        }

        public CompoundTag toNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", id);
            tag.m_128359_("Author", author);
            tag.m_128359_("Content", content);
            tag.m_128359_("ImageUrl", imageUrl);
            tag.m_128356_("Time", timestamp);
            tag.m_128365_("Likes", names(likes));
            tag.m_128365_("Retweets", names(retweets));
            // Each comment becomes a compound with Author and Text keys, which fromNBT reads back
            // under the same keys.
            ListTag commentList = new ListTag();
            for (Comment comment : comments) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Author", comment.author);
                entry.m_128359_("Text", comment.text);
                commentList.add(entry);
            }
            tag.m_128365_("Comments", commentList);
            return tag;
        }

        public static Post fromNBT(CompoundTag tag) {
            Post post = new Post(tag.m_128342_("Id"), tag.m_128461_("Author"), tag.m_128461_("Content"),
                    tag.m_128461_("ImageUrl"), tag.m_128454_("Time"));
            // 8 is the string tag type, 10 the compound tag type.
            ListTag likeList = tag.m_128437_("Likes", 8);
            for (int i = 0; i < likeList.size(); i++) post.likes.add(likeList.m_128778_(i));
            ListTag retweetList = tag.m_128437_("Retweets", 8);
            for (int i = 0; i < retweetList.size(); i++) post.retweets.add(retweetList.m_128778_(i));
            ListTag commentList = tag.m_128437_("Comments", 10);
            // Comment entries are rebuilt in list order, so comment order survives a round trip
            // through the tag.
            for (int i = 0; i < commentList.size(); i++) {
                CompoundTag entry = commentList.m_128728_(i);
                post.comments.add(new Comment(entry.m_128461_("Author"), entry.m_128461_("Text")));
            }
            return post;
        }

        private static ListTag names(List<String> values) {
            ListTag list = new ListTag();
            for (String value : values) list.add(StringTag.m_129297_(value));
            return list;
        }
    }

    public static class Comment {
        public String author;
        public String text;

        public Comment(String author, String text) {
            this.author = author;
            this.text = text;
        }
    }
}
