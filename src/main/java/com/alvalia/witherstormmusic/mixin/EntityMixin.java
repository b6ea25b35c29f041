package com.alvalia.witherstormmusic.mixin;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.detection.PhaseDetector;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for Entity class to improve Wither Storm detection
 */
@Mixin(Entity.class)
public class EntityMixin {

    // Keep track of entities we've already processed to avoid redundant processing
    private static final Set<UUID> processedEntities = new HashSet<>();
    private static long lastCleanupTime = 0;
    private static final long CLEANUP_INTERVAL = 300000; // Clean up every 5 minutes

    // Force processing timer to ensure continuous entity discovery
    private static boolean forceProcessAllTicksAfterTimeout = false;
    private static long lastEntityFound = 0;
    private static final long ENTITY_TIMEOUT = 60000; // 60 seconds without finding entity

    /**
     * Check each tick if this entity might be part of the Wither Storm
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = false)
    private void onTick(CallbackInfo ci) {
        try {
            Entity self = (Entity)(Object)this;

            // Only process client-side
            if (!self.m_9236_().m_5776_()) return;

            long currentTime = System.currentTimeMillis();

            // If no Wither Storm has been found for 60+ seconds, process every entity every tick
            if (currentTime - lastEntityFound > ENTITY_TIMEOUT) {
                forceProcessAllTicksAfterTimeout = true;
            }

            // Periodically clean up processed entities cache
            if (currentTime - lastCleanupTime > CLEANUP_INTERVAL) {
                processedEntities.clear();
                lastCleanupTime = currentTime;
                WitherStormMusic.LOGGER.debug("Cleared processed entities cache (periodic cleanup)");
            }

            // Check if we've already processed this entity
            UUID entityId = self.m_20148_();
            if (processedEntities.contains(entityId) && !forceProcessAllTicksAfterTimeout) {
                return; // Skip if already processed (unless we're in force mode)
            }

            // Get entity details
            String entityType = self.m_6095_().toString().toLowerCase();
            String entityName = self.m_7755_().getString().toLowerCase();
            boolean isRelevantType = false;
            boolean isWitherStorm = false;

            // Check for Wither Storm with multiple patterns for any mod variant
            if (entityType.contains("wither_storm") || 
                entityName.equals("wither storm") || 
                entityName.contains("wither storm") ||
                (entityType.contains("wither") && entityType.contains("storm"))) {

                PhaseDetector.registerWitherStormEntity(self);
                isRelevantType = true;

                // Reset the force processing flag and update last found time
                forceProcessAllTicksAfterTimeout = false;
                lastEntityFound = currentTime;

                WitherStormMusic.LOGGER.debug("Found Wither Storm entity: {} ({})", entityName, entityType);
            }
            // Check for symbiont spawns
            else if (entityType.contains("symbiont") ||
                    entityName.contains("symbiont") ||
                    entityName.equals("withered symbiont")) {

                PhaseDetector.registerSymbiontEntity(self);
                isRelevantType = true;
            }
            // Check for Command Block entities
            else if (entityType.contains("command_block") ||
                    entityName.contains("command block") ||
                    entityName.equals("command block")) {

                PhaseDetector.registerCommandBlockEntity(self);
                isRelevantType = true;
            }
            // Check for Formidibomb entities
            else if (entityType.contains("formidibomb") ||
                    entityName.contains("formidibomb") ||
                    entityType.contains("witherstormmod:formidibomb") ||
                    (entityType.contains("nonamecrackers2.witherstormmod") && entityType.contains("formidibomb"))) {

                PhaseDetector.registerFormidibombEntity(self);
                isRelevantType = true;

                WitherStormMusic.LOGGER.debug("Found Formidibomb entity: {} ({})", entityName, entityType);
            }

            // If this is a relevant entity type, mark it as processed
            // But don't cache anything if we're in force processing mode
            if (isRelevantType && !forceProcessAllTicksAfterTimeout) {
                // Add to processed set to prevent redundant processing
                processedEntities.add(entityId);
            }

        } catch (Exception e) {
            // Catch any exceptions to prevent disrupting game
            WitherStormMusic.LOGGER.debug("Error in EntityMixin.onTick", e);
        }
    }
}
