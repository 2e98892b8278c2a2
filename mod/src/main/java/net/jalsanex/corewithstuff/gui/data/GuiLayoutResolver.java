/*
 * Turns stored GUI control data into on-screen rectangles and back, and gives one type-independent
 * way to read and write the properties that six control kinds share. Each control arrives as a
 * plain Object and is dispatched by instanceof. Unrecognized objects get defaults (position 0,
 * size 1, top_left anchor, no group), and the setters leave them untouched. resolve normalizes the
 * anchor, measures the control, places it relative to the definition's width and height, then adds
 * the group offset. rawXForVisual and rawYForVisual undo those steps so a position seen on screen
 * can be stored back. The group lookup also feeds z order, runtime visibility and editor locking.
 */
package net.jalsanex.corewithstuff.gui.data;

import java.util.Locale;

/**
 * Holds only static methods; the private constructor below prevents instances.
 */
public final class GuiLayoutResolver {
    private GuiLayoutResolver() {
    }

    /**
     * Final drawn box in the definition's coordinate space with the group offset already added;
     * when built by resolve, width and height are at least 1.
     */
    public record Rect(int x, int y, int width, int height) {
    }

    /**
     * Raw x and y count from the anchored edge, so for a right anchor rawX is the gap between the
     * control's right edge and the definition's right edge. Example: definition width 176, button
     * width 20, anchor "bottom-right", rawX 4 gives 176 - 4 - 20 = 152, and a group offset_x of 10
     * then makes 162.
     */
    public static Rect resolve(GuiDefinition definition, Object control) {
        int rawX = rawX(control);
        int rawY = rawY(control);
        // This is a second floor, since width() and height() already return at least 1 in every
        // case.
        int width = Math.max(1, width(control));
        int height = Math.max(1, height(control));
        String anchor = normalize(anchor(control));

        // A centred control puts its middle at the definition's middle plus rawX, and both halves
        // use integer division: with definition width 175 and control width 19 the result is 87 +
        // rawX - 9.
        int x = switch (horizontal(anchor)) {
            case "center" -> definition.width / 2 + rawX - width / 2;
            case "right" -> definition.width - rawX - width;
            default -> rawX;
        };
        int y = switch (vertical(anchor)) {
            case "center" -> definition.height / 2 + rawY - height / 2;
            case "bottom" -> definition.height - rawY - height;
            default -> rawY;
        };

        // The group offset is added after anchoring, so it moves the control by absolute pixels
        // whatever its anchor. A missing or unknown group leaves the position unchanged.
        GuiDefinition.GuiGroup group = group(definition, groupId(control));
        if (group != null) {
            x += group.offset_x;
            y += group.offset_y;
        }
        return new Rect(x, y, width, height);
    }

    /**
     * Reverses resolve's horizontal step by removing the group offset and then solving the anchor
     * formula for rawX. Passing the same width that resolve used makes the halves cancel. Example:
     * center anchor, definition width 176, width 20 and visualX 98 with no group give 98 - 88 + 10
     * = 20, and resolve maps that back to 88 + 20 - 10 = 98.
     */
    public static int rawXForVisual(GuiDefinition definition, Object control, int visualX, int width) {
        GuiDefinition.GuiGroup group = group(definition, groupId(control));
        int localX = visualX - (group == null ? 0 : group.offset_x);
        return switch (horizontal(normalize(anchor(control)))) {
            case "center" -> localX - definition.width / 2 + width / 2;
            case "right" -> definition.width - localX - width;
            default -> localX;
        };
    }

    /**
     * Vertical counterpart of rawXForVisual; with a bottom anchor, definition height 166, height
     * 18 and visualY 140 give 166 - 140 - 18 = 8.
     */
    public static int rawYForVisual(GuiDefinition definition, Object control, int visualY, int height) {
        GuiDefinition.GuiGroup group = group(definition, groupId(control));
        int localY = visualY - (group == null ? 0 : group.offset_y);
        return switch (vertical(normalize(anchor(control)))) {
            case "center" -> localY - definition.height / 2 + height / 2;
            case "bottom" -> definition.height - localY - height;
            default -> localY;
        };
    }

    /**
     * The group's z_index is added to the control's own value, so a control at 2 in a group at 5
     * sorts at 7.
     */
    public static int zIndex(GuiDefinition definition, Object control) {
        GuiDefinition.GuiGroup group = group(definition, groupId(control));
        return z(control) + (group == null ? 0 : group.z_index);
    }

    /**
     * Depends only on the group; a control's own editor_hidden flag plays no part here. A null
     * visible counts as shown, and only an explicit false hides the control.
     */
    public static boolean runtimeVisible(GuiDefinition definition, Object control) {
        GuiDefinition.GuiGroup group = group(definition, groupId(control));
        return group == null || !Boolean.FALSE.equals(group.visible);
    }

