/*
 * Client-only registrations on the mod event bus: the space dimension effects, menu screens,
 * block-entity and entity renderers, a render layer, two resource reload listeners and a tint
 * colour for the airlock field block. Client setup work goes through enqueueWork. Most registry
 * holders there are checked for null first, so an absent one is skipped instead of failing setup.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.AirlockFieldBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.client.gui.FabricatorScreen;
import net.jalsanex.corewithstuff.client.gui.HologramPoseManager;
import net.jalsanex.corewithstuff.client.render.AmalgamBlockRenderer;
import net.jalsanex.corewithstuff.client.render.BlockMixerBER;
import net.jalsanex.corewithstuff.client.render.ElevatorBlockEntityRenderer;
import net.jalsanex.corewithstuff.client.render.FabricatorBER;
import net.jalsanex.corewithstuff.client.render.PlushieBlockRenderer;
import net.jalsanex.corewithstuff.client.renderer.MeteorRenderer;
import net.jalsanex.corewithstuff.client.tab.CustomTabManager;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.jalsanex.corewithstuff.registry.ModMenus;
import net.jalsanex.corewithstuff.screen.ModMenuTypes;
import net.jalsanex.corewithstuff.screen.SolarGeneratorScreen;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void onRegisterDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // A dimension type whose effects id is corewithstuff:space_effects is drawn with
        // SpaceEffects.
        event.register(new ResourceLocation("corewithstuff", "space_effects"), new SpaceEffects());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the lambda on the main client thread after the parallel setup phase,
        // which is where screen and renderer registration is expected.
        event.enqueueWork(() -> {
            // These two menus and the next two renderers are registered without a null check, so
            // their holder fields must be set before setup runs.
            MenuScreens.m_96206_(ModMenus.INVSEE_MENU.get(), InvseeScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.SOLAR_GENERATOR_MENU.get(), SolarGeneratorScreen::new);
            
            BlockEntityRenderers.m_173590_(ModBlockEntities.AMALGAM_BLOCK_BE.get(), AmalgamBlockRenderer::new);
            EntityRenderers.m_174036_(ModEntities.METEOR.get(), MeteorRenderer::new);

            // A null holder field is skipped here, since calling get() on it would throw and abort
            // the rest of this lambda.
            if (ModMenuTypes.FABRICATOR_MENU != null) {
                MenuScreens.m_96206_(ModMenuTypes.FABRICATOR_MENU.get(), FabricatorScreen::new);
            }

            if (ModBlockEntities.FABRICATOR_BE != null) {
                BlockEntityRenderers.m_173590_(ModBlockEntities.FABRICATOR_BE.get(), FabricatorBER::new);
            }

            if (ModBlockEntities.BLOCK_MIXER_BE != null) {
                BlockEntityRenderers.m_173590_(ModBlockEntities.BLOCK_MIXER_BE.get(), BlockMixerBER::new);
            }

            if (ModBlocks.BLOCK_MIXER != null) {
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.BLOCK_MIXER.get(), RenderType.m_110466_());
            }

            if (ModBlockEntities.PLUSHIE_BE != null) {
                BlockEntityRenderers.m_173590_(ModBlockEntities.PLUSHIE_BE.get(), PlushieBlockRenderer::new);
            }

            if (ModBlockEntities.ELEVATOR_BE != null) {
                BlockEntityRenderers.m_173590_(ModBlockEntities.ELEVATOR_BE.get(), ElevatorBlockEntityRenderer::new);
            }
            
        });
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        
    }

    /**
     * This handler and the next one subscribe to the same event separately; each adds one
     * listener, so both managers reload with the client resources.
     */
    @SubscribeEvent
    public static void onClientReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(HologramPoseManager.INSTANCE);
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(CustomTabManager.INSTANCE);
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // The tint lambda applies only to AIRLOCK_FIELD blocks; the game multiplies tinted faces
        // by the returned RGB, so 0xFFFFFF leaves the texture unchanged.
        event.register(
                (pState, pLevel, pPos, pTintIndex) -> {
                    // Without a level or position there is no block entity to read, and only tint
                    // index 0 is coloured; a face with tint index 1, for example, gets white.
                    if (pLevel == null || pPos == null || pTintIndex != 0) {
                        return 0xFFFFFF; 
                    }
                    // The colour lives on the block entity, so each lookup reads getColor() from
                    // the AirlockFieldBlockEntity at that position; any other block entity, or
                    // none, falls back to white.
                    BlockEntity blockEntity = pLevel.m_7702_(pPos);
                    if (blockEntity instanceof AirlockFieldBlockEntity be) {
                        return be.getColor();
                    }
                    return 0xFFFFFF;
                },
                ModBlocks.AIRLOCK_FIELD.get()
        );
    }
}
