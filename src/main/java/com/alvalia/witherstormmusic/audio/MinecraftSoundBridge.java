package com.alvalia.witherstormmusic.audio;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.events.RegistryEvents;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Bridge class that connects our WAV playback system to Minecraft's sound system.
 * With a fallback to direct audio output when Minecraft's sound system isn't working.
 */
public class MinecraftSoundBridge {
    // Keep track of active sounds for control
    private static final Map<String, SoundInstance> ACTIVE_SOUNDS = new ConcurrentHashMap<>();
    
    // Keep track of registered WAV files
    private static final Map<String, String> REGISTERED_FILES = new ConcurrentHashMap<>();
    
    // Keep track of direct audio players
    private static final Map<String, DirectAudioPlayer> DIRECT_AUDIO_PLAYERS = new ConcurrentHashMap<>();
    
    // Flag to use direct audio when Minecraft sounds don't work
    private static boolean useDirectAudio = true;
    
    // Reflection fields for accessing sound volume
    private static Field soundInstanceVolumeField;
    
    // Force debug logging for sounds
    private static final boolean DEBUG_SOUNDS = true;
    
    static {
        try {
            // Try multiple possible field names for the volume field
            try {
                // First try the obfuscated field name
                soundInstanceVolumeField = AbstractSoundInstance.class.getDeclaredField("f_119573_");
                WitherStormMusic.LOGGER.debug("Found volume field: f_119573_");
            } catch (NoSuchFieldException e) {
                // Try some other potential field names if the first fails
                String[] possibleFieldNames = {"volume", "f_119573_", "field_185158_g", "field_184367_d"};
                // This runs only if the first lookup failed. Names are tried in order and the
                // first one that exists is used. If none exists, the field stays null.
                for (String fieldName : possibleFieldNames) {
                    try {
                        soundInstanceVolumeField = AbstractSoundInstance.class.getDeclaredField(fieldName);
                        WitherStormMusic.LOGGER.debug("Found volume field: {}", fieldName);
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // Continue trying other names
                    }
                }
            }
            
            // setAccessible can throw a runtime exception, which the outer catch logs. In that
            // case the field stays set but is not accessible, and setSoundVolume will log a
            // failure on each call.
            if (soundInstanceVolumeField != null) {
                soundInstanceVolumeField.setAccessible(true);
                WitherStormMusic.LOGGER.debug("Sound reflection fields initialized successfully");
            } else {
                WitherStormMusic.LOGGER.error("Could not find any suitable volume field. Volume control will not work.");
            }
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to initialize sound reflection fields", e);
        }
    }
    
    /**
     * Register a WAV file with our custom sound system for Minecraft to use.
     * 
     * @param wavFile The WAV file to register
     * @param identifier A unique identifier for the sound
     * @return The ResourceLocation to use for playing the sound
     */
    public static ResourceLocation registerWavFile(File wavFile, String identifier) {
        try {
            // First for basic file validation
            if (wavFile == null || !wavFile.exists() || !wavFile.canRead()) {
                WitherStormMusic.LOGGER.error("WAV file does not exist or cannot be read: {}", 
                    wavFile != null ? wavFile.getAbsolutePath() : "null");
                return null;
            }
            
            // Reduce the identifier to valid resource path characters
            String safeIdentifier = identifier.toLowerCase().replaceAll("[^a-z0-9/._-]", "");
            if (!safeIdentifier.equals(identifier)) {
                WitherStormMusic.LOGGER.debug("Sanitized identifier from '{}' to '{}'", identifier, safeIdentifier);
                identifier = safeIdentifier;
            }
            
            // Register the file in our internal registry if not already registered
            if (!REGISTERED_FILES.containsKey(identifier)) {
                // Let WavFileHandler register the file and provide its resource location
                ResourceLocation resourceLocation = WavFileHandler.registerWavFile(wavFile, identifier);
                if (resourceLocation != null) {
                    REGISTERED_FILES.put(identifier, wavFile.getAbsolutePath());
                    WitherStormMusic.LOGGER.debug("Registered WAV file: {} -> {}", identifier, wavFile.getAbsolutePath());
                    return resourceLocation;
                } else {
                    WitherStormMusic.LOGGER.error("Failed to register WAV file: {}", wavFile.getAbsolutePath());
                    return null;
                }
            } else {
                WitherStormMusic.LOGGER.debug("File already registered for {}: {}", 
                    identifier, REGISTERED_FILES.get(identifier));
                // When the id is already registered, the new file argument is ignored and the
                // first registered path stays. The location is built locally with the
                // witherstormmusic namespace instead of being obtained again from WavFileHandler.
                return new ResourceLocation("witherstormmusic", identifier);
            }
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to register WAV file", e);
            return null;
        }
    }
    
