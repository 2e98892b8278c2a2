// Stand-in for authlib's MinecraftProfileTexture: only the members corewithstuff calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    private final String url;

    private final java.util.Map<String, String> metadata;

    public MinecraftProfileTexture(String url) { this(url, null); }

    public MinecraftProfileTexture(String url, java.util.Map<String, String> metadata) {
        this.url = url;
        this.metadata = metadata;
    }

    /** A metadata entry of the texture (e.g. "model": "slim"), or null. */
    public String getMetadata(String key) { return metadata == null ? null : metadata.get(key); }

    /** The last path segment of the URL. */
    public String getHash() { return url.substring(url.lastIndexOf('/') + 1); }

    public enum Type {
        SKIN, CAPE, ELYTRA
    }
}
