/*
 * Wires the mod's client side into Forge: a mod-bus class registers renderers, a model layer, menu
 * screens, item properties and a particle factory at startup, while a Forge-bus class adjusts each
 * rendered frame and handles input. Several Forge-bus handlers read WebSwingState's static flags
 * and anchors, the tick handlers call its updatePhysics and handleInput, and the render handlers
 * apply the factors that ScaleManager.computeScale returns. onPlayerRenderPre and
 * onPlayerRenderPost work as a pair: an entry saved on the pose stack in the first is removed in
 * the second. Static fields carry the hand pose and the eased camera roll from one frame to the
 * next.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.client.gui.BlockMixerScreen;
import net.jalsanex.corewithstuff.client.gui.HelmetStandScreen;
import net.jalsanex.corewithstuff.client.gui.HologramScreen;
import net.jalsanex.corewithstuff.client.model.HelmetStandModel;
import net.jalsanex.corewithstuff.client.particle.CustomBeamParticleFactory;
import net.jalsanex.corewithstuff.client.render.WormholeRenderer;
import net.jalsanex.corewithstuff.client.renderer.CWSThrowableRenderer;
import net.jalsanex.corewithstuff.client.renderer.ElevatorPlatformRenderer;
import net.jalsanex.corewithstuff.client.renderer.HologramDummyRenderer;
import net.jalsanex.corewithstuff.client.renderer.MeteorRenderer;
import net.jalsanex.corewithstuff.client.renderer.MotorbikeRenderer;
import net.jalsanex.corewithstuff.client.renderer.SteelSlidingDoorRenderer;
import net.jalsanex.corewithstuff.client.renderer.entity.CWSProjectileRenderer;
import net.jalsanex.corewithstuff.client.renderer.entity.HelmetStandEntityRenderer;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockScreen;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.item.ModItems;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.PhysgunScrollPacket;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.jalsanex.corewithstuff.registry.ModMenus;
import net.jalsanex.corewithstuff.registry.ModParticles;
import net.jalsanex.corewithstuff.renderer.GrapplingHookRenderer;
import net.jalsanex.corewithstuff.screen.AirlockProjectorScreen;
import net.jalsanex.corewithstuff.screen.AlloySmelterMenu;
import net.jalsanex.corewithstuff.screen.AlloySmelterScreen;
import net.jalsanex.corewithstuff.screen.ChargerScreen;
import net.jalsanex.corewithstuff.screen.GravityGeneratorScreen;
import net.jalsanex.corewithstuff.screen.ModMenuTypes;

/**
 * Holds no state of its own; Forge finds the two nested classes through their EventBusSubscriber
 * annotations, one on the mod bus and one on the Forge bus, both for the client only.
 */
public class ModClientEvents {