    /**
     * Hiding in the editor is per control only: the definition is unused and the group is not
     * consulted, unlike editorLocked.
     */
    public static boolean editorHidden(GuiDefinition definition, Object control) {
        return hidden(control);
    }

    /**
     * Locking is inherited: the control is locked if either its own flag or its group's
     * editor_locked is true.
     */
    public static boolean editorLocked(GuiDefinition definition, Object control) {
        GuiDefinition.GuiGroup group = group(definition, groupId(control));
        return locked(control) || (group != null && Boolean.TRUE.equals(group.editor_locked));
    }

    /**
     * Gives the trimmed id, or "" for a null id or an unrecognized object. Since group() rejects
     * blank ids, "" means ungrouped.
     */
    public static String groupId(Object control) {
        if (control instanceof GuiDefinition.CustomSlot slot) return safe(slot.group);
        if (control instanceof GuiDefinition.CustomButton button) return safe(button.group);
        if (control instanceof GuiDefinition.CustomSlider slider) return safe(slider.group);
        if (control instanceof GuiDefinition.CustomText text) return safe(text.group);
        if (control instanceof GuiDefinition.CustomImage image) return safe(image.group);
        if (control instanceof GuiDefinition.CustomProgressBar bar) return safe(bar.group);
        return "";
    }

    /**
     * The result is not normalized. A known control with a null anchor gives "", and unknown
     * objects give "top_left"; both become top_left once passed through normalize.
     */
    public static String anchor(Object control) {
        if (control instanceof GuiDefinition.CustomSlot slot) return safe(slot.anchor);
        if (control instanceof GuiDefinition.CustomButton button) return safe(button.anchor);
        if (control instanceof GuiDefinition.CustomSlider slider) return safe(slider.anchor);
        if (control instanceof GuiDefinition.CustomText text) return safe(text.anchor);
        if (control instanceof GuiDefinition.CustomImage image) return safe(image.anchor);
        if (control instanceof GuiDefinition.CustomProgressBar bar) return safe(bar.anchor);
        return "top_left";
    }

    /**
     * Slots carry no appearance, so they fall through to null just like unrecognized objects.
     */
    public static GuiDefinition.ControlAppearance appearance(Object control) {
        if (control instanceof GuiDefinition.CustomButton button) return button.appearance;
        if (control instanceof GuiDefinition.CustomSlider slider) return slider.appearance;
        if (control instanceof GuiDefinition.CustomText text) return text.appearance;
        if (control instanceof GuiDefinition.CustomImage image) return image.appearance;
        if (control instanceof GuiDefinition.CustomProgressBar bar) return bar.appearance;
        return null;
    }

    /**
     * As with appearance, slots and unrecognized objects give null.
     */
    public static GuiDefinition.GuiAnimation animation(Object control) {
        if (control instanceof GuiDefinition.CustomButton button) return button.animation;
        if (control instanceof GuiDefinition.CustomSlider slider) return slider.animation;
        if (control instanceof GuiDefinition.CustomText text) return text.animation;
        if (control instanceof GuiDefinition.CustomImage image) return image.animation;
        if (control instanceof GuiDefinition.CustomProgressBar bar) return bar.animation;
        return null;
    }

    /**
     * Stores the normalized form, so any spelling that normalize accepts is saved in canonical
     * shape.
     */
    public static void setAnchor(Object control, String value) {
        String anchor = normalize(value);
        if (control instanceof GuiDefinition.CustomSlot slot) slot.anchor = anchor;
        else if (control instanceof GuiDefinition.CustomButton button) button.anchor = anchor;
        else if (control instanceof GuiDefinition.CustomSlider slider) slider.anchor = anchor;
        else if (control instanceof GuiDefinition.CustomText text) text.anchor = anchor;
        else if (control instanceof GuiDefinition.CustomImage image) image.anchor = anchor;
        else if (control instanceof GuiDefinition.CustomProgressBar bar) bar.anchor = anchor;
    }

    /**
     * The value is trimmed before it is stored, and null becomes "", which makes the control
     * ungrouped.
     */
    public static void setGroup(Object control, String value) {
        String group = safe(value);
        if (control instanceof GuiDefinition.CustomSlot slot) slot.group = group;
        else if (control instanceof GuiDefinition.CustomButton button) button.group = group;
        else if (control instanceof GuiDefinition.CustomSlider slider) slider.group = group;
        else if (control instanceof GuiDefinition.CustomText text) text.group = group;
        else if (control instanceof GuiDefinition.CustomImage image) image.group = group;
        else if (control instanceof GuiDefinition.CustomProgressBar bar) bar.group = group;
    }

