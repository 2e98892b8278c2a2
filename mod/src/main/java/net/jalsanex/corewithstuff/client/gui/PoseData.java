/*
 * Mutable holder of a target item id, an overall offset and, for the head, body, both arms and
 * both legs, a pair of three-float arrays that all start at zero.
 */
package net.jalsanex.corewithstuff.client.gui;

public class PoseData {
    public String targetItem = "minecraft:air";
    public float[] offset = new float[]{0f, 0f, 0f};
    public float[] head = new float[]{0f, 0f, 0f}, headOffset = new float[]{0f, 0f, 0f};
    public float[] body = new float[]{0f, 0f, 0f}, bodyOffset = new float[]{0f, 0f, 0f};
    public float[] leftArm = new float[]{0f, 0f, 0f}, leftArmOffset = new float[]{0f, 0f, 0f};
    public float[] rightArm = new float[]{0f, 0f, 0f}, rightArmOffset = new float[]{0f, 0f, 0f};
    public float[] leftLeg = new float[]{0f, 0f, 0f}, leftLegOffset = new float[]{0f, 0f, 0f};
    public float[] rightLeg = new float[]{0f, 0f, 0f}, rightLegOffset = new float[]{0f, 0f, 0f};
}
