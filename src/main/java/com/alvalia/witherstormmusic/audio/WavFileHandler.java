/*
 * Turns a WAV file into a sound resource under the game directory's witherstormmusic/resources
 * tree. registerWavFile validates the file, cleans up the identifier and logs metadata. It then
 * tries to make an OGG with an FFmpeg binary kept under the game directory, and copies the WAV
 * as-is if that fails. It adds a "<identifier>_music" entry to sounds.json by editing the text,
 * and writes pack.mcmeta if it is missing. All shared state is on disk, under fixed paths below
 * the game directory; isValidWavFile and getWavMetadata each open the file again through Java
 * Sound.
 */
package com.alvalia.witherstormmusic.audio;

import com.alvalia.witherstormmusic.WitherStormMusic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * WAV File Handler
 *
 * Handles WAV files by converting them to Minecraft-compatible format and
 * managing sound registration, string identifier usage, resource pack
 * structure, sound categories, resource location generation, and audio
 * file validation.
 */
public class WavFileHandler {
    
    /**
     * Registers a WAV file with the given identifier.
     * 
     * @param wavFile The WAV file to register
     * @param identifier The identifier to use for the sound
     * @return The resource location of the registered sound
     * @throws IOException If the file cannot be processed
     */
    public static ResourceLocation registerWavFile(File wavFile, String identifier) throws IOException {
        // Validation comes before any file work, and failure is reported as an IOException, the
        // same type the copy step throws, so callers handle a single exception type.
        if (!isValidWavFile(wavFile)) {
            throw new IOException("Invalid or corrupted WAV file: " + wavFile.getAbsolutePath());
        }

        // Lowercases the identifier and drops every character outside a-z, 0-9, '/', '.', '_' and
        // '-'; for example "My Song!" becomes "mysong". Because of the lowercasing, an identifier
        // whose only change is its letter case still triggers the warning.
        String safeIdentifier = identifier.toLowerCase().replaceAll("[^a-z0-9/._-]", "");
        if (!safeIdentifier.equals(identifier)) {
            WitherStormMusic.LOGGER.warn("Sanitized identifier from '{}' to '{}'", identifier, safeIdentifier);
            identifier = safeIdentifier;
        }
        
        // Metadata is used only for logging, so a null result (unreadable format) does not stop
        // registration.
        WavMetadata metadata = getWavMetadata(wavFile);
        if (metadata != null) {
            WitherStormMusic.LOGGER.debug("WAV file debug: format={}, duration={} seconds", 
                metadata.format, metadata.durationSeconds);
        }

        // The namespace is fixed; the location is built up front but only returned once the files
        // are written.
        ResourceLocation resourceLocation = new ResourceLocation("witherstormmusic", identifier);
        
        Path resourcesDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/resources/assets/witherstormmusic/sounds");
        
        try {
            Files.createDirectories(resourcesDir);
            
            // Both target names are worked out, but only one of them is written, depending on
            // whether conversion succeeds. The sounds.json name has no extension in either case.
            Path wavTargetPath = resourcesDir.resolve(identifier + ".wav");
            Path oggTargetPath = resourcesDir.resolve(identifier + ".ogg");
            
            // convertWavToOgg reports every problem by returning false rather than throwing, so a
            // missing FFmpeg just leads to the WAV fallback below.
            boolean converted = convertWavToOgg(wavFile, oggTargetPath.toFile());
            
            if (!converted) {
                WitherStormMusic.LOGGER.warn("OGG conversion failed, copying WAV directly");
                // REPLACE_EXISTING lets the same identifier be registered again and overwrite the
                // earlier copy.
                Files.copy(wavFile.toPath(), wavTargetPath, StandardCopyOption.REPLACE_EXISTING);
                WitherStormMusic.LOGGER.debug("Copied WAV file to resource directory: {}", wavTargetPath);
            } else {
                WitherStormMusic.LOGGER.debug("Converted WAV to OGG: {}", oggTargetPath);
            }
            
            // Runs after the audio file is in place. Its IOException reaches the catch below, so
            // that failure is logged both there and inside updateSoundJsonEntry.
            updateSoundJsonEntry(identifier);
            
            WitherStormMusic.LOGGER.debug("Registered audio file: {} -> {}", wavFile.getAbsolutePath(), 
                converted ? oggTargetPath : wavTargetPath);
            
            return resourceLocation;
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to copy audio file to {}: {}", resourcesDir, e.getMessage());
            throw e;
        }
    }
    
