package net.jalsanex.corewithstuff.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.jalsanex.corewithstuff.client.CwsGuiDesignerClient;
import net.jalsanex.corewithstuff.client.CwsGuiMenuSettingsScreen;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockScreen;
import net.jalsanex.corewithstuff.gui.ability.AbilityManager;
import net.jalsanex.corewithstuff.gui.ability.AbilityTreeScreen;
import net.jalsanex.corewithstuff.gui.data.CwsGuiTemplateLibrary;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiDesignerStorage;
import net.jalsanex.corewithstuff.gui.data.GuiManager;
import net.jalsanex.corewithstuff.network.C2SSaveGuiDefinitionPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.item.ModItems;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import standin.Host;
import org.lwjgl.glfw.GLFW;
import standin.IntegratedClient;
import standin.Sides;

/** The designer part's jobs, started as the game starts them: a reload, /cws-menu, packets from the player. */
class DesignerJobsTest {
    private static final ResourceLocation TEST_MENU = new ResourceLocation("corewithstuff", "test_menu");
    private static Host host;

    @BeforeAll
    static void boot() throws Exception {
        host = Host.boot();
        host.reload(Path.of(DesignerJobsTest.class.getResource("/designer/pack").toURI()));
    }

    private static int score(String objective) {
        ServerPlayer player = host.player();
        Objective o = player.m_36329_().m_83477_(objective);
        return o == null ? 0 : player.m_36329_().m_83471_(player.m_6302_(), o).m_83400_();
    }

    private static UniversalMultiblockMenu open(String command) {
        host.run(command);
        return assertInstanceOf(UniversalMultiblockMenu.class, host.player().f_36096_);
    }

