// Stand-in for Mixin's Constant: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface Constant {
    float floatValue() default 0.0F;
    int intValue() default 0;
    double doubleValue() default 0.0D;
}
