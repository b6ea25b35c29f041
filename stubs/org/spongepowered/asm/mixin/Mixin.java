// Stand-in for SpongePowered Mixin's @Mixin: names the class a mixin is woven into (read by MixinWeaver).
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Mixin {
    Class<?>[] value() default {};
}
