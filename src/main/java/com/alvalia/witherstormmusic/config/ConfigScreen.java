/*
 * Builds a Cloth Config screen over the client settings in MusicConfig.CLIENT, grouped into
 * general, phase, special-event and advanced categories. Every entry starts from the current
 * config value, and its save consumer writes the edited value back; volume and fade-start
 * fractions are shown as whole percentages and divided by 100 when saved. Two helpers build the
 * repeated per-track blocks: four entries for each phase range and three for each special event.
 * When the user saves, the saving runnable writes CLIENT_SPEC to disk and clears the downloader's
 * metadata cache. It then requests metadata for every non-empty track URL and, if preemptive
 * downloads are on, hands MusicManager.startPreemptiveDownloads to execute.
 */
package com.alvalia.witherstormmusic.config;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.audio.AudioDownloader;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.gui.SetupWizardManager;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds no state; create is the entry point, and the private helpers only build groups of entries
 * that repeat.
 */
public class ConfigScreen {
    
    /**
     * Returns a new screen on each call and passes parent to setParentScreen. Every entry reads
     * its starting value with get() here, so the screen shows the config as it is when create is
     * called.
     */
    public static Screen create(Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.m_237113_("§d§lWither Storm Music §r§7Configuration"));
        
        // One entry builder serves all categories and both helpers. It only creates entries; each
        // entry belongs to whichever category or sub-category add or addEntry is called on.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();
        
        // General Settings Category
        ConfigCategory general = builder.getOrCreateCategory(Component.m_237113_("§b⚙ General Settings"));
        
