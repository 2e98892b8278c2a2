/*
 * Client-side cache of one phone item's missed-call list, tied to the phone id last passed to
 * load. load reads the "Calls" list from the stack's "QuiziaData" tag. addMissed and markAllSeen
 * change the cache and write the whole list back through QuiziaPhoneStorage. Every public method
 * synchronizes on the class because the three static fields are shared. IDS always holds exactly
 * the ids in ENTRIES and is used to reject duplicates.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

public final class PhoneCallHistory {
    public record Entry(String id, String caller, long timestamp, boolean seen) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static final Set<String> IDS = new HashSet<>();
    private static String loadedPhoneId = "";

    private PhoneCallHistory() {
    }

    public static synchronized void load(ItemStack stack) {
        String phoneId = QuiziaPhoneIdentity.id(stack);
        // Reloading the same phone does nothing, so later changes to that stack are not re-read
        // until a phone with a different id is loaded.
        if (phoneId.equals(loadedPhoneId)) return;
        loadedPhoneId = phoneId;
        ENTRIES.clear();
        IDS.clear();
        // A phone that is not ready still becomes the loaded phone, with an empty history.
        if (!QuiziaPhoneIdentity.isReady(stack)) return;
        CompoundTag data = stack.m_41784_().m_128469_("QuiziaData");
        ListTag list = data.m_128437_("Calls", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag tag = list.m_128728_(index);
            String id = tag.m_128461_("Id");
            String caller = QuiziaPhoneIdentity.normalizeNumber(tag.m_128461_("Caller"));
            // A call is skipped when its id is blank, its caller is not a number after
            // normalizing, or its id was already seen (IDS.add returns false).
            if (id.isBlank() || !QuiziaPhoneIdentity.isNumber(caller) || !IDS.add(id)) continue;
            ENTRIES.add(new Entry(id, caller, tag.m_128454_("Time"), tag.m_128471_("Seen")));
        }
        // Newest first. load does not enforce the 100-entry cap; only addMissed trims.
        ENTRIES.sort(Comparator.comparingLong(Entry::timestamp).reversed());
    }

    public static synchronized void addMissed(String id, String caller, long timestamp) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(caller);
        if (id == null || id.isBlank() || !QuiziaPhoneIdentity.isNumber(normalized) || !IDS.add(id)) return;
        // A timestamp of zero or below is replaced with the current time. The new call goes to the
        // front, which treats it as the newest.
        ENTRIES.add(0, new Entry(id, normalized, timestamp <= 0L ? Instant.now().toEpochMilli() : timestamp, false));
        // Drops the oldest entries from the tail beyond 100. Removing their ids lets the same id
        // be added again later.
        while (ENTRIES.size() > 100) {
            Entry removed = ENTRIES.remove(ENTRIES.size() - 1);
            IDS.remove(removed.id());
        }
        save();
    }

    public static synchronized List<Entry> recent() {
        // Returns an unmodifiable snapshot of immutable records, so callers cannot change the
        // cache.
        return List.copyOf(ENTRIES);
    }

    public static synchronized int unseenCount() {
        int count = 0;
        for (Entry entry : ENTRIES) {
            if (!entry.seen()) count++;
        }
        return count;
    }

    public static synchronized void markAllSeen() {
        boolean changed = false;
        for (int index = 0; index < ENTRIES.size(); index++) {
            Entry entry = ENTRIES.get(index);
            if (entry.seen()) continue;
            // Records are immutable, so the seen flag is changed by swapping in a new record.
            ENTRIES.set(index, new Entry(entry.id(), entry.caller(), entry.timestamp(), true));
            changed = true;
        }
        // Skips the storage write when every entry was already seen.
        if (changed) save();
    }

    private static void save() {
        ListTag list = new ListTag();
        for (Entry entry : ENTRIES) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", entry.id());
            tag.m_128359_("Caller", entry.caller());
            tag.m_128356_("Time", entry.timestamp());
            tag.m_128379_("Seen", entry.seen());
            list.add(tag);
        }
        // Replaces the stored list as a whole, so entries that load dropped are gone from storage
        // after the next save.
        QuiziaPhoneStorage.update(data -> data.m_128365_("Calls", list));
    }
}
