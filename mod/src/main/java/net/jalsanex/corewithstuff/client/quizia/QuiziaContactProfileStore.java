/*
 * Chooses and persists how each contact's avatar is drawn: initials, the Minecraft skin, one of a
 * fixed list of item presets, or a custom image. Choices live as one-line <number>.profile files,
 * and custom images as <number>.png files, in a directory per active phone. CHOICES caches each
 * resolved choice and TEXTURES caches uploaded custom images, both keyed by phone id plus number.
 * Every public setter writes to disk first, then updates CHOICES and drops any stale texture, so
 * readers never see a cached choice that the files contradict.
 */
package net.jalsanex.corewithstuff.client.quizia;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

public final class QuiziaContactProfileStore {
    /**
     * Side length in pixels of the square PNG that every custom image is resampled to before
     * saving.
     */
    public static final int CUSTOM_AVATAR_SIZE = 64;

    public record Preset(String itemId, String label) {
    }

    public record CustomAvatarTexture(ResourceLocation location, int width, int height) {
    }

    /**
     * modified holds the PNG's last-modified time in milliseconds, which is used to tell whether
     * the cached upload still matches the file.
     */
    private record CachedTexture(ResourceLocation location, DynamicTexture texture, long modified, int width, int height) {
    }

    private static final List<Preset> PRESETS = List.of(
            new Preset("minecraft:player_head", "Player"),
            new Preset("minecraft:creeper_head", "Creeper"),
            new Preset("minecraft:diamond", "Diamond"),
            new Preset("minecraft:emerald", "Emerald"),
            new Preset("minecraft:ender_pearl", "Ender"),
            new Preset("minecraft:redstone", "Redstone"),
            new Preset("minecraft:golden_apple", "Golden Apple"),
            new Preset("minecraft:totem_of_undying", "Totem")
    );

    /**
     * Access-ordered: each get or put moves the key to the end, so iteration starts at the least
     * recently used texture, which trimTextureCache evicts first.
     */
    private static final Map<String, CachedTexture> TEXTURES = new LinkedHashMap<>(16, 0.75F, true);
    private static final Map<String, String> CHOICES = new HashMap<>();
    private static final int MAX_CACHED_TEXTURES = 64;

    private QuiziaContactProfileStore() {
    }

    public static List<Preset> presets() {
        return PRESETS;
    }

    public static synchronized String selection(String number) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        // Invalid numbers fall back to initials without touching disk or the cache.
        if (!QuiziaPhoneIdentity.isNumber(normalized)) return "initials";
        String key = textureKey(normalized);
        String cachedChoice = CHOICES.get(key);
        if (cachedChoice != null) return cachedChoice;

