/*
 * Shared helpers for the activities. They load stored settings, with a one-time migration from an
 * older named preference file into default shared preferences. They also detach background
 * drawables and child views from a destroyed screen, and read the word list from an asset file
 * into GameActivity. The key constants here are the preference names other classes use for
 * saved-game state.
 */
package com.selrelin.wordmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains utility methods used by multiple classes.
 */
class Utils {
  private static final String PREFS_NAME_OLD = "WordmasterPrefs";
  private static final String PREF_KEY_MIGRATED_OLD_DATA = "migratedOldData";
  static final String PREF_KEY_HIGH_SCORE = "highScore";
  static final String PREF_KEY_CURR_ROUND = "currRound";
  static final String PREF_KEY_GAME_SAVED = "gameSaved";
  static final String PREF_KEY_MASTER_WORD_SOLVED = "masterWordSolved";
  static final String PREF_KEY_MINUTES_LEFT = "minutesLeft";
  static final String PREF_KEY_ROUND_SCORE = "roundScore";
  static final String PREF_KEY_SCORE = "score";
  static final String PREF_KEY_SECONDS_LEFT = "secondsLeft";
  static final String PREF_KEY_SOLUTION = "solution";
  static final String PREF_KEY_SOLUTION_LIST = "solutionList";
  private static final String PREF_KEY_TIMED_GAME = "timedGame";
  private static final String PREF_KEY_SOUNDS = "sounds";
  private static final String PREF_KEY_CLEAR_WRONG_WORD = "clearWrongWord";
  static final String PREF_KEY_UNSOLVED_LIST = "unsolvedList";

  /**
   * appContext selects the default preferences and activityContext opens the old named file. The
   * migration runs only while the migrated flag is unset, and it sets that flag in the same
   * commit, so it happens once.
   */
  static void loadSettings(Context appContext, Context activityContext) {
    Log.d("Wordmaster", "Loading settings");
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(appContext);
    // Migrate settings from previous versions
    if (!sharedPreferences.getBoolean(PREF_KEY_MIGRATED_OLD_DATA, false)) {
      Log.d("Wordmaster", "Migrating old data");
      editor = sharedPreferences.edit();
      SharedPreferences old =
          activityContext.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
      // High score
      int newHigh = sharedPreferences.getInt(PREF_KEY_HIGH_SCORE, 0);
      int oldHigh = old.getInt(PREF_KEY_HIGH_SCORE, 0);
      // Keeps the larger high score. For example, old 120 and new 80 writes 120; old 50 writes
      // nothing and 80 stays.
      if (oldHigh > newHigh) {
        editor.putInt(PREF_KEY_HIGH_SCORE, oldHigh);
      }
      // Saved game
      int newRound = sharedPreferences.getInt(PREF_KEY_CURR_ROUND, 0);
      int oldRound = old.getInt(PREF_KEY_CURR_ROUND, 0);
      // The saved game is copied only when the old file has a later round, for example old round 3
      // against new 0. All its keys are copied together, so round, score, timer and word lists
      // stay consistent with each other.
      if (oldRound > newRound) {
        editor.putInt(PREF_KEY_CURR_ROUND, old.getInt(PREF_KEY_CURR_ROUND, 0));
        editor.putBoolean(PREF_KEY_GAME_SAVED, old.getBoolean(PREF_KEY_GAME_SAVED, false));
        editor.putBoolean(PREF_KEY_MASTER_WORD_SOLVED, old.getBoolean(
            PREF_KEY_MASTER_WORD_SOLVED, false));
        editor.putInt(PREF_KEY_MINUTES_LEFT, old.getInt(PREF_KEY_MINUTES_LEFT, 2));
        editor.putInt(PREF_KEY_ROUND_SCORE, old.getInt(PREF_KEY_ROUND_SCORE, 0));
        editor.putInt(PREF_KEY_SCORE, old.getInt(PREF_KEY_SCORE, 0));
        editor.putInt(PREF_KEY_SECONDS_LEFT, old.getInt(PREF_KEY_SECONDS_LEFT, 0));
        editor.putString(PREF_KEY_SOLUTION, old.getString(PREF_KEY_SOLUTION, null));
        editor.putString(PREF_KEY_SOLUTION_LIST, old.getString(PREF_KEY_SOLUTION_LIST, ""));
        editor.putBoolean(PREF_KEY_TIMED_GAME, old.getBoolean(PREF_KEY_TIMED_GAME, true));
        editor.putString(PREF_KEY_UNSOLVED_LIST, old.getString(PREF_KEY_UNSOLVED_LIST, ""));
      }
      editor.putBoolean(PREF_KEY_MIGRATED_OLD_DATA, true);
      editor.commit();
    }
    // Read on every call, after any migration commit, so the Settings fields mirror the stored
    // values. Sounds and timed mode default to on, and clearing a wrong word defaults to off.
    Settings.soundsEnabled = sharedPreferences.getBoolean(PREF_KEY_SOUNDS, true);
    Settings.clearWrongWordEnabled = sharedPreferences.getBoolean(PREF_KEY_CLEAR_WRONG_WORD, false);
    Settings.timedGameEnabled = sharedPreferences.getBoolean(PREF_KEY_TIMED_GAME, true);
  }

  /**
   * Recursively clears each background drawable's callback, then removes a group's children once
   * all of them have been visited. This breaks the links between the views and their drawables
   * after the screen is destroyed.
   */
  static void unbindDrawables(View view) {
    Drawable background = view.getBackground();
    if (background != null) {
      background.setCallback(null);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
  }

  /**
   * Reads the us6.txt asset one word per line, on the calling thread, which MenuActivity runs as a
   * background task. An IOException is printed, and whatever lines were read before it, possibly
   * none, are still passed to GameActivity.setWordList.
   */
  static void loadDictionary(Context context) {
    List<String> words = new ArrayList<>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(context.getAssets().open("us6.txt")));
      String line;
      while ((line = reader.readLine()) != null) {
        words.add(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          // Closing the BufferedReader also closes the wrapped asset stream.
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    GameActivity.setWordList(words);
  }
}
