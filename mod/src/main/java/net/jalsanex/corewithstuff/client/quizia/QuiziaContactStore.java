/*
 * Holds the active phone's contacts in memory, keyed by normalized number in insertion order, and
 * writes the whole list back to phone storage after each change. load(stack) reads the stack's NBT
 * only when its phone id differs from the last one loaded. Repeated loads of the same phone
 * therefore do not undo edits made through merge, replace or remove. Lookups turn typed text into
 * a number by trying an exact number, then an exact name, then a unique name prefix.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

public final class QuiziaContactStore {
    private static final Map<String, Contact> CONTACTS = new LinkedHashMap<>();
    private static String loadedPhoneId = "";

    public record Contact(String handle, String displayName) {
    }

    private QuiziaContactStore() {
    }

    public static synchronized void load(ItemStack stack) {
        String phoneId = QuiziaPhoneIdentity.id(stack);
        // The id is recorded before the ready check, so a phone that is not ready yields an empty
        // map and is not reread until another id is loaded.
        if (phoneId.equals(loadedPhoneId)) return;
        loadedPhoneId = phoneId;
        CONTACTS.clear();
        if (!QuiziaPhoneIdentity.isReady(stack)) return;

        CompoundTag data = stack.m_41784_().m_128469_("QuiziaData");
        // Reads the Contacts list from the QuiziaData compound, keeping only compound entries (NBT
        // type 10). Entries whose number fails to normalize are skipped, and blank names are
        // replaced by the formatted number.
        ListTag list = data.m_128437_("Contacts", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String number = QuiziaPhoneIdentity.normalizeNumber(entry.m_128461_("Number"));
            if (!QuiziaPhoneIdentity.isNumber(number)) continue;
            String name = entry.m_128461_("Name").trim();
            CONTACTS.put(number,
                    new Contact(number, name.isBlank() ? QuiziaPhoneIdentity.formatNumber(number) : name));
        }
    }

    public static synchronized void merge(String number, String displayName) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        if (!QuiziaPhoneIdentity.isNumber(normalized)) return;
        String display = displayName == null || displayName.isBlank()
                ? QuiziaPhoneIdentity.formatNumber(normalized)
                : displayName.trim();
        // Overwriting an existing number keeps its original position, because LinkedHashMap
        // insertion order ignores re-insertion.
        CONTACTS.put(normalized, new Contact(normalized, display));
        save();
    }

    public static synchronized void replace(List<Contact> contacts) {
        CONTACTS.clear();
        // If two entries normalize to the same number, the later name wins but the first position
        // is kept.
        for (Contact contact : contacts) {
            String normalized = QuiziaPhoneIdentity.normalizeNumber(contact.handle());
            if (!QuiziaPhoneIdentity.isNumber(normalized)) continue;
            String display = contact.displayName() == null || contact.displayName().isBlank()
                    ? QuiziaPhoneIdentity.formatNumber(normalized)
                    : contact.displayName().trim();
            CONTACTS.put(normalized, new Contact(normalized, display));
        }
        save();
    }

    public static synchronized void remove(String number) {
        // Saves only when something was actually removed, which avoids a storage write and an
        // access refresh.
        if (CONTACTS.remove(QuiziaPhoneIdentity.normalizeNumber(number)) != null) {
            save();
        }
    }

    public static synchronized List<Contact> all() {
        return new ArrayList<>(CONTACTS.values());
    }

    public static synchronized List<String> handles() {
        return new ArrayList<>(CONTACTS.keySet());
    }

    public static synchronized String resolve(String value) {
        String raw = value == null ? "" : value.trim();
        String normalized = QuiziaPhoneIdentity.normalizeNumber(raw);
        if (QuiziaPhoneIdentity.isNumber(normalized)) return normalized;

        // The first exact name match in insertion order wins, ignoring case.
        for (Contact contact : CONTACTS.values()) {
            if (contact.displayName().equalsIgnoreCase(raw)) {
                return contact.handle();
            }
        }

        // A name prefix only resolves when exactly one contact matches it
        String found = "";
        for (Contact contact : CONTACTS.values()) {
            if (contact.displayName().toLowerCase().startsWith(raw.toLowerCase())) {
                if (!found.isBlank()) return "";
                found = contact.handle();
            }
        }
        return found;
    }

    public static synchronized Contact suggestion(String value) {
        String raw = value == null ? "" : value.trim().toLowerCase();
        if (raw.isBlank()) return null;
        String digits = QuiziaPhoneIdentity.normalizeNumber(raw);
        for (Contact contact : CONTACTS.values()) {
            // Returns the first contact in insertion order whose name starts with the text, or
            // whose number starts with the text's digits. Blank input gets null.
            if (contact.displayName().toLowerCase().startsWith(raw)
                    || (!digits.isEmpty() && contact.handle().startsWith(digits))) {
                return contact;
            }
        }
        return null;
    }

    public static synchronized String displayName(String number) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        Contact contact = CONTACTS.get(normalized);
        return contact == null ? QuiziaPhoneIdentity.formatNumber(normalized) : contact.displayName();
    }

    private static void save() {
        ListTag list = new ListTag();
        for (Contact contact : CONTACTS.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Number", contact.handle());
            entry.m_128359_("Name", contact.displayName());
            list.add(entry);
        }

        // Hands storage a callback that replaces the whole Contacts list, then refreshes location
        // access, since the contact set may have changed.
        QuiziaPhoneStorage.update(data -> data.m_128365_("Contacts", list));
        QuiziaNetworkClient.refreshLocationAccess();
    }
}
