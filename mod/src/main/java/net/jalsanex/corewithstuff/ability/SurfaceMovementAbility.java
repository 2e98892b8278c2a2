/*
 * Points a server player's gravity toward a neighbouring block that passes isSolid while the
 * ability is enabled, and back to down when it turns off. The state lives in the player's
 * persistent data as an active flag, the current direction stored as a number and a cooldown
 * count. Each enabled tick either counts the cooldown down or tests the block on the current
 * gravity side. If that block fails the test, the first passing neighbour is chosen, or down if
 * there is none. A change stores the new direction, starts a 5-tick cooldown and calls setGravity.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;

public class SurfaceMovementAbility extends Ability {

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_()) return;
        if (!(entity instanceof ServerPlayer player)) return;

        // Sunucu tarafında durum takibi yapıyoruz
        boolean wasEnabled = player.getPersistentData().m_128471_("surface_movement_active");

        // --- HABİLİYET KAPANDIĞINDA ---
        if (!enabled && wasEnabled) {
            // The direction is stored as the number readCurrentGravity turns back into a
            // Direction, so a later enable starts from down. The cooldown count is left as it is,
            // so any remaining cooldown still runs after re-enabling.
            player.getPersistentData().m_128379_("surface_movement_active", false);
            player.getPersistentData().m_128405_("current_gravity_dir", Direction.DOWN.m_122411_());

            // Yerçekimini zorla "Aşağı" yapıyoruz.
            setGravity(player, Direction.DOWN);
            return; 
        }

        // --- HABİLİYET AKTİFKEN (Enabled) ---
        if (enabled) {
            // The flag is written on every enabled tick, which makes the disable branch above run
            // once per on-to-off change.
            player.getPersistentData().m_128379_("surface_movement_active", true);
            int cooldownTicks = player.getPersistentData().m_128451_("gravity_cooldown");
            // While the counter is above zero the tick only decrements it. After a switch it is
            // set to 5 and goes down 5→4→3→2→1→0, so five ticks pass before the next check, and
            // the player isn't flipped back and forth between two surfaces.
            if (cooldownTicks > 0) {
                player.getPersistentData().m_128405_("gravity_cooldown", cooldownTicks - 1);
                return;
            }

            Direction currentGravity = readCurrentGravity(player);
            Direction targetGravity = Direction.DOWN;

            BlockPos currentFloorPos = player.m_20183_().m_121945_(currentGravity);
            
            if (!isSolid(player, currentFloorPos)) {
                // Tüm yönleri kontrol et
                for (Direction dir : Direction.values()) {
                    // The first match wins in Direction.values() order. If none passes,
                    // targetGravity stays DOWN, so a player with no solid neighbours goes back to
                    // normal gravity.
                    BlockPos checkPos = player.m_20183_().m_121945_(dir);
                    if (isSolid(player, checkPos)) {
                        targetGravity = dir;
                        break;
                    }
                }
            } else {
                targetGravity = currentGravity;
            }

            // Only a real change writes state and sets the cooldown, so standing on the same
            // surface costs one block test per tick.
            if (currentGravity != targetGravity) {
                player.getPersistentData().m_128405_("current_gravity_dir", targetGravity.m_122411_());
                player.getPersistentData().m_128405_("gravity_cooldown", 5);
                setGravity(player, targetGravity);
            }
        }
    }

    private boolean isSolid(ServerPlayer player, BlockPos pos) {
        BlockState state = player.m_9236_().m_8055_(pos);
        return state.m_60838_(player.m_9236_(), pos);
    }

    private Direction readCurrentGravity(ServerPlayer player) {
        // A missing key means no switch has happened yet, so down is assumed.
        if (!player.getPersistentData().m_128441_("current_gravity_dir")) return Direction.DOWN;
        return Direction.m_122376_(player.getPersistentData().m_128451_("current_gravity_dir"));
    }

    // Uses the matching gravity changer item from the gravity API to switch direction
    private void setGravity(ServerPlayer player, Direction dir) {
        ResourceLocation itemId = new ResourceLocation("gravityapi", "gravity_changer_" + dir.m_122433_());
        Item gravityItem = BuiltInRegistries.f_257033_.m_7745_(itemId);

        // If the lookup yields null or that Items entry, no item is used and only the stored
        // direction changes.
        if (gravityItem != null && gravityItem != Items.f_41852_) {
            ItemStack stack = new ItemStack(gravityItem);
            // The call runs on a freshly made stack rather than one from the player's inventory.
            stack.m_41682_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        }
    }
}
