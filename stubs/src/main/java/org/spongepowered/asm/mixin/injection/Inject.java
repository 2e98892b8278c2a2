// Stand-in for Mixin's Inject: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method() default {};
    At[] at();
    boolean cancellable() default false;
    int require() default -1;
    boolean remap() default true;
}
