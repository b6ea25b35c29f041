// Stand-in for SpongePowered Mixin's @Shadow: the member is the target's own (MixinWeaver drops the mixin's copy).
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface Shadow {
}
