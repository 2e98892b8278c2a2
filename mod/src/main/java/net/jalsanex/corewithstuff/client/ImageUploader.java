/*
 * Posts an image file's bytes to the URL held in the corewithstuff.imageHost system property, then
 * reports the result through one of two callbacks. A missing host or an unreadable file is
 * reported at once on the caller's thread. The HTTP outcome arrives later from the client's
 * completion stage.
 */
package net.jalsanex.corewithstuff.client;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

/**
 * Uploads a picked image to the image host named by the system property corewithstuff.imageHost
 * (an HTTP endpoint that stores the POSTed bytes and answers with the image URL as text).
 */
public class ImageUploader {
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static void uploadAsync(File file, Consumer<String> onUrl, Consumer<String> onError) {
        String host = System.getProperty("corewithstuff.imageHost", "").trim();
        if (host.isEmpty()) {
            onError.accept("No image host configured");
            return;
        }
        try {
            // Only a name ending in .png, in any letter case, is sent as image/png; every other
            // name is labelled image/jpeg.
            String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            HttpRequest request = HttpRequest.newBuilder(URI.create(host)).timeout(Duration.ofSeconds(30))
                    .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofByteArray(Files.readAllBytes(file.toPath()))).build();
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
                String url = response == null ? "" : response.body().trim();
                if (error != null) onError.accept(error.toString());
                else if (response.statusCode() / 100 != 2 || !url.startsWith("http")) onError.accept("Upload failed: HTTP " + response.statusCode());
                else onUrl.accept(url);
            });
        } catch (Exception e) {
            onError.accept(e.toString());
        }
    }
}
