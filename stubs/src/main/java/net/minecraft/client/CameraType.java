// Stand-in for Minecraft's CameraType: only the members corewithstuff calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean m_90612_() { return firstPerson; }

    /** The next view in the F5 cycle. */
    public CameraType m_90614_() { return values()[(ordinal() + 1) % values().length]; }
}
