// Stand-in for Minecraft's ParticleTypes: only the members corewithstuff calls.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("minecraft:flame");
    public static final SimpleParticleType f_123745_ = simple("minecraft:firework");
    public static final SimpleParticleType f_123750_ = simple("minecraft:smoke");
    public static final SimpleParticleType f_123755_ = simple("minecraft:soul_fire_flame");
    public static final SimpleParticleType f_123756_ = simple("minecraft:end_rod");
    public static final SimpleParticleType f_123767_ = simple("minecraft:large_smoke");
    public static final SimpleParticleType f_123769_ = simple("minecraft:cloud");
    public static final SimpleParticleType f_123796_ = simple("minecraft:explosion");
    public static final SimpleParticleType f_123798_ = simple("minecraft:portal");

    public static final ParticleType<BlockParticleOption> f_123794_ = BlockParticleOption.type(false);

    /**
     * Only names the type, whereas Minecraft registers each particle type in the particle type
     * registry under its id.
     */
    private static SimpleParticleType simple(String name) {
        SimpleParticleType type = new SimpleParticleType(false);
        type.name = name;
        return type;
    }
}
