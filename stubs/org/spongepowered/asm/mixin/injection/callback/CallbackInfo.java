// Stand-in for SpongePowered Mixin's CallbackInfo: passed to @Inject handlers.
package org.spongepowered.asm.mixin.injection.callback;

/**
 * Empty here; Mixin's CallbackInfo offers cancel() and isCancelled().
 */
public class CallbackInfo {
}
