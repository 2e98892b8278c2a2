/*
 * Draws configurable text on the HUD for each enabled instance of this ability on the local
 * player. The server-side tick does nothing. Each frame the Renderer reads the instance
 * properties, optionally builds a value string from CACHED_SCORES (looked up by objective name)
 * and from one tag in the player's persistent data, joins it to the text, parses a hex colour,
 * then translates, scales and draws. Entries are handled in ascending TRANSLATE z order. No state
 * is kept between frames apart from the shared CACHED_SCORES map, which is only read here.
 */
package net.jalsanex.corewithstuff.ability;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityUtil;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.threetag.palladium.util.property.SyncType;
import net.threetag.palladium.util.property.Vec3Property;

public class TextOverlayAbility extends Ability {

    // Global cache of scoreboard values read by the client-side renderer
    public static final Map<String, Integer> CACHED_SCORES = new HashMap<>();

    /**
     * Every property is synced with SyncType.SELF, which lets the client-side Renderer read the
     * values configured for the owning player.
     */
    public static final PalladiumProperty<String> TEXT = new StringProperty("text")
            .sync(SyncType.SELF).configurable("The text to display on screen");

    /**
     * Accepted forms are "RRGGBB" or "AARRGGBB", optionally prefixed by "#", "0x" or "0X". Parsing
     * happens at draw time, and a bad value falls back to opaque white.
     */
    public static final PalladiumProperty<String> COLOR = new StringProperty("color")
            .sync(SyncType.SELF).configurable("Text color in Hex (e.g., '#FFFFFF' or '#FFFF0000')");

    public static final PalladiumProperty<Boolean> SHADOW = new BooleanProperty("shadow")
            .sync(SyncType.SELF).configurable("Whether the text should have a drop shadow");

    /**
     * x and y are GUI pixel positions, or offsets when centring is on. z orders the entries and is
     * added to a base depth of 50.
     */
    public static final PalladiumProperty<Vec3> TRANSLATE = new Vec3Property("translate")
            .sync(SyncType.SELF).configurable("Translation (X, Y, Z) of the text. Z determines layering.");

    public static final PalladiumProperty<Float> SCALE = new FloatProperty("scale")
            .sync(SyncType.SELF).configurable("Scale multiplier for the text size");

    public static final PalladiumProperty<Boolean> CENTER_X = new BooleanProperty("center_x")
            .sync(SyncType.SELF).configurable("If true, centers the text horizontally (X translate acts as an offset)");

    public static final PalladiumProperty<Boolean> CENTER_Y = new BooleanProperty("center_y")
            .sync(SyncType.SELF).configurable("If true, centers the text vertically (Y translate acts as an offset)");

    // --- Scoreboard Properties ---
    public static final PalladiumProperty<Boolean> SHOW_SCOREBOARD = new BooleanProperty("show_scoreboard")
            .sync(SyncType.SELF).configurable("Enable scoreboard tracking");

    /**
     * The name is used as the key into CACHED_SCORES, not looked up on a live scoreboard.
     */
    public static final PalladiumProperty<String> SCOREBOARD_OBJ = new StringProperty("scoreboard_obj")
            .sync(SyncType.SELF).configurable("The name of the scoreboard objective to track");

    // --- Persistent Data Properties ---
    public static final PalladiumProperty<Boolean> SHOW_PROPERTY = new BooleanProperty("show_property")
            .sync(SyncType.SELF).configurable("Enable player NBT data tracking");

    /**
     * When this key is missing from persistent data the value shows as "0"; nothing is hidden.
     */
    public static final PalladiumProperty<String> PROPERTY_KEY = new StringProperty("property_key")
            .sync(SyncType.SELF).configurable("The NBT key to read from the player's persistent data");

    // --- Formatting Properties ---
    public static final PalladiumProperty<Boolean> VALUES_FIRST = new BooleanProperty("values_first")
            .sync(SyncType.SELF).configurable("If true, value appear BEFORE the text. If false, AFTER.");

