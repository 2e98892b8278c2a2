// Stand-in for Minecraft's Attributes: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0).m_22084_(true));
    public static final Attribute f_22278_ = register("generic.knockback_resistance", new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0));
    public static final Attribute f_22279_ = register("generic.movement_speed", new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0).m_22084_(true));
    public static final Attribute f_22281_ = register("generic.attack_damage", new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));
    public static final Attribute f_22283_ = register("generic.attack_speed", new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0).m_22084_(true));

    /** Vanilla attributes are in the attribute registry under minecraft:generic.* ids. */
    private static Attribute register(String id, Attribute attribute) {
        ((net.minecraftforge.registries.ForgeRegistry<Attribute>) net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES)
                .register(new net.minecraft.resources.ResourceLocation("minecraft", id), attribute);
        return attribute;
    }
}