        // Each toggle follows the same pattern: the current value as its start, a default for
        // Cloth's reset button, and a save consumer that sets the ForgeConfigSpec value in memory.
        // Nothing reaches disk until CLIENT_SPEC.save() runs in the saving runnable.
        general.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("§fEnable Mod"), MusicConfig.CLIENT.enableMod.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Enable or disable the entire mod"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.enableMod.set(value))
            .build());
        
        general.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("§fShow Toasts"), MusicConfig.CLIENT.showToasts.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Show notification toasts for music events"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.showToasts.set(value))
            .build());
        
        general.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("§fShow Now Playing Overlay"), MusicConfig.CLIENT.showNowPlayingOverlay.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Show the Now Playing overlay when music starts"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.showNowPlayingOverlay.set(value))
            .build());
        
        // The stored volume is a fraction, but the slider works in whole percent from 0 to 100. A
        // stored 0.5 shows as 50, and a saved 73 becomes 0.73. Math.round matters here because
        // 0.29 * 100 evaluates to 28.999999999999996 in double arithmetic, which a plain cast
        // would show as 28.
        general.addEntry(entryBuilder.startIntSlider(Component.m_237113_("§e🔊 Master Volume"), 
            (int)Math.round(MusicConfig.CLIENT.defaultVolume.get() * 100), 0, 100)
            .setDefaultValue(50)
            .setTooltip(Component.m_237113_("Master volume for all music (0-100%)"))
            .setTextGetter(val -> Component.m_237113_(val + "%"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.defaultVolume.set(value / 100.0))
            .build());
        
        general.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("§fResume Music on Rejoin"), MusicConfig.CLIENT.resumeMusic.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Resume music from where it left off when rejoining"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.resumeMusic.set(value))
            .build());
        
        // Phases Category with Sub-Categories
        ConfigCategory phases = builder.getOrCreateCategory(Component.m_237113_("§6🎵 Phases"));
        
        // Phase 1-3 (Hunchback)
        SubCategoryBuilder phase1to3 = entryBuilder.startSubCategory(Component.m_237113_("§e▸ Phase 1-3 §7(Hunchback)"));
        // Sub-categories start collapsed, so the Phases tab opens as three headings; each
        // sub-category below makes the same call.
        phase1to3.setExpanded(false);
        // The last argument is only the range slider's reset default: 100 blocks here, 250 for
        // phases 4-5 and 350 for phases 6-7. The display name appears only in tooltips.
        addPhaseEntries(phase1to3, entryBuilder, "Phase 1-3", 
            MusicConfig.CLIENT.phase1To3Enabled, MusicConfig.CLIENT.phase1To3Url, 
            MusicConfig.CLIENT.phase1To3Volume, MusicConfig.CLIENT.phase1To3Range, 100);
        // build() comes after addPhaseEntries so the sub-category already holds its entries when
        // it joins the tab.
        phases.addEntry(phase1to3.build());
        
        // Phase 4-5 (Destroyer)
        SubCategoryBuilder phase4to5 = entryBuilder.startSubCategory(Component.m_237113_("§e▸ Phase 4-5 §7(Destroyer)"));
        phase4to5.setExpanded(false);
        addPhaseEntries(phase4to5, entryBuilder, "Phase 4-5", 
            MusicConfig.CLIENT.phase4To5Enabled, MusicConfig.CLIENT.phase4To5Url, 
            MusicConfig.CLIENT.phase4To5Volume, MusicConfig.CLIENT.phase4To5Range, 250);
        phases.addEntry(phase4to5.build());
        
        // Phase 6-7 (World Eater)
        SubCategoryBuilder phase6to7 = entryBuilder.startSubCategory(Component.m_237113_("§e▸ Phase 6-7 §7(World Eater)"));
        phase6to7.setExpanded(false);
        addPhaseEntries(phase6to7, entryBuilder, "Phase 6-7", 
            MusicConfig.CLIENT.phase6To7Enabled, MusicConfig.CLIENT.phase6To7Url, 
            MusicConfig.CLIENT.phase6To7Volume, MusicConfig.CLIENT.phase6To7Range, 350);
        phases.addEntry(phase6to7.build());
        
        // Special Events Category with Sub-Categories
        ConfigCategory specialEvents = builder.getOrCreateCategory(Component.m_237113_("§c➕ Special Events"));
        
        // Formidibomb
        SubCategoryBuilder formidibomb = entryBuilder.startSubCategory(Component.m_237113_("§c▸ Formidibomb §7(Approach)"));
        formidibomb.setExpanded(false);
        // Special events reuse the toggle, URL and volume entries but have no detection range, so
        // only three config values are passed.
        addSpecialEventEntries(formidibomb, entryBuilder, "Formidibomb",
            MusicConfig.CLIENT.formidibombEnabled, MusicConfig.CLIENT.formidibombUrl, MusicConfig.CLIENT.formidibombVolume);
        specialEvents.addEntry(formidibomb.build());
        
        // Command Block
        SubCategoryBuilder commandBlock = entryBuilder.startSubCategory(Component.m_237113_("§c▸ Command Block §7(Final Battle)"));
        commandBlock.setExpanded(false);
        addSpecialEventEntries(commandBlock, entryBuilder, "Command Block",
            MusicConfig.CLIENT.commandBlockEnabled, MusicConfig.CLIENT.commandBlockUrl, MusicConfig.CLIENT.commandBlockVolume);
        specialEvents.addEntry(commandBlock.build());
        
        // Symbiont
        SubCategoryBuilder symbiont = entryBuilder.startSubCategory(Component.m_237113_("§c▸ Symbiont §7(Battle)"));
        symbiont.setExpanded(false);
        addSpecialEventEntries(symbiont, entryBuilder, "Symbiont",
            MusicConfig.CLIENT.symbiontEnabled, MusicConfig.CLIENT.symbiontUrl, MusicConfig.CLIENT.symbiontVolume);
        specialEvents.addEntry(symbiont.build());
        
        // The Bowels
        SubCategoryBuilder bowels = entryBuilder.startSubCategory(Component.m_237113_("§c▸ The Bowels §7(Dimension)"));
        bowels.setExpanded(false);
        addSpecialEventEntries(bowels, entryBuilder, "Bowels",
            MusicConfig.CLIENT.bowelsEnabled, MusicConfig.CLIENT.bowelsUrl, MusicConfig.CLIENT.bowelsVolume);
        specialEvents.addEntry(bowels.build());
        
        // Advanced Category
        ConfigCategory advanced = builder.getOrCreateCategory(Component.m_237113_("§8⚙ Advanced"));
        
        // Distance Fading Sub-Category
        SubCategoryBuilder distanceFading = entryBuilder.startSubCategory(Component.m_237113_("§7▸ Distance Fading"));
        distanceFading.setExpanded(false);
        distanceFading.add(entryBuilder.startBooleanToggle(Component.m_237113_("§fEnable Distance Fading"), MusicConfig.CLIENT.enableDistanceFading.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Fade volume based on distance from Wither Storm"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.enableDistanceFading.set(value))
            .build());
        
        // Fade start is stored as a fraction of the maximum range but edited as a percentage from
        // 50 to 100. The lowest value that can be saved is therefore 0.5, and the default 85 saves
        // as 0.85.
        distanceFading.add(entryBuilder.startIntSlider(Component.m_237113_("§fFade Start Distance"), 
            (int)Math.round(MusicConfig.CLIENT.fadeStartDistance.get() * 100), 50, 100)
            .setDefaultValue(85)
            .setTooltip(Component.m_237113_("% of max range where fading begins"))
            .setTextGetter(val -> Component.m_237113_(val + "%"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.fadeStartDistance.set(value / 100.0))
            .build());
        
        // Fade times are in game ticks, bounded from 0 to 200 by setMin and setMax. At 20 ticks
        // per second, the defaults of 60 and 40 are 3 and 2 seconds, and the upper bound is 10
        // seconds.
        distanceFading.add(entryBuilder.startIntField(Component.m_237113_("§fFade In Time (ticks)"), 
            MusicConfig.CLIENT.fadeInTime.get())
            .setDefaultValue(60)
            .setMin(0).setMax(200)
            .setTooltip(Component.m_237113_("Time to fade in music (in game ticks)"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.fadeInTime.set(value))
            .build());
        
        distanceFading.add(entryBuilder.startIntField(Component.m_237113_("§fFade Out Time (ticks)"), 
            MusicConfig.CLIENT.fadeOutTime.get())
            .setDefaultValue(40)
            .setMin(0).setMax(200)
            .setTooltip(Component.m_237113_("Time to fade out music (in game ticks)"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.fadeOutTime.set(value))
            .build());
        advanced.addEntry(distanceFading.build());
        
        // Download Settings Sub-Category
        SubCategoryBuilder downloads = entryBuilder.startSubCategory(Component.m_237113_("§7▸ Downloads"));
        downloads.setExpanded(false);
        downloads.add(entryBuilder.startBooleanToggle(Component.m_237113_("§fUse YT-DLP"), MusicConfig.CLIENT.useYtDlp.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Use yt-dlp for downloading. Disable for manual files only."))
            .setSaveConsumer(value -> MusicConfig.CLIENT.useYtDlp.set(value))
            .build());
        
        downloads.add(entryBuilder.startBooleanToggle(Component.m_237113_("§fPreemptive Downloads"), MusicConfig.CLIENT.preemptiveDownloads.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Download all music in background on game start"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.preemptiveDownloads.set(value))
            .build());
        
        // Unlike the sliders, int fields take typed values; setMin and setMax hold the timeout
        // between 10 and 300 seconds.
        downloads.add(entryBuilder.startIntField(Component.m_237113_("§fDownload Timeout (seconds)"), 
            MusicConfig.CLIENT.downloadTimeout.get())
            .setDefaultValue(60)
            .setMin(10).setMax(300)
            .setTooltip(Component.m_237113_("Timeout for music downloads"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.downloadTimeout.set(value))
            .build());
        
        downloads.add(entryBuilder.startBooleanToggle(Component.m_237113_("§fCheck Manual Files"), MusicConfig.CLIENT.checkManualFiles.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Check for manually placed files in the manual folder"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.checkManualFiles.set(value))
            .build());
        advanced.addEntry(downloads.build());
        
        // Debug & Tools Sub-Category
        SubCategoryBuilder debug = entryBuilder.startSubCategory(Component.m_237113_("§7▸ Debug & Tools"));
        debug.setExpanded(false);
        debug.add(entryBuilder.startBooleanToggle(Component.m_237113_("§fDebug Mode"), MusicConfig.CLIENT.debugMode.get())
            .setDefaultValue(false)
            .setTooltip(Component.m_237113_("Enable debug logging for troubleshooting"))
            .setSaveConsumer(value -> MusicConfig.CLIENT.debugMode.set(value))
            .build());
        
        // Add Setup Wizard button (toggle-like)
        debug.add(entryBuilder.startBooleanToggle(Component.m_237113_("§d✨ Open Setup Wizard"), false)
            .setDefaultValue(false)
            .setTooltip(Component.m_237113_("Toggle ON to open the first-time setup wizard"))
            .setSaveConsumer(value -> {
                // The wizard toggle starts false every time the screen is built, and its consumer
                // never writes to config. It therefore acts as a one-shot button: saving with it
                // on calls openWizard, saving with it off does nothing, and it shows off again the
                // next time the screen opens.
                if (value) {
                    SetupWizardManager.openWizard();
                }
            })
            .build());
        advanced.addEntry(debug.build());
        
        // Save callback
        builder.setSavingRunnable(() -> {
            // One try block covers every step. If CLIENT_SPEC.save() throws, the cache clear,
            // prefetch and download start are all skipped. A failure in any later step likewise
            // cuts off the steps after it.
            try {
                // save() writes the spec's values, already updated by the save consumers, to its
                // config file.
                MusicConfig.CLIENT_SPEC.save();
                WitherStormMusic.LOGGER.debug("Saved Wither Storm Music configuration");
                
                // Clear metadata cache
                AudioDownloader.clearMetadataCache(null);
                
                // Prefetch all music metadata in background on config save
                prefetchAllMetadata();
                
                // Start preemptive downloads if enabled
                if (MusicConfig.CLIENT.preemptiveDownloads.get()) {
                    // The download start is passed to execute rather than called inline in this
                    // runnable. The preemptiveDownloads flag is read at save time, so the start is
                    // only scheduled when the flag is on at that moment.
                    Minecraft.m_91087_().execute(() -> {
                        MusicManager.startPreemptiveDownloads();
                    });
                }
            } catch (Exception e) {
                // The exception is logged with its stack trace and swallowed, so a failure does
                // not propagate out of the saving runnable.
                WitherStormMusic.LOGGER.error("Failed to save configuration", e);
            }
        });
        
        return builder.build();
    }
    
    /**
     * Adds the four entries that every phase range shares: enabled, URL, volume and detection
     * range. The save consumers capture the ForgeConfigSpec values passed in, so each sub-category
     * writes only to its own phase's settings.
     */
    private static void addPhaseEntries(SubCategoryBuilder subCategory, ConfigEntryBuilder entryBuilder, 
            String displayName,
            ForgeConfigSpec.BooleanValue enabled,
            ForgeConfigSpec.ConfigValue<String> url,
            ForgeConfigSpec.DoubleValue volume,
            ForgeConfigSpec.IntValue range,
            int defaultRange) {
        
        subCategory.add(entryBuilder.startBooleanToggle(Component.m_237113_("§aEnabled"), enabled.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Enable music for " + displayName))
            .setSaveConsumer(value -> enabled.set(value))
            .build());
        
        // The URL field resets to an empty string, which prefetchUrlMetadata treats as no URL and
        // skips.
        subCategory.add(entryBuilder.startStrField(Component.m_237113_("§fYouTube URL"), url.get())
            .setDefaultValue("")
            .setTooltip(Component.m_237113_("YouTube or direct URL for " + displayName + " music"))
            .setSaveConsumer(value -> url.set(value))
            .build());
        
        subCategory.add(entryBuilder.startIntSlider(Component.m_237113_("§e🔊 Volume"), (int)Math.round(volume.get() * 100), 0, 100)
            .setDefaultValue(50)
            .setTooltip(Component.m_237113_("Volume for " + displayName + " (0-100%)"))
            .setTextGetter(val -> Component.m_237113_(val + "%"))
            .setSaveConsumer(value -> volume.set(value / 100.0))
            .build());
        
        // Range is stored as whole blocks, so unlike volume it passes through unscaled; the slider
        // spans 10 to 2000 blocks.
        subCategory.add(entryBuilder.startIntSlider(Component.m_237113_("§b📏 Detection Range"), 
            range.get(), 10, 2000)
            .setDefaultValue(defaultRange)
            .setTooltip(Component.m_237113_("Detection range in blocks for " + displayName))
            .setTextGetter(val -> Component.m_237113_(val + " blocks"))
            .setSaveConsumer(value -> range.set(value))
            .build());
    }
    
    /**
     * Builds the three entries for one special event and writes back to the values passed in, just
     * as addPhaseEntries does.
     */
    private static void addSpecialEventEntries(SubCategoryBuilder subCategory, ConfigEntryBuilder entryBuilder, 
            String displayName,
            ForgeConfigSpec.BooleanValue enabled,
            ForgeConfigSpec.ConfigValue<String> url,
            ForgeConfigSpec.DoubleValue volume) {
        
        // Event music has no range slider
        subCategory.add(entryBuilder.startBooleanToggle(Component.m_237113_("§aEnabled"), enabled.get())
            .setDefaultValue(true)
            .setTooltip(Component.m_237113_("Enable music for " + displayName))
            .setSaveConsumer(value -> enabled.set(value))
            .build());
        
        subCategory.add(entryBuilder.startStrField(Component.m_237113_("§fYouTube URL"), url.get())
            .setDefaultValue("")
            .setTooltip(Component.m_237113_("YouTube or direct URL for " + displayName + " music"))
            .setSaveConsumer(value -> url.set(value))
            .build());
        
        subCategory.add(entryBuilder.startIntSlider(Component.m_237113_("§e🔊 Volume"), 
            (int)Math.round(volume.get() * 100), 0, 100)
            .setDefaultValue(50)
            .setTooltip(Component.m_237113_("Volume for " + displayName + " (0-100%)"))
            .setTextGetter(val -> Component.m_237113_(val + "%"))
            .setSaveConsumer(value -> volume.set(value / 100.0))
            .build());
    }
    
    /**
     * Prefetch metadata for all configured music URLs in background
     */
    private static void prefetchAllMetadata() {
        // Requests metadata for all seven track URLs, three phase ranges and four events, with one
        // prefetchUrlMetadata call each.
        prefetchUrlMetadata(MusicConfig.CLIENT.phase1To3Url.get());
        prefetchUrlMetadata(MusicConfig.CLIENT.phase4To5Url.get());
        prefetchUrlMetadata(MusicConfig.CLIENT.phase6To7Url.get());
        prefetchUrlMetadata(MusicConfig.CLIENT.formidibombUrl.get());
        prefetchUrlMetadata(MusicConfig.CLIENT.symbiontUrl.get());
        prefetchUrlMetadata(MusicConfig.CLIENT.bowelsUrl.get());
        prefetchUrlMetadata(MusicConfig.CLIENT.commandBlockUrl.get());
    }
    
    /**
     * Guards each URL: null and empty strings, such as a cleared URL field, are skipped, so only
     * configured tracks reach AudioDownloader.prefetchMetadataAsync.
     */
    private static void prefetchUrlMetadata(String url) {
        if (url != null && !url.isEmpty()) {
            AudioDownloader.prefetchMetadataAsync(url);
        }
    }
}
