/*
 * Keeps the latest shared location per number, using the number as given without normalizing it.
 * Entries expire lazily: nothing is pruned until all() runs.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QuiziaLocationStore {
    private static final long MAX_AGE = 45_000L;
    private static final Map<String, SharedLocation> LOCATIONS = new LinkedHashMap<>();

    public record SharedLocation(String number, String name,
                                 double x, double y, double z,
                                 String dimension, String world, long updatedAt) {
    }

    private QuiziaLocationStore() {
    }

    public static synchronized void update(String number, String name,
                                           double x, double y, double z,
                                           String dimension, String world,
                                           long updatedAt) {
        // Updates without a number, dimension or world are ignored. A valid one replaces the
        // earlier entry whatever its updatedAt.
        if (number == null || number.isBlank()
                || dimension == null || dimension.isBlank()
                || world == null || world.isBlank()) {
            return;
        }
        LOCATIONS.put(number, new SharedLocation(number, name == null ? "" : name,
                x, y, z, dimension, world, updatedAt));
    }

    public static synchronized void remove(String number) {
        if (number != null) LOCATIONS.remove(number);
    }

    public static synchronized List<SharedLocation> all() {
        long now = System.currentTimeMillis();
        // updatedAt is compared as epoch milliseconds. For example, an entry updated 46,000 ms ago
        // exceeds the 45,000 ms limit and is removed from the map, not just filtered from the
        // result.
        LOCATIONS.values().removeIf(location -> now - location.updatedAt() > MAX_AGE);
        return new ArrayList<>(LOCATIONS.values());
    }

    public static synchronized void clear() {
        LOCATIONS.clear();
    }
}
