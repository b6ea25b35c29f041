// Stand-in for Minecraft 1.20.1's net.minecraft.Util: the platform, whose "open URI" is recorded instead of starting a browser.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Util {
    private static final Logger LOGGER = LogManager.getLogger("Util");
    private static final List<String> OPENED = new CopyOnWriteArrayList<>();

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** openUri */
        public void m_137646_(String uri) {
            LOGGER.info("Opening URI in the browser: {}", uri);
            OPENED.add(uri);
        }
    }

    /** getPlatform */
    public static OS m_137581_() {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.contains("win") ? OS.WINDOWS : os.contains("mac") ? OS.OSX : os.contains("linux") ? OS.LINUX : OS.UNKNOWN;
    }

    /** Host: the URIs opened so far, in order. */
    public static List<String> openedUris() { return List.copyOf(OPENED); }
}
