/*
 * Tests the rules beneath the player-facing features: which words are dealt, the fifty-word cap,
 * scoring, the half-the-words win line, confirming a switch of timed play when a game is saved,
 * preference migration, and a failed dictionary page. Several rely on startGameWith, whose list
 * fixes the solution and its sub-words, and on prefs() to check what is stored.
 */
package com.selrelin.wordmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules that the jobs rest on: dealing, scoring, the round's end, settings, migration, errors. */
public class RulesTest extends AppTestCase {
    @Test
    public void dealtWordsAreTheListedWordsThatFitTheLetters() throws Exception {
        startApp();
        startGame();
        // The expected deal, computed apart from the game: a word from us6.txt fits when removing
        // each of its letters once from the sorted letters shortens them by exactly its length.
        // With AAGHIN, NAG removes N, A, G and leaves 3 = 6 − 3; NAN fails because its second N is
        // not found.
        String letters = sorted(letters());
        List<String> fitting = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(game.getAssets().open("us6.txt")));
        for (String word; (word = reader.readLine()) != null; ) {
            String rest = letters;
            for (char c : word.toCharArray()) {
                rest = rest.replaceFirst(String.valueOf(c), "");
            }
            if (rest.length() == letters.length() - word.length()) {
                fitting.add(word);
            }
        }
        List<String> dealt = new ArrayList<>();
        for (TextView label : wordLabels()) {
            dealt.add(label.getHint().toString());
        }
        // Lists compare in order, so the deal must also keep the file's order, and the solution
        // fits itself.
        assertEquals(fitting, dealt);
    }

    @Test
    public void solutionWithMoreThanFiftyWordsIsNotDealt() throws Exception {
        List<String> words = new ArrayList<>();
        String letters = "BCDEF";
        // Distinct-letter triples from BCDEF, 60 possible, capped at 50.
        for (char a : letters.toCharArray()) {
            for (char b : letters.toCharArray()) {
                for (char c : letters.toCharArray()) {
                    if (a != b && b != c && a != c && words.size() < 50) {
                        words.add("" + a + b + c);
                    }
                }
            }
        }
        // ABCDEF fits all fifty words plus itself, 51 in all, while AAHING fits only itself; the
        // deal uses AAHING with its one label.
        words.add("AAHING");
        words.add("ABCDEF");
        startGameWith(words.toArray(new String[0]));
        assertEquals("AAGHIN", sorted(letters()));
        assertEquals(1, wordLabels().size());
    }

    @Test
    public void allWordsScoreTheirLettersTheMasterWordAndTheBonus() throws Exception {
        startGameWith("GAIN", "NAG", "AAHING");
        // Scores: NAG 30; AAHING adds 160 to reach 190; GAIN adds 70 to reach 260, its 40 plus the
        // 30 bonus the dialog names once every word is solved.
        solve("NAG");
        assertEquals("30", text(game, R.id.score));
        solve("AAHING");
        assertEquals("190", text(game, R.id.score));
        solve("GAIN");
        assertEquals("260", text(game, R.id.score));
        // Solving the last word ends the round at once and shows the dialog; no End Round is
        // pressed.
        Dialog roundOver = ShadowAlertDialog.getLatestDialog();
        assertEquals("You're a wordmaster! +30 points!",
                ((TextView) roundOver.findViewById(R.id.dialogTextView)).getText().toString());
        assertEquals(260, prefs().getInt("score", 0));
    }

    @Test
    public void roundIsWonByHalfTheWordsAndLostBelowHalf() throws Exception {
        startGameWith("GAIN", "NAG", "AAHING");
        // Two of three words solved, AAHING not among them, is at least half and wins.
        solve("GAIN");
        solve("NAG");
        Dialog roundOver = endRound();
        assertTrue(((TextView) roundOver.findViewById(R.id.dialogTextView)).getText().toString()
                .contains("at least 50%"));
        seconds(1);
        roundOver.findViewById(R.id.ok_button).performClick();
        click(game, R.id.startButton);
        seconds(1);
        assertEquals("Round 2", text(game, R.id.round));

        // One of three is below half, so the game ends.
        solve("NAG");
        roundOver = endRound();
        assertEquals("Game Over", ((TextView) roundOver.findViewById(R.id.dialogTitleView)).getText().toString());
        assertEquals("New Game", text(game, R.id.startButton));
        SharedPreferences prefs = prefs();
        // Game over clears score, round and the saved flag, while highScore keeps the final 100:
        // 40 + 30 from round 1 and 30 from round 2.
        assertEquals(0, prefs.getInt("score", -1));
        assertEquals(0, prefs.getInt("currRound", -1));
        assertFalse(prefs.getBoolean("gameSaved", true));
        assertEquals(100, prefs.getInt("highScore", 0));
        leaveGame();
        assertEquals("New Game", text(menu, R.id.start_game));
        assertEquals("Best 100", text(menu, R.id.menu_high_score_label));
    }

    @Test
    public void timedGameChangeWithSavedGameAsksFirst() throws Exception {
        // A saved game is seeded so that turning off timed play must be confirmed.
        prefs().edit().putBoolean("gameSaved", true).commit();
        startApp();
        clickText(menu.findViewById(R.id.root), "Settings");
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(settings).clickOnItem(2);
        // Negative leaves item 2 checked and the save in place; positive discards the save, stores
        // timedGame false and resets the menu's button.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.getListView().isItemChecked(2));
        assertTrue(prefs().getBoolean("gameSaved", false));

        shadowOf(settings).clickOnItem(2);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("gameSaved", true));
        assertFalse(prefs().getBoolean("timedGame", true));
        assertEquals("New Game", text(menu, R.id.start_game));

        startGame();
        // Untimed play hides the timer, labels the pause button Menu, and the hidden timer never
        // counts down.
        assertEquals(View.GONE, game.findViewById(R.id.timer).getVisibility());
        assertEquals("Menu", text(game, R.id.pause));
        seconds(3);
        assertEquals("2:00", text(game, R.id.timer));
    }

    @Test
    public void migrationKeepsHigherValuesAndRunsOnce() throws Exception {
        // Both stores hold values; only the higher high score shows, and the saved-game flag in
        // WordmasterPrefs does not bring Continue.
        prefs().edit().putInt("highScore", 500).putInt("currRound", 5).commit();
        SharedPreferences old = RuntimeEnvironment.getApplication()
                .getSharedPreferences("WordmasterPrefs", Context.MODE_PRIVATE);
        old.edit().putInt("highScore", 300).putInt("currRound", 2).putBoolean("gameSaved", true).commit();
        startApp();
        assertEquals("Best 500", text(menu, R.id.menu_high_score_label));
        assertEquals("New Game", text(menu, R.id.start_game));

        // Raising the separate file's values afterwards changes nothing on a second launch, so
        // they are not read again.
        old.edit().putInt("highScore", 900).putInt("currRound", 9).commit();
        startApp();
        assertEquals("Best 500", text(menu, R.id.menu_high_score_label));
        assertEquals("New Game", text(menu, R.id.start_game));
    }

    @Test
    public void failedDictionaryPageShowsAlertThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordLookupActivity.class)
                .putExtra("word", "NAG");
        WordLookupActivity lookup = Robolectric.buildActivity(WordLookupActivity.class, intent).setup().get();
        WebView webView = lookup.findViewById(R.id.webView);
        Dialog progress = ShadowAlertDialog.getLatestDialog();
        // The error callback is invoked by hand: it closes the progress dialog and opens an alert
        // whose negative button finishes the activity.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "https://example/NAG");
        assertFalse(progress.isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error loading"));
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(lookup.isFinishing());
    }
}
