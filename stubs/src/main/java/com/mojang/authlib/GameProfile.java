// Stand-in for authlib's GameProfile: only the members corewithstuff calls.
package com.mojang.authlib;

public class GameProfile {
}
