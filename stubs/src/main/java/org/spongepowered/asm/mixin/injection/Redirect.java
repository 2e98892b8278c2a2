// Stand-in for Mixin's Redirect: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
    String[] method() default {};
    At at();
    int require() default -1;
}
