// Stand-in for Minecraft's Pack: only the members corewithstuff calls.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraftforge.resource.PathPackResources;

public class Pack {
    public enum Position { TOP, BOTTOM }

    /** Opens the pack's resources under the given pack id. */
    @FunctionalInterface
    public interface ResourcesSupplier {
        PathPackResources m_247679_(String name);
    }

    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final Position position;
    private final PackSource source;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, PackType type, Position position, PackSource source) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.type = type;
        this.position = position;
        this.source = source;
    }

    /** Reads the pack's pack.mcmeta and makes the pack; null when the pack has no pack.mcmeta. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type, Position position, PackSource source) {
        PathPackResources opened = resources.m_247679_(id);
        Path root = opened == null ? null : opened.getSource();
        // Only checks that pack.mcmeta exists as a file. The game's readMetaAndCreate parses that
        // metadata and returns null when it is missing or cannot be read.
        if (root == null || !Files.isRegularFile(root.resolve("pack.mcmeta"))) return null;
        return new Pack(id, title, required, resources, type, position, source);
    }

    public String m_10446_() { return id; }

    public boolean m_10449_() { return required; }

    public PackSource m_10453_() { return source; }

    public PackType type() { return type; }

    public Position position() { return position; }

}
