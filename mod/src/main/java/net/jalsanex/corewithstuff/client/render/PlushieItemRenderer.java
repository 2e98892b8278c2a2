/*
 * Draws the plushie as an item, building the same figure as the block renderer from the same kind
 * of model fields, hat part and setupPlushiePose. The owner comes from the stack's NBT instead of
 * a block entity. render reads BlockEntityTag, then its Owner compound, turns that into a
 * GameProfile and looks up its skin texture. It then draws the posed model and the shrunken hat
 * with one vertex consumer. The models and the hat are shared fields changed on every call, so the
 * pose and the hat scale are rewritten before each draw and the hat scale is restored after it.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class PlushieItemRenderer extends BlockEntityWithoutLevelRenderer {
    private final PlayerModel<Player> defaultModel;
    private final PlayerModel<Player> slimModel;
    private final ModelPart customHat;

    public PlushieItemRenderer(BlockEntityRenderDispatcher pBlockEntityRenderDispatcher, EntityModelSet pEntityModelSet) {
        // The same model set given to the super constructor is also the source of both baked
        // player layers below.
        super(pBlockEntityRenderDispatcher, pEntityModelSet);
        // The boolean argument is false for the default model and true for the slim one.
        this.defaultModel = new PlayerModel<>(pEntityModelSet.m_171103_(ModelLayers.f_171162_), false);
        this.slimModel = new PlayerModel<>(pEntityModelSet.m_171103_(ModelLayers.f_171166_), true);

        // The hat mesh is identical to the block renderer's: one 8×8×8 cube at (-4,-8,-4), with
        // texture origin (32,0) on a 64×64 sheet.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition partDef = mesh.m_171576_();
        partDef.m_171599_("custom_hat", CubeListBuilder.m_171558_().m_171514_(32, 0)
                .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        this.customHat = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_().m_171324_("custom_hat");
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext pContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.m_85836_();
        // The height is 1.0 here, not 0.75 as in the block renderer, and there is no turn, because
        // a stack carries no ROTATION state.
        poseStack.m_85837_(0.5, 1.0, 0.5);
        float scale = 0.6F;
        poseStack.m_85841_(-scale, -scale, scale);
        // Unlike the block renderer, the fallback default skin is always keyed on the id obtained
        // through Minecraft.m_91087_(), never on the owner. An owner whose texture map has no SKIN
        // entry therefore still shows this fallback.
        ResourceLocation skinTexture = DefaultPlayerSkin.m_118627_(Minecraft.m_91087_().m_91094_().m_240411_());
        boolean isSlim = false;
        // 10 is the NBT compound tag type. A stack with no tag, or one whose BlockEntityTag has
        // another type, keeps the fallback skin and the default model.
        if (stack.m_41782_() && stack.m_41783_().m_128425_("BlockEntityTag", 10)) {
            CompoundTag blockEntityTag = stack.m_41783_().m_128469_("BlockEntityTag");
            // Owner must also be a compound; otherwise the same fallback applies.
            if (blockEntityTag.m_128425_("Owner", 10)) {
                GameProfile profile = NbtUtils.m_129228_(blockEntityTag.m_128469_("Owner"));
                // A null profile from the conversion skips the texture lookup and keeps the
                // fallback.
                if (profile != null) {
                    Minecraft mc = Minecraft.m_91087_();
                    Map<Type, MinecraftProfileTexture> map = mc.m_91109_().m_118815_(profile);
                    if (map.containsKey(Type.SKIN)) {
                        MinecraftProfileTexture skinInfo = map.get(Type.SKIN);
                        skinTexture = mc.m_91109_().m_118825_(skinInfo, Type.SKIN);
                        // Calling equals on the literal turns a missing model entry into false.
                        isSlim = "slim".equals(skinInfo.getMetadata("model"));
                    }
                }
            }
        }
        PlayerModel<Player> modelToRender = isSlim ? slimModel : defaultModel;
        // The pose is rewritten on every call because modelToRender is a shared field that keeps
        // whatever its parts last held.
        setupPlushiePose(modelToRender);
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(skinTexture));
        modelToRender.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        // The copy from f_102808_ comes first and the 12 is added afterwards, so the offset
        // applies to the freshly copied value.
        customHat.m_104315_(modelToRender.f_102808_);
        customHat.f_104201_ += 12.0F;
        float customHatScale = 0.85F;
        // The scale is 0.85 only for this draw and is restored to 1.0 right after it.
        customHat.f_233553_ = customHatScale; customHat.f_233554_ = customHatScale; customHat.f_233555_ = customHatScale;
        customHat.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        customHat.f_233553_ = 1.0F; customHat.f_233554_ = 1.0F; customHat.f_233555_ = 1.0F;
        poseStack.m_85849_();
    }
    
    /**
     * Writes the same fixed pose as the block renderer's setupPlushiePose, which keeps the block
     * and the item figure alike. f_102809_ is hidden, five parts are shown, and six parts get
     * angles in degrees converted to radians (for example -25 × π/180 ≈ -0.436).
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
        model.f_102814_.f_104203_ = -85 * toRad; model.f_102814_.f_104204_ = -20 * toRad; model.f_102814_.f_104205_ = 0.0F;
        model.f_102813_.f_104203_ = -85 * toRad; model.f_102813_.f_104204_ = 20 * toRad; model.f_102813_.f_104205_ = 0.0F;
        // These copies read the angles written above, so moving them earlier would leave the five
        // shown parts on stale angles.
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103377_.m_104315_(model.f_102813_);
    }
}
