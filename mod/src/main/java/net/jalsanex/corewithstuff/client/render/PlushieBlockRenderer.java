/*
 * Draws a plushie block entity as a small player figure. render sets up the pose stack from the
 * block's ROTATION state, picks a skin texture and either the slim or the default PlayerModel, and
 * poses that model through setupPlushiePose. It then draws the model and a separate hat cube with
 * the same vertex consumer. Both models and the hat part are fields built once in the constructor
 * and changed on every call, so each render must rewrite their angles, visibility and hat scale
 * before drawing. The pose-stack calls that open and close render pair up around every transform
 * made in between.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.jalsanex.corewithstuff.block.custom.PlushieBlock;
import net.jalsanex.corewithstuff.block.entity.PlushieBlockEntity;

public class PlushieBlockRenderer implements BlockEntityRenderer<PlushieBlockEntity> {
    private final PlayerModel<Player> defaultModel;
    private final PlayerModel<Player> slimModel;
    private final ModelPart customHat;

    public PlushieBlockRenderer(BlockEntityRendererProvider.Context context) {
        // The two models are baked from different player layers, and the boolean argument is false
        // for the default model and true for the slim one.
        this.defaultModel = new PlayerModel<>(context.m_173582_(ModelLayers.f_171162_), false);
        this.slimModel = new PlayerModel<>(context.m_173582_(ModelLayers.f_171166_), true);

        // The hat is a standalone part baked from its own one-cube mesh: an 8×8×8 box starting at
        // (-4,-8,-4), with texture origin (32,0) on a 64×64 sheet.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition partDef = mesh.m_171576_();
        partDef.m_171599_("custom_hat", CubeListBuilder.m_171558_().m_171514_(32, 0)
                .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        // Only the child named custom_hat is kept from the baked layer.
        this.customHat = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_().m_171324_("custom_hat");
    }

    @Override
    public void m_6922_(PlushieBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.75, 0.5);
        // ROTATION is multiplied by 22.5 degrees, so 16 steps make a full turn; for example, a
        // value of 4 gives 90. The angle is negated before it is used.
        float rotation = blockEntity.m_58900_().m_61143_(PlushieBlock.ROTATION) * 22.5F;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-rotation));
        float scale = 0.6F;
        // The first two factors are negated (-0.6, -0.6, 0.6). Flipping two axes at once is a half
        // turn about the third, so the figure is turned over at 0.6 size but not mirrored.
        poseStack.m_85841_(-scale, -scale, scale);
        
        // This fallback is a default skin keyed on the owner's id, or on the id obtained through
        // Minecraft.m_91087_() when there is no owner. It stays in use when the owner's texture
        // map has no SKIN entry.
        ResourceLocation skinTexture = DefaultPlayerSkin.m_118627_(blockEntity.getOwner() == null ? Minecraft.m_91087_().m_91094_().m_240411_() : blockEntity.getOwner().getId());
        boolean isSlim = false;
        
        if (blockEntity.getOwner() != null) {
            Minecraft mc = Minecraft.m_91087_();
            Map<Type, MinecraftProfileTexture> map = mc.m_91109_().m_118815_(blockEntity.getOwner());
            if (map.containsKey(Type.SKIN)) {
                MinecraftProfileTexture skinInfo = map.get(Type.SKIN);
                skinTexture = mc.m_91109_().m_118825_(skinInfo, Type.SKIN);
                // Calling equals on the literal turns a missing model entry (null) into false, so
                // only an explicit slim value selects the slim model.
                isSlim = "slim".equals(skinInfo.getMetadata("model"));
            }
        }

        PlayerModel<Player> modelToRender = isSlim ? slimModel : defaultModel;
        // The pose is rewritten on every call because modelToRender is a shared field whose parts
        // keep whatever values were last written to them.
        setupPlushiePose(modelToRender);

        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110458_(skinTexture));
        modelToRender.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);

        // The hat first copies the pose of the model's f_102808_ part, which setupPlushiePose has
        // just set. Only then is 12 added to f_104201_, so the offset is applied to the value the
        // copy left.
        customHat.m_104315_(modelToRender.f_102808_);
        customHat.f_104201_ += 12.0F;
        float customHatScale = 0.85F;
        // The scale is 0.85 only for this draw and is set back to 1.0 right after it, so the
        // stored hat part does not keep the shrunken size between calls.
        customHat.f_233553_ = customHatScale; customHat.f_233554_ = customHatScale; customHat.f_233555_ = customHatScale;
        customHat.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        customHat.f_233553_ = 1.0F; customHat.f_233554_ = 1.0F; customHat.f_233555_ = 1.0F;

        poseStack.m_85849_();
    }
    
    /**
     * Hides f_102809_ and shows five other parts. It writes fixed angles, given in degrees and
     * converted to radians (for example -85 × π/180 ≈ -1.484), into six parts. Each shown part
     * then copies the pose of one angled part, so the copies must come after the angles they read.
     */
    private void setupPlushiePose(PlayerModel<Player> model) {
        float toRad = (float)Math.PI / 180.0F;
        model.f_102809_.f_104207_ = false;
        model.f_103378_.f_104207_ = true;
        model.f_103376_.f_104207_ = true;
        model.f_103377_.f_104207_ = true;
        model.f_103374_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;

        model.f_102808_.f_104203_ = -10 * toRad; model.f_102808_.f_104204_ = 0.0F; model.f_102808_.f_104205_ = 0.0F;
        model.f_102810_.f_104203_ = 0.0F; model.f_102810_.f_104204_ = 0.0F; model.f_102810_.f_104205_ = 0.0F;
        model.f_102812_.f_104203_ = -25 * toRad; model.f_102812_.f_104204_ = 0.0F; model.f_102812_.f_104205_ = -20 * toRad;
        model.f_102811_.f_104203_ = -25 * toRad; model.f_102811_.f_104204_ = 0.0F; model.f_102811_.f_104205_ = 20 * toRad;
        // These two lines mirror each other, with the same -85 on the first angle and ±20 on the
        // second. The two lines above use ±20 on the third angle instead.
        model.f_102814_.f_104203_ = -85 * toRad; model.f_102814_.f_104204_ = -20 * toRad; model.f_102814_.f_104205_ = 0.0F;
        model.f_102813_.f_104203_ = -85 * toRad; model.f_102813_.f_104204_ = 20 * toRad; model.f_102813_.f_104205_ = 0.0F;

        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103377_.m_104315_(model.f_102813_);
    }
}
