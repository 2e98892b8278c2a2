/*
 * Renders the fabricator's output items spinning above the block while it prints and after it
 * finishes. When there are several items, they are spaced evenly on a small circle that turns with
 * game time. During printing, each item is drawn through the printer render type. The printer
 * shader gets the progress ratio plus the item's centre and up direction in the incoming pose
 * space. After finishing, the items are drawn normally with the block's own light.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.block.entity.FabricatorBlockEntity;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class FabricatorBER implements BlockEntityRenderer<FabricatorBlockEntity> {

    public FabricatorBER(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(FabricatorBlockEntity pBlockEntity, float pPartialTick, PoseStack pPoseStack, MultiBufferSource pBufferSource, int pPackedLight, int pPackedOverlay) {

        // Nothing is drawn unless the block entity is printing or has finished.
        if (!pBlockEntity.isPrinting && !pBlockEntity.hasFinished) return;

        List<ItemStack> itemsToPrint = pBlockEntity.getResultsToPrint();
        if (itemsToPrint.isEmpty()) return;

        boolean finished = pBlockEntity.hasFinished;

        // For example, progress 30 of 120 gives 0.25. A finished block always reports 1.
        float progressRatio = finished ? 1.0f : (float)pBlockEntity.progress / pBlockEntity.maxProgress;

        long time = pBlockEntity.m_58904_().m_46467_();
        int count = itemsToPrint.size();

        for (int i = 0; i < count; i++) {
            ItemStack itemToPrint = itemsToPrint.get(i);

            // Items are spread evenly by angle: three items sit a third of a turn apart at radius
            // 0.2. A single item stays centred.
            float angle = count > 1 ? (float) (i * Math.PI * 2 / count) : 0;
            float radius = count > 1 ? 0.2f : 0;

            // Turns 1.5 degrees per game tick, smoothed by partial tick. All items share it, so
            // the whole circle spins.
            float rotation = (time + pPartialTick) * 1.5f;

            pPoseStack.m_85836_();
            pPoseStack.m_85837_(0.5, 0.4, 0.5);
            pPoseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));

            if (count > 1) {
                pPoseStack.m_85837_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            }

            Matrix4f poseMatrix = pPoseStack.m_85850_().m_252922_();

            Vector3f center = new Vector3f(0, 0, 0);
            // Centre and up are taken before the 0.8 scale, so the shader values ignore that
            // scaling.
            center.mulPosition(poseMatrix);

            Vector3f up = new Vector3f(0, 1, 0);
            up.mulDirection(poseMatrix);
            up.normalize();

            // The uniforms sit on one shared shader and are overwritten for each item, so each
            // item must be drawn before the next item sets new values.
            if (ClientShaderRegistry.getPrinterShader() != null) {
                ClientShaderRegistry.getPrinterShader().m_173356_("Progress").m_5985_(progressRatio);
                ClientShaderRegistry.getPrinterShader().m_173356_("ItemCenter").m_5889_(center.x(), center.y(), center.z());
                ClientShaderRegistry.getPrinterShader().m_173356_("ItemUp").m_5889_(up.x(), up.y(), up.z());
            }

            pPoseStack.m_85841_(0.8f, 0.8f, 0.8f); // rotate hesaplamasından sonra scale almalıyız

            if (!finished) {
                RenderType customType = ClientShaderRegistry.getPrinterRenderType(InventoryMenu.f_39692_);

                // Every buffer request from the item renderer is sent to the printer type,
                // whatever type it asked for.
                Minecraft.m_91087_().m_91291_().m_269128_(
                        itemToPrint, ItemDisplayContext.GROUND, 15728880, OverlayTexture.f_118083_,
                        pPoseStack, (renderType) -> pBufferSource.m_6299_(customType),
                        pBlockEntity.m_58904_(), i
                );

                // Ending the batch right away draws this item with its own uniform values before
                // the next loop pass overwrites them.
                if (pBufferSource instanceof MultiBufferSource.BufferSource bufferSource) {
                    bufferSource.m_109912_(customType);
                }

            } else {
                // Finished items use the caller's buffer source and packed light.
                Minecraft.m_91087_().m_91291_().m_269128_(
                        itemToPrint, ItemDisplayContext.GROUND, pPackedLight, OverlayTexture.f_118083_,
                        pPoseStack, pBufferSource,
                        pBlockEntity.m_58904_(), i
                );
            }

            // Pops the push made at the start of this item's loop pass.
            pPoseStack.m_85849_();
        }
    }
}
