/*
 * Drives the mod's server-side behaviour end to end through a booted host and its integrated
 * client. Each test places blocks or entities at its own spot, acts through simulated user input
 * (clicks, keys, look, scroll, typing), advances the server by ticks, and then checks block
 * entity, inventory, energy, registry or entity state. The usual order is: act on the client, tick
 * the host so the server takes the input, then assert. The tests treat the host's level, player
 * and client as carried over from one test to the next, so changes are undone in finally blocks
 * and an @AfterEach hook. Data-driven features are fed by JSON files written into a temporary pack
 * folder and loaded with a reload.
 */
package net.jalsanex.corewithstuff.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.jalsanex.corewithstuff.block.custom.EnergyCableBlock;
import net.jalsanex.corewithstuff.block.custom.PlayerSensorBlock;
import net.jalsanex.corewithstuff.block.entity.AmalgamBlockEntity;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;
import net.jalsanex.corewithstuff.block.entity.PlushieBlockEntity;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.jalsanex.corewithstuff.compat.AlloySmeltingCategory;
import net.jalsanex.corewithstuff.compat.FabricatorCategory;
import net.jalsanex.corewithstuff.compat.JEIcorewithstuffPlugin;
import net.jalsanex.corewithstuff.compat.OptionalPalladiumProperties;
import net.jalsanex.corewithstuff.enchantment.ModEnchantments;
import net.jalsanex.corewithstuff.entity.MeteorEntity;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;
import net.jalsanex.corewithstuff.potion.CWSCustomEffect;
import net.jalsanex.corewithstuff.recipe.BrewingUtil;
import net.jalsanex.corewithstuff.recipe.ProxyBrewingRecipe;
import net.jalsanex.corewithstuff.worldgen.feature.ModFeatures;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.IntegerProperty;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.entity.WormholeEntity;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;
import net.jalsanex.corewithstuff.recipe.FabricatorRecipe;
import net.jalsanex.corewithstuff.registry.ModCreativeTabs;
import net.jalsanex.corewithstuff.block.custom.AirlockFieldBlock;
import net.jalsanex.corewithstuff.block.entity.AirlockProjectorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.HologramStandBlockEntity;
import net.jalsanex.corewithstuff.entity.GrapplingHookEntity;
import net.jalsanex.corewithstuff.screen.AirlockProjectorMenu;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.jalsanex.corewithstuff.block.custom.AlloySmelterBlock;
import net.jalsanex.corewithstuff.block.custom.SolarGeneratorBlock;
import net.jalsanex.corewithstuff.block.entity.AirlockFieldBlockEntity;
import net.jalsanex.corewithstuff.block.entity.AlloySmelterBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ChargerBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.GeneratorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.GravityGeneratorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.block.entity.SolarGeneratorBlockEntity;
import net.jalsanex.corewithstuff.config.ModCommonConfig;
import net.jalsanex.corewithstuff.effect.ModEffects;
import net.jalsanex.corewithstuff.entity.CWSThrowableEntity;
import net.jalsanex.corewithstuff.entity.ElevatorPlatformEntity;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;
import net.jalsanex.corewithstuff.feature.GlobalFeatureScanner;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.item.ModItems;
import net.jalsanex.corewithstuff.item.throwable.CWSItemManager;
import net.jalsanex.corewithstuff.menu.InvseeMenu;
import net.jalsanex.corewithstuff.recipe.AlloySmelterRecipe;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.jalsanex.corewithstuff.registry.ModSounds;
import net.jalsanex.corewithstuff.screen.ChargerMenu;
import net.jalsanex.corewithstuff.screen.SolarGeneratorMenu;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import net.jalsanex.corewithstuff.client.gui.BlockMixerScreen;
import net.jalsanex.corewithstuff.client.gui.ElevatorConfigScreen;
import net.jalsanex.corewithstuff.client.gui.ElevatorSelectionScreen;
import net.jalsanex.corewithstuff.client.gui.HelmetStandScreen;
import net.jalsanex.corewithstuff.client.gui.MixerTextEditScreen;
import net.jalsanex.corewithstuff.client.gui.FabricatorScreen;
import net.jalsanex.corewithstuff.client.gui.HologramScreen;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockScreen;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.ToggleModePacket;
import net.jalsanex.corewithstuff.network.UpdateRotationPacket;
import net.jalsanex.corewithstuff.network.C2SBlockMixerSliderPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.screen.AlloySmelterMenu;
import net.jalsanex.corewithstuff.screen.AlloySmelterScreen;
import net.jalsanex.corewithstuff.screen.ChargerScreen;
import net.jalsanex.corewithstuff.screen.SolarGeneratorScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.lwjgl.glfw.GLFW;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.IntegratedClient;

/**
 * The server part's jobs, started as the game starts them: a block used by the player, a menu opened, block
 * entities ticked in the host's level, packets sent through their channel, data packs reloaded.
 */
class ServerJobsTest {
    /**
     * One temporary folder serves the whole class, because the field is static. Each pack() name
     * becomes a subfolder, so a second write under the same name (server33, server37) adds files
     * to a pack that a single reload then loads together.
     */
    @TempDir
    static Path packs;

    /**
     * Every mod id in these tests goes through here: id("alloy_smelter") is
     * corewithstuff:alloy_smelter, and idTag builds block entity load tags from the same
     * namespace.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation("corewithstuff", path); }

    private static Host host() { return Host.boot(); }

    /**
     * All positions from spot() and all entity queries are in this level unless a test names
     * another, as server28 does with its added dimension.
     */
    private static ServerLevel level() { return host().level(); }

    /** Each test works at its own spot, far from the others. */
    private static BlockPos spot(int n) { return new BlockPos(n * 64, 100, 4000); }

    /**
     * Puts the block in at pos and hands back the block entity the level holds there right away,
     * with no tick between. Callers cast the result to the class they expect, so a block that
     * brings a different block entity type fails at the cast.
     */
    private static BlockEntity place(BlockPos pos, Block block) {
        level().m_7731_(pos, block.m_49966_(), 3);
        return level().m_7702_(pos);
    }

    /** The player right-clicks the block's top with the main hand's item. */
    private static void use(BlockPos pos) { useOn(pos, Direction.UP); }

