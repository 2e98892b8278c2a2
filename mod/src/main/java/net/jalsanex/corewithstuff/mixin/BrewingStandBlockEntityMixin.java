/*
 * Lets recipes found by BrewingUtil.getMatchingRecipe run in brewing stands by hooking three
 * static methods at their head. On a match, serverTick is replaced by a brewTime countdown through
 * the accessor, isBrewable reports true, and doBrew applies the recipe. With no match, each hook
 * returns untouched and vanilla code runs.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.jalsanex.corewithstuff.recipe.BrewingUtil;
import net.jalsanex.corewithstuff.recipe.JsonBrewingRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BrewingStandBlockEntity.class)
public abstract class BrewingStandBlockEntityMixin {

    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true)
    private static void onServerTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity entity, CallbackInfo ci) {
        // getMatchingRecipe takes a NonNullList, so slots 0 to 4 are copied from the entity into a
        // fresh five-entry list.
        NonNullList<ItemStack> invStack = NonNullList.m_122780_(5, ItemStack.f_41583_);
        for (int i = 0; i < 5; i++) {
            invStack.set(i, entity.m_8020_(i));
        }

        JsonBrewingRecipe recipe = BrewingUtil.getMatchingRecipe(invStack);

        if (recipe != null) {
            BrewingStandBlockEntityAccessor acc = (BrewingStandBlockEntityAccessor) entity;

            // Worked example: at brewTime 0 the first matching tick sets 400. The next 400 ticks
            // count down to 0, and the last of them brews, so the brew lands 401 calls after the
            // countdown starts.
            if (acc.getBrewTime() > 0) {
                acc.setBrewTime(acc.getBrewTime() - 1);

                boolean doBrew = acc.getBrewTime() == 0;

                // One m_41774_(1) is applied to slots 3 and 4. Each of slots 0 to 2 that passes
                // isValidInput gets its own m_41777_ of the output.
                if (doBrew) {
                    entity.m_8020_(3).m_41774_(1);
                    entity.m_8020_(4).m_41774_(1);

                    for (int i = 0; i < 3; ++i) {
                        if (recipe.isValidInput(entity.m_8020_(i))) {
                            entity.m_6836_(i, recipe.getOutputItem().m_41777_());
                        }
                    }
                    level.m_46796_(1035, pos, 0);
                }
            } else {
                acc.setBrewTime(400);
            }

            // Runs on every tick a recipe matches, not only on the tick that brews.
            entity.m_6596_();

            if (state.m_60734_() instanceof BrewingStandBlock) {
                BlockState newState = state;

                // Sets each of the three f_50905_ flags to the negation of m_41619_ on slots 0 to
                // 2. Block states are shared instances, so the reference check sees a change only
                // when a flag differs.
                for (int i = 0; i < 3; ++i) {
                    newState = newState.m_61124_(BrewingStandBlock.f_50905_[i], !entity.m_8020_(i).m_41619_());
                }

                if (newState != state) {
                    level.m_7731_(pos, newState, 2);
                }
            }
            // The vanilla serverTick is skipped only on ticks where a recipe matched.
            ci.cancel();
        }
    }

    @Inject(method = "isBrewable", at = @At("HEAD"), cancellable = true)
    private static void onIsBrewable(NonNullList<ItemStack> stacks, CallbackInfoReturnable<Boolean> cir) {
        // This only forces true; with no match, the vanilla check still decides.
        if (BrewingUtil.getMatchingRecipe(stacks) != null) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "doBrew", at = @At("HEAD"), cancellable = true)
    private static void onDoBrew(Level level, BlockPos pos, NonNullList<ItemStack> stacks, CallbackInfo ci) {
        JsonBrewingRecipe recipe = BrewingUtil.getMatchingRecipe(stacks);

        if (recipe != null) {
            // This edits the caller's list in place. Slots 0 to 2 are tested with getInput().test
            // here, not isValidInput.
            stacks.get(3).m_41774_(1);
            stacks.get(4).m_41774_(1);

            for (int i = 0; i < 3; i++) {
                if (recipe.getInput().test(stacks.get(i))) {
                    stacks.set(i, recipe.getOutputItem().m_41777_());
                }
            }
            level.m_46796_(1035, pos, 0);
            ci.cancel();
        }
    }
}
