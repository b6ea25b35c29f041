package com.alvalia.witherstormmusic.detection;

import com.alvalia.witherstormmusic.WitherStormMusic;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Helper class to extract Wither Storm phase from entity data.
 * Uses multiple methods to determine the current phase.
 */
public class NBTHelper {

    // Possible field names to look for phase
    private static final String[] PHASE_FIELD_NAMES = {
            "phase", "Phase", "currentPhase", "f_phase", "field_phase", "m_phase"
    };

    // Cache for reflection fields to avoid repeated lookups
    private static Field cachedPhaseField = null;
    /**
     * The cache holds one Field for one entity type string. Seeing another type clears it and
     * searches again, so alternating between two types repeats the reflective search on each
     * switch.
     */
    private static boolean hasSearchedPhaseField = false;
    private static String lastEntityType = "";

    /**
     * Tries to get the phase of a Wither Storm by various methods.
     * Logs success/failure messages at DEBUG level only.
     *
     * @param entity The entity to inspect
     * @param callback A callback that receives the phase number or -1 if not found
     */
    public static void getWitherStormPhase(Entity entity, Consumer<Integer> callback) {
        // Early return if entity is null
        if (entity == null) {
            // The callback gets one value per path, -1 when the phase is unknown. If the callback
            // throws inside the reflection or NBT step, that step catches it, and the next step
            // then runs and may call it again.
            callback.accept(-1);
            return;
        }

        // Try reflection first
        if (tryGetPhaseViaReflection(entity, callback)) {
            // Reflection reads a live field cheaply once cached. NBT needs a full save of the
            // entity, so it runs second. The health estimate is only an approximation, so it runs
            // last.
            return;
        }

        // Try NBT as fallback
        if (tryGetPhaseViaNBT(entity, callback)) {
            return;
        }

        // If both methods failed, estimate phase from health if possible
        if (entity instanceof LivingEntity livingEntity) {
            estimatePhaseFromHealth(livingEntity, callback);
            return;
        }

        // Last resort - couldn't determine the phase (debug only)
        WitherStormMusic.LOGGER.debug("Could not determine phase for entity: {}",
                entity.m_7755_().getString());
        callback.accept(-1);
    }

    /**
     * Attempts to retrieve the phase via Java reflection.
     * Uses a cached field reference for performance.
     */
    private static boolean tryGetPhaseViaReflection(Entity entity, Consumer<Integer> callback) {
        if (entity == null) return false;

        try {
            // The type string is the cache key. A Field found on one class cannot be read from an
            // object of another class, so the cached field is used only while the type is
            // unchanged.
            String entityType = entity.m_6095_().toString();

            // Use cached field if available and entity type hasn't changed
            if (cachedPhaseField != null && entityType.equals(lastEntityType)) {
                // A cached field that now holds null or a non-Number falls through. The next check
                // then returns false without a new search.
                Object phaseObj = cachedPhaseField.get(entity);
                if (phaseObj instanceof Number phaseNumber) {
                    int phase = phaseNumber.intValue();
                    WitherStormMusic.LOGGER.debug("Found phase via cached reflection: {}", phase);
                    callback.accept(phase);
                    return true;
                }
            }

            // If we already searched and the entity type is the same, don't search again
            if (hasSearchedPhaseField && entityType.equals(lastEntityType)) {
                return false;
            }

            // New entity type or first search - reset
            lastEntityType = entityType;
            cachedPhaseField = null;

            // Try each possible field name only once, caching the result
            for (String fieldName : PHASE_FIELD_NAMES) {
                try {
                    // getDeclaredField looks only at the entity's own class, so a field with one
                    // of these names declared in a superclass is not found.
                    Field field = entity.getClass().getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object phaseObj = field.get(entity);

                    // A field that exists but holds a non-Number is skipped and not cached.
                    // intValue truncates, so a Double 2.7 gives 2.
                    if (phaseObj instanceof Number phaseNumber) {
                        int phase = phaseNumber.intValue();
                        WitherStormMusic.LOGGER.debug("Found phase via reflection field {}: {}", fieldName, phase);
                        cachedPhaseField = field; // Cache for future use
                        hasSearchedPhaseField = true;
                        callback.accept(phase);
                        return true;
                    }
                } catch (NoSuchFieldException e) {
                    // Field doesn't exist, try next
                } catch (Exception e) {
                    WitherStormMusic.LOGGER.debug("Error accessing field {}: {}", fieldName, e.getMessage());
                }
            }

            hasSearchedPhaseField = true; // Mark as searched even if nothing was found

        } catch (Exception e) {
            WitherStormMusic.LOGGER.debug("Error in reflection-based phase detection: {}", e.getMessage());
        }

        return false;
    }

