/*
 * Keeps the music hub settings in memory: one playlist per phase key, a global volume clamped to 0
 * to 1, and an advanced-mode flag. The constructor fills the map from PHASE_TYPES, so every listed
 * key has a playlist from the start, and PHASE_DISPLAY_NAMES is matched to those keys by array
 * position. Each PhasePlaylist keeps an ordered list of PlaylistEntry items and a cursor that
 * nextSong moves forward in order or at random. Each entry holds a URL, optional metadata, its own
 * volume and a DownloadStatus.
 */
package com.alvalia.witherstormmusic.gui.hub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data storage for the Global Music Hub configuration
 */
public class MusicHubData {

    private Map<String, PhasePlaylist> playlists = new HashMap<>();
    private float globalVolume = 0.5f;
    private boolean advancedMode = false;

    // Phase types that can have playlists
    public static final String[] PHASE_TYPES = {
        "phase1_3",
        "phase4_5",
        "phase6_7",
        "formidibomb",
        "symbiont",
        "bowels",
        "command_block"
    };

    /**
     * Must keep the same length and order as PHASE_TYPES, because getDisplayName pairs the two
     * arrays by index. A key with no matching name here would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] PHASE_DISPLAY_NAMES = {
        "Phase 0-3 (Hunchback)",
        "Phase 4-5 (Destroyer)",
        "Phase 6-7 (World Eater)",
        "Formidibomb",
        "Symbiont Battle",
        "The Bowels",
        "Command Block Fight"
    };

    public MusicHubData() {
        // Initialize empty playlists for each phase type
        for (String phaseType : PHASE_TYPES) {
            playlists.put(phaseType, new PhasePlaylist(phaseType));
        }
    }

    public PhasePlaylist getPlaylist(String phaseType) {
        // Returns null for any key that is not in PHASE_TYPES, since the constructor adds only
        // those keys.
        return playlists.get(phaseType);
    }

    public Map<String, PhasePlaylist> getAllPlaylists() {
        // Hands out the live map itself, so a caller that changes it changes this object's state.
        return playlists;
    }

    public float getGlobalVolume() {
        return globalVolume;
    }

    public void setGlobalVolume(float volume) {
        // Clamps the value into the range 0 to 1. For example, 1.4 is stored as 1.0 and -0.2 is
        // stored as 0.0.
        this.globalVolume = Math.max(0.0f, Math.min(1.0f, volume));
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    public void setAdvancedMode(boolean advanced) {
        this.advancedMode = advanced;
    }

    public static String getDisplayName(String phaseType) {
        for (int i = 0; i < PHASE_TYPES.length; i++) {
            if (PHASE_TYPES[i].equals(phaseType)) {
                return PHASE_DISPLAY_NAMES[i];
            }
        }
        // An unknown key falls back to itself, so "custom" is shown as "custom".
        return phaseType;
    }

    /**
     * Represents a playlist for a specific phase/battle type
     */
    public static class PhasePlaylist {
        private String phaseId;
        private List<PlaylistEntry> songs = new ArrayList<>();
        private boolean shuffle = false;
        private int currentIndex = 0;
        private boolean enabled = true;

        public PhasePlaylist(String phaseId) {
            this.phaseId = phaseId;
        }

        public String getPhaseId() { return phaseId; }

        public List<PlaylistEntry> getSongs() { return songs; }

        public void addSong(PlaylistEntry song) {
            songs.add(song);
        }

        public void removeSong(int index) {
            if (index >= 0 && index < songs.size()) {
                songs.remove(index);
                // The cursor is not shifted when a song is removed. With three songs and the
                // cursor at 1, removing index 0 leaves the cursor at 1, which is now the former
                // third song. With the cursor at 2, any removal leaves only two songs, so the
                // cursor resets to 0.
                if (currentIndex >= songs.size()) {
                    currentIndex = 0;
                }
            }
        }

        public void setSong(int index, PlaylistEntry song) {
            if (index >= 0 && index < songs.size()) {
                songs.set(index, song);
            }
        }

        public PlaylistEntry getCurrentSong() {
            if (songs.isEmpty()) return null;
            // removeSong and setCurrentIndex keep the cursor below the list size, so this lookup
            // stays in range.
            return songs.get(currentIndex);
        }

        public PlaylistEntry nextSong() {
            if (songs.isEmpty()) return null;
            if (shuffle) {
                // Math.random() is in [0,1), so the cast gives an index from 0 to size-1. The
                // current song can be picked again.
                currentIndex = (int) (Math.random() * songs.size());
            } else {
                // The index wraps around at the end; with three songs, index 2 moves to 0.
                currentIndex = (currentIndex + 1) % songs.size();
            }
            return songs.get(currentIndex);
        }

        public boolean isShuffle() { return shuffle; }
        public void setShuffle(boolean shuffle) { this.shuffle = shuffle; }

        public int getCurrentIndex() { return currentIndex; }
        public void setCurrentIndex(int index) {
            // An index of 9 with four songs becomes 3. On an empty list the upper bound is -1, so
            // the outer max gives 0.
            this.currentIndex = Math.max(0, Math.min(index, songs.size() - 1));
        }

        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }

        public boolean isEmpty() { return songs.isEmpty(); }
    }

    /**
     * Represents a single song entry in a playlist
     */
    public static class PlaylistEntry {
        private String url;
        private String title;
        private String uploader;
        private String duration;
        private String musicId;
        private float volume = 1.0f;
        /**
         * Every new entry starts as NOT_DOWNLOADED until setStatus changes it.
         */
        private DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;

        public PlaylistEntry(String url) {
            this.url = url;
            // A placeholder title; getDisplayString treats it as having no title.
            this.title = "Loading...";
        }

        public PlaylistEntry(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        public String getUploader() { return uploader; }
        public void setUploader(String uploader) { this.uploader = uploader; }

        public String getDuration() { return duration; }
        public void setDuration(String duration) { this.duration = duration; }

        public String getMusicId() { return musicId; }
        public void setMusicId(String musicId) { this.musicId = musicId; }

        public float getVolume() { return volume; }
        public void setVolume(float volume) {
            this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        }

        public DownloadStatus getStatus() { return status; }
        public void setStatus(DownloadStatus status) { this.status = status; }

        public String getDisplayString() {
            if (title != null && !title.isEmpty() && !title.equals("Loading...")) {
                return title;
            }
            // Extract video ID from URL as fallback
            if (url != null) {
                if (url.contains("v=")) {
                    // Takes the text after the first "v=" up to the next "&", so "watch?v=abc&t=5"
                    // gives "Video: abc".
                    return "Video: " + url.substring(url.indexOf("v=") + 2).split("&")[0];
                } else {
                    return url;
                }
            }
            // Reached only when the title can't be used and the url is null.
            return "Unknown";
        }
    }

    public enum DownloadStatus {
        NOT_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED,
        FAILED
    }
}
