/*
 * Launches or recalls a GrapplingHookEntity, using only the main hand. fireHookMechanic is public
 * and static and takes the stack explicitly. It first scans a box grown from m_20191_ by 64.0 for
 * hooks whose owner id equals the player's m_19879_ value. Any match means a recall, which removes
 * the hooks and, if one was stuck, boosts the player; no match means a launch, where a new hook is
 * configured from optional tag keys and spawned. Both paths end with the stat, the call to
 * m_36335_().m_41524_ with 10, and a success holder.
 */
package net.jalsanex.corewithstuff.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.entity.GrapplingHookEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;

public class GrapplingHookItem extends Item {
    public GrapplingHookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Delegates with the stack from the given hand, so other callers can reuse the same logic
        // with any stack they choose.
        return fireHookMechanic(level, player, hand, player.m_21120_(hand));
    }

    public static InteractionResultHolder<ItemStack> fireHookMechanic(Level level, Player player,
            InteractionHand hand, ItemStack itemStack) {
        // Off-hand use fails before any search, sound or m_41524_ call.
        if (hand == InteractionHand.OFF_HAND)
            return InteractionResultHolder.m_19098_(itemStack);

        // Using the item while a hook is out detaches all of the player's hooks
        boolean isDetaching = false;
        // Set if any matched hook reports isStuck, because the boost applies only when at least
        // one was stuck.
        boolean wasStuck = false;
        for (GrapplingHookEntity existingHook : level.m_45976_(GrapplingHookEntity.class,
                player.m_20191_().m_82400_(64.0D)))
            if (existingHook.getPlayerOwnerId() == player.m_19879_()) {
                isDetaching = true;
                if (existingHook.isStuck())
                    wasStuck = true;
                // Removal happens only when f_46443_ is false, but both flags are set on both
                // sides, so both sides take the same branch.
                if (!level.f_46443_)
                    existingHook.m_146870_();
            }

        if (isDetaching) {
            if (wasStuck) {
                Vec3 look = player.m_20154_();
                // The look direction is scaled by 1.5, plus 0.4 extra upward: looking level along
                // x gives (1.5, 0.4, 0), and looking straight up gives (0, 1.9, 0).
                Vec3 boost = new Vec3(look.f_82479_ * 1.5D, look.f_82480_ * 1.5D + 0.4D, look.f_82481_ * 1.5D);
                // The boost is added to the current motion rather than replacing it.
                player.m_20256_(player.m_20184_().m_82549_(boost));
                player.f_19864_ = true;
            }
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12033_,
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
        } else {
            // Pitch is 0.4 / (r * 0.4 + 0.8) for the random r: r = 0 gives 0.5, and r = 1 gives
            // about 0.333.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11941_, SoundSource.NEUTRAL, 0.5F,
                    0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));
            if (!level.f_46443_) {
                // The hook is created, configured and added only when f_46443_ is false.
                GrapplingHookEntity hook = new GrapplingHookEntity(ModEntities.GRAPPLING_HOOK.get(), level);
                hook.setPlayerOwner(player);
                // Spawn point is the player's x and z, with m_20188_ lowered by 0.1.
                hook.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());

                // Default launch speed, replaced by a "HookSpeed" float from the tag when one is
                // present.
                float speed = 2.5f;
                // Each customisation key is optional and checked on its own; a stack without a tag
                // launches a plain hook at 2.5.
                if (itemStack.m_41782_()) {
                    CompoundTag tag = itemStack.m_41783_();
                    if (tag.m_128441_("HookSpeed"))
                        speed = tag.m_128457_("HookSpeed");
                    if (tag.m_128441_("RopeColor"))
                        hook.setRopeColor(tag.m_128451_("RopeColor"));
                    if (tag.m_128441_("RopeThickness"))
                        hook.setRopeThickness(tag.m_128457_("RopeThickness"));
                    if (tag.m_128441_("RopeTexture"))
                        hook.setRopeTexture(tag.m_128461_("RopeTexture"));
                    if (tag.m_128441_("HeadItem")) {
                        ResourceLocation headLocation = new ResourceLocation(tag.m_128461_("HeadItem"));
                        // If the registry returns null for the id, no head item is set.
                        Item headItem = ForgeRegistries.ITEMS.getValue(headLocation);
                        if (headItem != null)
                            hook.setHeadItem(new ItemStack(headItem));
                    }
                }
                // The resolved speed is passed as the fifth argument, with 0.0 and 1.0 around it.
                hook.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, speed, 1.0F);
                level.m_7967_(hook);
            }
        }

        // The stat is only awarded when the stack really is a GrapplingHookItem, since the static
        // method may be called with other stacks; the m_41524_ call below uses whatever item the
        // stack holds.
        if (itemStack.m_41720_() instanceof GrapplingHookItem)
            player.m_36246_(Stats.f_12982_.m_12902_(itemStack.m_41720_()));

        player.m_36335_().m_41524_(itemStack.m_41720_(), 10);
        // Success is returned for both recall and launch, on both sides.
        return InteractionResultHolder.m_19092_(itemStack, level.m_5776_());
    }
}
