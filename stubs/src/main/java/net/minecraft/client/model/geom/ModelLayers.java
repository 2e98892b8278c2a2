// Stand-in for Minecraft's ModelLayers: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new net.minecraft.resources.ResourceLocation("minecraft", "player"), "main");
    public static final ModelLayerLocation f_171164_ = new ModelLayerLocation(new net.minecraft.resources.ResourceLocation("minecraft", "player"), "inner_armor");
    public static final ModelLayerLocation f_171165_ = new ModelLayerLocation(new net.minecraft.resources.ResourceLocation("minecraft", "player"), "outer_armor");
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation(new net.minecraft.resources.ResourceLocation("minecraft", "player_slim"), "main");
    public static final ModelLayerLocation f_171208_ = new ModelLayerLocation(new net.minecraft.resources.ResourceLocation("minecraft", "armor_stand"), "inner_armor");
    public static final ModelLayerLocation f_171261_ = new ModelLayerLocation(new net.minecraft.resources.ResourceLocation("minecraft", "armor_stand"), "outer_armor");
}
