/*
 * Walks one client through the event types in pickType's priority order: Bowels, a command block
 * fight, the post-Bowels cooldown, a formidibomb and a disabled Symbiont. At each step it checks
 * the playing type. Each type's folder gets a manual WAV before joining, and the 5-tick fades give
 * each change a few ticks before the new type reports.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.detection.PhaseDetector;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 3: event music beats the storm's phase; the post-Bowels cooldown; a disabled type plays nothing. */
class EventMusicTest {
    @Test
    void eventsChooseTheirMusicInPriorityOrder() throws Exception {
        start("[general]\npreemptiveDownloads = false\nfadeInTime = 5\nfadeOutTime = 5\n"
            + "[phase1To3]\nenabled = false\n[phase4To5]\nurl = \"\"\n[phase6To7]\nenabled = false\n[formidibomb]\nurl = \"\"\n"
            + "[symbiont]\nenabled = false\n[bowels]\nurl = \"\"\n[commandBlock]\nurl = \"\"\n");
        // Symbiont is disabled yet still gets a WAV, so its later silence comes from isEnabled,
        // not a missing file.
        for (String folder : new String[] {"phase4-5", "bowels", "command_block", "formidibomb", "symbiont"}) {
            manual(folder, folder + " manual track", 30);
        }

        joinWithStorm(BOWELS, 5, 50);
        tickUntil("Bowels music despite the storm", 20, () -> "bowels".equals(MusicManager.getCurrentMusicType()));

        LivingEntity commandBlock = spawn("witherstormmod:command_block", 10);
        commandBlock.setMaxHealth(100);
        tick(40);
        // Only after m_21153_(60) does the fight register and, being first in pickType, replace
        // the Bowels music.
        assertEquals("bowels", MusicManager.getCurrentMusicType(), "an unharmed command block is no fight yet");
        commandBlock.m_21153_(60);
        tickUntil("command block fight music", 20, () -> "command_block".equals(MusicManager.getCurrentMusicType()));

        mc.changeDimension(OVERWORLD);
        LivingEntity storm = storm(5, 50);
        // During the cooldown pickType returns no phase type, so the current track fades out.
        tickUntil("post-Bowels cooldown, music faded out", 10,
            () -> PhaseDetector.isInPostBowelsCooldown() && !MusicManager.isPlayingMusic());
        for (int i = 0; i < 80; i++) {
            tick(1);
            assertNull(MusicManager.getCurrentMusicType(), "no phase music during the cooldown");
        }

        // pickType checks hasFormidibomb before the cooldown, so the item brings music back.
        mc.f_91074_.m_150109_().m_36054_(new ItemStack(Item.of("witherstormmod:formidibomb")));
        tickUntil("formidibomb music", 20, () -> "formidibomb".equals(MusicManager.getCurrentMusicType()));

        spawn("witherstormmod:withered_symbiont", 20);
        // Symbiont outranks formidibomb, but being disabled makes getWantedType return null, so
        // nothing replaces the fading track.
        tickUntil("disabled Symbiont music plays nothing", 20, () -> MusicManager.getCurrentMusicType() == null);
        tick(40);
        assertNull(MusicManager.getCurrentMusicType());

        // A storm that dies during the cooldown no longer counts as present when the cooldown ends
        storm.m_21153_(0);
        mc.f_91073_.removeEntity(storm);
        tickUntil("the end of the post-Bowels cooldown", 70, () -> !PhaseDetector.isInPostBowelsCooldown());
        assertFalse(PhaseDetector.hasWitherStormEntity());
    }

    private static LivingEntity spawn(String type, double x) {
        LivingEntity entity = new LivingEntity(EntityType.of(type), mc.f_91073_);
        entity.m_6034_(x, 64, 0);
        mc.f_91073_.addEntity(entity);
        return entity;
    }
}
