// Stand-in for Minecraft's ResourceLocation: only the members corewithstuff calls.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            throw new net.minecraft.ResourceLocationException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        // An empty namespace stays empty here, whereas Minecraft's constructor replaces it with
        // "minecraft".
        this.namespace = namespace;
        this.path = path;
    }

    /** "namespace:path", or "path" in the minecraft namespace. */
    public ResourceLocation(String location) { this(split(location)[0], split(location)[1]); }

    private static String[] split(String s) {
        int i = s.indexOf(':');
        return i >= 0 ? new String[] { i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1) } : new String[] { "minecraft", s };
    }

    private static boolean validNamespace(String s) {
        for (char c : s.toCharArray()) if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        return true;
    }

    private static boolean validPath(String s) {
        for (char c : s.toCharArray()) if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        return true;
    }

    /** Parses a location, or null when it is not a valid one. */
    public static ResourceLocation m_135820_(String s) {
        if (s == null) return null;
        String[] p = split(s);
        return validNamespace(p[0]) && validPath(p[1]) ? new ResourceLocation(p[0], p[1]) : null;
    }

    public String m_135827_() { return namespace; }

    public String m_135815_() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
