/*
 * Main menu screen. On first creation it loads the word list on a background task and makes the
 * menu, banner ad and high score visible only when loading ends. From the menu the player can
 * start or continue a game, read the rules, or change three settings. Each settings toggle is
 * written both to the static fields in Settings, which the rest of the game reads, and to default
 * shared preferences, so that Utils.loadSettings can restore them on the next launch. Changing the
 * timed mode while a saved game exists asks for confirmation, and accepting clears that saved
 * game.
 */
package com.selrelin.wordmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuActivity extends Activity {
    private AlertDialog settingsDialog;

    private SharedPreferences settings;
    /**
     * Opened once in onCreate and reused by every settings handler; each change is committed
     * synchronously with commit().
     */
    private SharedPreferences.Editor editor;
    private TextView highScoreLabel;
    private LinearLayout menuLayout;
    private AdView adView;

    /**
     * Static, so it stays true across activity recreations in the same process and the word list
     * is read from assets only once.
     */
    public static boolean dictionaryLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        menuLayout = findViewById(R.id.menuLayout);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        highScoreLabel = findViewById(R.id.menu_high_score_label);

        // On first load, showMenu runs only in onPostExecute, after Utils.loadDictionary has
        // handed the list to GameActivity, so the menu becomes visible only once words exist.
        if (!dictionaryLoaded) {
            AsyncTask<Void, Void, Void> loadDictionaryTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    Utils.loadDictionary(MenuActivity.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void res) {
                    dictionaryLoaded = true;
                    showMenu();
                }
            };
            loadDictionaryTask.execute();
        } else {
            showMenu();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = settings.edit();
        // Runs after settings and editor are assigned. It migrates the old preference file if
        // needed and copies the stored toggles into Settings before showSettings or onResume read
        // them.
        Utils.loadSettings(getApplicationContext(), this);
    }

    private void updateStartGameButton() {
        Button startGameButton = findViewById(R.id.start_game);
        // The same button starts a new game or resumes one, depending on the saved-game flag.
        // onResume calls this so the label is correct after returning from a game.
        if (settings.getBoolean(Utils.PREF_KEY_GAME_SAVED, false)) {
            startGameButton.setText(getString(R.string.continue_string));
        } else {
            startGameButton.setText(getString(R.string.new_game));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        updateStartGameButton();
        int highScore = settings.getInt(Utils.PREF_KEY_HIGH_SCORE, 0);
        highScoreLabel.setText(getString(R.string.best) + " " + highScore);
    }

    private void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        highScoreLabel.setVisibility(View.VISIBLE);
    }

    public void startGame(View v) {
        Button startGameButton = findViewById(R.id.start_game);
        // The button shows the loading text while GameActivity starts; onResume sets the label
        // again on return.
        startGameButton.setText(getString(R.string.loading));
        Intent myIntent = new Intent(MenuActivity.this, GameActivity.class);
        MenuActivity.this.startActivity(myIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        RelativeLayout mainLayout = findViewById(R.id.root);
        Utils.unbindDrawables(mainLayout);
    }

    public void showSettings(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Settings");
        final CharSequence[] settingsArray = {"Sounds", "Clear Wrong Word", "Timed Game"};
        // Must stay in the same order as settingsArray, because index i of both arrays describes
        // the same row.
        final boolean[] checkedItems = {Settings.soundsEnabled, Settings.clearWrongWordEnabled,
                Settings.timedGameEnabled};

        // Initial states are passed as null here and applied to the dialog's list view after
        // show().
        builder.setMultiChoiceItems(settingsArray, null,
                (dialog, indexSelected, isChecked) -> {
                    switch (indexSelected) {
                        case 0: // Sounds
                            Settings.soundsEnabled = isChecked;
                            editor.putBoolean("sounds", isChecked);
                            editor.commit();
                            break;
                        case 1: // Clear Wrong Word
                            Settings.clearWrongWordEnabled = isChecked;
                            editor.putBoolean("clearWrongWord", isChecked);
                            editor.commit();
                            break;
                        case 2: // Timed Game
                            // The timed mode is not stored here; confirmTimedGameChoice decides
                            // whether a saved game has to be erased first.
                            confirmTimedGameChoice(isChecked);
                            break;
                    }
                });

        settingsDialog = builder.show();
        ListView listView = settingsDialog.getListView();
        final int listViewLength = listView.getCount();
        for (int i = 0; i < listViewLength; ++i) {
            listView.setItemChecked(i, checkedItems[i]);
        }
    }

    private void confirmTimedGameChoice(boolean timedSelected) {
        // A saved game was started under the current timed setting, so switching modes requires
        // dropping it.
        if (settings.getBoolean(Utils.PREF_KEY_GAME_SAVED, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This will erase your game in progress! Are you sure?");

            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    (dialog, id) -> {
                        dialog.dismiss();
                        eraseCurrentGame(timedSelected);
                        updateStartGameButton();
                    });

            builder.setNegativeButton(
                    "Cancel",
                    (dialog, id) -> {
                        // Reset the timed game item to its previous state
                        if (settingsDialog != null) {
                            final ListView listView = settingsDialog.getListView();
                            // Row 2 is the Timed Game row. Settings.timedGameEnabled has not
                            // changed yet, so restoring the row to that value undoes the tap.
                            listView.setItemChecked(2, Settings.timedGameEnabled);
                        }
                        dialog.dismiss();
                    });
            builder.show();
        } else {
            Settings.timedGameEnabled = timedSelected;
            editor.putBoolean("timedGame", timedSelected);
            editor.commit();
        }
    }

    /**
     * Clears the saved-game flag, stores the chosen mode and zeroes score and round, all in one
     * commit, so the next start is a new game in that mode.
     */
    private void eraseCurrentGame(boolean timedSelected) {
        Settings.timedGameEnabled = timedSelected;
        editor.putBoolean(Utils.PREF_KEY_GAME_SAVED, false);
        editor.putBoolean("timedGame", timedSelected);
        editor.putInt(Utils.PREF_KEY_SCORE, 0);
        editor.putInt(Utils.PREF_KEY_CURR_ROUND, 0);
        editor.commit();
    }

    public void showRules(View v) {
        Intent myIntent = new Intent(this, RulesActivity.class);
        this.startActivity(myIntent);
    }
}
