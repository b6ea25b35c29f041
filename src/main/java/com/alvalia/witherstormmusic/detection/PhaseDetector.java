/*
 * Tracks, on the client, which phase a Wither Storm encounter is in, along with a few side
 * conditions: being in the bowels dimension, a symbiont nearby, a formidibomb held or nearby, and
 * a damaged command block. Other code reads these through static getters. update() is called
 * repeatedly and throttles itself into two passes: a lightweight one every 100 ms (dimension,
 * post-bowels cooldown, inventory) and an expensive one every 1000 ms, or 500 ms from phase 4 up
 * (entity searches, phase refresh, command block check). The register methods let callers push
 * entities in directly. Phase values arrive asynchronously from NBTHelper and are applied on the
 * client thread unless the 60-second post-bowels cooldown is running. Short-lived caches for
 * entity types, per-dimension search results, distance and phase cut repeated lookups, and most of
 * that caching is bypassed from phase 5 up.
 */
package com.alvalia.witherstormmusic.detection;

import com.alvalia.witherstormmusic.WitherStormMusic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every member is static, so a single set of detection state is shared by all callers.
 */
public class PhaseDetector {
    // Entity type constants
    private static final String WITHER_STORM_ENTITY_TYPE = "witherstormmod:wither_storm";
    private static final String SYMBIONT_ENTITY_TYPE = "witherstormmod:withered_symbiont";
    private static final String BOWELS_DIMENSION = "witherstormmod:bowels";
    /**
     * Used both as the item id in the inventory check and as the entity type id in the
     * nearby-entity search in updateSpecialEvents.
     */
    private static final String FORMIDIBOMB_ITEM = "witherstormmod:formidibomb";
    private static final String COMMAND_BLOCK_ENTITY = "witherstormmod:command_block";
    
    // State tracking
    private static int currentPhase = -1;
    /**
     * Set when a primary storm is registered or found, and set to a random UUID by forcePhase when
     * none is known; cleared by the reset paths.
     */
    private static UUID currentWitherStormId = null;
    private static boolean isInBowels = false;
    private static boolean isNearSymbiont = false;
    /**
     * Combined flag, recomputed in both passes as hasFormidibombInventory OR hasFormidibombEntity.
     */
    private static boolean hasFormidibomb = false;
    private static boolean hasFormidibombInventory = false;
    private static boolean isCommandBlockFight = false;
    private static boolean hasFormidibombEntity = false;
    
    private static Entity formidibombEntity = null;
    private static long formidibombLastSeenTime = 0;
    /**
     * Milliseconds; a tracked formidibomb entity last seen longer ago than this is dropped in
     * updateSpecialEvents.
     */
    private static final long FORMIDIBOMB_TIMEOUT = 10000;

    private static long bowelsExitTime = 0;
    /**
     * True from the moment the player leaves the bowels until POST_BOWELS_COOLDOWN_MS has passed
     * since bowelsExitTime; while true, the phase is held at -1 and async phase results are
     * discarded.
     */
    private static boolean inPostBowelsCooldown = false;
    private static final long POST_BOWELS_COOLDOWN_MS = 60000;
    
    // Primary entity reference and entity type caching
    private static Entity primaryWitherStorm = null;
    /**
     * Holds the UUIDs of entities passed to registerWitherStormEntity that did not have the main
     * storm id, so later calls with them return before any type lookup; cleared on resets or once
     * it grows past 200 during cleanup.
     */
    private static final Set<UUID> ignoredEntityIds = new HashSet<>();
    /**
     * Maps entity UUID to registry id string; new entries are only added while it holds fewer than
     * 500, and cleanupCaches empties it once it exceeds 100.
     */
    private static final Map<UUID, String> entityTypeCache = new ConcurrentHashMap<>();

    /**
     * Recomputed at the start of each update(): true from phase 5, or from phase 4 while a primary
     * entity is held; it gates the verbose logging.
     */
    private static boolean debugPhase5Plus = false;
    
    /**
     * Starts at -2 so the first comparison differs from every phase, including -1.
     */
    private static int lastLoggedPhase = -2;

    /**
     * Keyed by "wither_storm_" plus the dimension key, so each dimension keeps its own last search
     * result.
     */
    private static final Map<String, CachedEntityResult> entitySearchCache = new ConcurrentHashMap<>();
    private static final long ENTITY_CACHE_TTL = 1000;
    
    /**
     * -1.0 means no cached distance; a stored value is reused for DISTANCE_CACHE_TTL ms below
     * phase 5.
     */
    private static double cachedDistance = -1.0;
    private static long lastDistanceCalculation = 0;
    private static final long DISTANCE_CACHE_TTL = 250;
    
