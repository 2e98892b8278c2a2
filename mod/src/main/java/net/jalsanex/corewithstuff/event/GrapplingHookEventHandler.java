/*
 * Makes items in the corewithstuff:grappling_hooks item tag work as grappling hooks even when they
 * are not GrapplingHookItem. On right-click, stats registered in GrapplingHookAPI.CUSTOM_HOOKS
 * under the item's registry key are copied once into the stack's tag.
 * GrapplingHookItem.fireHookMechanic then runs, and the event is cancelled with its result.
 */
package net.jalsanex.corewithstuff.event;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.api.GrapplingHookAPI;
import net.jalsanex.corewithstuff.item.GrapplingHookItem;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class GrapplingHookEventHandler {

    /**
     * This is a tag key on the item registry, so which items belong to it is decided by tag data
     * rather than by this code.
     */
    public static final TagKey<Item> GRAPPLING_HOOKS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("corewithstuff", "grappling_hooks"));

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        
        // Etiketteki, ama GrapplingHookItem olmayan eşyaları yakala
        if (stack.m_204117_(GRAPPLING_HOOKS) && !(stack.m_41720_() instanceof GrapplingHookItem)) {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            
            // 1. Apply stats automatically on first use
            if (GrapplingHookAPI.CUSTOM_HOOKS.containsKey(itemId)) {
                GrapplingHookAPI.HookStats stats = GrapplingHookAPI.CUSTOM_HOOKS.get(itemId);
                CompoundTag tag = stack.m_41784_();
                // The presence of RopeThickness marks a stack as set up, so the stats are written
                // once. A stack that already has that key keeps all five values, even if its
                // CUSTOM_HOOKS entry later changes.
                if (!tag.m_128441_("RopeThickness")) {
                    tag.m_128350_("HookSpeed", stats.speed);
                    tag.m_128405_("RopeColor", stats.color);
                    tag.m_128350_("RopeThickness", stats.thickness);
                    tag.m_128359_("HeadItem", stats.headItem);
                    tag.m_128359_("RopeTexture", stats.ropeTexture);
                }
            }

            // 2. Trigger the hook mechanic
            InteractionResultHolder<ItemStack> result = GrapplingHookItem.fireHookMechanic(
                    event.getLevel(), event.getEntity(), event.getHand(), stack);
            
            // 3. Cancel the event and set the result
            event.setCancellationResult(result.m_19089_());
            // Cancelling stops the item's normal use from also running, and the value set above
            // becomes the result reported for the click.
            event.setCanceled(true);
        }
    }
}
