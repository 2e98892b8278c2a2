// Stand-in for Minecraft's HumanoidModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public class HumanoidModel<T> {
    public static class ArmPose {
    }
}