    // --- BÖLÜM 1: MOD EVENT BUS (Renderer ve Kurulum) ---
    @Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {

        /**
         * Nine entity types and two block entity types, the gravity generator and the steel
         * sliding door, get renderers here. Each renderer is built through its constructor
         * reference, and get() is called on every registry entry, so each entry must be filled by
         * the time this event fires.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.WORMHOLE.get(), WormholeRenderer::new);
            event.registerEntityRenderer(ModEntities.HELMET_STAND.get(), HelmetStandEntityRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.GRAVITY_GENERATOR_BE.get(), GravityGeneratorRenderer::new);
            event.registerEntityRenderer(ModEntities.HOLOGRAM_DUMMY.get(), HologramDummyRenderer::new);
            event.registerEntityRenderer(ModEntities.CUSTOM_PROJECTILE.get(), CWSProjectileRenderer::new);
            event.registerEntityRenderer(ModEntities.GRAPPLING_HOOK.get(), GrapplingHookRenderer::new);
            event.registerEntityRenderer(ModEntities.THROWABLE_ITEM.get(), CWSThrowableRenderer::new);
            event.registerEntityRenderer(ModEntities.MOTORBIKE.get(), MotorbikeRenderer::new);
            event.registerEntityRenderer(ModEntities.ELEVATOR_PLATFORM.get(), ElevatorPlatformRenderer::new);
            event.registerEntityRenderer(ModEntities.METEOR.get(), MeteorRenderer::new);
            event.registerBlockEntityRenderer(
                    ModBlockEntities.STEEL_SLIDING_DOOR_BE.get(),
                    SteelSlidingDoorRenderer::new
            );
        }

        @SubscribeEvent
        public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Ties HelmetStandModel.LAYER_LOCATION to the layer that createBodyLayer builds.
            event.registerLayerDefinition(HelmetStandModel.LAYER_LOCATION, HelmetStandModel::createBodyLayer);
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            // enqueueWork runs the block on the main thread rather than on the parallel setup
            // worker that delivers this event.
            event.enqueueWork(() -> {
                // --- QUIZIA OLD ---
                if (ModItems.QUIZIA != null) {
                    // Skipped when ModItems.QUIZIA is null. Otherwise "active" reads 1.0 whenever
                    // the object in Minecraft.m_91087_().f_91080_ implements PhoneAppScreen and
                    // 0.0 otherwise. It ignores the stack, level and entity, so every QUIZIA stack
                    // switches at once.
                    ItemProperties.register(
                            ModItems.QUIZIA.get(),
                            new ResourceLocation("corewithstuff", "active"),
                            (stack, level, entity, seed) -> {
                                return Minecraft.m_91087_().f_91080_ instanceof PhoneAppScreen ? 1.0F : 0.0F;
                            }
                    );
                }
                // Pairs UNIVERSAL_GUI with a factory that builds a UniversalMultiblockScreen from
                // the menu, inventory and title of each opened menu.
                MenuScreens.m_96206_(
                        ModMenus.UNIVERSAL_GUI.get(),
                        (menu, inventory, title) -> new UniversalMultiblockScreen(menu, inventory, title)
                );
                // --- QUIZIA NEW ---
                if (ModItems.QUIZIA_NEW != null) {
                    // Uses the same "active" id and the same open-screen test as QUIZIA, but on
                    // the QUIZIA_NEW item, and is skipped when that field is null.
                    ItemProperties.register(
                            ModItems.QUIZIA_NEW.get(),
                            new ResourceLocation("corewithstuff", "active"),
                            (stack, level, entity, seed) -> {
                                return Minecraft.m_91087_().f_91080_ instanceof PhoneAppScreen ? 1.0F : 0.0F;
                            }
                    );
                }
                // This lambda spells out AlloySmelterMenu, Inventory and Component as its
                // parameter types; the lines after it pass constructor references with the same
                // three-argument shape.
                MenuScreens.m_96206_(ModMenuTypes.ALLOY_SMELT_MENU.get(), (AlloySmelterMenu menu, Inventory inv, Component title) ->
                        new AlloySmelterScreen(menu, inv, title));
                MenuScreens.m_96206_(ModMenuTypes.GRAVITY_GENERATOR_MENU.get(), GravityGeneratorScreen::new);
                MenuScreens.m_96206_(ModMenuTypes.CHARGER_MENU.get(), ChargerScreen::new);
                MenuScreens.m_96206_(ModMenuTypes.HOLOGRAM_MENU.get(), HologramScreen::new);
                MenuScreens.m_96206_(ModMenuTypes.AIRLOCK_PROJECTOR_MENU.get(), AirlockProjectorScreen::new);
                // Only BLOCK_MIXER_MENU is null-checked before get(), so its screen is left
                // unregistered rather than failing when the field is null; the menu types above
                // have no such check.
                if (ModMenuTypes.BLOCK_MIXER_MENU != null) {
                    MenuScreens.m_96206_(
                        ModMenuTypes.BLOCK_MIXER_MENU.get(),
                        (menu, inv, title) -> new BlockMixerScreen(menu, inv, title)
                    );
                }
            });
        }

        @SubscribeEvent
        public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
            // The lambda receives the sprite set but does not use it, and returns a new
            // CustomBeamParticleFactory each time Forge calls it.
            event.registerSpriteSet(
                    ModParticles.CUSTOM_BEAM_PARTICLE.get(),
                    provider -> new CustomBeamParticleFactory()
            );
        }
    }

    // --- BÖLÜM 2: FORGE EVENT BUS (Oyun İçi Etkileşimler) ---
    @Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ForgeBusEvents {

        // --- KAMERA & EFEKTLER ---

        @SubscribeEvent
        public static void onLivingRenderPre(RenderLivingEvent.Pre<?, ?> event) {
            // Oyuncu olmayan varlıklar için (Oyuncuların kendi event'i var)
            if (!(event.getEntity() instanceof net.minecraft.world.entity.player.Player)) {
                // Reached only for non-player entities. Rendering a player also fires
                // RenderPlayerEvent.Pre, where onPlayerRenderPre applies the same factors, so
                // handling players here as well would scale them twice.
                LivingEntity entity = event.getEntity();

                // Boyutları ScaleManager'dan çek
                float modelW = net.jalsanex.corewithstuff.util.ScaleManager.computeScale(entity, net.jalsanex.corewithstuff.util.ScaleType.MODEL_WIDTH);
                float modelH = net.jalsanex.corewithstuff.util.ScaleManager.computeScale(entity, net.jalsanex.corewithstuff.util.ScaleType.MODEL_HEIGHT);

                // Width goes on both horizontal axes and height on the vertical one, so modelW 2.0
                // with modelH 0.5 draws the entity twice as wide and deep and half as tall. When
                // both are exactly 1.0 the pose stack is left untouched.
                if (modelW != 1.0F || modelH != 1.0F) {
                    event.getPoseStack().m_85841_(modelW, modelH, modelW); // XZ=W, Y=H
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerRenderPre(RenderPlayerEvent.Pre event) {
        AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();

        // --- 1. SCALE (BOYUT) LOGIC ---
        // Boyutları ScaleManager'dan çek ve uygula
        float modelW = net.jalsanex.corewithstuff.util.ScaleManager.computeScale(player, net.jalsanex.corewithstuff.util.ScaleType.MODEL_WIDTH);
        float modelH = net.jalsanex.corewithstuff.util.ScaleManager.computeScale(player, net.jalsanex.corewithstuff.util.ScaleType.MODEL_HEIGHT);

        // The scaling happens before the save further down, so it applies whether or not the
        // web-swing checks that follow pass.
        if (modelW != 1.0F || modelH != 1.0F) {
            event.getPoseStack().m_85841_(modelW, modelH, modelW); // XZ=W, Y=H
        }

        // --- 2. UPSIDE DOWN LOGIC ---
        // Yardımcı sınıf kontrolü
        if (!net.jalsanex.corewithstuff.client.WebSwingState.hasWebSwingActive(player)) return;

        // onPlayerRenderPost repeats the same hasWebSwingActive test before removing an entry, so
        // the save below and that removal happen under the same condition.
        PoseStack poseStack = event.getPoseStack();

        // Eğilme + Web tutunma durumu kontrolü
        boolean isSwinging = net.jalsanex.corewithstuff.client.WebSwingState.leftWebActive || net.jalsanex.corewithstuff.client.WebSwingState.rightWebActive;
        // isSwinging reads the global left and right web flags, not anything stored on this
        // player; the upside-down pose also needs m_6047_() to be true.
        boolean isHangingUpsideDown = player.m_6047_() && isSwinging;

        poseStack.m_85836_(); // Matrisi Kaydet (onPlayerRenderPost'ta geri alınır)

        // The save above runs whether or not this branch runs, so Post always has one entry to
        // remove while the swing is active. Moving up 1.2, turning 180 degrees and moving back
        // pivots the model around a point 1.2 above its origin. For example, a vertex at y 0 lands
        // at 2.4 and one at 1.8 lands at 0.6, with x mirrored.
        if (isHangingUpsideDown) {
            // Dönme merkezine kaydır
            poseStack.m_85837_(0.0D, 1.2D, 0.0D);

            // Dönme (Z Ekseninde 180 derece)
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));

            // Offseti geri al
            poseStack.m_85837_(0.0D, -1.2D, 0.0D);
        }
    }

        @SubscribeEvent
        public static void onEntityInteract(net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
            // Only the client-side firing is handled, and only when the player's m_6047_() is true
            // and the target is a HelmetStandEntity; the new HelmetStandScreen receives that stand
            // instance.
            if (event.getLevel().m_5776_()) { // Sadece Client
                if (event.getEntity().m_6047_() && event.getTarget() instanceof net.jalsanex.corewithstuff.entity.HelmetStandEntity stand) {
                    // Yeni pencereyi aç
                    net.minecraft.client.Minecraft.m_91087_().m_91152_(new HelmetStandScreen(stand));

                    // Vanilla etkileşimini engelle
                    event.setCanceled(true);
                    // Event'in etkisiz kalmadığından emin ol
                    event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
                }
            }
        }
        @SubscribeEvent
        public static void onPlayerRenderPost(RenderPlayerEvent.Post event) {
            AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();
            // This uses the same test as onPlayerRenderPre, so the entry removed below is the one
            // saved there; changing the test on only one side would break the pairing.
            if (!net.jalsanex.corewithstuff.client.WebSwingState.hasWebSwingActive(player)) return;

            event.getPoseStack().m_85849_();
        }

        /** The hand pose entry of the current frame and its matrices before any hand was adjusted. */
        private static PoseStack.Pose handPose;
        /**
         * Copies of handPose's two matrices, taken when a new top entry is first seen. They are
         * reused in place instead of being allocated each frame.
         */
        private static final org.joml.Matrix4f handPoseMatrix = new org.joml.Matrix4f();
        private static final org.joml.Matrix3f handNormalMatrix = new org.joml.Matrix3f();

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            // Both hands share one pose entry per frame, so restore it before adjusting this hand.
            PoseStack.Pose lastPose = event.getPoseStack().m_85850_();
            // The first hand drawn with a given top entry finds it differs from handPose, records
            // it and copies both of its matrices. The second hand finds the same entry and resets
            // both matrices to those copies, so the scale, shift and turns applied for the first
            // hand do not carry over into the second.
            if (lastPose == handPose) {
                lastPose.m_252922_().set(handPoseMatrix);
                lastPose.m_252943_().set(handNormalMatrix);
            } else {
                handPose = lastPose;
                handPoseMatrix.set(lastPose.m_252922_());
                handNormalMatrix.set(lastPose.m_252943_());
            }

            // 1. ScaleManager ile El Boyutu Kontrolü
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // The restore above runs even without a local player; from here on, nothing changes
            // when f_91074_ is null.
            if (mc.f_91074_ == null) return;

            // Oyuncunun elindeki boyutu al (default 1.0)
            float heldItemScale = net.jalsanex.corewithstuff.util.ScaleManager.computeScale(mc.f_91074_, net.jalsanex.corewithstuff.util.ScaleType.HELD_ITEM);

            // This applies equally to both hands and is skipped at exactly 1.0. It comes first, so
            // the shifts below are multiplied by it too: at 2.0, the 0.25 side shift moves 0.5.
            if (heldItemScale != 1.0F) {
                event.getPoseStack().m_85841_(heldItemScale, heldItemScale, heldItemScale);
            }

            // 2. Web Swing El Pozisyonu Düzeltmesi
            if (!net.jalsanex.corewithstuff.client.WebSwingState.hasWebSwingActive(mc.f_91074_)) return;

            // Hangi eli çizdiğini bul
            boolean isMainHand = event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND;
            boolean isOffHand = event.getHand() == net.minecraft.world.InteractionHand.OFF_HAND;

            // When m_5737_() is RIGHT the main hand is the right one; otherwise the off hand is. A
            // player whose main arm is left and who is drawing the main hand therefore gets
            // isRightHand false and isLeftHand true.
            boolean isRightHand = mc.f_91074_.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT ? isMainHand : isOffHand;
            boolean isLeftHand = !isRightHand;

            // Eğer ilgili taraftan ip tutuyorsak
            if ((isLeftHand && net.jalsanex.corewithstuff.client.WebSwingState.leftWebActive) || (isRightHand && net.jalsanex.corewithstuff.client.WebSwingState.rightWebActive)) {

                // 1. POZİSYON (Translate)
                // "Göğsündeki cebe" yaklaşık koordinatlar.
                // X: Sağa/Sola kayma (Sağ eli biraz sağda, Sol eli biraz solda tutuyoruz ki kollar kesişmesin)
                // Y: Yükseklik (Göğüs seviyesi)
                // Z: Geri çekme (Vücuda yaklaşmak için)
                double offsetX = isLeftHand ? 0.25 : -0.25;
                double offsetY = 0.2;  // Yukarı kaldır
                double offsetZ = -0.4; // Kameraya yaklaştır

                // The left hand shifts 0.25 and the right hand -0.25 on the first axis, and both
                // move 0.2 and -0.4 on the other two. The -35 degree turn is the same for both
                // hands, while the 25 degree turn flips sign with the side, so the two arms stay
                // mirrored.
                event.getPoseStack().m_85837_(offsetX, offsetY, offsetZ);

                // 2. AÇI (Rotate)
                // Kolların baktığı yeri göğsüne pointlamak için açılandırma
                // X ekseninde -35 derece döndür
                event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(-35f));

                // Kolları Y ekseninde içe doğru çevir
                event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(isLeftHand ? 25f : -25f));
            }
        }

        @SubscribeEvent
        public static void onComputeFov(ViewportEvent.ComputeFov event) {
            // While a CameraScreen is open, only CameraSettings.fovOffset is added. The swing
            // boost further down needs an active web, a local player and a positive WEB_SWING
            // value.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();

            // KAMERA AYARI (Screen açıksa)
            if (mc.f_91080_ instanceof CameraScreen) {
                event.setFOV(event.getFOV() + CameraSettings.fovOffset);
                return; // Eğer bir ayar menüsündeysek sallanma efekti çalışmasın
            }

            // --- WEB SALLANMA FOV EFEKTİ ---
            if (!(net.jalsanex.corewithstuff.client.WebSwingState.leftWebActive || net.jalsanex.corewithstuff.client.WebSwingState.rightWebActive)) return;
            if (mc.f_91074_ == null) return;

            float swingAmount = 0f;
            // The value is read only when the attribute map has WEB_SWING; without it swingAmount
            // stays 0 and the check below ends the handler.
            if (mc.f_91074_.m_21204_().m_22171_(ModAttributes.WEB_SWING.get())) {
                swingAmount = (float) mc.f_91074_.m_21133_(ModAttributes.WEB_SWING.get());
            }

            if (swingAmount <= 0f) return;

            // FOV Artışı (Hıza göre)
            float multiplier = net.minecraft.util.Mth.m_14036_(swingAmount, 0f, 1f);
            double speed = mc.f_91074_.m_20184_().m_82553_();
            // The boost grows by 15 per unit of speed up to a cap of 30, then is scaled by the
            // multiplier, which is limited to 0 to 1. For example, speed 1.2 with multiplier 0.5
            // adds 9, and speed 3.0 with multiplier 1 hits the cap and adds 30.
            double fovBoost = Math.min(speed * 15.0, 30.0) * multiplier;

            event.setFOV(event.getFOV() + fovBoost);
        }

        /** The web-swing roll of the last frame, eased toward each new target. */
        private static float webRoll;

        @SubscribeEvent
        public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
            // In the CameraScreen branch the roll is set straight to CameraSettings.tilt, and
            // webRoll keeps whatever value it had.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();

            // KAMERA AYARI (Screen açıksa Tilt uygula)
            if (mc.f_91080_ instanceof CameraScreen) {

                // Kameraya 'tilt' değerini uygula
                event.setRoll(CameraSettings.tilt);
                return; // Web salınım roll'u ezmesin diye burada bitiriyoruz
            }

            // --- WEB SALLANMA ROLL EFEKTİ ---
            net.minecraft.world.phys.Vec3 activeAnchor = null;
            // The left anchor wins when both webs are active. With neither active, activeAnchor
            // stays null and the handler returns without setting a roll, leaving webRoll at its
            // last value, so a later swing eases on from there.
            if (net.jalsanex.corewithstuff.client.WebSwingState.leftWebActive) activeAnchor = net.jalsanex.corewithstuff.client.WebSwingState.leftAnchor;
            else if (net.jalsanex.corewithstuff.client.WebSwingState.rightWebActive) activeAnchor = net.jalsanex.corewithstuff.client.WebSwingState.rightAnchor;

            if (activeAnchor == null) return;
            if (mc.f_91074_ == null) return;

            float swingAmount = 0f;
            if (mc.f_91074_.m_21204_().m_22171_(ModAttributes.WEB_SWING.get())) {
                swingAmount = (float) mc.f_91074_.m_21133_(ModAttributes.WEB_SWING.get());
            }

            if (swingAmount <= 0f) return;

            // Sarsılmayı azaltmak için amount'u sınırla
            float multiplier = net.minecraft.util.Mth.m_14036_(swingAmount, 0f, 1f);

            net.minecraft.world.phys.Vec3 playerPos = mc.f_91074_.m_20182_();
            net.minecraft.world.phys.Vec3 look = mc.f_91074_.m_20154_();

            net.minecraft.world.phys.Vec3 toAnchor = activeAnchor.m_82546_(playerPos).m_82541_();
            net.minecraft.world.phys.Vec3 rightVec = look.m_82537_(new net.minecraft.world.phys.Vec3(0, 1, 0)).m_82541_();

            double sidePull = toAnchor.m_82526_(rightVec);

            // The target is sidePull times 20 times the limited multiplier, so sidePull 0.5 with
            // multiplier 0.8 gives 8.
            float targetRoll = (float) (sidePull * 20.0) * multiplier;

            // Yumuşatma (Lerp): eases the kept roll toward the target a tenth of the way each frame.
            webRoll = net.minecraft.util.Mth.m_14179_(0.1f, webRoll, targetRoll);
            // From webRoll 0 toward a steady target of 8, the roll goes 0.8, then 1.52, then about
            // 2.17. The easing step is taken once per event, so how fast the roll settles follows
            // how often the event fires.
            event.setRoll(webRoll);
        }

        @SubscribeEvent
        public static void onMouseScroll(net.minecraftforge.client.event.InputEvent.MouseScrollingEvent event) {
            // Three checks run in order, and the first one that cancels ends the handler. A
            // physics gun holding a GrabbedEntity tag sends the scroll delta to the server. Next,
            // an active web with m_6144_() true passes the delta to WebSwingState.scrollWeb. Last,
            // hanging upside down simply swallows the scroll.
            net.minecraft.world.entity.player.Player player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            if (player.m_21205_().m_41720_() instanceof PhysicsGunItem) {
                net.minecraft.nbt.CompoundTag nbt = player.m_21205_().m_41783_();
                // A PhysicsGunItem with no tag, or with no GrabbedEntity key, falls through to the
                // web checks below.
                if (nbt != null && nbt.m_128441_("GrabbedEntity")) {
                    double delta = event.getScrollDelta();
                    ModMessages.sendToServer(new PhysgunScrollPacket(delta));
                    event.setCanceled(true);
                    return;
                }
            }
            // A. KANCA KONTROLÜ
            boolean isSwinging = net.jalsanex.corewithstuff.client.WebSwingState.leftWebActive || net.jalsanex.corewithstuff.client.WebSwingState.rightWebActive;
            if (isSwinging && player.m_6144_()) {
                net.jalsanex.corewithstuff.client.WebSwingState.scrollWeb(event.getScrollDelta());
                event.setCanceled(true);
                return;
            }

            // B. UPSIDE DOWN KONTROLÜ
            // Ters asılıysak scroll'u iptal et
            boolean isHangingUpsideDown = player.m_6047_() && isSwinging;
            // This is the same upside-down condition that onPlayerRenderPre uses; here the scroll
            // is cancelled with no other effect.
            if (isHangingUpsideDown) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
            // Sadece Client tarafında ve Player Tick "END" evresindeyken çalış
            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END && event.side.isClient()) {
                // Only the END phase, the client side and the local player instance reach
                // updatePhysics, so other players in the client world never drive it.
                if (event.player == net.minecraft.client.Minecraft.m_91087_().f_91074_) {
                    // Hesaplamayı burada yapıyoruz:
                    net.jalsanex.corewithstuff.client.WebSwingState.updatePhysics(event.player);
                }
            }
        }

        @SubscribeEvent
        public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            // Runs in the END phase of each client tick, and only while a local player exists.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;

            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // The ability-tree key opens the tree when no other screen is showing.
            while (AbilityKeybinds.OPEN_ABILITY_TREE.m_90859_()) {
                // The loop repeats while m_90859_ returns true, opening AbilityTreeScreen only
                // while f_91080_ is null. handleInput below then runs on every tick that gets this
                // far, whether or not the key was pressed.
                if (mc.f_91080_ == null) mc.m_91152_(new net.jalsanex.corewithstuff.gui.ability.AbilityTreeScreen());
            }

            // Sadece inputları yönetiyoruz:
            net.jalsanex.corewithstuff.client.WebSwingState.handleInput(mc.f_91074_);
        }
    }
}
