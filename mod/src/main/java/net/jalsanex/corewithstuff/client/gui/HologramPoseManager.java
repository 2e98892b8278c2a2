/*
 * Loads pose definitions from JSON resources, keyed by item registry id, and applies them to an
 * armor stand's six part rotations. Each reload clears a shared static map and refills it through
 * apply. applyPose first zeroes every part, then takes the head rotation from the head item's
 * entry, body and arms from the chest item's entry, and legs from the legs item's entry.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Rotations;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

public class HologramPoseManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Only apply fills this map and getPoseData reads it; keys are registry id strings that must
     * match each entry's targetItem.
     */
    private static final Map<String, PoseData> CUSTOM_POSES = new HashMap<>();
    public static final HologramPoseManager INSTANCE = new HologramPoseManager();

    public HologramPoseManager() {
        super(GSON, "cws_poses");
    }

    protected void apply(Map<ResourceLocation, JsonElement> objectIn, ResourceManager resourceManagerIn, ProfilerFiller profilerIn) {
        // Clearing first makes each reload replace the previous set entirely. If two files name
        // the same targetItem, the one visited last wins. A file that fails to parse or has no
        // targetItem is skipped without stopping the rest.
        CUSTOM_POSES.clear();
        objectIn.forEach((resourceLocation, jsonElement) -> {
            try {
                PoseData data = GSON.fromJson(jsonElement, PoseData.class);
                if (data != null && data.targetItem != null) {
                    CUSTOM_POSES.put(data.targetItem, data);
                }
            } catch (Exception ignored) {}
        });
    }

    public static PoseData getPoseData(ItemStack stack) {
        // Empty stacks never match. Otherwise the key is the item's id in namespace:path form, so
        // targetItem must equal it exactly, as in "minecraft:iron_helmet".
        if (stack.m_41619_()) return null;
        return CUSTOM_POSES.get(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
    }

    public static void applyPose(ArmorStand stand, boolean isAnimOn) {
        // The reset runs before the early return, so switching the animation off or removing an
        // item leaves a neutral pose instead of the last one applied.
        resetPose(stand);
        if (!isAnimOn) return;

        ItemStack headItem = stand.m_6844_(EquipmentSlot.HEAD);
        ItemStack chestItem = stand.m_6844_(EquipmentSlot.CHEST);
        ItemStack legsItem = stand.m_6844_(EquipmentSlot.LEGS);

        // Only these three slots drive rotations; the feet and hand items are not looked up.
        PoseData headPose = getPoseData(headItem);
        PoseData chestPose = getPoseData(chestItem);
        PoseData legsPose = getPoseData(legsItem);

        if (headPose != null && headPose.head != null && headPose.head.length >= 3) {
            // Each array is read at indices 0 to 2 (x, y, z); an entry with a shorter or missing
            // array leaves that part at zero.
            stand.m_31597_(new Rotations(headPose.head[0], headPose.head[1], headPose.head[2]));
        }

        if (chestPose != null) {
            if (chestPose.body != null && chestPose.body.length >= 3)
                stand.m_31616_(new Rotations(chestPose.body[0], chestPose.body[1], chestPose.body[2]));
            if (chestPose.leftArm != null && chestPose.leftArm.length >= 3)
                stand.m_31623_(new Rotations(chestPose.leftArm[0], chestPose.leftArm[1], chestPose.leftArm[2]));
            if (chestPose.rightArm != null && chestPose.rightArm.length >= 3)
                stand.m_31628_(new Rotations(chestPose.rightArm[0], chestPose.rightArm[1], chestPose.rightArm[2]));
        } else {
            // This is a fallback for one hard-coded chestplate id that has no JSON entry: its arms
            // tilt to (-10, 0, -20) and (-10, 0, 20). A loaded entry for that item takes
            // precedence, because this branch runs only when chestPose is null.
            String chestId = chestItem.m_41619_() ? "" : BuiltInRegistries.f_257033_.m_7981_(chestItem.m_41720_()).toString();
            if ("corewithstuff:superman_chestplate".equals(chestId)) {
                stand.m_31623_(new Rotations(-10f, 0f, -20f));
                stand.m_31628_(new Rotations(-10f, 0f, 20f));
            }
        }

        if (legsPose != null) {
            if (legsPose.leftLeg != null && legsPose.leftLeg.length >= 3)
                stand.m_31639_(new Rotations(legsPose.leftLeg[0], legsPose.leftLeg[1], legsPose.leftLeg[2]));
            if (legsPose.rightLeg != null && legsPose.rightLeg.length >= 3)
                stand.m_31651_(new Rotations(legsPose.rightLeg[0], legsPose.rightLeg[1], legsPose.rightLeg[2]));
        }
    }

    private static void resetPose(ArmorStand stand) {
        stand.m_31597_(new Rotations(0, 0, 0));
        stand.m_31616_(new Rotations(0, 0, 0));
        stand.m_31623_(new Rotations(0, 0, 0));
        stand.m_31628_(new Rotations(0, 0, 0));
        stand.m_31639_(new Rotations(0, 0, 0));
        stand.m_31651_(new Rotations(0, 0, 0));
    }

    /**
     * The superclass calls this reload hook, and forwarding here keeps all parsing in apply.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> object, ResourceManager manager, ProfilerFiller filler) {
        apply(object, manager, filler);
    }
}
