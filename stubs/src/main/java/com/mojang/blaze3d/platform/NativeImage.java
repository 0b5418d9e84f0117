// Stand-in for the host game: an image in memory, pixels as the game keeps them (ABGR), none held while it is blank;
// PNGs are decoded and written with the JDK (a blank one once for each size).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    /** Null while every pixel is 0 (transparent black). */
    private int[] pixels;
    private static final Map<Long, byte[]> BLANK = new ConcurrentHashMap<>();

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) for (int x = 0; x < image.width; x++) {
            image.setPixelRGBA(x, y, swapRedBlue(png.getRGB(x, y)));
        }
        return image;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) { return pixels == null ? 0 : pixels[y * width + x]; }

    public void setPixelRGBA(int x, int y, int abgr) {
        if (pixels == null) pixels = new int[width * height];
        pixels[y * width + x] = abgr;
    }

    /** Writes the image as a PNG. */
    public void writeToFile(Path file) throws IOException {
        if (pixels == null) {
            Files.write(file, BLANK.computeIfAbsent((long) width << 32 | height, k -> png(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB))));
            return;
        }
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
            png.setRGB(x, y, swapRedBlue(pixels[y * width + x]));
        }
        Files.write(file, png(png));
    }

    /** ARGB to ABGR and back. */
    private static int swapRedBlue(int c) { return c & 0xFF00FF00 | (c >> 16) & 0xFF | (c & 0xFF) << 16; }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
    public void m_85066_(Path file) throws IOException { writeToFile(file); }

    @Override public void close() {}
}