    /**
     * Play a sound in Minecraft's sound system or fallback to direct audio.
     * 
     * @param player The player to play the sound to
     * @param musicId The music ID (used to look up the sound event)
     * @param volume Volume from 0.0 to 1.0
     * @param pitch Pitch value
     * @param startPositionMs Position to start playback from (milliseconds)
     * @return A SoundInstance we can use to control the sound
     */
    public static SoundInstance playSound(Player player, String musicId, float volume, float pitch, long startPositionMs) {
        // player is only checked for null. Playback is not positioned at or directed to this
        // player.
        if (player == null) {
            WitherStormMusic.LOGGER.error("Cannot play sound: player is null");
            return null;
        }
        
        // Stop any existing sound with this identifier
        stopSound(musicId);
        
        // Get the WAV file path
        String filePath = REGISTERED_FILES.get(musicId);
        if (filePath == null) {
            WitherStormMusic.LOGGER.error("No registered file found for music ID: {}", musicId);
            return null;
        }

        try {
            // Try direct audio first if enabled
            if (useDirectAudio) {
                return playDirectAudio(musicId, filePath, volume, startPositionMs);
            } else {
                // Attempt to play using Minecraft's sound system
                // Log all available sound locations for debugging
                WitherStormMusic.LOGGER.debug("Looking for sound for music ID: {}", musicId);
                WitherStormMusic.LOGGER.debug("Available sound events: {}", 
                    String.join(", ", RegistryEvents.getRegisteredSoundNames()));
                
                // Get the direct sound location from RegistryEvents
                ResourceLocation soundLocation = RegistryEvents.getSoundLocation(musicId);
                
                if (soundLocation == null) {
                    WitherStormMusic.LOGGER.error("Sound location not found for music ID: {}", musicId);
                    // Fall back to direct audio
                    useDirectAudio = true;
                    return playDirectAudio(musicId, filePath, volume, startPositionMs);
                }
                
                WitherStormMusic.LOGGER.debug("Using sound location: {}", soundLocation);
                    
                // Create the sound instance
                SoundInstance soundInstance = createSoundInstance(soundLocation, volume, pitch);
                    
                // Play the sound
                SoundManager soundManager = Minecraft.m_91087_().m_91106_();
                if (soundManager != null) {
                    // This task runs later on the client thread. playSound has already returned
                    // the instance and put it in ACTIVE_SOUNDS by then. If the task falls back,
                    // the same id can end up in both ACTIVE_SOUNDS and DIRECT_AUDIO_PLAYERS.
                    Minecraft.m_91087_().execute(() -> {
                        // Play the sound in Minecraft's system
                        soundManager.m_120367_(soundInstance);
                        WitherStormMusic.LOGGER.debug("Played sound with location: {}", soundLocation);
                            
                        // Verify the sound is actually playing using the method from SoundManager
                        boolean isActive = soundManager.m_120403_(soundInstance);
                        WitherStormMusic.LOGGER.debug("Sound is active: {}", isActive);
                            
                        if (!isActive) {
                            WitherStormMusic.LOGGER.warn("Sound not active, falling back to direct audio");
                            // If sound didn't play, fall back to direct audio
                            useDirectAudio = true;
                            playDirectAudio(musicId, filePath, volume, startPositionMs);
                        }
                    });
                        
                    // Keep track of the sound so we can stop it later
                    ACTIVE_SOUNDS.put(musicId, soundInstance);
                        
                    return soundInstance;
                } else {
                    WitherStormMusic.LOGGER.error("Sound manager is null");
                    // Fall back to direct audio
                    useDirectAudio = true;
                    return playDirectAudio(musicId, filePath, volume, startPositionMs);
                }
            }
        } catch (Exception e) {
            // Any error on the Minecraft path switches permanently to direct audio and retries the
            // same request there.
            WitherStormMusic.LOGGER.error("Error playing sound: {}", e.getMessage(), e);
            
            // Try direct audio as a fallback
            WitherStormMusic.LOGGER.debug("Attempting fallback to direct audio playback");
            useDirectAudio = true;
            return playDirectAudio(musicId, filePath, volume, startPositionMs);
        }
    }
    