    /** The user right-clicks the block's face (out of reach, it first stands 2 blocks south of it); the server takes the click on the next tick. */
    private static void useOn(BlockPos pos, Direction face) {
        // canReach with a 1.5 margin decides whether to move. A player out of reach is put at
        // x+0.5, same y, z+2.5, so for spot(3) = (192, 100, 4000) it stands at (192.5, 100,
        // 4002.5), centred on the column and clear of the south face. A player already in reach is
        // not moved, so earlier positions carry into later clicks.
        if (!host().player().canReach(pos, 1.5)) host().player().m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
        // The click aims at the centre of pos on the given face, as a hit that did not start
        // inside the block, and the client handles it as its own right-click.
        IntegratedClient.rightClick(new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
        // A single tick is what the server gets to act on the click. Every assertion after use()
        // or useOn() reads state from after that tick, and the screen() checks that follow depend
        // on the menu's screen being up by then.
        host().tick(1);
    }

    /** The player stands at (x, y, z) (a teleport the client follows) and the user turns it to face yRot, xRot; the server takes the look. */
    private static void stand(double x, double y, double z, float yRot, float xRot) {
        // Two separate ticks are used. The first lets the client follow the teleport. The second
        // lets the server take the look set after it. Tests that act along the view, such as
        // server20 placing a block three east, read it on the server after both.
        host().player().m_6021_(x, y, z);
        host().tick(1);
        IntegratedClient.look(yRot, xRot);
        host().tick(1);
    }

    /** The user right-clicks the air; the server takes the click on the next tick. */
    private static void useItem() {
        // A null hit means the click lands on nothing, so it is taken as a use of the main-hand
        // item in the air rather than on a block or entity. server22, server24 and server25 start
        // item actions this way.
        IntegratedClient.rightClick(null);
        host().tick(1);
    }

    /** The user holds the sneak key while the clicks run (the client's crouch reaches the server on its next tick). */
    private static void sneaking(Runnable clicks) {
        // The key code is read from the client's current key binding (the one the javadoc calls
        // sneak). The pressed key is therefore whatever that binding is set to, not a fixed GLFW
        // constant.
        int key = Minecraft.m_91087_().f_91066_.f_92090_.getKey().m_84873_();
        IntegratedClient.key(key, true);
        // This tick comes before any click, so the server already sees the crouch when the first
        // click arrives. Without it the first use would be taken as a plain one.
        host().tick(1);
        try {
            clicks.run();
        } finally {
            // The release sits in finally, so a failing click still leaves the key up; otherwise
            // every later test would act crouched. The two ticks let the release reach the server
            // before the next test's input.
            IntegratedClient.key(key, false);
            host().tick(2);
        }
    }

    /** The screen the player's client shows. */
    private static Screen screen() { return Minecraft.m_91087_().f_91080_; }

    /** Widget n of the open screen, as its init placed it. */
    private static AbstractWidget widget(int n) { return (AbstractWidget) screen().m_6702_().get(n); }

    /** The user clicks the middle of the open screen's widget n. */
    private static void click(int n) { AbstractWidget w = widget(n); IntegratedClient.click(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0); }

    /** The player walks away from whatever menu a test left open (its screen closes with it). */
    @AfterEach
    void closeMenu() {
        // The two menu fields differ only while some container menu other than the player's own is
        // open; server14 checks them equal once its menu has closed. Closing here keeps a menu
        // left open by one test, such as the invsee or projector menu, from taking the next test's
        // clicks and screen() checks.
        if (host().player().f_36096_ != host().player().f_36095_) host().player().m_6915_();
    }

    /**
     * The cast to IItemHandlerModifiable lets a test set any slot directly, output and fuel slots
     * included, with no insertion rules applied. orElseThrow fails the test at once if the block
     * entity exposes no item handler.
     */
    private static void items(BlockEntity be, int slot, ItemStack stack) {
        ((IItemHandlerModifiable) be.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow()).setStackInSlot(slot, stack);
    }

    /**
     * Reads through the same item handler capability. Slot numbers are the handler's own, so for
     * the alloy smelter slot 2 is the output and slot 3 the fuel.
     */
    private static ItemStack slot(BlockEntity be, int slot) {
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow().getStackInSlot(slot);
    }

    /**
     * Gives -1 when the block entity offers no energy capability, so a missing storage is told
     * apart from an empty one (0). A block entity without storage thus fails an equality check
     * rather than throwing.
     */
    private static int energy(BlockEntity be) {
        return be.getCapability(ForgeCapabilities.ENERGY).map(IEnergyStorage::getEnergyStored).orElse(-1);
    }

    /**
     * Writes json at packs/name/file, making any folders on the way, and returns packs/name, the
     * pack root that host().reload takes. Files.writeString replaces a file already at that path.
     * Different files under the same name pile into one pack, so server33 writes three recipe
     * files and reloads once with the third call's root.
     */
    private static Path pack(String name, String file, String json) throws IOException {
        Path root = packs.resolve(name);
        Path path = root.resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
        return root;
    }

    /**
     * Walks every DeferredRegister that DeferredRegister.all() lists after boot. Each must report
     * itself filled, and each of its entries must be present, so a registration that failed or
     * never ran is named in the message. The spot checks after the loop cover one block, item,
     * block entity type and entity type by id.
     */
    @Test
    void server1_modConstruction() {
        host();
        for (DeferredRegister<?> register : DeferredRegister.all()) {
            assertTrue(register.isFilled(), "deferred register of " + register.getRegistryKey().m_135782_() + " not filled");
            for (RegistryObject<?> entry : register.getEntries()) assertTrue(entry.isPresent(), entry.getId() + " not registered");
        }
        assertInstanceOf(AlloySmelterBlock.class, ForgeRegistries.BLOCKS.getValue(id("alloy_smelter")));
        assertNotNull(ForgeRegistries.ITEMS.getValue(id("alloy_smelter")));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("gravity_generator_be")));
        assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(id("elevator_platform")));
        // Feature-gated blocks exist only when their feature is requested.
        assertEquals(GlobalFeatureScanner.isRequested("builtin/block_mixer"), ModBlocks.BLOCK_MIXER != null);
        // Both checks follow isRequested. When the feature is not requested, the ModBlocks field
        // stays null and no block_mixer id is in the block registry; when it is, both are set.
        // server12 and server13 call ModBlocks.BLOCK_MIXER.get() directly, so they need the
        // feature requested in the test setup.
        assertEquals(GlobalFeatureScanner.isRequested("builtin/block_mixer"), ForgeRegistries.BLOCKS.containsKey(id("block_mixer")));
    }

    @Test
    void server2_playerAttributes() {
        ServerPlayer player = host().player();
        // Each check needs a non-null result for its mod attribute on the host's player, with no
        // equipment or effect added by the test.
        assertNotNull(player.m_21051_(ModAttributes.FLIGHT.get()));
        assertNotNull(player.m_21051_(ModAttributes.TIME_IMMUNITY.get()));
        assertNotNull(player.m_21051_(ModAttributes.AUTO_FLIGHT.get()));
    }

    @Test
    void server3_alloySmelter() throws IOException {
        // The recipe takes one gravity core and one tab icon, gives 2 titanium ingots, runs 10
        // ticks and names an energy cost of 1000.
        host().reload(pack("alloy", "data/corewithstuff/recipes/test_alloy.json",
                "{\"type\":\"corewithstuff:alloy_smelting\",\"ingredients\":[{\"item\":\"corewithstuff:gravity_core\"},"
                        + "{\"item\":\"corewithstuff:tab_icon\"}],\"result\":{\"item\":\"corewithstuff:titanium_ingot\",\"count\":2},"
                        + "\"craftTime\":10,\"energy\":1000}"));
        // The recipe manager must hand it back by the id test_alloy, named after the JSON file, as
        // an AlloySmelterRecipe. That shows the reload passed the JSON type to the mod's
        // serializer.
        assertTrue(host().server().m_129894_().m_44043_(id("test_alloy")).orElseThrow() instanceof AlloySmelterRecipe);

        // spot(3) = (192, 100, 4000), 64 blocks from each neighbouring spot along x.
        BlockPos pos = spot(3);
        AlloySmelterBlockEntity smelter = (AlloySmelterBlockEntity) place(pos, ModBlocks.ALLOY_SMELTER.get());
        use(pos);
        AlloySmelterScreen screen = assertInstanceOf(AlloySmelterScreen.class, screen());
        AlloySmelterMenu menu = screen.m_6262_();
        // This menu belongs to the client's screen, so the block position it holds came over from
        // the server when the menu opened.
        assertEquals(pos, menu.getBlockPos());

        // In fuel mode coal burns (the game's fuel list) while the recipe's 10 ticks run.
        items(smelter, 3, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("coal"))));
        // Three of each input sit in slots 0 and 1 with one coal in slot 3. The 10 ticks that
        // follow are exactly one craft's time: slot 0 drops from 3 to 2, slot 2 holds the recipe's
        // 2 ingots, and the single coal has been taken.
        items(smelter, 0, new ItemStack(ModItems.GRAVITY_CORE.get(), 3));
        items(smelter, 1, new ItemStack(ModItems.TAB_ICON.get(), 3));
        host().tick(10);
        assertEquals(ModItems.TITANIUM_INGOT.get(), slot(smelter, 2).m_41720_());
        assertEquals(2, slot(smelter, 2).m_41613_());
        assertEquals(2, slot(smelter, 0).m_41613_());
        assertTrue(slot(smelter, 3).m_41619_());

        // The user clicks the mode icon: energy mode, powered by a charged capacitor in the fuel slot.
        IntegratedClient.click(screen.getGuiLeft() + 15, screen.getGuiTop() + 44, 0);
        // This tick lets the mode packet from the icon click reach the server before the capacitor
        // goes in, so the next craft runs in energy mode.
        host().tick(1);
        ItemStack capacitor = new ItemStack(ModItems.CAPACITOR.get());
        // The capacitor is given 100000 in its Energy tag, the maximum server21 finds for a
        // capacitor, so the fuel slot's supply does not run dry during the next craft.
        capacitor.m_41784_().m_128405_("Energy", 100000);
        items(smelter, 3, capacitor);
        // After 12 more ticks the output goes from 2 to 4 ingots: one more craft of 2, this time
        // powered from the capacitor.
        host().tick(12);
        assertEquals(4, slot(smelter, 2).m_41613_());
        // The client's screen reads what the server's menu sent it.
        assertTrue(menu.isEnergyMode());
        // Equality with the server's stored energy shows the client menu's copy has caught up
        // after those ticks.
        assertEquals(energy(smelter), menu.getEnergyStored());
        // Ten blocks away (the menu closes), the screen's mode packet changes nothing.
        host().player().m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 10.5);
        // z + 10.5 puts the player ten blocks south of the block's centre column. This tick lets
        // the menu close before the packet is sent straight through ModMessages, without the
        // screen.
        host().tick(1);
        ModMessages.sendToServer(new ToggleModePacket(pos));
        host().tick(1);
        // The block entity's saved data still has alloy_smelter.mode true, so the energy mode set
        // by the icon click survived the out-of-range packet.
        assertTrue(smelter.m_187482_().m_128471_("alloy_smelter.mode"));
    }

    @Test
    void server4_charger() {
        // spot(4) = (256, 100, 4000).
        BlockPos pos = spot(4);
        ChargerBlockEntity charger = (ChargerBlockEntity) place(pos, ModBlocks.CHARGER.get());
        use(pos);
        ChargerMenu menu = assertInstanceOf(ChargerScreen.class, screen()).m_6262_();

        // Coal (the game's fuel list) is taken on the first tick and gives 40 FE on each of the nine after it.
        items(charger, 0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("coal")), 2));
        // Two coal go in and one remains after 10 ticks. The first tick takes a coal and each of
        // the nine after it adds 40 FE, so 9 × 40 = 360, read the same on the block entity and in
        // the client menu. Burn time still above zero shows that coal is not spent yet.
        host().tick(10);
        assertEquals(1, slot(charger, 0).m_41613_());
        assertEquals(360, energy(charger));
        assertEquals(360, menu.getEnergy());
        assertEquals(50000, menu.getMaxEnergy());
        assertTrue(menu.getBurnTime() > 0);
    }

    /**
     * Uses spot(4) moved 8 blocks south, (256, 100, 4008), so this charger does not touch
     * server4's. The fuel is an item made here, with bucket passed to its properties and a Forge
     * getBurnTime of 100 for any recipe type. After one tick the charger has taken it, and slot 0
     * must then hold bucket rather than be left empty.
     */
    @Test
    void chargerFuelLeavesItsRemainder() {
        ChargerBlockEntity charger = (ChargerBlockEntity) place(spot(4).m_7918_(0, 0, 8), ModBlocks.CHARGER.get());
        Item bucket = new Item(new Item.Properties());
        Item fuel = new Item(new Item.Properties().m_41495_(bucket)) {
            @Override
            public int getBurnTime(ItemStack stack, RecipeType<?> recipeType) { return 100; }
        };
        items(charger, 0, new ItemStack(fuel));
        host().tick(1);
        assertEquals(bucket, slot(charger, 0).m_41720_());
    }

    @Test
    void server5_solarGenerator() {
        BlockPos pos = spot(5);
        SolarGeneratorBlockEntity solar = (SolarGeneratorBlockEntity) place(pos, ModBlocks.SOLAR_GENERATOR.get());
        // 500 ticks × 80 FE = 40000. The block must produce on every one of those ticks for the
        // count to be exact, and 40000 stays under the 50000 maximum, so nothing is cut off. The
        // block state then shows ACTIVE.
        host().tick(500);
        assertEquals(40000, energy(solar));
        assertTrue(level().m_8055_(pos).m_61143_(SolarGeneratorBlock.ACTIVE));

        use(pos);
        SolarGeneratorMenu menu = assertInstanceOf(SolarGeneratorScreen.class, screen()).m_6262_();
        // Above 32767 the energy still reads right through the 16-bit menu data (80 more from the tick that took the click).
        assertEquals(40080, menu.getEnergy());
        assertEquals(50000, menu.getMaxEnergy());
        // 80 is the same per-tick figure that makes 500 ticks come to 40000.
        assertEquals(80, menu.getGenerationRate());
    }

    @Test
    void server7_generator() {
        // spot(7) = (448, 100, 4000).
        BlockPos pos = spot(7);
        GeneratorBlockEntity generator = (GeneratorBlockEntity) place(pos, ModBlocks.GENERATOR_BLOCK.get());
        host().tick(10);
        // Ten ticks put 400 FE in the buffer, 40 a tick, with nothing attached to draw it off yet.
        assertEquals(400, energy(generator));

        // A neighbour that takes energy is filled from the generator's buffer.
        ChargerBlockEntity charger = (ChargerBlockEntity) place(pos.m_7494_(), ModBlocks.CHARGER.get());
        // One tick after the charger goes in on top, it already holds energy. The transfer needs
        // no cable and takes at most one tick.
        host().tick(1);
        assertTrue(energy(charger) > 0);
    }

    @Test
    void server8_gravityGenerator() {
        BlockPos pos = spot(8);
        GravityGeneratorBlockEntity generator = (GravityGeneratorBlockEntity) place(pos, ModBlocks.GRAVITY_GENERATOR.get());
        // Ten calls of 1000 load 10000 FE, in the same steps of 1000 that server10 uses for the
        // projector.
        for (int i = 0; i < 10; i++) generator.energyStorage.receiveEnergy(1000, false);
        place(pos.m_7494_(), ModBlocks.OXYGEN_GENERATOR.get());
        ServerPlayer player = host().player();
        // The player is moved to x+2, z+2 of the generator, where the persistent-data checks below
        // show the field reaches it.
        player.m_6034_(pos.m_123341_() + 2, pos.m_123342_(), pos.m_123343_() + 2);
        // Twenty ticks are one second of field time: 10000 − 2000 − 3000 = 5000 left, so each cost
        // was taken in full exactly once. A partial or doubled charge would leave a different
        // remainder.
        host().tick(20);
        // The field costs 2000 FE a second and the oxygen generator on top 3000, each taken whole.
        assertEquals(5000, generator.energyStorage.getEnergyStored());
        // GravityTimeout is a game-time mark ahead of now, so the player is still inside the
        // field's window. GravityFieldValue of 1.0 matches the 1.00 that server9's value field
        // starts from.
        assertTrue(player.getPersistentData().m_128454_("GravityTimeout") > level().m_46467_());
        assertEquals(1.0, player.getPersistentData().m_128459_("GravityFieldValue"));
        // The oxygen field is taken down, so no later test breathes it (nor the client's player, once the field's last sync came).
        level().m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        // Clearing comes after this tick, so a last sync from the field cannot put the client's
        // mark back once it has been removed.
        host().tick(1);
        player.getPersistentData().m_128473_("OxygenTimeout");
        Minecraft.m_91087_().f_91074_.getPersistentData().m_128473_("OxygenTimeout");
    }

    @Test
    void server9_gravityGeneratorScreen() {
        BlockPos pos = spot(9);
        GravityGeneratorBlockEntity generator = (GravityGeneratorBlockEntity) place(pos, ModBlocks.GRAVITY_GENERATOR.get());
        use(pos);
        // The user clicks the value field (it shows 1.00), clears it, types the value and presses Enter.
        click(0);
        // The value field starts as 1.00, four characters, so four Backspace taps empty it before
        // 0.46 is typed. Enter sends the value and the tick lets the server apply it to this
        // generator.
        for (int i = 0; i < 4; i++) IntegratedClient.tap(GLFW.GLFW_KEY_BACKSPACE);
        IntegratedClient.type("0.46");
        IntegratedClient.tap(GLFW.GLFW_KEY_ENTER);
        host().tick(1);
        assertEquals(0.46, generator.getCustomGravity());
    }

    @Test
    void server15_elevatorPlatform() {
        // spot(15) = (960, 100, 4000). The floor six blocks up and the start position are the
        // platform's two registered floors.
        BlockPos pos = spot(15);
        ElevatorPlatformEntity platform = new ElevatorPlatformEntity(ModEntities.ELEVATOR_PLATFORM.get(), level());
        platform.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockPos floor = pos.m_6630_(6);
        platform.setFlightTarget(Double.NaN, pos, pos, 1.0f, List.of(pos, floor));
        // The charger is captured at offset (1, 0, 0), the cell east of pos. rebuildBounds runs
        // before the entity joins the level, so its box already covers that cell when the query
        // below runs.
        platform.addBlock(new BlockPos(1, 0, 0), ModBlocks.CHARGER.get().m_49966_(), null);
        platform.rebuildBounds();
        level().m_7967_(platform);
        // Its box holds its blocks: the charger's place finds it.
        assertEquals(List.of(platform), level().m_45976_(ElevatorPlatformEntity.class, new net.minecraft.world.phys.AABB(pos.m_121945_(Direction.EAST)).m_82400_(-0.25)));

        // Six blocks are climbed within 10 ticks. Afterwards the platform has stopped and its Y is
        // exactly the floor's Y, not an in-between value.
        platform.moveTo(floor);
        assertTrue(platform.isMoving());
        host().tick(10);
        assertFalse(platform.isMoving());
        assertEquals(floor.m_123342_(), platform.m_20186_());

        // Disassembly puts the captured charger back at its offset from the new position, east of
        // floor, and removes the platform entity.
        platform.disassemble();
        assertEquals(ModBlocks.CHARGER.get(), level().m_8055_(floor.m_121945_(Direction.EAST)).m_60734_());
        assertTrue(platform.m_213877_());

        // With an empty hand, right-clicking an elevator block opens its floor selection; sneaking, its configuration.
        BlockPos elevator = pos.m_6625_(3);
        // The elevator controller goes in a cell apart from the platform's path. The main hand is
        // emptied because a held item could otherwise be used on the block instead of opening a
        // screen.
        place(elevator, ModBlocks.ELEVATOR_BLOCK.get());
        host().player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        use(elevator);
        assertInstanceOf(ElevatorSelectionScreen.class, screen());
        // The same block opens a different screen while crouched, so sneaking() must have
        // delivered the crouch before the click.
        sneaking(() -> use(elevator));
        assertInstanceOf(ElevatorConfigScreen.class, screen());
    }

    @Test
    void server16_playerSensor() {
        ServerPlayer player = host().player();
        Vec3 was = player.m_20182_();
        // The server's current pack selection is copied twice. before stays untouched for the
        // finally block, while selected gets builtin/player_sensor appended and is applied, so the
        // sensor feature is on only for this test.
        List<String> before = new ArrayList<>(host().server().m_129891_().m_10523_());
        List<String> selected = new ArrayList<>(before);
        selected.add("builtin/player_sensor");
        host().server().m_129861_(selected);
        try {
            // A wall sensor (facing north) looks down its 5-block beam; its ray starts inside its own block.
            BlockPos pos = spot(16);
            place(pos, ModBlocks.PLAYER_SENSOR.get());
            // The player stands three blocks below the sensor's centre column, inside the 5-block
            // beam, and one tick is enough for POWERED to be set.
            player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() - 3, pos.m_123343_() + 0.5);
            host().tick(1);
            BlockState state = level().m_8055_(pos);
            assertTrue(state.m_61143_(PlayerSensorBlock.POWERED));
            // Full signal 15 is reported when asked with UP; the strong-signal check below asks
            // with NORTH.
            assertEquals(15, state.m_60734_().m_6378_(state, level(), pos, Direction.UP));
            // Strong power goes only into the block it hangs on (south of it), asked from there.
            assertEquals(15, state.m_60734_().m_6376_(state, level(), pos, Direction.NORTH));

            // The power is held for 20 ticks after the player leaves.
            player.m_6034_(pos.m_123341_() + 10.5, pos.m_123342_(), pos.m_123343_() + 10.5);
            // Nineteen ticks after the player leaves, POWERED is still set, and the twentieth
            // clears it. The hold therefore lasts exactly 20 ticks from the move; one tick too few
            // or too many fails one of the two checks.
            host().tick(19);
            assertTrue(level().m_8055_(pos).m_61143_(PlayerSensorBlock.POWERED));
            host().tick(1);
            assertFalse(level().m_8055_(pos).m_61143_(PlayerSensorBlock.POWERED));

            // A block between the sensor and the player blocks its line of sight.
            level().m_7731_(pos.m_6625_(1), Blocks.f_50069_.m_49966_(), 3);
            // Stone is placed before the player returns to the same spot three blocks below. After
            // a tick the sensor stays unpowered, so the ray toward the player stops at the stone.
            player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() - 3, pos.m_123343_() + 0.5);
            host().tick(1);
            assertFalse(level().m_8055_(pos).m_61143_(PlayerSensorBlock.POWERED));
        } finally {
            // Runs even on failure: the player goes back to where it stood and the server's
            // selection goes back to before, so neither the sensor feature nor the moved player
            // leaks into later tests.
            player.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
            host().server().m_129861_(before);
        }
    }

    @Test
    void server10_airlockProjector() {
        // spot(10) = (640, 100, 4000).
        BlockPos pos = spot(10);
        AirlockProjectorBlockEntity projector = (AirlockProjectorBlockEntity) place(pos, ModBlocks.AIRLOCK_PROJECTOR.get());
        // Five calls of 1000 give the projector 5000 FE before its menu opens.
        for (int i = 0; i < 5; i++) projector.energyStorage.receiveEnergy(1000, false);
        use(pos);
        // This check reads the server player's open container, not the client screen: the server
        // built the projector's menu.
        assertInstanceOf(AirlockProjectorMenu.class, host().player().f_36096_);

        // A vertical field 3 wide and 2 high (the user clicks the length's "-"), letting players through, in the colour
        // the user picks on the hue slider (widget 0) a quarter of the way down: hue 0.75.
        click(6);
        // Widget 6 is the length "-" button in the screen's init order. The tick lets its packet
        // through, and the stored colour must still be 0x00FFFF, so a size change neither resets
        // nor resends the colour.
        host().tick(1);
        assertEquals(0x00FFFF, projector.fieldColor, "the length click keeps the stored colour");
        // The click lands 6 pixels right of and 15 below the slider's top-left corner. With full
        // saturation and brightness, hue 0.75 is 270 degrees: red 0x80, green 0, blue 0xFF, which
        // makes the 0x8000FF each field cell must carry.
        IntegratedClient.click(widget(0).m_252754_() + 6, widget(0).m_252907_() + 15, 0);
        // Twenty ticks let the projector build the field before its cells are read.
        host().tick(20);
        // The three cells checked lie above the projector toward both the east and west edges and
        // in both rows, which pins the field's 3-wide, 2-high extent. The message names the
        // failing cell.
        for (BlockPos field : List.of(pos.m_7494_(), pos.m_6630_(2).m_121945_(Direction.EAST), pos.m_7494_().m_121945_(Direction.WEST))) {
            BlockState state = level().m_8055_(field);
            assertEquals(ModBlocks.AIRLOCK_FIELD.get(), state.m_60734_(), field.toString());
            assertTrue(state.m_61143_(AirlockFieldBlock.ALLOW_PLAYERS));
            assertEquals(0x8000FF, ((AirlockFieldBlockEntity) level().m_7702_(field)).getColor());
        }
    }

    @Test
    void server14_hologramStand() throws ReflectiveOperationException {
        BlockPos pos = spot(14);
        // spot(14) = (896, 100, 4000).
        HologramStandBlockEntity stand = (HologramStandBlockEntity) place(pos, ModBlocks.HOLOGRAM_STAND.get());
        ServerPlayer player = host().player();
        // The player wears the wrench on its head and the stand holds the gravity core in its
        // armour slot 1.
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.WRENCH.get()));
        stand.armorInventory.setStackInSlot(1, new ItemStack(ModItems.GRAVITY_CORE.get()));
        // A plain use swaps armour between player and stand. Afterwards stand slot 0 has the
        // wrench from the player's head, the player's chest has the core from stand slot 1, and
        // the player's head is empty. Stand slot 0 thus lines up with head and slot 1 with chest.
        use(pos);
        assertEquals(ModItems.WRENCH.get(), stand.armorInventory.getStackInSlot(0).m_41720_());
        assertEquals(ModItems.GRAVITY_CORE.get(), player.m_6844_(EquipmentSlot.CHEST).m_41720_());
        assertTrue(player.m_6844_(EquipmentSlot.HEAD).m_41619_());
        // Sneaking with an empty hand, the player opens the stand's screen.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        sneaking(() -> use(pos));
        assertInstanceOf(HologramScreen.class, screen());
        // A frame dresses the screen's preview stand from the client menu's slots 36-41: it wears what the stand holds.
        IntegratedClient.frame();
        // previewStand is a private field of HologramScreen, read by reflection. Renaming it
        // breaks this test with a NoSuchFieldException, which the method's
        // ReflectiveOperationException covers.
        java.lang.reflect.Field preview = HologramScreen.class.getDeclaredField("previewStand");
        preview.setAccessible(true);
        assertEquals(ModItems.WRENCH.get(), ((net.minecraft.world.entity.decoration.ArmorStand) preview.get(screen())).m_6844_(EquipmentSlot.HEAD).m_41720_());
        // Boots shift-clicked from the hotbar go to the stand's feet slot.
        Item boots = new ArmorItem(EquipmentSlot.FEET, new Item.Properties());
        // An unregistered feet ArmorItem made here is enough for the armour checks, and identity
        // comparison tells it apart from the second pair below.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(boots));
        // 27 plus the selected hotbar index is that hotbar slot in this menu, going by the
        // numbering the comments use (stand 36–41, player armour 42–45). With hotbar index 0 that
        // is slot 27. Shift-moving it from there sends the feet item to stand slot 3.
        host().quickMove(27 + player.m_150109_().f_35977_);
        assertEquals(boots, stand.armorInventory.getStackInSlot(3).m_41720_());
        // Other boots the user clicks from the hand into the menu's player armour column (slots 42-45, head to feet)
        // go onto the stand by a right-click, and the player wears the stand's boots: they show in that column.
        Item worn = new ArmorItem(EquipmentSlot.FEET, new Item.Properties());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(worn));
        // Two plain clicks: the first picks the worn boots up from the hotbar slot, the second
        // drops them into slot 45, the last of the head-to-feet column, putting them on the
        // player. Escape then closes the screen.
        host().click(27 + player.m_150109_().f_35977_);
        host().click(45);
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        // This plain use swaps the feet: worn moves onto stand slot 3 and the stand's earlier
        // boots go onto the player, which the reopened menu's slot 45 then shows.
        use(pos);
        assertEquals(worn, stand.armorInventory.getStackInSlot(3).m_41720_());
        sneaking(() -> use(pos));
        assertEquals(boots, ((HologramScreen) screen()).m_6262_().m_38853_(45).m_7993_().m_41720_());
        // Standing 12 blocks from the stand, the player's menu closes on the server and its screen on the client.
        host().run("/tp Dev " + (pos.m_123341_() + 12) + " " + pos.m_123342_() + " " + pos.m_123343_());
        // After one tick 12 blocks east of the stand, the server has closed the menu, so the two
        // menu fields are equal again, and the client shows no screen.
        host().tick(1);
        assertEquals(player.f_36095_, player.f_36096_);
        assertNull(screen());
        // From there, the screen's rotation packet changes nothing.
        ModMessages.sendToServer(new UpdateRotationPacket(pos, 90.0F));
        // The rotation packet went straight through ModMessages, as the screen would send it.
        // After the tick the rotation is still 0, so a player out of range cannot turn the stand.
        host().tick(1);
        assertEquals(0.0F, stand.getHologramRotation());
        // They drop, once, when the player dies; the user's Respawn click brings the player back.
        player.m_6469_(player.m_269291_().m_269264_(), 1000.0F);
        // 1000 damage kills the player. Exactly one ItemEntity holding those boots lies within a
        // block of its box, so the worn boots drop once and are not duplicated.
        assertEquals(1, level().m_45976_(ItemEntity.class, player.m_20191_().m_82400_(1)).stream().filter(e -> e.m_32055_().m_41720_() == boots).count());
        // Twenty ticks bring up the death screen. Its widget 0 is the respawn button, clicked one
        // pixel inside its corner, and the tick after gives later tests a live player again.
        host().tick(20);
        AbstractWidget respawn = (AbstractWidget) assertInstanceOf(net.minecraft.client.gui.screens.DeathScreen.class, screen()).m_6702_().get(0);
        IntegratedClient.click(respawn.m_252754_() + 1, respawn.m_252907_() + 1, 0);
        host().tick(1);
        // A stand saved by an older version, with four armour slots, keeps its items when loaded.
        CompoundTag helmetSlot = new ItemStack(ModItems.WRENCH.get()).m_41739_(new CompoundTag());
        // The tag saved in the older layout holds one item: the wrench stack, with Slot 0, in an
        // Items list, beside a Size of 4.
        helmetSlot.m_128405_("Slot", 0);
        net.minecraft.nbt.ListTag armour = new net.minecraft.nbt.ListTag();
        armour.add(helmetSlot);
        CompoundTag old = idTag("hologram_stand_be"), inventory = new CompoundTag();
        inventory.m_128365_("Items", armour);
        inventory.m_128405_("Size", 4);
        old.m_128365_("ArmorInventory", inventory);
        // idTag supplies the block entity id. Loading the old four-slot tag into the current stand
        // must keep slot 0's wrench even though the size saved differs from the stand's own.
        HologramStandBlockEntity loaded = (HologramStandBlockEntity) BlockEntity.m_155241_(spot(44), ModBlocks.HOLOGRAM_STAND.get().m_49966_(), old);
        assertEquals(ModItems.WRENCH.get(), loaded.armorInventory.getStackInSlot(0).m_41720_());
    }

    @Test
    void server18_steelSlidingDoor() {
        ServerPlayer player = host().player();
        // spot(18) = (1152, 100, 4000). Stone goes in there so the door can be placed from its
        // item on top.
        BlockPos ground = spot(18);
        place(ground, Blocks.f_50069_);
        BlockPos pos = ground.m_7494_();
        // The door is placed from its item on the ground: it stands as two halves, facing the way the player faces.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STEEL_SLIDING_DOOR.get()));
        // Using the door item on the stone's top face puts the lower half in the cell above and
        // the upper half above that. The facing comes from the player, and the open flag starts
        // false.
        useOn(ground, Direction.UP);
        assertEquals(DoubleBlockHalf.LOWER, level().m_8055_(pos).m_61143_(DoorBlock.f_52730_));
        assertEquals(DoubleBlockHalf.UPPER, level().m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52730_));
        assertEquals(player.m_6350_(), level().m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52726_));
        assertFalse(level().m_8055_(pos).m_61143_(DoorBlock.f_52727_));
        // A second door placed on the player's right of the first gets the mirrored hinge: the two make a pair.
        Direction right = player.m_6350_().m_122427_(), left = right.m_122424_();
        // The second door goes on stone one cell toward right, as the variable names it. Its hinge
        // reads RIGHT, the mirror of the first, which is what pairs them.
        place(ground.m_121945_(right), Blocks.f_50069_);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STEEL_SLIDING_DOOR.get()));
        useOn(ground.m_121945_(right), Direction.UP);
        assertEquals(DoorHingeSide.RIGHT, level().m_8055_(pos.m_121945_(right)).m_61143_(DoorBlock.f_52728_));

        // A block giving a redstone signal is placed beside the first door's lower half: both doors open.
        Block power = new Block(BlockBehaviour.Properties.m_284310_()) {
            @Override
            public int m_6378_(BlockState state, BlockGetter level, BlockPos at, Direction direction) { return 15; }
        };
        // No tick passes between placing the signal block and the checks. The neighbour update
        // during the block change must already open the first door's lower and upper halves and
        // the paired door's upper half.
        level().m_7731_(pos.m_121945_(left), power.m_49966_(), 3);
        assertTrue(level().m_8055_(pos).m_61143_(DoorBlock.f_52727_));
        assertTrue(level().m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52727_));
        assertTrue(level().m_8055_(pos.m_121945_(right).m_7494_()).m_61143_(DoorBlock.f_52727_));

        // Removing the signal block closes the first door's upper half and the paired door's lower
        // half, again without a tick, so closing spreads across the pair just as opening does.
        level().m_7731_(pos.m_121945_(left), Blocks.f_50016_.m_49966_(), 3);
        assertFalse(level().m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52727_));
        assertFalse(level().m_8055_(pos.m_121945_(right)).m_61143_(DoorBlock.f_52727_));
    }

    @Test
    void server22_grapplingHook() {
        ServerPlayer player = host().player();
        BlockPos pos = spot(22);
        // spot(22) = (1408, 100, 4000). Yaw 0 and pitch 0 face level ahead, along +Z as server29
        // notes for yaw 0.
        stand(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 0.0F, 0.0F);
        ItemStack hookItem = new ItemStack(ModItems.GRAPPLING_HOOK.get());
        player.m_21008_(InteractionHand.MAIN_HAND, hookItem);
        useItem();
        // The hook must be the only one within 4 blocks of the player's box, and it must already
        // be moving, with a velocity length above zero, one tick after the use.
        List<GrapplingHookEntity> hooks = level().m_45976_(GrapplingHookEntity.class, player.m_20191_().m_82400_(4));
        assertEquals(1, hooks.size());
        assertTrue(hooks.get(0).m_20184_().m_82553_() > 0);
    }

    @Test
    void server19_registryOnlyContent() {
        host();
        assertNotNull(ForgeRegistries.ITEMS.getValue(id("tab_icon")));
        List<ItemStack> tab = ModCreativeTabs.CUSTOM_LAYOUT_TAB.get().m_261235_();
        // The tab's item list must contain the wrench, so the layout tab is filled from registry
        // content.
        assertTrue(tab.stream().anyMatch(stack -> stack.m_41720_() == ModItems.WRENCH.get()));
    }

    @Test
    void server20_anchorCore() {
        ServerPlayer player = host().player();
        BlockPos pos = spot(20);
        // spot(20) = (1280, 100, 4000). The player stands at its centre facing yaw -90, which the
        // note below calls east.
        stand(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, -90.0F, 0.0F);
        ItemStack anchor = new ItemStack(ModItems.ANCHOR_CORE_ITEM.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, anchor);
        useItem();
        // Three blocks along the user's look (east, at eye height).
        assertEquals(ModBlocks.ANCHOR_CORE.get(), level().m_8055_(pos.m_7918_(3, 1, 0)).m_60734_());
        // The block lands at offset (3, 1, 0), that is (1283, 101, 4000), and the stack drops from
        // 2 to 1, one item for the one block.
        assertEquals(1, anchor.m_41613_());
        IntegratedClient.look(0.0F, 0.0F); // the user turns back south
    }

    @Test
    void server23_physicsGun() {
        ServerPlayer player = host().player();
        BlockPos pos = spot(23);
        // spot(23) = (1472, 100, 4000), facing yaw 0. The helmet stand goes at z + 5.5, five
        // blocks along that view and one block up, in the gun's line.
        stand(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        HelmetStandEntity target = ModEntities.HELMET_STAND.get().m_20615_(level());
        target.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 5.5);
        level().m_7967_(target);
        ItemStack gun = new ItemStack(ModItems.PHYSICS_GUN.get());
        player.m_21008_(InteractionHand.MAIN_HAND, gun);
        useItem();
        // The gun's tag records the grab twice, by the entity's numeric id and by its UUID, and
        // both must match the target.
        assertEquals(target.m_19879_(), gun.m_41783_().m_128451_("GrabbedEntityID"));
        assertEquals(target.m_20148_(), gun.m_41783_().m_128342_("GrabbedEntity"));
        // The user turns the wheel a notch away: the gun holds it 1.5 blocks farther (the hotbar keeps its slot).
        double held = gun.m_41783_().m_128459_("GrabDistance");
        // One scroll notch of 1.0 must add exactly 1.5 to GrabDistance, within 1e-9. The main-hand
        // check confirms the scroll went to the gun rather than changing the hotbar slot.
        IntegratedClient.scroll(1.0);
        host().tick(1);
        assertEquals(held + 1.5, gun.m_41783_().m_128459_("GrabDistance"), 1e-9);
        assertEquals(gun, player.m_21205_());
        // The user's left click (the attack key) throws it: it falls again, flung at three blocks a tick.
        IntegratedClient.click(0, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // The left click at 0, 0 acts on the held grab, not on a screen spot. After this tick the
        // grab is gone from the tag, the target falls again, and its speed is 3 within 0.5.
        host().tick(1);
        assertFalse(gun.m_41783_().m_128441_("GrabbedEntity"));
        assertFalse(target.m_20068_());
        assertEquals(3.0, target.m_20184_().m_82553_(), 0.5);
    }

    @Test
    void server29_motorbike() {
        ServerPlayer player = host().player();
        MotorbikeEntity bike = ModEntities.MOTORBIKE.get().m_20615_(level());
        BlockPos pos = spot(29);
        bike.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        level().m_7967_(bike);
        // This tick lets the client receive the bike. The right-click then targets the client's
        // own copy, found by the same entity id, so mounting starts from the client side.
        host().tick(1);
        Entity copy = Minecraft.m_91087_().f_91073_.m_6815_(bike.m_19879_());
        IntegratedClient.rightClick(new EntityHitResult(copy, copy.m_20182_()));
        host().tick(1);
        assertEquals(bike, player.m_20202_());
        try {
            // The rider holds W: the client drives the bike's copy forward (yaw 0: +Z) and the server takes its place.
            bike.m_146922_(0.0F);
            // Yaw 0 is set on the server bike, and the tick lets it reach the client copy before W
            // goes down. Twenty ticks of W and forty of coasting must leave it more than 2 blocks
            // along +Z; the message gives the distance actually moved.
            host().tick(1);
            IntegratedClient.key(GLFW.GLFW_KEY_W, true);
            host().tick(20);
            IntegratedClient.key(GLFW.GLFW_KEY_W, false);
            host().tick(40);
            assertTrue(bike.m_20189_() - pos.m_123343_() > 2.0, "moved " + (bike.m_20189_() - pos.m_123343_()));
            assertEquals(copy.m_20189_(), bike.m_20189_(), 1e-3);
            // The rider sits on it, on both sides.
            assertEquals(bike.m_20189_(), player.m_20189_(), 1.0);
            // A tolerance of 1 block allows for the seat offset; a rider left behind would be
            // farther off.
            assertEquals(copy.m_20189_(), Minecraft.m_91087_().f_91074_.m_20189_(), 1.0);
            // The bike is killed; removed after its death time, it leaves its rider riding nothing, on both sides.
            bike.m_6469_(bike.m_269291_().m_269425_(), 1000.0F);
            // Twenty-one ticks leave one tick beyond the usual 20-tick death time of living
            // entities. After them neither the server player nor the client player has a vehicle.
            host().tick(21);
            assertTrue(bike.m_213877_());
            assertNull(player.m_20202_());
            assertNull(Minecraft.m_91087_().f_91074_.m_20202_());
            // A right-click on a dying bike (killed, within its death time) mounts nothing.
            MotorbikeEntity dying = ModEntities.MOTORBIKE.get().m_20615_(level());
            dying.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            level().m_7967_(dying);
            host().tick(1);
            // The second bike is killed but not yet removed when the click arrives. The click
            // targets the server entity itself, and after the tick the player still rides nothing.
            dying.m_6469_(dying.m_269291_().m_269425_(), 1000.0F);
            IntegratedClient.rightClick(new EntityHitResult(dying, dying.m_20182_()));
            host().tick(1);
            assertNull(player.m_20202_());
        } finally {
            // Cleanup runs even on failure: W is released, the player dismounted and the first
            // bike discarded, so no later test starts riding or holding forward.
            IntegratedClient.key(GLFW.GLFW_KEY_W, false);
            player.m_8127_();
            bike.m_146870_();
        }
    }

    @Test
    void server31_recipeTypes() throws IOException {
        // Only the id, energy cost and first result item are checked here; this JSON gives no
        // print time, unlike server11's.
        host().reload(pack("fabricator", "data/corewithstuff/recipes/test_print.json",
                "{\"type\":\"corewithstuff:fabricator\",\"result\":{\"item\":\"corewithstuff:wrench\"},\"energy_cost\":500,"
                        + "\"requirements\":{\"items\":[{\"item\":\"corewithstuff:gravity_core\",\"count\":2}]}}"));
        FabricatorRecipe recipe = (FabricatorRecipe) host().server().m_129894_().m_44043_(id("test_print")).orElseThrow();
        assertEquals(500, recipe.getEnergyCost());
        assertEquals(ModItems.WRENCH.get(), recipe.getResultItems().get(0).m_41720_());
    }

    @Test
    void server27_wormhole() {
        ServerPlayer player = host().player();
        BlockPos pos = spot(27);
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        // The wormhole spawned here must be the only one within 8 blocks of the player, who was
        // just placed at this spot, and it reports the trailing 2.0 as its size.
        host().run("cws-wormhole spawn minecraft:overworld 0 120 0 104 false 2.0");
        List<WormholeEntity> wormholes = level().m_45976_(WormholeEntity.class, player.m_20191_().m_82400_(8));
        assertEquals(1, wormholes.size());
        assertEquals(2.0f, wormholes.get(0).getWormholeSize());
        // A wormhole to a dimension with its own texture keeps it when saved and loaded.
        ResourceLocation overworld = new ResourceLocation("minecraft", "overworld"), texture = id("textures/environment/test_sky.png");
        // The texture is in SERVER_WORMHOLE_TEXTURES only while the second spawn runs; finally
        // removes it, so later spawns see the map as before.
        net.jalsanex.corewithstuff.common.PlanetManager.SERVER_WORMHOLE_TEXTURES.put(overworld, texture);
        try {
            host().run("cws-wormhole spawn minecraft:overworld 0 120 0 110 false");
        } finally {
            net.jalsanex.corewithstuff.common.PlanetManager.SERVER_WORMHOLE_TEXTURES.remove(overworld);
        }
        // The textured wormhole is whichever one within 12 blocks is not the first. A save to a
        // fresh tag and a load into a new entity must give back the same texture location.
        WormholeEntity textured = level().m_45976_(WormholeEntity.class, player.m_20191_().m_82400_(12)).stream().filter(w -> w != wormholes.get(0)).findFirst().orElseThrow();
        WormholeEntity loaded = new WormholeEntity(ModEntities.WORMHOLE.get(), level());
        loaded.m_20258_(textured.m_20240_(new CompoundTag()));
        assertEquals(texture, loaded.getWormholeTexture());
        // After 401 ticks the first wormhole must have been removed.
        host().tick(401);
        assertTrue(wormholes.get(0).m_213877_());
    }

    /**
     * spot(46) = (2944, 100, 4000). The controller is set to size (4, 1, 1) and chargers fill x
     * −2, −1, 1 and 2 around it. After Assemble, x −2 is air and x 2 still a charger, so the 4
     * columns run two west of the controller and one east. The two checked cells pin both ends.
     */
    @Test
    void elevatorAssemblesItsConfiguredWidth() {
        ServerPlayer player = host().player();
        BlockPos pos = spot(46);
        ((ElevatorBlockEntity) place(pos, ModBlocks.ELEVATOR_BLOCK.get())).setSize(4, 1, 1);
        for (int x = -2; x <= 2; x++) if (x != 0) place(pos.m_7918_(x, 0, 0), ModBlocks.CHARGER.get());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // In the controller's configuration the user clicks Assemble: a width of 4 takes the 4 blocks from x -2 to 1.
        sneaking(() -> use(pos));
        // Widget 10 of the configuration screen is Assemble in its init order; the tick lets the
        // server act on the click.
        click(10);
        host().tick(1);
        assertTrue(level().m_8055_(pos.m_7918_(-2, 0, 0)).m_60795_());
        assertEquals(ModBlocks.CHARGER.get(), level().m_8055_(pos.m_7918_(2, 0, 0)).m_60734_());
    }

    @Test
    void elevatorPlatformKeepsItsBlocksAndFloorsWhenSaved() {
        // spot(45) = (2880, 100, 4000). The charger is captured at offset (0, 1, 0) with a tag
        // whose energy is 1234.
        BlockPos pos = spot(45);
        ElevatorPlatformEntity platform = new ElevatorPlatformEntity(ModEntities.ELEVATOR_PLATFORM.get(), level());
        platform.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        platform.setFlightTarget(Double.NaN, pos, pos, 1.0f, List.of(pos, pos.m_6630_(4)));
        CompoundTag chargerData = new CompoundTag();
        chargerData.m_128405_("energy", 1234);
        platform.addBlock(new BlockPos(0, 1, 0), ModBlocks.CHARGER.get().m_49966_(), chargerData);
        platform.rebuildBounds();

        ElevatorPlatformEntity loaded = new ElevatorPlatformEntity(ModEntities.ELEVATOR_PLATFORM.get(), level());
        // Saving to a fresh tag and loading into a new entity must keep the captured blocks equal
        // and the floors in the same order. List.copyOf turns both sides into plain lists, so only
        // contents and order are compared.
        loaded.m_20258_(platform.m_20240_(new CompoundTag()));
        assertEquals(platform.getCapturedBlocks(), loaded.getCapturedBlocks());
        assertEquals(List.copyOf(platform.getRegisteredFloors()), List.copyOf(loaded.getRegisteredFloors()));

        level().m_7967_(loaded);
        // Disassembling the loaded copy puts the charger one above pos holding 1234 FE, so the
        // captured block entity data survived the round trip too.
        loaded.disassemble();
        assertEquals(1234, energy(level().m_7702_(pos.m_7494_())));
    }

    @Test
    void server21_capacitor() {
        ItemStack capacitor = new ItemStack(ModItems.CAPACITOR.get());
        IEnergyStorage storage = capacitor.getCapability(ForgeCapabilities.ENERGY).orElseThrow();
        // A 5000 FE offer is taken only up to 1000 in one call. The 1000 lands in the stack's
        // Energy tag, while the stack reports a maximum of 100000.
        assertEquals(1000, storage.receiveEnergy(5000, false));
        assertEquals(1000, capacitor.m_41783_().m_128451_("Energy"));
        assertEquals(100000, storage.getMaxEnergyStored());
    }

    @Test
    void server24_celestialCheese() {
        ServerPlayer player = host().player();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CELESTIAL_CHEESE.get(), 2));
        // useItem starts eating; 40 ticks later one of the two cheeses is gone and both effects
        // are on, with amplifiers 6 and 3.
        useItem();
        host().tick(40);
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        MobEffectInstance regeneration = player.m_21124_(MobEffects.f_19605_);
        assertNotNull(regeneration);
        assertEquals(6, regeneration.m_19564_());
        assertEquals(3, player.m_21124_(MobEffects.f_19617_).m_19564_());
    }

    @Test
    void server25_dataDrivenThrowables() throws IOException {
        host().reload(pack("throwables", "data/corewithstuff/cws_throwables/core.json",
                "{\"item\":\"corewithstuff:gravity_core\",\"velocity\":1.0,\"damage\":4.0,\"draw_speed\":5,"
                        + "\"command_on_block_hit\":\"cws-test-hit\",\"hide_command_output\":true}"));
        // A one-element array holds the hit count because the lambda may only change the contents
        // of an effectively final local. The command registered on the server's dispatcher returns
        // the new count as its result.
        int[] hits = {0};
        host().server().m_129892_().m_82094_().register(Commands.m_82127_("cws-test-hit").executes(ctx -> ++hits[0]));
        ServerPlayer player = host().player();
        BlockPos pos = spot(25);
        // Stone three blocks below gives the throw something to hit, and the look straight down
        // aims it there.
        level().m_7731_(pos.m_6625_(3), Blocks.f_50069_.m_49966_(), 3);
        stand(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 90.0F); // the user looks straight down
        ItemStack stack = new ItemStack(ModItems.GRAVITY_CORE.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);

        // Right-clicked, drawn for 20 ticks and released: the item is thrown straight down.
        useItem();
        host().tick(20);
        // Twenty ticks of holding draw the throw, and releasing the right button throws it. The
        // held stack then drops from 2 to 1 and exactly one thrown entity is near the player.
        IntegratedClient.release(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host().tick(1);
        assertEquals(1, stack.m_41613_());
        List<CWSThrowableEntity> thrown = level().m_45976_(CWSThrowableEntity.class, player.m_20191_().m_82400_(3));
        assertEquals(1, thrown.size());

        host().tick(10);
        // Within 10 ticks the throw has hit the stone and been removed, and the hit ran
        // cws-test-hit exactly once.
        assertTrue(thrown.get(0).m_213877_());
        assertEquals(1, hits[0]);
        // The thrown item came back to the thrower.
        assertEquals(1, player.m_150109_().m_18947_(ModItems.GRAVITY_CORE.get()) - 1);
    }

    @Test
    void server26_itemPropertiesLoader() throws IOException {
        // A file at cws_items/core.json becomes the entry for corewithstuff:core, named after the
        // file, since the JSON names no item.
        host().reload(pack("items", "data/corewithstuff/cws_items/core.json",
                "{\"velocity\":1.5,\"damage\":2.0}"));
        assertEquals(1.5f, CWSItemManager.getProperties(id("core")).velocity);
    }

    @Test
    void server30_helmetStand() {
        ServerPlayer player = host().player();
        // spot(30) = (1920, 100, 4000).
        BlockPos pos = spot(30);
        level().m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        ItemStack item = new ItemStack(ModItems.HELMET_STAND.get());
        player.m_21008_(InteractionHand.MAIN_HAND, item);
        // Using the stand item on the stone's top puts one helmet stand within 2 blocks at Y 101,
        // one above the stone, and empties the single-item stack.
        useOn(pos, Direction.UP);
        List<HelmetStandEntity> stands = level().m_45976_(HelmetStandEntity.class, new net.minecraft.world.phys.AABB(pos).m_82400_(2));
        assertEquals(1, stands.size());
        assertEquals(pos.m_123342_() + 1, stands.get(0).m_20186_());
        assertTrue(item.m_41619_());
        // The user right-clicks the stand with a chestplate (not taken), then with a helmet: it goes on the stand's head.
        ItemStack chestplate = new ItemStack(new ArmorItem(EquipmentSlot.CHEST, new Item.Properties()));
        Item helmetItem = new ArmorItem(EquipmentSlot.HEAD, new Item.Properties());
        ItemStack helmet = new ItemStack(helmetItem);
        // Each right-click is taken by the server on its own tick. The chestplate stack keeps its
        // count of 1, while the helmet stack is emptied onto the stand's head.
        for (ItemStack worn : List.of(chestplate, helmet)) {
            player.m_21008_(InteractionHand.MAIN_HAND, worn);
            IntegratedClient.rightClick(new EntityHitResult(stands.get(0), stands.get(0).m_20182_()));
            host().tick(1);
        }
        assertEquals(1, chestplate.m_41613_());
        assertEquals(helmetItem, stands.get(0).m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertTrue(helmet.m_41619_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Sneaking, the user right-clicks the stand: its screen opens on the client.
        sneaking(() -> {
            IntegratedClient.rightClick(new EntityHitResult(stands.get(0), stands.get(0).m_20182_()));
            host().tick(1);
        });
        assertInstanceOf(HelmetStandScreen.class, screen());
        // The user closes it and puts a skull on the stand, then breaks the stand with two quick hits: the skull drops.
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        Item skull = new net.minecraft.world.item.BlockItem(new net.minecraft.world.level.block.AbstractSkullBlock(BlockBehaviour.Properties.m_284310_()) {
            // The anonymous skull block gives null for its block entity, so an item made in the
            // test serves as a skull without any block entity type.
            public BlockEntity m_142194_(BlockPos at, BlockState state) { return null; }
        }, new Item.Properties());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(skull));
        IntegratedClient.rightClick(new EntityHitResult(stands.get(0), stands.get(0).m_20182_()));
        host().tick(1);
        assertEquals(skull, stands.get(0).getCustomSkull().m_41720_());
        // Two hits from the player, made directly on the stand with no tick between, remove it.
        // Exactly one skull ItemEntity lies within 3 blocks of the stand's block.
        stands.get(0).m_6469_(player.m_269291_().m_269075_(player), 1.0F);
        stands.get(0).m_6469_(player.m_269291_().m_269075_(player), 1.0F);
        assertTrue(stands.get(0).m_213877_());
        assertEquals(1, level().m_45976_(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).m_82400_(3)).stream().filter(e -> e.m_32055_().m_41720_() == skull).count());
    }

    @Test
    void server35_fixedEffects() {
        ServerPlayer player = host().player();
        // Health is set to the maximum first, so any loss shows. Bleeding lasts 60 ticks: after 40
        // health is lower, and after 70 in all the effect is gone.
        player.m_21153_(player.m_21233_());
        float before = player.m_21223_();
        player.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), 60));
        host().tick(40);
        assertTrue(player.m_21223_() < before);
        host().tick(30);
        assertFalse(player.m_21023_(ModEffects.BLEEDING.get()));
    }

    @Test
    void server38_rubberSap() throws IOException {
        ServerPlayer player = host().player();
        BlockPos pos = spot(38);
        // A world pack adds the block to minecraft:logs.
        Block log = ModBlocks.TITANIUM_BLOCK.get();
        // The pack tags titanium_block as minecraft:logs, and setting RUBBER_SAP_DROP_CHANCE to
        // 1.0 makes the drop certain.
        host().reload(pack("logs", "data/minecraft/tags/blocks/logs.json", "{\"values\": [\"corewithstuff:titanium_block\"]}"));
        ModCommonConfig.RUBBER_SAP_DROP_CHANCE.set(1.0);
        try {
            level().m_7731_(pos, log.m_49966_(), 3);
            // The block is broken through the player. Exactly one item drops nearby, and it is the
            // rubber sap.
            player.f_8941_.m_9280_(pos);
            List<ItemEntity> drops = level().m_45976_(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).m_82400_(1));
            assertEquals(1, drops.size());
            assertEquals(ModItems.RUBBER_SAP.get(), drops.get(0).m_32055_().m_41720_());
        } finally {
            // Restored to 0.25, the value server41 expects, whatever order the tests run in.
            ModCommonConfig.RUBBER_SAP_DROP_CHANCE.set(0.25);
        }
    }

    @Test
    void server41_commonConfig() {
        host();
        // The common config must be registered with ModCommonConfig.SPEC, and the drop chance
        // reads 0.25, the value server38 restores.
        assertTrue(ModLoadingContext.get().configs.stream()
                .anyMatch(c -> c.getType() == ModConfig.Type.COMMON && c.getSpec() == ModCommonConfig.SPEC));
        assertEquals(0.25, ModCommonConfig.RUBBER_SAP_DROP_CHANCE.get());
    }

    @Test
    void server43_modSounds() {
        host();
        assertTrue(ModSounds.UI_CLICK.isPresent());
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(id("hyperspace_launch")));
    }

    @Test
    void invseeMenuShowsTheTargetsLiveInventory() {
        ServerPlayer player = host().player();
        // The wrench goes into inventory index 5, a hotbar slot, and the command opens the invsee
        // menu on the host's own player. In that menu the hotbar follows 27 slots, so index 5 is
        // menu slot 32.
        player.m_150109_().m_6836_(5, new ItemStack(ModItems.WRENCH.get()));
        host().run("/cws-invsee Dev");
        InvseeMenu menu = assertInstanceOf(InvseeMenu.class, player.f_36096_);
        // Target slots come first: row 0 of the main inventory starts at slot 9.
        assertEquals(ModItems.WRENCH.get(), menu.m_38853_(27 + 5).m_7993_().m_41720_());
        // Emptying menu slot 32 empties inventory index 5 at once, so the menu shows the
        // inventory's live contents. The menu is left open for the @AfterEach hook to close.
        menu.m_38853_(27 + 5).m_5852_(ItemStack.f_41583_);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
    }

    @Test
    void airlockFieldBlockEntityIsRebuiltAsAFieldOnLoad() {
        // A tag holding only the airlock_field_be id, loaded for an airlock field state, must come
        // back as an AirlockFieldBlockEntity.
        BlockEntity be = BlockEntity.m_155241_(spot(40), ModBlocks.AIRLOCK_FIELD.get().m_49966_(), idTag("airlock_field_be"));
        assertInstanceOf(AirlockFieldBlockEntity.class, be);
    }

    @Test
    void server6_energyCable() {
        host();
        // spot(6) = (384, 100, 4000); the generator goes one cell west of it.
        BlockPos pos = spot(6);
        BlockPos west = pos.m_121945_(Direction.WEST);
        place(west, ModBlocks.GENERATOR_BLOCK.get());
        ServerPlayer player = host().player();
        // Placed with its item against the generator, the cable connects to it.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.ENERGY_CABLE.get(), 2));
        // Using two cables on the generator's east face puts the first at pos. It connects west to
        // the generator and not east, where nothing stands yet.
        useOn(west, Direction.EAST);
        assertTrue(level().m_8055_(pos).m_61143_(EnergyCableBlock.WEST));
        assertFalse(level().m_8055_(pos).m_61143_(EnergyCableBlock.EAST));
        // A second cable placed beside it: the first connects to it, and a charged cable shares with it.
        useOn(pos, Direction.EAST);
        // The second cable went on pos's east face. The first cable's EAST flag is now on, and
        // both cables were used, emptying the hand.
        assertTrue(level().m_8055_(pos).m_61143_(EnergyCableBlock.EAST));
        assertTrue(player.m_21120_(InteractionHand.MAIN_HAND).m_41619_());
        BlockEntity next = level().m_7702_(pos.m_121945_(Direction.EAST));
        // 4000 FE put straight into the first cable reach the second within one tick.
        level().m_7702_(pos).getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(4000, false);
        host().tick(1);
        assertTrue(energy(next) > 0);

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WRENCH.get()));
        // A wrench use on the cable clears HAS_CORE. The hand is emptied afterwards so the wrench
        // does not carry into later tests.
        use(pos);
        assertFalse(level().m_8055_(pos).m_61143_(EnergyCableBlock.HAS_CORE));
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void server11_fabricator() throws IOException {
        // The recipe costs 500 FE, prints for 5 ticks and needs 2 gravity cores.
        host().reload(pack("fabricate", "data/corewithstuff/recipes/test_fab.json",
                "{\"type\":\"corewithstuff:fabricator\",\"result\":{\"item\":\"corewithstuff:wrench\"},\"energy_cost\":500,"
                        + "\"print_time_ticks\":5,\"requirements\":{\"items\":[{\"item\":\"corewithstuff:gravity_core\",\"count\":2}]}}"));
        BlockPos pos = spot(11);
        BlockEntity fabricator = place(pos, ModBlocks.FABRICATOR_BLOCK.get());
        fabricator.getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(1000, false);
        ServerPlayer player = host().player();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The player is given 2 cores before the menu opens. Core and wrench counts are taken
        // first, since earlier tests may have left some in the inventory.
        player.m_150109_().m_36054_(new ItemStack(ModItems.GRAVITY_CORE.get(), 2));
        int cores = player.m_150109_().m_18947_(ModItems.GRAVITY_CORE.get());
        int wrenches = player.m_150109_().m_18947_(ModItems.WRENCH.get());
        use(pos);
        FabricatorScreen screen = assertInstanceOf(FabricatorScreen.class, screen());

        // The user picks the recipe in the list (a category row, then a 24-pixel row for each recipe), a frame shows
        // PRINT, and the user clicks it.
        List<ResourceLocation> shown = Minecraft.m_91087_().f_91073_.m_7465_().m_44013_(FabricatorRecipe.Type.INSTANCE).stream().map(FabricatorRecipe::m_6423_).toList();
        // row is 1 + index because the list starts with a category row. If test_fab were at index
        // 0, row 1 would be clicked at y = top + 22 + 24 = top + 46. The index comes from the
        // client's recipe manager, the side the screen runs on.
        int row = 1 + shown.indexOf(id("test_fab"));
        IntegratedClient.click(screen.getGuiLeft() + 60, screen.getGuiTop() + 22 + row * 24, 0);
        // A frame is drawn so PRINT is on screen before its click at (238, 128).
        IntegratedClient.frame();
        IntegratedClient.click(screen.getGuiLeft() + 238, screen.getGuiTop() + 128, 0);
        // Seven ticks cover the 5 print ticks. Afterwards 1000 − 500 = 500 FE remain and 2 cores
        // have left the inventory.
        host().tick(7);
        assertEquals(500, energy(fabricator));
        assertEquals(cores - 2, player.m_150109_().m_18947_(ModItems.GRAVITY_CORE.get()));
        // A second use collects the printed wrench, one more than the count taken at the start.
        use(pos);
        assertEquals(wrenches + 1, player.m_150109_().m_18947_(ModItems.WRENCH.get()));
        // A cable placed beside the charged fabricator takes none of its energy.
        fabricator.getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(5000, false);
        // 5000 more makes 5500, and two ticks with a cable beside it still leave 5500, so the
        // fabricator gives none to the cable.
        place(pos.m_121945_(Direction.EAST), ModBlocks.ENERGY_CABLE.get());
        host().tick(2);
        assertEquals(5500, energy(fabricator));
    }

    @Test
    void server12_blockMixer() {
        host();
        BlockPos pos = spot(12);
        // spot(12) = (768, 100, 4000). Stone goes under it so the mixer item can be used on the
        // stone's top.
        place(pos.m_7495_(), Blocks.f_50069_);
        ServerPlayer player = host().player();
        // The user places the mixer from its item on the block below.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.BLOCK_MIXER.get()));
        useOn(pos.m_7495_(), Direction.UP);
        BlockMixerBlockEntity mixer = (BlockMixerBlockEntity) level().m_7702_(pos);
        // Using the two dyes sets the mixer's text colour to that dye's colour and takes one dye.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42494_, 2));
        use(pos);
        assertEquals(((DyeItem) Items.f_42494_).m_41089_().m_41071_(), mixer.getTextColor());
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        use(pos);
        assertInstanceOf(BlockMixerScreen.class, screen());
        // Sneaking with an empty hand, the client opens the label editor, which sends the lines when it closes.
        sneaking(() -> use(pos));
        assertInstanceOf(MixerTextEditScreen.class, screen());
        // The user types two lines and presses Escape.
        IntegratedClient.type("Gate 7");
        // Enter moves to the next line. Escape closes the editor, which sends the lines, and the
        // tick lets the server store them.
        IntegratedClient.tap(GLFW.GLFW_KEY_ENTER);
        IntegratedClient.type("North");
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        host().tick(1);
        assertEquals(List.of("Gate 7", "North"), List.of(mixer.getNameplateText()).subList(0, 2));
        // Reopened, the editor shows the server's text; a clicked line is the current one, Down goes on from it.
        sneaking(() -> use(pos));
        // Widget 0, the first line's box, shows the server's text. click(1) makes the second line
        // current, and Down moves to the third, so Dock is stored at index 2.
        assertEquals("Gate 7", ((EditBox) widget(0)).m_94155_());
        click(1);
        IntegratedClient.tap(GLFW.GLFW_KEY_DOWN);
        IntegratedClient.type("Dock");
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        host().tick(1);
        assertEquals("Dock", mixer.getNameplateText()[2]);
        // Ten blocks away, the mixer screen's slider packet changes nothing.
        float ratio = mixer.getMixRatio();
        // The player is moved 10 blocks south and the slider packet sent straight through
        // PacketHandler. After the tick the ratio is unchanged.
        player.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 10.5);
        PacketHandler.INSTANCE.sendToServer(new C2SBlockMixerSliderPacket(pos, 0.9F));
        host().tick(1);
        assertEquals(ratio, mixer.getMixRatio());
    }

    @Test
    void server13_amalgamBlock() {
        host();
        BlockPos pos = spot(13);
        // spot(13) = (832, 100, 4000). The mixer is placed directly here, so this test does not
        // depend on server12's placement from the item.
        BlockMixerBlockEntity mixer = (BlockMixerBlockEntity) place(pos, ModBlocks.BLOCK_MIXER.get());
        Item steel = ForgeRegistries.ITEMS.getValue(id("steel_block")), lead = ForgeRegistries.ITEMS.getValue(id("lead_block"));
        mixer.itemHandler.setStackInSlot(0, new ItemStack(steel));
        mixer.itemHandler.setStackInSlot(1, new ItemStack(lead));
        // With an empty hand the user opens the mixer and drags its ratio slider from its left end to 80% along (its ends 4 pixels in).
        ServerPlayer player = host().player();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        use(pos);
        assertInstanceOf(BlockMixerScreen.class, screen());
        // Drag geometry, for a widget at x 100 and width 108: left is 104 and span 100, so the
        // press lands at 104, the move at 154 and the release at 184, 80% along. y is 6 below the
        // widget's top.
        double left = widget(0).m_252754_() + 4, span = widget(0).m_5711_() - 8, y = widget(0).m_252907_() + 6;
        IntegratedClient.press(left, y, 0);
        IntegratedClient.move(left + 0.5 * span, y);
        IntegratedClient.release(left + 0.8 * span, y, 0);
        // After the release and one tick, output slot 2 holds the amalgam item, whose
        // BlockEntityTag carries MixRatio 0.8.
        host().tick(1);
        ItemStack amalgam = mixer.itemHandler.getStackInSlot(2);
        assertEquals(ModBlocks.AMALGAM_BLOCK_ITEM.get(), amalgam.m_41720_());
        CompoundTag tag = amalgam.m_41783_().m_128469_("BlockEntityTag");
        assertEquals(0.8f, tag.m_128457_("MixRatio"));

        // The user takes the amalgam and closes the mixer with Escape: its two inputs come back to the player.
        player.m_21008_(InteractionHand.MAIN_HAND, mixer.itemHandler.extractItem(2, 1, false));
        // The amalgam was taken from slot 2 into the hand before Escape, so only the two inputs
        // remain for the close to give back.
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        host().tick(1);
        // Each count must be 1: one steel block and one lead block are back with the player.
        assertEquals(1, player.m_150109_().m_36022_(s -> s.m_41720_() == steel, 64, player.f_36095_.m_39730_()));
        assertEquals(1, player.m_150109_().m_36022_(s -> s.m_41720_() == lead, 64, player.f_36095_.m_39730_()));

        // Placed with the item on top of the mixer (sneaking, so the mixer's menu stays shut), the block entity takes the item's tag.
        sneaking(() -> useOn(pos, Direction.UP));
        // The amalgam went in the cell above the mixer. With the ratio at 0.8 its dominant state
        // is lead, the block from slot 1.
        AmalgamBlockEntity placed = (AmalgamBlockEntity) level().m_7702_(pos.m_7494_());
        assertEquals(ModBlocks.LEAD_BLOCK.get(), placed.getDominantState().m_60734_());
    }

    @Test
    void server17_plushie() {
        host();
        BlockPos pos = spot(17);
        // spot(17) = (1088, 100, 4000).
        PlushieBlockEntity plushie = (PlushieBlockEntity) place(pos, ModBlocks.PLUSHIE.get());
        ServerPlayer player = host().player();
        ItemStack tag = new ItemStack(Items.f_42656_, 2);
        tag.m_41714_(Component.m_237113_("Steve"));
        player.m_21008_(InteractionHand.MAIN_HAND, tag);
        // Using a name tag named Steve sets the owner's name and takes one of the two tags. The
        // hand is emptied afterwards.
        use(pos);
        assertEquals("Steve", plushie.getOwner().getName());
        assertEquals(1, tag.m_41613_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void server28_meteor() {
        // A space dimension is added for this test, with a second player kept in it at (0, 100,
        // 0).
        ServerLevel space = host().server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, id("space")));
        ServerPlayer watcher = new ServerPlayer(host().server(), space, new GameProfile(UUID.randomUUID(), "watcher"));
        watcher.m_6034_(0, 100, 0);
        space.m_7967_(watcher);
        List<MeteorEntity> meteors = List.of();
        // One chance in 7000 a tick: 200 000 ticks all but surely bring one. The overworld, where the host's player is,
        // gets none in 20 000 ticks (a meteor lives 400 ticks, so it is looked at each tick).
        net.minecraft.world.phys.AABB everywhere = new net.minecraft.world.phys.AABB(-1e6, -1e3, -1e6, 1e6, 1e3, 1e6);
        // The loop runs at least 20000 ticks and then stops at the first meteor found, or at
        // 200000. At 1 chance in 7000 a tick, missing for 200000 ticks has a chance of about
        // e^(−200000/7000) = e^(−28.6), near 4 × 10^−13. The overworld is checked every tick
        // because a meteor there would be gone within 400 ticks.
        for (int i = 0; i < 200000 && (i < 20000 || meteors.isEmpty()); i++) {
            host().tick(1);
            // The search in space covers x and z from −120 to 120 and Y 200 to 320, above the
            // watcher, and it is not repeated once a meteor is found.
            if (meteors.isEmpty()) meteors = space.m_45976_(MeteorEntity.class, new net.minecraft.world.phys.AABB(-120, 200, -120, 120, 320, 120));
            assertTrue(level().m_45976_(MeteorEntity.class, everywhere).isEmpty());
        }
        assertEquals(1, meteors.size());
        watcher.m_146870_(); // no later test gets meteors there

        // A meteor 10 blocks above stone lying under its path lands on it and is removed, long before its 400 ticks.
        MeteorEntity meteor = ModEntities.METEOR.get().m_20615_(space);
        meteor.m_6034_(0.5, 75, 0.5);
        // The velocity is scaled so its Y part is −10: 10 divided by −vy is positive while vy is
        // negative. From y 75 that path reaches y 65, so the stone goes at y 64 under that point.
        // For a velocity of (0.3, −1.5, 0) the factor is 6.67, v is (2, −10, 0) and the landing
        // block is at x 2.
        Vec3 v = meteor.m_20184_().m_82490_(10 / -meteor.m_20184_().f_82480_);
        BlockPos landing = BlockPos.m_274561_(0.5 + v.f_82479_, 64, 0.5 + v.f_82481_);
        // A 7 by 7 stone patch, three blocks each way around the landing cell, allows for drift
        // while the meteor falls.
        for (BlockPos p : BlockPos.m_121940_(landing.m_7918_(-3, 0, -3), landing.m_7918_(3, 0, 3))) space.m_7731_(p, Blocks.f_50069_.m_49966_(), 3);
        space.m_7967_(meteor);
        // Within 60 ticks the meteor has landed and been removed.
        host().tick(60);
        assertTrue(meteor.m_213877_());
    }

    @Test
    void server32_jsonBrewing() throws IOException {
        host().reload(pack("brewing", "data/corewithstuff/recipes/test_brew.json",
                "{\"type\":\"corewithstuff:brewing\",\"fuel\":{\"item\":\"corewithstuff:tab_icon\"},"
                        + "\"input\":{\"item\":\"corewithstuff:gravity_core\"},\"ingredient\":{\"item\":\"corewithstuff:wrench\"},"
                        + "\"output\":{\"item\":\"corewithstuff:capacitor\"},\"color\":\"#FF0000\"}"));
        // The JSON brewing recipe appears in Forge's brewing registry as a ProxyBrewingRecipe. It
        // accepts the gravity core as input and the wrench as ingredient, but not the capacitor
        // output as ingredient.
        IBrewingRecipe proxy = BrewingRecipeRegistry.getRecipes().stream().filter(r -> r instanceof ProxyBrewingRecipe).findFirst().orElseThrow();
        assertTrue(proxy.isInput(new ItemStack(ModItems.GRAVITY_CORE.get())));
        assertTrue(proxy.isIngredient(new ItemStack(ModItems.WRENCH.get())));
        assertFalse(proxy.isIngredient(new ItemStack(ModItems.CAPACITOR.get())));

        // The five slots follow the brewing stand layout: 0 holds the input, 3 the ingredient and
        // 4 the fuel. BrewingUtil must match the recipe from them and give the capacitor.
        NonNullList<ItemStack> stand = NonNullList.m_122780_(5, ItemStack.f_41583_);
        stand.set(0, new ItemStack(ModItems.GRAVITY_CORE.get()));
        stand.set(3, new ItemStack(ModItems.WRENCH.get()));
        stand.set(4, new ItemStack(ModItems.TAB_ICON.get()));
        assertEquals(ModItems.CAPACITOR.get(), BrewingUtil.getMatchingRecipe(stand).getOutputItem().m_41720_());
        // The mask 0xFFFFFF drops any alpha byte, so only the red, green and blue of #FF0000 are
        // compared.
        assertEquals(0xFF0000, BrewingUtil.getFuelColor(new ItemStack(ModItems.TAB_ICON.get())) & 0xFFFFFF);
    }

    @Test
    void server33_jeiPlugin() throws IOException {
        // Three recipe files go into the same jei pack, and only the last call reloads, using the
        // root all three share.
        pack("jei", "data/corewithstuff/recipes/jei_alloy.json", "{\"type\":\"corewithstuff:alloy_smelting\",\"ingredients\":[{\"item\":"
                + "\"corewithstuff:gravity_core\"},{\"item\":\"corewithstuff:tab_icon\"}],\"result\":{\"item\":\"corewithstuff:wrench\"}}");
        pack("jei", "data/corewithstuff/recipes/jei_fab.json", "{\"type\":\"corewithstuff:fabricator\",\"result\":{\"item\":"
                + "\"corewithstuff:wrench\"},\"requirements\":{\"items\":[{\"item\":\"corewithstuff:gravity_core\"}]}}");
        host().reload(pack("jei", "data/corewithstuff/recipes/jei_brew.json", "{\"type\":\"corewithstuff:brewing\",\"fuel\":{\"item\":\"corewithstuff:tab_icon\"},\"input\":{\"item\":"
                + "\"corewithstuff:gravity_core\"},\"ingredient\":{\"item\":\"corewithstuff:wrench\"},\"output\":{\"item\":\"corewithstuff:capacitor\"}}"));
        // JEI hands the plugin its registrations; these keep what they are given.
        IDrawableStatic blank = new IDrawableStatic() {
            public int getWidth() { return 0; }
            public int getHeight() { return 0; }
            public void draw(net.minecraft.client.gui.GuiGraphics g, int x, int y) { }
        };
        // The gui helper returns a zero-size drawable for every request, so the category
        // constructors get drawables without any texture being loaded.
        IGuiHelper gui = new IGuiHelper() {
            public IDrawableStatic createDrawable(ResourceLocation texture, int u, int v, int w, int h) { return blank; }
            public IDrawable createBlankDrawable(int w, int h) { return blank; }
            public <V> IDrawable createDrawableIngredient(mezz.jei.api.ingredients.IIngredientTypeWithSubtypes<?, V> type, V ingredient) { return blank; }
            public IDrawableAnimated createAnimatedDrawable(IDrawableStatic d, int ticks, IDrawableAnimated.StartDirection dir, boolean inverted) {
                return new IDrawableAnimated() {
                    public int getWidth() { return 0; }
                    public int getHeight() { return 0; }
                    public void draw(net.minecraft.client.gui.GuiGraphics g, int x, int y) { }
                };
            }
        };
        List<IRecipeCategory<?>> categories = new ArrayList<>();
        Map<mezz.jei.api.recipe.RecipeType<?>, List<?>> recipes = new java.util.HashMap<>();
        JEIcorewithstuffPlugin plugin = new JEIcorewithstuffPlugin();
        // Categories are registered before recipes, the order JEI uses. This registration hands
        // the category code the gui helper through its JEI helpers.
        plugin.registerCategories(new IRecipeCategoryRegistration() {
            public void addRecipeCategories(IRecipeCategory<?>... c) { categories.addAll(List.of(c)); }
            public IJeiHelpers getJeiHelpers() { return () -> gui; }
        });
        plugin.registerRecipes(new IRecipeRegistration() {
            public <T> void addRecipes(mezz.jei.api.recipe.RecipeType<T> type, List<T> list) { recipes.put(type, list); }
            public IVanillaRecipeFactory getVanillaRecipeFactory() { return new IVanillaRecipeFactory() { }; }
        });
        // Exactly two categories, in this order: alloy smelting, then fabricator.
        assertEquals(List.of(AlloySmeltingCategory.ALLOY_SMELTING_TYPE, FabricatorCategory.FABRICATOR_TYPE),
                categories.stream().map(IRecipeCategory::getRecipeType).toList());
        // Each JSON recipe is found by its id in its category's list, so the plugin reads the
        // recipes loaded by the reload.
        assertTrue(recipes.get(AlloySmeltingCategory.ALLOY_SMELTING_TYPE).stream().anyMatch(r -> ((AlloySmelterRecipe) r).m_6423_().equals(id("jei_alloy"))));
        assertTrue(recipes.get(FabricatorCategory.FABRICATOR_TYPE).stream().anyMatch(r -> ((FabricatorRecipe) r).m_6423_().equals(id("jei_fab"))));
        // The JSON brewing recipe joins JEI's own brewing category.
        assertTrue(recipes.get(RecipeTypes.BREWING).stream().map(IJeiBrewingRecipe.class::cast).anyMatch(r -> r.getPotionOutput().m_41720_() == ModItems.CAPACITOR.get()
                && r.getPotionInputs().get(0).m_41720_() == ModItems.GRAVITY_CORE.get() && r.getIngredients().get(0).m_41720_() == ModItems.WRENCH.get()));
    }

    @Test
    void server34_startupPotions() {
        host();
        // The test game folder holds cws_packs/testpack/cws_startup/cwstest/potions/swift.json.
        assertInstanceOf(CWSCustomEffect.class, ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cwstest", "swift")));
        // swift.json gives a swift effect of the mod's own class, a swift potion and a long_swift
        // potion, but no strong_swift potion.
        assertNotNull(ForgeRegistries.POTIONS.getValue(new ResourceLocation("cwstest", "swift")));
        assertNotNull(ForgeRegistries.POTIONS.getValue(new ResourceLocation("cwstest", "long_swift")));
        assertNull(ForgeRegistries.POTIONS.getValue(new ResourceLocation("cwstest", "strong_swift")));
    }

    @Test
    void server36_flameEnchantments() {
        // spot(36) = (2304, 100, 4000).
        Zombie target = new Zombie(EntityType.f_20501_, level());
        BlockPos pos = spot(36);
        target.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        level().m_7967_(target);
        // The hooks are called directly with the player as attacker. Level 2 holy flame gives 200
        // ticks, and level 1 demonic flame gives 100.
        ModEnchantments.HOLY_FLAME.get().m_7677_(host().player(), target, 2);
        assertEquals(200, target.getPersistentData().m_128451_("HolyFlameTicks"));
        ModEnchantments.DEMONIC_FLAME.get().m_7677_(host().player(), target, 1);
        assertEquals(100, target.getPersistentData().m_128451_("DemonicFlameTicks"));
        // The holy burn pulses on the next tick: the target is hurt by the mod's damage type.
        float health = target.m_21223_();
        // One tick later the holy burn has taken exactly 1.5 health, within 0.001, and recorded
        // corewithstuff.holy_flame as the last damage type.
        host().tick(1);
        assertEquals(health - 1.5F, target.m_21223_(), 0.001F);
        assertEquals("corewithstuff.holy_flame", target.getPersistentData().m_128461_("last_damage_type"));
        // Discarding the zombie keeps it out of later entity queries.
        target.m_146870_();
    }

    @Test
    void server37_multiblocks() throws IOException {
        // The multiblock definition and its menu are written as two files of one pack and load
        // with one reload.
        Path root = pack("multiblock", "data/corewithstuff/cws_multiblock/test_machine.json",
                "{\"controller\":\"corewithstuff:raw_lead_block\",\"gui\":\"corewithstuff:test_machine_gui\","
                        + "\"keys\":{\"C\":\"corewithstuff:raw_lead_block\",\"L\":\"corewithstuff:lead_block\"},\"pattern\":[[\"L\"],[\"C\"]]}");
        pack("multiblock", "data/corewithstuff/cws_menu/test_machine_gui.json",
                "{\"schema_version\":1,\"type\":\"chest\",\"width\":176,\"height\":168,\"container\":{\"storage\":\"player\",\"storage_key\":\"mb\",\"rows\":1,\"columns\":9}}");
        host().reload(root);
        BlockPos pos = spot(37);
        ServerPlayer player = host().player();
        level().m_7731_(pos, ModBlocks.RAW_LEAD_BLOCK.get().m_49966_(), 3);
        use(pos);
        // With only the controller in place, the last chat message the player received says the
        // multiblock is incomplete, and no multiblock menu opens.
        assertTrue(player.received().get(player.received().size() - 1).contains("Multiblock is incomplete"));
        assertFalse(player.f_36096_ instanceof UniversalMultiblockMenu);

        // A lead block under the controller completes the pattern, and the next use opens the
        // multiblock screen.
        level().m_7731_(pos.m_7495_(), ModBlocks.LEAD_BLOCK.get().m_49966_(), 3);
        use(pos);
        assertInstanceOf(UniversalMultiblockScreen.class, screen());
    }

    @Test
    void server39_craterFeature() {
        host();
        BlockPos pos = spot(39);
        // A 61 by 61 stone floor one below pos, set with flag 2, gives the crater ground to cut
        // into.
        for (int x = -30; x <= 30; x++) for (int z = -30; z <= 30; z++) {
            level().m_7731_(pos.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 2);
        }
        @SuppressWarnings("unchecked")
        Feature<NoneFeatureConfiguration> crater = (Feature<NoneFeatureConfiguration>) ModFeatures.CRATER.get();
        // The seed 7 makes the crater the same on every run, and the feature must report that it
        // was placed.
        assertTrue(crater.m_142674_(new FeaturePlaceContext<>(level(), pos, RandomSource.m_216335_(7), null)));
        boolean rim = false;
        // The scan stops at the first rim block found, within 30 in x and z and from y −12 to 2.
        for (int x = -30; x <= 30 && !rim; x++) for (int z = -30; z <= 30 && !rim; z++) for (int y = -12; y <= 2 && !rim; y++) {
            rim = level().m_8055_(pos.m_7918_(x, y, z)).m_60713_(ModBlocks.COBBLED_MOON_STONE.get());
        }
        assertTrue(rim);
        // The pit check looks at the cell below pos, which must now be air.
        assertTrue(level().m_8055_(pos.m_7495_()).m_60795_(), "the pit is carved");
    }

    @Test
    void server40_palladiumPropertyAdapter() {
        ServerPlayer player = host().player();
        // The property is registered on the player's own handler with 5. With a cost of 3, 5 is
        // enough; consume leaves 2, which is not enough for 3; refund puts back 5. For a property
        // that does not exist, hasEnough answers false.
        EntityPropertyHandler handler = EntityPropertyHandler.getHandler(player).orElseThrow();
        IntegerProperty points = new IntegerProperty("cws_test_points");
        handler.register(points, 5);
        Map<String, Integer> cost = Map.of("cws_test_points", 3);
        assertTrue(OptionalPalladiumProperties.hasEnough(player, cost));
        OptionalPalladiumProperties.consume(player, cost);
        assertEquals(2, handler.get(points));
        assertFalse(OptionalPalladiumProperties.hasEnough(player, cost));
        OptionalPalladiumProperties.refund(player, cost);
        assertEquals(5, handler.get(points));
        assertFalse(OptionalPalladiumProperties.hasEnough(player, Map.of("cws_no_such_property", 1)));
    }

    @Test
    void server42_quiziaPhoneIdentity() {
        host();
        ItemStack phone = new ItemStack(ModItems.QUIZIA.get());
        ServerPlayer player = host().player();
        // The phone goes into inventory slot 20.
        player.m_150109_().m_6836_(20, phone);
        try {
            // The player's inventory tick gives the phone its identity, once.
            host().tick(1);
            // One tick has given the phone its identity and a non-empty number. A second tick
            // leaves PHONE_ID unchanged, so the identity is not made again.
            CompoundTag tag = phone.m_41783_();
            assertTrue(QuiziaPhoneIdentity.isReady(phone));
            assertFalse(tag.m_128461_(QuiziaPhoneIdentity.PHONE_NUMBER).isEmpty());
            UUID id = tag.m_128342_(QuiziaPhoneIdentity.PHONE_ID);
            host().tick(1);
            assertEquals(id, phone.m_41783_().m_128342_(QuiziaPhoneIdentity.PHONE_ID));
        } finally {
            // Clearing slot 20 and ticking keeps the phone out of later tests.
            player.m_150109_().m_6836_(20, ItemStack.f_41583_);
            host().tick(1);
        }
    }

    /**
     * A tag holding only the id, for loading a block entity: idTag("hologram_stand_be") holds id
     * corewithstuff:hologram_stand_be.
     */
    private static CompoundTag idTag(String path) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id(path).toString());
        return tag;
    }
}
