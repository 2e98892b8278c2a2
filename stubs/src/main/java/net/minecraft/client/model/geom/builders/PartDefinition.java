// Stand-in for Minecraft's PartDefinition: only the members corewithstuff calls.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
    private final java.util.List<float[]> cubes;
    private final net.minecraft.client.model.geom.PartPose pose;
    private final java.util.Map<String, PartDefinition> children = new java.util.LinkedHashMap<>();

    PartDefinition(java.util.List<float[]> cubes, net.minecraft.client.model.geom.PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, net.minecraft.client.model.geom.PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.cubes, pose);
        children.put(name, child);
        return child;
    }

    net.minecraft.client.model.geom.ModelPart bake() {
        java.util.Map<String, net.minecraft.client.model.geom.ModelPart> baked = new java.util.LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        net.minecraft.client.model.geom.ModelPart part = new net.minecraft.client.model.geom.ModelPart(cubes, baked);
        // Only the offset is applied here. The game's bake also sets the pose's rotation and
        // builds textured cubes from the texture size.
        part.f_104200_ = pose.f_171405_;
        part.f_104201_ = pose.f_171406_;
        part.f_104202_ = pose.f_171407_;
        return part;
    }
}
