/*
 * Keeps the client's chat history in static collections keyed by contact name. addMessage appends
 * a display line prefixed with the speaker, records contacts in first-seen order without
 * duplicates, and counts incoming lines as unread. load rebuilds everything from the phone stack's
 * tag. These collections are shared mutable state; the home screen badge reads them through
 * getTotalUnread.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class PhoneMessages {
    public static final Map<String, List<String>> CHATS = new HashMap<>();
    public static final Map<String, Integer> UNREAD_COUNTS = new HashMap<>();
    public static final List<String> CONTACTS = new ArrayList<>();

    public static void addMessage(String contactName, String message, boolean isMe) {
        CHATS.putIfAbsent(contactName, new ArrayList<>());

        if (!CONTACTS.contains(contactName)) {
            CONTACTS.add(contactName);
        }

        // The prefix is stored inside the line, so each chat list holds ready-to-show strings.
        String prefix = isMe ? "You: " : contactName + ": ";
        CHATS.get(contactName).add(prefix + message);

        if (!isMe) {
            // Only incoming lines are counted; for example, two incoming lines from one contact
            // give an unread count of 2.
            UNREAD_COUNTS.put(contactName, UNREAD_COUNTS.getOrDefault(contactName, 0) + 1);
        }
    }

    /**
     * Replaces the chats with those stored in the phone's QuiziaData "Messages" list of
     * {Contact, Text, Me} entries.
     */
    public static void load(ItemStack stack) {
        CHATS.clear();
        UNREAD_COUNTS.clear();
        CONTACTS.clear();
        ListTag list = stack.m_41784_().m_128469_("QuiziaData").m_128437_("Messages", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            addMessage(entry.m_128461_("Contact"), entry.m_128461_("Text"), entry.m_128471_("Me"));
        }
        // Cleared again after replaying, because addMessage counted the loaded incoming lines;
        // stored history therefore starts as read.
        UNREAD_COUNTS.clear();
    }

    public static List<String> getChat(String contactName) {
        // A contact with no chat gets a fresh empty list that is not stored, so adding to it
        // creates no chat.
        return CHATS.getOrDefault(contactName, new ArrayList<>());
    }

    public static void markAsRead(String contactName) {
        // Sets 0 instead of removing the entry, and a 0 adds nothing to getTotalUnread.
        UNREAD_COUNTS.put(contactName, 0);
    }

    public static int getUnreadCount(String contactName) {
        return UNREAD_COUNTS.getOrDefault(contactName, 0);
    }

    public static int getTotalUnread() {
        return UNREAD_COUNTS.values().stream().mapToInt(Integer::intValue).sum();
    }
}