    public static void setZIndex(Object control, int value) {
        if (control instanceof GuiDefinition.CustomSlot slot) slot.z_index = value;
        else if (control instanceof GuiDefinition.CustomButton button) button.z_index = value;
        else if (control instanceof GuiDefinition.CustomSlider slider) slider.z_index = value;
        else if (control instanceof GuiDefinition.CustomText text) text.z_index = value;
        else if (control instanceof GuiDefinition.CustomImage image) image.z_index = value;
        else if (control instanceof GuiDefinition.CustomProgressBar bar) bar.z_index = value;
    }

    public static void setEditorLocked(Object control, boolean value) {
        if (control instanceof GuiDefinition.CustomSlot slot) slot.editor_locked = value;
        else if (control instanceof GuiDefinition.CustomButton button) button.editor_locked = value;
        else if (control instanceof GuiDefinition.CustomSlider slider) slider.editor_locked = value;
        else if (control instanceof GuiDefinition.CustomText text) text.editor_locked = value;
        else if (control instanceof GuiDefinition.CustomImage image) image.editor_locked = value;
        else if (control instanceof GuiDefinition.CustomProgressBar bar) bar.editor_locked = value;
    }

    public static void setEditorHidden(Object control, boolean value) {
        if (control instanceof GuiDefinition.CustomSlot slot) slot.editor_hidden = value;
        else if (control instanceof GuiDefinition.CustomButton button) button.editor_hidden = value;
        else if (control instanceof GuiDefinition.CustomSlider slider) slider.editor_hidden = value;
        else if (control instanceof GuiDefinition.CustomText text) text.editor_hidden = value;
        else if (control instanceof GuiDefinition.CustomImage image) image.editor_hidden = value;
        else if (control instanceof GuiDefinition.CustomProgressBar bar) bar.editor_hidden = value;
    }

    /**
     * Returns the stored offset as it is, with no anchor or group applied, and 0 for unrecognized
     * objects.
     */
    public static int rawX(Object control) {
        if (control instanceof GuiDefinition.CustomSlot slot) return slot.x;
        if (control instanceof GuiDefinition.CustomButton button) return button.x;
        if (control instanceof GuiDefinition.CustomSlider slider) return slider.x;
        if (control instanceof GuiDefinition.CustomText text) return text.x;
        if (control instanceof GuiDefinition.CustomImage image) return image.x;
        if (control instanceof GuiDefinition.CustomProgressBar bar) return bar.x;
        return 0;
    }

    public static int rawY(Object control) {
        if (control instanceof GuiDefinition.CustomSlot slot) return slot.y;
        if (control instanceof GuiDefinition.CustomButton button) return button.y;
        if (control instanceof GuiDefinition.CustomSlider slider) return slider.y;
        if (control instanceof GuiDefinition.CustomText text) return text.y;
        if (control instanceof GuiDefinition.CustomImage image) return image.y;
        if (control instanceof GuiDefinition.CustomProgressBar bar) return bar.y;
        return 0;
    }

    /**
     * Applies per-type minimums: slots are always 18, buttons at least 16, text at least 8 and
     * progress bars at least 2. Sliders depend on orientation, at least 20 when vertical and 32
     * when horizontal, so a horizontal slider stored with width 10 reports 32.
     */
    public static int width(Object control) {
        if (control instanceof GuiDefinition.CustomSlot) return 18;
        if (control instanceof GuiDefinition.CustomButton button) return Math.max(16, button.width);
        if (control instanceof GuiDefinition.CustomSlider slider) return Math.max(slider.vertical() ? 20 : 32, slider.width);
        if (control instanceof GuiDefinition.CustomText text) return Math.max(8, text.width);
        if (control instanceof GuiDefinition.CustomImage image) return Math.max(1, image.width);
        if (control instanceof GuiDefinition.CustomProgressBar bar) return Math.max(2, bar.width);
        return 1;
    }

    /**
     * Mirrors width(): slots are 18, and text is always 10 high whatever is stored. Buttons are at
     * least 12, and sliders at least 32 when vertical and 20 otherwise.
     */
    public static int height(Object control) {
        if (control instanceof GuiDefinition.CustomSlot) return 18;
        if (control instanceof GuiDefinition.CustomButton button) return Math.max(12, button.height);
        if (control instanceof GuiDefinition.CustomSlider slider) return Math.max(slider.vertical() ? 32 : 20, slider.height);
        if (control instanceof GuiDefinition.CustomText) return 10;
        if (control instanceof GuiDefinition.CustomImage image) return Math.max(1, image.height);
        if (control instanceof GuiDefinition.CustomProgressBar bar) return Math.max(2, bar.height);
        return 1;
    }