        Path directory = contactDirectory();
        String result = "initials";
        try {
            Path profile = profileFile(directory, normalized);
            if (Files.isRegularFile(profile)) {
                String value = Files.readString(profile, StandardCharsets.UTF_8).trim();
                // "custom" counts only while the PNG still exists. A preset counts only if its
                // item id is in PRESETS. Any other text, including "initials", and any read error
                // all end in the initials result.
                if (value.equals("custom") && Files.isRegularFile(imageFile(directory, normalized))) {
                    result = "custom";
                } else if (value.equals("skin")) {
                    result = "skin";
                } else if (value.startsWith("preset:")) {
                    String id = value.substring("preset:".length());
                    for (Preset preset : PRESETS) {
                        if (preset.itemId().equals(id)) {
                            result = value;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // The fallback is cached too, so a profile file edited on disk after this first read is
        // not seen until invalidate or a setter replaces the entry.
        CHOICES.put(key, result);
        return result;
    }

    public static synchronized void setPreset(String number, String itemId) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        if (!QuiziaPhoneIdentity.isNumber(normalized)) return;
        // Only ids from PRESETS are written, which keeps selection() able to read back every value
        // stored here.
        boolean valid = PRESETS.stream().anyMatch(preset -> preset.itemId().equals(itemId));
        if (!valid) return;

        try {
            Path directory = contactDirectory();
            Files.createDirectories(directory);
            atomicWrite(profileFile(directory, normalized), "preset:" + itemId);
            CHOICES.put(textureKey(normalized), "preset:" + itemId);
            // Drops any uploaded custom image, because the contact no longer shows it.
            invalidateTexture(normalized);
        } catch (Exception ignored) {
        }
    }

    public static synchronized void useMinecraftSkin(String number) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        if (!QuiziaPhoneIdentity.isNumber(normalized)) return;

        try {
            Path directory = contactDirectory();
            Files.createDirectories(directory);
            atomicWrite(profileFile(directory, normalized), "skin");
            CHOICES.put(textureKey(normalized), "skin");
            invalidateTexture(normalized);
        } catch (Exception ignored) {
        }
    }

    public static synchronized void useInitials(String number) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        if (!QuiziaPhoneIdentity.isNumber(normalized)) return;

        try {
            Path directory = contactDirectory();
            Files.createDirectories(directory);
            atomicWrite(profileFile(directory, normalized), "initials");
            CHOICES.put(textureKey(normalized), "initials");
            invalidateTexture(normalized);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns an already completed false for a bad number or a missing source. Otherwise the work
     * runs on the common ForkJoin pool and completes with true only when both the image and the
     * profile were written.
     */
    public static CompletableFuture<Boolean> setCustomImageAsync(String number, File source) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        if (!QuiziaPhoneIdentity.isNumber(normalized) || source == null || !source.isFile()) {
            return CompletableFuture.completedFuture(false);
        }
        Path directory = contactDirectory();
        // The directory and cache key both depend on the active phone id, so they are captured
        // here on the calling thread. The background task then writes for the phone that was
        // active at call time.
        String cacheKey = textureKey(normalized);
        return CompletableFuture.supplyAsync(() -> setCustomImage(directory, cacheKey, normalized, source));
    }

    private static boolean setCustomImage(Path directory, String cacheKey, String normalized, File source) {
        // Rejects empty files and files over 8 MiB (8 × 1024 × 1024 = 8,388,608 bytes) before
        // decoding.
        if (source.length() <= 0 || source.length() > 8L * 1024L * 1024L) return false;
        NativeImage input = null;
        NativeImage output = null;
        try (InputStream stream = new FileInputStream(source)) {
            input = NativeImage.m_85058_(stream);
            if (input.m_84982_() <= 0 || input.m_85084_() <= 0) return false;
            output = centerCropBilinear(input, CUSTOM_AVATAR_SIZE);
            Files.createDirectories(directory);
            Path finalImage = imageFile(directory, normalized);
            // The temp file sits beside the target, so the move stays within one directory and a
            // failed write leaves the previous PNG untouched.
            Path temporaryImage = finalImage.resolveSibling(normalized + ".png.tmp");
            output.m_85056_(temporaryImage.toFile());
            try {
                Files.move(temporaryImage, finalImage,
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(temporaryImage, finalImage, StandardCopyOption.REPLACE_EXISTING);
            }
            // The profile is switched to custom only after the new PNG is in place.
            atomicWrite(profileFile(directory, normalized), "custom");
            // This runs on a pool thread outside the synchronized methods, so it takes the class
            // lock itself. The old texture is not dropped here; customAvatar reloads when it sees
            // the file's new last-modified time.
            synchronized (QuiziaContactProfileStore.class) {
                CHOICES.put(cacheKey, "custom");
            }
            return true;
        } catch (Exception ignored) {
            return false;
        } finally {
            // Both decoded images are closed on every path, including the early false return for a
            // zero-sized image.
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    public static synchronized ItemStack presetStack(String number) {
        String selection = selection(number);
        // Any non-preset choice yields the empty stack, as do unknown or malformed item ids below.
        if (!selection.startsWith("preset:")) return ItemStack.f_41583_;
        return presetStackForId(selection.substring("preset:".length()));
    }

    public static ItemStack presetStackForId(String itemId) {
        try {
            // A malformed id makes the ResourceLocation constructor throw, which is caught and
            // turned into the empty stack.
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
            return item == null ? ItemStack.f_41583_ : new ItemStack(item);
        } catch (Exception ignored) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Returns null unless the contact's choice is custom and the PNG exists. Otherwise it reuses
     * or uploads a texture, so callers must be ready for null on any read or upload error.
     */
    public static synchronized CustomAvatarTexture customAvatar(String number) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        if (!QuiziaPhoneIdentity.isNumber(normalized)
                || !selection(normalized).equals("custom")) {
            return null;
        }

        Path image = imageFile(contactDirectory(), normalized);
        try {
            if (!Files.isRegularFile(image)) return null;
            long modified = Files.getLastModifiedTime(image).toMillis();
            String key = textureKey(normalized);
            CachedTexture cached = TEXTURES.get(key);
            // A hit needs the same last-modified time. A re-uploaded image has a new time, so it
            // falls through and the old texture is released.
            if (cached != null && cached.modified() == modified) {
                return new CustomAvatarTexture(cached.location(), cached.width(), cached.height());
            }
            if (cached != null) {
                release(cached);
            }

            NativeImage pixels;
            try (InputStream stream = Files.newInputStream(image)) {
                pixels = NativeImage.m_85058_(stream);
            }
            // Width and height are kept at 1 or more so callers can divide or scale by them.
            int imageWidth = Math.max(1, pixels.m_84982_());
            int imageHeight = Math.max(1, pixels.m_85084_());
            DynamicTexture texture = new DynamicTexture(pixels);
            texture.m_117960_(true, false);
            // The name combines the key's hash and the modified time in hex. A reloaded image
            // therefore registers under a new location and does not reuse the one just released.
            ResourceLocation location = new ResourceLocation(
                    "corewithstuff",
                    "quizia_contact_avatar/"
                            + Integer.toHexString(key.hashCode())
                            + "_" + Long.toHexString(modified));
            Minecraft.m_91087_().m_91097_().m_118495_(location, texture);
            TEXTURES.put(key, new CachedTexture(location, texture, modified, imageWidth, imageHeight));
            // Runs after the put, so the entry just added is the most recent and is never the one
            // evicted.
            trimTextureCache();
            return new CustomAvatarTexture(location, imageWidth, imageHeight);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static synchronized ResourceLocation customTexture(String number) {
        CustomAvatarTexture avatar = customAvatar(number);
        return avatar == null ? null : avatar.location();
    }

    public static synchronized void remove(String number) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        if (!QuiziaPhoneIdentity.isNumber(normalized)) return;
        // Caches are cleared before the files are deleted, so a failed delete still leaves no
        // stale cached choice.
        invalidate(normalized);
        Path directory = contactDirectory();
        try {
            Files.deleteIfExists(profileFile(directory, normalized));
            Files.deleteIfExists(imageFile(directory, normalized));
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the setters, this does not check the number first, so any string is normalized and
     * its entries are removed.
     */
    public static synchronized void invalidate(String number) {
        String normalized = QuiziaPhoneIdentity.normalizeNumber(number);
        String key = textureKey(normalized);
        CHOICES.remove(key);
        CachedTexture cached = TEXTURES.remove(key);
        if (cached != null) {
            release(cached);
        }
    }

    private static synchronized void invalidateTexture(String number) {
        CachedTexture cached = TEXTURES.remove(textureKey(QuiziaPhoneIdentity.normalizeNumber(number)));
        if (cached != null) release(cached);
    }

    private static void trimTextureCache() {
        while (TEXTURES.size() > MAX_CACHED_TEXTURES) {
            // In access order the first key is the least recently used. Removal repeats until at
            // most 64 entries remain.
            String oldestKey = TEXTURES.keySet().iterator().next();
            CachedTexture removed = TEXTURES.remove(oldestKey);
            if (removed != null) {
                release(removed);
            }
        }
    }

    /**
     * Passes the location to minecraft.m_91097_().m_118513_ only when a Minecraft instance exists,
     * then always closes the DynamicTexture.
     */
    private static void release(CachedTexture cached) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            minecraft.m_91097_().m_118513_(cached.location());
        }
        cached.texture().close();
    }

    /**
     * Takes the largest centered square of the source and resamples it to size×size, reading four
     * neighbouring pixels per target pixel and blending them by fractional position.
     */
    private static NativeImage centerCropBilinear(NativeImage source, int size) {
        NativeImage result = new NativeImage(size, size, false);
        // For a 200×100 source, sourceSize is 100, startX is 50 and startY is 0, so the left and
        // right 50 columns are cut off.
        int sourceSize = Math.min(source.m_84982_(), source.m_85084_());
        float startX = (source.m_84982_() - sourceSize) * 0.5F;
        float startY = (source.m_85084_() - sourceSize) * 0.5F;
        for (int y = 0; y < size; y++) {
            // Samples at pixel centers. With the 200×100 source above and size 64, target x = 0
            // maps to sourceX = 50 + 0.5 × 100 / 64 − 0.5 = 50.28125. That gives x0 = 50, x1 = 51
            // and fx = 0.28125.
            float sourceY = startY + (y + 0.5F) * sourceSize / size - 0.5F;
            int y0 = clamp((int) Math.floor(sourceY), 0, source.m_85084_() - 1);
            // On the last row or column the second neighbour is clamped to the first, so edge
            // pixels blend with themselves.
            int y1 = clamp(y0 + 1, 0, source.m_85084_() - 1);
            float fy = sourceY - (float) Math.floor(sourceY);
            for (int x = 0; x < size; x++) {
                float sourceX = startX + (x + 0.5F) * sourceSize / size - 0.5F;
                int x0 = clamp((int) Math.floor(sourceX), 0, source.m_84982_() - 1);
                int x1 = clamp(x0 + 1, 0, source.m_84982_() - 1);
                float fx = sourceX - (float) Math.floor(sourceX);
                int top = mixColor(source.m_84985_(x0, y0), source.m_84985_(x1, y0), fx);
                int bottom = mixColor(source.m_84985_(x0, y1), source.m_84985_(x1, y1), fx);
                result.m_84988_(x, y, mixColor(top, bottom, fy));
            }
        }
        return result;
    }

    /**
     * Each of the four bytes of the packed colour is interpolated on its own, so the result does
     * not depend on channel order. For example, blending bytes 0 and 255 at 0.5 gives round(127.5)
     * = 128.
     */
    private static int mixColor(int first, int second, float amount) {
        int a = mix(first & 255, second & 255, amount);
        int b = mix((first >>> 8) & 255, (second >>> 8) & 255, amount);
        int g = mix((first >>> 16) & 255, (second >>> 16) & 255, amount);
        int r = mix((first >>> 24) & 255, (second >>> 24) & 255, amount);
        return a | (b << 8) | (g << 16) | (r << 24);
    }

    private static int mix(int first, int second, float amount) {
        return clamp(Math.round(first + (second - first) * amount), 0, 255);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * A missing or blank phone id maps to the shared "unbound" folder, so avatars chosen before a
     * phone is bound are kept apart from every real phone.
     */
    private static Path contactDirectory() {
        Minecraft minecraft = Minecraft.m_91087_();
        String phoneId = QuiziaPhoneStorage.phoneId();
        if (phoneId == null || phoneId.isBlank()) {
            phoneId = "unbound";
        }
        // Characters outside letters, digits, dot, underscore and hyphen become underscores; for
        // example "a/b:c" becomes "a_b_c", which keeps the id to one path segment.
        phoneId = phoneId.replaceAll("[^a-zA-Z0-9._-]", "_");
        return minecraft.f_91069_.toPath()
                .resolve("config")
                .resolve("corewithstuff")
                .resolve("quizia")
                .resolve("contact_profiles")
                .resolve(phoneId);
    }

    private static Path profileFile(Path directory, String number) {
        return directory.resolve(number + ".profile");
    }

    private static Path imageFile(Path directory, String number) {
        return directory.resolve(number + ".png");
    }

    /**
     * Uses the raw phone id, not the sanitized folder name. A null id concatenates as "null", so
     * caches for different phones never share keys.
     */
    private static String textureKey(String number) {
        return QuiziaPhoneStorage.phoneId() + ":" + number;
    }

    /**
     * Writes "<name>.tmp" first, then tries an atomic replacing move. If that throws, it retries
     * with a plain replacing move, and errors from that retry reach the caller.
     */
    private static void atomicWrite(Path destination, String value) throws Exception {
        Path temporary = destination.resolveSibling(destination.getFileName() + ".tmp");
        Files.writeString(temporary, value, StandardCharsets.UTF_8);
        try {
            Files.move(temporary, destination,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ignored) {
            Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
