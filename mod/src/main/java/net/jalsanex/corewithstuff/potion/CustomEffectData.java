/*
 * Gson data object for one custom effect definition. Field initializers act as defaults for keys a
 * JSON file omits, and @SerializedName accepts snake_case, camelCase and some shorter spellings of
 * the same key.
 */
package net.jalsanex.corewithstuff.potion;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomEffectData {
    /**
     * Marked transient, so Gson never reads or writes it. It stays "corewithstuff" unless code
     * assigns it after parsing.
     */
    public transient String namespace = "corewithstuff";
    public String id = "";
    public String color = "#FFFFFF";
    public String category = "";
    /**
     * Boxed Boolean, unlike the other flags, so an explicit JSON null leaves it null rather than
     * false.
     */
    @SerializedName(value = "beneficial", alternate = {"isBeneficial", "is_beneficial"})
    public Boolean beneficial = Boolean.TRUE;
    @SerializedName(value = "instant", alternate = {"isInstant", "is_instant"})
    public boolean instant = false;
    @SerializedName(value = "tick_interval", alternate = "tickInterval")
    public int tickInterval = 1;
    @SerializedName(value = "command_permission_level", alternate = {"commandPermissionLevel", "permission_level"})
    public int commandPermissionLevel = 2;
    @SerializedName(value = "silent_commands", alternate = "silentCommands")
    public boolean silentCommands = true;
    @SerializedName(value = "on_apply_commands", alternate = "onApplyCommands")
    public List<String> onApplyCommands = new ArrayList<>();
    @SerializedName(value = "on_tick_commands", alternate = "onTickCommands")
    public List<String> onTickCommands = new ArrayList<>();
    @SerializedName(value = "on_remove_commands", alternate = "onRemoveCommands")
    public List<String> onRemoveCommands = new ArrayList<>();

    public List<AttributeData> attributes = new ArrayList<>();

    /**
     * One attribute change, with the attribute id, an amount and an operation name. The operation
     * defaults to "addition" when omitted.
     */
    public static class AttributeData {
        public String attribute = "";
        public double amount = 0.0D;
        public String operation = "addition";
    }
}