    /**
     * Gives the control's own z_index before the group's is added.
     */
    private static int z(Object control) {
        if (control instanceof GuiDefinition.CustomSlot slot) return slot.z_index;
        if (control instanceof GuiDefinition.CustomButton button) return button.z_index;
        if (control instanceof GuiDefinition.CustomSlider slider) return slider.z_index;
        if (control instanceof GuiDefinition.CustomText text) return text.z_index;
        if (control instanceof GuiDefinition.CustomImage image) return image.z_index;
        if (control instanceof GuiDefinition.CustomProgressBar bar) return bar.z_index;
        return 0;
    }

    /**
     * Boolean.TRUE.equals makes a null flag read as not hidden.
     */
    private static boolean hidden(Object control) {
        if (control instanceof GuiDefinition.CustomSlot slot) return Boolean.TRUE.equals(slot.editor_hidden);
        if (control instanceof GuiDefinition.CustomButton button) return Boolean.TRUE.equals(button.editor_hidden);
        if (control instanceof GuiDefinition.CustomSlider slider) return Boolean.TRUE.equals(slider.editor_hidden);
        if (control instanceof GuiDefinition.CustomText text) return Boolean.TRUE.equals(text.editor_hidden);
        if (control instanceof GuiDefinition.CustomImage image) return Boolean.TRUE.equals(image.editor_hidden);
        if (control instanceof GuiDefinition.CustomProgressBar bar) return Boolean.TRUE.equals(bar.editor_hidden);
        return false;
    }

    /**
     * A null flag reads as not locked, as in hidden().
     */
    private static boolean locked(Object control) {
        if (control instanceof GuiDefinition.CustomSlot slot) return Boolean.TRUE.equals(slot.editor_locked);
        if (control instanceof GuiDefinition.CustomButton button) return Boolean.TRUE.equals(button.editor_locked);
        if (control instanceof GuiDefinition.CustomSlider slider) return Boolean.TRUE.equals(slider.editor_locked);
        if (control instanceof GuiDefinition.CustomText text) return Boolean.TRUE.equals(text.editor_locked);
        if (control instanceof GuiDefinition.CustomImage image) return Boolean.TRUE.equals(image.editor_locked);
        if (control instanceof GuiDefinition.CustomProgressBar bar) return Boolean.TRUE.equals(bar.editor_locked);
        return false;
    }

    /**
     * Returns null for a null definition, a null group map, a blank id, or an id that is not in
     * the map. Callers treat null as no offset, no extra z, visible and unlocked.
     */
    private static GuiDefinition.GuiGroup group(GuiDefinition definition, String groupId) {
        if (definition == null || definition.groups == null || groupId.isBlank()) return null;
        return definition.groups.get(groupId);
    }

    // Normalized anchors are "<vertical>_<horizontal>" or plain "center".
    private static String horizontal(String anchor) {
        // With normalize's output, "top_center" gives center, "center_left" gives left, and plain
        // "center" gives center.
        if (anchor.endsWith("_right") || anchor.equals("right")) return "right";
        if (anchor.endsWith("_center") || anchor.equals("center")) return "center";
        return "left";
    }

    private static String vertical(String anchor) {
        // "center_left" and "center_right" start with center, so they are centred vertically,
        // while "top_center" falls through to top.
        if (anchor.startsWith("bottom") || anchor.equals("bottom")) return "bottom";
        if (anchor.startsWith("center") || anchor.equals("center")) return "center";
        return "top";
    }

    /**
     * The key is trimmed, lowercased with Locale.ROOT so the default locale cannot change the
     * result, and hyphens and spaces become underscores. For example, "Right Bottom" becomes
     * "right_bottom" and then "bottom_right". Both word orders are accepted, and "middle" is an
     * alias for center.
     */
    private static String normalize(String value) {
        String key = safe(value).toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return switch (key) {
            case "top", "left", "top_left" -> "top_left";
            case "top_center", "center_top" -> "top_center";
            case "top_right", "right_top" -> "top_right";
            case "center_left", "left_center" -> "center_left";
            case "center", "middle" -> "center";
            case "center_right", "right_center" -> "center_right";
            case "bottom_left", "left_bottom" -> "bottom_left";
            case "bottom_center", "center_bottom" -> "bottom_center";
            case "bottom_right", "right_bottom" -> "bottom_right";
            // Any other key, including "", a lone "right" and a lone "bottom", becomes top_left.
            default -> "top_left";
        };
    }

    /**
     * Turns null into "" so callers can call isBlank, toLowerCase and equals without null checks.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
