// Stand-in for Mixin's At: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface At {
    String value();
    String target() default "";
    int ordinal() default -1;
    int opcode() default -1;
    Shift shift() default Shift.NONE;

    public static enum Shift {
        NONE, BEFORE, AFTER, BY
    }
}
