/*
 * Loads the mod's custom shaders when RegisterShadersEvent fires on the client mod bus, storing
 * each in a static field through its registration callback. Getters and a few RenderType builders
 * expose them. Each shader loads in its own try block, so a missing or broken file logs an error
 * and leaves only that shader unset, which means any getter can return null. The class extends
 * RenderType so its builders can use the inherited render-state shard constants and the RenderType
 * factory directly. Render types take the shader through a method reference, so they read whatever
 * the field holds when the state is applied.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public abstract class ClientShaderRegistry extends RenderType {
    /**
     * Each field holds the last instance its callback received, or null if that shader never
     * loaded.
     */
    private static ShaderInstance wormholeShader;
    private static ShaderInstance blackHoleWarpShader;
    private static ShaderInstance printerShader;
    private static ShaderInstance planetPhotorealShader;
    private static ShaderInstance spaceLightingShader;
    private static ShaderInstance radianceExtractShader;
    private static ShaderInstance radianceBlurShader;
    private static ShaderInstance planetRingShader;
    private static ShaderInstance planetDestructionDebrisShader;
    private static ShaderInstance planetDestructionVolumeShader;
    private static ShaderInstance hyperspaceEnvironmentShader;
    private static ShaderInstance gbufferSolidShader;
    private static ShaderInstance gbufferCutoutShader;
    private static ShaderInstance gbufferCutoutMippedShader;
    private static ShaderInstance gbufferTranslucentShader;

    /** Entity variants of the G-buffer shaders, by the variant names MixinTerrainShaders asks for. */
    private static final String[] GBUFFER_ENTITY_VARIANTS = {
            "solid", "cutout", "cutout_no_cull", "cutout_no_cull_z_offset", "translucent",
            "smooth_cutout", "translucent_cull", "item_translucent_cull", "armor_cutout_no_cull"
    };
    /**
     * Keyed by the bare variant name without the gbuffer_entity_ prefix; the callbacks registered
     * in the loop below fill it.
     */
    private static final java.util.Map<String, ShaderInstance> gbufferEntityShaders = new java.util.HashMap<>();

    public ClientShaderRegistry(String pName, VertexFormat pFormat, VertexFormat.Mode pMode, int pBufferSize, boolean pAffectsCrumbling, boolean pSortOnUpload, Runnable pSetupState, Runnable pClearState) {
        super(pName, pFormat, pMode, pBufferSize, pAffectsCrumbling, pSortOnUpload, pSetupState, pClearState);
    }

    @SubscribeEvent
    public static void onRegisterShaders(net.minecraftforge.client.event.RegisterShadersEvent event) {
        try {
            // The ShaderInstance is built before registration, so a missing or bad resource throws
            // IOException here and the callback never runs.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("corewithstuff", "wormhole"), DefaultVertexFormat.f_85814_), shader -> wormholeShader = shader);
        } catch (IOException e) { System.err.println("[CoreWithStuff] Failed to load wormhole shader: " + e.getMessage()); }


        try { event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("corewithstuff", "blackhole_warp"), DefaultVertexFormat.f_85814_), shader -> blackHoleWarpShader = shader); } catch (IOException e) { System.err.println("[CoreWithStuff] Failed to load blackhole_warp shader: " + e.getMessage()); }


        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("corewithstuff", "printer"), DefaultVertexFormat.f_85812_), shader -> printerShader = shader);
        } catch (IOException e) {
            System.err.println("[CoreWithStuff] Failed to load printer shader: " + e.getMessage());
        }

        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("corewithstuff", "planet_photoreal"), DefaultVertexFormat.f_85822_), shader -> planetPhotorealShader = shader);
        } catch (IOException e) { System.err.println("[CoreWithStuff] Failed to load planet_photoreal shader: " + e.getMessage()); }

        register(event, "space_lighting", DefaultVertexFormat.f_85814_, shader -> spaceLightingShader = shader);
        register(event, "radiance_extract", DefaultVertexFormat.f_85814_, shader -> radianceExtractShader = shader);
        register(event, "radiance_blur", DefaultVertexFormat.f_85814_, shader -> radianceBlurShader = shader);
        register(event, "planet_ring", DefaultVertexFormat.f_85822_, shader -> planetRingShader = shader);
        register(event, "planet_destruction_debris", DefaultVertexFormat.f_85822_, shader -> planetDestructionDebrisShader = shader);
        register(event, "planet_destruction_volume", DefaultVertexFormat.f_85815_, shader -> planetDestructionVolumeShader = shader);
        register(event, "hyperspace_environment", DefaultVertexFormat.f_85814_, shader -> hyperspaceEnvironmentShader = shader);
        register(event, "gbuffer_solid", DefaultVertexFormat.f_85811_, shader -> gbufferSolidShader = shader);
        register(event, "gbuffer_cutout", DefaultVertexFormat.f_85811_, shader -> gbufferCutoutShader = shader);
        register(event, "gbuffer_cutout_mipped", DefaultVertexFormat.f_85811_, shader -> gbufferCutoutMippedShader = shader);
        register(event, "gbuffer_translucent", DefaultVertexFormat.f_85811_, shader -> gbufferTranslucentShader = shader);
        // Registers nine entity shaders named gbuffer_entity_ plus each variant; every lambda
        // captures its own loop variable, so each loaded shader lands under its own key.
        for (String variant : GBUFFER_ENTITY_VARIANTS) {
            register(event, "gbuffer_entity_" + variant, DefaultVertexFormat.f_85812_, shader -> gbufferEntityShaders.put(variant, shader));
        }
    }

    /** Loads one shader on its own, like the blocks above: a failure leaves only that one null. */
    private static void register(net.minecraftforge.client.event.RegisterShadersEvent event, String name, VertexFormat format,
                                 java.util.function.Consumer<ShaderInstance> onLoaded) {
        try {
            // onLoaded runs only if the ShaderInstance could be built; otherwise the shader name
            // and exception message go to System.err.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("corewithstuff", name), format), onLoaded);
        } catch (IOException e) { System.err.println("[CoreWithStuff] Failed to load " + name + " shader: " + e.getMessage()); }
    }

    /**
     * Getters return the fields as they stand, with no loading or fallback; null means the shader
     * failed or has not been registered yet.
     */
    public static ShaderInstance getPrinterShader() { return printerShader; }
        public static ShaderInstance getWormholeShader() { return wormholeShader; }
    /**
     * Returns the same instance as getWormholeShader; the core and aura render types also share
     * that shader.
     */
    public static ShaderInstance getWormholeCoreShader() { return wormholeShader; }
    public static ShaderInstance getBlackHoleWarpShader() { return blackHoleWarpShader; }
    public static ShaderInstance getPlanetPhotorealShader() { return planetPhotorealShader; }
    public static ShaderInstance getSpaceLightingShader() { return spaceLightingShader; }
    public static ShaderInstance getRadianceExtractShader() { return radianceExtractShader; }
    public static ShaderInstance getRadianceBlurShader() { return radianceBlurShader; }
    public static ShaderInstance getPlanetRingShader() { return planetRingShader; }
    public static ShaderInstance getPlanetDestructionDebrisShader() { return planetDestructionDebrisShader; }
    public static ShaderInstance getPlanetDestructionVolumeShader() { return planetDestructionVolumeShader; }
    public static ShaderInstance getHyperspaceEnvironmentShader() { return hyperspaceEnvironmentShader; }
    public static ShaderInstance getGbufferSolidShader() { return gbufferSolidShader; }
    public static ShaderInstance getGbufferCutoutShader() { return gbufferCutoutShader; }
    public static ShaderInstance getGbufferCutoutMippedShader() { return gbufferCutoutMippedShader; }
    public static ShaderInstance getGbufferTranslucentShader() { return gbufferTranslucentShader; }
    /**
     * Returns null both for a variant not in GBUFFER_ENTITY_VARIANTS and for one whose shader
     * failed to load.
     */
    public static ShaderInstance getGbufferEntityShader(String variant) { return gbufferEntityShaders.get(variant); }

    /** Every G-buffer shader (terrain and entity variants); entries are null where loading failed. */
    public static Iterable<ShaderInstance> gbufferShaders() {
        // Builds a new list on each call, in fixed order: solid, cutout, cutout_mipped,
        // translucent, then the nine entity variants in array order, for 13 entries. Callers must
        // skip nulls.
        java.util.List<ShaderInstance> all = new java.util.ArrayList<>(java.util.Arrays.asList(
                gbufferSolidShader, gbufferCutoutShader, gbufferCutoutMippedShader, gbufferTranslucentShader));
        for (String variant : GBUFFER_ENTITY_VARIANTS) {
            all.add(gbufferEntityShaders.get(variant));
        }
        return all;
    }

    /**
     * Builds a new CompositeState and RenderType on every call, so each texture gets its own
     * render type; the shader shard holds the getter rather than the shader, so it sees later
     * reloads.
     */
    public static RenderType getPrinterRenderType(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(ClientShaderRegistry::getPrinterShader))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))


                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110114_)
                .m_110663_(f_110113_)

                .m_110691_(false);
        // Named printer_item with a 256-byte buffer; the two true flags are affectsCrumbling and
        // sortOnUpload, in the constructor's parameter order.
        return RenderType.m_173215_("printer_item", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true, state);
    }

    /**
     * The core draws TRIANGLES and the aura QUADS, and they differ in the m_110687_ shard
     * (f_110114_ here, f_110115_ for the aura); neither affects crumbling.
     */
    public static RenderType getWormholeCoreRenderType(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(ClientShaderRegistry::getWormholeShader))

                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))

                .m_110685_(RenderStateShard.f_110139_)


                .m_110687_(RenderStateShard.f_110114_)

                .m_110661_(RenderStateShard.f_110110_)
                .m_110691_(false);
        return RenderType.m_173215_("wormhole_core", DefaultVertexFormat.f_85818_, VertexFormat.Mode.TRIANGLES, 256, false, true, state);
    }

    public static RenderType getWormholeAuraRenderType(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(ClientShaderRegistry::getWormholeShader))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))

                .m_110685_(f_110139_)


                .m_110687_(f_110115_)

                .m_110661_(f_110110_)
                .m_110691_(false);
        // The aura and core both use DefaultVertexFormat.f_85818_, unlike the printer type, so
        // meshes for either must be built in that format.
        return RenderType.m_173215_("wormhole_aura", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 256, false, true, state);
    }
}
