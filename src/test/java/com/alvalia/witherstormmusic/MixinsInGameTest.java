/*
 * Starts one client for both tests, with phase 4-5 as the only enabled type, an empty URL and a
 * manual track. The first test brings a storm in through a dimension change and checks that the
 * storm registers on its own tick. It also checks that its music and title reach the HUD, and that
 * a vanilla music sound is dropped until disableVanillaMusic is turned off. The second test
 * registers a WAV twice and follows it into the pack folder, into the sound list after a reload,
 * and through playback to its end. Both tests share the client and its config, so the first test's
 * disableVanillaMusic change carries over.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MinecraftSoundBridge;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.detection.PhaseDetector;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 6, 7, 13: the mixins in game (EntityMixin, ForgeGuiMixin, SoundManagerMixin), vanilla music, the dynamic pack. */
class MixinsInGameTest {
    @BeforeAll
    static void startClient() throws Exception {
        // Each of the seven types gets a section: phase4To5 stays enabled with an empty URL so the
        // manual file plays, and the rest are switched off.
        StringBuilder toml = new StringBuilder("[general]\npreemptiveDownloads = false\n");
        for (String t : List.of("phase1To3", "phase4To5", "phase6To7", "formidibomb", "symbiont", "bowels", "commandBlock")) {
            toml.append("[").append(t).append(t.equals("phase4To5") ? "]\nurl = \"\"\n" : "]\nenabled = false\n");
        }
        start(toml.toString());
        manual("phase4-5", "Crumbling Skies", 30);
    }

    @Test
    void stormTickStartsMusicShownOnHudWhileVanillaMusicIsSuppressed() throws Exception {
        // Entering a dimension unloads the old level, so the mod's join handler skips entities until the next
        // tick and PhaseDetector.update() runs only every 10th tick: the storm's own tick (EntityMixin) registers it.
        mc.joinWorld(new ResourceLocation("minecraft", "the_nether"));
        mc.changeDimension(OVERWORLD);
        storm(4, 50);
        // Before a tick the storm is not yet known to PhaseDetector; one tick later it is, and
        // only the entity's own tick can have done that here.
        assertFalse(PhaseDetector.hasWitherStormEntity());
        mc.tick();
        assertTrue(PhaseDetector.hasWitherStormEntity());

        tickUntil("phase 4-5 music", 20, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        // A time drawn in m:ss form shows that the overlay is displaying playback progress.
        tickUntil("time on the HUD", 10, () -> screenText().stream().anyMatch(t -> t.matches("\\d+:\\d\\d")));
        // mc.f_91080_ stays null, so the texts checked next come from the in-game HUD and not from
        // a screen.
        assertNull(mc.f_91080_);
        List<String> hud = screenText();
        assertTrue(hud.contains("Now Playing") && hud.contains("Crumbling Skies"), hud.toString());

        // A vanilla music.game sound in the MUSIC source, built to be offered to the sound manager
        // while the mod's track plays.
        SoundInstance vanilla = new SimpleSoundInstance(new ResourceLocation("minecraft", "music.game"), SoundSource.MUSIC,
            1, 1, SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        mc.m_91106_().m_120367_(vanilla);
        assertFalse(mc.m_91106_().active().contains(vanilla), "cancelled while ours plays");
        // The setting stays off for anything that runs later in this client session.
        MusicConfig.CLIENT.disableVanillaMusic.set(false);
        mc.m_91106_().m_120367_(vanilla);
        assertTrue(mc.m_91106_().active().contains(vanilla), "plays with disableVanillaMusic off");
    }

    @Test
    void registeredWavGoesIntoDynamicPackAndSoundReload() throws Exception {
        Path wav = gameDir.resolve("pack test.wav");
        Files.write(wav, wav(0.5));
        // The returned id is the mod's namespace plus the name that was passed in.
        assertEquals(new ResourceLocation("witherstormmusic", "t2_first"), MinecraftSoundBridge.registerWavFile(wav.toFile(), "t2_first"));
        MinecraftSoundBridge.registerWavFile(wav.toFile(), "t2_second"); // appends to the existing sounds.json

        Path assets = gameDir.resolve("witherstormmusic/resources/assets/witherstormmusic");
        // The WAV is stored as an Ogg file, whose first four bytes are OggS.
        byte[] ogg = Files.readAllBytes(assets.resolve("sounds/t2_first.ogg"));
        assertEquals("OggS", new String(ogg, 0, 4), "converted by ffmpeg");
        JsonObject sounds = JsonParser.parseString(Files.readString(assets.resolve("sounds.json"))).getAsJsonObject();
        // The sounds.json key adds _music to the registered name, while its sound entry points at
        // the bare name.
        assertEquals("witherstormmusic:t2_first", sounds.getAsJsonObject("t2_first_music").getAsJsonArray("sounds")
            .get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(sounds.has("t2_second_music"), sounds.toString());
        assertTrue(Files.readString(gameDir.resolve("witherstormmusic/resources/pack.mcmeta")).contains("pack_format"));

        ResourceLocation id = new ResourceLocation("witherstormmusic", "t2_first_music");
        // The sound event is missing until the reload started by m_120407_ picks up the pack.
        assertNull(mc.m_91106_().m_120384_(id));
        mc.m_91106_().m_120407_();
        assertNotNull(mc.m_91106_().m_120384_(id));

        // Played to its end and its one repeat, the sound no longer plays
        MinecraftSoundBridge.playSound(new LocalPlayer(null, "Player"), "t2_first", 1, 1, 0);
        assertTrue(MinecraftSoundBridge.isSoundPlaying("t2_first"));
        // Three seconds gives the short clip time to finish; after that the bridge reports no
        // playback and a position of -1.
        Thread.sleep(3000);
        assertFalse(MinecraftSoundBridge.isSoundPlaying("t2_first"), "still playing after its end");
        assertEquals(-1, MinecraftSoundBridge.getCurrentPosition("t2_first"));
    }
}
