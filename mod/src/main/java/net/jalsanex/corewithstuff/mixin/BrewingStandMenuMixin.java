/*
 * Overrides the brewing menu's fuel reading: a stack in menu slot 4 that BrewingUtil.isCustomFuel
 * accepts reports 20, and other stacks fall through to vanilla getFuel.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.recipe.BrewingUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BrewingStandMenu.class)
public abstract class BrewingStandMenuMixin {

    @Inject(method = "getFuel", at = @At("HEAD"), cancellable = true)
    public void onGetFuel(CallbackInfoReturnable<Integer> cir) {
        // The mixin is never an object of its own, so casting this through Object yields the
        // target menu.
        BrewingStandMenu menu = (BrewingStandMenu) (Object) this;
        ItemStack fuelStack = menu.m_38853_(4).m_7993_();

        if (BrewingUtil.isCustomFuel(fuelStack)) {
            cir.setReturnValue(20);
        }
    }
}