    /**
     * Play audio directly using Java's sound API
     */
    private static SoundInstance playDirectAudio(String musicId, String filePath, float volume, long startPositionMs) {
        try {
            WitherStormMusic.LOGGER.debug("Playing direct audio: {} (starting at {} ms)", filePath, startPositionMs);
            
            // Create a new direct audio player with the specified start position
            DirectAudioPlayer player = new DirectAudioPlayer(new File(filePath), volume);
            player.start(startPositionMs);
            // start() catches its own setup errors and leaves isPlaying false. A failed start
            // therefore returns null here, and the player is never stored in DIRECT_AUDIO_PLAYERS.
            if (!player.isPlaying()) {
                return null;
            }
            
            // Store the player for later control
            DIRECT_AUDIO_PLAYERS.put(musicId, player);
            
            // Create a dummy sound instance just to return something
            return createDummySoundInstance(musicId);
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Error playing direct audio: {}", e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Create a dummy sound instance for API compatibility
     */
    private static SoundInstance createDummySoundInstance(String musicId) {
        // The dummy instance is never handed to the sound manager or put in ACTIVE_SOUNDS. Direct
        // playback is controlled through musicId, not through this instance.
        ResourceLocation dummyLocation = new ResourceLocation("witherstormmusic", "dummy");
        return new SimpleSoundInstance(
            dummyLocation,
            SoundSource.MUSIC,
            0.0f,  // zero volume so it's not heard (we'll use direct audio instead)
            1.0f,
            SoundInstance.m_235150_(),
            true,   // Looping
            0,
            SoundInstance.Attenuation.NONE,
            0.0, 0.0, 0.0,
            true  // Force relative to listener
        );
    }
    
    /**
     * Create a sound instance with the specified properties.
     */
    private static SoundInstance createSoundInstance(ResourceLocation soundLocation, float volume, float pitch) {
        return new SimpleSoundInstance(
            soundLocation,
            SoundSource.MUSIC, // Use MUSIC source to obey music volume settings
            volume, // Set volume explicitly
            pitch,
            SoundInstance.m_235150_(),
            true,  // Looping
            0,
            SoundInstance.Attenuation.NONE,
            0.0, 0.0, 0.0,
            true   // Force relative to listener
        );
    }
    
    /**
     * Stop a sound with the given identifier.
     * 
     * @param identifier The identifier of the sound to stop
     */
    public static void stopSound(String identifier) {
        // Try to stop using Minecraft's sound system
        SoundInstance soundInstance = ACTIVE_SOUNDS.get(identifier);
        if (soundInstance != null) {
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(soundInstance);
                WitherStormMusic.LOGGER.debug("Stopped sound: {}", identifier);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Error stopping sound: {}", e.getMessage(), e);
            }
            // The entry is removed even if stopping threw, so a failed stop does not leave it
            // tracked.
            ACTIVE_SOUNDS.remove(identifier);
        }
        
        // Also try to stop any direct audio players
        DirectAudioPlayer player = DIRECT_AUDIO_PLAYERS.get(identifier);
        if (player != null) {
            try {
                player.stop();
                WitherStormMusic.LOGGER.debug("Stopped direct audio: {}", identifier);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Error stopping direct audio: {}", e.getMessage(), e);
            }
            DIRECT_AUDIO_PLAYERS.remove(identifier);
        }
    }
    
    /**
     * Stop all currently active music sounds.
     */
    public static void stopAllSounds() {
        // Stop Minecraft sounds
        for (Map.Entry<String, SoundInstance> entry : ACTIVE_SOUNDS.entrySet()) {
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(entry.getValue());
                WitherStormMusic.LOGGER.debug("Stopped sound: {}", entry.getKey());
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Error stopping sound: {}", e.getMessage(), e);
            }
        }
        ACTIVE_SOUNDS.clear();
        
        // Stop direct audio players
        for (Map.Entry<String, DirectAudioPlayer> entry : DIRECT_AUDIO_PLAYERS.entrySet()) {
            try {
                entry.getValue().stop();
                WitherStormMusic.LOGGER.debug("Stopped direct audio: {}", entry.getKey());
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Error stopping direct audio: {}", e.getMessage(), e);
            }
        }
        DIRECT_AUDIO_PLAYERS.clear();
    }
    
