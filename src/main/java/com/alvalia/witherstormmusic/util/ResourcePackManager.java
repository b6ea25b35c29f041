package com.alvalia.witherstormmusic.util;

import com.alvalia.witherstormmusic.WitherStormMusic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Manages the dynamic resource pack (witherstormmusic/resources) that
 * WavFileHandler fills with the registered sounds and their sounds.json entries.
 */
public class ResourcePackManager {

    private static Path getPackDir() {
        return FMLPaths.GAMEDIR.get().resolve("witherstormmusic/resources");
    }

    private static Path getSoundsDir() {
        return getPackDir().resolve("assets/witherstormmusic/sounds");
    }

    /**
     * Make the dynamic pack folder a valid pack.
     */
    public static void init() {
        try {
            Files.createDirectories(getSoundsDir());

            Path packMcmeta = getPackDir().resolve("pack.mcmeta");
            if (!Files.exists(packMcmeta)) {
                Files.writeString(packMcmeta, "{\n" +
                    "  \"pack\": {\n" +
                    "    \"description\": \"witherstormmusic dynamic resources\",\n" +
                    "    \"pack_format\": 15\n" +
                    "  }\n" +
                    "}");
            }
            WitherStormMusic.LOGGER.debug("Dynamic resource pack ready: {}", getPackDir());
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to set up the dynamic resource pack", e);
        }
    }

    /**
     * Get the sound event of the newest sound registered for a music type
     * (or for a music id), or null when there is none.
     */
    public static ResourceLocation getSoundLocation(String musicType) {
        if (musicType == null) return null;

        File[] sounds = getSoundsDir().toFile().listFiles((dir, name) -> {
            String id = name.replaceFirst("\\.(ogg|wav)$", "");
            return !id.equals(name) && (id.equals(musicType) || id.startsWith(musicType + "_"));
        });
        if (sounds == null || sounds.length == 0) return null;

        File newest = Arrays.stream(sounds).max(Comparator.comparingLong(File::lastModified)).get();
        String id = newest.getName().replaceFirst("\\.(ogg|wav)$", "");
        return new ResourceLocation("witherstormmusic", id + "_music");
    }
}
