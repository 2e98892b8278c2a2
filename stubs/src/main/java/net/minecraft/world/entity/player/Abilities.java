// Stand-in for Minecraft's Abilities: only the members corewithstuff calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    public boolean f_35938_ = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    /** The host: takes what the player-abilities packet carries of those abilities (all but may-build). */
    public void takeSent(Abilities sent) {
        f_35934_ = sent.f_35934_;
        f_35935_ = sent.f_35935_;
        f_35936_ = sent.f_35936_;
        f_35937_ = sent.f_35937_;
        flyingSpeed = sent.flyingSpeed;
        walkingSpeed = sent.walkingSpeed;
    }

}
