// Stand-in for SpongePowered Mixin's @Inject: calls the handler at the given points of the target methods (woven by MixinWeaver).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;
}
