// Stand-in for Minecraft's User: only the members corewithstuff calls.
package net.minecraft.client;

/** The signed-in account of the client session. */
public class User {
    private final String name;
    private final java.util.UUID profileId;

    public User(String name, java.util.UUID profileId) {
        this.name = name;
        this.profileId = profileId;
    }

    public java.util.UUID m_240411_() { return profileId; }
}
