/*
 * Encodes image and link messages as plain strings and parses them back into a typed Payload. An
 * encoded message is a marker, then the trimmed and clipped URL, a newline, and the caption. parse
 * falls back to TEXT when no marker is present or when the text after the marker is not an
 * absolute http or https URL with a host, so a malformed body is shown as ordinary text.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.net.URI;

public final class QuiziaMessagePayload {

    private static final String IMAGE = "[[QIMG]]";
    private static final String LINK = "[[QLINK]]";

    private QuiziaMessagePayload() {
    }

    public enum Type {
        TEXT,
        IMAGE,
        LINK
    }

    public record Payload(Type type, String value, String caption) {
    }

    public static String image(String url, String caption) {
        return IMAGE + clean(url) + "\n" + clip(caption, 120);
    }

    public static String link(String url, String caption) {
        return LINK + clean(url) + "\n" + clip(caption, 120);
    }

    public static Payload parse(String raw) {
        if (raw == null) {
            return new Payload(Type.TEXT, "", "");
        }
        if (raw.startsWith(IMAGE)) {
            return decode(Type.IMAGE, raw.substring(IMAGE.length()));
        }
        if (raw.startsWith(LINK)) {
            return decode(Type.LINK, raw.substring(LINK.length()));
        }
        return new Payload(Type.TEXT, raw, "");
    }

    /**
     * Null becomes "", which has no host, and illegal syntax makes URI.create throw, so both
     * return false; a relative URI also fails because its host is null.
     */
    public static boolean isHttpUrl(String value) {
        try {
            URI uri = URI.create(value == null ? "" : value.trim());
            String scheme = uri.getScheme();
            return uri.getHost() != null
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        } catch (Exception ignored) {
            return false;
        }
    }

    private static Payload decode(Type type, String body) {
        // Only the first newline separates URL from caption, so the caption may itself contain
        // newlines; if the URL check fails, the whole body after the marker becomes TEXT with an
        // empty caption.
        int split = body.indexOf('\n');
        String value = split < 0 ? body : body.substring(0, split);
        String caption = split < 0 ? "" : body.substring(split + 1);
        if (!isHttpUrl(value)) {
            return new Payload(Type.TEXT, body, "");
        }
        return new Payload(type, value, caption);
    }

    private static String clean(String value) {
        return clip(value == null ? "" : value.trim(), 360);
    }

    private static String clip(String value, int limit) {
        String clean = value == null ? "" : value.trim();
        return clean.length() > limit ? clean.substring(0, limit) : clean;
    }
}
