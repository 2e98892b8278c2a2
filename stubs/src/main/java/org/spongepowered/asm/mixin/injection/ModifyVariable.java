// Stand-in for Mixin's ModifyVariable: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyVariable {
    String[] method() default {};
    At at();
    boolean argsOnly() default false;
    int ordinal() default -1;
}