    /**
     * Converts a WAV file to OGG format.
     * 
     * @param wavFile The WAV file to convert
     * @param oggFile The target OGG file
     * @return true if conversion was successful, false otherwise
     */
    private static boolean convertWavToOgg(File wavFile, File oggFile) {
        try {
            // The executable name depends only on whether the OS name contains "win".
            String osName = System.getProperty("os.name").toLowerCase();
            String ffmpegName = osName.contains("win") ? "ffmpeg.exe" : "ffmpeg";
            
            // FFmpeg is looked up only at this fixed path under the game directory, not on the
            // system PATH.
            File ffmpegBin = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/bin/" + ffmpegName).toFile();
            
            if (!ffmpegBin.exists() || !ffmpegBin.canExecute()) {
                WitherStormMusic.LOGGER.debug("FFmpeg not found or not executable: {}", ffmpegBin.getAbsolutePath());
                return false;
            }
            
            WitherStormMusic.LOGGER.debug("Using FFmpeg for conversion: {}", ffmpegBin.getAbsolutePath());
            
            // Arguments are passed as a list, not through a shell, so spaces in file paths need no
            // quoting.
            ProcessBuilder pb = new ProcessBuilder(
                ffmpegBin.getAbsolutePath(),
                "-i", wavFile.getAbsolutePath(),
                "-c:a", "libvorbis",
                "-q:a", "4",  // Quality level
                "-y",  // Overwrite output file
                oggFile.getAbsolutePath()
            );
            
            // Merges stderr into stdout so that one stream drains all of FFmpeg's output.
            // Otherwise an unread pipe could fill up and stall the process before waitFor returns.
            pb.redirectErrorStream(true);
            Process process = pb.start();
            
            try (InputStream is = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    // Each 1024-byte chunk is decoded with the default charset. A character split
                    // across two reads may look garbled, but only in the log.
                    String output = new String(buffer, 0, read);
                    WitherStormMusic.LOGGER.debug("FFmpeg: {}", output);
                }
            }
            
            // Called after the output stream has reached end of file, so the process has finished
            // writing by the time its exit code is read.
            int exitCode = process.waitFor();
            
            // Success needs all three: exit code 0, the output file present, and the file
            // non-empty.
            if (exitCode == 0 && oggFile.exists() && oggFile.length() > 0) {
                WitherStormMusic.LOGGER.debug("Successfully converted WAV to OGG");
                return true;
            } else {
                WitherStormMusic.LOGGER.warn("FFmpeg conversion failed with exit code: {}", exitCode);
                return false;
            }
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Error converting WAV to OGG", e);
            return false;
        }
    }

    /**
     * Updates the sounds.json file with the new sound entry.
     * 
     * @param identifier The sound identifier
     */
    private static void updateSoundJsonEntry(String identifier) throws IOException {
        try {
            Path soundJsonDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/resources/assets/witherstormmusic");
            Files.createDirectories(soundJsonDir);
            
            Path soundsJsonPath = soundJsonDir.resolve("sounds.json");
            
            // For identifier "boss/theme" this makes the key "boss/theme_music" with name
            // "witherstormmusic:boss/theme". The cleanup in registerWavFile keeps quotes and
            // backslashes out of the JSON text.
            String newEntry = "  \"" + identifier + "_music\": {\n" +
                "    \"category\": \"music\",\n" +
                "    \"sounds\": [\n" +
                "      {\n" +
                "        \"name\": \"witherstormmusic:" + identifier + "\",\n" +
                "        \"stream\": true\n" +
                "      }\n" +
                "    ]\n" +
                "  }";
            
            if (!Files.exists(soundsJsonPath)) {
                String initialJson = "{\n" + newEntry + "\n}";
                Files.writeString(soundsJsonPath, initialJson);
                WitherStormMusic.LOGGER.debug("Created new sounds.json file with entry for: {}", identifier);
            } else {
                String existingJson = Files.readString(soundsJsonPath);
                
                // The duplicate check is a plain substring search for the quoted key, so an
                // existing entry is left as it is and never rewritten.
                if (!existingJson.contains("\"" + identifier + "_music\"")) {
                    // The last '}' is taken to close the top-level object. If it is missing or at
                    // index 0, nothing is written and nothing is logged.
                    int lastBrace = existingJson.lastIndexOf('}');
                    if (lastBrace > 0) {
                        // A comma is needed when the text before the closing brace ends in '}',
                        // meaning an earlier entry is there. For "{\n  \"a_music\": {...}\n}" the
                        // text ",\n" plus the new entry goes in just before the final brace. For
                        // "{}" the text before the brace is "{", so no comma is added.
                        boolean needsComma = existingJson.substring(0, lastBrace).trim().endsWith("}");
                        StringBuilder newJson = new StringBuilder(existingJson);
                        
                        if (needsComma) {
                            newJson.insert(lastBrace, ",\n" + newEntry);
                        } else {
                            newJson.insert(lastBrace, newEntry);
                        }
                        
                        Files.writeString(soundsJsonPath, newJson.toString());
                        WitherStormMusic.LOGGER.debug("Updated sounds.json with entry for: {}", identifier);
                    }
                } else {
                    WitherStormMusic.LOGGER.debug("Entry for {} already exists in sounds.json", identifier);
                }
            }
            
            // Runs whenever sounds.json is touched. Any failure here is logged inside the call and
            // not passed on.
            ensurePackMcmetaExists();
            
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to update sounds.json", e);
            throw e;
        }
    }
    
    /**
     * Ensures a pack.mcmeta file exists in the resources directory.
     */
    private static void ensurePackMcmetaExists() {
        try {
            // This folder already exists, because updateSoundJsonEntry creates its sounds
            // subfolder before calling this.
            Path resourceDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/resources");
            Path packMcmetaPath = resourceDir.resolve("pack.mcmeta");
            
            if (!Files.exists(packMcmetaPath)) {
                String packMcmeta = "{\n" +
                    "  \"pack\": {\n" +
                    "    \"description\": \"witherstormmusic dynamic resources\",\n" +
                    "    \"pack_format\": 15\n" +
                    "  }\n" +
                    "}";
                
                Files.writeString(packMcmetaPath, packMcmeta);
                WitherStormMusic.LOGGER.debug("Created pack.mcmeta file for dynamic resources");
            }
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to create pack.mcmeta", e);
        }
    }
    
    /**
     * Checks if a file is a valid WAV file.
     * 
     * @param file The file to check
     * @return true if the file is a valid WAV file
     */
    public static boolean isValidWavFile(File file) {
        // Checks null first so the log message and the later calls never dereference a null file.
        if (file == null || !file.exists() || !file.isFile()) {
            WitherStormMusic.LOGGER.warn("WAV file does not exist or is not a file: {}", file != null ? file.getAbsolutePath() : "null");
            return false;
        }
        
        // The extension check ignores case, so ".WAV" passes too.
        if (!file.getName().toLowerCase().endsWith(".wav")) {
            WitherStormMusic.LOGGER.warn("File does not have .wav extension: {}", file.getAbsolutePath());
            return false;
        }
        
        // Opening the stream proves that Java Sound can parse the file; unparseable files go to
        // the catch blocks below.
        try (AudioInputStream ais = AudioSystem.getAudioInputStream(file)) {
            // Either test is enough. The file-type check opens the file a second time, and only
            // when the format string does not contain "WAV".
            boolean isWav = ais.getFormat().toString().contains("WAV") || 
                          AudioSystem.getAudioFileFormat(file).getType() == AudioFileFormat.Type.WAVE;
            
            // A non-WAV result is only logged here. The frame check still runs, and the false
            // value is returned at the end.
            if (!isWav) {
                WitherStormMusic.LOGGER.warn("File is not a valid WAV file: {}", file.getAbsolutePath());
            }
            
            // An unknown length shows up as AudioSystem.NOT_SPECIFIED (-1), so it is rejected
            // along with empty files.
            long frameLength = ais.getFrameLength();
            if (frameLength <= 0) {
                WitherStormMusic.LOGGER.warn("WAV file has no audio frames: {}", file.getAbsolutePath());
                return false;
            }
            
            return isWav;
        } catch (UnsupportedAudioFileException e) {
            WitherStormMusic.LOGGER.warn("Unsupported audio format: {}", file.getAbsolutePath());
            return false;
        } catch (IOException e) {
            WitherStormMusic.LOGGER.warn("I/O error reading WAV file: {}", file.getAbsolutePath());
            return false;
        } catch (Exception e) {
            WitherStormMusic.LOGGER.warn("Unexpected error validating WAV file: {}", e.getMessage());
            return false;
        }
    }
    
    /**
     * Opens the file again to read its format and frame count, and returns null if Java Sound
     * cannot read it. Duration is frames divided by frame rate; for example, 441000 frames at
     * 44100 frames per second gives 10.0 seconds.
     */
    public static WavMetadata getWavMetadata(File wavFile) {
        try (AudioInputStream ais = AudioSystem.getAudioInputStream(wavFile)) {
            WavMetadata metadata = new WavMetadata();
            metadata.format = ais.getFormat();
            metadata.frameLength = ais.getFrameLength();
            // The long frame count is promoted to float, so this is floating-point division, not
            // integer division.
            metadata.durationSeconds = metadata.frameLength / metadata.format.getFrameRate();
            
            float sampleRate = metadata.format.getSampleRate();
            int channels = metadata.format.getChannels();
            int sampleSizeInBits = metadata.format.getSampleSizeInBits();
            
            WitherStormMusic.LOGGER.debug("WAV details: rate={}Hz, channels={}, bits={}, frames={}", 
                sampleRate, channels, sampleSizeInBits, metadata.frameLength);
            
            return metadata;
        } catch (UnsupportedAudioFileException | IOException e) {
            WitherStormMusic.LOGGER.error("Error getting WAV metadata: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * Holds metadata about a WAV file.
     */
    public static class WavMetadata {
        /**
         * Public mutable fields, filled in only by getWavMetadata.
         */
        public AudioFormat format;
        public long frameLength;
        public float durationSeconds;
        
        @Override
        public String toString() {
            // Prints the duration to two decimal places; frameLength is printed as a whole number.
            return String.format("WavMetadata{format=%s, frameLength=%d, durationSeconds=%.2f}", 
                format, frameLength, durationSeconds);
        }
    }
}
