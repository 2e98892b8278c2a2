// Part of the stand-in host: the integrated client's side of what the server opens and sends to its player.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import org.lwjgl.glfw.GLFW;
import java.util.List;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import org.joml.Matrix4f;

/**
 * What the single-player client does with what its server sends its player: at login it makes the client level and
 * the local player; a menu opened on the server is built again on the client from the menu type's factory (with the
 * extra data written for it) and the screen bound to the type opens; the server menu's items and data slots reach the client
 * menu as the game sends them (data as shorts); the local player's inventory follows the server player's. A task handed to
 * the client from another thread waits for the next client tick, as in the game's event loop. Each tick the local player
 * ticks and reads its movement, sprint and jump keys, and the open screen ticks; a frame draws the level (the game renderer's events, from the main camera on the local player), the HUD and the open screen; GLFW hands the user's mouse presses, releases and moves to the mouse
 * handler, and key presses, releases and typed characters to the keyboard handler; the user's right click plays the
 * client's side, then goes to the server.
 * The client level holds copies of the server level's entities, which follow the server's and tick on the client tick;
 * the local player follows the server's teleports, syncable attributes and vehicle, and a vehicle it steers moves here.
 * The client level is the dimension the player is in (a new one when the player changes level).
 */
public final class IntegratedClient {
    private static final Queue<Runnable> TASKS = new ConcurrentLinkedQueue<>();
    private static volatile Thread thread;
    private static boolean wasShiftKeyDown, wasSprinting;
    /** Ticks left to press jump again for the double tap that toggles flying (Player.jumpTriggerTime). */
    private static int jumpTriggerTime;
    /** The client's copies of the server level's entities, by the server's entity. */
    private static final Map<Entity, Entity> COPIES = new LinkedHashMap<>();
    private static ClientLevel copiesLevel;
    /** The look the client last sent the server (LocalPlayer's yRotLast, xRotLast). */
    private static float sentYRot, sentXRot;
    /** The client ticks so far, and the time (in ticks) of the last frame. */
    private static long ticks;
    private static double frameTime;

    private IntegratedClient() { }

    /** The player joins: the client level and the local player (the server player's id, profile and place). */
    static void login(ServerPlayer player) {
        thread = Thread.currentThread();
        wasShiftKeyDown = wasSprinting = false;
        jumpTriggerTime = 0;
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel(player.m_9236_().m_46472_());
        LocalPlayer local = new LocalPlayer(mc.f_91073_, player.m_36316_());
        local.m_20234_(player.m_19879_());
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        lookSent(local);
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
        lookSent(local);
    }

    /** The server respawned the local player's player as a new player: the client and the host follow the new one; a death screen closes. */
    public static void respawn(ServerPlayer old, ServerPlayer player) {
        if (old != Sides.localPlayer) return;
        Sides.localPlayer = player;
        Host.boot().player = player;
        changeLevel(player);
        // The new player's hotbar slot reaches the local player on its next tick (the set-carried-item packet).
        int selected = player.m_150109_().f_35977_;
        submit(() -> { if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_150109_().f_35977_ = selected; });
        if (Minecraft.m_91087_().f_91080_ instanceof net.minecraft.client.gui.screens.DeathScreen) Minecraft.m_91087_().m_91152_(null);
    }

    /** The server's player died (the player-combat-kill packet): on the next client tick the local player's client shows the death screen. */
    public static void died(ServerPlayer player) {
        if (player != Sides.localPlayer || Sides.clientLeft) return;
        submit(() -> { if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().m_91152_(new net.minecraft.client.gui.screens.DeathScreen(null, false)); });
    }

    /** The PERFORM_RESPAWN client command: before the server's next tick, its player, if dead, respawns through the player list. */
    public static void sendRespawn() {
        ServerPlayer player = Sides.localPlayer;
        Sides.server.execute(() -> { if (player.m_21224_()) Sides.server.m_6846_().m_11236_(player, false); });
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
        ticks++;
        for (Runnable task; (task = TASKS.poll()) != null; ) task.run();
    }

