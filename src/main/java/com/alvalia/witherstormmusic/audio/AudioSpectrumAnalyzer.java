package com.alvalia.witherstormmusic.audio;

/**
 * Simulates audio spectrum analysis for visualization purposes.
 * Generates fake frequency data that responds to the current audio state.
 * Smooth, organic motion with natural-feeling rhythms.
 */
public class AudioSpectrumAnalyzer {
    
    // Number of frequency bars to visualize
    public static final int BAR_COUNT = 12;
    
    // Current and target values for smooth interpolation
    private static final float[] barHeights = new float[BAR_COUNT];
    private static final float[] targetHeights = new float[BAR_COUNT];
    private static final float[] barVelocities = new float[BAR_COUNT];
    
    // Timing for smooth animation
    private static long lastUpdateTime = 0;
    
    // Spring physics constants for smooth, bouncy motion
    private static final float SPRING_CONSTANT = 18.0f;  // Higher = snappier
    private static final float DAMPING = 0.65f;          // Higher = more damping
    private static final float BASE_ACTIVITY = 0.15f;    // Minimum activity level
    private static final float TARGET_CHANGE_RATE = 0.25f; // How often targets change
    
    // Accumulated noise input, advanced by elapsed time
    private static float noiseOffset = 0.0f;
    
    /**
     * Updates the spectrum analyzer with current time and audio state.
     * Call this every render frame.
     * 
     * @param isPlaying Whether audio is currently playing
     * @param volume Current volume level (0-1)
     * @param partialTick Partial tick (unused)
     */
    public static void update(boolean isPlaying, float volume, float partialTick) {
        long currentTime = System.currentTimeMillis();
        float deltaTime = Math.min(0.1f, (currentTime - lastUpdateTime) / 1000.0f);
        if (deltaTime <= 0) deltaTime = 0.016f; // Default to ~60fps if no time passed
        lastUpdateTime = currentTime;
        
        // Advance noise input for pseudo-random but smooth motion
        noiseOffset += deltaTime * 2.0f;
        
        if (!isPlaying || volume <= 0.01f) {
            // Smoothly return to zero when not playing
            for (int i = 0; i < BAR_COUNT; i++) {
                targetHeights[i] = 0;
                // Add some residual velocity fade
                barVelocities[i] *= 0.95f;
                barHeights[i] += barVelocities[i] * deltaTime;
                barHeights[i] = Math.max(0, barHeights[i] * 0.92f);
            }
            return;
        }
        
        // Generate new target heights for each bar occasionally
        for (int i = 0; i < BAR_COUNT; i++) {
            float changeChance = TARGET_CHANGE_RATE * (1.0f + Math.abs(i - BAR_COUNT/2) * 0.1f);
            
            // Use different frequencies for each bar to ensure variation
            if (smoothNoise(noiseOffset + i * 1.7f) > 1.0f - changeChance * deltaTime * 60) {
                // Create bell curve distribution - center bars tend to be taller
                float positionFactor = 1.0f - Math.abs(i - BAR_COUNT/2) / (float)(BAR_COUNT/2) * 0.3f;
                
                // Generate a more interesting variation pattern
                float randomFactor = smoothNoise(noiseOffset * 3.0f + i * 2.3f) * 0.5f + 0.5f;
                
                // Generate target height with smooth variation
                targetHeights[i] = (BASE_ACTIVITY + (1.0f - BASE_ACTIVITY) * randomFactor) 
                                   * positionFactor * volume;
                
                // Occasionally add a higher peak for emphasis
                if (smoothNoise(noiseOffset * 5.0f + i) > 0.92f) {
                    targetHeights[i] = Math.min(1.0f, targetHeights[i] * 1.5f);
                }
            }
        }
        
        // Update actual heights with spring physics
        for (int i = 0; i < BAR_COUNT; i++) {
            // Spring force towards target
            float force = (targetHeights[i] - barHeights[i]) * SPRING_CONSTANT;
            
            // Apply force as acceleration
            barVelocities[i] += force * deltaTime;
            
            // Apply damping
            barVelocities[i] *= DAMPING;
            
            // Update position
            barHeights[i] += barVelocities[i] * deltaTime;
            
            // Ensure heights are within valid range
            barHeights[i] = Math.max(0, Math.min(1, barHeights[i]));
        }
    }
    
    /**
     * Gets the current heights of all frequency bars.
     * 
     * @return Array of float values (0-1) representing bar heights
     */
    public static float[] getBarHeights() {
        return barHeights.clone();
    }
    
    /**
     * Gets the height of a specific frequency bar.
     * 
     * @param index Index of the bar (0 to BAR_COUNT-1)
     * @return Height value (0-1)
     */
    public static float getBarHeight(int index) {
        if (index >= 0 && index < BAR_COUNT) {
            return barHeights[index];
        }
        return 0;
    }
    
    /**
     * Generates smooth noise (like Perlin noise but simpler).
     */
    private static float smoothNoise(float x) {
        // Combine multiple sine waves for pseudo-random but smooth noise
        return (float)(
            Math.sin(x * 1.0) * 0.3 +
            Math.sin(x * 2.3 + 1.5) * 0.25 +
            Math.sin(x * 4.1 + 3.2) * 0.2 +
            Math.sin(x * 7.9 + 2.1) * 0.15 +
            Math.sin(x * 13.0) * 0.1 +
            0.5
        );
    }
    
    /**
     * Resets the analyzer state.
     */
    public static void reset() {
        for (int i = 0; i < BAR_COUNT; i++) {
            barHeights[i] = 0;
            targetHeights[i] = 0;
            barVelocities[i] = 0;
        }
        noiseOffset = 0.0f;
    }
}