    /** The screen the player's client opened for the menu. */
    private static UniversalMultiblockScreen screen() {
        return assertInstanceOf(UniversalMultiblockScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @AfterEach
    void closeMenu() {
        if (host.player().f_36096_ != host.player().f_36095_) host.player().m_6915_();
    }

    @Test
    void designer1_menuDefinitions() {
        GuiDefinition def = GuiManager.GUIS.get(TEST_MENU);
        assertNotNull(def);
        assertEquals(176, def.width);
        assertEquals(64, def.slots.get("in").max_stack_size);
    }

    @Test
    void designer2_cwsMenuCommand() {
        int opens = score("cws_opens");
        UniversalMultiblockMenu menu = open("cws-menu corewithstuff:test_menu");
        assertEquals(TEST_MENU, menu.guiId);
        assertNotNull(menu.getNamedSlot("in"));
        assertEquals(opens + 1, score("cws_opens"));

        // A shift-click from the inventory fills a slot only up to its max_stack_size.
        ItemStack apples = new ItemStack(Items.f_42410_, 64);
        host.player().m_150109_().m_6836_(0, apples);
        UniversalMultiblockMenu small = open("cws-menu corewithstuff:small_slot");
        host.quickMove(small.f_38839_.indexOf(small.f_38839_.stream().filter(s -> s.m_7993_() == apples).findFirst().orElseThrow()));
        assertEquals(16, small.getNamedSlotStack("small").m_41613_());
        assertEquals(48, apples.m_41613_());
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        host.tick(1);
        host.player().m_150109_().m_6836_(0, ItemStack.f_41583_);
    }

    @Test
    void designer2_menuTooLargeToSend() throws Exception {
        // A pack's menu whose definition is over the 32600 bytes Forge lets a menu's extra data take.
        Path pack = Path.of("target/designer-large-pack");
        Path file = Files.createDirectories(pack.resolve("data/cwstest/cws_menu")).resolve("large.json");
        Files.writeString(file, "{\"schema_version\":1,\"type\":\"custom\",\"display_name\":\"" + "x".repeat(33000) + "\"}");
        host.reload(pack);
        int received = host.player().received().size();
        host.run("cws-menu cwstest:large");
        assertFalse(host.player().f_36096_ instanceof UniversalMultiblockMenu);
        assertTrue(host.player().received().subList(received, host.player().received().size()).contains("§cCWS GUI is too large to open."));
    }

    @Test
    void designer3_buttonClick() {
        open("cws-menu corewithstuff:test_menu");
        // The integrated client shows the menu; a click on the "add" button (x 8, y 8) sends its packet.
        UniversalMultiblockScreen screen = screen();
        int clicks = score("cws_clicks");
        IntegratedClient.click(screen.getGuiLeft() + 10, screen.getGuiTop() + 10, 0);
        host.tick(1);
        assertEquals(clicks + 1, score("cws_clicks"));
        // A click that reaches the server after it opened another menu (the same one anew) is dropped.
        IntegratedClient.click(screen.getGuiLeft() + 10, screen.getGuiTop() + 10, 0);
        open("cws-menu corewithstuff:test_menu");
        host.tick(1);
        assertEquals(clicks + 1, score("cws_clicks"), "a packet for another container is dropped");
    }

    @Test
    void designer3_sliderDrag() {
        open("cws-menu corewithstuff:test_menu");
        UniversalMultiblockScreen screen = screen();
        // The "level" slider spans x 8..108 at y 60, steps 0..10 bound to the cws_level score: its middle is 5.
        IntegratedClient.press(screen.getGuiLeft() + 58, screen.getGuiTop() + 65, 0);
        host.tick(1);
        assertEquals(5, score("cws_level"));
        host.tick(1); // one slider update per tick
        IntegratedClient.move(screen.getGuiLeft() + 200, screen.getGuiTop() + 65);
        IntegratedClient.release(screen.getGuiLeft() + 200, screen.getGuiTop() + 65, 0);
        host.tick(1);
        assertEquals(10, score("cws_level"));
    }

    @Test
    void designer4_storageKeepsItems() {
        UniversalMultiblockMenu menu = open("cws-menu corewithstuff:chest");
        menu.getNamedSlot("slot_3").m_5852_(new ItemStack(Items.f_42410_, 5));
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE); // the user closes the screen: the server's menu closes on its next tick
        host.tick(1);
        assertFalse(host.player().f_36096_ instanceof UniversalMultiblockMenu);
        UniversalMultiblockMenu reopened = open("cws-menu corewithstuff:chest");
        assertEquals(5, reopened.getNamedSlotStack("slot_3").m_41613_());
    }

    @Test
    void designer4_furnaceCooks() {
        // The user shift-clicks coal (the game's fuel list) and an input of the pack's smelting recipe into a furnace menu.
        ItemStack coal = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("coal")), 2);
        ItemStack cores = new ItemStack(ModItems.GRAVITY_CORE.get(), 1);
        host.player().m_150109_().m_6836_(0, coal);
        host.player().m_150109_().m_6836_(1, cores);
        UniversalMultiblockMenu menu = open("cws-menu corewithstuff:furnace");
        for (ItemStack stack : new ItemStack[] { coal, cores }) {
            host.quickMove(menu.f_38839_.indexOf(menu.f_38839_.stream().filter(s -> s.m_7993_() == stack).findFirst().orElseThrow()));
        }
        assertEquals(ModItems.GRAVITY_CORE.get(), menu.getNamedSlotStack("input").m_41720_());
        assertEquals(2, menu.getNamedSlotStack("fuel").m_41613_());
        // Five ticks into the 10-tick cook the client's menu burns, and its screen draws the flame (13 of 14 high) and the
        // arrow (9 of 24 wide, plus 1: the furnace ticks after the menu sends its values, so the client has 4 ticks cooked).
        host.tick(5);
        UniversalMultiblockMenu client = screen().m_6262_();
        assertTrue(client.isLit());
        int draws = Sides.draws.size();
        IntegratedClient.frame();
        String sprite = "vanilla 4 minecraft:textures/gui/container/furnace.png ";
        int x = screen().getGuiLeft(), y = screen().getGuiTop();
        assertTrue(Sides.draws.subList(draws, Sides.draws.size()).containsAll(List.of(sprite + (x + 56) + " " + (y + 36) + " 14 13",
                sprite + (x + 79) + " " + (y + 34) + " 10 16")), Sides.draws.subList(draws, Sides.draws.size()).toString());
        host.tick(6); // the output reaches the client's menu the tick after it cooked
        assertEquals(ModItems.WRENCH.get(), menu.getNamedSlotStack("output").m_41720_());
        assertEquals(ModItems.WRENCH.get(), client.getNamedSlotStack("output").m_41720_());
        assertEquals(1, menu.getNamedSlotStack("fuel").m_41613_());
        assertTrue(menu.getNamedSlotStack("input").m_41619_());
    }

    @Test
    void designer6_saveFromDesigner() {
        ResourceLocation id = new ResourceLocation("corewithstuff", "saved/menu");
        String json = GuiManager.toJson(CwsGuiTemplateLibrary.create("chest_3"));
        PacketHandler.INSTANCE.sendToServer(new C2SSaveGuiDefinitionPacket(id, json, false));
        host.tick(1);
        assertTrue(Files.isRegularFile(GuiDesignerStorage.menuPath(host.server(), id)));
        assertEquals("chest", GuiManager.GUIS.get(id).normalizedType());

        // Saving again keeps the earlier file as a backup, which a reload does not load as a menu.
        ResourceLocation made = new ResourceLocation("cwstest", "made/shop");
        PacketHandler.INSTANCE.sendToServer(new C2SSaveGuiDefinitionPacket(made, json, false));
        PacketHandler.INSTANCE.sendToServer(new C2SSaveGuiDefinitionPacket(made, json, false));
        host.tick(1);
        host.reload(null);
        assertEquals("chest", GuiManager.GUIS.get(made).normalizedType());
        assertTrue(GuiManager.GUIS.keySet().stream().noneMatch(k -> k.m_135815_().contains(".cws_backups")), GuiManager.GUIS.keySet().toString());
    }

    @Test
    void designer7_menuSettings() {
        // Nothing sends S2COpenGuiDesignerPacket (designer-7), so the designer opens as that packet's handler opens it.
        ResourceLocation id = new ResourceLocation("cwstest", "described");
        GuiDefinition def = CwsGuiTemplateLibrary.create("chest_3");
        def.description = "Opens the shared chest of the north base"; // 40 characters
        CwsGuiDesignerClient.open(id, GuiManager.toJson(def));
        try {
            // Settings, Apply with nothing changed, Save: the description is saved whole.
            clickWidget("Settings");
            clickWidget("Apply");
            clickWidget("Save");
            host.tick(1);
            assertEquals(def.description, GuiManager.GUIS.get(id).description);
            // The user adds to the description, types "256px" as the texture width, presses Apply (refused), then Cancel.
            clickWidget("Settings");
            clickWidget("Description");
            IntegratedClient.type(" and its hopper");
            for (int notch = 0; notch < 3; notch++) IntegratedClient.scroll(-1);
            clickWidget("Texture width");
            IntegratedClient.type("px");
            clickWidget("Apply");
            assertInstanceOf(CwsGuiMenuSettingsScreen.class, Minecraft.m_91087_().f_91080_);
            clickWidget("Cancel");
            clickWidget("Save");
            host.tick(1);
            assertEquals(def.description, GuiManager.GUIS.get(id).description);
        } finally {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    /** The user clicks the middle of the open screen's widget that shows the label. */
    private static void clickWidget(String label) {
        AbstractWidget widget = Minecraft.m_91087_().f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
        IntegratedClient.click(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, 0);
    }

    @Test
    void designer9_abilityTrees() {
        assertTrue(AbilityManager.TREES.containsKey(new ResourceLocation("corewithstuff", "tree")));
        assertEquals("First", AbilityManager.ALL_NODES.get("designer_n1").title);
    }

    @Test
    void designer10_unlockAbilityNode() throws InterruptedException {
        ServerPlayer player = host.player();
        Scoreboard scoreboard = player.m_36329_();
        Objective pts = scoreboard.m_83477_("designer_pts");
        if (pts == null) pts = scoreboard.m_83436_("designer_pts", ObjectiveCriteria.f_83588_, Component.m_237113_("designer_pts"), ObjectiveCriteria.RenderType.INTEGER);
        scoreboard.m_83471_(player.m_6302_(), pts).m_83402_(3);
        Minecraft mc = Minecraft.m_91087_();
        // The user presses K: the client's next tick opens the ability tree, which asks the server for the scores.
        IntegratedClient.key('K', true); // GLFW's key code of a letter is its capital
        IntegratedClient.key('K', false);
        host.tick(3);
        AbilityTreeScreen tree = assertInstanceOf(AbilityTreeScreen.class, mc.f_91080_);
        try {
            // The first (only) tree of the list, then its one node, at the centre, held for 800 ms: left to unlock, right to refund.
            IntegratedClient.click((tree.f_96543_ - 200) / 2 + 20, (tree.f_96544_ - 180) / 2 + 15, 0);
            // A node placed by the pack still has its children laid out below it.
            assertEquals(240, AbilityManager.ALL_NODES.get("designer_n3").targetY);
            hold(tree.f_96543_ / 2, tree.f_96544_ / 2, 0);
            assertEquals(2, scoreboard.m_83471_(player.m_6302_(), pts).m_83400_());
            assertTrue(player.getPersistentData().m_128437_("CWS_UnlockedNodes", 8).contains(StringTag.m_129297_("designer_n1")));
            hold(tree.f_96543_ / 2, tree.f_96544_ / 2, 1);
            assertEquals(3, scoreboard.m_83471_(player.m_6302_(), pts).m_83400_());
            assertFalse(player.getPersistentData().m_128437_("CWS_UnlockedNodes", 8).contains(StringTag.m_129297_("designer_n1")));
        } finally {
            mc.m_91152_(null);
        }
    }

    /** The user holds the button on (x, y) while frames are drawn for 800 ms, then lets go; the server takes what the screen sent. */
    private static void hold(double x, double y, int button) throws InterruptedException {
        IntegratedClient.move(x, y);
        IntegratedClient.frame();
        IntegratedClient.press(x, y, button);
        Thread.sleep(850);
        IntegratedClient.frame();
        IntegratedClient.release(x, y, button);
        host.tick(2);
    }
}
