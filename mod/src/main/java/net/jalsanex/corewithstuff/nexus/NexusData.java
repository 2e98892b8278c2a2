/*
 * Plain data holders that Gson fills from each nexus JSON file, so field names must match the JSON
 * keys exactly. A nexus carries slot and storage counts, an optional base power restored on
 * detransform, and a map of powers, each with its own delay, time limit, unlock requirements,
 * unlock actions and optional sounds.
 */
package net.jalsanex.corewithstuff.nexus;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class NexusData {
    public String id;
    public int storage_amount;
    public int slot_amount;
    public String base_nexus_power;
    public boolean keep_player_data;
    public Map<String, NexusPower> powers;

    public static class NexusPower {
        public ResourceLocation power_id;
        public String title;
        public String description;
        public int time_limit;
        /**
         * A power whose JSON omits transform_delay keeps 20 ticks; a value of 0 or below makes
         * NexusTransformHelper.transform apply at once.
         */
        public int transform_delay = 20;
        public Requirements requirements;
        public List<String> on_unlock;

        // null veya boş ise varsayılan ses çalacak, doluysa onu çalacak.
        public String transform_sound;
        public String detransform_sound;
    }

    public static class Requirements {
        public List<ItemReq> items;
        public List<String> advancements;
        public List<ScoreReq> scores;
    }

    public static class ItemReq {
        public String item;
        public int count;
    }

    public static class ScoreReq {
        public String objective;
        public int min;
    }
}
