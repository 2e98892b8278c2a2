package net.jalsanex.corewithstuff.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Local crash-recovery drafts of the GUI designer: one .json file per menu id under the Forge
 * config folder, beside the prefabs.
 */
public final class CwsGuiDraftStorage {

    /**
     * Resolved once when the class loads, so every draft path is built from the config folder as
     * it was at that time.
     */
    private static final Path ROOT = FMLPaths.CONFIGDIR.get()
            .resolve("corewithstuff").resolve("gui_studio_drafts");

    private CwsGuiDraftStorage() {}

    /** The draft of a menu, or null when there is none. */
    public static String read(ResourceLocation menuId) {
        return CwsGuiPrefabStorage.read(path(menuId));
    }

    /** A lost draft only loses crash recovery; the designer keeps its state. */
    public static void write(ResourceLocation menuId, String json) {
        CwsGuiPrefabStorage.write(path(menuId), json);
    }

    public static void delete(ResourceLocation menuId) {
        try {
            // A missing file counts as success, and any I/O failure is swallowed, so the old draft
            // may stay on disk.
            Files.deleteIfExists(path(menuId));
        } catch (IOException ignored) {
        }
    }

    /**
     * A null id maps to draft.json, so every null id shares one file.
     */
    private static Path path(ResourceLocation menuId) {
        // "ns:shop/main" becomes "ns__shop_main.json": only letters, digits, dot, underscore and
        // dash stay, so every id maps to a file inside ROOT.
        String name = menuId == null ? "draft" : menuId.toString().replace(":", "__").replaceAll("[^a-zA-Z0-9._-]", "_");
        return ROOT.resolve(name + ".json");
    }
}
