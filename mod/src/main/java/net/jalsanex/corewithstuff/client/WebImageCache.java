/*
 * Maps web image addresses to texture locations, starting a background download the first time an
 * address is asked for. The address is stored with a null value before the download begins, so
 * later calls return null until the decoded image is registered as a texture on the client thread.
 * After that they return its location, or a barrier item texture if the download or decoding
 * failed.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public class WebImageCache {

    /**
     * A null value marks a download in progress. Entries are never removed, so each result,
     * including ERROR_TEX, is kept for the rest of the run.
     */
    private static final Map<String, ResourceLocation> CACHE = Collections.synchronizedMap(new HashMap<>());
    private static final ResourceLocation ERROR_TEX = new ResourceLocation("minecraft", "textures/item/barrier.png");

    public static ResourceLocation getTexture(String urlString) {
        if (urlString == null || urlString.isEmpty()) return null;

        // Eğer daha önce istenmişse, önbellekteki değeri hemen döndür (indirme sürüyorsa null).
        if (CACHE.containsKey(urlString)) {
            return CACHE.get(urlString);
        }

        // İndirme işlemi sürüyorsa tekrar tekrar başlatma
        CACHE.put(urlString, null);

        // Runs on the common async pool. Downloading and decoding happen off the client thread,
        // and the texture is registered through Minecraft.execute.
        CompletableFuture.runAsync(() -> {
            try {
                URL url = new URL(urlString);
                // Tarayıcı benzeri bir User-Agent gönderiyoruz.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
                connection.setConnectTimeout(5000);
                // Five-second connect and read limits. A timeout lands in the catch block, which
                // stores ERROR_TEX.
                connection.setReadTimeout(5000);

                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                in.close();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(out.toByteArray());

                NativeImage image = NativeImage.m_85058_(byteStream);

                Minecraft.m_91087_().execute(() -> {
                    DynamicTexture texture = new DynamicTexture(image);
                    // The location name comes from the absolute value of the address's hash code.
                    ResourceLocation loc = new ResourceLocation("corewithstuff", "web_img_" + Math.abs(urlString.hashCode()));
                    Minecraft.m_91087_().m_91097_().m_118495_(loc, texture);
                    CACHE.put(urlString, loc);
                });

            } catch (Exception e) {

                System.err.println("[Critter] Image Download Failed for URL: " + urlString);
                System.err.println("[Critter] Error: " + e.getMessage());

                // Posted to the client thread, like the success path, so both outcomes write the
                // map from the same thread.
                Minecraft.m_91087_().execute(() -> CACHE.put(urlString, ERROR_TEX));
            }
        });

        return null; // İlk banda null döner, indirme bitince görünür.
    }
}
