/*
 * Builds two static tables at class load that map bind names to GLFW key codes and mouse-button
 * indices. Forward lookups upper-case the name with Locale.ROOT, so "a" and "A" resolve alike.
 * Reverse lookups scan a whole table and return every name bound to a code. One code can therefore
 * give several names: GLFW_KEY_KP_MULTIPLY gives both "NUMPAD_MULTIPLY" and "*", in HashMap
 * iteration order, which is unspecified.
 */
package net.jalsanex.corewithstuff.client.input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class CWSKeyMapper {

    private static final Map<String, Integer> KEY_MAP = new HashMap<>();
    private static final Map<String, Integer> MOUSE_MAP = new HashMap<>();

    static {
        // Numbers
        for (int i = 0; i <= 9; i++) {
            // GLFW's digit and keypad codes are consecutive, so i = 7 gives GLFW_KEY_0 + 7 for "7"
            // and GLFW_KEY_KP_0 + 7 for "NUMPAD_7".
            KEY_MAP.put(String.valueOf(i), GLFW.GLFW_KEY_0 + i);
            KEY_MAP.put("NUMPAD_" + i, GLFW.GLFW_KEY_KP_0 + i);
        }

        // F keys
        for (int i = 1; i <= 25; i++) {
            // F-key codes are consecutive from F1, so i = 12 gives GLFW_KEY_F1 + 11, which is F12.
            KEY_MAP.put("F" + i, GLFW.GLFW_KEY_F1 + (i - 1));
        }

        // Basic keys
        KEY_MAP.put("LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT);
        KEY_MAP.put("RIGHT_SHIFT", GLFW.GLFW_KEY_RIGHT_SHIFT);
        KEY_MAP.put("LEFT_ALT", GLFW.GLFW_KEY_LEFT_ALT);
        KEY_MAP.put("RIGHT_ALT", GLFW.GLFW_KEY_RIGHT_ALT);
        KEY_MAP.put("LEFT_CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL);
        KEY_MAP.put("RIGHT_CONTROL", GLFW.GLFW_KEY_RIGHT_CONTROL);
        KEY_MAP.put("TAB", GLFW.GLFW_KEY_TAB);
        KEY_MAP.put("ESCAPE", GLFW.GLFW_KEY_ESCAPE);
        KEY_MAP.put("SPACE", GLFW.GLFW_KEY_SPACE);
        KEY_MAP.put("INSERT", GLFW.GLFW_KEY_INSERT);
        KEY_MAP.put("DELETE", GLFW.GLFW_KEY_DELETE);
        KEY_MAP.put("HOME", GLFW.GLFW_KEY_HOME);
        KEY_MAP.put("END", GLFW.GLFW_KEY_END);

        // Page Up / Down
        KEY_MAP.put("PAGE_UP", GLFW.GLFW_KEY_PAGE_UP);
        KEY_MAP.put("PAGE_DOWN", GLFW.GLFW_KEY_PAGE_DOWN);

        // Arrow keys
        KEY_MAP.put("UP", GLFW.GLFW_KEY_UP);
        KEY_MAP.put("DOWN", GLFW.GLFW_KEY_DOWN);
        KEY_MAP.put("LEFT", GLFW.GLFW_KEY_LEFT);
        KEY_MAP.put("RIGHT", GLFW.GLFW_KEY_RIGHT);

        // Numpad operators
        KEY_MAP.put("NUMPAD_ADD", GLFW.GLFW_KEY_KP_ADD);
        KEY_MAP.put("NUMPAD_SUBTRACT", GLFW.GLFW_KEY_KP_SUBTRACT);
        KEY_MAP.put("NUMPAD_MULTIPLY", GLFW.GLFW_KEY_KP_MULTIPLY);
        KEY_MAP.put("NUMPAD_DIVIDE", GLFW.GLFW_KEY_KP_DIVIDE);
        KEY_MAP.put("NUMPAD_ENTER", GLFW.GLFW_KEY_KP_ENTER);

        // Letters
        for (char c = 'A'; c <= 'Z'; c++) {
            // Letter codes run A to Z consecutively; for example 'C' gives GLFW_KEY_A + 2.
            KEY_MAP.put(String.valueOf(c), GLFW.GLFW_KEY_A + (c - 'A'));
        }

        // Turkish ğ (GLFW_KEY_LEFT_BRACKET ile aynı fiziksel tuş)
        KEY_MAP.put("Ğ", GLFW.GLFW_KEY_LEFT_BRACKET);

        // Special symbols
        KEY_MAP.put("*", GLFW.GLFW_KEY_KP_MULTIPLY);

        // Mouse buttons
        MOUSE_MAP.put("MOUSE_LEFT", 0);
        MOUSE_MAP.put("MOUSE_RIGHT", 1);
        MOUSE_MAP.put("MOUSE_MIDDLE", 2);
        MOUSE_MAP.put("MOUSE_4", 3);
        MOUSE_MAP.put("MOUSE_5", 4);
    }

    /**
     * Returns null for an unknown name; a null argument throws. Locale.ROOT avoids locale-specific
     * casing, where a Turkish locale would turn "i" into a dotted capital that is not a key here.
     */
    public static Integer getKeyCode(String key) {
        return KEY_MAP.get(key.toUpperCase(Locale.ROOT));
    }

    public static Integer getMouseButton(String button) {
        return MOUSE_MAP.get(button.toUpperCase(Locale.ROOT));
    }

    /**
     * Reverse lookup — used for key trigger registry
     */
    public static List<String> getKeyBindsForKeyCode(int keyCode) {

        // Returns an empty list when no name has the code, so the input handler simply loops zero
        // times.
        List<String> binds = new ArrayList<>();

        for (Map.Entry<String, Integer> entry : KEY_MAP.entrySet()) {
            // The stored Integer is unboxed, so this is a numeric comparison, not a reference
            // check.
            if (entry.getValue() == keyCode) {
                binds.add(entry.getKey());
            }
        }

        return binds;
    }

    public static List<String> getKeyBindsForMouseCode(int mouseCode) {

        List<String> binds = new ArrayList<>();

        for (Map.Entry<String, Integer> entry : MOUSE_MAP.entrySet()) {
            if (entry.getValue() == mouseCode) {
                binds.add(entry.getKey());
            }
        }

        return binds;
    }
}