    /**
     * Attempts to retrieve the phase via NBT data.
     */
    private static boolean tryGetPhaseViaNBT(Entity entity, Consumer<Integer> callback) {
        try {
            // This uses a fresh tag on every call, and the entity writes its whole save data into
            // it.
            CompoundTag entityTag = new CompoundTag();
            entity.m_20240_(entityTag);

            // Check for different possible tag names
            String[] possibleTagNames = {"Phase", "phase", "WitherStormPhase", "witherStormPhase", "currentPhase"};

            for (String tagName : possibleTagNames) {
                // Names are tried in array order, and the first one present with a numeric type
                // listed below wins. A present tag of any other type is skipped and the next name
                // is tried.
                if (entityTag.m_128441_(tagName)) {
                    // Try different NBT types using constants
                    if (entityTag.m_128425_(tagName, 3)) { // 3 = Int
                        int phase = entityTag.m_128451_(tagName);
                        WitherStormMusic.LOGGER.debug("Found phase via NBT int tag {}: {}", tagName, phase);
                        callback.accept(phase);
                        return true;
                    } else if (entityTag.m_128425_(tagName, 1)) { // 1 = Byte
                        int phase = entityTag.m_128445_(tagName);
                        WitherStormMusic.LOGGER.debug("Found phase via NBT byte tag {}: {}", tagName, phase);
                        callback.accept(phase);
                        return true;
                    } else if (entityTag.m_128425_(tagName, 2)) { // 2 = Short
                        int phase = entityTag.m_128448_(tagName);
                        WitherStormMusic.LOGGER.debug("Found phase via NBT short tag {}: {}", tagName, phase);
                        callback.accept(phase);
                        return true;
                    } else if (entityTag.m_128425_(tagName, 5)) { // 5 = Float
                        float phaseFloat = entityTag.m_128457_(tagName);
                        // floor rather than a cast: 2.9 gives 2 either way, but -0.5 gives -1 here
                        // where a cast gives 0.
                        int phase = (int)Math.floor(phaseFloat);
                        WitherStormMusic.LOGGER.debug("Found phase via NBT float tag {}: {} ({})", tagName, phase, phaseFloat);
                        callback.accept(phase);
                        return true;
                    } else if (entityTag.m_128425_(tagName, 6)) { // 6 = Double
                        double phaseDouble = entityTag.m_128459_(tagName);
                        int phase = (int)Math.floor(phaseDouble);
                        WitherStormMusic.LOGGER.debug("Found phase via NBT double tag {}: {} ({})", tagName, phase, phaseDouble);
                        callback.accept(phase);
                        return true;
                    }
                }
            }

            WitherStormMusic.LOGGER.debug("No phase tag found in NBT for entity: {}", entity.m_7755_().getString());
        } catch (Exception e) {
            WitherStormMusic.LOGGER.debug("Error accessing NBT data: {}", e.getMessage());
        }

        return false;
    }

    /**
     * Estimates the Wither Storm phase based on its current health.
     * This is a last-resort method if other detection methods fail.
     */
    private static void estimatePhaseFromHealth(LivingEntity entity, Consumer<Integer> callback) {
        try {
            // With max health 0, the float division gives NaN or infinity instead of throwing. NaN
            // fails every comparison below and lands in phase 7. Example: 150 of 300 is 0.5, which
            // is above 0.45, so phase 5.
            float healthFraction = entity.m_21223_() / entity.m_21233_();
            int phase;

            // Map the remaining health fraction onto phases 0-7
            if (healthFraction > 0.95f) {
                // Bounds are exclusive, so exactly 0.95 gives phase 1. Bands are 0.10 wide except
                // phase 6, which spans 0.25 to 0.45.
                phase = 0;
            } else if (healthFraction > 0.85f) {
                phase = 1;
            } else if (healthFraction > 0.75f) {
                phase = 2;
            } else if (healthFraction > 0.65f) {
                phase = 3;
            } else if (healthFraction > 0.55f) {
                phase = 4;
            } else if (healthFraction > 0.45f) {
                phase = 5;
            } else if (healthFraction > 0.25f) {
                phase = 6;
            } else {
                phase = 7;
            }

            WitherStormMusic.LOGGER.debug("Estimated phase from health: {} (health: {}/{}, {}%)",
                    phase, entity.m_21223_(), entity.m_21233_(), healthFraction * 100);
            callback.accept(phase);
        } catch (Exception e) {
            WitherStormMusic.LOGGER.debug("Error estimating phase from health: {}", e.getMessage());
            callback.accept(-1);
        }
    }

    /**
     * Gets the health of the nearest command block entity around the player,
     * or -1 if none is found.
     */
    public static void getCommandBlockHealth(Consumer<Float> callback) {
        try {
            Minecraft minecraft = Minecraft.m_91087_();

            // -1 is the not-found value here and on every other failure path. A found entity with
            // zero health passes 0.
            if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
                callback.accept(-1.0f);
                return;
            }

            // Find the command block entity
            minecraft.f_91073_.m_6443_(
                    Entity.class,
                    minecraft.f_91074_.m_20191_().m_82400_(60.0),
                    // Filter for entity type containing "command_block"
                    entity -> {
                        // contains also matches ids that extend this one, such as a longer path
                        // with the same prefix.
                        String type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
                        return type.equals("witherstormmod:command_block") ||
                                type.contains("witherstormmod:command_block");
                    }
            ).stream().findFirst().ifPresentOrElse(entity -> {
                // Found a command block entity, get its health
                if (entity instanceof LivingEntity livingEntity) {
                    // The first match in list order is used; no ordering by distance is applied.
                    float health = livingEntity.m_21223_();
                    WitherStormMusic.LOGGER.debug("Found command block entity with health: {}/{}",
                            health, livingEntity.m_21233_());
                    callback.accept(health);
                } else {
                    WitherStormMusic.LOGGER.debug("Found command block entity but it's not a LivingEntity");
                    callback.accept(-1.0f);
                }
            }, () -> {
                // No command block entity found
                WitherStormMusic.LOGGER.debug("No command block entity found");
                callback.accept(-1.0f);
            });
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Error getting command block health", e);
            callback.accept(-1.0f);
        }
    }
}
