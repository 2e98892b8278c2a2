// Stand-in for Minecraft's Minecraft: only the members corewithstuff calls.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.fml.loading.FMLPaths;

/** The one client: its player, level and open screen are whatever the host sets. */
public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_ = FMLPaths.gameDir.toFile();
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window m_91268_() { return window; }

    public static final boolean f_91002_ = false;
    public final net.minecraft.client.renderer.GameRenderer f_91063_ = new net.minecraft.client.renderer.GameRenderer();
    public final Options f_91066_ = new Options();
    public final net.minecraft.client.particle.ParticleEngine f_91061_ = new net.minecraft.client.particle.ParticleEngine();
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    /**
     * Fixed at 854 by 480 here; the game's main target follows the window's size.
     */
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.TextureTarget(854, 480, true, false);
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    /** The game's timer (the host sets the frame's partial tick). */
    public final Timer timer = new Timer();
    private boolean paused;

    public net.minecraft.client.renderer.RenderBuffers m_91269_() { return renderBuffers; }

    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderer = new net.minecraft.client.renderer.block.BlockRenderDispatcher();
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher = new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    public net.minecraft.client.renderer.block.BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public net.minecraft.client.renderer.entity.ItemRenderer m_91291_() { return itemRenderer; }
    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public net.minecraft.client.model.geom.EntityModelSet m_167973_() { return entityModels; }
    public net.minecraft.client.resources.model.ModelManager m_91304_() { return modelManager; }

    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();
    /**
     * A fixed name and a new random id on each run; the game takes both from its launch session.
     */
    private final User user = new User("Player", java.util.UUID.randomUUID());

    public net.minecraft.client.color.block.BlockColors m_91298_() { return blockColors; }
    public User m_91094_() { return user; }

    /** Looks sprites up in the atlas of that name. */
    public java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlasSprite> m_91258_(net.minecraft.resources.ResourceLocation atlas) {
        return modelManager.m_119428_(atlas)::m_118316_;
    }
    public com.mojang.blaze3d.pipeline.RenderTarget m_91385_() { return mainRenderTarget; }
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    /** The partial tick of the frame being drawn. */
    public float m_91296_() { return timer.f_92518_; }
    /**
     * Never set here, so always false.
     */
    public boolean m_91104_() { return paused; }
    /** The entity the camera follows: the player, as nothing here moves the camera elsewhere. */
    public net.minecraft.world.entity.Entity m_91288_() { return f_91074_; }
    public SoundManager m_91106_() { return soundManager; }
    public TextureManager m_91097_() { return textureManager; }

    /** Closes the old screen and opens the new one at the window's GUI size. */
    public void m_91152_(Screen screen) {
        // No ScreenEvent.Opening or Closing is posted here, unlike Forge.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** Runs the task at once on the thread that ticks the client; from another thread it waits for the next client tick. */
    public void execute(Runnable task) {
        if (standin.IntegratedClient.onClientThread()) task.run();
        else standin.IntegratedClient.submit(task);
    }

    /** The player's connection; none without a player. */
    public net.minecraft.client.multiplayer.ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }

    public void m_6937_(Runnable task) { execute(task); }
    public final MouseHandler f_91067_ = new MouseHandler();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();

    /** The client's resources: the assets of the loaded mods' files. */
    public net.minecraft.server.packs.resources.ResourceManager m_91098_() {
        // A new manager is built on each call; the game returns the one it keeps.
        java.util.List<java.nio.file.Path> roots = new java.util.ArrayList<>();
        for (net.minecraftforge.forgespi.language.IModFileInfo info : net.minecraftforge.fml.ModList.get().getModFiles()) roots.add(info.getFile().getFilePath());
        return new net.minecraft.server.packs.resources.MultiPackResourceManager("assets", roots);
    }
    private final net.minecraft.client.resources.SkinManager skinManager = new net.minecraft.client.resources.SkinManager();

    public net.minecraft.client.resources.SkinManager m_91109_() { return skinManager; }

    /** The ticks that passed since the last frame (Timer's tickDelta). */
    public float m_91297_() { return timer.f_92519_; }

    /** Resource packs are not reloaded here: done at once. */
    public java.util.concurrent.CompletableFuture<Void> m_91395_() { return java.util.concurrent.CompletableFuture.completedFuture(null); }
}
