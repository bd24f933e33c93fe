/*
 * Checks the Settings screen by writing preferences, opening a new Settings activity through
 * open() and reading its views. It also checks that the values Settings stores change how the game
 * activity behaves, using the helpers from MemryTestPatternTest. Each open() builds a new
 * activity, so the text shown reflects the preferences as stored at that moment.
 */
package com.cytavo.memrytestpattern;

import static com.cytavo.memrytestpattern.MemryTestPatternTest.idle;
import static com.cytavo.memrytestpattern.MemryTestPatternTest.prefs;
import static com.cytavo.memrytestpattern.MemryTestPatternTest.startRound;
import static com.cytavo.memrytestpattern.MemryTestPatternTest.text;
import static com.cytavo.memrytestpattern.MemryTestPatternTest.touch;
import static com.cytavo.memrytestpattern.MemryTestPatternTest.touchSounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void highScoreShowsWithRankAndResets() {
        // 20000 lies in the 15000 to 29999 band that rankBands shows as Advanced.
        prefs().edit().putInt("highScore", 20000).commit();
        Settings settings = open();
        assertEquals("High Score: 20000\nRank: Advanced", text(settings, R.id.high_score_display));
        settings.findViewById(R.id.high_score_reset).performClick();
        // Reset stores 0, and a score of 0 shows no rank line.
        assertEquals("High Score: 0", text(settings, R.id.high_score_display));
        assertEquals(0, prefs().getInt("highScore", -1));
    }

    @Test
    public void saveGameCheckboxIsStoredAndShown() {
        ((CheckBox) open().findViewById(R.id.save_game_checkbox)).performClick();
        // One click on the initially unchecked box stores true; reopening must show it checked,
        // and a second click stores false.
        assertTrue(prefs().getBoolean("saveGame", false));
        CheckBox again = open().findViewById(R.id.save_game_checkbox);
        assertTrue(again.isChecked());
        again.performClick();
        assertFalse(prefs().getBoolean("saveGame", true));
    }

    @Test
    public void soundThemeIsStoredCreditedAndLoadedByTheGame() {
        ActivityController<MemryTestPattern> game = Robolectric.buildActivity(MemryTestPattern.class).setup();
        // The game is stopped, not destroyed, while Settings is open; restart and resume must then
        // pick up the chosen theme without recreating the activity.
        game.pause().stop();
        Settings settings = open();
        Spinner spinner = settings.findViewById(R.id.sound_spinner);
        assertEquals(8, spinner.getCount());
        assertEquals("Alto Sax", spinner.getItemAtPosition(4));
        spinner.setSelection(4);
        // Lets any posted selection callback run before the stored value is read.
        idle(0);
        assertEquals(4, prefs().getInt("soundTheme", 0));
        assertEquals(settings.soundThemeCredit[4], text(settings, R.id.sound_credit));

        game.restart().resume();
        touch(game.get().findViewById(R.id.view1));
        idle(0);
        // A pad touch outside a round plays the sax touch sound exactly once.
        assertEquals(1, touchSounds(game.get(), R.raw.sax_touch));
    }

    @Test
    public void speedTimeAndStartingLevelAreStoredAndUsed() {
        Settings settings = open();
        ((SeekBar) settings.findViewById(R.id.speed_bar)).setProgress(100);
        ((SeekBar) settings.findViewById(R.id.time_bar)).setProgress(30);
        ((SeekBar) settings.findViewById(R.id.level_bar)).setProgress(0);
        // Progress 100 on the speed bar shows Slow, and level-bar progress 0 maps to starting
        // level 1.
        assertEquals("Speed: Slow", text(settings, R.id.speed_display));
        assertEquals("Time: 30 seconds", text(settings, R.id.time_display));
        assertEquals("New Game Starting Level: 1", text(settings, R.id.level_display));
        assertEquals(1, prefs().getInt("startingLevel", 0));

        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        // 750 - 1.75 x 100 - (1 - 4) x 7
        assertEquals(596, game.interval);
        // The new game uses the stored starting level 1, and the clock shows the 30-second limit
        // once the round starts.
        assertEquals("1", text(game, R.id.view8));
        startRound(game);
        assertEquals("00:30", text(game, R.id.view7));
    }

    @Test
    public void rankBands() {
        // Each score sits on a band edge or just below one: negative and zero show 0 with no rank
        // line, and the rank changes at 15000, 30000, 45000, 60000 and 75000.
        int[] scores = {-5, 0, 14999, 15000, 30000, 45000, 60000, 74999, 75000};
        String[] shown = {"High Score: 0", "High Score: 0", "High Score: 14999\nRank: Novice",
                "High Score: 15000\nRank: Advanced", "High Score: 30000\nRank: Expert",
                "High Score: 45000\nRank: Genius", "High Score: 60000\nRank: Super Genius",
                "High Score: 74999\nRank: Super Genius", "High Score: 75000\nRank: The Greatest"};
        for (int i = 0; i < scores.length; i++) {
            // Settings reads the high score only when opened, so a new activity is built for each
            // score.
            prefs().edit().putInt("highScore", scores[i]).commit();
            assertEquals(shown[i], text(open(), R.id.high_score_display));
        }
    }
}
