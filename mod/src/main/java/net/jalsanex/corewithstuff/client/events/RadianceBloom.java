/*
 * Produces a half-resolution bloom texture from a scene texture using two shared offscreen
 * targets. render runs the extract shader from the scene into accumulate, then for each entry of
 * PASS_WIDTHS blurs horizontally into scratch and vertically back into accumulate, so the finished
 * image always ends in accumulate. Callers read it through texture() while isValid() holds. Any
 * exception or GL error latches failed, which no shown code clears, so later render calls return
 * at once.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.SpaceConfig;

import org.lwjgl.opengl.GL11;

/** Half-resolution bloom: bright-pass extract followed by separable blur passes. */
public final class RadianceBloom {
	/**
	 * Blur distances in target texels; each entry costs one horizontal and one vertical pass, so
	 * two entries mean four blur draws.
	 */
	private static final float[] PASS_WIDTHS = { 1.0F, 2.6F };

	private static RenderTarget accumulate;
	private static RenderTarget scratch;
	private static int width;
	private static int height;
	private static boolean failed;
	/**
	 * Cleared at the start of every render and by invalidate, and set only after all passes finish
	 * in the same call.
	 */
	private static boolean valid;

	private RadianceBloom() {}

	public static boolean isValid() {
		return valid && !failed && accumulate != null;
	}

	public static int texture() {
		// Gives 0, which OpenGL treats as no texture, until ensureTargets has created the targets.
		return accumulate == null ? 0 : accumulate.m_83975_();
	}

	public static void invalidate() {
		valid = false;
	}

	public static void render(int sceneTexture, int width, int height) {
		valid = false;
		if (failed || SpaceConfig.spaceLightingBloom <= 0.0F) return;
		// -1 is treated as no scene texture; every early return leaves valid false.
		if (sceneTexture == -1 || width <= 0 || height <= 0) return;

		ShaderInstance extract = ClientShaderRegistry.getRadianceExtractShader();
		ShaderInstance blur = ClientShaderRegistry.getRadianceBlurShader();
		if (extract == null || blur == null) return;

		Minecraft minecraft = Minecraft.m_91087_();
		RenderTarget main = minecraft.m_91385_();
		// Drains errors left by earlier rendering so the check after the passes only reports
		// errors raised here.
		while (GL11.glGetError() != GL11.GL_NO_ERROR) {}

		try {
			// Targets are half the screen size, e.g. 1920x1080 gives 960x540; a 1-pixel size
			// halves to 0 and is clamped to 1 in ensureTargets.
			ensureTargets(width / 2, height / 2);
			RenderSystem.disableBlend();
			RenderSystem.disableDepthTest();
			RenderSystem.depthMask(false);
			RenderSystem.disableCull();

			setFloat(extract, "BloomThreshold", SpaceConfig.spaceLightingBloomThreshold);
			blit(extract, sceneTexture, accumulate);

			for (float pass : PASS_WIDTHS) {
				// The step is in texture coordinates of the half-size target: pass 2.6 at width
				// 960 gives about 0.0027.
				setVec2(blur, "BlurStep", pass / RadianceBloom.width, 0.0F);
				blit(blur, accumulate.m_83975_(), scratch);
				setVec2(blur, "BlurStep", 0.0F, pass / RadianceBloom.height);
				blit(blur, scratch.m_83975_(), accumulate);
			}

			valid = true;
		} catch (RuntimeException | LinkageError error) {
			failed = true;
			valid = false;
		} finally {
			// Runs even after a failure, rebinding the main target and restoring the depth, cull
			// and blend state turned off above.
			main.m_83947_(true);
			RenderSystem.enableDepthTest();
			RenderSystem.depthMask(true);
			RenderSystem.enableCull();
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
		}

		// GL errors that raise no exception still latch failed.
		if (GL11.glGetError() != GL11.GL_NO_ERROR) {
			failed = true;
			valid = false;
		}
	}

	private static void ensureTargets(int requestedWidth, int requestedHeight) {
		int nextWidth = Math.max(requestedWidth, 1), nextHeight = Math.max(requestedHeight, 1);
		// Targets are only created or resized when the clamped size changes.
		if (accumulate != null && nextWidth == width && nextHeight == height) return;
		if (accumulate == null) {
			accumulate = new TextureTarget(nextWidth, nextHeight, false, Minecraft.f_91002_);
			scratch = new TextureTarget(nextWidth, nextHeight, false, Minecraft.f_91002_);
		} else {
			accumulate.m_83941_(nextWidth, nextHeight, Minecraft.f_91002_);
			scratch.m_83941_(nextWidth, nextHeight, Minecraft.f_91002_);
		}
		accumulate.m_83936_(GL11.GL_LINEAR);
		scratch.m_83936_(GL11.GL_LINEAR);
		width = nextWidth;
		height = nextHeight;
	}

	/**
	 * Draws one quad spanning clip space from -1 to 1 into target, with texture unit 0 bound to
	 * the given texture.
	 */
	private static void blit(ShaderInstance shader, int texture, RenderTarget target) {
		target.m_83947_(true);
		RenderSystem.setShader(() -> shader);
		RenderSystem.setShaderTexture(0, texture);
		Tesselator tesselator = Tesselator.m_85913_();
		BufferBuilder buffer = tesselator.m_85915_();
		buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
		buffer.m_5483_(-1.0, -1.0, 0.0).m_5752_();
		buffer.m_5483_(1.0, -1.0, 0.0).m_5752_();
		buffer.m_5483_(1.0, 1.0, 0.0).m_5752_();
		buffer.m_5483_(-1.0, 1.0, 0.0).m_5752_();
		tesselator.m_85914_();
	}

	private static void setFloat(ShaderInstance shader, String name, float value) {
		// A uniform the shader lacks is skipped without error.
		if (shader.m_173348_(name) != null) shader.m_173348_(name).m_5985_(value);
	}

	private static void setVec2(ShaderInstance shader, String name, float x, float y) {
		if (shader.m_173348_(name) != null) shader.m_173348_(name).m_7971_(x, y);
	}
}
