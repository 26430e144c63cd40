/*
 * End-to-end tests, each starting from the launcher and checking one feature as a player sees it:
 * menu, settings, rules, the deal, letter buttons, solving, the timer, saving and continuing,
 * rounds, word lookup and preferences from the separate file. Tests that check exact scores or
 * labels mostly deal through startGameWith, so with GAIN, NAG and AAHING the letters are AAHING
 * and exactly those three words are listed. Timed effects are driven by seconds(), which advances
 * the paused main looper.
 */
package com.selrelin.wordmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of ../shared/JOBS.md, played as a user would from the launcher. */
public class JobsTest extends AppTestCase {
    @Test
    public void startShowsMenuOnceWordListIsLoaded() throws Exception {
        startApp();
        assertTrue(RuntimeEnvironment.getApplication() instanceof WordmasterApplication);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLayout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.adView).getVisibility());
        assertEquals("New Game", text(menu, R.id.start_game));
        // With no stored high score the label shows 0.
        assertEquals("Best 0", text(menu, R.id.menu_high_score_label));
        System.out.println("Menu shows: " + text(menu, R.id.start_game) + ", Settings, Rules, "
                + text(menu, R.id.menu_high_score_label) + " and the banner stand-in");
    }

    @Test
    public void settingsAreCheckedAsStoredAndEachChangeIsStored() throws Exception {
        startApp();
        clickText(menu.findViewById(R.id.root), "Settings");
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // Items are in order 0, 1, 2; on fresh preferences 0 and 2 start checked and 1 unchecked.
        // Item 2 is the timed-game switch, as RulesTest shows.
        assertTrue(settings.getListView().isItemChecked(0));
        assertFalse(settings.getListView().isItemChecked(1));
        assertTrue(settings.getListView().isItemChecked(2));
        // A click stores the change at once, with no confirmation: item 1 writes clearWrongWord.
        shadowOf(settings).clickOnItem(1);
        assertTrue(prefs().getBoolean("clearWrongWord", false));

        // startGameWith launches a new menu, but the preference just written persists, so the
        // wrong word HAG is cleared from the field; with the default setting,
        // solveRevealsListedWordAndFlashesWrongWord sees HAG stay.
        startGameWith("NAG", "AAHING");
        solve("HAG");
        assertEquals("", text(game, R.id.solutionField));
    }

    @Test
    public void rulesShowScrollableText() throws Exception {
        startApp();
        clickText(menu.findViewById(R.id.root), "Rules");
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        TextView text = rules.findViewById(R.id.rulesTextView);
        assertTrue(text.getText().toString().contains("master word"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }

    @Test
    public void newGameDealsSixLetterWordWithItsSubWordsAsDots() throws Exception {
        startApp();
        startGame();
        List<TextView> labels = wordLabels();
        assertTrue(labels.size() > 0 && labels.size() <= 50);
        boolean solutionListed = false;
        for (TextView label : labels) {
            // Each label hides its word as one bullet per letter, while the hint keeps the word
            // itself.
            assertEquals("\u2022".repeat(label.getHint().length()), label.getText().toString());
            // The solution is listed too: some label's sorted letters equal the six buttons'
            // sorted letters.
            solutionListed |= sorted(label.getHint().toString()).equals(sorted(letters()));
        }
        assertTrue(solutionListed);
        assertEquals("Round 1", text(game, R.id.round));
        assertEquals("0", text(game, R.id.score));
        assertEquals("2:00", text(game, R.id.timer));
        seconds(1);
        assertEquals("1:59", text(game, R.id.timer));
    }

    @Test
    public void letterButtonsSpellBackClearAndScramble() throws Exception {
        startApp();
        startGame();
        String letters = letters();
        View first = game.findViewById(R.id.letter1);
        View second = game.findViewById(R.id.letter2);
        touch(first);
        touch(second);
        // Touching appends the button's letter to the field and makes the button invisible.
        assertEquals(letters.substring(0, 2), text(game, R.id.solutionField));
        assertEquals(View.INVISIBLE, second.getVisibility());
        // Back drops only the last letter and shows its button again; Clear then empties the field
        // and shows every button.
        clickText(game.findViewById(R.id.gameLayout), "Back");
        assertEquals(letters.substring(0, 1), text(game, R.id.solutionField));
        assertEquals(View.VISIBLE, second.getVisibility());
        clickText(game.findViewById(R.id.gameLayout), "Clear");
        assertEquals("", text(game, R.id.solutionField));
        assertEquals(View.VISIBLE, first.getVisibility());
        touch(first);
        // Scramble also empties the field and restores the touched button, and it only reorders:
        // the sorted letters are unchanged.
        clickText(game.findViewById(R.id.gameLayout), "Scramble");
        assertEquals("", text(game, R.id.solutionField));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(sorted(letters), sorted(letters()));
    }

    @Test
    public void solveRevealsListedWordAndFlashesWrongWord() throws Exception {
        // AAHING is the solution; GAIN and NAG fit its letters, so three labels are dealt.
        startGameWith("GAIN", "NAG", "AAHING");
        solve("NAG");
        assertEquals("NAG", label("NAG").getText().toString());
        assertEquals("\u2022\u2022\u2022\u2022", label("GAIN").getText().toString());
        // 30 for three letters, in line with GAIN later adding its 40 plus a 30 bonus in
        // RulesTest.
        assertEquals("30", text(game, R.id.score));
        // The game's soundPool field is read by reflection and its shadow asked whether the solved
        // sound played.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(game, "soundPool")).wasResourcePlayed(R.raw.solved));

        // HAG fits the letters but is not in the list: the field keeps it, as clearWrongWord is
        // off by default, and the score stays 30.
        solve("HAG");
        assertEquals("HAG", text(game, R.id.solutionField));
        assertEquals("30", text(game, R.id.score));
        TextView field = game.findViewById(R.id.solutionField);
        // The background is compared by the drawable resource it was created from; it switches to
        // the wrong style and returns after one second.
        assertEquals(R.drawable.solution_field_wrong, shadowOf(field.getBackground()).getCreatedFromResId());
        seconds(1);
        assertEquals(R.drawable.solution_field, shadowOf(field.getBackground()).getCreatedFromResId());
    }

    @Test
    public void timerTurnsRedInLastMinuteAndEndsRound() throws Exception {
        startApp();
        startGame();
        TextView timer = game.findViewById(R.id.timer);
        // After 60 s the timer reads 1:00 and is still white; one more second, 0:59, turns it red,
        // so red marks less than a minute left.
        seconds(60);
        assertEquals("1:00", timer.getText().toString());
        assertEquals(Color.WHITE, timer.getCurrentTextColor());
        seconds(1);
        assertEquals("0:59", timer.getText().toString());
        assertEquals(Color.RED, timer.getCurrentTextColor());
        seconds(59);
        assertEquals("0:00", timer.getText().toString());
        // At 0:00 the round-over dialog appears without any click, and the countdown then stays at
        // zero.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoundOverDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        seconds(5);
        assertEquals("0:00", timer.getText().toString());
    }

    @Test
    public void leavingSavesGameAndContinuingRestoresItPaused() throws Exception {
        startGameWith("GAIN", "NAG", "AAHING");
        solve("NAG");
        // Five seconds pass before pausing and two after resuming: 2:00 − 5 − 2 = 1:53, the time
        // restored below.
        seconds(5);
        click(game, R.id.pause);
        // Pause shows an overlay; its resume button starts the clock again, as the two counted
        // seconds show.
        assertEquals(View.VISIBLE, game.findViewById(R.id.roundOverLayout).getVisibility());
        click(game, R.id.resumeButton);
        seconds(2);
        leaveGame();
        assertEquals("Continue", text(menu, R.id.start_game));

        startGame();
        assertEquals("NAG", label("NAG").getText().toString());
        assertEquals("\u2022\u2022\u2022\u2022", label("GAIN").getText().toString());
        assertEquals(3, wordLabels().size());
        assertEquals("AAGHIN", sorted(letters()));
        assertEquals("30", text(game, R.id.score));
        assertEquals("Round 1", text(game, R.id.round));
        assertEquals("1:53", text(game, R.id.timer));
        // A continued game comes back paused: the overlay shows, and three seconds leave the timer
        // at 1:53 until resume is pressed.
        assertEquals(View.VISIBLE, game.findViewById(R.id.roundOverLayout).getVisibility());
        seconds(3);
        assertEquals("1:53", text(game, R.id.timer));
        click(game, R.id.resumeButton);
        seconds(1);
        assertEquals("1:52", text(game, R.id.timer));
    }

    @Test
    public void endRoundWonByMasterWordThenNextRound() throws Exception {
        startGameWith("GAIN", "NAG", "AAHING");
        // Solving the master word alone wins the round, though GAIN stays unsolved; ending the
        // round reveals GAIN in red.
        solve("AAHING");
        Dialog roundOver = endRound();
        assertEquals("Round Won!", ((TextView) roundOver.findViewById(R.id.dialogTitleView)).getText().toString());
        assertEquals("You solved a master word!", ((TextView) roundOver.findViewById(R.id.dialogTextView)).getText().toString());
        assertEquals(Color.RED, label("GAIN").getCurrentTextColor());
        assertEquals("GAIN", label("GAIN").getText().toString());
        View ok = roundOver.findViewById(R.id.ok_button);
        // The dialog's OK button is invisible for the first second and shown after it.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        seconds(1);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertFalse(roundOver.isShowing());
        assertEquals("Next Round", text(game, R.id.startButton));

        click(game, R.id.startButton);
        // The 160 carried over is AAHING's score alone, the same step as 30 to 190 in RulesTest;
        // the new round hides NAG again and restarts the clock.
        seconds(2);
        assertEquals("Round 2", text(game, R.id.round));
        assertEquals("160", text(game, R.id.score));
        assertEquals("End Round", text(game, R.id.startButton));
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameLayout).getVisibility());
        assertEquals("\u2022\u2022\u2022", label("NAG").getText().toString());
        assertEquals("1:59", text(game, R.id.timer));
    }

    @Test
    public void revealedWordIsLookedUpInWebView() throws Exception {
        startGameWith("GAIN", "NAG", "AAHING");
        solve("NAG");
        // Lookups are offered only for revealed words while paused: touching NAG during play and
        // GAIN, still hidden, during pause both show no dialog.
        touch(label("NAG"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        click(game, R.id.pause);
        touch(label("GAIN"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        touch(label("NAG"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer is a one-item list; choosing it starts the lookup activity with the word in
        // the extra "word".
        assertEquals("See definition", shadowOf(offer).getItems()[0]);
        shadowOf(offer).clickOnItem(0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("NAG", intent.getStringExtra("word"));

        // Robolectric does not launch started activities, so the intent is built into one by hand.
        WordLookupActivity lookup = Robolectric.buildActivity(WordLookupActivity.class, intent).setup().get();
        WebView webView = lookup.findViewById(R.id.webView);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertTrue(shadowWebView.getLastLoadedUrl().endsWith("/NAG"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // ShadowWebView loads nothing, so the page-finished callback is invoked directly; the
        // progress dialog closes within the following second.
        shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
        seconds(1);
        assertFalse(progress.isShowing());
        // With history available, back calls goBack on the WebView once and leaves the activity
        // running.
        shadowWebView.setCanGoBack(true);
        lookup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(lookup.isFinishing());
    }

    @Test
    public void oldPreferencesAreUpgraded() throws Exception {
        // Values in the separate WordmasterPrefs file are read on launch: the high score, the
        // saved game, its words and its score reach the menu and the game.
        RuntimeEnvironment.getApplication().getSharedPreferences("WordmasterPrefs", Context.MODE_PRIVATE).edit()
                .putInt("highScore", 900).putInt("currRound", 3).putBoolean("gameSaved", true)
                .putString("solution", "AAHING").putString("solutionList", "GAIN NAG AAHING")
                .putString("unsolvedList", "GAIN AAHING").putInt("score", 30).commit();
        startApp();
        assertEquals("Best 900", text(menu, R.id.menu_high_score_label));
        assertEquals("Continue", text(menu, R.id.start_game));
        startGame();
        // A stored currRound of 3 is shown as Round 4.
        assertEquals("Round 4", text(game, R.id.round));
        // NAG, absent from unsolvedList, comes back revealed.
        assertEquals("NAG", label("NAG").getText().toString());
        assertEquals("30", text(game, R.id.score));
    }
}
