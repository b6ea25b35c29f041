/*
 * Obtains game audio as WAV files by running the yt-dlp command-line tool, and uses the same tool
 * to look up video titles and other details. init looks for yt-dlp and FFmpeg under the game
 * directory's witherstormmusic/bin folder, downloads yt-dlp if needed, builds a small download
 * pool and starts a cleanup loop that runs every minute; downloadAudio calls init first if it has
 * not run. Each download is keyed by its URL in several concurrent maps (state, progress, retry
 * count), so a second request for a URL still in flight gets the same future. A worker runs
 * yt-dlp, turns its percentage lines into progress toasts on the client thread, and completes the
 * future with the file in witherstormmusic/downloads. Metadata is cached per URL once a non-empty
 * title is found, and shutdown flags running downloads, stops the pool and clears the maps.
 */
package com.alvalia.witherstormmusic.audio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.gui.FfmpegWarningManager;
import com.alvalia.witherstormmusic.util.ToastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Every member is static, so the maps, pool and executable path below are shared by all callers in
 * the process.
 */
public class AudioDownloader {
    
    // Video metadata cache for titles
    public static class VideoMetadata {
        /**
         * Filled from the yt-dlp JSON fields title, uploader and thumbnail; a field stays null
         * when it is absent or JSON null.
         */
        public String title;
        public String uploader;
        /**
         * Either yt-dlp's own duration_string, or minutes and seconds built from a whole-second
         * duration; for example, 245 becomes 4:05.
         */
        public String duration;
        public String url;
        public String thumbnailUrl;
        
        @Override
        public String toString() {
            // Prints "Title (Unknown)" when no uploader was found; a null title prints as "null".
            return title + " (" + (uploader != null ? uploader : "Unknown") + ")";
        }
    }
    /**
     * Matches yt-dlp progress lines; for "[download]  42.7% of 3.50MiB", group 1 is "42.7". The
     * whitespace after the tag is required.
     */
    private static final Pattern PROGRESS_PATTERN = Pattern.compile("\\[download\\]\\s+(\\d+\\.?\\d*)%.*");
    
    /**
     * Null until init builds it, which is why downloadAudio runs init before it submits work here.
     */
    private static ExecutorService downloadExecutor;
    /**
     * Keyed by URL; handleDownloadFailure removes a URL's entry before it announces a retry.
     */
    private static final ConcurrentHashMap<String, Future<File>> activeDownloads = new ConcurrentHashMap<>();
    /**
     * Per-URL metadata cache; only fetchVideoMetadataSync adds entries, and only when a title was
     * found; clearMetadataCache and shutdown empty it.
     */
    private static final ConcurrentHashMap<String, VideoMetadata> videoMetadata = new ConcurrentHashMap<>();
    /**
     * Retries already used per URL; downloadAudio resets the count to 0 and handleDownloadFailure
     * increments it.
     */
    private static final ConcurrentHashMap<String, Integer> downloadRetries = new ConcurrentHashMap<>();
    /**
     * Set only at the end of init, after the pool and both tool setups have run.
     */
    private static final AtomicBoolean isInitialized = new AtomicBoolean(false);
    /**
     * Counts the first attempt as well, so with 3 handleDownloadFailure retries at most twice, at
     * counts 0 and 1.
     */
    private static final int MAX_DOWNLOAD_ATTEMPTS = 3;
    /**
     * Base delay, doubled per retry: 5000 ms before the second attempt and 10000 ms before the
     * third.
     */
    private static final int RETRY_BACKOFF_MS = 5000;
    /**
     * Stays null when no working yt-dlp was found, and verifyYtDlpInstallation sets it back to
     * null after a failed check; downloads and metadata lookups refuse to run while it is null.
     */
    private static File ytDlpExecutable = null;
    
    // Optimized thread pool settings
    private static final int CORE_THREADS = 1;
    /**
     * With one core thread and a queue of three, the pool creates a second thread only when the
     * queue is full. For example, the first download runs on the core thread, the next three wait
     * in the queue, the fifth starts the second thread, and a sixth runs on the caller's thread
     * under CallerRunsPolicy.
     */
    private static final int MAX_THREADS = 2;
    private static final int QUEUE_SIZE = 3;
    
    // Download state management
    private static final Map<String, DownloadState> downloadStates = new ConcurrentHashMap<>();
    
    // Performance optimization constants
    private static final int BUFFER_SIZE = 65536; // 64KB buffer for better I/O
    /**
     * Last reported percentage per URL; downloadAudio creates it at 0, and it is removed when the
     * download ends or its state is cleaned up.
     */
    private static final Map<String, AtomicInteger> downloadProgress = new ConcurrentHashMap<>();
    /**
     * Keyed by absolute path plus last-modified time, so a rewritten file is checked again instead
     * of reusing an old answer.
     */
    private static final Map<String, Boolean> fileValidationCache = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first cleanup pass, one minute after init, clears the cache; after that
     * it clears at most once every five minutes.
     */
    private static long lastValidationCacheCleanup = 0;
    
    /**
     * One in-flight download; downloadStates maps the URL to it until the worker finishes, or
     * until cleanup drops it once it is done or older than five minutes.
     */
    private static class DownloadState {
        final String url;
        final String musicId;
        final CompletableFuture<File> future;
        final long startTime;
        /**
         * Volatile because the worker writes progress while other threads read it, and
         * cancelDownload or shutdown set cancelled while the worker reads it.
         */
        volatile int progress;
        volatile boolean cancelled;
        
