// Stand-in for Minecraft's ArmorStand: only the members corewithstuff calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
    private boolean showArms;
    private boolean noBasePlate;
    private net.minecraft.core.Rotations headPose = new net.minecraft.core.Rotations(0, 0, 0);
    private net.minecraft.core.Rotations bodyPose = new net.minecraft.core.Rotations(0, 0, 0);
    /**
     * The limb poses all start at zero in this stub, whereas Minecraft's ArmorStand starts its
     * arms and legs slightly bent.
     */
    private net.minecraft.core.Rotations leftArmPose = new net.minecraft.core.Rotations(0, 0, 0);
    private net.minecraft.core.Rotations rightArmPose = new net.minecraft.core.Rotations(0, 0, 0);
    private net.minecraft.core.Rotations leftLegPose = new net.minecraft.core.Rotations(0, 0, 0);
    private net.minecraft.core.Rotations rightLegPose = new net.minecraft.core.Rotations(0, 0, 0);

    public ArmorStand(net.minecraft.world.entity.EntityType<? extends ArmorStand> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public void m_31675_(boolean showArms) { this.showArms = showArms; }

    public void m_31678_(boolean noBasePlate) { this.noBasePlate = noBasePlate; }

    public void m_31597_(net.minecraft.core.Rotations pose) { this.headPose = pose; }

    public void m_31616_(net.minecraft.core.Rotations pose) { this.bodyPose = pose; }

    public void m_31623_(net.minecraft.core.Rotations pose) { this.leftArmPose = pose; }

    public void m_31628_(net.minecraft.core.Rotations pose) { this.rightArmPose = pose; }

    public void m_31639_(net.minecraft.core.Rotations pose) { this.leftLegPose = pose; }

    public void m_31651_(net.minecraft.core.Rotations pose) { this.rightLegPose = pose; }

    public net.minecraft.core.Rotations m_31680_() { return headPose; }

    public net.minecraft.core.Rotations m_31685_() { return bodyPose; }

    public net.minecraft.core.Rotations m_31688_() { return leftArmPose; }

    public net.minecraft.core.Rotations m_31689_() { return rightArmPose; }

    public net.minecraft.core.Rotations m_31691_() { return leftLegPose; }

    public net.minecraft.core.Rotations m_31694_() { return rightLegPose; }

    public ArmorStand(net.minecraft.world.level.Level level, double x, double y, double z) {
        // The entity type is null here, whereas Minecraft passes the armour stand type.
        this(null, level);
        m_6034_(x, y, z);
    }
}