    /**
     * The separator only appears when both the text and at least one tracked value are non-empty.
     */
    public static final PalladiumProperty<String> SEPARATOR = new StringProperty("separator")
            .sync(SyncType.SELF).configurable("String to put between the text and the tracked values (e.g., ': ' or ' - ')");

    /**
     * By default the text is plain white with a shadow at the origin, and no values are tracked.
     */
    public TextOverlayAbility() {
        this.withProperty(TEXT, "Overlay Text")
                .withProperty(COLOR, "#FFFFFF")
                .withProperty(SHADOW, true)
                .withProperty(TRANSLATE, Vec3.f_82478_)
                .withProperty(SCALE, 1.0F)
                .withProperty(CENTER_X, false)
                .withProperty(CENTER_Y, false)
                .withProperty(SHOW_SCOREBOARD, false)
                .withProperty(SCOREBOARD_OBJ, "")
                .withProperty(SHOW_PROPERTY, false)
                .withProperty(PROPERTY_KEY, "")
                .withProperty(VALUES_FIRST, false)
                .withProperty(SEPARATOR, ": ");
    }

    @Override
    public boolean isEffect() {
        return true;
    }

    @Override
    public String getDocumentationDescription() {
        return "Displays a highly customizable text overlay on the screen, capable of tracking scoreboard values and player NBT data.";
    }

