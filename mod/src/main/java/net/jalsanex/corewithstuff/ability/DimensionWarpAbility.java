package net.jalsanex.corewithstuff.ability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

/**
 * Server-side warp between the current dimension and TARGET_DIMENSION, storing the departure
 * position in the player's persistent data for a later return.
 */
public class DimensionWarpAbility extends Ability {

    // 1. Target Dimension
    public static final PalladiumProperty<String> TARGET_DIMENSION = new StringProperty("target_dimension")
            .configurable("The ID of the destination dimension.");

    // 2. Manual Y Coordinate
    public static final PalladiumProperty<Integer> MANUAL_Y = new IntegerProperty("manual_y")
            .configurable("The precise Y coordinate to land at if Safe Landing is disabled.");

    // 3. Safe Y Coordinate Check
    public static final PalladiumProperty<Boolean> USE_SAFE_Y = new BooleanProperty("use_safe_y")
            .configurable("Automatically finds the highest solid block to land on.");

    // 4. Enable Return Check (If true, using ability in target dim warps back)
    public static final PalladiumProperty<Boolean> ENABLE_RETURN = new BooleanProperty("enable_return")
            .configurable("If true, using the ability in the target dimension warps you back.");

    // 5. Display Text
    public static final PalladiumProperty<String> DISPLAY_TEXT = new StringProperty("display_text")
            .configurable("The message displayed to the player upon activation.");

    // 6. Show Text Check
    public static final PalladiumProperty<Boolean> SHOW_TEXT = new BooleanProperty("show_text")
            .configurable("Toggles the visibility of the activation message.");

    public DimensionWarpAbility() {
        this.withProperty(TARGET_DIMENSION, "minecraft:the_nether");
        this.withProperty(MANUAL_Y, 100);
        this.withProperty(USE_SAFE_Y, true);
        this.withProperty(ENABLE_RETURN, true); // Default to true
        this.withProperty(DISPLAY_TEXT, "Warping...");
        this.withProperty(SHOW_TEXT, true);
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Teleports, persistent data and messages happen only on the server and only for players;
        // other living entities never warp.
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        CompoundTag pData = player.getPersistentData();
        // One latch per target dimension, so warp abilities with different targets do not share it.
        String latchKey = "sw_has_activated_" + instance.getProperty(TARGET_DIMENSION);
        // A latch saved under the old shared key is carried over to this target's key once.
        if (pData.m_128441_("sw_has_activated")) {
            pData.m_128379_(latchKey, pData.m_128471_("sw_has_activated"));
            pData.m_128473_("sw_has_activated");
        }

        // --- RESET LOGIC: Runs every tick the ability is NOT enabled ---
        // This ensures that the next activation re-arms the warp
        if (!enabled) {
            // Clearing the latch while disabled means each enable fires exactly one warp, however
            // many ticks the ability stays enabled.
            pData.m_128473_(latchKey);
            return;
        }

        // Latch: after the first enabled tick sets this flag, later enabled ticks do nothing until
        // a disabled tick clears it.
        if (pData.m_128471_(latchKey)) return;
        pData.m_128379_(latchKey, true);

        // --- FETCH DATA ---
        ResourceLocation currentDimLoc = player.m_9236_().m_46472_().m_135782_();
        // Dimensions are compared as strings, so TARGET_DIMENSION must match the "namespace:path"
        // form exactly, e.g. "minecraft:the_nether".
        String currentDimStr = currentDimLoc.toString();
        String targetDimStr = instance.getProperty(TARGET_DIMENSION);
        boolean allowReturn = instance.getProperty(ENABLE_RETURN);

        String rawText = instance.getProperty(DISPLAY_TEXT);
        boolean showText = instance.getProperty(SHOW_TEXT);

        // CASE 1: We are in the target dimension, and we want to RETURN
        if (currentDimStr.equals(targetDimStr) && allowReturn) {
            // Only the dimension key is checked; the coordinates are assumed written alongside it
            // by the outbound branch.
            if (pData.m_128441_("sw_return_dim")) {
                String retDimStr = pData.m_128461_("sw_return_dim");
                double retX = pData.m_128459_("sw_return_x");
                double retY = pData.m_128459_("sw_return_y");
                double retZ = pData.m_128459_("sw_return_z");

                ResourceKey<Level> retKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(retDimStr));
                // Null when the stored dimension is not loaded on this server; the return data is
                // then kept for a later try.
                ServerLevel retLevel = player.m_20194_().m_129880_(retKey);

                if (retLevel != null) {
                    player.m_8999_(retLevel, retX, retY, retZ, player.m_146908_(), player.m_146909_());

                    if (showText) {
                        player.m_5661_(Component.m_237113_("§bReturned to " + retDimStr), true);
                    }

                    // Clear return data so old coords are not reused
                    pData.m_128473_("sw_return_dim");
                    // All four keys go together, so a later return never mixes a new dimension
                    // with old coordinates.
                    pData.m_128473_("sw_return_x");
                    pData.m_128473_("sw_return_y");
                    pData.m_128473_("sw_return_z");
                }
            } else {
                // In the target dimension with no stored origin; nothing is teleported.
                if (showText) player.m_5661_(Component.m_237113_("§cNo return location found."), true);
            }
        }
        // CASE 2: We are in the overworld (or another dimension) and want to GO to target
        else if (!currentDimStr.equals(targetDimStr)) {
            // Save current location for the return trip
            pData.m_128359_("sw_return_dim", currentDimStr);
            // Written before the target level is looked up, so an unknown target still overwrites
            // any earlier return point.
            pData.m_128347_("sw_return_x", player.m_20185_());
            pData.m_128347_("sw_return_y", player.m_20186_());
            pData.m_128347_("sw_return_z", player.m_20189_());

            // Theme/Color
            String colorPrefix = "§b";

            // Parse Settings
            int manualY = instance.getProperty(MANUAL_Y);
            boolean useSafeY = instance.getProperty(USE_SAFE_Y);
            // MANUAL_Y is used as is when safe landing is off, and as the fallback when no safe
            // spot is found.
            double finalY = (double) manualY;

            // Get Target Level
            ResourceKey<Level> targetKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(targetDimStr));
            // Null when the target ID names no loaded dimension; the warp is then skipped with no
            // message.
            ServerLevel targetLevel = player.m_20194_().m_129880_(targetKey);

