/*
 * Chooses an RGB light color for a block state, packed as 0xRRGGBB. colorFor(state) checks a fixed
 * per-block table, then a per-state cache of colors averaged from the sprite of the block's model,
 * then keyword rules on the block's registry path, and finally a warm default. The three-argument
 * overload multiplies that color by the block's tint and renormalizes it. The sampled cache is
 * cleared on every client resource reload through the listener registered on the mod event bus,
 * while the fixed table stays as built.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SpaceLightColors {
	/**
	 * NO_SAMPLE is -1, which no packed 24-bit color can equal; SAMPLE_GRID caps sampling at about
	 * 16 points per axis.
	 */
	private static final int DEFAULT_WARM = 0xFFD8A0, NO_SAMPLE = -1, SAMPLE_GRID = 16;

	private static final Map<Block, Integer> COLORS = new HashMap<>();
	/**
	 * Holds sampleTexture results, including NO_SAMPLE, so each state is sampled at most once
	 * between reloads.
	 */
	private static final Map<BlockState, Integer> SAMPLED = new HashMap<>();

	static {
		COLORS.put(Blocks.f_50174_, 0xFF3A28);
		COLORS.put(Blocks.f_50123_, 0xFF3A28);
		COLORS.put(Blocks.f_50330_, 0xFF2E20);
		COLORS.put(Blocks.f_50261_, 0xFF8A4A);
		COLORS.put(Blocks.f_50081_, 0xFFC271);
		COLORS.put(Blocks.f_50082_, 0xFFC271);
		COLORS.put(Blocks.f_50681_, 0xFFC98C);
		COLORS.put(Blocks.f_50144_, 0xFFB347);
		COLORS.put(Blocks.f_50683_, 0xFF9A4A);
		COLORS.put(Blocks.f_50141_, 0xFFE9A6);
		COLORS.put(Blocks.f_50701_, 0xFF9E5C);
		COLORS.put(Blocks.f_220859_, 0xFFE9A0);
		COLORS.put(Blocks.f_50139_, 0x62D8FF);
		COLORS.put(Blocks.f_50140_, 0x62D8FF);
		COLORS.put(Blocks.f_50682_, 0x62D8FF);
		COLORS.put(Blocks.f_50684_, 0x52C8FF);
		COLORS.put(Blocks.f_50084_, 0x52C8FF);
		COLORS.put(Blocks.f_220860_, 0x9CFFB0);
		COLORS.put(Blocks.f_220861_, 0xFFC0E8);
		COLORS.put(Blocks.f_50386_, 0xC8F0FF);
		COLORS.put(Blocks.f_50567_, 0xA8E0A0);
		COLORS.put(Blocks.f_50489_, 0xF2F0FF);
		COLORS.put(Blocks.f_50273_, 0xC8FFFF);
		COLORS.put(Blocks.f_50569_, 0x9CE8FF);
		COLORS.put(Blocks.f_50257_, 0x6EFFC8);
		COLORS.put(Blocks.f_50446_, 0x6EFFC8);
		COLORS.put(Blocks.f_50265_, 0x4AFFD0);
		COLORS.put(Blocks.f_49991_, 0xFF7A20);
		COLORS.put(Blocks.f_50450_, 0xFF6A2A);
		COLORS.put(Blocks.f_50083_, 0xFF9038);
		COLORS.put(Blocks.f_50723_, 0xB050FF);
		COLORS.put(Blocks.f_50724_, 0xB050FF);
		COLORS.put(Blocks.f_50142_, 0xC060FF);
		COLORS.put(Blocks.f_152492_, 0xD0A0FF);
		COLORS.put(Blocks.f_152475_, 0x8CFFB0);
		COLORS.put(Blocks.f_50255_, 0xFFD08A);
		COLORS.put(Blocks.f_50201_, 0xC08AFF);
	}

	private SpaceLightColors() {}

	public static int colorFor(BlockState state, BlockAndTintGetter level, BlockPos pos) {
		int color = colorFor(state);
		// Without a level and position no tint can be looked up, so the base color is returned
		// unchanged.
		if (level == null || pos == null) return color;
		int tint;
		try {
			// Tint index 0 is queried; a lookup that throws falls back to the base color.
			tint = Minecraft.m_91087_().m_91298_().m_92577_(state, level, pos, 0);
		} catch (RuntimeException | LinkageError ignored) { return color; }
		// -1 means the block has no tint
		if (tint == -1) return color;
		// Channels are multiplied as fractions of 255: base 0xFFC271 with tint 0x80FF80 gives
		// (128, 194, 56).
		int red = ((color >> 16) & 0xFF) * ((tint >> 16) & 0xFF) / 255;
		int green = ((color >> 8) & 0xFF) * ((tint >> 8) & 0xFF) / 255;
		int blue = (color & 0xFF) * (tint & 0xFF) / 255;
		int largest = Math.max(red, Math.max(green, blue));
		// Very dark products keep the untinted color rather than being scaled up; otherwise the
		// strongest channel is stretched to 255, turning (128, 194, 56) into 0xA8FF4A.
		if (largest < 8) return color;
		return (clampByte(red * 255.0 / largest) << 16) | (clampByte(green * 255.0 / largest) << 8) | clampByte(blue * 255.0 / largest);
	}

	public static int colorFor(BlockState state) {
		// The table is keyed by block, so an entry covers every state of that block and takes
		// priority over sampling.
		Integer exact = COLORS.get(state.m_60734_());
		if (exact != null) return exact;

		Integer sampled = SAMPLED.get(state);
		// sampleTexture runs only on a cache miss, and its result is stored even when it is
		// NO_SAMPLE.
		int color = sampled != null ? sampled : sampleTexture(state);
		if (sampled == null) SAMPLED.put(state, color);
		if (color != NO_SAMPLE) return color;

		// A block without a registry key gets an empty path and so falls through to the default.
		String path = ForgeRegistries.BLOCKS.getKey(state.m_60734_()) == null ? "" : ForgeRegistries.BLOCKS.getKey(state.m_60734_()).m_135815_();
		// Checks run in order and the first substring match wins, so a path containing both soul
		// and fire gets the soul color.
		if (path.contains("redstone")) return 0xFF3A28;
		if (path.contains("soul")) return 0x62D8FF;
		if (path.contains("amethyst") || path.contains("crying")) return 0xB050FF;
		if (path.contains("ice") || path.contains("frost")) return 0xBFE8FF;
		if (path.contains("lava") || path.contains("magma") || path.contains("fire")) return 0xFF7A20;
		if (path.contains("sea") || path.contains("prismarine")) return 0xC8F0FF;
		return DEFAULT_WARM;
	}

	private static int sampleTexture(BlockState state) {
		try {
			Minecraft minecraft = Minecraft.m_91087_();
			if (minecraft.m_91289_() == null) return NO_SAMPLE;
			BakedModel model = minecraft.m_91289_().m_110910_(state);
			TextureAtlasSprite sprite = model.m_6160_();
			if (sprite == null) return NO_SAMPLE;
			// A missing block renderer, sprite or image each give NO_SAMPLE.
			NativeImage image = sprite.m_245424_().getOriginalImage();
			if (image == null) return NO_SAMPLE;
			// Only the area shared by the image and the sprite's reported size is read.
			int sampleWidth = Math.min(image.m_84982_(), sprite.m_245424_().m_246492_());
			int sampleHeight = Math.min(image.m_85084_(), sprite.m_245424_().m_245330_());
			if (sampleWidth <= 0 || sampleHeight <= 0) return NO_SAMPLE;

			// Sprites under 32 pixels wide are read at every column; a 64x64 sprite steps by 4,
			// reading a 16x16 grid.
			int stepX = Math.max(1, sampleWidth / SAMPLE_GRID), stepY = Math.max(1, sampleHeight / SAMPLE_GRID);
			double totalRed = 0.0, totalGreen = 0.0, totalBlue = 0.0, totalWeight = 0.0;
			for (int y = 0; y < sampleHeight; y += stepY) {
				for (int x = 0; x < sampleWidth; x += stepX) {
					int pixel = image.m_84985_(x, y);
					double alpha = ((pixel >> 24) & 0xFF) / 255.0;
					// Nearly transparent pixels are skipped entirely.
					if (alpha <= 0.02) continue;
					// Pixels are unpacked with red in the low byte and alpha in the top byte.
					double red = pixel & 0xFF, green = (pixel >> 8) & 0xFF, blue = (pixel >> 16) & 0xFF;
					double brightness = (0.2126 * red + 0.7152 * green + 0.0722 * blue) / 255.0;
					// Brighter, more opaque pixels count more: an opaque black pixel weighs 0.12
					// and an opaque white one 1.12, so dark outlines do not dominate the average.
					double weight = alpha * (0.12 + brightness);
					totalRed += red * weight;
					totalGreen += green * weight;
					totalBlue += blue * weight;
					totalWeight += weight;
				}
			}
			if (totalWeight <= 0.0) return NO_SAMPLE;

			double averageRed = totalRed / totalWeight, averageGreen = totalGreen / totalWeight, averageBlue = totalBlue / totalWeight;
			// A near-black average yields NO_SAMPLE so the name rules decide instead.
			if (Math.max(averageRed, Math.max(averageGreen, averageBlue)) < 1.0) return NO_SAMPLE;

			// The average is scaled so its brightest channel is 255, e.g. (100, 50, 25) becomes
			// (255, 128, 64).
			double boost = 255.0 / Math.max(Math.max(averageRed, Math.max(averageGreen, averageBlue)), 1.0);
			return (clampByte(averageRed * boost) << 16) | (clampByte(averageGreen * boost) << 8) | clampByte(averageBlue * boost);
		} catch (RuntimeException | LinkageError ignored) { return NO_SAMPLE; }
	}

	private static int clampByte(double value) {
		// Rounds, then clamps to 0..255 so shifted channels cannot spill into one another.
		return Math.max(0, Math.min(255, (int) Math.round(value)));
	}

	@SubscribeEvent
	public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
		// Textures can change on reload, so sampled colors are dropped and resampled on next use.
		event.registerReloadListener((ResourceManagerReloadListener) manager -> SAMPLED.clear());
	}
}