    /**
     * -1 means no cached phase; a stored value is reused for PHASE_CACHE_TTL ms below phase 5.
     */
    private static int cachedPhase = -1;
    private static long lastPhaseCheck = 0;
    private static final long PHASE_CACHE_TTL = 500;
    
    // Update timing with phase-aware throttling
    private static long lastLightweightUpdate = 0;
    private static long lastFullUpdate = 0;
    private static long lastCacheCleanup = 0;
    private static final long LIGHTWEIGHT_UPDATE_INTERVAL = 100;
    private static final long FULL_UPDATE_INTERVAL = 1000;
    
    /**
     * Reused scratch list for performFreshEntitySearch, cleared at the start of each search;
     * CachedEntityResult copies it rather than keeping it.
     */
    private static final List<Entity> foundEntities = new ArrayList<>(50);

    public static void init() {
        WitherStormMusic.LOGGER.debug("Phase detector initialized");
        // Clears the entity references and flags, so a fresh session starts with phase -1.
        resetState();
    }

    /**
     * Only an entity whose registry id exactly equals the main storm id becomes primary and
     * triggers a phase refresh. Any other entity is remembered in ignoredEntityIds, so later calls
     * with it skip the type lookup entirely.
     */
    public static void registerWitherStormEntity(Entity entity) {
        if (entity != null && !ignoredEntityIds.contains(entity.m_20148_())) {
            String entityType = getEntityTypeCached(entity);
            boolean isMainWitherStorm = entityType.equals(WITHER_STORM_ENTITY_TYPE);
            
            if (isMainWitherStorm) {
                currentWitherStormId = entity.m_20148_();
                primaryWitherStorm = entity;
                WitherStormMusic.LOGGER.debug("Registered primary Wither Storm entity: {} ({})", 
                    entity.m_7755_().getString(), entity.m_20148_());
                updatePhaseFromEntity(entity);
            } else {
                ignoredEntityIds.add(entity.m_20148_());
                WitherStormMusic.LOGGER.debug("Ignored non-primary entity: {} ({})", 
                    entity.m_7755_().getString(), entityType);
            }
        }
    }
    
    /**
     * Only ever sets the flag to true; the next expensive pass recomputes it from a 50-block
     * symbiont search and can turn it off again.
     */
    public static void registerSymbiontEntity(Entity entity) {
        if (entity == null) return;
        
        String entityType = getEntityTypeCached(entity);
        if (entityType.equals(SYMBIONT_ENTITY_TYPE)) {
            isNearSymbiont = true;
            WitherStormMusic.LOGGER.debug("Registered Symbiont entity: {}", entity.m_7755_().getString());
        }
    }
    
    /**
     * Counts only while the player is in the bowels. The fight flag is set when a living command
     * block has lost health, e.g. 90/100 sets it while 100/100 only logs. This method never clears
     * the flag.
     */
    public static void registerCommandBlockEntity(Entity entity) {
        if (entity == null) return;
        
        String entityType = getEntityTypeCached(entity);
        boolean isCommandBlock = entityType.equals(COMMAND_BLOCK_ENTITY);
        
        if (isCommandBlock && isInBowels) {
            if (entity instanceof LivingEntity livingEntity) {
                float health = livingEntity.m_21223_();
                float maxHealth = livingEntity.m_21233_();

                if (health < maxHealth) {
                    isCommandBlockFight = true;
                    WitherStormMusic.LOGGER.debug("Command Block fight detected! Health: {}/{}", health, maxHealth);
                } else {
                    WitherStormMusic.LOGGER.debug("Command Block found but fight not started yet. Health: {}/{}", health, maxHealth);
                }
            } else {
                WitherStormMusic.LOGGER.debug("Registered Command Block entity: {}", entity.m_7755_().getString());
            }
        }
    }
    
    /**
     * Accepts any non-null entity without a type check and stamps the time, which starts the
     * FORMIDIBOMB_TIMEOUT window checked in updateSpecialEvents.
     */
    public static void registerFormidibombEntity(Entity entity) {
        if (entity == null) return;
        
        hasFormidibombEntity = true;
        formidibombEntity = entity;
        formidibombLastSeenTime = System.currentTimeMillis();
        WitherStormMusic.LOGGER.debug("Registered Formidibomb entity: {}", entity.m_7755_().getString());
    }
    
