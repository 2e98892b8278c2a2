/*
 * Decides, from one fixed owner id and a fixed set of staff ids, who counts as owner or staff. It
 * combines that with values stored in each player's persistent data to give title state, aura
 * state, color, title text and tab prefix. The owner counts as staff through isStaff. Owner-only
 * checks come first, so any id that is not the owner gets the staff variant of each value.
 */
package net.jalsanex.corewithstuff.staff;

import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class StaffManager {

    // hardcoded unique player ids
    public static final UUID OWNER_UUID = UUID.fromString("99cfa82c-e484-409f-bb7d-a44fd03da20c");
    /**
     * Set.of gives an unmodifiable set, so adding staff means editing this list. A duplicate entry
     * makes Set.of throw when the class loads. The owner id does not need to be listed, because
     * isStaff checks it separately.
     */
    public static final Set<UUID> STAFF_UUIDS = Set.of(
            UUID.fromString("e8b438b7-57a6-4dd4-a153-8de117096b8e"),
            UUID.fromString("beab2195-7f58-4c68-80ce-51eee0025e94"),
            UUID.fromString("813e373f-8e28-4583-8948-ee86eb7244d9"),
            UUID.fromString("b76f4e94-c726-401d-b055-81eb69d8f99f"),
            UUID.fromString("376d618b-7a92-4b3d-ab0a-45b30f1f5dfe"),
            UUID.fromString("668e9cef-070d-479d-a690-dba5c10e8be0"),
            UUID.fromString("bf25238b-e3c7-4ef3-8d7f-fe2372245b5f"),
            UUID.fromString("635f3e72-ba2c-402e-9fdc-cf22348d5578"),
            UUID.fromString("1abdbbd1-dedf-42b8-9867-472f67e8c076"),
            UUID.fromString("5084e6f3-8f54-43f1-8df5-1dca109e430f"),
            UUID.fromString("e9abcfd5-bf74-416f-b7c8-5c9d8966be98")
    );

    /**
     * OWNER_UUID.equals(null) is false, so a null id is never the owner.
     */
    public static boolean isOwner(UUID uuid) {
        return OWNER_UUID.equals(uuid);
    }

    public static boolean isStaff(UUID uuid) {
        // Set.of collections reject null, so a null id that gets past isOwner can throw
        // NullPointerException in contains.
        return isOwner(uuid) || STAFF_UUIDS.contains(uuid);
    }

    // is on title or not
    public static boolean isTitleEnabled(Player player) {
        // The stored flag only counts for staff, so a non-staff player with cws_staff_enabled set
        // to true still gets false.
        if (!isStaff(player.m_20148_())) return false;
        return player.getPersistentData().m_128471_("cws_staff_enabled");
    }

    // aura for owner
    public static boolean isAuraEnabled(Player player) {
        if (!isOwner(player.m_20148_())) return false; // only owner
        return player.getPersistentData().m_128471_("cws_aura_enabled");
    }

    /**
     * Only owner versus not-owner is decided here: every other id, staff or not, gets 0xFFD700.
     */
    public static int getDefaultColor(UUID uuid) {
        return isOwner(uuid) ? 0xFF0000 : 0xFFD700; // puts default colors
    }

    // returns the stored color, or the default one if none is stored
    public static int getTitleColor(Player player) {
        // Unlike isTitleEnabled, this method has no staff check, so it returns a stored color for
        // any player.
        if (!player.getPersistentData().m_128441_("cws_staff_color")) {
            return getDefaultColor(player.m_20148_());
        }
        return player.getPersistentData().m_128451_("cws_staff_color");
    }

    //returns the custom text
    public static String getTitleText(UUID uuid) {
        return isOwner(uuid) ? "✦ Creator of Stuff ✦" : "✦ Staff of Stuff ✦";
    }

    /**
     * The returned text ends in a space so that a name appended after it stays separated.
     */
    public static String getTabPrefix(UUID uuid) {
        return isOwner(uuid) ? "[Creator of Stuff] " : "[Staff of Stuff] ";
    }
}