        DownloadState(String url, String musicId, CompletableFuture<File> future) {
            this.url = url;
            this.musicId = musicId;
            this.future = future;
            this.startTime = System.currentTimeMillis();
            this.progress = 0;
            this.cancelled = false;
        }
        
        /**
         * True once 300000 ms have passed since construction, whatever the progress.
         */
        boolean isStale() {
            return System.currentTimeMillis() - startTime > 300000; // 5 minutes
        }
    }
    
    /**
     * Once the flag is set this returns at once, but the flag is set only after tool setup, so a
     * first call can spend a long time on network transfers and version checks in the calling
     * thread.
     */
    public static void init() {
        if (isInitialized.get()) {
            return;
        }
        
        // Small thread pool for downloads
        downloadExecutor = new ThreadPoolExecutor(
            CORE_THREADS, MAX_THREADS,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(QUEUE_SIZE),
            r -> {
                // Daemon threads, so pending downloads don't keep the JVM alive at exit; every
                // pool thread gets the same name.
                Thread thread = new Thread(r, "WSMusic-Download");
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY - 1); // Lower priority
                return thread;
            },
            new ThreadPoolExecutor.CallerRunsPolicy() // Execute in caller thread if queue is full
        );
        
        // Runs before the FFmpeg setup and creates the bin directory that the FFmpeg copy step
        // writes into.
        setupYtDlpExecutable();
        setupFfmpegExecutable();
        
        // Schedule periodic cleanup
        schedulePeriodicCleanup();
        