    public static void update() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no player or level, all detection state is reset on every call until a player is
        // present again.
        if (player == null || player.m_9236_() == null) {
            resetState();
            return;
        }
        
        long currentTime = System.currentTimeMillis();

        debugPhase5Plus = currentPhase >= 5 || (primaryWitherStorm != null && currentPhase >= 4);
        
        if (currentTime - lastLightweightUpdate >= LIGHTWEIGHT_UPDATE_INTERVAL) {
            updateLightweightChecks(player);
            lastLightweightUpdate = currentTime;
        }
        
        // From phase 4 the expensive pass runs twice as often: 500 ms instead of 1000 ms.
        long expensiveUpdateInterval = currentPhase >= 4 ? 500 : FULL_UPDATE_INTERVAL;
        if (currentTime - lastFullUpdate >= expensiveUpdateInterval) {
            updateExpensiveChecks(player);
            lastFullUpdate = currentTime;
            
            // Cache cleanup is tied to the expensive pass and runs at most every 30000 ms, and
            // only below phase 4.
            if (currentTime - lastCacheCleanup >= 30000) {
                lastCacheCleanup = currentTime;
                if (currentPhase < 4) {
                    cleanupCaches();
                }
            }
        }
        
        // Logs each phase change once, only while verbose logging is on; lastLoggedPhase then
        // catches up to the current phase.
        if (debugPhase5Plus && currentPhase != lastLoggedPhase) {
            WitherStormMusic.LOGGER.debug("Phase transition detected: {} -> {}, Entity valid: {}, Distance: {}", 
                lastLoggedPhase, currentPhase, 
                primaryWitherStorm != null ? !primaryWitherStorm.m_213877_() : false,
                getDistanceToWitherStorm());
            lastLoggedPhase = currentPhase;
        }
    }
    
    /**
     * Below phase 4, removes expired search entries and empties the type cache or the ignored set
     * once they exceed 100 or 200 entries respectively.
     */
    private static void cleanupCaches() {
        if (currentPhase >= 4) {
            entitySearchCache.clear();
            cachedDistance = -1.0;
            cachedPhase = -1;
            WitherStormMusic.LOGGER.debug("Aggressively cleared caches for phase {}", currentPhase);
        } else {
            int beforeSize = entitySearchCache.size();
            entitySearchCache.entrySet().removeIf(entry -> !entry.getValue().isValid());
            
            if (entityTypeCache.size() > 100) {
                entityTypeCache.clear();
            }
            if (ignoredEntityIds.size() > 200) {
                ignoredEntityIds.clear();
            }
            
            int afterSize = entitySearchCache.size();
            if (beforeSize != afterSize) {
                WitherStormMusic.LOGGER.debug("Cleaned entity cache: {} -> {} entries", beforeSize, afterSize);
            }
        }
    }
    
    private static void updateLightweightChecks(Player player) {
        long currentTime = System.currentTimeMillis();
        
        // The dimension's registry key as a string is compared with BOWELS_DIMENSION to set the
        // bowels flag.
        String dimensionKey = player.m_9236_().m_46472_().m_135782_().toString();
        boolean newInBowels = dimensionKey.equals(BOWELS_DIMENSION);
        
        if (newInBowels != isInBowels) {
            isInBowels = newInBowels;
            // Leaving the bowels ends any command block fight, starts the cooldown and drops the
            // phase; entering the bowels cancels a running cooldown.
            if (!isInBowels) {
                isCommandBlockFight = false;
                inPostBowelsCooldown = true;
                bowelsExitTime = currentTime;
                WitherStormMusic.LOGGER.info("Exited bowels dimension - starting 60 second cooldown before music can restart");
                currentPhase = -1;
                cachedPhase = -1;
            } else {
                inPostBowelsCooldown = false;
            }
        }
        
        // Phase detection stays suppressed until the post-bowels cooldown has elapsed
        if (inPostBowelsCooldown) {
            long elapsedTime = currentTime - bowelsExitTime;
            // Example: leaving at t=0, every pass until t=59999 forces the phase to -1; the first
            // pass at or after t=60000 ends the cooldown.
            if (elapsedTime >= POST_BOWELS_COOLDOWN_MS) {
                inPostBowelsCooldown = false;
                // With no valid primary storm left, everything tracked about the encounter is
                // dropped. Otherwise the entity is kept, and its phase returns on the next
                // expensive pass.
                if (!isPrimaryEntityValid()) {
                    WitherStormMusic.LOGGER.info("Post-bowels cooldown expired - no Wither Storm found. Fully resetting detection state.");
                    currentPhase = -1;
                    cachedPhase = -1;
                    primaryWitherStorm = null;
                    currentWitherStormId = null;
                    isNearSymbiont = false;
                    hasFormidibomb = false;
                    hasFormidibombInventory = false;
                    hasFormidibombEntity = false;
                    formidibombEntity = null;
                    entityTypeCache.clear();
                    ignoredEntityIds.clear();
                } else {
                    WitherStormMusic.LOGGER.info("Post-bowels cooldown expired - Wither Storm still present. Resuming normal detection.");
                }
            } else {
                // Re-applied on every lightweight pass, so a phase written during the cooldown,
                // for example by forcePhase, is cleared again within about 100 ms.
                currentPhase = -1;
                cachedPhase = -1;
            }
        }
        
        boolean hadFormidibombInventory = hasFormidibombInventory;
        hasFormidibombInventory = hasItemInInventory(player, FORMIDIBOMB_ITEM);
        // The entity half of the combined flag comes from the last expensive pass or from
        // registerFormidibombEntity.
        boolean newHasFormidibomb = hasFormidibombInventory || hasFormidibombEntity;
        
        if (hadFormidibombInventory != hasFormidibombInventory) {
            WitherStormMusic.LOGGER.debug("Formidibomb inventory state changed: {}", hasFormidibombInventory);
        }
        
        if (hasFormidibomb != newHasFormidibomb) {
            hasFormidibomb = newHasFormidibomb;
            WitherStormMusic.LOGGER.debug("Formidibomb combined state changed: {} (inventory={}, entity={})", 
                hasFormidibomb, hasFormidibombInventory, hasFormidibombEntity);
        }
    }
    
    /**
     * Order matters: the storm and phase are refreshed first, then symbiont and formidibomb state,
     * and the command block is checked only inside the bowels.
     */
    private static void updateExpensiveChecks(Player player) {
        // At high phases, invalidate cached phase and distance on shorter intervals
        if (currentPhase >= 4) {
            long currentTime = System.currentTimeMillis();
            // Since updatePhaseFromEntity still uses its cache at phase 4, this shortens the
            // effective phase TTL from 500 to 250 ms. For example, a phase read 300 ms ago is
            // discarded and queried again; the distance TTL likewise drops from 250 to 125 ms.
            if (currentTime - lastPhaseCheck > 250) {
                cachedPhase = -1;
            }
            if (currentTime - lastDistanceCalculation > 125) {
                cachedDistance = -1.0;
            }
        }
        
        updateWitherStormInfo(player);
        updateSpecialEvents(player);
        
        if (isInBowels) {
            checkCommandBlockFight(player);
        }
    }
    
    /**
     * Keeps a copy of one search's matches plus when it was taken; the copy matters because
     * foundEntities is cleared by the next search.
     */
    private static class CachedEntityResult {
        final List<Entity> entities;
        final long timestamp;
        
        CachedEntityResult(List<Entity> entities) {
            this.entities = new ArrayList<>(entities);
            this.timestamp = System.currentTimeMillis();
        }
        
        /**
         * Valid for strictly less than ENTITY_CACHE_TTL, so an entry exactly 1000 ms old counts as
         * expired.
         */
        boolean isValid() {
            return System.currentTimeMillis() - timestamp < ENTITY_CACHE_TTL;
        }
    }
    
    public static int getCurrentPhase() {
        return currentPhase;
    }

    public static boolean hasWitherStormEntity() {
        return primaryWitherStorm != null;
    }
    
    public static boolean isInPostBowelsCooldown() {
        return inPostBowelsCooldown;
    }

    /**
     * Returns -1 when there is no player or primary storm, or when the calculation throws. Below
     * phase 5, a non-negative result younger than 250 ms is reused; from phase 5 it is computed on
     * every call and never stored.
     */
    public static double getDistanceToWitherStorm() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || primaryWitherStorm == null) {
            return -1;
        }
        
        long currentTime = System.currentTimeMillis();
        
        boolean useCache = currentPhase < 5 && (currentTime - lastDistanceCalculation < DISTANCE_CACHE_TTL);
        
        if (useCache && cachedDistance >= 0) {
            return cachedDistance;
        }
        
        try {
            double distance = player.m_20270_(primaryWitherStorm);
            
            if (currentPhase < 5) {
                cachedDistance = distance;
                lastDistanceCalculation = currentTime;
            }
            
            if (debugPhase5Plus && currentTime % 5000 == 0) {
                WitherStormMusic.LOGGER.debug("Distance to Wither Storm: {} blocks (Phase: {})", 
                    distance, currentPhase);
            }
            
            return distance;
        } catch (Exception e) {
            if (debugPhase5Plus) {
                WitherStormMusic.LOGGER.error("Error calculating distance to Wither Storm", e);
            }
            cachedDistance = -1;
            return -1;
        }
    }

    /**
     * Divides the distance by maxDistance and caps the result at 1.0, passing the -1 no-distance
     * marker through. Example: 150 with a max of 300 gives 0.5, while 600 gives 1.0. Logs on every
     * call.
     */
    public static double getNormalizedDistanceToWitherStorm(double maxDistance) {
        double distance = getDistanceToWitherStorm();

        if (distance < 0) {
            WitherStormMusic.LOGGER.debug("Cannot calculate normalized distance - no valid distance calculation");
            return -1;
        }

        double normalized = Math.min(1.0, distance / maxDistance);

        WitherStormMusic.LOGGER.debug("Normalized distance: {} (actual: {}, max: {})", 
            normalized, distance, maxDistance);
            
        return normalized;
    }
    
    public static boolean isInBowels() {
        return isInBowels;
    }
    
    public static boolean isNearSymbiont() {
        return isNearSymbiont;
    }
    
    public static boolean hasFormidibomb() {
        return hasFormidibomb;
    }
    
    public static boolean isCommandBlockFight() {
        return isCommandBlockFight;
    }
    
    /**
     * Leaves the cooldown flag and its timestamp, the update timers, entitySearchCache and the
     * cached distance and phase untouched.
     */
    private static void resetState() {
        currentPhase = -1;
        currentWitherStormId = null;
        primaryWitherStorm = null;
        isInBowels = false;
        isNearSymbiont = false;
        hasFormidibomb = false;
        hasFormidibombInventory = false;
        hasFormidibombEntity = false;
        formidibombEntity = null;
        isCommandBlockFight = false;
        entityTypeCache.clear();
        ignoredEntityIds.clear();
        WitherStormMusic.LOGGER.debug("Reset phase detection state");
    }
    
    /**
     * An invalid primary triggers a search and, if one is found, adopts it and refreshes the
     * phase. A valid primary just has its phase refreshed. When the search finds nothing, the old
     * reference is kept and the next expensive pass searches again.
     */
    private static void updateWitherStormInfo(Player player) {
        boolean isPrimaryValid = isPrimaryEntityValid();
        
        if (!isPrimaryValid) {
            if (debugPhase5Plus) {
                WitherStormMusic.LOGGER.debug("Primary Wither Storm entity invalid, searching for new one...");
            }
            
            Entity newPrimary = findWitherStormEntity(player);
            if (newPrimary != null) {
                primaryWitherStorm = newPrimary;
                currentWitherStormId = newPrimary.m_20148_();
                if (debugPhase5Plus) {
                    WitherStormMusic.LOGGER.info("Found new Wither Storm entity: {} (Type: {})", 
                        newPrimary.m_7755_().getString(), 
                        newPrimary.m_6095_().toString());
                }
                updatePhaseFromEntity(newPrimary);
            } else {
                if (debugPhase5Plus) {
                    WitherStormMusic.LOGGER.warn("No Wither Storm entity found in search range");
                }
            }
        } else if (primaryWitherStorm != null) {
            updatePhaseFromEntity(primaryWitherStorm);
        }
    }
    
    /**
     * Below phase 5, reuses this dimension's search result for up to 1000 ms, including an empty
     * result, which returns null. From phase 5 it always searches fresh.
     */
    private static Entity findWitherStormEntity(Player player) {
        if (currentPhase >= 5) {
            return performFreshEntitySearch(player);
        }
        
        String cacheKey = "wither_storm_" + player.m_9236_().m_46472_().m_135782_();
        CachedEntityResult cached = entitySearchCache.get(cacheKey);
        
        if (cached != null && cached.isValid() && currentPhase < 5) {
            return cached.entities.isEmpty() ? null : cached.entities.get(0);
        }
        
        return performFreshEntitySearch(player);
    }
    
    /**
     * Searches 500 blocks around the player, or 1000 from phase 5. Matches any id starting with
     * the main storm id, and from phase 5 also any id in the mod namespace containing "segment".
     * Below phase 5 it returns the first match and caches the full list.
     */
    private static Entity performFreshEntitySearch(Player player) {
        foundEntities.clear();
        
        int searchRange = currentPhase >= 5 ? 1000 : 500;
        
        AABB searchBox = player.m_20191_().m_82400_(searchRange);
        
        if (debugPhase5Plus) {
            WitherStormMusic.LOGGER.debug("Searching for Wither Storm entities in range {} blocks", searchRange);
        }
        
        player.m_9236_().m_6443_(Entity.class, searchBox, 
            entity -> {
                String entityType = getEntityTypeCached(entity);

                boolean isWitherStormType = entityType.equals(WITHER_STORM_ENTITY_TYPE) ||
                                          entityType.startsWith(WITHER_STORM_ENTITY_TYPE);
                
                boolean isSegmentedEntity = false;
                if (currentPhase >= 5) {
                    isSegmentedEntity = entityType.contains("segment") && 
                                       entityType.startsWith("witherstormmod:");
                }
                
                boolean matches = isWitherStormType || isSegmentedEntity;
                
                if (debugPhase5Plus && matches) {
                    WitherStormMusic.LOGGER.debug("Found potential Wither Storm entity: {} (Type: {})", 
                        entity.m_20148_(), entityType);
                }
                
                return matches;
            }
        ).forEach(foundEntities::add);

        // The result is cached even when nothing was found, so a miss is remembered for
        // ENTITY_CACHE_TTL.
        if (currentPhase < 5) {
            String cacheKey = "wither_storm_" + player.m_9236_().m_46472_().m_135782_();
            entitySearchCache.put(cacheKey, new CachedEntityResult(foundEntities));
        }
        
        // With several candidates at phase 5 or above, the one whose id is exactly the main storm
        // id is preferred, falling back to the first candidate.
        if (foundEntities.size() > 1 && currentPhase >= 5) {
            Entity mainEntity = foundEntities.stream()
                .filter(entity -> {
                    String type = getEntityTypeCached(entity);
                    return type.equals(WITHER_STORM_ENTITY_TYPE) && 
                           !type.contains("segment");
                })
                .findFirst()
                .orElse(foundEntities.get(0));
            
            if (debugPhase5Plus) {
                WitherStormMusic.LOGGER.debug("Selected main entity from {} candidates: {}", 
                    foundEntities.size(), mainEntity.m_7755_().getString());
            }
            return mainEntity;
        }

        return foundEntities.isEmpty() ? null : foundEntities.get(0);
    }
    
    /**
     * Below phase 5, a cached phase under 500 ms old is applied synchronously. Otherwise the phase
     * is requested from NBTHelper off the main thread and its callback is posted back to the
     * client thread through Minecraft.execute. Several requests may overlap, and each result
     * applied overwrites currentPhase, so the last one to run wins.
     */
    private static void updatePhaseFromEntity(Entity entity) {
        if (entity == null) return;
        
        long currentTime = System.currentTimeMillis();
        
        boolean useCache = currentPhase < 5 && (currentTime - lastPhaseCheck < PHASE_CACHE_TTL);
        
        if (useCache && cachedPhase >= 0) {
            currentPhase = cachedPhase;
            return;
        }
        
        CompletableFuture.runAsync(() -> {
            NBTHelper.getWitherStormPhase(entity, phase -> {
                Minecraft.m_91087_().execute(() -> {
                    // Results arriving during the post-bowels cooldown are dropped, so the phase
                    // stays at -1.
                    if (inPostBowelsCooldown) return;
                    if (phase >= 0) {
                        int oldPhase = currentPhase;
                        currentPhase = phase;
                        
                        // Only phases below 5 are cached, matching the rule that caching is
                        // skipped from phase 5 up.
                        if (phase < 5) {
                            cachedPhase = phase;
                            lastPhaseCheck = System.currentTimeMillis();
                        }
                        
                        if (phase != oldPhase) {
                            if (debugPhase5Plus) {
                                WitherStormMusic.LOGGER.info("Phase updated: {} -> {} (Entity: {})", 
                                    oldPhase, phase, entity.m_7755_().getString());
                            }
                        }
                    } else {
                        // A negative phase from the callback is a failed read and leaves
                        // currentPhase unchanged.
                        if (debugPhase5Plus) {
                            WitherStormMusic.LOGGER.warn("Failed to get phase from entity: {}", 
                                entity.m_7755_().getString());
                        }
                    }
                });
            });
        });
    }

    /**
     * Looks within the box from m_82400_(60) for command blocks by exact id or any id containing
     * it. The first living one below its maximum health sets the fight flag and ends the check.
     * The flag is cleared only when no command block is found at all, so a full-health block
     * leaves it as it was.
     */
    private static void checkCommandBlockFight(Player player) {
        if (!isInBowels) return;

        AABB searchBox = player.m_20191_().m_82400_(60);
        List<Entity> commandBlockEntities = player.m_9236_().m_6443_(Entity.class, searchBox,
            entity -> {
                String type = getEntityTypeCached(entity);
                return type.equals(COMMAND_BLOCK_ENTITY) || type.contains("witherstormmod:command_block");
            });

        boolean foundCommandBlock = false;
        float health = -1;

        if (!commandBlockEntities.isEmpty()) {
            foundCommandBlock = true;
            for (Entity entity : commandBlockEntities) {
                if (entity instanceof LivingEntity livingEntity) {
                    health = livingEntity.m_21223_();
                    float maxHealth = livingEntity.m_21233_();
                    
                    if (health < maxHealth) {
                        isCommandBlockFight = true;
                        WitherStormMusic.LOGGER.debug("Command Block fight detected! Health: {}/{}", health, maxHealth);
                        return;
                    } else {
                        WitherStormMusic.LOGGER.debug("Command Block found but fight not started yet. Health: {}/{}", health, maxHealth);
                    }
                }
            }
        }

        // Second lookup by exact id only, run when the first search matched nothing.
        if (!foundCommandBlock) {
            Optional<Entity> commandBlockEntity = findNearestEntityOfExactType(player.m_9236_(), player, COMMAND_BLOCK_ENTITY, 60);
            if (commandBlockEntity.isPresent()) {
                foundCommandBlock = true;
                Entity entity = commandBlockEntity.get();
                if (entity instanceof LivingEntity livingEntity) {
                    health = livingEntity.m_21223_();
                    float maxHealth = livingEntity.m_21233_();
                    
                    if (health < maxHealth) {
                        isCommandBlockFight = true;
                        WitherStormMusic.LOGGER.debug("Command Block fight detected! Health: {}/{}", health, maxHealth);
                        return;
                    } else {
                        WitherStormMusic.LOGGER.debug("Command Block found but fight not started yet. Health: {}/{}", health, maxHealth);
                    }
                }
            }
        }

        if (!foundCommandBlock) {
            if (isCommandBlockFight) {
                WitherStormMusic.LOGGER.debug("Command Block fight no longer detected");
            }
            isCommandBlockFight = false;
        }
    }
    
    /**
     * Recomputes the symbiont flag from a 50-block search. It then expires a tracked formidibomb
     * entity once m_213877_() is true, or once it has not been seen for 10 s, and treats any
     * exception there the same way. Finally it refreshes the formidibomb entity state from a
     * 100-block search.
     */
    private static void updateSpecialEvents(Player player) {
        boolean wasNearSymbiont = isNearSymbiont;
        isNearSymbiont = findNearestEntityOfExactType(player.m_9236_(), player, SYMBIONT_ENTITY_TYPE, 50).isPresent();

        if (wasNearSymbiont != isNearSymbiont) {
            WitherStormMusic.LOGGER.debug("Near Symbiont state changed: {}", isNearSymbiont);
        }
        
        boolean hadFormidibombEntity = hasFormidibombEntity;

        if (formidibombEntity != null) {
            try {
                if (formidibombEntity.m_213877_() || (System.currentTimeMillis() - formidibombLastSeenTime > FORMIDIBOMB_TIMEOUT)) {
                    hasFormidibombEntity = false;
                    formidibombEntity = null;
                }
            } catch (Exception e) {
                hasFormidibombEntity = false;
                formidibombEntity = null;
            }
        }

        boolean foundFormidibombNearby = findNearestEntityOfExactType(player.m_9236_(), player, FORMIDIBOMB_ITEM, 100).isPresent();
        if (foundFormidibombNearby) {
            if (!hasFormidibombEntity) {
                hasFormidibombEntity = true;
                formidibombLastSeenTime = System.currentTimeMillis();
                WitherStormMusic.LOGGER.debug("Found formidibomb entity nearby");
            } else {
                formidibombLastSeenTime = System.currentTimeMillis();
            }
        } else if (hasFormidibombEntity) {
            hasFormidibombEntity = false;
            formidibombEntity = null;
            WitherStormMusic.LOGGER.debug("Formidibomb entity no longer detected - resetting state");
        }
        
        if (hadFormidibombEntity != hasFormidibombEntity) {
            WitherStormMusic.LOGGER.debug("Formidibomb entity state changed: {}", hasFormidibombEntity);
        }
        
        // Recombines with the inventory flag from the last lightweight pass, so either source
        // alone keeps hasFormidibomb true.
        boolean newHasFormidibomb = hasFormidibombInventory || hasFormidibombEntity;
        if (hasFormidibomb != newHasFormidibomb) {
            hasFormidibomb = newHasFormidibomb;
            WitherStormMusic.LOGGER.debug("Formidibomb combined state updated: {} (inventory={}, entity={})", 
                hasFormidibomb, hasFormidibombInventory, hasFormidibombEntity);
        }
    }
    
    /**
     * Returns empty for a null level or source. Otherwise it keeps entities whose registry id
     * exactly equals entityTypeName and picks the one with the smallest m_20270_ value from the
     * source.
     */
    private static Optional<Entity> findNearestEntityOfExactType(Level level, Entity sourceEntity, String entityTypeName, double maxDistance) {
        if (level == null || sourceEntity == null) return Optional.empty();

        AABB searchBox = sourceEntity.m_20191_().m_82400_(maxDistance);

        List<Entity> entities = level.m_45976_(Entity.class, searchBox);

        List<Entity> matchingEntities = entities.stream()
            .filter(entity -> {
                String type = getEntityTypeCached(entity);
                return type.equals(entityTypeName);
            })
            .collect(Collectors.toList());
        
        if (matchingEntities.isEmpty()) {
            return Optional.empty();
        }

        return matchingEntities.stream()
            .min(Comparator.comparingDouble(sourceEntity::m_20270_));
    }
    
    /**
     * Requires m_6084_() to be true and m_213877_() to be false, and from phase 5 also requires a
     * type id containing "wither_storm". If an exception is thrown, the entity is treated as valid
     * below phase 5, and as invalid from phase 5, which forces a new search.
     */
    private static boolean isPrimaryEntityValid() {
        if (primaryWitherStorm == null) return false;
        
        try {
            boolean isAlive = primaryWitherStorm.m_6084_();
            boolean notRemoved = !primaryWitherStorm.m_213877_();
            boolean isCorrectType = true;
            
            if (currentPhase >= 5) {
                String entityType = getEntityTypeCached(primaryWitherStorm);
                isCorrectType = entityType.contains("wither_storm") || 
                               entityType.equals(WITHER_STORM_ENTITY_TYPE);
            }
            
            boolean isValid = isAlive && notRemoved && isCorrectType;
            
            if (debugPhase5Plus && !isValid) {
                WitherStormMusic.LOGGER.debug("Primary entity invalid - Alive: {}, Not removed: {}, Correct type: {}", 
                    isAlive, notRemoved, isCorrectType);
            }
            
            return isValid;
        } catch (Exception e) {
            if (debugPhase5Plus) {
                WitherStormMusic.LOGGER.debug("Exception checking primary entity validity: {}", e.getMessage());
            }
            return currentPhase < 5;
        }
    }
    
    /**
     * Returns "" for null. Otherwise it looks up the entity type's key in the Forge entity
     * registry and caches it by UUID while the cache holds fewer than 500 entries; beyond that,
     * each lookup goes to the registry again.
     */
    private static String getEntityTypeCached(Entity entity) {
        if (entity == null) return "";
        
        UUID entityId = entity.m_20148_();
        String cached = entityTypeCache.get(entityId);
        
        if (cached != null) return cached;
        
        String typeStr = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();

        if (entityTypeCache.size() < 500) {
            entityTypeCache.put(entityId, typeStr);
        }
        
        return typeStr;
    }
    
    /**
     * Walks the stacks in f_35974_, skipping those for which m_41619_() is true. A stack matches
     * when its item id equals itemId or contains "formidibomb" anywhere.
     */
    private static boolean hasItemInInventory(Player player, String itemId) {
        return player.m_150109_().f_35974_.stream()
            .filter(stack -> !stack.m_41619_())
            .anyMatch(stack -> {
                String itemIdStr = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                return itemIdStr.equals(itemId) || itemIdStr.contains("formidibomb");
            });
    }
    
    /**
     * Sets the phase directly, bypassing the caches and the async lookup. A negative phase drops
     * the storm id and entity. A non-negative phase with no id known gets a random UUID, but
     * primaryWitherStorm stays as it was. The next expensive pass can overwrite the forced value
     * if a storm is tracked.
     */
    public static void forcePhase(int phase) {
        currentPhase = phase;
        WitherStormMusic.LOGGER.debug("Forced phase: {}", phase);
        
        if (phase < 0) {
            currentWitherStormId = null;
            primaryWitherStorm = null;
        } else if (currentWitherStormId == null) {
            currentWitherStormId = UUID.randomUUID();
        }
    }
}
