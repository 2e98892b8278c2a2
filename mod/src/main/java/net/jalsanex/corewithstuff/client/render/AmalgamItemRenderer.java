/*
 * Renders the amalgam item by reusing one AmalgamBlockEntity, filled from the stack's
 * BlockEntityTag, and passing it to the global block entity render dispatcher. The entity is made
 * lazily at the origin with the default state of Blocks.f_50016_. dummyLoaded records whether it
 * holds loaded data, so an untagged stack gets a fresh entity, not the previous stack's contents.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.jalsanex.corewithstuff.block.entity.AmalgamBlockEntity;

public class AmalgamItemRenderer extends BlockEntityWithoutLevelRenderer
{

    /**
     * Shared by every stack this renderer draws, so each call overwrites what the last one loaded.
     */
    private AmalgamBlockEntity dummyEntity;
    private boolean dummyLoaded;

    public AmalgamItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Created on first render rather than in the constructor.
        if (dummyEntity == null) {
            dummyEntity = new AmalgamBlockEntity(BlockPos.f_121853_, Blocks.f_50016_.m_49966_());
        }

        // Load NBT from item stack to dummy entity
        CompoundTag tag = stack.m_41783_();
        // Stacks without BlockEntityTag get a fresh entity if the shared one holds loaded state.
        if (tag != null && tag.m_128441_("BlockEntityTag")) {
            // The BlockEntityTag sub-tag is handed to m_142466_, replacing the entity's blend data
            // for this stack.
            dummyEntity.m_142466_(tag.m_128469_("BlockEntityTag"));
            dummyLoaded = true;
        } else if (dummyLoaded) {
            // Replacing the entity clears state left by an earlier tagged stack; if nothing was
            // loaded, the existing entity is reused as is.
            dummyEntity = new AmalgamBlockEntity(BlockPos.f_121853_, Blocks.f_50016_.m_49966_());
            dummyLoaded = false;
        }

        // Use Minecraft's global BlockEntityRenderDispatcher
        Minecraft.m_91087_().m_167982_().m_112272_(dummyEntity, poseStack, buffer, packedLight, packedOverlay);
    }
}
