// Part of the stand-in host: the integrated client's side of what the server opens and sends to its player.
package standin;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import org.lwjgl.glfw.GLFW;

/**
 * What the single-player client does with what its server sends its player: at login it makes the client level and
 * the local player; a menu opened on the server is built again on the client from the menu type's factory (with the
 * extra data written for it) and the screen bound to the type opens; the server menu's data slots reach the client
 * menu as the game sends them (shorts); the local player's inventory follows the server player's. A task handed to
 * the client from another thread waits for the next client tick, as in the game's event loop. Each tick the local player
 * reads its movement keys and the open screen ticks; a frame draws the open screen; GLFW's part of the user's mouse press
 * reaches the mouse handler. The client level is the dimension the player is in (a new one when the player changes level).
 */
public final class IntegratedClient {
    private static final Queue<Runnable> TASKS = new ConcurrentLinkedQueue<>();
    private static volatile Thread thread;

    private IntegratedClient() { }

    /** The player joins: the client level and the local player (the server player's id, profile and place). */
    static void login(ServerPlayer player) {
        thread = Thread.currentThread();
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel(player.m_9236_().m_46472_());
        LocalPlayer local = new LocalPlayer(mc.f_91073_, player.m_36316_());
        local.m_20234_(player.m_19879_());
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        mc.f_91073_.m_7967_(local);
        mc.f_91074_ = local;
        receive(player);
    }

    /**
     * The server moved the local player's player into another level (teleport, change of dimension) or respawned it: as
     * after the game's respawn packet the client drops its level (LevelEvent.Unload) for one of the player's dimension,
     * which shows that server level, and the local player (kept as it is) moves into it, to the server player's place.
     */
    public static void changeLevel(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null || player != Sides.localPlayer) return;
        if (mc.f_91073_.m_46472_() != player.m_9236_().m_46472_()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(mc.f_91073_));
            mc.f_91073_.removeEntity(local);
            mc.f_91073_ = new ClientLevel(player.m_9236_().m_46472_());
            mc.f_91073_.m_7967_(local);
        }
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
    }

    /** The server respawned the local player's player as a new player: the client and the host follow the new one. */
    public static void respawn(ServerPlayer old, ServerPlayer player) {
        if (old != Sides.localPlayer) return;
        Sides.localPlayer = player;
        Host.boot().player = player;
        changeLevel(player);
    }

    /** Minecraft.tick's part for the open screen: it ticks. */
    static void tickScreen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_86600_();
    }

    /** Whether the caller is the thread that ticks the client (any thread before the client starts). */
    public static boolean onClientThread() {
        Thread t = thread;
        return t == null || t == Thread.currentThread();
    }

    /** Queues a task for the next client tick. */
    public static void submit(Runnable task) { TASKS.add(task); }

    /** The start of a client tick, on the thread that ticks the client: the queued tasks run. */
    static void runTasks() {
        thread = Thread.currentThread();
        for (Runnable task; (task = TASKS.poll()) != null; ) task.run();
    }

    /**
     * LocalPlayer.aiStep's input update (KeyboardInput.tick, without the sneak slow-down): a movement key is down while the
     * user holds the key bound to it; then MovementInputUpdateEvent.
     */
    static void updateInput(LocalPlayer local) {
        Options o = Minecraft.m_91087_().f_91066_;
        Input in = local.f_108618_;
        in.f_108568_ = held(o.f_92085_);
        in.f_108569_ = held(o.f_92087_);
        in.f_108570_ = held(o.f_92086_);
        in.f_108571_ = held(o.f_92088_);
        in.f_108567_ = in.f_108568_ == in.f_108569_ ? 0.0F : in.f_108568_ ? 1.0F : -1.0F;
        in.f_108566_ = in.f_108570_ == in.f_108571_ ? 0.0F : in.f_108570_ ? 1.0F : -1.0F;
        in.f_108572_ = held(o.f_92089_);
        in.f_108573_ = held(o.f_92090_);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, in));
    }

    private static boolean held(KeyMapping key) { return Sides.heldKeys.contains(key.getKey().m_84873_()); }

    /**
     * The client draws a frame (GameRenderer.render). No level or HUD is drawn here (no renderer); the open screen is drawn
     * at the cursor's GUI position as ForgeHooksClient.drawScreen does: Render.Pre, the screen's render unless that is
     * cancelled, Render.Post.
     */
    public static void frame() {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        Window w = mc.m_91268_();
        int x = (int) (mc.f_91067_.m_91589_() * w.m_85445_() / w.m_85443_()), y = (int) (mc.f_91067_.m_91594_() * w.m_85446_() / w.m_85444_());
        GuiGraphics graphics = new GuiGraphics();
        float partialTick = mc.m_91296_();
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, x, y, partialTick))) screen.m_88315_(graphics, x, y, partialTick);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, x, y, partialTick));
    }

    /** The user presses a mouse button with the cursor at (x, y) on the GUI: GLFW hands the move, then the press, to the mouse handler. */
    public static void press(double x, double y, int button) {
        Minecraft mc = Minecraft.m_91087_();
        Window w = mc.m_91268_();
        mc.f_91067_.m_91561_(w.m_85439_(), x * w.m_85443_() / w.m_85445_(), y * w.m_85444_() / w.m_85446_());
        mc.f_91067_.m_91530_(w.m_85439_(), button, GLFW.GLFW_PRESS, 0);
    }

    /** What the server sent the local player's client since the last time: the inventory's slots (copies). */
    static void receive(ServerPlayer player) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null || player != Sides.localPlayer) return;
        Inventory from = player.m_150109_(), to = local.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            ItemStack a = from.m_8020_(i), b = to.m_8020_(i);
            if (!ItemStack.m_150942_(a, b) || a.m_41613_() != b.m_41613_()) to.m_6836_(i, a.m_41777_());
        }
    }

    /** The server closed its player's menu: the local player's client closes its side and the screen. */
    public static void closeMenu(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null || player != Sides.localPlayer || local.f_36096_ == null) return;
        local.f_36096_ = null;
        mc.m_91152_(null);
    }

    /**
     * The server opened a menu for its player: on the local player's client the menu is built from the type's factory
     * with the extra data (none for a vanilla open), the screen bound to the type opens with it, and the server menu
     * sends its data slots to it from now on.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openMenu(ServerPlayer player, AbstractContainerMenu menu, Component title, FriendlyByteBuf extraData) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null || player != Sides.localPlayer) return;
        receive(player);
        MenuType type = menu.m_6772_();
        MenuScreens.getScreenFactory(type, mc, menu.f_38840_, title).ifPresent(factory -> {
            AbstractContainerMenu clientMenu = (AbstractContainerMenu) (extraData == null
                    ? type.m_39985_(menu.f_38840_, local.m_150109_()) : type.create(menu.f_38840_, local.m_150109_(), extraData));
            Screen screen = ((MenuScreens.ScreenConstructor) factory).m_96214_(clientMenu, local.m_150109_(), title);
            local.f_36096_ = clientMenu;
            mc.m_91152_(screen);
            int id = clientMenu.f_38840_;
            menu.syncDataTo((slot, value) -> {
                // The client takes the value (sent as a short) into the menu it has open under that id.
                LocalPlayer p = mc.f_91074_;
                if (p != null && p.f_36096_ != null && p.f_36096_.f_38840_ == id) p.f_36096_.m_7511_(slot, (short) (int) value);
            });
        });
    }
}