    /**
     * LocalPlayer.aiStep's input update (KeyboardInput.tick, without the sneak slow-down): a movement key is down while the
     * user holds the key bound to it; then MovementInputUpdateEvent. Then aiStep's sprint and flight keys: moving forward
     * (an impulse of 0.8 or more) with the sprint key held starts sprinting, no forward impulse stops it (food above 6 or
     * may fly; no item in use); where the player may fly, jump pressed again within 7 ticks toggles flying, which reaches
     * the server player before the server's next tick as the player-abilities packet does (it flies only if it may).
     */
    static void updateInput(LocalPlayer local) {
        Options o = Minecraft.m_91087_().f_91066_;
        Input in = local.f_108618_;
        boolean wasJumping = in.f_108572_;
        in.f_108568_ = held(o.f_92085_);
        in.f_108569_ = held(o.f_92087_);
        in.f_108570_ = held(o.f_92086_);
        in.f_108571_ = held(o.f_92088_);
        in.f_108567_ = in.f_108568_ == in.f_108569_ ? 0.0F : in.f_108568_ ? 1.0F : -1.0F;
        in.f_108566_ = in.f_108570_ == in.f_108571_ ? 0.0F : in.f_108570_ ? 1.0F : -1.0F;
        in.f_108572_ = held(o.f_92089_);
        in.f_108573_ = held(o.f_92090_);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, in));
        // serverAiStep: the input drives the player.
        local.f_20900_ = in.f_108566_;
        local.f_20902_ = in.f_108567_;
        sneak(local, in.f_108573_);
        boolean canSprint = local.m_36324_().m_38702_() > 6 || local.m_150110_().f_35936_;
        if (!local.m_20142_() && in.f_108567_ >= 0.8F && canSprint && !local.m_6117_() && held(o.f_92091_)) local.m_6858_(true);
        if (local.m_20142_() && (in.f_108567_ <= 1.0E-5F || !canSprint)) local.m_6858_(false);
        net.minecraft.world.entity.player.Abilities abilities = local.m_150110_();
        if (abilities.f_35936_ && !wasJumping && in.f_108572_) {
            if (jumpTriggerTime == 0) {
                jumpTriggerTime = 7;
            } else {
                boolean flying = abilities.f_35935_ = !abilities.f_35935_;
                jumpTriggerTime = 0;
                ServerPlayer player = Sides.localPlayer;
                Sides.server.execute(() -> player.m_150110_().f_35935_ = flying && player.m_150110_().f_35936_);
            }
        }
        if (jumpTriggerTime > 0) jumpTriggerTime--;
    }

    /** The local player crouches as its input says (aiStep), and a change goes to the server (the shift-key command of sendPosition). */
    private static void sneak(LocalPlayer local, boolean down) {
        local.m_20260_(down);
        if (down == wasShiftKeyDown) return;
        wasShiftKeyDown = down;
        ServerPlayer player = Sides.localPlayer;
        Sides.server.execute(() -> player.m_20260_(down));
    }

    /**
     * The user right-clicks what the crosshair is on (Minecraft.startUseItem): with each hand in turn until one acts, the use
     * key's InteractionKeyMappingTriggered (cancelled: the click stops there), then the client plays its side of the click as
     * MultiPlayerGameMode does and sends the click, which the server's player (its
     * ServerPlayerGameMode for a block or the air) takes on the server's next tick. On a block (a BlockHitResult): RightClickBlock,
     * then the block's use on the client level (not while sneaking with an item), then the item's use on it. On an entity: its
     * client copy's interaction (the server's entity where the client holds no copy). In the air (null, or a miss), and where the
     * block or entity took no action: the item's use, RightClickItem first. The client first takes what the server sent it.
     */
    public static void rightClick(HitResult hit) {
        ServerPlayer player = Sides.localPlayer;
        receive(player);
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        Level level = local.m_9236_();
        for (InteractionHand hand : InteractionHand.values()) {
            if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(false))) return;
            ItemStack stack = local.m_21120_(hand);
            InteractionResult result = InteractionResult.PASS;
            if (hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK) {
                result = useItemOn(local, level, hand, block);
                Sides.server.execute(() -> player.f_8941_.m_7179_(player, player.m_284548_(), player.m_21120_(hand), hand, block));
                if (result == InteractionResult.FAIL) return;
            } else if (hit instanceof EntityHitResult on) {
                int id = on.m_82443_().m_19879_();
                Sides.server.execute(() -> {
                    Entity target = player.m_284548_().m_6815_(id);
                    if (target != null) player.m_36157_(target, hand);
                });
                Entity seen = level.m_6815_(id);
                result = local.m_36157_(seen != null ? seen : on.m_82443_(), hand);
            }
            if (result.m_19077_()) return;
            if (!stack.m_41619_()) {
                result = useItem(local, level, hand);
                Sides.server.execute(() -> player.f_8941_.m_6261_(player, player.m_284548_(), player.m_21120_(hand), hand));
                if (result.m_19077_()) return;
            }
        }
    }

    /**
     * The attack key (the left button with no screen open; Minecraft.startAttack) with the crosshair on nothing:
     * InteractionKeyMappingTriggered first (cancelled: the attack stops there), else a miss, which changes nothing here.
     */
    public static void attack() {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        receive(Sides.localPlayer);
        MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true));
    }

    /**
     * The user let go of the use button (the right one, no screen open) while the local player uses an item
     * (MultiPlayerGameMode.releaseUsingItem): the release-use-item action reaches the server's player before the server's
     * next tick, and the local player lets go of it now.
     */
    public static void releaseUsingItem() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null || !local.m_6117_()) return;
        ServerPlayer player = Sides.localPlayer;
        Sides.server.execute(player::m_21253_);
        local.m_21253_();
    }

    /** The local player closed its menu (LocalPlayer.closeContainer): the container-close packet closes the server player's menu before the server's next tick. */
    public static void closeContainer(LocalPlayer local) {
        ServerPlayer player = Sides.localPlayer;
        if (local == Minecraft.m_91087_().f_91074_ && player != null) Sides.server.execute(player::m_6915_);
    }

    /** The local player sends a command (ClientPacketListener.sendCommand): the chat-command packet runs it as the server's player before the server's next tick. */
    public static void sendCommand(String command) {
        ServerPlayer player = Sides.localPlayer;
        Sides.server.execute(() -> Sides.server.m_129892_().m_230957_(player.m_20203_(), command));
    }

    /** MultiPlayerGameMode.performUseItemOn: RightClickBlock (cancelled: its result), the block's use unless sneaking with an item, the item's use on it. */
    private static InteractionResult useItemOn(LocalPlayer local, Level level, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(local, hand, hit.m_82425_());
        if (MinecraftForge.EVENT_BUS.post(click)) return click.getCancellationResult();
        if (!local.m_6144_() || local.m_21205_().m_41619_() && local.m_21206_().m_41619_()) {
            InteractionResult used = level.m_8055_(hit.m_82425_()).m_60664_(level, local, hand, hit);
            if (used.m_19077_()) return used;
        }
        ItemStack stack = local.m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().m_6225_(new UseOnContext(level, local, hand, stack, hit));
    }

    /** MultiPlayerGameMode.useItem's client side: RightClickItem (cancelled: its result), else the item's use, whose stack goes to the hand. */
    private static InteractionResult useItem(LocalPlayer local, Level level, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(local, hand);
        if (MinecraftForge.EVENT_BUS.post(click)) return click.getCancellationResult();
        ItemStack stack = local.m_21120_(hand);
        InteractionResultHolder<ItemStack> used = stack.m_41682_(level, local, hand);
        if (used.m_19095_() != stack) local.m_21008_(hand, used.m_19095_());
        return used.m_19089_();
    }

    private static boolean held(KeyMapping key) { return Sides.heldKeys.contains(key.getKey().m_84873_()); }

    /** The client draws a frame at the partial tick the game's timer gives (see {@link #frame(float)}). */
    public static void frame() { frame(Minecraft.m_91087_().m_91296_()); }

    /**
     * The client draws a frame (GameRenderer.render) at that partial tick; the timer keeps it and the ticks passed since the
     * last frame (Timer.advanceTime's tickDelta, what Minecraft.m_91297_ gives). With a client level, the level first
     * ({@link #renderLevel}), then the HUD unless hidden (ForgeGui.render: RenderGuiEvent.Pre, then, unless that is cancelled, each
     * overlay (the game's, which draw nothing here, then the mod's registered ones) between its RenderGuiOverlayEvent.Pre,
     * which may skip it, and Post, then RenderGuiEvent.Post). Then the open screen at the cursor's GUI position as
     * ForgeHooksClient.drawScreen does: Render.Pre, the screen's render unless that is cancelled, Render.Post.
     */
    public static void frame(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        mc.timer.f_92518_ = partialTick;
        mc.timer.f_92519_ = (float) (ticks + partialTick - frameTime);
        frameTime = ticks + partialTick;
        GuiGraphics graphics = new GuiGraphics();
        Window w = mc.m_91268_();
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            renderLevel(mc, partialTick);
            if ((!mc.f_91066_.f_92062_ || mc.f_91080_ != null) && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, partialTick))) {
                for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                    if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(overlay.type()))) MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(overlay.type()));
                }
                Host.boot().guiOverlays().forEach((id, overlay) -> {
                    NamedGuiOverlay named = new NamedGuiOverlay(new ResourceLocation(id));
                    if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(named))) return;
                    overlay.render(GUI, graphics, partialTick, w.m_85445_(), w.m_85446_());
                    MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(named));
                });
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
            }
        }
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        int x = (int) (mc.f_91067_.m_91589_() * w.m_85445_() / w.m_85443_()), y = (int) (mc.f_91067_.m_91594_() * w.m_85446_() / w.m_85444_());
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, x, y, partialTick))) screen.m_88315_(graphics, x, y, partialTick);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, x, y, partialTick));
    }

    private static final ForgeGui GUI = new ForgeGui();
    /** The level stages the game's level renderer posts, in its order. */
    private static final List<RenderLevelStageEvent.Stage> STAGES = List.of(RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER);

    /**
     * GameRenderer.renderLevel, drawing nothing itself: ComputeFov (from the default 70 degrees) gives the projection
     * (recorded in Sides.projection); the main camera is set up on the camera entity (Camera.m_90575_, behind it unless the
     * camera type is first person, in front for the front view); ComputeCameraAngles turns it (yaw, pitch) and rolls the view,
     * which then turns by the camera's xRot and yRot + 180. Each level stage is posted with that view and projection (its draws
     * kept in Sides.stageDraws); after the cutout blocks, each player drawn (the camera entity only when the camera is not
     * first person) gets RenderPlayerEvent.Pre and, unless that is cancelled, RenderLivingEvent.Pre, then, unless that is
     * cancelled, RenderNameTagEvent with its display name, and Post, with its renderer and the view moved to it (no model or
     * name is drawn here). In first person, with the HUD shown, RenderHandEvent for each hand, then the buffers end
     * their batches.
     */
    private static void renderLevel(Minecraft mc, float partialTick) {
        Camera camera = mc.f_91063_.m_109153_();
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(camera, partialTick, 70.0);
        MinecraftForge.EVENT_BUS.post(fov);
        Window w = mc.m_91268_();
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(fov.getFOV()), (float) w.m_85441_() / w.m_85442_(), 0.05F,
                mc.f_91066_.m_193772_() * 16 * 4.0F);
        Sides.projection.set(projection);
        Entity viewer = mc.m_91288_();
        CameraType type = mc.f_91066_.m_92176_();
        camera.m_90575_(mc.f_91073_, viewer, !type.m_90612_(), type == CameraType.THIRD_PERSON_FRONT, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        PoseStack view = new PoseStack();
        view.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        view.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        view.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Sides.stageDraws.clear();
        for (RenderLevelStageEvent.Stage stage : STAGES) {
            int before = Sides.draws.size();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, view, projection, partialTick, camera));
            Sides.stageDraws.put(stage, List.copyOf(Sides.draws.subList(before, Sides.draws.size())));
            if (stage != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) continue;
            for (Player player : mc.f_91073_.m_6907_()) {
                if (player == viewer && type.m_90612_() || !((Object) mc.m_91290_().m_114382_(player) instanceof PlayerRenderer renderer)) continue;
                Vec3 at = camera.m_90583_();
                view.m_85836_();
                view.m_85837_(Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_()) - at.f_82479_,
                        Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_()) - at.f_82480_, Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_()) - at.f_82481_);
                if (!MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, renderer, partialTick, view, buffers, 15728880))) {
                    // LivingEntityRenderer.render (cancelled Pre: no more of it), then EntityRenderer.render's name tag event.
                    if (!MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(player, view, buffers, 15728880))) {
                        MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(player, player.m_5446_(), view, buffers, 15728880));
                    }
                    MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, renderer, partialTick, view, buffers, 15728880));
                }
                view.m_85849_();
            }
        }
        if (!type.m_90612_() || mc.f_91066_.f_92062_) return;
        PoseStack hands = new PoseStack();
        for (InteractionHand hand : InteractionHand.values()) MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, hands, buffers, partialTick));
        buffers.m_109911_();
    }

    /**
     * The user presses a mouse button with the cursor at (x, y) on the GUI: GLFW hands the move, then the press, to the mouse
     * handler. With no screen open the mouse is grabbed: there is no GUI point and the cursor stays.
     */
    public static void press(double x, double y, int button) {
        Minecraft mc = Minecraft.m_91087_();
        Window w = mc.m_91268_();
        if (mc.f_91080_ != null) mc.f_91067_.m_91561_(w.m_85439_(), x * w.m_85443_() / w.m_85445_(), y * w.m_85444_() / w.m_85446_());
        Sides.heldButtons.add(button);
        mc.f_91067_.m_91530_(w.m_85439_(), button, GLFW.GLFW_PRESS, mods());
    }

    /** The user moves the cursor to (x, y) on the GUI (a drag while a button is down): GLFW hands a move to the mouse handler. */
    public static void move(double x, double y) {
        Minecraft mc = Minecraft.m_91087_();
        Window w = mc.m_91268_();
        double wx = x * w.m_85443_() / w.m_85445_(), wy = y * w.m_85444_() / w.m_85446_();
        if (wx != mc.f_91067_.m_91589_() || wy != mc.f_91067_.m_91594_()) mc.f_91067_.m_91561_(w.m_85439_(), wx, wy);
    }

    /**
     * The user turns the mouse wheel by delta notches (away from the user: positive): GLFW hands the scroll to the mouse handler.
     * A hotbar slot it selects reaches the server player before the server's next tick (the set-carried-item packet).
     */
    public static void scroll(double delta) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91067_.m_91526_(mc.m_91268_().m_85439_(), 0.0, delta);
        ServerPlayer player = Sides.localPlayer;
        int slot = mc.f_91074_ == null ? -1 : mc.f_91074_.m_150109_().f_35977_;
        if (slot >= 0 && slot != player.m_150109_().f_35977_) Sides.server.execute(() -> player.m_150109_().f_35977_ = slot);
    }

    /**
     * The user turns with the mouse (no screen open) until the local player faces yRot, xRot (degrees): the cursor moves by the
     * turn, 0.15 degrees a window pixel at the default sensitivity.
     */
    public static void look(float yRot, float xRot) {
        Minecraft mc = Minecraft.m_91087_();
        Window w = mc.m_91268_();
        LocalPlayer local = mc.f_91074_;
        double x = mc.f_91067_.m_91589_() + (yRot - local.m_146908_()) / 0.15, y = mc.f_91067_.m_91594_() + (xRot - local.m_146909_()) / 0.15;
        move(x * w.m_85445_() / w.m_85443_(), y * w.m_85446_() / w.m_85444_());
    }

    /** The user lets go of a mouse button with the cursor at (x, y) on the GUI: the move (none with no screen open), then the release. */
    public static void release(double x, double y, int button) {
        if (Minecraft.m_91087_().f_91080_ != null) move(x, y);
        Sides.heldButtons.remove(button);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91067_.m_91530_(mc.m_91268_().m_85439_(), button, GLFW.GLFW_RELEASE, mods());
    }

    /** The user clicks a mouse button at (x, y) on the GUI: the press, then the release. */
    public static void click(double x, double y, int button) {
        press(x, y, button);
        release(x, y, button);
    }

    /** The user presses a key and lets it go. */
    public static void tap(int key) {
        key(key, true);
        key(key, false);
    }

    /** The user presses (down) or lets go of a key: GLFW's key state, then its key callback to the keyboard handler. */
    public static void key(int key, boolean down) {
        if (down) Sides.heldKeys.add(key); else Sides.heldKeys.remove(key);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91068_.m_90893_(mc.m_91268_().m_85439_(), key, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, mods());
    }

    /** The user types the text: GLFW hands each character to the keyboard handler. */
    public static void type(String text) {
        Minecraft mc = Minecraft.m_91087_();
        text.codePoints().forEach(c -> mc.f_91068_.m_90889_(mc.m_91268_().m_85439_(), c, mods()));
    }

    /** The user picks the file (null: cancels) in the next file dialog the client opens. */
    public static void pickFile(java.io.File file) { Sides.pickedFile = file == null ? null : file.getPath(); }

    /** GLFW's modifier bits for the held keys: shift 1, control 2, alt 4. */
    private static int mods() {
        java.util.Set<Integer> k = Sides.heldKeys;
        return (k.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || k.contains(GLFW.GLFW_KEY_RIGHT_SHIFT) ? 1 : 0)
                | (k.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || k.contains(GLFW.GLFW_KEY_RIGHT_CONTROL) ? GLFW.GLFW_MOD_CONTROL : 0)
                | (k.contains(GLFW.GLFW_KEY_LEFT_ALT) || k.contains(GLFW.GLFW_KEY_RIGHT_ALT) ? 4 : 0);
    }

    /**
     * What the server sent about its player's level since the last time (add-entity, move, entity-data, attributes,
     * passengers and remove packets): each entity of it but the player has a copy in the client level, made from its type
     * (another player: a client player of its profile) with its id, UUID, place, rotations, motion and synced data; a copy
     * takes the server entity's place, rotations and motion (unless the local player steers it), data and syncable
     * attributes, rides what the server entity rides, and goes when the server entity does. The local player takes its
     * syncable attributes and synced data (its air) and rides the copy of its vehicle.
     */
    static void follow(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null || player != Sides.localPlayer) return;
        if (mc.f_91073_ != copiesLevel) COPIES.clear();
        copiesLevel = mc.f_91073_;
        for (Iterator<Map.Entry<Entity, Entity>> it = COPIES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Entity, Entity> e = it.next();
            if (e.getKey().m_213877_() || e.getKey().m_9236_() != player.m_9236_()) {
                e.getValue().m_146870_();
                it.remove();
            }
        }
        for (Entity from : ((ServerLevel) player.m_9236_()).m_8583_()) {
            if (from == player || from.m_213877_()) continue;
            Entity copy = COPIES.get(from);
            boolean steered = copy != null && copy.m_6688_() == local;
            if (copy == null) {
                copy = from instanceof Player p ? new AbstractClientPlayer(copiesLevel, p.m_36316_()) : from.m_6095_().m_20615_(copiesLevel);
                if (copy == null) continue;
                copy.m_20234_(from.m_19879_());
                copy.m_20084_(from.m_20148_());
                COPIES.put(from, copy);
                copiesLevel.m_7967_(copy);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, from));
            }
            if (!steered) {
                copy.m_7678_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.m_146908_(), from.m_146909_());
                copy.m_5616_(from.m_6080_());
                copy.m_20256_(from.m_20184_());
            }
            from.m_20088_().copyTo(copy.m_20088_());
            if (from instanceof LivingEntity a && copy instanceof LivingEntity b) a.m_21204_().syncTo(b.m_21204_());
        }
        player.m_21204_().syncTo(local.m_21204_());
        player.m_20088_().copyTo(local.m_20088_());
        COPIES.forEach((from, copy) -> ride(copy, copyOf(from.m_20202_())));
        ride(local, copyOf(player.m_20202_()));
    }

    private static Entity copyOf(Entity from) { return from == Sides.localPlayer ? Minecraft.m_91087_().f_91074_ : COPIES.get(from); }

    private static void ride(Entity passenger, Entity vehicle) {
        if (passenger.m_20202_() == vehicle) return;
        passenger.m_8127_();
        if (vehicle != null) passenger.m_7998_(vehicle, true);
    }

    /**
     * ClientLevel.tickEntities for the copies: each copy that rides nothing ticks, then its passengers tick and are placed
     * on it (the local player's own tick is the host's). A vehicle the local player steers then sends its place to the
     * server (the vehicle-move packet, handled before the server's next tick).
     */
    static void tickEntities() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        for (Entity copy : new ArrayList<>(COPIES.values())) {
            if (copy.m_213877_() || copy.m_20159_()) continue;
            tick(copy);
            tickPassengers(copy, local);
        }
        if (local == null) return;
        sendSprint(local);
        sendLook(local);
        tickPassengers(local, local);
        Entity root = local.m_20201_();
        if (root == local || root.m_6688_() != local) return;
        double x = root.m_20185_(), y = root.m_20186_(), z = root.m_20189_();
        float yRot = root.m_146908_(), xRot = root.m_146909_();
        COPIES.forEach((from, copy) -> { if (copy == root) Sides.server.execute(() -> from.m_7678_(x, y, z, yRot, xRot)); });
    }

    private static void tickPassengers(Entity vehicle, LocalPlayer local) {
        for (Entity passenger : new ArrayList<>(vehicle.m_20197_())) {
            if (passenger != local) tick(passenger);
            vehicle.placePassenger(passenger);
            tickPassengers(passenger, local);
        }
    }

    /**
     * An entity's tick; a living one's unless Forge's LivingTickEvent is cancelled; another player's (RemotePlayer.tick, as
     * Player.tick) between the client PlayerTickEvent START and END.
     */
    private static void tick(Entity copy) {
        Player player = copy instanceof Player p ? p : null;
        if (player != null) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, player));
        if (!(copy instanceof LivingEntity living) || !MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living))) copy.m_8119_();
        if (player != null) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, player));
    }

    /**
     * The server moved its player (the player-position packet): at the next client tick the local player takes the place,
     * adding its own value to each one sent as relative.
     */
    public static void teleport(ServerPlayer player, double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        if (player != Sides.localPlayer || Sides.clientLeft) return;
        submit(() -> {
            LocalPlayer local = Minecraft.m_91087_().f_91074_;
            if (local == null) return;
            local.m_7678_(x + (relative.contains(RelativeMovement.X) ? local.m_20185_() : 0.0D),
                    y + (relative.contains(RelativeMovement.Y) ? local.m_20186_() : 0.0D),
                    z + (relative.contains(RelativeMovement.Z) ? local.m_20189_() : 0.0D),
                    yRot + (relative.contains(RelativeMovement.Y_ROT) ? local.m_146908_() : 0.0F),
                    xRot + (relative.contains(RelativeMovement.X_ROT) ? local.m_146909_() : 0.0F));
            lookSent(local);
        });
    }

    /**
     * The server sent its player's abilities (the player-abilities packet): at the next client tick the local player takes
     * them, as ClientPacketListener.handlePlayerAbilities does.
     */
    public static void abilities(ServerPlayer player) {
        if (player != Sides.localPlayer || Sides.clientLeft) return;
        net.minecraft.world.entity.player.Abilities sent = new net.minecraft.world.entity.player.Abilities();
        sent.takeSent(player.m_150110_());
        submit(() -> {
            LocalPlayer local = Minecraft.m_91087_().f_91074_;
            if (local != null) local.m_150110_().takeSent(sent);
        });
    }

    /** The local player took the server's look: the server has it, nothing to send. */
    private static void lookSent(LocalPlayer local) {
        sentYRot = local.m_146908_();
        sentXRot = local.m_146909_();
    }

    /** LocalPlayer.sendPosition's sprint: a change since the last sent reaches the server player before the server's next tick (the START/STOP_SPRINTING player command). */
    private static void sendSprint(LocalPlayer local) {
        boolean sprinting = local.m_20142_();
        if (sprinting == wasSprinting) return;
        wasSprinting = sprinting;
        ServerPlayer player = Sides.localPlayer;
        Sides.server.execute(() -> player.m_6858_(sprinting));
    }

    /** LocalPlayer.sendPosition's look: one changed since the last sent reaches the server player before the server's next tick (the move-player packet). */
    private static void sendLook(LocalPlayer local) {
        float yRot = local.m_146908_(), xRot = local.m_146909_();
        if (yRot == sentYRot && xRot == sentXRot) return;
        lookSent(local);
        ServerPlayer player = Sides.localPlayer;
        Sides.server.execute(() -> {
            player.m_146922_(yRot);
            player.m_146926_(xRot);
        });
    }

    /**
     * The server sent a block update (ServerLevel.m_7260_; each block it sets with flag 2 sends one): on the next client tick a
     * client level of that dimension drops what it set there itself, so the server's block and block entity (with its data) show.
     */
    public static void blockUpdate(Level level, net.minecraft.core.BlockPos pos) {
        net.minecraft.core.BlockPos at = pos.m_7949_();
        submit(() -> {
            ClientLevel client = Minecraft.m_91087_().f_91073_;
            if (client != null && client.m_46472_() == level.m_46472_()) client.takeServerBlock(at);
        });
    }

    /** What the server sent the local player's client since the last time: the inventory's slots (copies), the player's op level. */
    static void receive(ServerPlayer player) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null || player != Sides.localPlayer) return;
        local.setPermissionLevel(player.getPermissionLevel());
        Inventory from = player.m_150109_(), to = local.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            ItemStack a = from.m_8020_(i), b = to.m_8020_(i);
            if (!ItemStack.m_41728_(a, b)) to.m_6836_(i, a.m_41777_());
        }
    }

    /** The server closed its player's menu: the local player's client closes its side and the screen. */
    public static void closeMenu(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null || player != Sides.localPlayer || local.f_36096_ == local.f_36095_) return;
        local.f_36096_ = local.f_36095_;
        mc.m_91152_(null);
    }

    /**
     * The server opened a menu for its player: on the local player's client the menu is built from the type's factory
     * with the extra data (none for a vanilla open), the screen bound to the type opens with it, and the server menu
     * sends its slots' items and its data slots to it from now on.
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
            menu.syncTo((slot, stack) -> {
                // The client sets the item into that slot of the menu it has open under that id, unless the slot holds it
                // already (a block entity's container the client level shares with the server's).
                LocalPlayer p = mc.f_91074_;
                net.minecraft.world.inventory.Slot to = p != null && p.f_36096_ != null && p.f_36096_.f_38840_ == id ? p.f_36096_.m_38853_(slot) : null;
                if (to != null && !ItemStack.m_41728_(to.m_7993_(), stack)) to.m_5852_(stack);
            }, (slot, value) -> {
                // The client takes the value (sent as a short) into the menu it has open under that id.
                LocalPlayer p = mc.f_91074_;
                if (p != null && p.f_36096_ != null && p.f_36096_.f_38840_ == id) p.f_36096_.m_7511_(slot, (short) (int) value);
            });
        });
    }
}
