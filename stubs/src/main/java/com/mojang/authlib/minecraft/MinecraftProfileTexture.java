// Stand-in for authlib's MinecraftProfileTexture: only the members corewithstuff calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    private final String url;

    public MinecraftProfileTexture(String url) { this.url = url; }

    public String getUrl() { return url; }

    /** The last path segment of the URL. */
    public String getHash() { return url.substring(url.lastIndexOf('/') + 1); }

    public enum Type {
        SKIN, CAPE, ELYTRA
    }
}
