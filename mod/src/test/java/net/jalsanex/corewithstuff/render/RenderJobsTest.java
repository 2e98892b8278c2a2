package net.jalsanex.corewithstuff.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.Map;


import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.player.AbstractClientPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.SharedBufferGuard;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.client.SpaceEffects;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.client.WorldPlanetRenderer;
import net.jalsanex.corewithstuff.client.events.BlackHoleRenderer;
import net.jalsanex.corewithstuff.client.particle.CustomBeamParticleOptions;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.WorldPlanet;
import net.jalsanex.corewithstuff.registry.ModParticles;
import com.mojang.brigadier.StringReader;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import software.bernie.geckolib.cache.object.GeoBone;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.Rotations;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.HologramStandBlockEntity;
import net.jalsanex.corewithstuff.client.gui.HologramPoseManager;
import net.jalsanex.corewithstuff.entity.HologramDummyEntity;
import net.minecraft.world.entity.EntityType;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.client.model.HelmetStandModel;
import net.jalsanex.corewithstuff.client.render.WormholeRenderer;
import net.jalsanex.corewithstuff.client.renderer.MotorbikeRenderer;
import net.jalsanex.corewithstuff.client.renderer.entity.HelmetStandEntityRenderer;
import net.jalsanex.corewithstuff.entity.GrapplingHookEntity;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;
import net.jalsanex.corewithstuff.item.ModItems;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;
import java.util.List;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.jalsanex.corewithstuff.client.render.BeamLightManager;
import org.lwjgl.glfw.GLFW;
import net.jalsanex.corewithstuff.client.events.SkyboxShootingStarManager;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.EntityHitResult;
import standin.Host;
import standin.IntegratedClient;
import standin.Sides;
import net.jalsanex.corewithstuff.client.events.SpaceLightingRenderer;
import net.jalsanex.corewithstuff.client.events.VoxelDistanceField;
import net.jalsanex.corewithstuff.client.events.VoxelMaterialVolume;
import net.jalsanex.corewithstuff.client.events.VoxelRadianceField;
import net.jalsanex.corewithstuff.client.events.VoxelShadowVolume;
import net.minecraft.client.multiplayer.ClientLevel;
import net.jalsanex.corewithstuff.entity.MeteorEntity;

