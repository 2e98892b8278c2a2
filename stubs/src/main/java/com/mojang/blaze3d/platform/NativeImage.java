// Stand-in for Minecraft's NativeImage: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An RGBA pixel buffer in memory; pixels are ints in ABGR order, as the game stores them. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The clear flag is ignored and pixels always start zeroed, unlike the game, which leaves
     * memory unzeroed when clear is false.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Decodes an image file (PNG) into a new NativeImage. */
    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Bad image data");
        NativeImage image = new NativeImage(read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < image.height; y++)
            for (int x = 0; x < image.width; x++) {
                int argb = read.getRGB(x, y);
                image.m_84988_(x, y, (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        return image;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    /** Writes the image as a PNG file. */
    public void m_85056_(File file) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int abgr = m_84985_(x, y);
                out.setRGB(x, y, (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
            }
        ImageIO.write(out, "png", file);
    }

    /**
     * Frees nothing; the game releases its native memory here.
     */
    @Override
    public void close() { }
    /** Reads the bound texture back; no GPU here, so the pixels stay as they are. */
    public void m_85045_(int level, boolean opaque) { }

    public void m_85122_() {
        for (int y = 0; y < height / 2; y++)
            for (int x = 0; x < width; x++) {
                int top = m_84985_(x, y);
                m_84988_(x, y, m_84985_(x, height - 1 - y));
                m_84988_(x, height - 1 - y, top);
            }
    }

    public void m_85054_(NativeImage other) {
        if (other.width != width || other.height != height) throw new UnsupportedOperationException("Image size mismatch");
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }

    /** The image as PNG bytes. */
    public byte[] m_85121_() throws IOException {
        java.io.File tmp = java.io.File.createTempFile("nativeimage", ".png");
        try {
            m_85056_(tmp);
            return java.nio.file.Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }
}