    /**
     * Nothing runs on tick; the Renderer polls the enabled instances itself on every frame it is
     * called.
     */
    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // All rendering and data fetching is handled client-side
    }

    @OnlyIn(Dist.CLIENT)
    public static class Renderer implements IGuiOverlay {

        @Override
        public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTicks, int width, int height) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Without a local player and level there is nothing to read, so the overlay draws
            // nothing.
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;

            Collection<AbilityInstance> entries = AbilityUtil.getEnabledEntries(minecraft.f_91074_, CWSAbilities.TEXT_OVERLAY.get());
            if (entries.isEmpty()) return;

            Font font = minecraft.f_91062_;

            // Sorting by TRANSLATE z in ascending order draws low-z entries first; the z value
            // also moves each entry's depth further down.
            List<AbilityInstance> sortedEntries = entries.stream()
                    .sorted((a1, a2) -> Float.compare((float) a1.getProperty(TRANSLATE).f_82481_, (float) a2.getProperty(TRANSLATE).f_82481_))
                    .toList();

            for (AbilityInstance entry : sortedEntries) {
                // 1. Gather raw properties
                String baseText = entry.getProperty(TEXT);
                // Null text becomes "" so the isEmpty checks further down cannot throw.
                if (baseText == null) baseText = "";

                boolean showScore = entry.getProperty(SHOW_SCOREBOARD);
                String scoreObj = entry.getProperty(SCOREBOARD_OBJ);

                boolean showProp = entry.getProperty(SHOW_PROPERTY);
                String propKey = entry.getProperty(PROPERTY_KEY);

                boolean valuesFirst = entry.getProperty(VALUES_FIRST);
                String separator = entry.getProperty(SEPARATOR);

                // 2. Fetch Scoreboard Data from Global Cache
                String scoreStr = "";
                if (showScore && !scoreObj.isEmpty()) {
                    // An objective with no entry in CACHED_SCORES shows as "0" rather than being
                    // left out.
                    int val = CACHED_SCORES.getOrDefault(scoreObj, 0);
                    scoreStr = String.valueOf(val);
                }

                // 3. Fetch NBT Data from Player
                String propStr = "";
                if (showProp && !propKey.isEmpty()) {
                    if (minecraft.f_91074_.getPersistentData().m_128441_(propKey)) {
                        Tag tag = minecraft.f_91074_.getPersistentData().m_128423_(propKey);
                        // A key that is present but gives a null tag leaves propStr empty. Only a
                        // missing key gives the "0" default.
                        if (tag != null) propStr = tag.m_7916_();
                    } else {
                        propStr = "0"; // Defaults to 0 if the NBT value hasn't been initialized
                    }
                }

                // 4. Combine Dynamic Values
                String dynamicValues = "";
                if (!scoreStr.isEmpty()) dynamicValues += scoreStr;
                if (!propStr.isEmpty()) {
                    // Both values are joined with " | ": a score of 12 and a tag of 3 give "12 |
                    // 3".
                    if (!dynamicValues.isEmpty()) dynamicValues += " | ";
                    dynamicValues += propStr;
                }

                // 5. Build Final Text String
                String finalText;
                // With text "Power", separator ": " and values "12 | 3", the result is "Power: 12
                // | 3". When VALUES_FIRST is true it is "12 | 3: Power". When either side is empty
                // the other side is used alone, with no separator.
                if (baseText.isEmpty()) {
                    finalText = dynamicValues;
                } else if (dynamicValues.isEmpty()) {
                    finalText = baseText;
                } else {
                    if (valuesFirst) {
                        finalText = dynamicValues + separator + baseText;
                    } else {
                        finalText = baseText + separator + dynamicValues;
                    }
                }

                // If the text is entirely empty, skip rendering it
                if (finalText.isEmpty()) continue;

                // 6. Parse Color Hex
                String hexString = entry.getProperty(COLOR);
                // Opaque white is the fallback whenever COLOR is null, empty or fails to parse,
                // because the catch leaves this value unchanged.
                int color = 0xFFFFFFFF;
                if (hexString != null && !hexString.isEmpty()) {
                    try {
                        if (hexString.startsWith("#")) hexString = hexString.substring(1);
                        else if (hexString.startsWith("0x") || hexString.startsWith("0X")) hexString = hexString.substring(2);

                        // Parsing as a long lets eight-digit values above 7FFFFFFF through, and
                        // the int cast keeps the low 32 bits, so "FFFF0000" becomes 0xFFFF0000.
                        color = (int) Long.parseLong(hexString, 16);
                        // Short forms get full alpha: "#FF0000" parses to 0x00FF0000 and becomes
                        // 0xFFFF0000. An eight-digit "00FF0000" keeps alpha 0 because its length
                        // is over 6.
                        if (hexString.length() <= 6 && (color & 0xFF000000) == 0) {
                            color |= 0xFF000000;
                        }
                    } catch (NumberFormatException ignored) {}
                }

                // 7. Calculate Position and Scale
                boolean shadow = entry.getProperty(SHADOW);
                Vec3 translate = entry.getProperty(TRANSLATE);
                float scale = entry.getProperty(SCALE);
                boolean centerX = entry.getProperty(CENTER_X);
                boolean centerY = entry.getProperty(CENTER_Y);

                float renderX = (float) translate.f_82479_;
                float renderY = (float) translate.f_82480_;

                if (centerX) {
                    // Centring is measured on the scaled width. With a width of 320 and text 100
                    // pixels wide at scale 2, 160 - 100 = 60 is added to the X offset.
                    renderX += (width / 2.0f) - (font.m_92895_(finalText) * scale / 2.0f);
                }
                if (centerY) {
                    // Vertical centring uses font.f_92710_ times the scale, the same way the width
                    // is used above.
                    renderY += (height / 2.0f) - (font.f_92710_ * scale / 2.0f);
                }

                // 8. Render Matrix Pipeline
                guiGraphics.m_280168_().m_85836_();
                // Depth is TRANSLATE z plus 50.0, so an entry with z = 0 sits at 50.
                guiGraphics.m_280168_().m_85837_(renderX, renderY, translate.f_82481_ + 50.0);
                // Scaling comes after the translation, so renderX and renderY stay in unscaled GUI
                // pixels and the text grows outward from that point. z is left at 1.0.
                guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);

                // Reset shader color before drawing
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                // Blending is enabled so the alpha byte of the parsed colour takes effect when the
                // text is drawn.
                RenderSystem.enableBlend();

                // Drawing at 0,0 relies on the translation above for all positioning.
                guiGraphics.m_280056_(font, finalText, 0, 0, color, shadow);

                RenderSystem.disableBlend();
                guiGraphics.m_280168_().m_85849_();
            }
        }
    }
}
