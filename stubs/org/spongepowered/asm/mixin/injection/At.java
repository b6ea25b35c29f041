// Stand-in for SpongePowered Mixin's @At: an injection point (HEAD, RETURN, INVOKE) for MixinWeaver.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();

    String target() default "";

    Shift shift() default Shift.NONE;

    enum Shift { NONE, BEFORE }
}
