/*
 * Keeps the client's network settings in a properties file under the game's config directory: a
 * relay endpoint plus an optional remembered presence number and token. One lazily built instance
 * loads the file once, fixes the endpoint if needed and rewrites the file. Each setter then
 * changes the in-memory Properties and saves the whole file again. File errors are swallowed, so a
 * failed read leaves defaults in memory and a failed write changes memory only.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class QuiziaClientConfig {
    private static final String DEFAULT_ENDPOINT =
            "wss://relay.example/ws";

    /**
     * Built on the first get() call. The constructor dereferences Minecraft.m_91087_().f_91069_,
     * so that first call needs it to be non-null.
     */
    private static QuiziaClientConfig instance;

    private final Path file;
    private final Properties properties = new Properties();

    private QuiziaClientConfig() {
        Path configDir = Minecraft.m_91087_().f_91069_.toPath().resolve("config");
        file = configDir.resolve("quizia-network.properties");
        load();
    }

    public static synchronized QuiziaClientConfig get() {
        if (instance == null) {
            instance = new QuiziaClientConfig();
        }
        return instance;
    }

    private void load() {
        try {
            Files.createDirectories(file.getParent());
            if (Files.exists(file)) {
                try (InputStream input = Files.newInputStream(file)) {
                    properties.load(input);
                }
            }
        } catch (IOException ignored) {
        }

        String endpoint = properties.getProperty("endpoint", "").trim();
        // An endpoint that is blank or contains YOUR-WORKER is swapped for the default. save()
        // runs on every load, so after startup the file holds an endpoint unless writing fails.
        if (endpoint.isBlank() || endpoint.contains("YOUR-WORKER")) {
            properties.setProperty("endpoint", DEFAULT_ENDPOINT);
        }
        save();
    }

    public synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream output = Files.newOutputStream(file)) {
                properties.store(output, "Quizia network endpoint");
            }
        } catch (IOException ignored) {
        }
    }

    public synchronized String endpoint() {
        return properties.getProperty("endpoint", DEFAULT_ENDPOINT).trim();
    }

    public synchronized void setEndpoint(String endpoint) {
        String value = endpoint == null ? "" : endpoint.trim();
        if (!value.startsWith("wss://") && !value.startsWith("ws://")) {
            int schemeEnd = value.indexOf("://");
            value = "wss://" + (schemeEnd >= 0 ? value.substring(schemeEnd + 3) : value);
        }
        if (!value.endsWith("/ws")) {
            while (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            value += "/ws";
        }
        properties.setProperty("endpoint", value);
        save();
    }

    public synchronized String presenceNumber() {
        return properties.getProperty("presence_number", "").replaceAll("\\D", "");
    }

    public synchronized String presenceToken() {
        return properties.getProperty("presence_token", "").trim();
    }

    public synchronized void rememberPresenceIdentity(String number, String token) {
        String normalized = number == null ? "" : number.replaceAll("\\D", "");
        String safeToken = token == null ? "" : token.trim();
        // Both values are dropped without saving unless the number has exactly 12 digits and the
        // trimmed token has at least 32 characters.
        if (normalized.length() != 12 || safeToken.length() < 32) return;
        properties.setProperty("presence_number", normalized);
        properties.setProperty("presence_token", safeToken);
        save();
    }

    public synchronized void clearPresenceIdentity() {
        properties.remove("presence_number");
        properties.remove("presence_token");
        save();
    }
}
