// Stand-in for Mixin's Accessor: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.gen;

public @interface Accessor {
    String value() default "";
}
