/*
 * Replaces the vanilla creative inventory grid with a scrolling, categorised layout whenever the
 * selected creative tab's registry location is a key of CustomTabManager's tabCategories. The
 * render-pre hook blanks the menu's non-player slots and builds one shared search box. The
 * render-post hook then draws the title, category button, search box, category headers and slot
 * grids, recording every drawn slot in activeSlots and the hovered one in the deferred fields. The
 * mouse and key hooks read that recorded state: clicks put copies of drawn stacks on the cursor,
 * scrolling either cycles a slot's alternates or moves the grid, and key input goes to the search
 * box. All state is static, so it lasts across screen openings, and clicks and scrolls use the
 * slot positions from the last post-render pass.
 */
package net.jalsanex.corewithstuff.client.gui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.client.tab.CustomTabManager;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CreativeTabHijackHandler {

    /**
     * Either "All", which shows every category of the active tab, or one key of that tab's
     * category map. cycleCategory advances it, and the post-render hook resets it to "All" when
     * the tab has only one category.
     */
    private static String currentCategory = "All";
    /**
     * Pixel amount subtracted from every header and slot y; it is kept within 0..maxScrollOffset.
     */
    private static int scrollOffset = 0;
    /**
     * Recomputed on each post-render from the content height, so scroll clamping always uses the
     * previous frame's layout.
     */
    private static int maxScrollOffset = 0;

    /**
     * Keys are category name plus "_" plus slot index, e.g. "Tools_4". Value 0 means the main item
     * and n means the nth alternate. Keys hold no tab, so same-named categories on different tabs
     * share a selection.
     */
    private static final java.util.Map<String, Integer> slotAltIndices = new java.util.HashMap<>();

    /**
     * Captured during the grid pass and read after popPose to build the alternates tooltip. Only
     * deferredHoveredSlotData is reset each frame, and the other two are read only when it is
     * non-null.
     */
    private static CustomTabManager.SlotData deferredHoveredSlotData = null;
    private static String deferredHoveredCatName = "";
    private static int deferredHoveredSlotIdx = -1;

    private static final ResourceLocation CATEGORY_ICON_TEXTURE = new ResourceLocation("corewithstuff", "textures/icon/category.png");

    private static final int BTN_SIZE = 16;
    /**
     * Grid rectangle relative to the GUI's left/top: x 8..170, y 17..109, a height of 92. It is
     * used for the background, the clipping and every hit test.
     */
    private static final int GRID_X1 = 8;
    private static final int GRID_X2 = 170;
    private static final int GRID_Y1 = 17;
    private static final int GRID_Y2 = 109;

    /**
     * Each header advances the layout by HEADER_H + 2 = 18 pixels.
     */
    private static final int HEADER_H = 16;
    private static final int HEADER_TEX_W = 162;
    private static final int HEADER_TEX_H = 16;

    private static EditBox searchBox = null;

    /**
     * Screen position of the item's top-left corner, its owning category and index, the exact
     * stack drawn (main or alternate) and its slot data. The list is rebuilt on every post-render.
     */
    private record ActiveSlot(int x, int y, CustomTabManager.TabCategory cat, int slotIdx, ItemStack stack, CustomTabManager.SlotData data) {}
    private static final List<ActiveSlot> activeSlots = new ArrayList<>();

    /**
     * Hover results are stored here during the clipped, translated grid pass and drawn afterwards,
     * so tooltips are not cut off by the scissor.
     */
    private static ItemStack deferredTooltipStack = ItemStack.f_41583_;
    private static int deferredTooltipX, deferredTooltipY;
    private static boolean deferredBtnTooltip = false;
    private static int deferredBtnX, deferredBtnY;

    /**
     * Cached on first successful lookup. While no field is found it stays null and the scan
     * repeats on every call.
     */
    private static java.lang.reflect.Field selectedTabField = null;

    /**
     * Finds the first static field of CreativeModeInventoryScreen typed CreativeModeTab, reads its
     * current value and looks up that tab's key in the built-in creative tab registry. Returns
     * null if no such field exists, the tab is null, or any exception is thrown.
     */
    private static ResourceLocation getActiveTabLocation() {
        try {
            if (selectedTabField == null) {
                for (Field f : CreativeModeInventoryScreen.class.getDeclaredFields()) {
                    if (f.getType() == CreativeModeTab.class && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        selectedTabField = f;
                        break;
                    }
                }
            }
            if (selectedTabField == null) return null;

            CreativeModeTab currentTab = (CreativeModeTab) selectedTabField.get(null);
            if (currentTab == null) return null;

            // BuiltInRegistries.CREATIVE_MODE_TAB ile lokasyon bulma
            return BuiltInRegistries.f_279662_.m_7981_(currentTab);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every event hook returns early unless this is true, so tabs without registered categories
     * keep their vanilla behaviour.
     */
    private static boolean isOurTab() {
        ResourceLocation loc = getActiveTabLocation();
        return loc != null && CustomTabManager.INSTANCE.tabCategories.containsKey(loc);
    }

    /**
     * While a custom tab is shown and the search box passes its m_93696_ check, key presses go to
     * the box and are cancelled so the screen never acts on them. Key code 256 returns before
     * cancelling, so it still reaches the screen.
     */
    @SubscribeEvent
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen)) return;
        if (isOurTab() && searchBox != null && searchBox.m_93696_()) {
            if (event.getKeyCode() == 256) return;
            searchBox.m_7933_(event.getKeyCode(), event.getScanCode(), event.getModifiers());
            event.setCanceled(true);
        }
    }

    /**
     * Same routing as onKeyPressed for typed characters, with no key exempted.
     */
    @SubscribeEvent
    public static void onCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen)) return;
        if (isOurTab() && searchBox != null && searchBox.m_93696_()) {
            searchBox.m_5534_(event.getCodePoint(), event.getModifiers());
            event.setCanceled(true);
        }
    }

    /**
     * Runs before the vanilla screen draws. It clears the menu's f_98639_ list and empties every
     * slot whose container is not the player's m_150109_, so the vanilla grid underneath the
     * overlay shows nothing.
     */
    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) return;
        if (!isOurTab()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Menu'yü temizle
        screen.m_6262_().f_98639_.clear();
        for (Slot s : screen.m_6262_().f_38839_) {
            // Player inventory slots are left intact. The null check lets the loop run even
            // without a player, in which case every slot is blanked.
            if (mc.f_91074_ != null && s.f_40218_ == mc.f_91074_.m_150109_()) continue;
            s.m_5852_(ItemStack.f_41583_); // set(ItemStack) -> m_5852_
        }

        // The box is created once on the first custom-tab render and reused afterwards. Its
        // position is set on each post-render.
        if (searchBox == null) {
            // EditBox(Font, x, y, width, height, Component)
            searchBox = new EditBox(mc.f_91062_, 0, 0, 80, 11, net.minecraft.network.chat.Component.m_237113_("Search"));
            searchBox.m_94199_(30);
            searchBox.m_94182_(true);
            searchBox.m_94190_(true); // setCanLoseFocus -> m_94190_
            searchBox.m_93692_(false); // setFocused -> m_93692_
            searchBox.m_257771_(net.minecraft.network.chat.Component.m_237113_("Search..."));
            // Any text change resets the grid to the top, so a new query never starts scrolled
            // past its shorter result list.
            searchBox.m_94151_(ignored -> scrollOffset = 0); // m_94151_ -> setResponder
        }
    }

    /**
     * Draws the whole overlay and records the slot and hover state that the click, scroll and
     * tooltip code depend on.
     */
    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) return;
        if (!isOurTab()) return;

        ResourceLocation activeTabLoc = getActiveTabLocation();
        java.util.Map<String, CustomTabManager.TabCategory> currentTabsMap = CustomTabManager.INSTANCE.getCategoriesForTab(activeTabLoc);

        // With a single category there is no button to change it. Forcing "All" prevents a
        // category name left over from another tab from filtering everything away.
        boolean showCategoryBtn = currentTabsMap.size() > 1;
        if (!showCategoryBtn && !currentCategory.equals("All")) currentCategory = "All";

        GuiGraphics gfx = event.getGuiGraphics();
        Minecraft mc    = Minecraft.m_91087_();
        int gLeft  = screen.getGuiLeft();
        int gTop   = screen.getGuiTop();
        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();

        // Reset per frame so that hits and tooltips reflect only what this pass draws.
        activeSlots.clear();
        deferredTooltipStack = ItemStack.f_41583_;
        deferredHoveredSlotData = null;
        deferredBtnTooltip   = false;

        // Translating by z 200 inside a pushed pose puts the overlay above the screen's own
        // contents; popPose below undoes it.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0, 0, 200);
        gfx.m_280509_(gLeft + 7, gTop + 3, gLeft + 172, gTop + 16, 0xFFC6C6C6);

        // Falls back to "Custom Layout" when the reflective read fails or returns null.
        String tabTitle = "Custom Layout";
        try {
            CreativeModeTab tab = (CreativeModeTab) selectedTabField.get(null);
            if (tab != null) tabTitle = tab.m_40786_().getString();
        } catch (Exception ignored) {}

        int titleX = gLeft + 8, titleY = gTop + 6, maxTitleW = 70;
        int tW = mc.f_91062_.m_92895_(tabTitle);

        // Marquee for titles wider than 70 pixels. -cos(1.5t) is clamped to ±0.8 and divided by
        // 0.8, which gives -1..1 with pauses at both ends. That value is mapped to an offset of
        // 0..overflow. Example: for a title 100 wide the overflow is 30, and the values -1, 0 and
        // 1 give offsets 0, 15 and 30.
        if (tW > maxTitleW) {
            double time = System.currentTimeMillis() / 1000.0;
            double cosine = -Math.cos(time * 1.5);
            double clampedCosine = Math.max(-0.8, Math.min(0.8, cosine)) / 0.8;
            int textScrollOffset = (int) ((clampedCosine + 1.0) / 2.0 * (tW - maxTitleW));

            // The scissor limits the sliding text to the 70-pixel title area.
            gfx.m_280588_(titleX, titleY - 1, titleX + maxTitleW, titleY + mc.f_91062_.f_92710_ + 1);
            // drawString -> m_280056_
            gfx.m_280056_(mc.f_91062_, tabTitle, titleX - textScrollOffset, titleY, 0xFF404040, false);
            gfx.m_280618_(); // disableScissor
        } else {
            gfx.m_280056_(mc.f_91062_, tabTitle, titleX, titleY, 0xFF404040, false);
        }

        if (showCategoryBtn) {
            // This rectangle must match the hit test in onMouseClicked.
            int bx = gLeft + 169, by = gTop + 1;
            boolean btnHov = mouseX >= bx && mouseX < bx + BTN_SIZE && mouseY >= by && mouseY < by + BTN_SIZE;
            // blit -> m_280163_
            gfx.m_280163_(CATEGORY_ICON_TEXTURE, bx, by, 0, 0, 16, 16, 16, 16);
            if (btnHov) {
                gfx.m_280509_(bx, by, bx + BTN_SIZE, by + BTN_SIZE, 0x80FFFFFF);
                deferredBtnTooltip = true;
                deferredBtnX = mouseX;
                deferredBtnY = mouseY;
            }
        }

        if (searchBox != null) {
            // Repositioned every frame because getGuiLeft/getGuiTop change when the window is
            // resized.
            searchBox.m_252865_(gLeft + 82); // setX -> m_252865_
            searchBox.m_253211_(gTop + 4);  // setY -> m_253211_
            searchBox.m_88315_(gfx, mouseX, mouseY, 0); // render -> m_88315_
        }

        gfx.m_280509_(gLeft + GRID_X1, gTop + GRID_Y1, gLeft + GRID_X2, gTop + GRID_Y2, 0xFFC6C6C6);

        // enableScissor -> m_280588_
        gfx.m_280588_(gLeft + GRID_X1, gTop + GRID_Y1, gLeft + GRID_X2, gTop + GRID_Y2);

        // Starts 1 pixel below the grid top, shifted up by the scroll. total sums content height
        // independently of yOff so that maxScrollOffset can be computed.
        int yOff  = gTop + GRID_Y1 + 1 - scrollOffset;
        int total = 0;
        // Trimmed and lowercased to match the lowercase comparisons in getVisibleCategories.
        String query = searchBox != null ? searchBox.m_94155_().trim().toLowerCase() : ""; // getValue -> m_94155_

        for (CustomTabManager.TabCategory cat : getVisibleCategories(activeTabLoc, query)) {
            // Only headers overlapping the grid are drawn, but the layout still advances for
            // headers that are off-screen.
            if (yOff + HEADER_H > gTop + GRID_Y1 && yOff < gTop + GRID_Y2) {
                int startX = gLeft + GRID_X1;
                // A header texture is drawn 162×16 when present. Otherwise a vertical gradient is
                // drawn with a 1-pixel black border on all four sides.
                if (cat.headerTexture() != null) {
                    // blit -> m_280163_
                    gfx.m_280163_(cat.headerTexture(), startX, yOff, 0, 0, HEADER_TEX_W, HEADER_TEX_H, HEADER_TEX_W, HEADER_TEX_H);
                } else {
                    int endX = startX + HEADER_TEX_W;
                    int endY = yOff + HEADER_H;
                    // fillGradient -> m_280024_
                    gfx.m_280024_(startX, yOff, endX, endY, cat.colorTop(), cat.colorBottom());
                    gfx.m_280509_(startX, yOff, endX, yOff + 1, 0xFF000000);
                    gfx.m_280509_(startX, endY - 1, endX, endY, 0xFF000000);
                    gfx.m_280509_(startX, yOff, startX + 1, endY, 0xFF000000);
                    gfx.m_280509_(endX - 1, yOff, endX, endY, 0xFF000000);
                }

                int textX = startX + 4, textY = yOff + 4;
                String text = cat.name();
                int catW = mc.f_91062_.m_92895_(text); // width -> m_92895_
                int maxW = 154;
                int renderW = Math.min(catW, maxW);
                int boxColor = cat.colorTextBg();

                // The background box is skipped when the colour's alpha byte is zero, e.g.
                // 0x00FFFFFF.
                if (((boxColor >> 24) & 0xFF) != 0)
                    gfx.m_280509_(textX - 2, textY - 2, textX + renderW + 2, textY + mc.f_91062_.f_92710_ + 1, boxColor);

                boolean isScrolling = catW > maxW;
                int textScrollOffset = 0;

                // Names wider than 154 pixels slide using the same formula as the title. The grid
                // scissor is swapped for one matching the text width and restored after drawing.
                if (isScrolling) {
                    double overflow = catW - maxW;
                    double time = System.currentTimeMillis() / 1000.0;
                    double cosine = -Math.cos(time * 1.5);
                    double clampedCosine = Math.max(-0.8, Math.min(0.8, cosine)) / 0.8;
                    textScrollOffset = (int) ((clampedCosine + 1.0) / 2.0 * overflow);
                    gfx.m_280618_(); // disableScissor
                    gfx.m_280588_(textX, textY - 2, textX + maxW, textY + mc.f_91062_.f_92710_ + 2);
                }

                int drawX = textX - textScrollOffset;
                // An outline colour of 0xFF3F3F3F selects a plain shadowed draw. Any other value
                // draws four copies offset by 1 pixel in the outline colour, then the text on top.
                if (cat.colorOutline() == 0xFF3F3F3F) {
                    gfx.m_280056_(mc.f_91062_, text, drawX, textY, cat.colorText(), true);
                } else {
                    int outlineColor = cat.colorOutline();
                    gfx.m_280056_(mc.f_91062_, text, drawX - 1, textY, outlineColor, false);
                    gfx.m_280056_(mc.f_91062_, text, drawX + 1, textY, outlineColor, false);
                    gfx.m_280056_(mc.f_91062_, text, drawX,     textY - 1, outlineColor, false);
                    gfx.m_280056_(mc.f_91062_, text, drawX,     textY + 1, outlineColor, false);
                    gfx.m_280056_(mc.f_91062_, text, drawX,     textY, cat.colorText(), false);
                }

                if (isScrolling) {
                    gfx.m_280618_(); // disableScissor
                    gfx.m_280588_(gLeft + GRID_X1, gTop + GRID_Y1, gLeft + GRID_X2, gTop + GRID_Y2);
                }
            }
            yOff  += HEADER_H + 2;
            total += HEADER_H + 2;

            // Rows come from the highest occupied index, not the item count. For example, keys {0,
            // 3, 20} give maxIdx 20, so 3 rows and 27 cells, with empty indices drawn as bare
            // frames. A category with no items contributes only its header.
            int maxIdx = cat.items().keySet().stream().max(Integer::compare).orElse(-1);
            if (maxIdx >= 0) {
                int rows = (maxIdx / 9) + 1;
                for (int i = 0; i < rows * 9; i++) {
                    int col = i % 9, row = i / 9;
                    // 9 columns on an 18-pixel pitch; the item sits 1 pixel inside its frame,
                    // starting at grid x1 + 1.
                    int sx  = gLeft + GRID_X1 + 1 + col * 18;
                    int sy  = yOff + row * 18;

                    if (sy + 18 > gTop + GRID_Y1 && sy < gTop + GRID_Y2) {
                        gfx.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF8B8B8B);
                        gfx.m_280509_(sx - 1, sy - 1, sx + 16, sy,      0xFF373737);
                        gfx.m_280509_(sx - 1, sy - 1, sx,      sy + 16, 0xFF373737);
                        gfx.m_280509_(sx,     sy + 16, sx + 17, sy + 17, 0xFFFFFFFF);
                        gfx.m_280509_(sx + 16, sy,      sx + 17, sy + 17, 0xFFFFFFFF);

                        CustomTabManager.SlotData slotData = cat.items().get(i);
                        // Slots with no data, or whose requiredFlag FeatureFlagManager does not
                        // report, leave an empty frame. They are never added to activeSlots, so
                        // they cannot be clicked or scrolled.
                        if (slotData != null && FeatureFlagManager.hasFlag(slotData.requiredFlag())) {
                            // Hangi slottayız ve alt index'i kaç?
                            String key = cat.name() + "_" + i;
                            int altIdx = slotAltIndices.getOrDefault(key, 0);

                            // Eğer alt index 0 ise ana eşya, değilse ilgili altlı eşya oynar
                            net.minecraft.world.item.Item currentItem = slotData.mainItem();
                            // A stored index outside 1..alts size falls back to the main item.
                            if (altIdx > 0 && altIdx <= slotData.alts().size()) {
                                currentItem = slotData.alts().get(altIdx - 1);
                            }

                            ItemStack stack = new ItemStack(currentItem);
                            gfx.m_280203_(stack, sx, sy);
                            gfx.m_280370_(mc.f_91062_, stack, sx, sy);
                            // The drawn stack itself is recorded, so a click gives exactly the
                            // item that is visible.
                            activeSlots.add(new ActiveSlot(sx, sy, cat, i, stack, slotData));

                            // Requiring the pointer to be inside the grid prevents a slot that is
                            // clipped at the grid edge from reacting outside the visible area.
                            // When several slots match, the last one wins.
                            boolean inGridBounds = mouseX >= gLeft + GRID_X1 && mouseX <= gLeft + GRID_X2 && mouseY >= gTop + GRID_Y1 && mouseY <= gTop + GRID_Y2;
                            if (inGridBounds && mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                                gfx.m_280509_(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
                                deferredTooltipStack = stack;
                                deferredHoveredSlotData = slotData; // UI için slot verilerini tut
                                deferredHoveredCatName = cat.name();
                                deferredHoveredSlotIdx = i;


                                deferredTooltipX = mouseX;
                                deferredTooltipY = mouseY;
                            }
                        }
                    }
                }
                // Block height is rows × 18 + 4; for example, 3 rows take 58 pixels.
                int rh = rows * 18 + 4;
                yOff  += rh;
                total += rh;
            }
        }

        // disableScissor -> m_280618_
        gfx.m_280618_();
        // Example: a total of 200 gives a limit of 200 − 92 = 108. Clamping here handles content
        // that shrank after a search or category change.
        maxScrollOffset = Math.max(0, total - (GRID_Y2 - GRID_Y1));
        if (scrollOffset > maxScrollOffset) scrollOffset = maxScrollOffset;

        gfx.m_280168_().m_85849_(); // popPose

        // Both tooltips are suppressed while carryingItem is true, meaning the menu's m_142621_
        // stack fails its m_41619_ check.
        boolean carryingItem = !mc.f_91074_.f_36096_.m_142621_().m_41619_();
        if (!deferredTooltipStack.m_41619_() && !carryingItem) {
            // Slots with alternates get the standard tooltip lines plus a blank line and a
            // position counter. The counter shows the stored index + 1 over 1 + the number of
            // alternates; for example, index 2 with 3 alternates shows 3/4.
            if (deferredHoveredSlotData != null && !deferredHoveredSlotData.alts().isEmpty()) {
                List<net.minecraft.network.chat.Component> tooltip = new ArrayList<>(net.minecraft.client.gui.screens.Screen.m_280152_(mc, deferredTooltipStack));
                String key = deferredHoveredCatName + "_" + deferredHoveredSlotIdx;
                int currentIdx = slotAltIndices.getOrDefault(key, 0) + 1;
                int totalItems = 1 + deferredHoveredSlotData.alts().size();
                tooltip.add(net.minecraft.network.chat.Component.m_237119_()); // empty line -> m_237119_()
                tooltip.add(net.minecraft.network.chat.Component.m_237113_("§8Scroll for alts (§7" + currentIdx + "§8/§7" + totalItems + "§8)"));
                gfx.renderTooltip(mc.f_91062_, tooltip, deferredTooltipStack.m_150921_(), deferredTooltipStack, deferredTooltipX, deferredTooltipY);
            } else {
                gfx.m_280153_(mc.f_91062_, deferredTooltipStack, deferredTooltipX, deferredTooltipY);
            }
        }

        // Shows the current category name.
        if (deferredBtnTooltip && !carryingItem) {
            // renderTooltip -> m_280677_
            gfx.m_280677_(mc.f_91062_, List.of(net.minecraft.network.chat.Component.m_237113_("§fCategory: §e" + currentCategory), net.minecraft.network.chat.Component.m_237113_("§7Left-click to cycle")), java.util.Optional.empty(), deferredBtnX, deferredBtnY);
        }
    }

    /**
     * Order matters: the search box gets the first chance to take the click, then the category
     * button, then the grid. Any click that misses the box removes its focus.
     */
    @SubscribeEvent
    public static void onMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) return;
        if (!isOurTab()) return;

        int gLeft = screen.getGuiLeft();
        int gTop  = screen.getGuiTop();
        double mx = event.getMouseX();
        double my = event.getMouseY();
        int btn   = event.getButton();

        Minecraft mc = Minecraft.m_91087_();

        if (searchBox != null) {
            if (searchBox.m_6375_(mx, my, btn)) { // mouseClicked -> m_6375_
                searchBox.m_93692_(true); // setFocused -> m_93692_
                event.setCanceled(true); // Kutu tıklandı, event iptal
                return;
            } else searchBox.m_93692_(false);
        }

        ResourceLocation activeTabLoc = getActiveTabLocation();

        if (btn == 0 && CustomTabManager.INSTANCE.getCategoriesForTab(activeTabLoc).size() > 1) {
            int bx = gLeft + 169, by = gTop + 1;
            // Only a left click on the button cycles categories, and the button exists only when
            // the tab has more than one category.
            if (mx >= bx && mx < bx + BTN_SIZE && my >= by && my < by + BTN_SIZE) {
                cycleCategory(activeTabLoc);
                event.setCanceled(true);
                return;
            }
        }

        boolean inGrid = mx >= gLeft + GRID_X1 && mx <= gLeft + GRID_X2
                && my >= gTop  + GRID_Y1 && my <= gTop  + GRID_Y2;

        // Slot hits use the 18×18 frame, from x − 1 to x + 17. Only the first matching entry of
        // activeSlots is acted on.
        if (inGrid) {
            for (ActiveSlot slot : activeSlots) {
                if (mx >= slot.x() - 1 && mx < slot.x() + 17 && my >= slot.y() - 1 && my < slot.y() + 17) {
                    ItemStack cursorItem = mc.f_91074_.f_36096_.m_142621_();
                    // A copy is taken so that changing its count never alters the stack stored in
                    // activeSlots.
                    ItemStack clickedItem = slot.stack().m_41777_();

                    if (btn == 2) {
                        // Middle-click: put a full stack on the cursor
                        clickedItem.m_41764_(clickedItem.m_41741_());
                        mc.f_91074_.f_36096_.m_142503_(clickedItem);
                    } else if (btn == 0) {
                        if (!cursorItem.m_41619_() && ItemStack.m_150942_(cursorItem, clickedItem)) {
                            if (cursorItem.m_41613_() < cursorItem.m_41741_()) cursorItem.m_41769_(1);
                        } else {
                            clickedItem.m_41764_(1);
                            mc.f_91074_.f_36096_.m_142503_(clickedItem);
                        }
                    } else if (btn == 1) {
                        if (!cursorItem.m_41619_() && ItemStack.m_150942_(cursorItem, clickedItem)) {
                            cursorItem.m_41774_(1);
                            if (cursorItem.m_41619_()) mc.f_91074_.f_36096_.m_142503_(ItemStack.f_41583_);
                        } else {
                            clickedItem.m_41764_(1);
                            mc.f_91074_.f_36096_.m_142503_(clickedItem);
                        }
                    }
                    event.setCanceled(true);
                    return;
                }
            }
            // A grid click that hits no slot clears the cursor stack. The event is cancelled
            // either way, so vanilla code never handles clicks inside the grid.
            if (!mc.f_91074_.f_36096_.m_142621_().m_41619_()) {
                mc.f_91074_.f_36096_.m_142503_(ItemStack.f_41583_);
            }
            event.setCanceled(true);
        }
    }

    /**
     * Releases inside the grid are cancelled to match the cancelled presses.
     */
    @SubscribeEvent
    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) return;
        if (!isOurTab()) return;

        double mx = event.getMouseX();
        double my = event.getMouseY();
        int gLeft = screen.getGuiLeft(), gTop = screen.getGuiTop();

        boolean inGrid = mx >= gLeft + GRID_X1 && mx <= gLeft + GRID_X2 && my >= gTop + GRID_Y1 && my <= gTop + GRID_Y2;
        if (inGrid) event.setCanceled(true);
    }

    /**
     * Ignored outside the grid. Over a slot with alternates, scrolling cycles its index modulo 1 +
     * alternates: a positive delta moves forward, and anything else moves back. For example, with
     * 2 alternates, scrolling down from 0 gives (0 − 1 + 3) % 3 = 2.
     */
    @SubscribeEvent
    public static void onMouseScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) return;
        if (!isOurTab()) return;

        Minecraft mc = Minecraft.m_91087_();
        double mx = event.getMouseX();
        double my = event.getMouseY();
        int gLeft = screen.getGuiLeft(), gTop = screen.getGuiTop();

        if (mx < gLeft + GRID_X1 || mx > gLeft + GRID_X2 || my < gTop + GRID_Y1 || my > gTop + GRID_Y2) return;

        for (ActiveSlot slot : activeSlots) {
            if (mx >= slot.x() - 1 && mx < slot.x() + 17 && my >= slot.y() - 1 && my < slot.y() + 17) {

                if (!slot.data().alts().isEmpty()) {
                    String key = slot.cat().name() + "_" + slot.slotIdx();
                    int currentIdx = slotAltIndices.getOrDefault(key, 0);
                    int totalItems = 1 + slot.data().alts().size(); // Ana eşya + Alt eşyalar

                    if (event.getScrollDelta() > 0) {
                        currentIdx = (currentIdx + 1) % totalItems;
                    } else {
                        currentIdx = (currentIdx - 1 + totalItems) % totalItems;
                    }

                    slotAltIndices.put(key, currentIdx);

                    if (mc.f_91074_ != null) {
                        // get() ile SoundEvent alınır
                        mc.f_91074_.m_5496_(SoundEvents.f_12490_.get(), 1.0F, 1.2F);
                    }

                    event.setCanceled(true);
                    return; // Alt eşyayı değiştirdik, scroll'a gerek yok, çıkıyoruz
                }
                // Only the first slot under the pointer is checked; one without alternates lets
                // scrolling move the grid.
                break; // Alt eşyası yoksa normal scroll devam etsin
            }
        }

        // Each unit of delta moves the grid by 18 pixels, one row: a delta of 1 subtracts 18
        // before clamping to 0..maxScrollOffset.
        scrollOffset -= (int) (event.getScrollDelta() * 18);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));
        event.setCanceled(true);
    }

    /**
     * Starts from every category of the tab, or only the selected one. A selected name missing
     * from the map yields an empty list. A non-empty query then keeps categories whose name
     * contains it, or in which any slot's main item registry id or display name contains it.
     * Alternates are not searched, and a matching category keeps all of its slots.
     */
    private static List<CustomTabManager.TabCategory> getVisibleCategories(ResourceLocation tabLoc, String query) {
        List<CustomTabManager.TabCategory> base = new ArrayList<>();
        java.util.Map<String, CustomTabManager.TabCategory> tabMap = CustomTabManager.INSTANCE.getCategoriesForTab(tabLoc);

        if (currentCategory.equals("All")) {
            base.addAll(tabMap.values());
        } else {
            CustomTabManager.TabCategory c = tabMap.get(currentCategory);
            if (c != null) base.add(c);
        }
        if (query.isEmpty()) return base;

        List<CustomTabManager.TabCategory> out = new ArrayList<>();
        for (CustomTabManager.TabCategory cat : base) {
            if (cat.name().toLowerCase().contains(query)) { out.add(cat); continue; }
            boolean any = cat.items().values().stream().anyMatch(slot -> {
                ResourceLocation rl = ForgeRegistries.ITEMS.getKey(slot.mainItem());
                String r = rl != null ? rl.toString() : "";
                String d = new ItemStack(slot.mainItem()).m_41786_().getString();
                return r.toLowerCase().contains(query) || d.toLowerCase().contains(query);
            });
            if (any) out.add(cat);
        }
        return out;
    }

    /**
     * The order is "All" followed by the map's key iteration order. A currentCategory missing from
     * the list gives index −1, which wraps to "All". The scroll is reset because the content
     * changes.
     */
    private static void cycleCategory(ResourceLocation tabLoc) {
        List<String> keys = new ArrayList<>();
        keys.add("All");
        keys.addAll(CustomTabManager.INSTANCE.getCategoriesForTab(tabLoc).keySet());
        if (keys.isEmpty()) return;
        currentCategory = keys.get((keys.indexOf(currentCategory) + 1) % keys.size());
        scrollOffset = 0;
    }
}