        isInitialized.set(true);
        WitherStormMusic.LOGGER.debug("Optimized audio downloader initialized");
    }
    
    /**
     * The loop runs on the common fork-join pool, not on downloadExecutor, and holds one of its
     * threads in a one-minute sleep cycle until that thread is interrupted.
     */
    private static void schedulePeriodicCleanup() {
        CompletableFuture.runAsync(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(60000); // Check every minute
                    cleanupStaleDownloads();
                    cleanupFileValidationCache();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        });
    }
    
    /**
     * Drops states whose future has finished or that are older than five minutes, along with their
     * progress entry. After that getDownloadProgress returns -1, and downloadAudio starts a new
     * run for the URL even if the old worker is still going.
     */
    private static void cleanupStaleDownloads() {
        downloadStates.entrySet().removeIf(entry -> {
            DownloadState state = entry.getValue();
            if (state.isStale() || state.future.isDone()) {
                downloadProgress.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }
    
    /**
     * Clears the whole cache at most once per five minutes instead of evicting single entries;
     * this is also what lets new results be cached again after the 100-entry limit is reached.
     */
    private static void cleanupFileValidationCache() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastValidationCacheCleanup > 300000) { // 5 minutes
            fileValidationCache.clear();
            lastValidationCacheCleanup = currentTime;
        }
    }
    
    /**
     * Picks a local file name per OS and tries an existing binary in the bin folder; if that fails
     * it deletes and re-downloads the binary, and falls back to one on the system path. If all of
     * these fail, ytDlpExecutable stays null and only warnings are logged.
     */
    private static void setupYtDlpExecutable() {
        // The OS checks are substring tests on the lower-cased name; for example, "windows 10"
        // contains "win" and "mac os x" contains "mac". Any other name is handled as the third
        // case.
        String osName = System.getProperty("os.name").toLowerCase();
        String binaryName;
        
        if (osName.contains("win")) {
            binaryName = "yt-dlp.exe";
        } else if (osName.contains("mac")) {
            binaryName = "yt-dlp_macos";
        } else {
            binaryName = "yt-dlp";
        }
        
        // Resolved against the game directory; the FFmpeg setup and the command builder build the
        // same path again.
        Path binDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/bin");
        try {
            Files.createDirectories(binDir);
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to create bin directory", e);
            return;
        }
        
        Path targetPath = binDir.resolve(binaryName);
        
        // Try to test existing binary
        if (Files.exists(targetPath) && Files.isExecutable(targetPath)) {
            Process process = null;
            try {
                // Test if the binary actually works
                ProcessBuilder versionCheck = new ProcessBuilder(targetPath.toString(), "--version");
                // Stderr is merged into stdout so that one reader drains all of the output.
                versionCheck.redirectErrorStream(true);
                process = versionCheck.start();
                
                // Consume output to prevent blocking
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    // The output is read to the end before waitFor, because a child whose pipe
                    // fills up can block and would then use up the five-second wait.
                    reader.lines().forEach(line -> {}); // Just consume, don't care about content
                }
                
                boolean finished = process.waitFor(5, TimeUnit.SECONDS);
                // A binary that runs but exits non-zero, or takes more than five seconds, falls
                // through to deletion and re-download.
                if (finished && process.exitValue() == 0) {
                    WitherStormMusic.LOGGER.debug("Using existing YT-DLP binary");
                    ytDlpExecutable = targetPath.toFile();
                    verifyYtDlpInstallation();
                    return;
                }
            } catch (Exception e) {
                WitherStormMusic.LOGGER.warn("Existing YT-DLP binary not working, will try to re-download: {}", e.getMessage());
            } finally {
                // Kills a version check that is still running after a timeout or exception, then
                // gives it up to one second to exit.
                if (process != null && process.isAlive()) {
                    process.destroyForcibly();
                    try {
                        process.waitFor(1, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {}
                }
            }
        }
        
        // If we get here, we need to download YT-DLP
        // First delete the old file if it exists
        if (Files.exists(targetPath)) {
            try {
                // Short pause before deleting
                Thread.sleep(500);
                // If the delete throws and the file is still there, the catch keeps it as the
                // executable without a version check, treating a locked file as a usable one.
                Files.delete(targetPath);
                WitherStormMusic.LOGGER.debug("Deleted old YT-DLP binary to prepare for fresh download");
            } catch (Exception e) {
                WitherStormMusic.LOGGER.warn("Could not delete existing YT-DLP file (may be in use): {}", e.getMessage());
                // Try to continue anyway - the file might be locked but valid
                if (Files.exists(targetPath)) {
                    WitherStormMusic.LOGGER.info("YT-DLP file exists and is locked (in use). Assuming it's valid.");
                    ytDlpExecutable = targetPath.toFile();
                    return;
                }
            }
        }
        
        try {
            WitherStormMusic.LOGGER.debug("Downloading YT-DLP from official source");
            // A network or file error here jumps to the catch with its fallbacks; verification
            // handles its own errors by clearing ytDlpExecutable.
            downloadYtDlp(targetPath.toFile());
            ytDlpExecutable = targetPath.toFile();
            if (!osName.contains("win")) {
                targetPath.toFile().setExecutable(true);
            }
            // If the fresh file fails its --version run, ytDlpExecutable goes back to null and
            // none of the fallbacks run, since they live only in the catch.
            verifyYtDlpInstallation();
        } catch (Exception e) {
            WitherStormMusic.LOGGER.warn("Failed to download YT-DLP: {}", e.getMessage());
            
            // Since download failed, check if there's an existing file we can use
            if (Files.exists(targetPath) && Files.isExecutable(targetPath)) {
                // Reached when the download threw but a file with the executable bit remains; it
                // is used without running --version.
                WitherStormMusic.LOGGER.info("YT-DLP file exists after failed download, will use it");
                ytDlpExecutable = targetPath.toFile();
                return;
            }
            
            // Try to find system-installed yt-dlp
            try {
                // Runs where on Windows and which elsewhere; only the first output line is used,
                // so when several matches exist the first one listed wins.
                String systemCommand = osName.contains("win") ? "where yt-dlp" : "which yt-dlp";
                Process process = Runtime.getRuntime().exec(systemCommand);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line = reader.readLine();
                    if (line != null && !line.isEmpty()) {
                        File systemYtDlp = new File(line.trim());
                        if (systemYtDlp.exists() && systemYtDlp.canExecute()) {
                            WitherStormMusic.LOGGER.debug("Found YT-DLP in system PATH: {}", systemYtDlp.getAbsolutePath());
                            ytDlpExecutable = systemYtDlp;
                            verifyYtDlpInstallation();
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                WitherStormMusic.LOGGER.warn("Could not find YT-DLP in system PATH");
            }
            
            // If we still don't have YT-DLP, log an error and continue
            // The game can still run, but downloads won't work
            if (ytDlpExecutable == null) {
                WitherStormMusic.LOGGER.warn("===================================================");
                WitherStormMusic.LOGGER.warn("YT-DLP could not be downloaded or found!");
                WitherStormMusic.LOGGER.warn("Music downloads from YouTube will NOT work.");
                WitherStormMusic.LOGGER.warn("Please install YT-DLP manually:");
                WitherStormMusic.LOGGER.warn("  https://github.com/yt-dlp/yt-dlp/releases");
                WitherStormMusic.LOGGER.warn("===================================================");
            }
        }
    }
    
    /**
     * Fetches the .exe build on Windows and the generic build on every other OS, with 30-second
     * connect and read timeouts.
     */
    private static void downloadYtDlp(File targetFile) throws Exception {
        String osName = System.getProperty("os.name").toLowerCase();
        String downloadUrl;
        
        if (osName.contains("win")) {
            downloadUrl = "https://github.com/yt-dlp/yt-dlp/releases/latest/download/yt-dlp.exe";
        } else {
            // Linux/Mac uses the standard binary
            downloadUrl = "https://github.com/yt-dlp/yt-dlp/releases/latest/download/yt-dlp";
        }
        
        URL url = new URL(downloadUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        
        try (InputStream in = connection.getInputStream();
             ReadableByteChannel readableByteChannel = Channels.newChannel(in);
             FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
             FileChannel fileChannel = fileOutputStream.getChannel()) {
            // Passing Long.MAX_VALUE makes transferFrom copy until the stream ends;
            // FileOutputStream has already truncated the file when it opened it.
            fileChannel.transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
        }
        
        if (!osName.contains("win")) {
            targetFile.setExecutable(true);
        }
    }
    
    /**
     * Runs --version again, logs the first line of output, and clears ytDlpExecutable on a
     * non-zero exit or any exception, which turns off downloads and metadata lookups.
     */
    private static void verifyYtDlpInstallation() {
        if (ytDlpExecutable == null) {
            WitherStormMusic.LOGGER.error("YT-DLP executable not found!");
            return;
        }
        
        try {
            List<String> command = new ArrayList<>();
            command.add(ytDlpExecutable.getAbsolutePath());
            command.add("--version");
            
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            
            try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()))) {
                // Only the first line is read before the reader closes, and the waitFor below has
                // no time limit.
                String version = reader.readLine();
                if (version != null && !version.isEmpty()) {
                    WitherStormMusic.LOGGER.debug("YT-DLP version: {}", version);
                } else {
                    WitherStormMusic.LOGGER.warn("YT-DLP version check returned empty result");
                }
            }
            
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                WitherStormMusic.LOGGER.error("YT-DLP version check exited with code {}", exitCode);
                ytDlpExecutable = null;
            }
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to verify YT-DLP installation", e);
            ytDlpExecutable = null;
        }
    }
    
    /**
     * Uses an FFmpeg already in the bin folder if its -version run exits with 0 within five
     * seconds. Otherwise it calls downloadFfmpeg, which ends by throwing, so the system-path
     * search in the catch decides the outcome. The result reaches other code only through
     * FfmpegWarningManager.setFfmpegAvailable.
     */
    private static void setupFfmpegExecutable() {
        String osName = System.getProperty("os.name").toLowerCase();
        String ffmpegName;
        
        if (osName.contains("win")) {
            ffmpegName = "ffmpeg.exe";
        } else {
            ffmpegName = "ffmpeg";
        }
        
        Path binDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/bin");
        Path ffmpegPath = binDir.resolve(ffmpegName);
        
        // Check if ffmpeg already exists
        if (Files.exists(ffmpegPath) && ffmpegPath.toFile().canExecute()) {
            try {
                ProcessBuilder versionCheck = new ProcessBuilder(ffmpegPath.toString(), "-version");
                Process process = versionCheck.start();
                // A non-zero exit, or a run longer than five seconds, falls through to the
                // download path.
                if (process.waitFor(5, TimeUnit.SECONDS) && process.exitValue() == 0) {
                    WitherStormMusic.LOGGER.debug("Using existing FFmpeg binary");
                    FfmpegWarningManager.setFfmpegAvailable(true);
                    return;
                }
            } catch (Exception e) {
                WitherStormMusic.LOGGER.warn("Existing FFmpeg binary not working, will download new one");
            }
        }
        
        try {
            WitherStormMusic.LOGGER.info("Downloading FFmpeg for audio conversion...");
            downloadFfmpeg(ffmpegPath.toFile());
            WitherStormMusic.LOGGER.info("FFmpeg downloaded successfully");
            FfmpegWarningManager.setFfmpegAvailable(true);
        } catch (Exception e) {
            WitherStormMusic.LOGGER.warn("Failed to download FFmpeg: {}. Audio conversion may not work.", e.getMessage());
            
            // Try to find system-installed ffmpeg
            try {
                String systemCommand = osName.contains("win") ? "where ffmpeg" : "which ffmpeg";
                Process process = Runtime.getRuntime().exec(systemCommand);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line = reader.readLine();
                    if (line != null && !line.isEmpty()) {
                        File systemFfmpeg = new File(line.trim());
                        if (systemFfmpeg.exists() && systemFfmpeg.canExecute()) {
                            WitherStormMusic.LOGGER.info("Found FFmpeg in system PATH: {}", systemFfmpeg.getAbsolutePath());
                            // Copy to our bin directory for consistency
                            try {
                                // Files.copy with no options throws if an ffmpeg file is already
                                // in bin, for example one that failed the check above; the system
                                // copy is still reported as available.
                                Files.copy(systemFfmpeg.toPath(), ffmpegPath);
                                if (!osName.contains("win")) {
                                    ffmpegPath.toFile().setExecutable(true);
                                }
                            } catch (Exception copyError) {
                                WitherStormMusic.LOGGER.debug("Could not copy system FFmpeg, will use directly");
                            }
                            // buildYtDlpCommand adds --ffmpeg-location only when the file exists
                            // in bin, so if the copy failed yt-dlp is left to find FFmpeg by
                            // itself.
                            FfmpegWarningManager.setFfmpegAvailable(true);
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                WitherStormMusic.LOGGER.warn("Could not find FFmpeg in system PATH");
            }
            
            // Mark FFmpeg as unavailable
            FfmpegWarningManager.setFfmpegAvailable(false);
            WitherStormMusic.LOGGER.warn("FFmpeg not available. YT-DLP audio conversion will fail. Please install FFmpeg manually or place it in witherstormmusic/bin/");
        }
    }
    
    /**
     * Chooses an archive URL per OS; on Linux it uses amd64 when os.arch contains "64" (for
     * example "amd64") and i686 otherwise. It logs the URL and throws an IOException naming
     * targetFile without fetching anything.
     */
    private static void downloadFfmpeg(File targetFile) throws Exception {
        String osName = System.getProperty("os.name").toLowerCase();
        String downloadUrl;
        
        if (osName.contains("win")) {
            // Windows FFmpeg build
            downloadUrl = "https://www.gyan.dev/ffmpeg/builds/ffmpeg-release-essentials.zip";
        } else if (osName.contains("mac")) {
            downloadUrl = "https://evermeet.cx/ffmpeg/ffmpeg-latest.zip";
        } else {
            // Linux - try to use static build
            String arch = System.getProperty("os.arch").contains("64") ? "amd64" : "i686";
            downloadUrl = "https://johnvansickle.com/ffmpeg/releases/ffmpeg-release-" + arch + "-static.tar.xz";
        }
        
        WitherStormMusic.LOGGER.debug("Downloading FFmpeg from: {}", downloadUrl);
        
        // For now, we'll rely on system FFmpeg or manual installation
        throw new IOException("Automatic FFmpeg download requires manual extraction. " +
                            "Please install FFmpeg manually to: " + targetFile.getAbsolutePath());
    }
    
    /**
     * The returned future has already failed when yt-dlp use is off in the config or no executable
     * is known; otherwise it completes with the WAV file or with the worker's exception.
     */
    public static Future<File> downloadAudio(String url, String outputName) {
        // Check if YT-DLP is enabled
        if (!MusicConfig.CLIENT.useYtDlp.get()) {
            CompletableFuture<File> future = new CompletableFuture<>();
            future.completeExceptionally(new IllegalStateException("YT-DLP downloads are disabled"));
            return future;
        }
        
        if (!isInitialized.get()) {
            init();
        }
        
        // Check if YT-DLP is available
        if (ytDlpExecutable == null) {
            CompletableFuture<File> future = new CompletableFuture<>();
            future.completeExceptionally(new IllegalStateException("YT-DLP is not available. Please install YT-DLP to enable music downloads."));
            return future;
        }
        
        // Check if download is already active
        DownloadState existingState = downloadStates.get(url);
        // Requests are deduplicated by URL alone: a second call with a different outputName still
        // gets the first call's future and file.
        if (existingState != null && !existingState.future.isDone()) {
            WitherStormMusic.LOGGER.debug("Download already in progress for {}", url);
            return existingState.future;
        }
        
        CompletableFuture<File> future = new CompletableFuture<>();
        DownloadState downloadState = new DownloadState(url, outputName, future);
        // The state is registered before the task is queued, so a later call for the same URL
        // finds it and shares the future.
        downloadStates.put(url, downloadState);
        downloadRetries.put(url, 0);
        // The 0% toast that follows looks up the title on this caller's thread, which can run
        // yt-dlp synchronously for up to about 15 seconds when the URL has no cached metadata.
        downloadProgress.put(url, new AtomicInteger(0));
        
        // Show initial progress
        showDownloadProgress(url, 0);
        
        // Execute download with optimized settings
        CompletableFuture.runAsync(() -> {
            // Runs on downloadExecutor; when both threads are busy and the queue is full,
            // CallerRunsPolicy runs this whole download inside the downloadAudio call before it
            // returns.
            try {
                // A null result becomes an IOException; performDownload either returns a file or
                // throws.
                File result = performDownload(url, outputName, downloadState);
                if (result != null) {
                    future.complete(result);
                } else {
                    future.completeExceptionally(new IOException("Download failed"));
                }
            } catch (Exception e) {
                future.completeExceptionally(e);
            } finally {
                // Cleaning up in finally lets a later call for the same URL start a fresh run,
                // which returns early if a valid WAV is already on disk.
                downloadStates.remove(url);
                downloadProgress.remove(url);
            }
        }, downloadExecutor);
        
        return future;
    }
    
    /**
     * Null or missing files return false without touching the cache; other answers come from
     * WavFileHandler and are cached while the cache holds fewer than 100 entries.
     */
    private static boolean isValidWavFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        
        // Check cache first
        String cacheKey = file.getAbsolutePath() + "_" + file.lastModified();
        Boolean cached = fileValidationCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        
        // Validate the file
        boolean isValid = WavFileHandler.isValidWavFile(file);
        
        // Cache the result
        if (fileValidationCache.size() < 100) { // Limit cache size
            // Once 100 entries exist, new results are not stored until the periodic clear empties
            // the cache.
            fileValidationCache.put(cacheKey, isValid);
        }
        
        return isValid;
    }
    
    
    /**
     * Writes outputName plus ".wav" under witherstormmusic/downloads in the game directory; for
     * example, outputName "boss_theme" gives downloads/boss_theme.wav.
     */
    private static File performDownload(String url, String outputName, DownloadState state) throws Exception {
        Path downloadsDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/downloads");
        Files.createDirectories(downloadsDir);
        
        File outputFile = downloadsDir.resolve(outputName + ".wav").toFile();
        
        // Check if file already exists and is valid
        if (outputFile.exists() && isValidWavFile(outputFile)) {
            // A valid WAV already on disk ends the run early with progress at 100; metadata is
            // still fetched so that later toasts can show a title.
            WitherStormMusic.LOGGER.debug("File already exists and is valid: {}", outputFile);
            state.progress = 100;
            showDownloadProgress(url, 100);
            
            // Try to get metadata if we don't have it
            if (!videoMetadata.containsKey(url)) {
                // The returned value is discarded here; the call matters because it fills the
                // cache.
                getVideoMetadata(url);
            }
            
            return outputFile;
        }
        
        // Check if YT-DLP is available
        if (ytDlpExecutable != null && ytDlpExecutable.exists()) {
            // Fetch metadata first
            VideoMetadata metadata = getVideoMetadata(url);
            // Fetching metadata first lets the progress toasts show the video name, at the cost of
            // up to one extra yt-dlp run.
            if (metadata != null) {
                WitherStormMusic.LOGGER.debug("Retrieved video metadata: {}", metadata.title);
            }
            
            // Build optimized YT-DLP command
            List<String> command = buildYtDlpCommand(url, outputFile);
            
            WitherStormMusic.LOGGER.debug("Executing optimized command: {}", String.join(" ", command));
            
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.redirectErrorStream(true);
            // The working directory is the downloads folder, though --output already gives an
            // absolute path.
            processBuilder.directory(downloadsDir.toFile());
            
            // The forced kill scheduled next fires downloadTimeout seconds from here, even if
            // yt-dlp has already exited by then.
            Process process = processBuilder.start();
            // The timeout also ends a download that stalls with its output open
            CompletableFuture.delayedExecutor(MusicConfig.CLIENT.downloadTimeout.get(), TimeUnit.SECONDS).execute(process::destroyForcibly);
            
            // Track progress efficiently
            StringBuilder output = new StringBuilder();
            // BUFFER_SIZE sets the reader's character buffer; with stderr merged in, error lines
            // are collected and logged too.
            try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()), BUFFER_SIZE)) {
                String line;
                // Cancellation is checked only between lines, so a cancel takes effect when yt-dlp
                // prints its next line.
                while ((line = reader.readLine()) != null && !state.cancelled) {
                    output.append(line).append("\n");
                    
                    // Parse progress
                    updateProgressFromOutput(url, line, state);
                    
                    // Log only important messages
                    if (line.contains("ERROR") || line.contains("WARNING") || 
                        (line.contains("[download]") && line.contains("%"))) {
                        WitherStormMusic.LOGGER.debug("YT-DLP: {}", line);
                    }
                }
            }
            
            // Check for cancellation
            if (state.cancelled) {
                // Kills yt-dlp and reports the cancel as an InterruptedException, which the worker
                // turns into an exceptional completion unless cancelDownload has already cancelled
                // the future.
                process.destroyForcibly();
                throw new InterruptedException("Download was cancelled");
            }
            
            // Wait for completion with dynamic timeout
            boolean completed = process.waitFor(MusicConfig.CLIENT.downloadTimeout.get(), TimeUnit.SECONDS);
            
            // After the output ends, this wait gets its own full downloadTimeout on top of the
            // time spent reading.
            if (!completed) {
                process.destroyForcibly();
                throw new IOException("YT-DLP download timed out");
            }
            
            int exitCode = process.exitValue();
            if (exitCode != 0) {
                // Logs at most the last 500 characters; with 1200 characters of output, the log
                // starts at index 700. A run ended by the scheduled kill normally lands here with
                // a non-zero code.
                WitherStormMusic.LOGGER.error("YT-DLP exited with code {}: {}", exitCode, output.substring(Math.max(0, output.length() - 500)));
                throw new IOException("YT-DLP exited with code " + exitCode);
            }
            
            // Final progress update
            state.progress = 100;
            showDownloadProgress(url, 100);
            
            // Success needs both a zero exit code and a WAV file that WavFileHandler accepts.
            if (outputFile.exists() && isValidWavFile(outputFile)) {
                WitherStormMusic.LOGGER.debug("Download completed: {}", outputFile);
                return outputFile;
            } else {
                throw new IOException("YT-DLP did not create a valid output file");
            }
        }
        
        throw new IOException("YT-DLP executable not found");
    }
    
    /**
     * Returns a cache hit if there is one; otherwise null when yt-dlp is unavailable, or else the
     * result of a synchronous yt-dlp run of up to about 15 seconds on the calling thread.
     */
    public static VideoMetadata getVideoMetadata(String url) {
        // Check cache first
        if (videoMetadata.containsKey(url)) {
            return videoMetadata.get(url);
        }
        
        // Check if YT-DLP is available
        if (ytDlpExecutable == null || !ytDlpExecutable.exists()) {
            WitherStormMusic.LOGGER.debug("YT-DLP not available for metadata fetch");
            return null;
        }
        
        // Fall back to direct fetch
        try {
            return fetchVideoMetadataSync(url);
        } catch (Exception e) {
            WitherStormMusic.LOGGER.debug("Failed to get metadata for {}: {}", url, e.getMessage());
            return null;
        }
    }
    
    /**
     * Runs yt-dlp with --skip-download and --print-json, joins all of its output into one string
     * and reads selected fields with Gson; any failure is logged at debug level and returns null.
     */
    private static VideoMetadata fetchVideoMetadataSync(String url) {
        try {
            List<String> command = new ArrayList<>();
            command.add(ytDlpExecutable.getAbsolutePath());
            command.add("--skip-download");
            command.add("--print-json");  // Get JSON metadata
            command.add("--no-playlist");
            command.add("--no-warnings");
            command.add(url);
            
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            // Forces a kill after 15 seconds even if the read loop is still waiting, which ends
            // the blocked readLine; the waitFor below then allows another 15 seconds.
            CompletableFuture.delayedExecutor(15, TimeUnit.SECONDS).execute(process::destroyForcibly);
            
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator; since stderr is merged in, any text
                    // printed before the JSON object makes the startsWith check below reject the
                    // response.
                    output.append(line);
                }
            }
            
            boolean completed = process.waitFor(15, TimeUnit.SECONDS);
            if (!completed) {
                process.destroyForcibly();
                WitherStormMusic.LOGGER.debug("Metadata fetch timed out for {}", url);
                return null;
            }
            
            // Parse JSON response
            String jsonString = output.toString().trim();
            if (jsonString.isEmpty() || !jsonString.startsWith("{")) {
                WitherStormMusic.LOGGER.debug("Invalid JSON response for {}", url);
                return null;
            }
            
            // getAsJsonObject throws for anything other than an object, and the outer catch turns
            // that into null.
            JsonObject json = JsonParser.parseString(jsonString).getAsJsonObject();
            
            VideoMetadata metadata = new VideoMetadata();
            metadata.url = url;
            
            // Extract metadata fields
            if (json.has("title") && !json.get("title").isJsonNull()) {
                metadata.title = json.get("title").getAsString();
            }
            if (json.has("uploader") && !json.get("uploader").isJsonNull()) {
                metadata.uploader = json.get("uploader").getAsString();
            }
            if (json.has("duration_string") && !json.get("duration_string").isJsonNull()) {
                metadata.duration = json.get("duration_string").getAsString();
            } else if (json.has("duration") && !json.get("duration").isJsonNull()) {
                // Convert seconds to readable format
                int seconds = json.get("duration").getAsInt();
                // Splits whole seconds into minutes and zero-padded seconds: 245 gives "4:05", and
                // 3725 gives "62:05" because hours are not split out.
                int minutes = seconds / 60;
                int secs = seconds % 60;
                metadata.duration = String.format("%d:%02d", minutes, secs);
            }
            if (json.has("thumbnail") && !json.get("thumbnail").isJsonNull()) {
                metadata.thumbnailUrl = json.get("thumbnail").getAsString();
            }
            
            // Cache the metadata if we got good data
            if (metadata.title != null && !metadata.title.isEmpty()) {
                // Only results with a non-empty title are cached; others are still returned but
                // fetched again on the next call.
                videoMetadata.put(url, metadata);
                WitherStormMusic.LOGGER.info("Fetched video metadata: {} by {}", metadata.title, metadata.uploader);
            }
            
            return metadata;
            
        } catch (Exception e) {
            WitherStormMusic.LOGGER.debug("Error fetching metadata for {}: {}", url, e.getMessage());
            return null;
        }
    }
    
    /**
     * Reads the URL's retry count. Below MAX_DOWNLOAD_ATTEMPTS - 1 it increments the count and,
     * after a doubling delay, clears the URL's entries and shows a retry toast; otherwise it fails
     * the future and shows an error toast.
     */
    private static void handleDownloadFailure(String url, CompletableFuture<File> future, Exception exception) {
        int attempts = downloadRetries.getOrDefault(url, 0);
        
        // With 3 attempts, count 0 retries after 5000 ms, count 1 retries after 10000 ms, and
        // count 2 fails the future.
        if (attempts < MAX_DOWNLOAD_ATTEMPTS - 1) {
            downloadRetries.put(url, attempts + 1);
            // attempts + 2 is the number of the coming attempt; count 0 means attempt 2 of 3.
            WitherStormMusic.LOGGER.debug("Retrying download (attempt {}/{}) after failure: {}", 
                attempts + 2, MAX_DOWNLOAD_ATTEMPTS, exception.getMessage());
            
            // Wait before retry with exponential backoff
            CompletableFuture.delayedExecutor(RETRY_BACKOFF_MS * (1 << attempts), TimeUnit.MILLISECONDS)
                .execute(() -> {
                    // Remove from active downloads so we can retry
                    activeDownloads.remove(url);
                    downloadProgress.remove(url);
                    
                    // Show retry notification
                    Minecraft.m_91087_().execute(() -> {
                        // The toast is posted through Minecraft.m_91087_().execute, so it runs on
                        // the client thread rather than on the delayed executor's thread.
                        ToastManager.showMusicToast("Retrying Download", 
                            "Attempt " + (attempts + 2) + "/" + MAX_DOWNLOAD_ATTEMPTS);
                    });
                });
        } else {
            WitherStormMusic.LOGGER.error("Maximum download attempts reached for {}", url);
            future.completeExceptionally(exception);
            
            // Show error message with manual instructions
            Minecraft.m_91087_().execute(() -> {
                // The suggested file under witherstormmusic/manual is the URL's hashCode, a dot,
                // the current time in milliseconds and ".wav", so the name differs on every
                // failure.
                ToastManager.showErrorToast("Failed to download music after " + MAX_DOWNLOAD_ATTEMPTS + 
                    " attempts. Add WAV file manually to witherstormmusic/manual/" + 
                    url.hashCode() + "." + System.currentTimeMillis() + ".wav");
            });
        }
    }
    
    /**
     * Tries the cache, then a fetch that may block, then falls back to the URL itself, so a
     * non-null url never yields null.
     */
    public static String getVideoTitle(String url) {
        // Check cached metadata first
        VideoMetadata metadata = videoMetadata.get(url);
        if (metadata != null && metadata.title != null) {
            return metadata.title;
        }
        
        // Try to fetch metadata
        metadata = getVideoMetadata(url);
        if (metadata != null && metadata.title != null) {
            return metadata.title;
        }
        
        // Fall back to URL
        return url;
    }
    
    /**
     * A null url clears every entry; any other value removes only that key.
     */
    public static void clearMetadataCache(String url) {
        if (url == null) {
            // Clear entire cache
            WitherStormMusic.LOGGER.info("Clearing all video metadata cache");
            videoMetadata.clear();
        } else {
            // Clear specific URL from cache
            WitherStormMusic.LOGGER.info("Clearing metadata cache for: {}", url);
            videoMetadata.remove(url);
        }
    }
    
    /**
     * Skips null, empty or already cached URLs; the fetch runs on the common fork-join pool and
     * only logs the outcome, because fetchVideoMetadataSync fills the cache itself.
     */
    public static void prefetchMetadataAsync(String url) {
        // Skip if no URL or already cached
        if (url == null || url.isEmpty() || videoMetadata.containsKey(url)) {
            return;
        }
        
        // Fetch asynchronously to avoid blocking
        CompletableFuture.runAsync(() -> {
            try {
                WitherStormMusic.LOGGER.debug("Pre-fetching metadata for: {}", url);
                VideoMetadata metadata = getVideoMetadata(url);
                if (metadata != null && metadata.title != null) {
                    WitherStormMusic.LOGGER.info("Successfully pre-fetched metadata: {} by {}", 
                        metadata.title, metadata.uploader);
                } else {
                    WitherStormMusic.LOGGER.debug("Could not pre-fetch metadata for: {}", url);
                }
            } catch (Exception e) {
                WitherStormMusic.LOGGER.debug("Error pre-fetching metadata for {}: {}", url, e.getMessage());
            }
        });
    }
    
    /**
     * Builds the arguments for a single-video, best-audio download converted to WAV at quality 0
     * with progress output; the URL comes last, after all the options.
     */
    private static List<String> buildYtDlpCommand(String url, File outputFile) {
        List<String> command = new ArrayList<>();
        command.add(ytDlpExecutable.getAbsolutePath());
        command.add("--no-playlist");
        command.add("--format");
        command.add("bestaudio/best");  // Prefer best audio format
        command.add("--extract-audio");
        command.add("--audio-format");
        command.add("wav");
        command.add("--audio-quality");
        command.add("0");  // Best quality
        command.add("--embed-metadata");  // Embed metadata in the file
        command.add("--prefer-ffmpeg");
        
        // Specify ffmpeg location if available
        Path binDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/bin");
        String osName = System.getProperty("os.name").toLowerCase();
        String ffmpegName = osName.contains("win") ? "ffmpeg.exe" : "ffmpeg";
        Path ffmpegPath = binDir.resolve(ffmpegName);
        // --ffmpeg-location is given the bin directory, not the file, and only when the FFmpeg
        // file exists there.
        if (Files.exists(ffmpegPath)) {
            command.add("--ffmpeg-location");
            command.add(binDir.toAbsolutePath().toString());
        }
        
        command.add("--output");
        command.add(outputFile.getAbsolutePath());
        command.add("--no-warnings");
        command.add("--progress");
        // Lets yt-dlp replace a file at the same path that performDownload did not accept as a
        // valid WAV.
        command.add("--force-overwrites");
        
        // Optimize download with more concurrent fragments
        command.add("--concurrent-fragments");
        command.add("4");
        
        // Use larger buffer
        command.add("--buffer-size");
        command.add("64K");
        
        // Add socket timeout
        command.add("--socket-timeout");
        command.add("30");
        
        // Continue on errors
        command.add("--ignore-errors");
        
        command.add(url);  // Always add URL at the end
        
        return command;
    }
    
    /**
     * Takes the percentage from a "[download] ...%" line, truncates it to an int, and stores and
     * shows it only when it differs from the stored value by at least 5. Starting from 0, 3.9% is
     * ignored and 5.2% stores 5; after that 9.8% is ignored and 10.0% stores 10.
     */
    private static void updateProgressFromOutput(String url, String line, DownloadState state) {
        if (line.contains("[download]") && line.contains("%")) {
            Matcher matcher = PROGRESS_PATTERN.matcher(line);
            if (matcher.find()) {
                try {
                    float progress = Float.parseFloat(matcher.group(1));
                    int progressInt = (int) progress;
                    
                    // Update only if progress changed significantly (every 5%)
                    if (Math.abs(state.progress - progressInt) >= 5) {
                        state.progress = progressInt;
                        // Once the download has been cleaned up this entry is gone, so late lines
                        // still update state.progress but show no toast.
                        AtomicInteger progressTracker = downloadProgress.get(url);
                        if (progressTracker != null) {
                            progressTracker.set(progressInt);
                            showDownloadProgress(url, progressInt);
                        }
                    }
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }
        }
    }
    
    /**
     * Sets the flag the read loop checks and cancels the future at once. cancel(true) on a
     * CompletableFuture does not interrupt the worker, so yt-dlp runs until its next line of
     * output. URLs with no tracked download are ignored.
     */
    public static void cancelDownload(String url) {
        DownloadState state = downloadStates.get(url);
        if (state != null) {
            state.cancelled = true;
            state.future.cancel(true);
            WitherStormMusic.LOGGER.debug("Cancelled download for {}", url);
        }
    }
    
    /**
     * -1 means no tracked download for that URL, including after one has finished and been
     * removed.
     */
    public static int getDownloadProgress(String url) {
        DownloadState state = downloadStates.get(url);
        return state != null ? state.progress : -1;
    }
    
    /**
     * The title is looked up on the calling thread, which may run yt-dlp, before the toast is
     * handed to the client thread.
     */
    private static void showDownloadProgress(String url, int progress) {
        String videoTitle = getVideoTitle(url);
        Minecraft.m_91087_().execute(() -> {
            ToastManager.showDownloadToast(videoTitle, progress);
        });
    }
    
    /**
     * Flags every tracked download as cancelled, waits up to ten seconds for the pool to finish,
     * then calls shutdownNow; an interrupt during the wait also triggers shutdownNow and restores
     * the interrupt flag.
     */
    public static void shutdown() {
        if (downloadExecutor != null) {
            // Cancel all active downloads
            downloadStates.values().forEach(state -> state.cancelled = true);
            
            downloadExecutor.shutdown();
            try {
                if (!downloadExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                    downloadExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                downloadExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        
        // The maps are cleared even if workers are still finishing; their finally blocks then
        // remove entries that are already gone.
        downloadStates.clear();
        downloadProgress.clear();
        fileValidationCache.clear();
        videoMetadata.clear();
    }
}