    /**
     * Set the volume of a sound.
     * 
     * @param identifier The sound identifier
     * @param volume The new volume level (0.0-1.0)
     */
    public static void setSoundVolume(String identifier, float volume) {
        // Try to set volume using Minecraft's sound system
        SoundInstance soundInstance = ACTIVE_SOUNDS.get(identifier);
        // If no volume field was found at startup, this branch is skipped and only a direct audio
        // player's volume changes.
        if (soundInstance != null && soundInstanceVolumeField != null) {
            try {
                soundInstanceVolumeField.set(soundInstance, volume);
                WitherStormMusic.LOGGER.debug("Set sound volume for {} to {}", identifier, volume);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Failed to set sound volume", e);
            }
        }
        
        // Also try to set volume for direct audio player
        DirectAudioPlayer player = DIRECT_AUDIO_PLAYERS.get(identifier);
        if (player != null) {
            try {
                player.setVolume(volume);
                WitherStormMusic.LOGGER.debug("Set direct audio volume for {} to {}", identifier, volume);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Failed to set direct audio volume", e);
            }
        }
    }
    
    /**
     * Check if a sound is currently playing.
     * 
     * @param identifier The sound identifier to check
     * @return true if the sound is currently playing
     */
    public static boolean isSoundPlaying(String identifier) {
        // Check Minecraft sounds first
        SoundInstance instance = ACTIVE_SOUNDS.get(identifier);
        if (instance != null && Minecraft.m_91087_().m_91106_().m_120403_(instance)) {
            return true;
        }
        
        // Check direct audio players
        DirectAudioPlayer player = DIRECT_AUDIO_PLAYERS.get(identifier);
        // An entry whose playback ended naturally is still in the map but reports false, because
        // isPlaying() requires an open line.
        return player != null && player.isPlaying();
    }
    
