/*
 * Runs a word-finding game: the letters of a randomly chosen dictionary word are dealt onto six
 * buttons, and the player spells words from them to uncover a hidden list of the dictionary words
 * of three or more letters those letters can form. Letter-button touches build the guess in
 * solutionField, solve() checks it against unsolvedList and reveals the matching label, and
 * gameDone() scores the round, decides whether the player advances and shows the round-over
 * dialog. A Handler drives the optional countdown and the delayed round start. SharedPreferences
 * carry score, round, time and both word lists between sessions through saveGame() and
 * setUpGame(). The static wordList must be filled before any list is built, so generateLists loads
 * it in the background on first use.
 */
package com.selrelin.wordmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class GameActivity extends Activity implements View.OnTouchListener
{
	/**
	 * The solution is drawn only from the entries from this word's index to the end of wordList.
	 */
	private static final String FIRST_6_LETTER_WORD = "AAHING";
	
	private static final int WORDS_PER_COLUMN = 10;
	private static final int COLUMNS = 5;
	
	private static final int MAX_LETTERS = 6;
	/**
	 * Upper bound on the hidden word list; a solution yielding more words is thrown away and
	 * another is drawn, and five columns of ten labels hold exactly this many.
	 */
	private static final int MAX_WORDS = 50;
	
	private static final int MIN_WORD_LENGTH = 3;
	private static final int POINTS_PER_LETTER = 10;

	/**
	 * Compared against percentSolved(), which truncates, so for example 7 of 15 words counts as
	 * 46, not 47.
	 */
	private static final int percentNeededToWin = 50;
	
	/**
	 * Static, so it is shared by every instance of this activity and survives leaving and
	 * re-entering the game; null until setWordList is called.
	 */
	private static List<String> wordList;
	
	/**
	 * Initial values are re-read in onCreate after Utils.loadSettings runs.
	 */
	private boolean sounds = Settings.soundsEnabled;
	private boolean clearWrong = Settings.clearWrongWordEnabled;
	
	private static final int SOUND_ID_CORRECT = 0;
	private static final int SOUND_ID_INCORRECT = 1;
	
	private SparseIntArray soundsMap;
	private SoundPool soundPool;
    
	private static final String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000"; 
	
    private Button startButton, resumeButton, pauseButton;
    private LinearLayout menuLayout, gameLayout;
    private TextView timerLabel, solutionField;
    private TextView scoreLabel, highScoreLabel;
    
    private Button letter1, letter2, letter3, letter4, letter5, letter6; 
    /**
     * The dictionary word whose letters are dealt onto the buttons; saved only while a round is in
     * progress.
     */
    private String solution;
    /**
     * solutionList holds every hidden word of the round in display order; unsolvedList starts as a
     * copy and loses each word as it is found, so their size difference is the number solved.
     */
    private List<String> unsolvedList, solutionList;
    /**
     * Buttons in the order they were tapped, so back() can restore the most recent one; kept in
     * step with the characters of solutionField.
     */
    private List<Button> letterButtonsChosen = new ArrayList<Button>();
    /**
     * Each label keeps its word in the hint and shows bullets as text until solved, so comparing
     * text with hint tells solved words from unsolved ones.
     */
    private List<TextView> wordLabels;

    private AdView adView;
    private InterstitialAd interstitialAd;
    
    private final Handler timer = new Handler();
    private final int defaultMinutesLeft = 2;
    private final int defaultSecondsLeft = 0;
    
    private int minutesLeft;
    private int secondsLeft;
    
    /**
     * Starts true and is set false by gameDone; streak records that the last finished round was
     * won and makes the next setUpGame build fresh lists.
     */
    private boolean timeRanOut = true, streak = false;
    /**
     * showingInterstitialAd blocks starting a new round while the full-screen ad is up.
     */
    private boolean gameInProgress = false, gamePaused = false, showingInterstitialAd = false;
    
    /**
     * Summed from each accepted word's length times POINTS_PER_LETTER as lists are generated;
     * gameDone compares roundScore with it to decide whether any word is left to reveal.
     */
    private int highestPossibleScore = 0;
    private int score = 0, highScore = 0, roundScore = 0;
    private int currRound = 0;
    
    private boolean masterWordSolved;
    
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    
    private String wordToLookUp;
    
    /**
     * Counts down once per second by re-posting itself; for example 2:00 becomes 1:59, and 1:00
     * becomes 0:59 with the label turned red for the final minute.
     */
    private final Runnable updateTimeTask = new Runnable()
    {
        public void run() {
        	if(secondsLeft == 0) {
        		minutesLeft--;
    			secondsLeft = 59;
    			
        		if(minutesLeft == 0) {
        			timerLabel.setTextColor(Color.RED);
        		}
        	}
        	else {
        		secondsLeft--;
        	}
        	
    		String seconds = String.valueOf(secondsLeft);
    		if(seconds.length() == 1) {
    			seconds = "0" + seconds;
    		}
    		
        	String timeLeft = minutesLeft + ":" + seconds;
        	timerLabel.setText(timeLeft);
        	
        	// The end is checked after the decrement, so the tick from 0:01 to 0:00 stops the
        	// timer and finishes the round instead of re-posting.
        	if(secondsLeft == 0 && minutesLeft == 0) {
        		timeRanOut = true;
        		pauseWithoutMenu();
        		gameDone();
        	}
        	else {
        		timer.postDelayed(this, 1000);
        	}
        }
    };
    
    /**
     * Posted with a short delay by endRound so the "loading" label is drawn before the lists are
     * built.
     */
    private final Runnable startRoundTask = new Runnable()
    {
        public void run() 
        {	
			setUpGame();
			hideMenu();
			startButton.setText(getString(R.string.end_round));
        }
    };
    
    /**
     * Reacts to the first non-release event of each press only; the flag ignores the moves that
     * follow and is cleared on release, so a finger sliding on a button adds its letter once.
     */
    private class LetterButtonTouchListener implements View.OnTouchListener
    {
    	private boolean handled;
    	
    	@Override
        public boolean onTouch(View v, MotionEvent event) 
        {
    		if(event.getAction() == MotionEvent.ACTION_UP) {
    			handled = false;
    			return false;
    		}
    		else if(handled) {
    			return false;
    		}
    		
        	handled = true;
        	v.performClick();
        	
            Button letterButton = (Button) v;
            // The button is hidden so its letter cannot be used twice in one guess; clear(),
            // back() and scramble() make it visible again.
            v.setVisibility(View.INVISIBLE);
        	
        	String newText = letterButton.getText().toString();
        	newText = solutionField.getText().toString().concat(newText);
        	solutionField.setText(newText);
        	letterButtonsChosen.add(letterButton);	
        		
        	return true;
        }
    }
    
    /**
     * Same once-per-press guard as the letter buttons, so one tap submits the guess once.
     */
    private class SolveButtonTouchListener implements View.OnTouchListener
    {
    	private boolean handled;
    	
    	@Override
        public boolean onTouch(View v, MotionEvent event) 
        {
    		if(event.getAction() == MotionEvent.ACTION_UP) {
    			handled = false;
    			return false;
    		}
    		else if(handled) {
    			return false;
    		}
    		
    		handled = true;
        	v.performClick();
        	
    		solve();
        	return true;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);   
   
        setContentView(R.layout.game);
        
        // Ads are initialized and muted before the banner below requests its first ad.
        MobileAds.initialize(this);
        MobileAds.setAppMuted(true);
        
        Utils.loadSettings(getApplicationContext(), this);
        
        sounds = Settings.soundsEnabled;
        clearWrong = Settings.clearWrongWordEnabled;
        
        letter1 = findViewById(R.id.letter1);
        letter2 = findViewById(R.id.letter2);
        letter3 = findViewById(R.id.letter3);
        letter4 = findViewById(R.id.letter4);
        letter5 = findViewById(R.id.letter5);
        letter6 = findViewById(R.id.letter6);
        
        solutionField = findViewById(R.id.solutionField);
        timerLabel = findViewById(R.id.timer);
        startButton = findViewById(R.id.startButton);
        pauseButton = findViewById(R.id.pause);
        resumeButton = findViewById(R.id.resumeButton);
        highScoreLabel = findViewById(R.id.high_score);
        
        menuLayout = findViewById(R.id.roundOverLayout);
        gameLayout = findViewById(R.id.gameLayout);
        scoreLabel = findViewById(R.id.score);
        
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
			.build();
        
        adView.loadAd(adRequest);
        
        letter1.setOnTouchListener(new LetterButtonTouchListener());
        letter2.setOnTouchListener(new LetterButtonTouchListener());
        letter3.setOnTouchListener(new LetterButtonTouchListener());
        letter4.setOnTouchListener(new LetterButtonTouchListener());
        letter5.setOnTouchListener(new LetterButtonTouchListener());
        letter6.setOnTouchListener(new LetterButtonTouchListener());
        
        findViewById(R.id.solve).setOnTouchListener(new SolveButtonTouchListener());
        
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = settings.edit();
        
        // A saved game restores the clock, round score and master-word flag; the word lists
        // themselves are restored later in setUpGame.
        if(settings.getBoolean("gameSaved", false)) {
        	minutesLeft = settings.getInt("minutesLeft", defaultMinutesLeft);
    		secondsLeft = settings.getInt("secondsLeft", defaultSecondsLeft);
        	roundScore = settings.getInt("roundScore", 0);
        	masterWordSolved = settings.getBoolean("masterWordSolved", false);
        }
        else {
        	minutesLeft = defaultMinutesLeft;
    		secondsLeft = defaultSecondsLeft;
        }

        // Untimed games hide the clock and relabel the pause button; the countdown is then never
        // posted.
        if(!Settings.timedGameEnabled) {
        	timerLabel.setVisibility(View.GONE);
        	pauseButton.setText(getString(R.string.menu));
        	score = settings.getInt("score", 0);
        }
        else {
        	score = settings.getInt("score", 0);
        }

        currRound = settings.getInt("currRound", 0);
        
        highScore = settings.getInt("highScore", 0);
        highScoreLabel.setText(String.valueOf(highScore));
        
        // Runs last because it reads settings, score and the clock loaded above.
        setUpGame();
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
		
		adView.resume();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A new SoundPool is built on each resume and released in onPause, so playSound must
        // tolerate a null pool in between.
        if(sounds) {
        	Log.d("wordmaster", "Initializing sound pool");
        	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        	soundsMap = new SparseIntArray();
        	
        	soundsMap.put(SOUND_ID_CORRECT, soundPool.load(this, R.raw.solved, 1));
        	soundsMap.put(SOUND_ID_INCORRECT, soundPool.load(this, R.raw.sorry, 1));
        }
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		adView.pause();
		
        // pause() and saveGame() run on every pause, so leaving the screen stops the clock and
        // stores the round.
        if(soundPool != null) {
        	Log.d("wordmaster", "Releasing sound pool");
        	soundPool.release();
        	soundPool = null;
        }
		
		pause(null);
		saveGame();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		adView.destroy();

		Utils.unbindDrawables(findViewById(R.id.root));
	}
	
	@Override    
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)   
	{
		// Back finishes the activity; onPause then saves the game before it goes away.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goToMainMenu(null);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only labels marked selected, meaning solved or revealed, can be looked up, and only
		// while paused or between rounds so a look-up never interrupts a running clock.
		if(((gamePaused || !gameInProgress) && v.isSelected()) == false) {
			return false;
		}
		
		// The press and moves are taken too, so that the look-up opens once, on release.
		if(event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		
		v.performClick();
		wordToLookUp = ((TextView) v).getText().toString();
		showWordLookupDialog();
		
		return true;
	}
	
	/**
	 * Requested at every round setup; the loaded ad is kept in interstitialAd until
	 * roundOverDialogDismissed shows it.
	 */
	private void loadInterstitialAd()
	{
		InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded(InterstitialAd ad)
			{
				interstitialAd = ad;
				// Both the dismiss and show-failure callbacks clear showingInterstitialAd, which
				// is what lets endRound start the next round again.
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdDismissedFullScreenContent()
					{
						super.onAdDismissedFullScreenContent();
						showingInterstitialAd = false;
					}
					
					@Override
					public void onAdFailedToShowFullScreenContent(AdError error)
					{
						Log.d("wordmaster", error.toString());
						showingInterstitialAd = false;
					}
				});
				Log.d("wordmaster", "Interstitial loaded");
			}
			
			@Override
			public void onAdFailedToLoad(LoadAdError error)
			{
				Log.d("wordmaster", error.toString());
				// With no ad loaded, roundOverDialogDismissed only logs and shows the menu.
				interstitialAd = null;
				showingInterstitialAd = false;
			}
		};
		
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		InterstitialAd.load(this, INTERSTITIAL_AD_ID, adRequestBuilder.build(), callback);
	}
	
	private void showWordLookupDialog()
	{
		// Option index 0 opens the look-up and index 1 only dismisses, matching the switch below.
		CharSequence[] options = { "See definition", "Cancel" };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(wordToLookUp);
		builder.setItems(options, (dialog, option) -> {

			switch(option) {
				
				case 0:
					Intent wordIntent = new Intent(GameActivity.this, WordLookupActivity.class);
					// The word is read from the field when the option is picked, i.e. the label
					// last tapped.
					wordIntent.putExtra("word", wordToLookUp);
					startActivity(wordIntent);
					
					break;
				
				case 1:
					break;

				default:
					return;
			}
			
			dialog.dismiss();
		});
		
		builder.show();
	} 
	
	/**
	 * Joins the items with glue between them, e.g. ["CAT", "ACT"] with " " gives "CAT ACT"; a null
	 * or empty list gives an empty string; setUpGame splits the result back on spaces.
	 */
	public static String implode(List<String> list, String glue)
	{
	    if(list != null && list.size() > 0) {
	    	StringBuilder out = new StringBuilder();
		    out.append(list.get(0));
	
		    for(int i = 1; i < list.size(); i++) {
		        out.append(glue);
		        out.append(list.get(i));
		    }
		    
		    return out.toString();
    	}
	    else {
	    	return "";
	    }
	}
	
	private void saveGame()
	{		
		// Saving continues once a game has been saved, and starts when a round is running or the
		// last round was won.
		boolean saveGame = settings.getBoolean("gameSaved", false) || gameInProgress || streak;
		
		if(saveGame) {
			String unsolvedListStr = implode(unsolvedList, " ");
			String solutionListStr = implode(solutionList, " ");
			
			editor.putBoolean("gameSaved", true);
			// The solution is stored only mid-round; a null solution makes setUpGame build fresh
			// lists instead of restoring a finished round.
			editor.putString("solution", gameInProgress ? solution : null);
			editor.putString("unsolvedList", unsolvedListStr);
			editor.putString("solutionList", solutionListStr);
			editor.putInt("score", score);
			editor.putInt("roundScore", roundScore);
			editor.putInt("minutesLeft", minutesLeft);
			editor.putInt("secondsLeft", secondsLeft);
			editor.putInt("currRound", currRound);
			editor.putBoolean("masterWordSolved", masterWordSolved);
		}
		else {
			editor.putBoolean("gameSaved", false);
		}
		
		editor.commit();
	}
	
	/**
	 * Either builds new lists, or rebuilds solutionList and unsolvedList from the space-joined
	 * strings written by saveGame and resumes that round paused.
	 */
	private void setUpGame()
	{
		loadInterstitialAd();
		
		// After a won round the saved lists belong to the finished round, so a streak forces new
		// ones.
		if(!settings.getBoolean("gameSaved", false) || streak) {
			generateLists();
		}
		else {
			solution = settings.getString("solution", null);
			
			if(solution == null || solution.equals("")) {
				generateLists();
			}
			else {
				unsolvedList = new ArrayList<String>();
				solutionList = new ArrayList<String>();
				
				StringTokenizer tokenizer = new StringTokenizer(settings.getString("unsolvedList", ""), " ");
				
				while(tokenizer.hasMoreTokens()) {
				    unsolvedList.add(tokenizer.nextToken());
				}
				
				tokenizer = new StringTokenizer(settings.getString("solutionList", ""), " ");
				
				while(tokenizer.hasMoreTokens()) {
				    solutionList.add(tokenizer.nextToken());
				}
				
				// A restored round with nothing left unsolved is not started.
				if(unsolvedList.size() == 0) {
					return;
				}
				
				startGame();
			}
		}
	}
	
	private void generateLists()
	{
		// First use loads the dictionary on a background thread behind a progress dialog, then
		// calls generateLists again on the UI thread from onPostExecute, where wordList is checked
		// again.
		if(wordList == null) {
			
			final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading wordlist...", true, false);
			
			new AsyncTask<Void, Void, Void>()
			{
				protected Void doInBackground(Void... voids) 
				{
					Utils.loadDictionary(GameActivity.this);
					
					return null;
				}

				protected void onPostExecute(Void results) {
					
					MenuActivity.dictionaryLoaded = true;
					
					generateLists();
					
					progressDialog.dismiss();
				}
			}.execute();
			
			return;
		}

		unsolvedList = null;
		// generateSolutionList returns null when a solution yields more than MAX_WORDS words, so
		// this keeps drawing new solutions until one fits.
		while(unsolvedList == null){
			unsolvedList = generateSolutionList();
		}
		
		solutionList = new ArrayList<>(unsolvedList);
		
		startGame();
	}
	
	/**
	 * Deals the letters, builds the labels and resets the screen from the current fields, so
	 * solution, both lists, score, round and clock must be set first.
	 */
	private void startGame()
	{	
		scrambleSolution();
        
		createWordLabels();
        showAllLetterButtons();
        
        resumeButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
		
		scoreLabel.setText(String.valueOf(score));
        
        ((TextView) findViewById(R.id.round)).setText("Round " + (currRound + 1));
        
        String seconds = (secondsLeft < 10 ? "0" + secondsLeft : String.valueOf(secondsLeft));
    	String timeLeft = minutesLeft + ":" + seconds;
    	timerLabel.setText(timeLeft);
    	
    	if(minutesLeft == 0) {
			timerLabel.setTextColor(Color.RED);
		}
    	else {
    		timerLabel.setTextColor(Color.WHITE);
    	}
    	
        gameInProgress = true;
        
        // A round restored from a save opens paused behind the menu; otherwise a timed game starts
        // its countdown one second later.
        if(settings.getBoolean("gameSaved", false) && !streak) {
        	pause(null);
        }
        else if(Settings.timedGameEnabled) {
        	timer.postDelayed(updateTimeTask, 1000);
        }
	}
	
	private void playSound(int index)
	{
		// Does nothing when sounds are off or between onPause and onResume, when the pool is
		// released.
		if(!sounds || soundPool == null) {
			return;
		}
		
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	    float currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Playback volume follows the music stream's setting, e.g. level 5 of 15 plays both
	    // channels at about 0.33.
	    float leftVolume = currVolume / maxVolume;
	    float rightVolume = currVolume / maxVolume;
	    int priority = 1;
	    int loop = 0;
	    float rate = 1.0f;
	    
	    int soundId = soundsMap.get(index);
	    soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
	}
	
	private void createWordLabels() 
	{
		wordLabels = new ArrayList<TextView>();
		
		LinearLayout wordLayout = findViewById(R.id.wordLayout);
		
		LinearLayout column1 = findViewById(R.id.column1);
		LinearLayout column2 = findViewById(R.id.column2);
		LinearLayout column3 = findViewById(R.id.column3);
		LinearLayout column4 = findViewById(R.id.column4);
		LinearLayout column5 = findViewById(R.id.column5);

		List<LinearLayout> columns = new ArrayList<LinearLayout>();
		
		columns.add(column1);
		columns.add(column2);
		columns.add(column3);
		columns.add(column4);
		columns.add(column5);
		
		column1.removeAllViews();
		column2.removeAllViews();
		column3.removeAllViews();
		column4.removeAllViews();
		column5.removeAllViews();
		
		// Splits the layout's fixed height, minus top padding, evenly among ten rows, so the
		// layout needs a set pixel height.
		int wordHeight = (wordLayout.getLayoutParams().height - wordLayout.getPaddingTop()) / WORDS_PER_COLUMN;
		
		int currWord = 0;
		int currColumn = 0;
		
		String word;
		TextView textView;
		LinearLayout column;
		
		for(int i = 0; i < solutionList.size(); ++i) {
			column = columns.get(currColumn);
			
			word = solutionList.get(i);
			
			StringBuilder displayStr;
			
			textView = new TextView(this);
			displayStr = new StringBuilder(word.length());
			
			for(int c = 0; c < word.length(); c++) {
				displayStr.append("\u2022");
			}
			
			textView.setTextColor(Color.WHITE);
			// Tags are 1-based positions in solutionList.
			textView.setTag(++currWord);
			textView.setHint(word);
			textView.setHintTextColor(Color.WHITE);
			textView.setText(displayStr.toString());
			textView.setMaxLines(1);

			Typeface font = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				textView.setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
				font = getResources().getFont(R.font.quicksand_book);
			}
			textView.setTypeface(font);

			textView.setOnTouchListener(this);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			
			// Words no longer in the unsolved list are shown as solved
			for(int y = 0; y < unsolvedList.size(); ++y) {
				if(unsolvedList.get(y).equals(word)) {
					break;
				}
				
				if(y == unsolvedList.size() - 1) {
					textView.setSelected(true);
					textView.setText(word);
				}
			}
			
			wordLabels.add(textView);

			LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wordHeight);
			
			column.addView(textView, textViewLayout);

			// Moves to the next column after every tenth label, so words 1 to 10 fill the first
			// column and word 11 starts the second.
			if((currWord != 1) && (currWord % WORDS_PER_COLUMN == 0)) {
				++currColumn;
			}
		}
	}
	
	/**
	 * Both bounds are inclusive: random(0, 5) calls nextInt(6) and yields 0 to 5.
	 */
	private int random(int lowerBound, int upperBound)
	{
		Random random = new Random();
        return random.nextInt(upperBound - lowerBound + 1) + lowerBound;
	}
	
	
	/**
	 * Picks a random solution and collects every dictionary word of at least MIN_WORD_LENGTH
	 * letters that can be spelled from its letters, each letter of the solution used at most once
	 * per word.
	 */
	private List<String> generateSolutionList()
	{
		List<String> solutionList = new ArrayList<String>();
		
		int index = random(wordList.indexOf(FIRST_6_LETTER_WORD), wordList.size() - 1);
		solution = wordList.get(index);
		
		String word, solutionCopy;
		int currWordLength, letterIndex, subindex, lastLetterIndex, solutionLength;
		boolean letterFound;
		char currLetter;
		
		for(int i = 0; i < wordList.size(); ++i) {
			
			word = wordList.get(i);
			currWordLength = word.length();
			
			if(currWordLength < MIN_WORD_LENGTH) {
				continue;
			}

			lastLetterIndex = currWordLength - 1;
			// Letters are consumed from a fresh copy for every candidate word. For a solution
			// PLANET, ANT removes A, then N, and its last letter T is found, so ANT is added; PAPA
			// removes P and A, then finds no second P and is skipped.
			solutionCopy = new String(solution);
			
			// Each letter of the word must use up a still unused letter of the solution
			for(letterIndex = 0; letterIndex < currWordLength; ++letterIndex) {
				currLetter = word.charAt(letterIndex);
				solutionLength = solutionCopy.length();
				letterFound = false;
				
				for(subindex = 0; subindex < solutionLength && subindex < solutionCopy.length(); ++subindex) {
					if(currLetter != solutionCopy.charAt(subindex)) {
						continue;
					}
					
					// The last letter only needs to be present; the word is then added and its
					// points are added to highestPossibleScore.
					if(letterIndex == lastLetterIndex) {
						solutionList.add(word);
						
						// Exceeding the limit rejects the whole solution, even though words
						// collected so far were counted.
						if(solutionList.size() > MAX_WORDS) {
							return null;
						}
						
						highestPossibleScore += currWordLength * POINTS_PER_LETTER;
					}
					else {
						solutionCopy = solutionCopy.replaceFirst(Character.toString(solutionCopy.charAt(subindex)), ""); 
						letterFound = true;
					}
					break;
				}
				
				// A letter with no unused match ends the check for this word.
				if(!letterFound) {
					break;
				}
			}
		}
		
		return solutionList;
	}
	
	private void scrambleSolution()
	{
		// Split the solution into its individual letters	
		String solutionCopy = new String(solution);
		String flag = "";
		
		// split("") yields one-character strings that are removed as they are dealt, so no letter
		// position is used twice.
		List<String> letters, solutionCharArray = new LinkedList<String>(Arrays.asList(solutionCopy.split("")));
		
		// Sometimes an empty first element is placed at the beginning of the array
		if(solutionCharArray.get(0).equals("")) {
			solutionCharArray.remove(0);
		}
		
		do {
			int letterIndex, bound;
			letters = new ArrayList<String>();
			
			// Exactly MAX_LETTERS letters are dealt at random positions, so the solution needs at
			// least six letters.
			for(int i = MAX_LETTERS; i > 0; --i) {
				bound = solutionCharArray.size() - 1;
				letterIndex = random(0, bound);
				
				letters.add(solutionCharArray.get(letterIndex));
				solutionCharArray.remove(letterIndex);
			}
			
			// Make sure nothing weird happened and the solution was set empty somewhere in the code.
			if("".equals(solution)) {
				solutionCharArray = Arrays.asList(solutionCopy.split(""));
				solutionCharArray.remove(0);
				flag = "0";
			}
			else {
				flag = "";
			}
		} while("0".equals(flag));

		letter1.setText(letters.get(0));
		letter2.setText(letters.get(1));
		letter3.setText(letters.get(2));
		letter4.setText(letters.get(3));
		letter5.setText(letters.get(4));
		letter6.setText(letters.get(5));
	}
	
	/**
	 * Adds to both the running total and this round's points; roundScore feeds the reveal check in
	 * gameDone.
	 */
	private void increaseScore(int by)
	{
		score += by;
		roundScore += by;
		scoreLabel.setText(String.valueOf(score));
	}
	
	private void showAllLetterButtons()
	{
		letter1.setVisibility(View.VISIBLE);
		letter2.setVisibility(View.VISIBLE);
		letter3.setVisibility(View.VISIBLE);
		letter4.setVisibility(View.VISIBLE);
		letter5.setVisibility(View.VISIBLE);
		letter6.setVisibility(View.VISIBLE);
	}
	
	public void goToMainMenu(View v) 
	{
		finish();
	}
	
	/**
	 * Integer division truncates before rounding, e.g. 9 of 20 solved gives 900 / 20 = 45.
	 */
	private int percentSolved()
	{
		return Math.round(((solutionList.size() - unsolvedList.size()) * 100) / solutionList.size());
	}
	
	/**
	 * Ends the round: reveals missed words, updates the best score, decides win or loss, stores
	 * score and round, and shows the result dialog; callers stop the clock first with
	 * pauseWithoutMenu.
	 */
	private void gameDone()
	{
		gamePaused = false;
		
		// Unsolved labels are revealed in red unless every possible point was earned this round.
		if(roundScore == 0 || roundScore != highestPossibleScore) {
			Typeface font = null;
			for(TextView label : wordLabels) {
				if(!label.getText().equals(label.getHint())) {
					label.setTextColor(Color.RED);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						font = getResources().getFont(R.font.quicksand_bold);
					}

					label.setTypeface(font);
					label.setText(label.getHint());
					label.setSelected(true);
				}
			}
		}
		
		if(score > highScore) {
			highScore = score;
			
			highScoreLabel.setText(String.valueOf(highScore));
			editor.putInt("highScore", highScore);
		}
		
		int percentSolved = percentSolved();
		String message;
		
		// Checked in order: all words solved earns a bonus of ten points per word, e.g. 12 words
		// gives +120; then a six-letter word; then the percentage threshold; otherwise the game
		// resets to round one with no score.
		if(percentSolved == 100) {
			int bonusPoints = solutionList.size() * POINTS_PER_LETTER;
			message = "You're a wordmaster!";
			message += " +" + bonusPoints + " points!";
			streak = true;
			increaseScore(bonusPoints);
			
			// The bonus counts toward the best score, which was stored above without it.
			if(score > highScore) {
				highScore = score;
				highScoreLabel.setText(String.valueOf(highScore));
				editor.putInt("highScore", highScore);
			}
		}
		else if(masterWordSolved) {
			message = "You solved a master word!";
			streak = true;
		}
		else if(percentNeededToWin <= percentSolved) {
			message = "You solved at least " + percentNeededToWin + "% of the words. "
					+ "You won this round!";
			streak = true;
		}
		else {
			message = "You need to solve at least " + percentNeededToWin + "% of the words to advance!";
			currRound = 0;
			streak = false;
			score = 0;
		}
		
        // A win moves to the next round and keeps the save; a loss marks the save void so the next
        // game starts fresh.
        if(streak) {
        	startButton.setText(getString(R.string.next_round));
        	++currRound;
        }
        else {
        	score = 0;
            startButton.setText(getString(R.string.new_game));
            editor.putBoolean("gameSaved", false);
        }
        
		editor.putInt("score", score);
        editor.putInt("currRound", currRound);
        editor.commit();
        
		gameLayout.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        resumeButton.setVisibility(View.INVISIBLE);
		
        if(timeRanOut) {
    		timeRanOut = false;
    	}
		
		roundScore = 0;
		masterWordSolved = false;
		
		if(!isFinishing()) {
			int dialogId = streak ? RoundOverDialog.DIALOG_ID_WIN : RoundOverDialog.DIALOG_ID_LOSS;
			new RoundOverDialog(this, R.style.CustomDialog, dialogId, message).show();
		}
        
		gameInProgress = false;

        // The clock is reset after the dialog opens, so the next round starts at the default time.
        minutesLeft = defaultMinutesLeft;
        secondsLeft = defaultSecondsLeft;
        
        solutionField.setText("");
	}
	
	/**
	 * The start button's label selects the action: mid-round it confirms and ends the round,
	 * otherwise it starts the next round.
	 */
	public void endRound(View v) 
	{
		// The confirmation message tells whether ending now would still advance, using the same
		// master-word and percentage checks as gameDone.
		if(startButton.getText().toString().equals(getString(R.string.end_round))) {
			String message;
			int icon;
			
			if(masterWordSolved) {
				message = "You've solved a master word and will advance to the next round.";
				icon = android.R.drawable.ic_dialog_info;
			}
			else if(percentNeededToWin <= percentSolved()) {
				message = "You've solved at least " + percentNeededToWin + "% of the words and will advance to the next round.";
				icon = android.R.drawable.ic_dialog_info;
			}
			else {
				message = "You need to solve a master word or at least " + percentNeededToWin + "% of the words to advance!";
				icon = android.R.drawable.ic_dialog_alert;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
			builder.setIcon(icon);
		    builder.setTitle(getString(R.string.end_round));
		    builder.setMessage(message + "\n\nAre you sure you want to end this round?");
		    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
				pauseWithoutMenu();
				gameDone();
		    });
		    builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
		        // do nothing
		    });
		    builder.show();
		}
   	 	else {
   	 		// No new round starts while the interstitial is on screen; dismissing it, or its failing
   	 		// to show, clears the flag.
   	 		if(showingInterstitialAd) {
   	 			return;
   	 		}

   	 		startButton.setText(getString(R.string.loading));
			timer.postDelayed(startRoundTask, 100);
   	 	}
	}
	
	/**
	 * Only a won round shows the interstitial; the menu is shown either way.
	 */
	public void roundOverDialogDismissed()
	{
		if(streak) {
			if(interstitialAd != null) {
				showingInterstitialAd = true;
				interstitialAd.show(this);
			}
			else {
				Log.d("wordmaster", "The interstitial ad wasn't ready yet.");
			}
		}
        
        showMenu();
	}
	
	private void showMenu()
	{
		gameLayout.setVisibility(View.INVISIBLE);
		menuLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideMenu()
	{
		menuLayout.setVisibility(View.INVISIBLE);
		gameLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears the guess and re-deals the same letters in a new random order onto the buttons.
	 */
	public void scramble(View v)
	{
		solutionField.setText("");
        
        scrambleSolution();
		
        showAllLetterButtons();
	}
	
	public void clear(View v)
	{
		solutionField.setText("");
		
		showAllLetterButtons();
		letterButtonsChosen = new ArrayList<Button>();
	}

	/**
	 * Needs both a chosen button and text, then drops the last character and makes the button that
	 * added it visible again.
	 */
	public void back(View v)
	{		
		if(letterButtonsChosen.size() > 0 && solutionField.getText().length() > 0) {
			String newText = solutionField.getText().toString();
			newText = newText.substring(0, newText.length() - 1);
			solutionField.setText(newText);
			
			int max = letterButtonsChosen.size() - 1;
			Button lastLetterButton = letterButtonsChosen.get(max);
			lastLetterButton.setVisibility(View.VISIBLE);
			letterButtonsChosen.remove(max);
		}
	}
	
	/**
	 * Looks the guess up in unsolvedList by exact match; a found word reveals its label, resets
	 * the guess and adds its points, and finding the last word ends the round.
	 */
	public void solve()
	{	
        String word;
        String guess = solutionField.getText().toString();
        boolean solved = false;
        TextView tv = null;
        int size = unsolvedList.size(), wordLen;
        
        for(int i = 0; i < size; ++i) {
        	word = unsolvedList.get(i);
        	wordLen = word.length();
        	
        	if(guess.equals(word)) {
        		for(TextView t : wordLabels) {
        			if(t.getHint().equals(guess)) {
        				tv = t;
        				break;
        			}
        		}
        		
        		// A six-letter word sets the master-word flag and adds 100 to score but not to
        		// roundScore; PLANET, for example, adds 160 to score and 60 to roundScore.
        		if(wordLen == MAX_LETTERS) {
        			masterWordSolved = true;
        			score += 100;
        		}
        		
        		solved = true;
        		
    			if(tv != null) {
    				tv.setText(tv.getHint());
    				tv.setSelected(true);
    			}
    			
    			clear(null);
    			
    			// Removing at i is safe here because the loop breaks right after.
    			unsolvedList.remove(i);
    			increaseScore(wordLen * POINTS_PER_LETTER);
    			
    			if(unsolvedList.size() == 0) {
    				pauseWithoutMenu();
    				gameDone();
    			}
    			
        		break;
        	}
        }
        
        if(solved) {
        	playSound(SOUND_ID_CORRECT);
        }
        else {
        	playSound(SOUND_ID_INCORRECT);
        	// The field turns to the wrong-guess background and is restored 150 ms later by the
        	// timer Handler.
        	solutionField.setBackground(getResources().getDrawable(R.drawable.solution_field_wrong));
        	
        	timer.postDelayed(() -> {
        		solutionField.setBackground(getResources().getDrawable(R.drawable.solution_field));
        	}, 150);
        	
			// Clearing a wrong guess is a setting; otherwise the letters stay for editing.
			if(clearWrong) {
				clear(null);
			}
        }
	}
	
	/**
	 * Stops the countdown without showing the menu, for use just before gameDone.
	 */
	private void pauseWithoutMenu()
	{
		gamePaused = true;
		timer.removeCallbacks(updateTimeTask);
	}
	
	public void pause(View v)
	{
		gamePaused = true;
		timer.removeCallbacks(updateTimeTask);
		showMenu();
	}
	
	/**
	 * The countdown resumes one second later from the stored minutes and seconds.
	 */
	public void resume(View v)
	{
		hideMenu();
		gamePaused = false;
		
		if(Settings.timedGameEnabled) {
			timer.postDelayed(updateTimeTask, 1000);
		}
	}
	
	/**
	 * Fills the shared list that generateLists waits for; every instance reads the same list.
	 */
	public static void setWordList(List<String> wordList)
	{
		GameActivity.wordList = wordList;
	}
}
