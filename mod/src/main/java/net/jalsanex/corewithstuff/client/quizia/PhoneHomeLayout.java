/*
 * Manages a phone home-screen layout of apps and widgets on a 4×6 cell grid, stored as the
 * "HomeLayoutV2" list. Every read rebuilds the layout from storage. It uses the stored list if
 * present, otherwise it migrates the older "HomeApps"/"HomeWidgets" lists and saves the result.
 * The list is then sanitized: unknown or duplicate ids are dropped, sizes and positions are
 * clamped, missing defaults are added and overlaps are resolved. Mutators fetch that fresh list,
 * edit the mutable Entry fields, re-resolve and save the whole list. Entry objects handed out are
 * therefore detached: changing them has no effect unless they pass through a saving method.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class PhoneHomeLayout {
    public static final int GRID_COLUMNS = 4;
    public static final int GRID_ROWS = 6;
    /**
     * Order matters: defaultEntries lays these out row by row from index 0.
     */
    public static final List<String> DEFAULT_APPS = List.of("arcade", "settings", "messages",
            "critter", "camera", "gallery", "contacts", "maps");
    /**
     * Known ids that start hidden; they count as apps because they are not in DEFAULT_WIDGETS.
     */
    public static final List<String> DRAWER_APPS = List.of("calculator");
    /**
     * Membership in this list is what marks an id as a widget everywhere, including when stored
     * data is read.
     */
    public static final List<String> DEFAULT_WIDGETS = List.of("clock", "status", "activity", "number",
            "weather", "location", "calendar", "dnd");
    private static final String LAYOUT_KEY = "HomeLayoutV2";

    private PhoneHomeLayout() {
    }

    /**
     * A rectangle on the grid, in cells: x and y are the top-left cell, and width and height its
     * span. Position, size and visibility are mutable only from inside PhoneHomeLayout.
     */
    public static final class Entry {
        private final String id;
        private final boolean widget;
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean visible;

        public Entry(String id, boolean widget, int x, int y, int width, int height, boolean visible) {
            this.id = id;
            this.widget = widget;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.visible = visible;
        }

        public Entry copy() {
            return new Entry(this.id, this.widget, this.x, this.y, this.width, this.height, this.visible);
        }

        public String id() {
            return this.id;
        }

        public boolean widget() {
            return this.widget;
        }

        public int x() {
            return this.x;
        }

        public int y() {
            return this.y;
        }

        public int width() {
            return this.width;
        }

        public int height() {
            return this.height;
        }

        public boolean visible() {
            return this.visible;
        }
    }

    /**
     * readStored returns null rather than an empty list when no layout is stored, which is what
     * triggers migration. A stored but empty list still gets every default added back by sanitize.
     */
    public static List<Entry> entries() {
        List<Entry> loaded = readStored();
        if (loaded == null) loaded = migrateLegacy();
        return sanitize(loaded);
    }

    public static List<Entry> visibleEntries() {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : entries()) if (entry.visible) result.add(entry);
        // Row-major order, with id as the last tie-break so that entries sharing a cell still come
        // out in a stable order.
        result.sort(Comparator.comparingInt(Entry::y).thenComparingInt(Entry::x).thenComparing(Entry::id));
        return result;
    }

    /**
     * Searches a freshly built list, so the returned Entry is not the stored one. Returns null for
     * unknown ids.
     */
    public static Entry entry(String id) {
        for (Entry entry : entries()) if (entry.id.equals(id)) return entry;
        return null;
    }

    public static List<String> apps() {
        List<String> result = new ArrayList<>();
        for (Entry entry : visibleEntries()) if (!entry.widget) result.add(entry.id);
        return result;
    }

    public static List<String> widgets() {
        List<String> result = new ArrayList<>();
        for (Entry entry : visibleEntries()) if (entry.widget) result.add(entry.id);
        return result;
    }

    public static boolean widgetEnabled(String id) {
        Entry entry = entry(id);
        return entry != null && entry.widget && entry.visible;
    }

    /**
     * Ids that are not widgets are ignored silently.
     */
    public static void setWidgetEnabled(String id, boolean enabled) {
        if (DEFAULT_WIDGETS.contains(id)) setVisible(id, enabled);
    }

    /**
     * Hiding always succeeds and saves. Showing moves the entry to the free spot nearest its
     * current position, counting all other visible entries as occupied. If no spot fits, the
     * change is undone and false is returned without saving.
     */
    public static boolean setVisible(String id, boolean visible) {
        List<Entry> values = entries();
        Entry target = find(values, id);
        if (target == null) return false;
        if (!visible) {
            target.visible = false;
            save(values);
            return true;
        }
        target.visible = true;
        int[] free = findNearestFree(values, target, target.x, target.y, target.width, target.height);
        if (free == null) {
            target.visible = false;
            return false;
        }
        target.x = free[0];
        target.y = free[1];
        save(values);
        return true;
    }

    /**
     * Size is clamped before position so the box stays inside the grid. For example, a widget
     * asked for width 6 at x 3 becomes width 4 at x 0. resolveAround then keeps the target where
     * it is and moves or hides the others.
     */
    public static void place(String id, int x, int y, int width, int height) {
        List<Entry> values = entries();
        Entry target = find(values, id);
        if (target == null) return;
        target.visible = true;
        target.width = clamp(width, minWidth(target.widget), maxWidth(target.widget));
        target.height = clamp(height, minHeight(target.widget), maxHeight(target.widget));
        target.x = clamp(x, 0, GRID_COLUMNS - target.width);
        target.y = clamp(y, 0, GRID_ROWS - target.height);
        resolveAround(values, target);
        save(values);
    }

    public static void reset() {
        save(defaultEntries());
    }

    /**
     * Unknown ids fall through as their own label.
     */
    public static String appLabel(String id) {
        return switch (id) {
            case "arcade" -> "Arcade";
            case "settings" -> "Settings";
            case "messages" -> "Messages";
            case "critter" -> "Critter";
            case "camera" -> "Camera";
            case "gallery" -> "Gallery";
            case "contacts" -> "Contacts";
            case "maps" -> "Maps";
            case "calculator" -> "Calculator";
            default -> id;
        };
    }

    public static String widgetLabel(String id) {
        return switch (id) {
            case "clock" -> "Clock";
            case "status" -> "Network";
            case "activity" -> "Activity";
            case "number" -> "Phone number";
            case "weather" -> "Weather";
            case "location" -> "Location";
            case "calendar" -> "Calendar";
            case "dnd" -> "Do not disturb";
            default -> id;
        };
    }

    /**
     * Returns null when storage is unbound or the key does not hold an NBT list (tag type 9); its
     * elements are read as compounds (type 10).
     */
    private static List<Entry> readStored() {
        if (!QuiziaPhoneStorage.isBound()) return null;
        CompoundTag data = QuiziaPhoneStorage.data();
        if (!data.m_128425_(LAYOUT_KEY, 9)) return null;
        ListTag list = data.m_128437_(LAYOUT_KEY, 10);
        List<Entry> result = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            CompoundTag tag = list.m_128728_(index);
            String id = tag.m_128461_("Id");
            // Unknown ids are dropped here. The widget flag is never stored; it is always worked
            // out from the id.
            if (!isKnown(id)) continue;
            boolean widget = DEFAULT_WIDGETS.contains(id);
            result.add(new Entry(id, widget, tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("W"),
                    tag.m_128451_("H"), tag.m_128471_("Visible")));
        }
        return result;
    }

    /**
     * Positions come from the defaults; only visibility is taken from the old lists. The result is
     * saved, so the next read finds the new key. When storage is unbound, the defaults are
     * returned unsaved.
     */
    private static List<Entry> migrateLegacy() {
        List<Entry> result = defaultEntries();
        if (!QuiziaPhoneStorage.isBound()) return result;
        CompoundTag data = QuiziaPhoneStorage.data();
        Set<String> visibleApps = readLegacyList(data, "HomeApps", DEFAULT_APPS, false);
        // allowEmpty is true for widgets, so an old empty widget list hides every widget, while an
        // empty app list falls back to all default apps.
        Set<String> visibleWidgets = readLegacyList(data, "HomeWidgets", List.of("clock", "status", "activity", "number"), true);
        for (Entry entry : result) {
            if (entry.widget) entry.visible = visibleWidgets.contains(entry.id);
            else entry.visible = visibleApps.contains(entry.id);
        }
        save(result);
        return result;
    }

    /**
     * Returns the defaults when the key is absent; otherwise keeps only known string values, in
     * their stored order.
     */
    private static Set<String> readLegacyList(CompoundTag data, String key, List<String> defaults, boolean allowEmpty) {
        if (!data.m_128425_(key, 9)) return new LinkedHashSet<>(defaults);
        ListTag list = data.m_128437_(key, 8);
        Set<String> result = new LinkedHashSet<>();
        for (int index = 0; index < list.size(); index++) {
            String value = list.m_128778_(index);
            if (isKnown(value)) result.add(value);
        }
        if (result.isEmpty() && !allowEmpty) result.addAll(defaults);
        return result;
    }

    /**
     * The first occurrence of an id wins. Clamping works like place: an app stored at width 3, x 3
     * becomes width 2, x clamp(3, 0, 2) = 2. Defaults are added after the stored entries, and
     * resolveAll runs with no priority, so positions alone decide who keeps a contested cell.
     */
    private static List<Entry> sanitize(List<Entry> source) {
        Map<String, Entry> unique = new LinkedHashMap<>();
        for (Entry entry : source) {
            if (!isKnown(entry.id) || unique.containsKey(entry.id)) continue;
            boolean widget = DEFAULT_WIDGETS.contains(entry.id);
            int width = clamp(entry.width, minWidth(widget), maxWidth(widget));
            int height = clamp(entry.height, minHeight(widget), maxHeight(widget));
            int x = clamp(entry.x, 0, GRID_COLUMNS - width);
            int y = clamp(entry.y, 0, GRID_ROWS - height);
            unique.put(entry.id, new Entry(entry.id, widget, x, y, width, height, entry.visible));
        }
        for (Entry fallback : defaultEntries()) unique.putIfAbsent(fallback.id, fallback);
        List<Entry> result = new ArrayList<>(unique.values());
        resolveAll(result, null);
        return result;
    }

    /**
     * The target is claimed first and never moves. The other visible entries are then processed
     * one by one. Each keeps its place if it does not clash with entries already placed; otherwise
     * it moves to the nearest free spot, or is hidden if none exists. Earlier entries in the sort
     * therefore win over later ones.
     */
    private static void resolveAround(List<Entry> values, Entry target) {
        List<Entry> occupied = new ArrayList<>();
        occupied.add(target);
        List<Entry> ordered = new ArrayList<>(values);
        ordered.remove(target);
        // At equal position, apps (0) come before widgets (1), so an app keeps a contested cell.
        ordered.sort(Comparator.comparingInt(Entry::y).thenComparingInt(Entry::x).thenComparingInt(e -> e.widget ? 1 : 0));
        for (Entry entry : ordered) {
            if (!entry.visible) continue;
            if (fits(entry, occupied)) occupied.add(entry);
            else {
                int[] free = findNearestFree(occupied, entry.x, entry.y, entry.width, entry.height);
                if (free == null) entry.visible = false;
                else {
                    entry.x = free[0];
                    entry.y = free[1];
                    occupied.add(entry);
                }
            }
        }
    }

    /**
     * Same pass as resolveAround, except the priority entry is optional and is claimed only if
     * visible. A hidden priority entry neither blocks cells nor gets moved.
     */
    private static void resolveAll(List<Entry> values, Entry priority) {
        List<Entry> occupied = new ArrayList<>();
        if (priority != null && priority.visible) occupied.add(priority);
        List<Entry> ordered = new ArrayList<>(values);
        if (priority != null) ordered.remove(priority);
        ordered.sort(Comparator.comparingInt(Entry::y).thenComparingInt(Entry::x).thenComparingInt(e -> e.widget ? 1 : 0));
        for (Entry entry : ordered) {
            if (!entry.visible) continue;
            if (fits(entry, occupied)) occupied.add(entry);
            else {
                int[] free = findNearestFree(occupied, entry.x, entry.y, entry.width, entry.height);
                if (free == null) entry.visible = false;
                else {
                    entry.x = free[0];
                    entry.y = free[1];
                    occupied.add(entry);
                }
            }
        }
    }

    /**
     * Only visible entries other than ignored count as occupied, so an entry is never blocked by
     * itself.
     */
    private static int[] findNearestFree(List<Entry> values, Entry ignored, int startX, int startY, int width, int height) {
        List<Entry> occupied = new ArrayList<>();
        for (Entry entry : values) if (entry.visible && entry != ignored) occupied.add(entry);
        return findNearestFree(occupied, startX, startY, width, height);
    }

    /**
     * Tries every top-left cell where the box fits inside the grid and picks the smallest
     * Manhattan distance from the start. The strict "<" means ties go to the first cell scanned,
     * the lower row and then the lower column. Starting at (3,0) with width 1, the free cells
     * (2,0) and (3,1) are both at distance 1, and (2,0) wins. Returns null when nothing fits.
     */
    private static int[] findNearestFree(List<Entry> occupied, int startX, int startY, int width, int height) {
        int[] best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int y = 0; y <= GRID_ROWS - height; y++) {
            for (int x = 0; x <= GRID_COLUMNS - width; x++) {
                Entry probe = new Entry("", false, x, y, width, height, true);
                if (!fits(probe, occupied)) continue;
                int distance = Math.abs(startX - x) + Math.abs(startY - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new int[]{x, y};
                }
            }
        }
        return best;
    }

    private static boolean fits(Entry probe, List<Entry> occupied) {
        // Bounds are checked first, so a box hanging off the grid is rejected even when nothing
        // else overlaps it.
        if (probe.x < 0 || probe.y < 0 || probe.x + probe.width > GRID_COLUMNS || probe.y + probe.height > GRID_ROWS) return false;
        for (Entry entry : occupied) if (entry.visible && intersects(probe, entry)) return false;
        return true;
    }

    /**
     * Rectangles are half-open, so boxes that only share an edge do not overlap: x 0, width 2 and
     * x 2 give 0 + 2 > 2, which is false.
     */
    private static boolean intersects(Entry first, Entry second) {
        return first.x < second.x + second.width && first.x + first.width > second.x
                && first.y < second.y + second.height && first.y + first.height > second.y;
    }

    private static Entry find(List<Entry> values, String id) {
        for (Entry entry : values) if (entry.id.equals(id)) return entry;
        return null;
    }

    private static boolean isKnown(String id) {
        return DEFAULT_APPS.contains(id) || DRAWER_APPS.contains(id) || DEFAULT_WIDGETS.contains(id);
    }

    /**
     * Apps may be up to 2×2 and widgets up to 4×2; both are at least 1×1.
     */
    private static int minWidth(boolean widget) { return 1; }
    private static int maxWidth(boolean widget) { return widget ? 4 : 2; }
    private static int minHeight(boolean widget) { return 1; }
    private static int maxHeight(boolean widget) { return 2; }

    /**
     * The four visible widgets fill rows 0 and 1, two per row. The hidden widgets all sit at
     * (0,0), which is harmless because hidden entries are never counted as occupied. Apps start at
     * row 2: index 5 goes to x 5 % 4 = 1, y 2 + 5 / 4 = 3.
     */
    private static List<Entry> defaultEntries() {
        List<Entry> values = new ArrayList<>();
        values.add(new Entry("clock", true, 0, 0, 2, 1, true));
        values.add(new Entry("status", true, 2, 0, 2, 1, true));
        values.add(new Entry("activity", true, 0, 1, 2, 1, true));
        values.add(new Entry("number", true, 2, 1, 2, 1, true));
        values.add(new Entry("weather", true, 0, 0, 2, 1, false));
        values.add(new Entry("location", true, 0, 0, 2, 1, false));
        values.add(new Entry("calendar", true, 0, 0, 2, 1, false));
        values.add(new Entry("dnd", true, 0, 0, 2, 1, false));
        for (int index = 0; index < DEFAULT_APPS.size(); index++) {
            values.add(new Entry(DEFAULT_APPS.get(index), false, index % GRID_COLUMNS,
                    2 + index / GRID_COLUMNS, 1, 1, true));
        }
        for (String id : DRAWER_APPS) values.add(new Entry(id, false, 0, 0, 1, 1, false));
        return values;
    }

    /**
     * When storage is unbound, nothing is written and the change is lost. The widget flag is not
     * written because reads work it out from the id.
     */
    private static void save(List<Entry> values) {
        if (!QuiziaPhoneStorage.isBound()) return;
        ListTag list = new ListTag();
        for (Entry entry : values) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", entry.id);
            tag.m_128405_("X", entry.x);
            tag.m_128405_("Y", entry.y);
            tag.m_128405_("W", entry.width);
            tag.m_128405_("H", entry.height);
            tag.m_128379_("Visible", entry.visible);
            list.add(tag);
        }
        QuiziaPhoneStorage.update(data -> data.m_128365_(LAYOUT_KEY, list));
    }

    /**
     * If min exceeds max, min wins.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