    /**
     * Get a list of all currently playing sounds.
     * 
     * @return A formatted string with sound info
     */
    public static String listPlayingSounds() {
        StringBuilder sb = new StringBuilder();
        // The count covers only Minecraft-side sounds. Direct players are counted separately
        // below.
        sb.append("Currently playing sounds (").append(ACTIVE_SOUNDS.size()).append("):\n");
        
        // List Minecraft sounds
        for (Map.Entry<String, SoundInstance> entry : ACTIVE_SOUNDS.entrySet()) {
            sb.append(" - ").append(entry.getKey()).append(" (")
              .append(entry.getValue().m_7904_()).append(")\n");
        }
        
        // List direct audio players
        sb.append("Currently playing direct audio (").append(DIRECT_AUDIO_PLAYERS.size()).append("):\n");
        for (Map.Entry<String, DirectAudioPlayer> entry : DIRECT_AUDIO_PLAYERS.entrySet()) {
            DirectAudioPlayer player = entry.getValue();
            sb.append(" - ").append(entry.getKey()).append(" (")
              .append("direct");
            if (player != null && player.isPlaying()) {
                // A position is shown only while the player is active. Stopped or finished entries
                // show just "direct".
                sb.append(", position: ").append(player.getCurrentPosition()).append(" ms");
            }
            sb.append(")\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Get the current playback position of a direct audio sound.
     * 
     * @param identifier The sound identifier
     * @return The position in milliseconds, or -1 if it is not playing
     */
    public static long getCurrentPosition(String identifier) {
        DirectAudioPlayer player = DIRECT_AUDIO_PLAYERS.get(identifier);
        if (player != null && player.isPlaying()) {
            return player.getCurrentPosition();
        }
        // The result is -1 both for unknown ids and for players that have stopped or finished.
        return -1;
    }
    
    /**
     * Get the total duration of a direct audio sound.
     * 
     * @param identifier The sound identifier
     * @return The duration in milliseconds, or -1 if unknown
     */
    public static long getMusicDuration(String identifier) {
        DirectAudioPlayer player = DIRECT_AUDIO_PLAYERS.get(identifier);
        if (player != null) {
            // The result is -1 when the file's frame length or frame rate could not be read.
            return player.getTotalDuration();
        }
        return -1;
    }
    
    /**
     * Inner class for direct audio playback when Minecraft's sound system doesn't work
     */
    private static class DirectAudioPlayer {
        private final File audioFile;
        private SourceDataLine line;
        private FloatControl volumeControl;
        private float volume;
        /**
         * isPlaying is volatile because stop() writes it from the caller's thread while the
         * playback thread reads it in its loops.
         */
        private volatile boolean isPlaying = false;
        private long startPosition = 0;
        private long startTime = 0;
        private long pausePosition = 0;
        private Thread playbackThread;
        private AudioInputStream audioStream;
        private long totalDuration = -1;
        
        public DirectAudioPlayer(File audioFile, float volume) {
            this.audioFile = audioFile;
            this.volume = volume;
            calculateTotalDuration();
        }
        
        /**
         * Calculate the total duration of the audio file
         */
        private void calculateTotalDuration() {
            try (AudioInputStream tempStream = AudioSystem.getAudioInputStream(audioFile)) {
                AudioFormat format = tempStream.getFormat();
                long frames = tempStream.getFrameLength();
                // getFrameLength can be AudioSystem.NOT_SPECIFIED (-1) and the frame rate can be
                // unknown. In either case totalDuration stays -1.
                if (frames > 0 && format.getFrameRate() > 0) {
                    // frames is a long and getFrameRate is a float, so the division is done in
                    // float. For example, 2,646,000 frames at 44100 Hz is 60.0 s, which gives
                    // 60000 ms.
                    totalDuration = (long)((frames / format.getFrameRate()) * 1000);
                    WitherStormMusic.LOGGER.debug("Calculated duration for {}: {} ms", 
                        audioFile.getName(), totalDuration);
                }
            } catch (Exception e) {
                WitherStormMusic.LOGGER.debug("Could not calculate duration: {}", e.getMessage());
                // Duration stays unknown (-1)
            }
        }
        
        /**
         * Get the total duration of the audio file in milliseconds
         */
        public long getTotalDuration() {
            return totalDuration;
        }
        
        /**
         * Start playing the audio file from a specific position in milliseconds
         */
        public void start(long positionMs) {
            try {
                // Get the audio input stream directly without pre-loading all data
                audioStream = AudioSystem.getAudioInputStream(audioFile);
                
                AudioFormat format = audioStream.getFormat();
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                line = (SourceDataLine) AudioSystem.getLine(info);
                
                // Use a larger buffer for smoother playback
                line.open(format, 32768);
                
                if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                    volumeControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                    // Before the line exists, volumeControl is null and setVolume only stores the
                    // value. This call applies the stored value once the gain control is
                    // available.
                    setVolume(volume);
                }
                
                // If we need to start at a position, skip ahead in the stream
                if (positionMs > 0) {
                    // Calculate how many frames to skip
                    long framePos = milliToFrame(positionMs, format);
                    // Skip to position
                    long bytePos = framePos * format.getFrameSize();
                    audioStream.skip(bytePos);
                    // startPosition is only set when there is an offset. A start at 0 leaves it at
                    // its initial 0.
                    startPosition = positionMs;
                    
                    WitherStormMusic.LOGGER.debug("Starting at position {} ms", positionMs);
                }
                
                isPlaying = true;
                startTime = System.currentTimeMillis();
                line.start();
                
                // Create and start the playback thread
                playbackThread = new Thread(() -> {
                    try {
                        // Large buffer for smoother audio
                        byte[] buffer = new byte[16384]; 
                        int bytesRead;
                        
                        // This loop plays from the start position to the end of the file. The
                        // block after it reopens the file and plays exactly one more full pass,
                        // and then the thread ends. Playback therefore does not loop indefinitely,
                        // even though the returned instance is marked as looping.
                        while (isPlaying && (bytesRead = audioStream.read(buffer, 0, buffer.length)) != -1) {
                            if (line != null && isPlaying) {
                                // Write data to the audio output line
                                line.write(buffer, 0, bytesRead);
                            }
                        }
                        
                        // When we reach end of file and we're still playing, play it once more
                        if (isPlaying) {
                            // Reset stream to beginning
                            audioStream.close();
                            audioStream = AudioSystem.getAudioInputStream(audioFile);
                            
                            // Reset position for the repeat
                            startTime = System.currentTimeMillis();
                            startPosition = 0;
                            
                            // Play the file from the start
                            while (isPlaying && (bytesRead = audioStream.read(buffer, 0, buffer.length)) != -1) {
                                if (line != null && isPlaying) {
                                    line.write(buffer, 0, bytesRead);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // stop() closes the stream and line under this thread, so reads and writes
                        // can throw. The error is only logged when isPlaying is still true,
                        // meaning the failure was not caused by stop().
                        if (isPlaying) { // Only log errors if we didn't intentionally stop
                            WitherStormMusic.LOGGER.error("Error during audio playback", e);
                        }
                    } finally {
                        // drain blocks until the queued audio has played. isPlaying is cleared
                        // only after drain and close, so a natural end keeps isPlaying true until
                        // the last buffer has been heard.
                        if (line != null) {
                            // Ensure buffer is drained before playback ends
                            line.drain();
                            line.close();
                        }
                        isPlaying = false;
                    }
                }, "WSMusic-AudioStream");
                
                // Make thread daemon so it doesn't prevent JVM from exiting
                playbackThread.setDaemon(true);
                // Set a higher priority for smoother playback
                playbackThread.setPriority(Thread.MAX_PRIORITY - 1);
                playbackThread.start();
                
                WitherStormMusic.LOGGER.debug("Started streaming audio playback: {}", audioFile.getName());
                
            } catch (UnsupportedAudioFileException | IOException | LineUnavailableException e) {
                WitherStormMusic.LOGGER.error("Error starting audio playback", e);
            }
        }
        
        /**
         * Stop the audio playback
         */
        public void stop() {
            // Capture the position while playback is still marked active
            pausePosition = getCurrentPosition();
            isPlaying = false;
            
            // Interrupt the playback thread
            if (playbackThread != null && playbackThread.isAlive()) {
                // interrupt and a join of up to 1000 ms give the thread a chance to leave its
                // loop. The line and stream are closed below regardless of whether it has ended.
                playbackThread.interrupt();
                try {
                    // Wait for the thread to terminate
                    playbackThread.join(1000);
                } catch (InterruptedException e) {
                    // This re-sets the interrupt flag so the caller still sees the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            
            // Clean up audio resources
            if (line != null) {
                try {
                    line.stop();
                    line.close();
                } catch (Exception e) {
                    WitherStormMusic.LOGGER.warn("Error closing audio line", e);
                }
                // Once line is null, isPlaying() and getCurrentPosition treat the player as
                // stopped.
                line = null;
            }
            
            if (audioStream != null) {
                try {
                    audioStream.close();
                } catch (IOException e) {
                    WitherStormMusic.LOGGER.warn("Error closing audio stream", e);
                }
                audioStream = null;
            }
            
            WitherStormMusic.LOGGER.debug("Stopped audio playback at position {} ms: {}", 
                pausePosition, audioFile.getName());
        }
        
        /**
         * Set the volume level
         */
        public void setVolume(float volume) {
            this.volume = volume;
            if (volumeControl != null) {
                // Calculate dB value based on volume percentage
                // Use a logarithmic scale for more natural volume control
                float gain;
                
                // A volume of zero or below uses the control's minimum gain instead of taking the
                // log of zero.
                if (volume > 0) {
                    // Convert to dB scale (logarithmic)
                    // 20*log10(volume) = dB where volume from 0.0 to 1.0
                    gain = 20.0f * (float)Math.log10(Math.max(0.01f, volume));
                    
                    // Clamp to min/max values supported by the control
                    gain = Math.min(gain, volumeControl.getMaximum());
                    gain = Math.max(gain, volumeControl.getMinimum());
                } else {
                    // Mute
                    gain = volumeControl.getMinimum();
                }
                
                volumeControl.setValue(gain);
            }
        }
        
        /**
         * Check if playback is active
         */
        public boolean isPlaying() {
            // A player whose thread has finished also reports false here, because the finally
            // block closes the line. Its map entry stays until stopSound or stopAllSounds removes
            // it.
            return isPlaying && line != null && line.isOpen();
        }
        
        /**
         * Get the current position in milliseconds
         */
        public long getCurrentPosition() {
            if (line != null && isPlaying) {
                // Calculate how long we've been playing since startTime
                long elapsedTime = System.currentTimeMillis() - startTime;
                // The position is wall-clock time since start plus the offset, not the line's own
                // frame count. A start at 1500 ms followed by 2000 ms of real time reports 3500,
                // even if the line stalled.
                return startPosition + elapsedTime;
            } else if (pausePosition > 0) {
                return pausePosition;
            }
            return 0;
        }
        
        /**
         * Convert milliseconds to audio frames
         */
        private long milliToFrame(long millis, AudioFormat format) {
            float frameRate = format.getFrameRate();
            // 1500 ms at 44100 frames/s is 66150 frames. Converting to frames first, then
            // multiplying by frame size, keeps the byte offset on a frame boundary. For example,
            // 66150 × 4 bytes for 16-bit stereo is 264600 bytes.
            return Math.round((millis / 1000.0) * frameRate);
        }
    }
}
