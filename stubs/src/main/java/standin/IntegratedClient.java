// Part of the stand-in host: the integrated client's side of what the server opens and sends to its player.
package standin;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * What the single-player client does with what its server sends its player: at login it makes the client level and
 * the local player; a menu opened on the server is built again on the client from the menu type's factory (with the
 * extra data written for it) and the screen bound to the type opens; the server menu's data slots reach the client
 * menu as the game sends them (shorts); the local player's inventory follows the server player's. A task handed to
 * the client from another thread waits for the next client tick, as in the game's event loop.
 */
public final class IntegratedClient {
    private static final Queue<Runnable> TASKS = new ConcurrentLinkedQueue<>();
    private static volatile Thread thread;

    private IntegratedClient() { }

    /** The player joins: the client level and the local player (the server player's id, profile and place). */
    static void login(ServerPlayer player) {
        thread = Thread.currentThread();
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel();
        LocalPlayer local = new LocalPlayer(mc.f_91073_, player.m_36316_());
        local.m_20234_(player.m_19879_());
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        mc.f_91073_.m_7967_(local);
        mc.f_91074_ = local;
        receive(player);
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
