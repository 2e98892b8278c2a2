/*
 * Keeps a per-world set of small PNG emojis and keeps clients in step with it. On server start the
 * cache is refilled from the world's corewithstuff_emojis folder, and each joining player is sent
 * every cached emoji. The /emoji add and remove commands change the folder, the cache and all
 * online clients together. Downloads run on a separate thread that writes the cache while the join
 * handler reads it on the server thread. The shared map is a ConcurrentHashMap, which lets both
 * threads use it at once, and chat feedback is handed back to the server thread.
 */
package net.jalsanex.corewithstuff.common;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.network.EmojiSyncPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class EmojiManager {

    // World-specific emojis loaded from the world folder
    public static final Map<String, byte[]> SERVER_EMOJIS = new ConcurrentHashMap<>();

    /**
     * Runs before players can join, so the cache is filled from disk before onPlayerJoin reads it.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        SERVER_EMOJIS.clear(); // Clear emojis from previous world
        MinecraftServer server = event.getServer();

        // Access custom world folder: /saves/YourWorldName/corewithstuff_emojis/
        Path dir = server.m_129843_(LevelResource.f_78182_).resolve("corewithstuff_emojis");
        File folder = dir.toFile();
        // Creating the folder up front gives a new world an empty listing and a place where PNG
        // files can be dropped to load on the next start.
        if (!folder.exists()) folder.mkdirs();

        // Only names ending in .png are picked up; listFiles returns null if the path is not a
        // readable directory, and the null check skips loading in that case.
        File[] files = folder.listFiles((d, name) -> name.endsWith(".png"));
        if (files != null) {
            for (File file : files) {
                try {
                    byte[] data = Files.readAllBytes(file.toPath());
                    // The key is the file name with .png removed, so wave.png is stored as wave.
                    String name = file.getName().replace(".png", "");
                    SERVER_EMOJIS.put(name, data);
                } catch (Exception e) {
                    // A file that cannot be read is logged and skipped, and the remaining files
                    // still load.
                    System.err.println("Failed to load world emoji: " + file.getName());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Each emoji goes in its own packet addressed only to the joining player; with an empty
        // cache nothing is sent.
        if (event.getEntity() instanceof ServerPlayer player) {
            for (Map.Entry<String, byte[]> entry : SERVER_EMOJIS.entrySet()) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new EmojiSyncPacket(entry.getKey(), entry.getValue()));
            }
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("emoji")
                        .requires(source -> source.m_6761_(2))

                        // 1. ADD EMOJI COMMAND (Auto-naming if duplicate)
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .then(Commands.m_82129_("url", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    String baseName = StringArgumentType.getString(ctx, "name");
                                                    String url = StringArgumentType.getString(ctx, "url");

                                                    // Auto-rename logic if name already exists
                                                    String finalName = baseName;
                                                    // Picks the first free name by adding a counter
                                                    // suffix: if cat and cat_1 are both taken, cat_2 is
                                                    // used.
                                                    int counter = 1;
                                                    while (SERVER_EMOJIS.containsKey(finalName)) {
                                                        finalName = baseName + "_" + counter;
                                                        counter++;
                                                    }
                                                    final String nameToUse = finalName;

                                                    // This feedback only says the work has started;
                                                    // success or failure is broadcast later from the
                                                    // download thread.
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("§eDownloading and resizing :" + nameToUse + ":..."), true);
                                                    // Returns at once because the download runs on its
                                                    // own thread, so the command does not wait for the
                                                    // network.
                                                    downloadAndSaveEmoji(ctx.getSource().m_81377_(), nameToUse, url);
                                                    return 1;
                                                })
                                        )
                                )
                        )

                        // 2. REMOVE EMOJI COMMAND
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "name");
                                            removeEmoji(ctx.getSource().m_81377_(), name);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("§cRemoved custom emoji :" + name + ":"), true);
                                            return 1;
                                        })
                                )
                        )
        );
    }

    public static void downloadAndSaveEmoji(MinecraftServer server, String name, String urlString) {
        // All network, image and disk work happens on this new thread so a slow host does not
        // stall the server tick; only the chat messages are queued back onto the server with
        // server.execute.
        new Thread(() -> {
            try {
                URL url = new URL(urlString);

                // Use HttpURLConnection to send a browser User-Agent
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
                connection.setRequestProperty("Accept", "image/png,image/jpeg,image/gif,*/*");
                // Connect and read each give up after 10 seconds, which lands in the catch block
                // and reports the failure in chat.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                InputStream in = connection.getInputStream();
                // ImageIO.read returns null when no installed reader understands the bytes, and
                // that case is handled just below.
                BufferedImage originalImage = ImageIO.read(in);
                in.close();

                if (originalImage == null) {
                    throw new Exception("Format not supported. Make sure the link ends in .png or .jpg, not .webp!");
                }

                // Re-draw and resize the image into a 16x16 icon
                BufferedImage resizedImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = resizedImage.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // Drawing into a 16x16 target scales both axes independently, so a 64x32 image is
                // squashed to 16x16 without keeping its aspect ratio; transparency survives
                // because the target is ARGB.
                g.drawImage(originalImage, 0, 0, 16, 16, null);
                g.dispose();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Whatever format was downloaded, the bytes that are stored and synced are always
                // PNG.
                ImageIO.write(resizedImage, "png", baos);
                byte[] imageData = baos.toByteArray();

                // Save exactly to the current active world's folder
                Path dir = server.m_129843_(LevelResource.f_78182_).resolve("corewithstuff_emojis");
                // Recreates the folder in case it was removed while the server was running.
                if (!dir.toFile().exists()) dir.toFile().mkdirs();
                // Writing to disk before touching the cache or clients means a disk failure jumps
                // to the catch block and nothing is announced as added.
                Files.write(dir.resolve(name + ".png"), imageData);

                // Update Server Cache
                SERVER_EMOJIS.put(name, imageData);

                // Broadcast to all connected players
                PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new EmojiSyncPacket(name, imageData));

                // Run on main thread for chat message
                server.execute(() -> {
                    // Goes to every player on the server, not only the one who ran the command.
                    server.m_6846_().m_240416_(Component.m_237113_("§aSuccessfully added custom emoji :" + name + ":!"), false);
                });

            } catch (Exception e) {
                System.err.println("Failed to download/save emoji: " + name);
                e.printStackTrace();
                // The exception text, such as the unsupported-format message above, is shown to
                // all players.
                server.execute(() -> {
                    server.m_6846_().m_240416_(Component.m_237113_("§cFailed to add emoji :" + name + ": " + e.getMessage()), false);
                });
            }
        }).start();
    }

    public static void removeEmoji(MinecraftServer server, String name) {
        // The cache entry goes first, so players joining later no longer receive the emoji even if
        // deleting the file throws.
        SERVER_EMOJIS.remove(name);
        try {
            Path file = server.m_129843_(LevelResource.f_78182_).resolve("corewithstuff_emojis").resolve(name + ".png");
            // deleteIfExists turns removing a name with no file into a no-op on disk rather than
            // an error.
            Files.deleteIfExists(file);

            // Sync removal to all clients (sent as an empty image array)
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new EmojiSyncPacket(name, new byte[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
