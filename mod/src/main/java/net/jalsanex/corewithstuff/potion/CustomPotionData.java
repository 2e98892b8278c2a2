/*
 * Holds one potion definition as filled in by Gson. Any field missing from the JSON keeps the
 * default shown here. Durations are in ticks, and the lists default to empty so the effect and
 * loader can iterate them without null checks.
 */
package net.jalsanex.corewithstuff.potion;

import java.util.ArrayList;
import java.util.List;

public class CustomPotionData {
    /**
     * transient keeps Gson from reading it; the loader always overwrites it with the namespace
     * folder's name.
     */
    public transient String namespace = "corewithstuff";
    public String id = "custom_potion";
    public String color = "#FFFFFF";
    public boolean isBeneficial = true;
    public int duration = 3600; // Standard süre (3:00)
    public int amplifier = 0;

    // Long (Uzatılmış) Versiyon
    public boolean hasLongVersion = false;
    public int longDuration = 9600; // 8:00

    // Strong (Güçlendirilmiş) Versiyon
    public boolean hasStrongVersion = false;
    public int strongDuration = 1800; // 1:30
    public int strongAmplifier = 1; // Genelde strong versiyonlar level atlatır

    public List<String> onApplyCommands = new ArrayList<>();
    public List<String> onTickCommands = new ArrayList<>();
    public List<String> onRemoveCommands = new ArrayList<>();
    public List<AttributeData> attributes = new ArrayList<>();

    /**
     * attribute is an attribute registry id string, and operation is matched by the loader's
     * getOp, which falls back to addition.
     */
    public static class AttributeData {
        public String attribute = "";
        public double amount = 0.0;
        public String operation = "addition";
    }
}