/** Render jobs, started as the client starts them: the mod-bus registration events, a config reload, a level stage. */
class RenderJobsTest {
    private static IEventBus modBus;
    private static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        modBus = FMLJavaModLoadingContext.get().getModEventBus();
    }

    @AfterEach
    void restore() {
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
    }

    @Test
    void render1_coreShaders() {
        // The host loaded the client's shaders from the mod's assets.
        // The warp handler sets AspectRatio without a null check, so the program must declare it.
        assertNotNull(ClientShaderRegistry.getWormholeShader().m_173348_("AspectRatio"));
        assertNotNull(ClientShaderRegistry.getBlackHoleWarpShader().m_173348_("LensStrength"));
        assertNotNull(ClientShaderRegistry.getPrinterShader().m_173348_("Progress"));
        assertNotNull(ClientShaderRegistry.getPlanetPhotorealShader().m_173348_("SunDir"));
        assertNotNull(ClientShaderRegistry.getSpaceLightingShader().m_173348_("StarShadowMat"));
        // A name the program does not declare reads as absent.
        assertNull(ClientShaderRegistry.getWormholeShader().m_173348_("NoSuchUniform"));
        // Every G-buffer shader is named so that the surface writers recognise it.
        for (var shader : ClientShaderRegistry.gbufferShaders()) {
            assertNotNull(shader);
            assertTrue(net.jalsanex.corewithstuff.client.shader.SurfaceWriters.writesSurface(shader.m_173365_()), shader.m_173365_());
        }
        assertNotNull(ClientShaderRegistry.getGbufferEntityShader("cutout_no_cull"));
    }

    @Test
    void render2_spaceConfig() {
        ModConfig config = ModLoadingContext.get().configs.stream().filter(c -> c.getSpec() == SpaceConfig.SPEC).findFirst().orElseThrow();
        SpaceConfig.SPACE_LIGHTING_BLOOM_VALUE.set(1.5);
        SpaceConfig.SPACE_BODY_ROUNDNESS_VALUE.set(50.0);
        SpaceConfig.SPACE_BODY_QUALITY_VALUE.set(0);
        SpaceConfig.SPHERE_PLANETS_VALUE.set(true);
        modBus.post(new ModConfigEvent.Reloading(config));

        assertEquals(1.5f, SpaceConfig.spaceLightingBloom);
        assertTrue(SpaceConfig.useSpherePlanets);
        // Roundness is a percentage in the file and a 0..1 share for the renderers.
        assertEquals(0.5f, SpaceConfig.spaceBodyRoundness);
        // Body quality 0 picks the coarsest mesh and the strongest quantisation.
        assertEquals(0.35f, SpaceConfig.spaceBodyMeshScale);
        assertEquals(1.0f, SpaceConfig.spaceBodyQuantise);

        SpaceConfig.SPACE_BODY_QUALITY_VALUE.set(3);
        SpaceConfig.SPHERE_PLANETS_VALUE.set(false);
        modBus.post(new ModConfigEvent.Reloading(config));
        assertEquals(1.0f, SpaceConfig.spaceBodyMeshScale);
        assertFalse(SpaceConfig.useSpherePlanets);
    }

    @Test
    void render3_spaceSkyEffects() {
        DimensionSpecialEffects space = Host.boot().dimensionEffects().get(new ResourceLocation("corewithstuff", "space_effects"));
        assertInstanceOf(SpaceEffects.class, space);
        // No air: the fog is black whatever the sky colour, and no spot is foggy.
        Vec3 fog = space.m_5927_(new Vec3(0.7, 0.8, 1.0), 1.0f);
        assertEquals(0.0, fog.f_82479_ + fog.f_82480_ + fog.f_82481_);
        assertFalse(space.m_5781_(0, 0));
    }

    @Test
    void render32_renderGuard() {
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // A batch someone began and never ended.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int before = SharedBufferGuard.sweepCount();

        IntegratedClient.frame();

        assertFalse(builder.m_85732_());
        assertEquals(before + 1, SharedBufferGuard.sweepCount());
        // The next batch can begin again; with nothing open, a stage sweeps nothing.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Tesselator.m_85913_().m_85914_();
        IntegratedClient.frame();
        assertEquals(before + 1, SharedBufferGuard.sweepCount());
    }

    /** The client's player (the host's, from the login), teleported to the tests' spot by the server. */
    private static LocalPlayer clientPlayer() {
        host.player().m_6021_(10.0, 64.0, -4.0);
        host.tick(1);
        return Minecraft.m_91087_().f_91074_;
    }

    @Test
    void render5_auraParticles() {
        LocalPlayer player = clientPlayer();
        AuraVisualEvents.ACTIVE_PARTICLES.clear();
        Map<String, AuraVisualEvents.AuraData> auras = new HashMap<>();
        auras.put("ring", new AuraVisualEvents.AuraData("ring", "sparkle", "star", "aura", 0x33CCFF, 12, 0.2f, 1.5f));
        AuraVisualEvents.ACTIVE_AURAS.put(player.m_20148_(), auras);

        host.tick(1);

        // One tick of the "aura" formation puts two rings of particles around the entity, in its colour.
        assertEquals(24, AuraVisualEvents.ACTIVE_PARTICLES.size());
        for (AuraVisualEvents.CustomParticle p : AuraVisualEvents.ACTIVE_PARTICLES) {
            assertEquals(0x33CCFF, p.color);
            assertTrue(Math.hypot(p.x - 10.0, p.z + 4.0) < 3.0, "particle far from the player");
        }
        AuraVisualEvents.ACTIVE_AURAS.clear();
        AuraVisualEvents.ACTIVE_PARTICLES.clear();
    }

    @Test
    void render13_flightCameraCycle() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = clientPlayer();
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);

        // On foot the perspective key keeps the vanilla cycle.
        int perspective = mc.f_91066_.f_92103_.getKey().m_84873_();
        IntegratedClient.tap(perspective);
        host.tick(1);
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.f_91066_.m_92176_());
        // The frame's camera is 4 blocks behind the player's eye.
        IntegratedClient.frame();
        Vec3 behind = player.m_146892_().m_82546_(player.m_20154_().m_82490_(4.0));
        assertEquals(0.0, mc.f_91063_.m_109153_().m_90583_().m_82554_(behind), 1e-4);

        // Flying with the mod's flight: first person, shoulder cam, back view, front view.
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The server grants the flight attribute (synced to the client); the user taps jump twice: the player flies.
        host.player().m_21051_(ModAttributes.FLIGHT.get()).m_22100_(1.0);
        host.tick(1);
        for (boolean down : new boolean[] {true, false, true, false}) {
            IntegratedClient.key(mc.f_91066_.f_92089_.getKey().m_84873_(), down);
            host.tick(1);
        }
        CameraType[] expected = {CameraType.THIRD_PERSON_BACK, CameraType.THIRD_PERSON_BACK, CameraType.THIRD_PERSON_FRONT, CameraType.FIRST_PERSON};
        for (CameraType next : expected) {
            IntegratedClient.tap(perspective);
            host.tick(1);
            assertEquals(next, mc.f_91066_.m_92176_());
        }
        host.player().m_21051_(ModAttributes.FLIGHT.get()).m_22100_(0.0);
        host.tick(1);
    }

    @Test
    void render24_beamParticle() throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        clientPlayer();
        AuraVisualEvents.ACTIVE_PARTICLES.clear();

        // The /particle arguments after the id, read by the type's deserializer.
        CustomBeamParticleOptions options = CustomBeamParticleOptions.DESERIALIZER.m_5739_(
                ModParticles.CUSTOM_BEAM_PARTICLE.get(), new StringReader("sparkle star #FF8000 0.5 40"));
        mc.f_91061_.m_107370_(options, 1.0, 70.0, 2.0, 0.0, 0.1, 0.0);

        // The provider hands the particle to the aura system, which draws and ages it.
        assertEquals(1, AuraVisualEvents.ACTIVE_PARTICLES.size());
        AuraVisualEvents.CustomParticle particle = AuraVisualEvents.ACTIVE_PARTICLES.get(0);
        assertEquals(0xFF8000, particle.color);
        assertEquals(40, particle.maxAge);
        assertEquals(70.0, particle.y);

        // The options written as a command read back the same colour.
        String written = options.m_5942_();
        CustomBeamParticleOptions again = CustomBeamParticleOptions.DESERIALIZER.m_5739_(
                ModParticles.CUSTOM_BEAM_PARTICLE.get(), new StringReader(written.substring(written.indexOf(' ') + 1)));
        assertEquals(0xFF8000, again.color);
        AuraVisualEvents.ACTIVE_PARTICLES.clear();
    }

    @Test
    void render26_acidRain() {
        // The render pack's planet acid26 has acid rain; the player goes there.
        inRenderPackDimension("acid26", () -> {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            AuraVisualEvents.ACTIVE_PARTICLES.clear();
            host.tick(1);

            // Open sky everywhere: every drop of the tick falls, neon green, within 24 blocks, moving down.
            List<AuraVisualEvents.CustomParticle> drops = AuraVisualEvents.ACTIVE_PARTICLES.stream()
                    .filter(p -> p.pType.equals("rain")).toList();
            assertEquals(60, drops.size());
            for (AuraVisualEvents.CustomParticle drop : drops) {
                assertEquals(0x39FF14, drop.color);
                assertTrue(Math.abs(drop.x - player.m_20185_()) <= 24.0 && Math.abs(drop.z - player.m_20189_()) <= 24.0);
                assertTrue(drop.vy < 0.0);
            }
            AuraVisualEvents.ACTIVE_PARTICLES.clear();

            // A roof built on the server 30 blocks up over the whole area: no drop falls under it.
            BlockPos roof = host.player().m_20183_().m_6630_(30);
            for (int dx = -25; dx <= 25; dx++) {
                for (int dz = -25; dz <= 25; dz++) host.player().m_284548_().m_46597_(roof.m_7918_(dx, 0, dz), Blocks.f_50069_.m_49966_());
            }
            host.tick(1);
            drops = AuraVisualEvents.ACTIVE_PARTICLES.stream().filter(p -> p.pType.equals("rain")).toList();
            assertEquals(60, drops.size());
            assertTrue(drops.stream().allMatch(drop -> drop.y > roof.m_123342_() + 1));
            AuraVisualEvents.ACTIVE_PARTICLES.clear();
        });
    }

    /**
     * Loads the render pack (planets and dimensions of cwstest), then the player goes into a level of the pack's dimension as a
     * teleport does (m_8999_), lets the client take what the server sent, runs the body there and comes back.
     */
    private static void inRenderPackDimension(String path, Runnable body) {
        try {
            host.reload(Path.of(RenderJobsTest.class.getClassLoader().getResource("render-pack").toURI()));
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        ServerPlayer player = host.player();
        ServerLevel home = player.m_284548_();
        Vec3 at = player.m_20182_();
        player.m_8999_(host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("cwstest", path))),
                at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        try {
            host.tick(1);
            body.run();
        } finally {
            player.m_8999_(home, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        }
    }

    @Test
    void render8_skyViewOrbits() {
        // The render pack's space8 (a dimension type with the space sky effects) has sun8 in its sky, and moon8 50 blocks out
        // from it, turning 9 degrees a second; the server sent both to the client.
        SkyboxShootingStarManager.stars.clear();
        inRenderPackDimension("space8", () -> {
            WorldPlanet moon = null;
            for (WorldPlanet body : WorldPlanetRenderer.knownBodies()) {
                if (body.destination.equals(new ResourceLocation("cwstest", "moon8"))) moon = body;
            }
            assertNotNull(moon);
            WorldPlanetRenderer.SkyView view = WorldPlanetRenderer.skyView(new ResourceLocation("cwstest", "space8"), new Vec3(1, 2, 3), 200.0);
            assertEquals(2, view.drawn.size());
            // 200 ticks = 10 s = 90 degrees around the sun.
            assertEquals(0.0, view.positionOf(moon, 200.0).m_82554_(new Vec3(100, 200, 50)), 1e-6);

            // Shooting stars come every 800 to 1199 ticks.
            for (int t = 0; t < 1200 && SkyboxShootingStarManager.stars.isEmpty(); t++) host.tick(1);
            assertFalse(SkyboxShootingStarManager.stars.isEmpty());
        });
    }

    @Test
    void render11_blackHoleProfile() {
        BlackHoleRenderer.syncProfile(10.0, 20.0, 30.0, 2.5f, 0.1f, 0.2f, 45.0f, 0.9f, 7, 0x8844FF);
        assertEquals(30.0, BlackHoleRenderer.bhZ);
        assertEquals(2.5f, BlackHoleRenderer.getVisualScale());
        assertEquals(0x8844FF, BlackHoleRenderer.getDiskColor());

        // Leaving the session forgets the black hole and its profile; the anomaly the server sends meanwhile (its player
        // moved into corewithstuff:space) is dropped, not handled once the client joins again.
        ServerPlayer player = host.player();
        ServerLevel home = player.m_284548_();
        Vec3 at = player.m_20182_();
        ServerLevel space = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("corewithstuff", "space")));
        host.leave();
        try {
            assertFalse(BlackHoleRenderer.isSpawned());
            assertEquals(1.0f, BlackHoleRenderer.getVisualScale());
            assertEquals(0, BlackHoleRenderer.getMeshSeed());
            player.m_8999_(space, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        } finally {
            host.join();
        }
        try {
            host.tick(1);
            assertFalse(BlackHoleRenderer.isSpawned());
        } finally {
            player.m_8999_(home, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        }

        // A teleport into a space level (the render pack's cwstest:space): the server sends the level's black hole (the
        // pack's authored one, where its pull is), and the client's black hole is there.
        inRenderPackDimension("space", () -> {
            assertTrue(BlackHoleRenderer.isSpawned());
            assertEquals(new Vec3(1000, 50, -2000), new Vec3(BlackHoleRenderer.bhX, BlackHoleRenderer.bhY, BlackHoleRenderer.bhZ));
        });
    }

    /** A humanoid layer as vanilla defines its player and armor layers: named parts, one box each. */
    private static LayerDefinition humanoidLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        for (String part : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
                "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"}) {
            root.m_171599_(part, CubeListBuilder.m_171558_().m_171488_(-2f, 0f, -2f, 4f, 12f, 4f, new CubeDeformation(0f)), PartPose.f_171404_);
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    private static EntityRendererProvider.Context rendererContext() {
        Minecraft mc = Minecraft.m_91087_();
        Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>(mc.m_167973_().roots());
        for (ModelLayerLocation vanilla : List.of(ModelLayers.f_171162_, ModelLayers.f_171166_, ModelLayers.f_171164_,
                ModelLayers.f_171165_, ModelLayers.f_171208_, ModelLayers.f_171261_)) {
            layers.put(vanilla, humanoidLayer());
        }
        EntityModelSet models = new EntityModelSet();
        models.roots().putAll(layers);
        return new EntityRendererProvider.Context(mc.m_91290_(), mc.m_91291_(), new ItemInHandRenderer(), mc.m_91304_(), models);
    }

    @Test
    @SuppressWarnings("unchecked")
    void render31_entityRenderers() {
        Map<EntityType<?>, EntityRendererProvider<?>> entities = EntityRenderers.PROVIDERS;
        EntityRendererProvider.Context context = rendererContext();

        assertInstanceOf(WormholeRenderer.class, entities.get(ModEntities.WORMHOLE.get()).m_174009_(context));
        EntityRenderer<HelmetStandEntity> renderer = (EntityRenderer<HelmetStandEntity>) entities.get(ModEntities.HELMET_STAND.get()).m_174009_(context);
        assertInstanceOf(HelmetStandEntityRenderer.class, renderer);

        // Drawing a stand's client copy poses the head by the head pose the server set (degrees to radians).
        HelmetStandEntity served = ModEntities.HELMET_STAND.get().m_20615_(host.level());
        host.level().m_7967_(served);
        served.setHeadPose(new Rotations(0f, 90f, 0f));
        host.tick(1);
        HelmetStandEntity stand = (HelmetStandEntity) Minecraft.m_91087_().f_91073_.m_6815_(served.m_19879_());
        served.m_146870_();
        renderer.m_7392_(stand, 0f, 0f, new PoseStack(), Minecraft.m_91087_().m_91269_().m_110104_(), 15728880);
        HelmetStandModel model = ((HelmetStandEntityRenderer) renderer).m_7200_();
        assertEquals((float) Math.PI / 2f, model.f_102808_.f_104204_, 1e-5);
        Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();

        // A grappling hook the user throws on the server has a client copy for its renderer.
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GRAPPLING_HOOK.get()));
        IntegratedClient.rightClick(null);
        host.tick(1);
        host.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        GrapplingHookEntity hook = host.level().m_45976_(GrapplingHookEntity.class, host.player().m_20191_().m_82400_(8)).get(0);
        hook.m_146870_();
        assertInstanceOf(GrapplingHookEntity.class, Minecraft.m_91087_().f_91073_.m_6815_(hook.m_19879_()));

        // Another player throws one (a right click in the air on the server): the rope of its client copy starts at that
        // player's hand (0.2 under the eyes), not at the local player.
        ServerPlayer other = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Other"));
        host.server().m_6846_().m_11261_(other.f_8906_.f_9742_, other);
        other.m_6034_(host.player().m_20185_() + 6, host.player().m_20186_(), host.player().m_20189_());
        other.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GRAPPLING_HOOK.get()));
        other.f_8941_.m_6261_(other, host.level(), other.m_21205_(), InteractionHand.MAIN_HAND);
        host.tick(1);
        GrapplingHookEntity seen = (GrapplingHookEntity) Minecraft.m_91087_().f_91073_.m_6815_(host.level().m_45976_(GrapplingHookEntity.class, other.m_20191_().m_82400_(8)).get(0).m_19879_());
        var thrower = assertInstanceOf(AbstractClientPlayer.class, Minecraft.m_91087_().f_91073_.m_6815_(other.m_19879_()));
        List<Vec3> points = new ArrayList<>();
        VertexConsumer recorder = (VertexConsumer) Proxy.newProxyInstance(VertexConsumer.class.getClassLoader(), new Class<?>[] {VertexConsumer.class}, (self, m, a) -> {
            if (m.isDefault()) return InvocationHandler.invokeDefault(self, m, a);
            if (m.getName().equals("m_5483_")) points.add(new Vec3((double) a[0], (double) a[1], (double) a[2]));
            return m.getReturnType() == void.class ? null : self;
        });
        ((EntityRenderer<GrapplingHookEntity>) entities.get(ModEntities.GRAPPLING_HOOK.get()).m_174009_(context)).m_7392_(seen, 0f, 1f, new PoseStack(), type -> recorder, 15728880);
        host.server().m_6846_().remove(other);
        other.m_146870_();
        host.tick(1);
        Vec3 hand = thrower.m_20182_().m_82520_(0, thrower.m_20192_() - 0.2, 0).m_82546_(seen.m_20182_());
        assertEquals(0, points.get(0).m_82554_(hand), seen.getRopeThickness() + 1e-4);
    }

    @Test
    @SuppressWarnings("unchecked")
    void render31_hologramPoseFile() throws Exception {
        // A pose file whose right arm gives two values: the stand still takes the file's left arm, the right stays at zero.
        java.nio.file.Path pack = java.nio.file.Files.createTempDirectory("poses");
        java.nio.file.Path file = pack.resolve("assets/cwstest/cws_poses/short.json");
        java.nio.file.Files.createDirectories(file.getParent());
        java.nio.file.Files.writeString(file, "{\"targetItem\": \"corewithstuff:alloy_smelter\", \"leftArm\": [-10, 0, -20], \"rightArm\": [-10, 20]}");
        HologramPoseManager.INSTANCE.onReload(new net.minecraft.server.packs.resources.MultiPackResourceManager("assets", List.of(pack)));
        BlockPos pos = new BlockPos(7, 120, 7);
        host.level().m_46597_(pos, ModBlocks.HOLOGRAM_STAND.get().m_49966_());
        HologramStandBlockEntity stand = (HologramStandBlockEntity) host.level().m_7702_(pos);
        try {
            stand.armorInventory.setStackInSlot(1, new ItemStack(ModBlocks.ALLOY_SMELTER.get()));
            // The pose toggle, as the stand's screen sets it on the client and its packet on the server.
            stand.playIdleAnimation = true;
            host.tick(1);
            ((HologramStandBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(pos)).playIdleAnimation = true;
            EntityRenderer<HologramDummyEntity> renderer = (EntityRenderer<HologramDummyEntity>) EntityRenderers.PROVIDERS.get(ModEntities.HOLOGRAM_DUMMY.get()).m_174009_(rendererContext());
            HologramDummyEntity dummy = (HologramDummyEntity) Minecraft.m_91087_().f_91073_.m_6815_(stand.dummyEntity.m_19879_());
            // The dummy's client copy wears what the server's wears (the stand-in host sends no equipment).
            dummy.m_8061_(net.minecraft.world.entity.EquipmentSlot.CHEST, stand.dummyEntity.m_6844_(net.minecraft.world.entity.EquipmentSlot.CHEST));
            renderer.m_7392_(dummy, 0f, 0f, new PoseStack(), Minecraft.m_91087_().m_91269_().m_110104_(), 15728880);
            Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();
            assertEquals(-20f, dummy.m_31688_().m_123158_());
            assertEquals(0f, dummy.m_31689_().m_123157_());
        } finally {
            if (stand.dummyEntity != null) stand.dummyEntity.m_146870_();
            host.level().m_7471_(pos, false);
            HologramPoseManager.INSTANCE.onReload(Minecraft.m_91087_().m_91098_());
        }
    }

    @Test
    void render30_blockEntityRenderers() {
        // Client setup and the renderer event put a renderer on the mod's block entities (the
        // feature-gated ones only when their feature is on).
        for (var type : List.of(ModBlockEntities.AMALGAM_BLOCK_BE, ModBlockEntities.GRAVITY_GENERATOR_BE, ModBlockEntities.STEEL_SLIDING_DOOR_BE)) {
            assertNotNull(BlockEntityRenderers.PROVIDERS.get(type.get()));
        }
    }

    /** A bike on the server, which the user gets on (a right click on its copy): the client's player rides the copy. */
    private static MotorbikeEntity rideBike() {
        MotorbikeEntity served = ModEntities.MOTORBIKE.get().m_20615_(host.level());
        served.m_6034_(10.0, 64.0, -4.0);
        host.level().m_7967_(served);
        host.tick(1);
        var seen = Minecraft.m_91087_().f_91073_.m_6815_(served.m_19879_());
        IntegratedClient.rightClick(new EntityHitResult(seen, seen.m_20182_()));
        host.tick(2);
        return served;
    }

    @Test
    void render12_motorbikeRider() {
        MotorbikeEntity served = rideBike();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        MotorbikeEntity bike = assertInstanceOf(MotorbikeEntity.class, player.m_20202_());
        assertEquals(served.m_19879_(), bike.m_19879_());
        try {
            // The user holds W, then A as well: the bike speeds up and steers left. The player's tick counts, and its old
            // place is last tick's (where a draw between ticks starts).
            IntegratedClient.key(GLFW.GLFW_KEY_W, true);
            host.tick(9);
            Vec3 last = player.m_20182_();
            int ticks = player.f_19797_;
            host.tick(1);
            assertEquals(ticks + 1, player.f_19797_);
            assertEquals(last, new Vec3(player.f_19854_, player.f_19855_, player.f_19856_));
            assertNotEquals(last, player.m_20182_());
            IntegratedClient.key(GLFW.GLFW_KEY_A, true);
            host.tick(5);
            assertTrue(bike.steeringAngle > 20.0f, "steering " + bike.steeringAngle);
            assertTrue(bike.wheelRotation < 0.0f);
            // The user looks from behind (F5): the frame draws the rider, who holds the bars with both arms forward.
            IntegratedClient.tap(Minecraft.m_91087_().f_91066_.f_92103_.getKey().m_84873_());
            host.tick(1);
            IntegratedClient.frame();
            PlayerModel<?> model = ((PlayerRenderer) Minecraft.m_91087_().m_91290_().m_114382_(player)).m_7200_();
            assertEquals(HumanoidModel.ArmPose.CROSSBOW_HOLD, model.f_102816_);
            assertEquals(HumanoidModel.ArmPose.CROSSBOW_HOLD, model.f_102815_);

            // The bike's renderer bakes its geo model and turns the steer bone (degrees) and the wheels (radians).
            MotorbikeRenderer bikeRenderer = assertInstanceOf(MotorbikeRenderer.class, EntityRenderers.PROVIDERS.get(ModEntities.MOTORBIKE.get()).m_174009_(rendererContext()));
            bikeRenderer.m_7392_(bike, 0f, 0f, new PoseStack(), Minecraft.m_91087_().m_91269_().m_110104_(), 15728880);
            Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();
            var bones = bikeRenderer.getGeoModel().getAnimationProcessor();
            assertEquals(0.017453292f * bike.steeringAngle, ((GeoBone) bones.getBone("steer")).getRotY());
            assertEquals(bike.wheelRotation, ((GeoBone) bones.getBone("front_wheel")).getRotX());
            assertEquals(bike.wheelRotation, ((GeoBone) bones.getBone("back_wheel")).getRotX());
            // Its texture and animation file are in the client's resources too.
            assertTrue(Minecraft.m_91087_().m_91098_().m_213713_(bikeRenderer.m_5478_(bike)).isPresent());
            assertTrue(Minecraft.m_91087_().m_91098_().m_213713_(bikeRenderer.getGeoModel().getAnimationResource(bike)).isPresent());
        } finally {
            IntegratedClient.key(GLFW.GLFW_KEY_W, false);
            IntegratedClient.key(GLFW.GLFW_KEY_A, false);
            host.player().m_8127_();
            served.m_146870_();
            host.tick(1);
        }
    }

    @Test
    void render27_meteors() {
        // A meteor falls on the server: the client level holds its copy, which the meteor drawing walks.
        MeteorEntity meteor = ModEntities.METEOR.get().m_20615_(host.level());
        meteor.m_6034_(10.0, 250.0, -4.0);
        host.level().m_7967_(meteor);
        host.tick(1);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        MeteorEntity copy = assertInstanceOf(MeteorEntity.class, level.m_6815_(meteor.m_19879_()));
        assertTrue(java.util.stream.StreamSupport.stream(level.m_104735_().spliterator(), false).anyMatch(e -> e == copy));
        assertEquals(meteor.m_20148_(), copy.m_20148_());
        assertEquals(meteor.m_20184_(), copy.m_20184_());

        // It falls with the server's: each tick it is drawn from the server's place on along its motion.
        host.tick(10);
        assertTrue(meteor.m_20182_().m_82557_(new Vec3(10.0, 250.0, -4.0)) > 100.0, "it flies 1.2 to 2 blocks a tick");
        assertEquals(meteor.m_20182_(), new Vec3(copy.f_19790_, copy.f_19791_, copy.f_19792_));
        assertEquals(meteor.m_20182_().m_82549_(meteor.m_20184_()), copy.m_20182_());

        // Each frame draws it: its entity renderer, and the meteor pass after the particles (rock cluster and trail).
        @SuppressWarnings("unchecked")
        EntityRenderer<MeteorEntity> renderer = (EntityRenderer<MeteorEntity>) EntityRenderers.PROVIDERS.get(ModEntities.METEOR.get()).m_174009_(rendererContext());
        renderer.m_7392_(copy, 0f, 0.5f, new PoseStack(), Minecraft.m_91087_().m_91269_().m_110104_(), 15728880);
        List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
        assertEquals(2, drawn.size(), drawn.toString());

        // Gone on the server, gone on the client, and no longer drawn.
        meteor.m_146870_();
        host.tick(1);
        assertNull(level.m_6815_(meteor.m_19879_()));
        assertTrue(copy.m_213877_());
        assertEquals(List.of(), frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
    }

    @Test
    void render28_physicsGunTether() {
        // The player holds the physics gun in the off hand; a stand stands 5 blocks along its look.
        LocalPlayer local = clientPlayer();
        ServerPlayer player = host.player();
        HelmetStandEntity stand = ModEntities.HELMET_STAND.get().m_20615_(host.level());
        Vec3 at = player.m_146892_().m_82549_(player.m_20154_().m_82490_(5.0));
        stand.m_6034_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        host.level().m_7967_(stand);
        player.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, new net.minecraft.world.item.ItemStack(net.jalsanex.corewithstuff.item.ModItems.PHYSICS_GUN.get()));
        host.tick(1);
        int idle = frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).size();
        try {
            // The user right-clicks: the off hand's gun grabs the stand on the server, and the client's off hand follows.
            IntegratedClient.rightClick(null);
            host.tick(1);
            assertEquals(stand.m_19879_(), local.m_21206_().m_41783_().m_128451_("GrabbedEntityID"));
            // The tether is drawn from the hand to the stand's copy (one line of segments); a second click lets go.
            assertEquals(idle + 1, frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).size());
            IntegratedClient.rightClick(null);
            host.tick(1);
            assertEquals(idle, frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).size());
        } finally {
            player.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, net.minecraft.world.item.ItemStack.f_41583_);
            stand.m_146870_();
            host.tick(1);
        }
    }

    @Test
    void render29_webRopes() {
        // The server grants web swinging; the user looks up at a stone block and holds the left button: a web is shot.
        ServerPlayer server = host.player();
        LocalPlayer player = clientPlayer();
        BlockPos stone = new BlockPos(10, 74, -4);
        host.level().m_46597_(stone, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
        server.m_21051_(ModAttributes.WEB_SWING.get()).m_22100_(1);
        IntegratedClient.look(player.m_146908_(), -90); // the user looks up
        int idle = frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).size();
        try {
            IntegratedClient.press(0, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            host.tick(1);
            // Held, the rope is one line from the hand to the anchor, drawn three times side by side: six vertices.
            List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS);
            assertEquals(idle + 1, drawn.size());
            assertTrue(drawn.contains("vanilla 6"), drawn.toString());

            // Let go, it hangs loose and is drawn along its segments while it fades over 60 ticks; then no more.
            IntegratedClient.release(0, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            host.tick(1);
            var rope = net.jalsanex.corewithstuff.client.WebSwingState.leftRope;
            assertFalse(rope.attached);
            assertTrue(frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).contains("vanilla " + 6 * (rope.segments.size() - 1)));
            host.tick(60);
            assertEquals(idle, frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).size());
        } finally {
            IntegratedClient.release(0, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            net.jalsanex.corewithstuff.client.WebSwingState.leftRope = null;
            net.jalsanex.corewithstuff.client.WebSwingState.leftAnchor = null;
            net.jalsanex.corewithstuff.client.WebSwingState.customVelocity = Vec3.f_82478_;
            net.jalsanex.corewithstuff.client.ClientAnimManager.removePlayer(server.m_20148_());
            server.m_21051_(ModAttributes.WEB_SWING.get()).m_22100_(0);
            IntegratedClient.look(player.m_146908_(), 0);
            host.level().m_7471_(stone, false);
            host.tick(1);
        }
    }

    @Test
    void render10_starSkyShader() {
        // The space sky registry loads space_sky with the other shaders, so the sky can draw.
        assertTrue(net.jalsanex.corewithstuff.client.SpaceSkyRenderer.isShaderAvailable());
    }

    @Test
    void render20_spaceLighting() {
        // Only dimensions the planet data marks for custom lighting get the pass (the option is on by default): the render
        // pack's lit20 (space sky effects), not the overworld.
        boolean enabled = SpaceConfig.spaceLightingEnabled;
        try {
            assertFalse(SpaceLightingRenderer.isLightingActive());
            inRenderPackDimension("lit20", () -> {
                assertTrue(SpaceLightingRenderer.isLightingActive());
                // The client ticks build the voxel volumes the pass samples, a batch of slices a tick.
                java.util.function.BooleanSupplier built = () -> VoxelShadowVolume.isReady() && VoxelDistanceField.isReady()
                        && VoxelMaterialVolume.isReady() && VoxelRadianceField.isReady();
                for (int t = 0; t < 100 && !built.getAsBoolean(); t++) host.tick(1);
                assertTrue(built.getAsBoolean());
                // A frame ends with the bloom passes and the full-screen lighting composite.
                List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
                assertEquals(List.of("corewithstuff:radiance_extract 4", "corewithstuff:radiance_blur 4", "corewithstuff:radiance_blur 4",
                        "corewithstuff:radiance_blur 4", "corewithstuff:radiance_blur 4", "corewithstuff:space_lighting 4"),
                        drawn.subList(Math.max(0, drawn.size() - 6), drawn.size()));
                // The client option turns it off again, and the next tick releases the volumes.
                SpaceConfig.spaceLightingEnabled = false;
                assertFalse(SpaceLightingRenderer.isLightingActive());
                host.tick(1);
                assertFalse(VoxelShadowVolume.isReady());
            });
        } finally {
            SpaceConfig.spaceLightingEnabled = enabled;
        }
    }

    /** A frame of the client; the draws of one of its level stages. */
    private static List<String> frame(RenderLevelStageEvent.Stage stage) {
        IntegratedClient.frame();
        return Sides.stageDraws.get(stage);
    }

    @Test
    void render9_skybox() {
        // The render pack's sky9 has a skybox texture: the cube around the camera, 6 faces of 4 vertices, after the sky.
        inRenderPackDimension("sky9", () -> assertEquals(List.of("vanilla 24"), frame(RenderLevelStageEvent.Stage.AFTER_SKY)));
    }

    @Test
    void render17_meteorField() {
        // The render pack's rocks17 has environment meteors: the rocks of the cells around the camera, after the entities.
        inRenderPackDimension("rocks17", () -> {
            List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
            assertEquals(1, drawn.size());
            assertTrue(drawn.get(0).startsWith("vanilla "), drawn.toString());
        });
    }

    @Test
    void render19_galaxies() {
        // The render pack's galaxy g19 is drawn in galaxy19: its ribbons, voxels, glow, core and stars, after the particles.
        inRenderPackDimension("galaxy19", () -> assertTrue(frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES).size() >= 4));
    }

    /** The draws after the particles in orbit14, whose sky holds the render pack's ringed planet (layers, a meteor ring, a plain ring). */
    private static List<String> orbitFrame() {
        List<List<String>> drawn = new java.util.ArrayList<>();
        inRenderPackDimension("orbit14", () -> drawn.add(frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES)));
        return drawn.get(0);
    }

    @Test
    void render14_planetLayers() {
        // The body, then its cloud layer with the alpha-blended layer shader.
        List<String> drawn = orbitFrame();
        int body = drawn.indexOf("corewithstuff:planet_photoreal 24");
        assertTrue(body >= 0 && drawn.get(body + 1).startsWith("corewithstuff:planet_layer_alpha "), drawn.toString());
    }

    @Test
    void render15_pbrRing() {
        // The plain ring is drawn by the lit ring shader.
        assertTrue(orbitFrame().stream().anyMatch(d -> d.startsWith("corewithstuff:planet_ring ")));
        // Tilted on two axes, it gets the view direction in its own frame: the direction to the planet with both tilts undone.
        inRenderPackDimension("orbit14", () -> {
            frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
            List<WorldPlanet> planets = PlanetManager.CLIENT_WORLD_PLANETS.get(new ResourceLocation("cwstest", "orbit14"));
            Vec3 toPlanet = planets.get(0).getDynamicPosition(System.currentTimeMillis(), planets).m_82546_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_());
            org.joml.Vector3f expected = new org.joml.Vector3f((float) toPlanet.f_82479_, (float) toPlanet.f_82480_, (float) toPlanet.f_82481_).normalize();
            expected.mul(new org.joml.Matrix3f().rotateX((float) Math.toRadians(30)).rotateZ((float) Math.toRadians(20)).transpose());
            float[] viewDir = uniformValues(ClientShaderRegistry.getPlanetRingShader().m_173348_("ViewDir"));
            assertTrue(expected.distance(viewDir[0], viewDir[1], viewDir[2]) < 1.0E-4F, expected + " " + java.util.Arrays.toString(viewDir));
        });
    }

    private static float[] uniformValues(com.mojang.blaze3d.shaders.Uniform uniform) {
        try {
            java.lang.reflect.Field values = uniform.getClass().getDeclaredField("values");
            values.setAccessible(true);
            return (float[]) values.get(uniform);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void render16_meteorRing() {
        // Close to the planet, the meteor ring is drawn as its (colliding, simulated) rocks while the user faces the planet
        // (toward -Z); turned away, the rocks behind the camera are culled, the body and rings still drawn.
        clientPlayer();
        inRenderPackDimension("orbit14", () -> {
            IntegratedClient.look(180.0F, 0.0F);
            List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
            assertTrue(drawn.stream().anyMatch(d -> d.startsWith("vanilla ")), drawn.toString());
            IntegratedClient.look(0.0F, 0.0F);
            drawn = frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
            assertTrue(drawn.contains("corewithstuff:planet_photoreal 24") && drawn.stream().noneMatch(d -> d.startsWith("vanilla ")), drawn.toString());
        });
    }

    @Test
    void render18_destroyedPlanet() {
        // The render pack's ringed planet destroyed from the command: the body (until its cutoff) and the destruction's
        // volumes are drawn; once the destruction and its tail are over, nothing of the body is.
        inRenderPackDimension("orbit14", () -> {
            try {
                host.run("/cws-body destroy cwstest:ringed14");
                host.tick(20);
                List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
                assertTrue(drawn.contains("corewithstuff:planet_photoreal 24"), drawn.toString());
                assertTrue(drawn.stream().anyMatch(d -> d.startsWith("corewithstuff:planet_destruction_volume ")), drawn.toString());

                host.tick(90 + 280 + 1 - 20);
                drawn = frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
                assertTrue(drawn.stream().noneMatch(d -> d.startsWith("corewithstuff:planet")), drawn.toString());
            } finally {
                host.run("/cws-body restore cwstest:ringed14");
            }
        });
    }

    @Test
    void render4_wormholeDrawing() {
        // A wormhole opens in front of the player: the warp quad over the screen copy, then the textured core (64 segments).
        host.run("/cws-wormhole spawn minecraft:overworld 10 64 -20 64 true 2.0"); // permanent: closed by the command
        try {
            host.tick(5);
            List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
            assertTrue(drawn.containsAll(List.of("corewithstuff:wormhole 4", "vanilla 256")), drawn.toString());
        } finally {
            host.run("/cws-wormhole close");
            host.tick(1);
        }
    }

    @Test
    void render7_trails() {
        // The server grants the trail attribute and the command picks the world pack's ribbon7 (every layer type); the user
        // looks from behind (the own trail is not drawn in first person) and rides a bike (the trails follow a moving player).
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer player = host.player();
        int without = frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).size();
        player.m_21051_(ModAttributes.TRAILS.get()).m_22100_(1.0);
        host.run("/cws-trails ribbon7");
        IntegratedClient.tap(mc.f_91066_.f_92103_.getKey().m_84873_());
        MotorbikeEntity bike = rideBike();
        IntegratedClient.key(GLFW.GLFW_KEY_W, true);
        try {
            host.tick(10);
            List<String> drawn = frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS);
            // One batch a layer type: the 2D ribbon, the DCEU trail, the environment arcs, the limb lightning, the speed lines.
            assertEquals(without + 5, drawn.size(), drawn.toString());
        } finally {
            IntegratedClient.key(GLFW.GLFW_KEY_W, false);
            player.m_8127_();
            bike.m_146870_();
            player.m_21051_(ModAttributes.TRAILS.get()).m_22100_(0.0);
            player.getPersistentData().m_128473_("cws_active_trail");
            host.tick(1);
        }
    }

    @Test
    void render6_beamLights() throws Exception {
        Host.boot().reload(Path.of(RenderJobsTest.class.getClassLoader().getResource("render-pack").toURI()));
        LocalPlayer player = clientPlayer();
        IntegratedClient.look(0.0F, 0.0F); // the user faces +Z, toward a wall 10 blocks ahead at eye height
        BlockPos wall = new BlockPos(10, 65, 6);
        host.level().m_46597_(wall, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
        player.getPersistentData().m_128359_("cws_active_beam", "glow_beam");
        try {
            IntegratedClient.frame();

            // Six lights from the player's eye (the first-person camera) to the wall, brighter toward the end, in the glow colour.
            List<BeamLightManager.LightSource> lights = BeamLightManager.getSources();
            assertEquals(List.of(6, 7, 9, 11, 13, 15), lights.stream().map(BeamLightManager.LightSource::level).toList());
            assertEquals(0.0, lights.get(0).pos().m_82554_(player.m_146892_()), 1e-4);
            assertEquals(0.0, lights.get(5).pos().m_82554_(player.m_146892_().m_82520_(0, 0, 10)), 1e-4);
            assertEquals(0x00FF00, lights.get(5).color() & 0xFFFFFF);
            assertTrue(BeamLightManager.getLightBoostAt(BlockPos.m_274446_(lights.get(5).pos())) > 10);
            assertEquals(0, BeamLightManager.getLightBoostAt(BlockPos.m_274446_(lights.get(5).pos().m_82520_(0, 40, 0))));
        } finally {
            player.getPersistentData().m_128473_("cws_active_beam");
            host.level().m_7471_(wall, false);
            host.tick(1);
        }
    }

    @Test
    void render23_leaveSolarSystemKey() {
        clientPlayer();
        // The user closes what a test before left open.
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        // The render pack's galaxy g23 has system23 as its space level, left by the button.
        inRenderPackDimension("system23", () -> {
            List<String> received = host.player().received();
            int before = received.size();
            IntegratedClient.tap(GLFW.GLFW_KEY_G);
            host.tick(2);
            // The request reached the server, which answered the player.
            assertEquals(before + 1, received.size());
            // A second press within 1.5 s sends nothing.
            IntegratedClient.tap(GLFW.GLFW_KEY_G);
            host.tick(2);
            assertEquals(before + 1, received.size());
        });
    }

    @Test
    void render18_planetDestructionFx() throws Exception {
        Host host = Host.boot();
        Minecraft mc = Minecraft.m_91087_();
        Path pack = java.nio.file.Files.createTempDirectory("render18");
        Path file = pack.resolve("data/corewithstuff/cws_planets/moon18.json");
        java.nio.file.Files.createDirectories(file.getParent());
        // A planet of radius 20 in the overworld's sky; the client's player floats 30 blocks from its centre.
        java.nio.file.Files.writeString(file, """
                {"dimension": "corewithstuff:moon18", "hologram_in_dimension": "minecraft:overworld",
                 "planet_texture": "corewithstuff:textures/planet/moon.png", "planet_location": [0, 100, 1000],
                 "planet_size": 40, "destruction_duration_ticks": 100}
                """);
        List<SoundInstance> played = mc.m_91106_().played();
        try {
            host.reload(pack);
            host.run("/cws-body destroy corewithstuff:moon18");
            host.player().m_6021_(0.0, 100.0, 1030.0);
            int before = played.size();

            // Charging: the client takes the planets the server sent on its tick, then one rumble from the planet (the
            // client's clock follows the server's).
            host.tick(1);
            WorldPlanet moon = PlanetManager.CLIENT_WORLD_PLANETS.get(new ResourceLocation("overworld")).stream()
                    .filter(p -> p.destination.equals(new ResourceLocation("corewithstuff", "moon18"))).findFirst().orElseThrow();
            assertEquals(WorldPlanet.BodyState.DESTROYING, moon.bodyState);
            assertEquals(moon.bodyStateStartTick + 1, mc.f_91073_.m_46467_());
            assertEquals(1, soundsAt(played, before, 0.0, 100.0, 1000.0));
            // Detonation at 21.5% of the 100 ticks: two more from the planet; the shock front reaches the player at once.
            host.tick(21);
            assertEquals(3, soundsAt(played, before, 0.0, 100.0, 1000.0));
            assertEquals(2, soundsAt(played, before, 0.0, 100.0, 1030.0));

            // The shock shakes the camera and punches the field of view.
            host.tick(2);
            IntegratedClient.frame(0.5f);
            Camera camera = mc.f_91063_.m_109153_();
            assertTrue(camera.m_90590_() != mc.f_91074_.m_146908_() && camera.m_90589_() != mc.f_91074_.m_146909_());
            // 2.5 ticks into a 26-tick shock of strength 3.35 × (1 - 30/1024): about 1.38 degrees wider.
            assertEquals(71.379, Math.toDegrees(2 * Math.atan(1 / Sides.projection.m11())), 1e-3);
        } finally {
            host.run("/cws-body restore corewithstuff:moon18");
            try (var files = java.nio.file.Files.walk(pack)) {
                for (Path p : files.sorted(java.util.Comparator.reverseOrder()).toList()) java.nio.file.Files.delete(p);
            }
            host.reload(null);
            host.tick(30); // the shock dies away
        }
    }

    private static long soundsAt(List<SoundInstance> played, int from, double x, double y, double z) {
        return played.subList(from, played.size()).stream()
                .filter(s -> s.m_8070_() == SoundSource.AMBIENT && s.m_7772_() == x && s.m_7780_() == y && s.m_7778_() == z).count();
    }
}
