// Stand-in for authlib's Property: only the members corewithstuff calls.
package com.mojang.authlib.properties;

public class Property {
}
