// Stand-in for authlib's MinecraftProfileTexture: only the members corewithstuff calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    public static class Type {
    }
}
