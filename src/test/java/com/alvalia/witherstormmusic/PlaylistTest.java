/*
 * Puts two served songs in the phase 4-5 hub playlist, a 3-long one and a 30-long one. It checks
 * that once the first plays to its end, the second follows under the same phase type.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.gui.hub.MusicHubManager;

import org.junit.jupiter.api.Test;

/** Job 11's playlists: when a track ends, the phase's next hub song plays. */
class PlaylistTest {
    @Test
    void aPhasePlaylistAdvancesWhenItsTrackEnds() throws Exception {
        String first = serve("Opening Playlist Song", 3);
        String second = serve("Closing Playlist Song", 30);
        // phase4To5 has an empty URL and both fade times are zero, so the songs come from the hub
        // playlist alone.
        start("[general]\npreemptiveDownloads = false\nfadeInTime = 0\nfadeOutTime = 0\n"
            + "[phase1To3]\nenabled = false\n[phase4To5]\nurl = \"\"\n[phase6To7]\nenabled = false\n"
            + "[formidibomb]\nenabled = false\n[symbiont]\nenabled = false\n[bowels]\nenabled = false\n[commandBlock]\nenabled = false\n");
        MusicHubManager.addSongToPhase("phase4_5", first);
        MusicHubManager.addSongToPhase("phase4_5", second);
        joinWithStorm(OVERWORLD, 5, 100);

        tickUntil("the playlist's first song", 60, () -> MusicManager.getCurrentMusicId() != null);
        assertTrue(MusicManager.getDebugInfo().contains("URL: " + first), MusicManager.getDebugInfo());
        String firstId = MusicManager.getCurrentMusicId();
        // Only a new non-null id counts as the next track; a null between tracks does not end the
        // wait.
        tickUntil("the next track", 60, () -> MusicManager.getCurrentMusicId() != null && !firstId.equals(MusicManager.getCurrentMusicId()));
        assertEquals("phase4_5", MusicManager.getCurrentMusicType());
        assertTrue(MusicManager.getDebugInfo().contains("URL: " + second), MusicManager.getDebugInfo());
    }
}
