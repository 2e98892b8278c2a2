/*
 * Remembers a Minecraft skin identity (UUID, name and the textures property value and signature)
 * for each contact number and turns it into a skin texture for the client. Identities live in two
 * access-ordered in-memory maps and in a per-phone properties file. remember records identities
 * received for a number. texture looks up the identity, prefers the live skin of a matching online
 * player, and otherwise resolves and caches a texture, falling back to the default skin for the
 * UUID. Cache keys and file paths both include the bound phone's id from QuiziaPhoneStorage, so
 * the same number under different phones is kept apart. The public cache methods are synchronized
 * on the class.
 */
package net.jalsanex.corewithstuff.client.quizia;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.properties.Property;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

public final class QuiziaMinecraftSkinStore {

    /**
     * Every Identity built in this class has non-null texture fields, either sanitized base64 or
     * "", so the isBlank checks elsewhere never see null.
     */
    private record Identity(UUID uuid, String name, String textureValue, String textureSignature) {}

    /**
     * Access order is on, so get and put move an entry to the end and trim evicts from the front,
     * the least recently used entry; both maps are capped at MAX_CACHE.
     */
    private static final Map<String, Identity> IDENTITIES = new LinkedHashMap<>(16, 0.75F, true);
    private static final Map<String, ResourceLocation> TEXTURES = new LinkedHashMap<>(16, 0.75F, true);
    private static final int MAX_CACHE = 128;

    private QuiziaMinecraftSkinStore() {
    }

    public static synchronized void remember(String rawNumber, String rawName, String rawUuid,
                                             String textureValue, String textureSignature) {
        // A number that fails isNumber, an unparsable UUID or a blank name drops the update, while
        // an invalid texture or signature only becomes "" instead of rejecting the call.
        String number = QuiziaPhoneIdentity.normalizeNumber(rawNumber);
        if (!QuiziaPhoneIdentity.isNumber(number)) {
            return;
        }
        UUID uuid = parseUuid(rawUuid);
        String name = sanitizeName(rawName);
        String value = sanitizeBase64(textureValue, 4096);
        String signature = sanitizeBase64(textureSignature, 2048);
        if (uuid == null || name.isBlank()) {
            return;
        }
        String key = cacheKey(number);
        // Falling back to the file means the comparison below runs against the persisted state, so
        // an unchanged identity is not rewritten to disk.
        Identity previous = IDENTITIES.get(key);
        if (previous == null) {
            previous = readIdentity(number);
        }

        Identity incoming = new Identity(uuid, name, value, signature);
        // An update without texture data keeps the stored texture as long as the UUID is the same.
        Identity identity = preserveKnownTexture(previous, incoming);
        IDENTITIES.put(key, identity);
        // Record equality compares all four fields. On any change, the resolved texture is dropped
        // so the next texture() call resolves it again, and the new state is persisted.
        if (!identity.equals(previous)) {
            TEXTURES.remove(key);
            writeIdentity(number, identity);
        }
        trim(IDENTITIES);
    }

    public static synchronized ResourceLocation texture(String rawNumber, String displayName) {
        String number = QuiziaPhoneIdentity.normalizeNumber(rawNumber);
        if (!QuiziaPhoneIdentity.isNumber(number)) {
            return null;
        }

        String key = cacheKey(number);
        Identity identity = IDENTITIES.get(key);
        if (identity == null) {
            identity = readIdentity(number);
            if (identity != null) {
                IDENTITIES.put(key, identity);
            }
        }

        // The online lookup runs even when no identity is stored; in that case only the display
        // name can match.
        PlayerInfo onlineInfo = findOnlinePlayerInfo(identity, displayName);
        if (onlineInfo != null) {
            // An online profile that carries no texture keeps the stored texture, and only a real
            // change is written and invalidates the cached texture.
            Identity onlineIdentity = fromProfile(onlineInfo.m_105312_());
            if (onlineIdentity != null) {
                Identity merged = preserveKnownTexture(identity, onlineIdentity);
                if (!merged.equals(identity)) {
                    IDENTITIES.put(key, merged);
                    TEXTURES.remove(key);
                    writeIdentity(number, merged);
                    identity = merged;
                }
            }
            // A live skin from the player list is returned directly and never stored in TEXTURES.
            ResourceLocation liveSkin = onlineInfo.m_105337_();
            if (liveSkin != null) {
                return liveSkin;
            }
        }

        // No stored identity and no online match gives null rather than a default skin.
        if (identity == null) {
            return null;
        }

        ResourceLocation cached = TEXTURES.get(key);
        if (cached != null) {
            return cached;
        }

        ResourceLocation resolved = resolveTexture(identity);
        if (resolved != null) {
            TEXTURES.put(key, resolved);
            trim(TEXTURES);
            return resolved;
        }
        // This fallback is not cached, so every later call retries resolveTexture until it
        // succeeds.
        return DefaultPlayerSkin.m_118627_(identity.uuid());
    }

