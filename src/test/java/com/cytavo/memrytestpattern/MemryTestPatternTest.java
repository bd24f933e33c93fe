/*
 * Drives the memory game activity through Robolectric, advancing the main looper's clock by hand
 * so the game's posted pattern, flash, clock and bonus tasks run on demand. The static helpers
 * touch views, read the score, level and clock text views, count the sound pool's recorded
 * playbacks and read the latest toast. Each test writes any preferences it needs before building a
 * fresh activity, because the activity reads them at setup. The tests then check play, scoring,
 * menus, saving and timing. SettingsTest reuses these package-level helpers.
 */
package com.cytavo.memrytestpattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MemryTestPatternTest {
    /**
     * Pad view ids in the order of the values stored in patternArray, so a pattern entry (0 to 3)
     * indexes this array directly.
     */
    static final int[] PADS = {R.id.view1, R.id.view2, R.id.view3, R.id.view4};

    /**
     * The preferences file read by both the game and Settings; Robolectric gives each test a fresh
     * application, so values written in one test do not reach the next.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userSettings", Context.MODE_PRIVATE);
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due;
        // idle(0) only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view) {
        // Sends only a down event at time zero with no matching up, so whatever reacts here must
        // act on the down event itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int touchSounds(MemryTestPattern game, int resId) {
        // Counts every playback the sound pool's shadow has recorded for the sound loaded from
        // this raw resource since it was loaded.
        return shadowOf(game.soundPool).getResourcePlaybacks(resId).size();
    }

    /** Start, then wait until the pattern has played and the round is on. */
    static void startRound(MemryTestPattern game) {
        // Level and interval are read at call time, so a level raised by a won round lengthens the
        // next wait.
        touch(game.findViewById(R.id.view6));
        idle((long) game.level * game.interval);
    }

    static void repeatPattern(MemryTestPattern game) {
        // steps is taken once before touching, so a level change caused by the final correct touch
        // cannot add or drop a touch.
        for (int i = 0, steps = game.level; i < steps; i++) {
            touch(game.findViewById(PADS[game.patternArray[i]]));
        }
    }

    static String lastMsg() {
        // Assumes the latest toast's view is a TextView; if no toast was shown, getLatestToast
        // returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static void menu(MemryTestPattern game, int id) {
        // Invokes the item as if chosen from the options menu, then idle(0) runs whatever the item
        // posted to the main looper.
        shadowOf(game).getOptionsMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    @Test
    public void startOpensTheGameAndAsksOnceForAShortcut() {
        // Resolves the launcher intent from the manifest, so this also checks that the game is the
        // launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cytavo.memrytestpattern");
        assertEquals(MemryTestPattern.class.getName(), launch.getComponent().getClassName());
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class, launch).setup().get();
        // A fresh game shows level 4 with blank score and clock text.
        assertEquals("4", text(game, R.id.view8));
        assertEquals("", text(game, R.id.view5));
        assertEquals("", text(game, R.id.view7));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to put a shortcut on your home screen?",
                shadowOf(dialog).getMessage().toString());
        // Accepting must send the launcher's shortcut broadcast, carrying an intent back to this
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        Intent shortcut = broadcast.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals(MemryTestPattern.class.getName(), shortcut.getComponent().getClassName());

        // A second launch adds no shown dialog, so the shortcut question is asked only once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MemryTestPattern.class, launch).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wonRoundScoresRaisesLevelAndStoresHighScore() {
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        // Outside a round a pad only flashes and sounds.
        touch(game.findViewById(R.id.view1));
        // Runs a single queued task, after which the pad's flash animation is already set.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(game.findViewById(R.id.view1).getAnimation());
        assertEquals(1, touchSounds(game, R.raw.acoustic_touch));
        assertEquals("", text(game, R.id.view5));
        assertEquals("4", text(game, R.id.view8));

        touch(game.findViewById(R.id.view6));
        // The start button's image is cleared once the round starts and is back after the round is
        // won.
        assertNull(((ImageButton) game.findViewById(R.id.view6)).getDrawable());
        // Four pattern steps of 400 ms each; the 1 + 4 sounds below are the earlier free touch
        // plus one per step.
        idle(4 * 400);
        assertEquals(1 + 4, touchSounds(game, R.raw.acoustic_touch));
        assertTrue(game.playingGame);
        // With default settings the round clock starts at 15 seconds.
        assertEquals("00:15", text(game, R.id.view7));

        repeatPattern(game);
        assertEquals("400", text(game, R.id.view5));
        // The bonus is added by posted tasks, so the score shows only pad points until the looper
        // runs on.
        idle(2000);
        // 4 x 100, then the bonus: 15 seconds left, 4 x 10 a second.
        assertEquals("1000", text(game, R.id.view5));
        assertEquals(1000, prefs().getInt("highScore", 0));
        assertEquals("5", text(game, R.id.view8));
        assertTrue(Arrays.asList(game.successMsg).contains(lastMsg()));
        assertNotNull(((ImageButton) game.findViewById(R.id.view6)).getDrawable());
    }

    @Test
    public void wrongPadOrTimeLimitLosesTheRound() {
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        // A nonzero score set directly lets the end of the test show that neither loss changes it.
        game.score = 500;
        startRound(game);
        // Adding one modulo 4 picks a pad other than the first expected one, wrapping index 3 to
        // 0.
        touch(game.findViewById(PADS[(game.patternArray[0] + 1) % 4]));
        idle(0);
        assertTrue(Arrays.asList(game.failMsg).contains(lastMsg()));
        assertFalse(game.playingGame);

        startRound(game);
        // 16 seconds passes the 15-second default limit with no pad touched.
        idle(16000);
        assertTrue(Arrays.asList(game.timeoutMsg).contains(lastMsg()));
        assertFalse(game.playingGame);
        // Neither loss changes the score or level, and the clock text is cleared.
        assertEquals("500", text(game, R.id.view5));
        assertEquals("4", text(game, R.id.view8));
        assertEquals("", text(game, R.id.view7));
    }

    @Test
    public void menuNewGameStartsOver() {
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        // Score and level are set directly so the resets below are visible; a score of 0 shows as
        // empty text.
        game.score = 900;
        game.level = 9;
        int[] oldPattern = game.patternArray.clone();
        menu(game, R.id.action_new);
        assertEquals(0, game.score);
        assertEquals("", text(game, R.id.view5));
        assertEquals("4", text(game, R.id.view8));
        // New Game must also give a pattern different from the old one.
        assertFalse(Arrays.equals(oldPattern, game.patternArray));
        assertTrue(Arrays.asList(game.newGameMsg).contains(lastMsg()));

        // New Game while a won round's bonus is still counting keeps the new game's score.
        startRound(game);
        repeatPattern(game);
        menu(game, R.id.action_new);
        // After the bonus would have finished, the shown score stays blank, yet the high score
        // holds the won round's full 1000 points.
        idle(2000);
        assertEquals("", text(game, R.id.view5));
        assertEquals(1000, prefs().getInt("highScore", 0));
    }

    @Test
    public void menuSettingsOpensSettings() {
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        menu(game, R.id.action_settings);
        assertEquals(Settings.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuExitSavesAndExits() {
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        // With saveGame on, exiting stores score and pattern.
        prefs().edit().putBoolean("saveGame", true).commit();
        game.score = 700;
        // A security manager that permits everything but turns System.exit into an exception, so
        // the menu's exit(0) is caught here instead of ending the test JVM; the empty
        // checkPermission also lets it be removed again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu(game, R.id.action_exit);
            // Reached only if the menu action returned without calling System.exit.
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(game.isFinishing());
        assertEquals(700, prefs().getInt("score", 0));
        // Index 49 is the last entry a level-50 round repeats, checked here as a sample of the
        // stored pattern.
        assertEquals(game.patternArray[49], prefs().getInt("pattern49", -1));
    }

    @Test
    public void saveGameResumesAndRotationKeepsTheGame() {
        prefs().edit().putBoolean("saveGame", true).commit();
        ActivityController<MemryTestPattern> first = Robolectric.buildActivity(MemryTestPattern.class).setup();
        first.get().score = 800;
        first.get().level = 6;
        // Pausing and stopping with saveGame on stores score, level and pattern, which the next
        // new activity shows and uses.
        first.pause().stop();
        MemryTestPattern resumed = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        assertEquals("800", text(resumed, R.id.view5));
        assertEquals("6", text(resumed, R.id.view8));
        assertArrayEquals(first.get().patternArray, resumed.patternArray);

        // With saveGame off, a new activity starts from defaults.
        prefs().edit().putBoolean("saveGame", false).commit();
        ActivityController<MemryTestPattern> fresh = Robolectric.buildActivity(MemryTestPattern.class).setup();
        assertEquals("", text(fresh.get(), R.id.view5));
        assertEquals("4", text(fresh.get(), R.id.view8));

        fresh.get().score = 300;
        fresh.get().level = 5;
        int[] pattern = fresh.get().patternArray.clone();
        SoundPool oldSounds = fresh.get().soundPool;
        // recreate models a configuration change such as rotation: the old sound pool's state,
        // read by reflection, must be released, and score, level and pattern carry over even with
        // saveGame off.
        fresh.recreate();
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                (int) ReflectionHelpers.getField(oldSounds, "mState"));
        assertEquals("300", text(fresh.get(), R.id.view5));
        assertEquals("5", text(fresh.get(), R.id.view8));
        assertArrayEquals(pattern, fresh.get().patternArray);
    }

    @Test
    public void speedFormulaAndItsFloor() {
        prefs().edit().putInt("startingLevel", 10).commit();
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        // Starting level 10 gives a shorter step interval and flash duration.
        assertEquals(358, game.interval);
        assertEquals(142, game.duration);

        prefs().edit().putInt("speed", 400).commit();
        game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        // Starting level 10 is still stored, so SettingsTest's formula gives 750 - 1.75 x 400 - 6
        // x 7 = 8; that is below the floor, so interval is held at 100 and duration at 40.
        assertEquals(100, game.interval);
        assertEquals(40, game.duration);
    }

    @Test
    public void timeBonusIsScaledToFifteenSeconds() {
        prefs().edit().putInt("time", 30).commit();
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        startRound(game);
        // 18 seconds of a 30-second clock leaves 12.
        idle(18000);
        assertEquals("00:12", text(game, R.id.view7));
        repeatPattern(game);
        idle(2000);
        // 12 of 30 seconds left counts as 6 of 15: 400 + 4 x 10 x 6.
        assertEquals("640", text(game, R.id.view5));

        // The next round's clock does not change a bonus still counting: 10 of 15 seconds left.
        prefs().edit().putInt("time", 15).putInt("speed", 400).commit();
        // Speed 400 floors the interval at 100 ms, so each startRound waits only level x 100 ms.
        game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        startRound(game);
        idle(5000);
        repeatPattern(game);
        // The next round starts right away while the bonus is still counting; idle(5000) left 10
        // seconds, so 400 + 4 x 10 x 10 = 800.
        startRound(game);
        idle(2000);
        assertEquals("800", text(game, R.id.view5));
    }

    @Test
    public void leavingWhileThePatternPlaysAbandonsTheRound() {
        ActivityController<MemryTestPattern> screen = Robolectric.buildActivity(MemryTestPattern.class).setup();
        MemryTestPattern game = screen.get();
        touch(game.findViewById(R.id.view6));
        // One interval in, the pattern is still playing when the activity is paused and stopped.
        idle(game.interval);
        screen.pause().stop();
        idle(4 * 400);
        screen.start().resume();
        assertFalse(game.playingGame);
        // No toast even past the time limit, so no round clock runs from the abandoned start.
        idle(16000);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void levelStaysWithinThePattern() {
        // saveGame makes the stored level of 50 load at setup.
        prefs().edit().putBoolean("saveGame", true).putInt("level", 50).commit();
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        startRound(game);
        repeatPattern(game);
        // Winning at level 50 does not raise the level, and the next round still starts.
        assertEquals("50", text(game, R.id.view8));
        startRound(game);
        assertTrue(game.playingGame);
    }

    @Test
    public void touchesIgnoredWhilePatternPlaysAndStartIgnoredDuringRound() {
        MemryTestPattern game = Robolectric.buildActivity(MemryTestPattern.class).setup().get();
        touch(game.findViewById(R.id.view6));
        idle(game.interval);
        // Touches on a pad and on start while the pattern plays must do nothing; the four sounds
        // counted are only the pattern's own steps.
        touch(game.findViewById(PADS[(game.patternArray[0] + 1) % 4]));
        touch(game.findViewById(R.id.view6));
        idle(4 * 400);
        assertEquals(4, touchSounds(game, R.raw.acoustic_touch));
        assertTrue(game.playingGame);

        // Start pressed during the round must neither replay the pattern nor count a pad touch, so
        // touchNum stays 0.
        touch(game.findViewById(R.id.view6));
        idle(4 * 400);
        assertEquals(4, touchSounds(game, R.raw.acoustic_touch));
        assertEquals(0, game.touchNum);
    }
}
