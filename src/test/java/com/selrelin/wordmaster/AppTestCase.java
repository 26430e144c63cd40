/*
 * Base for Robolectric tests that launch the app from its manifest and play it through its views.
 * Before each test, freshProcess clears static state and routes AsyncTask work into a paused
 * executor, so background work runs only when startApp drains it. Tests call startApp first, then
 * startGame or startGameWith, which build the game from the intent the menu fired; leaveGame
 * returns to that menu. The other helpers find views, send clicks and touches, and move the main
 * looper's clock forward.
 */
package com.selrelin.wordmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as its launcher does and plays it through its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final int[] COLUMNS = {R.id.column1, R.id.column2, R.id.column3, R.id.column4, R.id.column5};
    /**
     * Ids of the six letter buttons; letters() joins their texts in this order, giving the current
     * on-screen arrangement.
     */
    static final int[] LETTERS = {R.id.letter1, R.id.letter2, R.id.letter3, R.id.letter4, R.id.letter5, R.id.letter6};

    /**
     * Receives every AsyncTask once freshProcess installs it; queued tasks wait until runAll is
     * called.
     */
    PausedExecutorService background;
    ActivityController<? extends Activity> menuController;
    ActivityController<GameActivity> gameController;
    MenuActivity menu;
    GameActivity game;

    @Before
    public void freshProcess() {
        // Static fields outlive a single activity, so they are reset here to make each test begin
        // as an unloaded app would.
        MenuActivity.dictionaryLoaded = false;
        GameActivity.setWordList(null);
        background = new PausedExecutorService();
        // From here on AsyncTask work queues on background instead of running, so startApp decides
        // when the word list load happens.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher activity from the manifest, created and resumed, the word list loaded. */
    void startApp() throws Exception {
        // Resolves the launcher through the package manager rather than naming a class; the cast
        // below then requires it to be MenuActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        menuController = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup();
        menu = (MenuActivity) menuController.get();
        // Runs the queued load on the test thread; results it posts to the main looper are
        // delivered only by the idle that follows, so both steps are needed before the menu is
        // checked.
        background.runAll();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the menu's start button and opens the game it starts. */
    void startGame() {
        click(menu, R.id.start_game);
        // Paused by hand, as the system would when the game covers it; getNextStartedActivity
        // hands over and consumes the intent the click fired, extras included.
        menuController.pause();
        gameController = Robolectric.buildActivity(GameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        game = gameController.get();
    }

    /** Deals from the given words alone: AAHING, the first six-letter word, is then the solution. */
    void startGameWith(String... words) throws Exception {
        startApp();
        // Set after startApp so it replaces whatever the menu's load installed, and before
        // startGame so the game deals from it.
        GameActivity.setWordList(new ArrayList<>(Arrays.asList(words)));
        startGame();
    }

    /** Leaves the game with the back key, as the host then pauses and ends it, back to the menu. */
    void leaveGame() {
        game.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // onKeyDown alone does not advance the lifecycle, so the controller steps the game down to
        // destroy; resuming the menu is what lets its start button change, e.g. to Continue.
        gameController.pause().stop().destroy();
        menuController.resume();
    }

    /** Pause, End Round, Yes: returns the round-over dialog. */
    Dialog endRound() {
        click(game, R.id.pause);
        click(game, R.id.startButton);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the newest alert dialog; its listener runs on the main looper. */
    static void answerAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Without idling, work the listener posts to the main looper would not have run when the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the view under root that shows the text: the menu's buttons carry no ids. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void touch(View view) {
        // A down then an up event at (0, 0) with one timestamp, so touch listeners fire;
        // performClick would reach only click listeners.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void seconds(long seconds) {
        // Moves the paused main looper's clock forward and runs what falls due, such as timer
        // ticks: seconds(1) after a deal turns 2:00 into 1:59.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String sorted(String letters) {
        char[] chars = letters.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    List<TextView> wordLabels() {
        List<TextView> labels = new ArrayList<>();
        for (int column : COLUMNS) {
            LinearLayout layout = game.findViewById(column);
            for (int i = 0; i < layout.getChildCount(); i++) {
                labels.add((TextView) layout.getChildAt(i));
            }
        }
        return labels;
    }

    /**
     * Matches on the hint, which holds the word whether the text shows it or bullets; the first
     * match wins, and a missing word fails the test with its name.
     */
    TextView label(String word) {
        for (TextView label : wordLabels()) {
            if (label.getHint().toString().equals(word)) {
                return label;
            }
        }
        throw new AssertionError("no label for " + word);
    }

    String letters() {
        StringBuilder letters = new StringBuilder();
        for (int id : LETTERS) {
            letters.append(text(game, id));
        }
        return letters.toString();
    }

    /** Touches the visible letter buttons that spell the word, then Solve. */
    void solve(String word) {
        // For each letter the first visible button bearing it is touched; a touched button turns
        // invisible, so repeated letters such as the two A's in AAHING land on different buttons.
        // A letter with no visible button is skipped without failing.
        for (char c : word.toCharArray()) {
            for (int id : LETTERS) {
                Button letter = game.findViewById(id);
                if (letter.getVisibility() == View.VISIBLE && letter.getText().charAt(0) == c) {
                    touch(letter);
                    break;
                }
            }
        }
        touch(game.findViewById(R.id.solve));
    }
}
