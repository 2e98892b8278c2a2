// Stand-in for Mixin's ModifyConstant: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyConstant {
    String[] method() default {};
    Constant[] constant() default {};
}
