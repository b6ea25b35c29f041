// Stand-in for SpongePowered Mixin's @Unique: a member added to the target (MixinWeaver renames it on a clash).
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface Unique {
}
