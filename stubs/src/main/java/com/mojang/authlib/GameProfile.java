// Stand-in for authlib's GameProfile: only the members corewithstuff calls.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    /**
     * Takes a null id with a blank name; authlib throws IllegalArgumentException then.
     */
    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }

    public String getName() { return name; }

    private final com.mojang.authlib.properties.PropertyMap properties = new com.mojang.authlib.properties.PropertyMap();

    public com.mojang.authlib.properties.PropertyMap getProperties() { return properties; }

    @Override
    public boolean equals(Object o) { return o instanceof GameProfile g && java.util.Objects.equals(g.id, id) && java.util.Objects.equals(g.name, name); }

    @Override
    public int hashCode() { return java.util.Objects.hash(id, name); }
}
