/*
 * Hooks GameRenderer's render-type shader getters at their head. Entity getters pass a variant key
 * to replace, which looks it up with getGbufferEntityShader, while terrain getters use their own
 * registry getters. In both cases, setting the return value cancels the vanilla getter, so callers
 * receive the G-buffer shader. When the lookup is null or the buffer is unbound, vanilla's shader
 * is returned unchanged.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.events.DeferredGBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the deferred G-buffer is bound, replaces the vanilla terrain and
 * entity render-type shaders with the G-buffer variants from
 * {@link ClientShaderRegistry}, where one is available.
 */
@Mixin(value = GameRenderer.class, priority = 1500)
public abstract class MixinTerrainShaders {

    // --- moving entities --------------------------------------------------

    /** Returns the G-buffer entity variant if it exists and the G-buffer is bound, else leaves vanilla. */
    private static void replace(CallbackInfoReturnable<ShaderInstance> cir, String variant) {
        // The registry lookup runs on every call, even when the G-buffer is unbound and the result
        // is discarded.
        ShaderInstance replacement = ClientShaderRegistry.getGbufferEntityShader(variant);
        // Both conditions are required: a missing variant falls back to vanilla even while the
        // G-buffer is bound.
        if (replacement != null && DeferredGBuffer.isBound()) {
            cir.setReturnValue(replacement);
        }
    }

    /**
     * require = 0 on each hook means a getter missing from GameRenderer is skipped without failing
     * the mixin.
     */
    @Inject(method = "getRendertypeEntitySolidShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entitySolid(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "solid");
    }

    /**
     * Each entity hook differs only in the key string passed to replace.
     */
    @Inject(method = "getRendertypeEntityCutoutShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entityCutout(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "cutout");
    }

    @Inject(method = "getRendertypeEntityCutoutNoCullShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entityCutoutNoCull(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "cutout_no_cull");
    }

    @Inject(method = "getRendertypeEntityCutoutNoCullZOffsetShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entityCutoutNoCullZOffset(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "cutout_no_cull_z_offset");
    }

    @Inject(method = "getRendertypeEntityTranslucentShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entityTranslucent(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "translucent");
    }

    @Inject(method = "getRendertypeEntitySmoothCutoutShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entitySmoothCutout(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "smooth_cutout");
    }

    /**
     * translucent_cull is a separate key from plain translucent, so each can be present or absent
     * on its own.
     */
    @Inject(method = "getRendertypeEntityTranslucentCullShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entityTranslucentCull(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "translucent_cull");
    }

    /**
     * Item entities use the key "item_translucent_cull", which drops the "entity" part of the
     * getter's name.
     */
    @Inject(method = "getRendertypeItemEntityTranslucentCullShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entityItemTranslucentCull(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "item_translucent_cull");
    }

    /**
     * Armor also goes through the entity lookup, under "armor_cutout_no_cull".
     */
    @Inject(method = "getRendertypeArmorCutoutNoCullShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$entityArmorCutoutNoCull(CallbackInfoReturnable<ShaderInstance> cir) {
        replace(cir, "armor_cutout_no_cull");
    }

    // --- terrain ------------------------------------------------------------

    @Inject(method = "getRendertypeSolidShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$solid(CallbackInfoReturnable<ShaderInstance> cir) {
        // Terrain layers use dedicated registry getters instead of a variant key, but apply the
        // same null and bound checks as replace.
        ShaderInstance replacement = ClientShaderRegistry.getGbufferSolidShader();
        if (replacement != null && DeferredGBuffer.isBound()) {
            cir.setReturnValue(replacement);
        }
    }

    /**
     * Same pattern as solid. Each terrain layer has its own getter, so a null from one leaves only
     * that layer vanilla.
     */
    @Inject(method = "getRendertypeCutoutShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$cutout(CallbackInfoReturnable<ShaderInstance> cir) {
        ShaderInstance replacement = ClientShaderRegistry.getGbufferCutoutShader();
        if (replacement != null && DeferredGBuffer.isBound()) {
            cir.setReturnValue(replacement);
        }
    }

    /**
     * Translucent terrain is swapped as well, so while bound it is drawn with a G-buffer shader
     * whenever the getter returns one.
     */
    @Inject(method = "getRendertypeTranslucentShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$translucent(CallbackInfoReturnable<ShaderInstance> cir) {
        ShaderInstance replacement = ClientShaderRegistry.getGbufferTranslucentShader();
        if (replacement != null && DeferredGBuffer.isBound()) {
            cir.setReturnValue(replacement);
        }
    }

    /**
     * Cutout-mipped is a separate getter from cutout, so each needs its own hook to be covered.
     */
    @Inject(method = "getRendertypeCutoutMippedShader", at = @At("HEAD"), cancellable = true, require = 0)
    private static void corewithstuff$cutoutMipped(CallbackInfoReturnable<ShaderInstance> cir) {
        ShaderInstance replacement = ClientShaderRegistry.getGbufferCutoutMippedShader();
        if (replacement != null && DeferredGBuffer.isBound()) {
            cir.setReturnValue(replacement);
        }
    }

}