    /**
     * Only the in-memory entries are removed; the file remains, so the next lookup reloads the
     * identity from disk.
     */
    public static synchronized void invalidate(String rawNumber) {
        String number = QuiziaPhoneIdentity.normalizeNumber(rawNumber);
        String key = cacheKey(number);
        IDENTITIES.remove(key);
        TEXTURES.remove(key);
    }

    /**
     * propertyValue and propertySignature read the Property through reflection, trying getValue
     * then value (and getSignature then signature), and give "" when neither accessor works.
     */
    public static String propertyValue(Property property) {
        return propertyString(property, "getValue", "value");
    }

    public static String propertySignature(Property property) {
        return propertyString(property, "getSignature", "signature");
    }

    /**
     * Builds a fresh GameProfile and attaches a textures property only when a value is stored,
     * passing a blank signature as null. Any exception, or a missing SKIN entry, returns null so
     * that texture() uses the default skin.
     */
    private static ResourceLocation resolveTexture(Identity identity) {
        try {
            GameProfile profile = new GameProfile(identity.uuid(), identity.name());
            if (!identity.textureValue().isBlank()) {
                Property property;
                if (identity.textureSignature().isBlank()) {
                    property = new Property("textures", identity.textureValue(), null);
                } else {
                    property = new Property("textures", identity.textureValue(), identity.textureSignature());
                }
                profile.getProperties().put("textures", property);
            }

            Minecraft minecraft = Minecraft.m_91087_();
            Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> skins =
                    minecraft.m_91109_().m_118815_(profile);
            MinecraftProfileTexture skin = skins.get(MinecraftProfileTexture.Type.SKIN);
            if (skin == null) {
                return null;
            }
            return minecraft.m_91109_().m_118825_(skin, MinecraftProfileTexture.Type.SKIN);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The first list entry that matches by UUID, by stored name or by display name wins, and names
     * are compared case-insensitively. An exception while iterating returns null.
     */
    private static PlayerInfo findOnlinePlayerInfo(Identity identity, String displayName) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91403_() == null) {
            return null;
        }
        String cleanDisplayName = displayName == null ? "" : displayName.trim();
        try {
            for (PlayerInfo info : minecraft.m_91403_().m_105142_()) {
                if (info == null) {
                    continue;
                }
                GameProfile profile = info.m_105312_();
                if (profile == null) {
                    continue;
                }
                if (identity != null && profile.getId() != null && profile.getId().equals(identity.uuid())) {
                    return info;
                }
                if (identity != null && profile.getName() != null
                        && profile.getName().equalsIgnoreCase(identity.name())) {
                    return info;
                }
                if (!cleanDisplayName.isBlank() && profile.getName() != null
                        && profile.getName().equalsIgnoreCase(cleanDisplayName)) {
                    return info;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Example: previous (U, "Alex", T1, S1) and incoming (U, "Alexx", "", "") merge to (U,
     * "Alexx", T1, S1), while an incoming entry with a different UUID replaces the previous one
     * wholesale.
     */
    private static Identity preserveKnownTexture(Identity previous, Identity incoming) {
        if (incoming == null) {
            return previous;
        }
        if (previous == null) {
            return incoming;
        }
        if (!previous.uuid().equals(incoming.uuid())) {
            return incoming;
        }
        if (!incoming.textureValue().isBlank()) {
            return incoming;
        }
        if (previous.textureValue().isBlank()) {
            return incoming;
        }
        return new Identity(incoming.uuid(), incoming.name(),
                previous.textureValue(), previous.textureSignature());
    }


    /**
     * valid() requires a non-blank uuid and name, so EMPTY is never valid.
     */
    public record IdentitySnapshot(String uuid, String name, String textureValue, String textureSignature) {
        private static final IdentitySnapshot EMPTY = new IdentitySnapshot("", "", "", "");

        public boolean valid() {
            return !uuid.isBlank() && !name.isBlank();
        }
    }

    /**
     * Returns EMPTY when there is no client or player, or when the player's profile lacks an id or
     * name.
     */
    public static IdentitySnapshot localIdentitySnapshot() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) {
            return IdentitySnapshot.EMPTY;
        }
        Identity identity = fromProfile(minecraft.f_91074_.m_36316_());
        if (identity == null) {
            return IdentitySnapshot.EMPTY;
        }
        return new IdentitySnapshot(identity.uuid().toString(), identity.name(),
                identity.textureValue(), identity.textureSignature());
    }

    /**
     * Takes the first textures property whose sanitized value is non-empty. If none has a value,
     * the value stays "" and the signature is the one from the last property seen, and an
     * exception keeps whatever was read so far.
     */
    private static Identity fromProfile(GameProfile profile) {
        if (profile == null || profile.getId() == null || profile.getName() == null || profile.getName().isBlank()) {
            return null;
        }
        String value = "";
        String signature = "";
        try {
            for (Property property : profile.getProperties().get("textures")) {
                value = sanitizeBase64(propertyValue(property), 4096);
                signature = sanitizeBase64(propertySignature(property), 2048);
                if (!value.isBlank()) {
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return new Identity(profile.getId(), sanitizeName(profile.getName()), value, signature);
    }

    /**
     * The first accessor that exists and can be invoked decides the result, and a null return
     * becomes "".
     */
    private static String propertyString(Property property, String legacyMethod, String modernMethod) {
        if (property == null) {
            return "";
        }
        for (String methodName : new String[]{legacyMethod, modernMethod}) {
            try {
                Method method = property.getClass().getMethod(methodName);
                Object value = method.invoke(property);
                return value == null ? "" : String.valueOf(value);
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * A missing file, an invalid UUID, a blank name or any read error gives null; invalid texture
     * fields are blanked rather than rejecting the file.
     */
    private static Identity readIdentity(String number) {
        Path path = skinFile(number);
        if (!Files.isRegularFile(path)) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
            UUID uuid = parseUuid(properties.getProperty("uuid", ""));
            String name = sanitizeName(properties.getProperty("name", ""));
            if (uuid == null || name.isBlank()) {
                return null;
            }
            return new Identity(uuid, name,
                    sanitizeBase64(properties.getProperty("texture", ""), 4096),
                    sanitizeBase64(properties.getProperty("signature", ""), 2048));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The properties are written to a sibling .tmp file and then moved over the destination, so a
     * reader never loads a half-written file. When an atomic move is not supported, a plain
     * replacing move is used instead. All errors are swallowed, so the memory cache can hold an
     * identity that never reached disk.
     */
    private static void writeIdentity(String number, Identity identity) {
        try {
            Path destination = skinFile(number);
            Files.createDirectories(destination.getParent());
            Path temp = destination.resolveSibling(destination.getFileName() + ".tmp");
            Properties properties = new Properties();
            properties.setProperty("uuid", identity.uuid().toString());
            properties.setProperty("name", identity.name());
            properties.setProperty("texture", identity.textureValue());
            properties.setProperty("signature", identity.textureSignature());
            try (OutputStream output = Files.newOutputStream(temp)) {
                properties.store(output, "Quizia cached Minecraft skin identity");
            }
            try {
                Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A blank phone id maps to the folder "unbound", and characters outside letters, digits, '.',
     * '_' and '-' become '_'; e.g. id "a/b" gives folder "a_b".
     */
    private static Path skinFile(String number) {
        Minecraft minecraft = Minecraft.m_91087_();
        String id = QuiziaPhoneStorage.phoneId();
        if (id == null || id.isBlank()) {
            id = "unbound";
        }
        id = id.replaceAll("[^a-zA-Z0-9._-]", "_");
        return minecraft.f_91069_.toPath()
                .resolve("config")
                .resolve("corewithstuff")
                .resolve("quizia")
                .resolve("contact_profiles")
                .resolve(id)
                .resolve(number + ".skin.properties");
    }

    /**
     * Unlike skinFile, the key uses the raw phone id, so with no bound phone the key is ":"
     * followed by the number.
     */
    private static String cacheKey(String number) {
        return QuiziaPhoneStorage.phoneId() + ":" + number;
    }

    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value == null ? "" : value.trim());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Control characters are removed, the result is trimmed and capped at 32 characters.
     */
    private static String sanitizeName(String value) {
        if (value == null) {
            return "";
        }
        String clean = value.replaceAll("[\\p{Cntrl}]", "").trim();
        return clean.length() > 32 ? clean.substring(0, 32) : clean;
    }

    /**
     * Accepts the standard and URL-safe base64 alphabets plus '='. Anything too long or containing
     * other characters becomes "" instead of being truncated, and an empty string passes through.
     */
    private static String sanitizeBase64(String value, int maximum) {
        if (value == null) {
            return "";
        }
        String clean = value.trim();
        if (clean.length() <= maximum && clean.matches("[A-Za-z0-9+/=_-]*")) {
            return clean;
        }
        return "";
    }

    /**
     * With access ordering, the first key in iteration order is the least recently used one.
     */
    private static <K, V> void trim(Map<K, V> map) {
        while (map.size() > MAX_CACHE) {
            K first = map.keySet().iterator().next();
            map.remove(first);
        }
    }
}
