package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.IntBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * A standalone framebuffer that shares the main render target's colour and depth
 * textures and adds one extra RGBA16 colour attachment, so draws routed here write
 * a second output next to the main colour.
 */
public final class DeferredGBuffer {

    /** Texture unit for the aux texture. */
    public static final int TEXTURE_UNIT = 8;

    private static final int INTERNAL_FORMAT = GL11.GL_RGBA16;
    private static final int FORMAT = GL11.GL_RGBA;
    private static final int TYPE = GL11.GL_UNSIGNED_SHORT;

    private static int framebuffer = -1;
    private static int auxTexture = -1;
    private static int width, height;
    /** The colour/depth names the framebuffer is currently attached from (re-attach only on change). */
    private static int attachedColor = -1, attachedDepth = -1;

    /** True while rerouted and not yet unbound. */
    private static boolean bound;

    /** Latched once the target can't be completed, so the deferred path disables cleanly. */
    private static boolean failed;

    // Both colour attachments, built once so binding is not an allocation.
    private static final IntBuffer DRAW_BUFFERS = BufferUtils.createIntBuffer(2);

    static {
        // flip() sets the limit to 2, so glDrawBuffers reads both entries; without it the buffer
        // would read as empty.
        DRAW_BUFFERS.put(GL30.GL_COLOR_ATTACHMENT0).put(GL30.GL_COLOR_ATTACHMENT1).flip();
    }

    private DeferredGBuffer() {
    }

    /** True once the framebuffer and aux texture are built and usable. */
    public static boolean isReady() {
        return !failed && framebuffer != -1 && auxTexture != -1;
    }

    /** The aux texture id, or -1 when not built. */
    public static int texture() {
        return auxTexture;
    }

    /**
     * Binds the G-buffer framebuffer with both colour outputs and clears the aux attachment.
     * Returns {@code false} (and binds nothing) when already bound, after an earlier failure,
     * or when the framebuffer can't be built.
     */
    public static boolean begin() {
        // Refusing when already bound keeps begin/end from nesting.
        if (failed || bound) return false;
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        if (main == null || main.f_83915_ <= 0 || main.f_83916_ <= 0) return false;
        if (!ensure(main)) return false;
        // The atlas is ticked only after the framebuffer has been confirmed ready.
        DerivedPbrAtlas.tick();

        // Draw into both attachments; the aux one gets no blending and starts cleared.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL30.glDrawBuffers(DRAW_BUFFERS);
        // Index 1 is the aux attachment; colour attachment 0 keeps its blend state.
        GL30.glDisablei(GL11.GL_BLEND, 1);
        // The clear runs before the write mask is set to false, so it is not blocked by the mask.
        GL30.glClearBufferfv(GL11.GL_COLOR, 1, new float[]{0f, 0f, 0f, 0f});
        bound = true;
        // The aux attachment stays write-masked until a caller enables it.
        allowSurfaceWrite(false);
        return true;
    }

    /** Enables or disables writes to the aux attachment while bound. */
    public static void allowSurfaceWrite(boolean allow) {
        if (!bound) return;
        GL30.glColorMaski(1, allow, allow, allow, allow);
    }

    /** Restores the main render target. No-op when not bound. */
    public static void end() {
        if (!bound) return;
        // The mask on attachment 1 is restored to all true so later users of this framebuffer are
        // unaffected.
        GL30.glColorMaski(1, true, true, true, true);
        bound = false;
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        // Rebinds the main target rather than framebuffer 0, so rendering continues where it was
        // going.
        if (main != null) main.m_83947_(false);
        else GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Whether the G-buffer is currently bound (between {@link #begin} and {@link #end}). */
    public static boolean isBound() {
        return bound;
    }

    /**
     * Builds (on first use) or rebuilds (on a size change) the aux texture and the framebuffer,
     * with the main colour texture on attachment {@code 0}, the aux texture on attachment
     * {@code 1} and the main depth texture as depth. Re-attaches when the main target's
     * texture names change.
     */
    private static boolean ensure(RenderTarget main) {
        int colorId = main.m_83975_();
        int depthId = main.m_83980_();
        // Without a main colour texture there is nothing to attach.
        if (colorId <= 0) return false;
        boolean sizeChanged = (main.f_83915_ != width || main.f_83916_ != height);
        if (sizeChanged || auxTexture == -1) {
            width = main.f_83915_;
            height = main.f_83916_;
            // The old aux texture is released before a new one is made, so a resize does not leak
            // it.
            if (auxTexture != -1) TextureUtil.releaseTextureId(auxTexture);
            auxTexture = TextureUtil.generateTextureId();
            RenderSystem.bindTexture(auxTexture);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // Null data only allocates storage at the new size; the contents are cleared each time
            // begin runs.
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, INTERNAL_FORMAT, width, height, 0, FORMAT, TYPE, null);
            RenderSystem.bindTexture(0);
            // A new aux texture forces the attachments below to be redone, even if the main
            // target's names are the same.
            attachedColor = -1;
        }
        if (framebuffer == -1) {
            framebuffer = GlStateManager.glGenFramebuffers();
            attachedColor = -1;
        }
        if (colorId != attachedColor || depthId != attachedDepth) {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorId, 0);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1, GL11.GL_TEXTURE_2D, auxTexture, 0);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthId, 0);
            int status = GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
            // Binds 0 afterwards, so a failure path leaves no partial framebuffer bound.
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
            if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
                System.err.println("[CoreWithStuff] deferred G-buffer unavailable, framebuffer status 0x" + Integer.toHexString(status));
                // Setting failed is permanent, so after a failure begin always returns false and
                // the path is not retried every frame.
                failed = true;
                discard();
                return false;
            }
            attachedColor = colorId;
            attachedDepth = depthId;
        }
        return true;
    }

    /** Releases our GL objects. */
    public static void discard() {
        // Unbinding happens first, so the main target is restored before the objects are deleted.
        if (bound) end();
        if (framebuffer != -1) { GlStateManager._glDeleteFramebuffers(framebuffer); framebuffer = -1; }
        if (auxTexture != -1) { TextureUtil.releaseTextureId(auxTexture); auxTexture = -1; }
        attachedColor = -1;
        attachedDepth = -1;
        width = 0;
        height = 0;
    }
}