            if (targetLevel != null) {
                if (useSafeY) {
                    // Searched at the player's own X and Z, since X and Z are kept unchanged
                    // across the warp.
                    finalY = findSafeY(targetLevel, player.m_20185_(), player.m_20189_(), manualY);
                }

                // Teleport (Keep X and Z, change Dimension, change Y)
                player.m_8999_(targetLevel, player.m_20185_(), finalY, player.m_20189_(), player.m_146908_(), player.m_146909_());

                if (showText) {
                    player.m_5661_(Component.m_237113_(colorPrefix + rawText), true);
                }
            }
        }
    }

    /**
     * Scans one column from the build top down and returns the Y just above the first solid block
     * with two air blocks over it, else defaultY.
     */
    private double findSafeY(ServerLevel level, double xCoord, double zCoord, double defaultY) {
        int x = (int) Math.floor(xCoord);
        // Floor rather than a plain cast, so negative coordinates map to the right block: -0.5
        // gives -1, not 0.
        int z = (int) Math.floor(zCoord);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, level.m_151558_(), z);

        // The bottom build layer is never checked; a column solid only there falls back to
        // defaultY.
        for (int y = level.m_151558_(); y > level.m_141937_(); y--) {
            pos.m_142448_(y);
            BlockState state = level.m_8055_(pos);

            if (state.m_280296_() && !state.m_60713_(Blocks.f_49991_) && !state.m_60713_(Blocks.f_50083_)) {
                // Two air blocks leave room for a player's two-block height; e.g. solid at y=63
                // with air at 64 and 65 returns 64.0.
                if (level.m_8055_(pos.m_6630_(1)).m_60795_() && level.m_8055_(pos.m_6630_(2)).m_60795_()) {
                    return (double) y + 1.0;
                }
            }
        }
        return defaultY;
    }

    @Override
    public String getDocumentationDescription() {
        return "Warps the player to a specified dimension and handles returning safely.";
    }
}
