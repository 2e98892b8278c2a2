package net.jalsanex.corewithstuff.gui.data;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Gson target for "cws_menu" JSON, and field names are the keys. Absent primitive fields become 0
 * or false. The Boolean fields stay null, so "absent" can be told apart from "false".
 */
public class GuiDefinition {

    public ResourceLocation background;
    public int width;
    public int height;

    public String type;
    public Map<String, CustomSlot> slots;
    public boolean render_entity;
    public EntitySettings entity_settings;
    public boolean store_items;

    public Boolean per_player;
    public Boolean show_title;
    public Boolean show_inventory_title;

    public PlayerInventorySettings player_inventory;

    public static class CustomSlot {
        public int x;
        public int y;
        public boolean limit_items;
        public List<ResourceLocation> items;
    }

    public static class EntitySettings {
        public String type;
        public int size;
        public int[] position;
        public boolean mouse_follow;
    }

    public static class PlayerInventorySettings {
        public Boolean show_main;
        public int[] main_pos;
        public Boolean show_hotbar;
        public int[] hotbar_pos;
    }
}
