package com.cytavo.memrytestpattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MemryTestPattern extends Activity implements View.OnTouchListener
{
   
   SharedPreferences userSettings;
   int[] patternArray = new int[50];
   boolean playingPattern = false;
   float soundSpeed0 = 1.25f, soundSpeed1 = 1.5f, soundSpeed2 = 1.75f, soundSpeed3 = 2.0f;
   int currentSoundTheme = 999, soundTouch, soundFail, soundWinner, soundScore, soundTimesUp, soundNewGame;
   int duration, interval, level, highScore;
   SoundPool soundPool;
   Handler mHandler = new Handler();
   Runnable[] patternRunnables = new Runnable[4];
   Runnable patternEnd, gameFail;
   boolean playingGame = false;
   int touchNum = 0, scoringTimeLeft = 0, score = 0;
   CountDownTimer countDownTimer, scoreDownTimer;
   Random generator = new Random();
   final String[] successMsg = {"Winner!", "Way To Go!", "All Right!", "Woo Hoo!",
                                "Cool Beans!", "Oh Yeah!", "Yup!", "That's Right.",
                                "Correct!", "Nice!", "Epic!"};
   int lastSuccessMsgNum = 0;
   final String[] failMsg = {"Wrong!", "Oops! Try Again!", "No, no! Try Again!",
                             "Bummer!", "Wrong! Try Again!", "Oh no!",
                             "Oops!", "That's incorrect.", "Nope!", "Ugh!"};
   int lastFailMsgNum = 0;
   final String[] timeoutMsg = {"Time Limit!", "Times Up!", "Too Late!",
                                "Be Quicker!", "Outta Time!"};
   int lastTimeoutMsgNum = 0;
   final String[] newGameMsg = {"Start.", "New Game!", "Let's Play!",
                                "Play!", "OK! Let's Play."};
   int lastNewGameMsgNum = 0;

   /* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memry_test_pattern);
		userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);
		
		//create touch listeners for the square buttons
		findViewById(R.id.view1).setOnTouchListener(this);
		findViewById(R.id.view2).setOnTouchListener(this);
		findViewById(R.id.view3).setOnTouchListener(this);
		findViewById(R.id.view4).setOnTouchListener(this);
		findViewById(R.id.view6).setOnTouchListener(this);
		
        //init handler and create a Runnable used for the pattern (one animation and a sound each)
        mHandler = new Handler();
     // Define the first Runnable which displays the first animation
        patternRunnables[0] = new Runnable() {
            public void run() {
                //create the animation
                Animation fadeAnimation = new AlphaAnimation(1, 0.5f); //opacity 100% to 50%
                fadeAnimation.setDuration(duration); //How long the animation takes to complete
                fadeAnimation.setInterpolator(new LinearInterpolator()); //Dictates the change in opacity will be from 100% to 50% linearly
                findViewById(R.id.view1).startAnimation(fadeAnimation); //Apply the first animation  
                
                playSound(soundTouch, soundSpeed0); //Play sound
            }
        };
        // Define the second Runnable which displays the second animation
        patternRunnables[1] = new Runnable() {
            public void run() {
                //create the animation
                Animation fadeAnimation = new AlphaAnimation(1, 0.5f); //opacity 100% to 50%
                fadeAnimation.setDuration(duration); //How long the animation takes to complete
                fadeAnimation.setInterpolator(new LinearInterpolator()); //Dictates the change in opacity will be from 100% to 50% linearly
                findViewById(R.id.view2).startAnimation(fadeAnimation); //Apply the second animation
                
                playSound(soundTouch, soundSpeed1); //Play sound
            }
        };
        // Define the third Runnable which displays the third animation
        patternRunnables[2] = new Runnable() {
            public void run() {
                //create the animation
                Animation fadeAnimation = new AlphaAnimation(1, 0.5f); //opacity 100% to 50%
                fadeAnimation.setDuration(duration); //How long the animation takes to complete
                fadeAnimation.setInterpolator(new LinearInterpolator()); //Dictates the change in opacity will be from 100% to 50% linearly
                findViewById(R.id.view3).startAnimation(fadeAnimation); //Apply the third animation
                
                playSound(soundTouch, soundSpeed2); //Play sound
            }
        };
        // Define the fourth Runnable which displays the fourth animation
        patternRunnables[3] = new Runnable() {
            public void run() {
                //create the animation
                Animation fadeAnimation = new AlphaAnimation(1, 0.5f); //opacity 100% to 50%
                fadeAnimation.setDuration(duration); //How long the animation takes to complete
                fadeAnimation.setInterpolator(new LinearInterpolator()); //Dictates the change in opacity will be from 100% to 50% linearly
                findViewById(R.id.view4).startAnimation(fadeAnimation); //Apply the fourth animation
                
                playSound(soundTouch, soundSpeed3); //Play sound
            }
        };
        // Define the runnable which signifies the end of the pattern and start of user input
        patternEnd = new Runnable() {
            public void run() {
                playingPattern = false;
                playGame();        
            }
        };
        // Define the runnable which signifies mistake made by player of repeating pattern
        gameFail = new Runnable() {
            public void run() {
            	playSound(soundFail, 1f);
            	showFailMsg();
            	countDownTimer.cancel();
        		resetButtons();
        		playingGame = false;   
            }
        };
        
        // A saved instance state restores the round in progress, for example after rotation.
        // Otherwise initialize loads the stored game or starts a new one.
        if (savedInstanceState != null)  // Retrieve the state of the game
        {
            score = savedInstanceState.getInt("score");
            level = savedInstanceState.getInt("level");
            duration = savedInstanceState.getInt("duration");
            interval = savedInstanceState.getInt("interval");
            for (int n = 0; n < patternArray.length; n++)
            {
                patternArray[n] = savedInstanceState.getInt("pattern" + n);  /* the array saved contains the pattern of lights
                                                                                which try to copy */
            }
        }
        else  // No state to retrieve, start a new game
        {
            initialize();
        }
        
        if (score > 0)
            ((Button) this.findViewById(R.id.view5)).setText("" + score);
        else
            ((Button) this.findViewById(R.id.view5)).setText("");
        ((Button) this.findViewById(R.id.view8)).setText("" + level);
        
        //Ask user about creating a shortcut and save that they were asked
        if(userSettings.getBoolean("notInstalledYet", true)) {
        	//On click listener
        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	    @Override
        	    public void onClick(DialogInterface dialog, int which) {
        	        switch (which){
        	        case DialogInterface.BUTTON_POSITIVE:
        	            //Yes button clicked
        	        	addShortcut();
        	            break;

        	        case DialogInterface.BUTTON_NEGATIVE:
        	            //No button clicked
        	            break;
        	        }
        	    }
        	};

        	//Set with click listener and show
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("Would you like to put a shortcut on your home screen?").setPositiveButton("Yes", dialogClickListener)
        	    .setNegativeButton("No", dialogClickListener).show();
        	//Save that asked user before
        	SharedPreferences.Editor edit = userSettings.edit();
        	edit.putBoolean("notInstalledYet", false);
        	edit.commit();
        }
	}
	
	//Saves the variables at runtime so nothing lost when configuration changes (e.g., orientation)
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("score", score);
        savedInstanceState.putInt("level", level);
        savedInstanceState.putInt("duration", duration);
        savedInstanceState.putInt("interval", interval);
        for (int n = 0; n < patternArray.length; n++)
        {
            savedInstanceState.putInt("pattern" + n, patternArray[n]);  /* the array saved contains the pattern of lights
                                                                            which try to copy */
        }
    }
	
	/**
	 * Initialize variables to start game (if saved game exists it loads it)
	 */
	private void initialize() {
		//Initialize first level of game from start or from a saved game
		if(userSettings.getBoolean("saveGame", false)) {
            score = userSettings.getInt("score", 0);
            level = userSettings.getInt("level", 4);
            setSpeed();
            for (int n = 0; n < patternArray.length; n++)
                patternArray[n] = userSettings.getInt("pattern" + n, 0);
        }
        else
            newGame();
	}
	
	/**
	 * Start a new game
	 */
	private void newGame() {
		score = 0;
        // Level starts at the "startingLevel" setting, 4 by default, and that many steps are
        // played in the first round.
        level = userSettings.getInt("startingLevel", 4);
        setSpeed();
        generatePattern();
	}
	
	/**
	 * Adjust speed according to new/continued level and settings
	 */
	private void setSpeed() {
        // A larger "speed" setting and a higher level both shorten the gap between steps. With the
        // default speed 200 at level 4: interval = 750 - 350 - 0 = 400 ms and duration = 300 - 140
        // - 0 = 160 ms. At level 10: interval = 358 and duration = 142.
        interval = 750 - (int) (1.75*userSettings.getInt("speed", 200)) - ((level - 4) * 7); //1st subtraction: difficulty (dynamic) - 2nd subtraction: starting level initial
        duration = 300 - (int) (0.7*userSettings.getInt("speed", 200)) - ((level - 4) * 3); //1st subtraction: difficulty (dynamic) - 2nd subtraction: starting level initial
        checkMaxSpeed();
	}
	
	/**
	 * Dynamically adjust the speed according to difficulty modulator such as level.
	 * Restricted to a maximum speed
	 */
	private void checkMaxSpeed() {
		//Restrict maxSpeed according to delay milliseconds
        if (interval < 100)
        {
            interval = 100;
            duration = 40;
        }
	}
	
	/**
	 * Adjust the time amount allowed to repeat the pattern
	 */
	private void setTime() {
		int timeToPlay = userSettings.getInt("time", 15) * 1000;
		// Counts down the "time" setting in seconds, ticking once a second. It is rebuilt in
		// onStart, so a changed time limit applies after returning from Settings.
		countDownTimer = new CountDownTimer(timeToPlay, 1000) {
	        @Override
	        public void onTick(long millisUntilFinished) {
	        	// Whole seconds left, kept for the time bonus in addToScore. Values below 10 get a
	        	// leading zero so the display always reads as 00:ss.
	        	scoringTimeLeft = (int) (millisUntilFinished / 1000.0); //store seconds remaining for score
	        	if (scoringTimeLeft >= 10)
	        		((Button) findViewById(R.id.view7)).setText("00:" + scoringTimeLeft);
	        	else
	        		((Button) findViewById(R.id.view7)).setText("00:0" + scoringTimeLeft);
	        }
	 
	        @Override
	        public void onFinish() {
	        	playSound(soundTimesUp, 1f);
	        	showTimeoutMsg();
	        	resetButtons();
	        	playingGame = false;
	        }
	    };
	}
	
	private void setSoundTheme() {
		//Load sound theme if changed
        if (currentSoundTheme != userSettings.getInt("soundTheme", 0))
        {
            currentSoundTheme = userSettings.getInt("soundTheme", 0);
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);  // Choose music volume notation
            // The old pool is released before it is replaced, so its loaded sounds are not kept
            // alive. Any sound ID from the old pool is invalid after this.
            if (soundPool != null)
                soundPool.release();
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            // soundSpeedN are the playback rates for pads 0 to 3, so each pad plays a different
            // pitch of the same touch sound. An unknown theme number keeps the new, empty pool and
            // the previous IDs and speeds.
            switch (currentSoundTheme)  // load proper sounds and speeds for chosen theme
            {
                case 0: 
                    soundSpeed0 = 0.75f;
                    soundSpeed1 = 0.85f;
                    soundSpeed2 = 1.0f;
                    soundSpeed3 = 1.15f;
                    //Acoustic
                    soundTouch = soundPool.load(this, R.raw.acoustic_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.acoustic_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.acoustic_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.acoustic_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.acoustic_new_game, 1);
                    break;
                case 1:
                    soundSpeed0 = 0.75f;
                    soundSpeed1 = 0.85f;
                    soundSpeed2 = 1.0f;
                    soundSpeed3 = 1.15f;
                    //LaLaLa
                    soundTouch = soundPool.load(this, R.raw.lala_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.lala_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.lala_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.lala_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.lala_new_game, 1);
                    break;
                case 2: 
                    soundSpeed0 = 0.625f;
                    soundSpeed1 = 0.85f;
                    soundSpeed2 = 1.0f;
                    soundSpeed3 = 1.15f;
                    //Heavy
                    soundTouch = soundPool.load(this, R.raw.heavy_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.heavy_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.heavy_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.heavy_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.heavy_new_game, 1);
                    break;
                case 3: 
                    soundSpeed0 = 0.625f;
                    soundSpeed1 = 0.85f;
                    soundSpeed2 = 1.0f;
                    soundSpeed3 = 1.15f;
                    //Interplanetary
                    soundTouch = soundPool.load(this, R.raw.interplanetary_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.interplanetary_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.interplanetary_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.interplanetary_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.interplanetary_new_game, 1);
                    break;
                case 4: 
                    soundSpeed0 = 0.5f;
                    soundSpeed1 = 0.75f;
                    soundSpeed2 = 1.0f;
                    soundSpeed3 = 1.25f;
                    //Alto Sax
                    soundTouch = soundPool.load(this, R.raw.sax_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.sax_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.sax_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.sax_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.sax_new_game, 1);
                    break;
                case 5: 
                    soundSpeed0 = 0.625f;
                    soundSpeed1 = 0.75f;
                    soundSpeed2 = 0.85f;
                    soundSpeed3 = 1.0f;
                    //Bongo
                    soundTouch = soundPool.load(this, R.raw.bongo_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.bongo_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.bongo_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.bongo_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.bongo_new_game, 1);
                    break;
                case 6: 
                    soundSpeed0 = 0.5f;
                    soundSpeed1 = 0.75f;
                    soundSpeed2 = 1.0f;
                    soundSpeed3 = 1.25f;
                    //Piper 
                    soundTouch = soundPool.load(this, R.raw.piper_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.piper_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.piper_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.piper_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.piper_new_game, 1);
                    break;
                case 7: 
                    soundSpeed0 = 1.25f;
                    soundSpeed1 = 1.5f;
                    soundSpeed2 = 1.75f;
                    soundSpeed3 = 2.0f;
                    soundTouch = soundPool.load(this, R.raw.arcade_touch, 1); //1 is priority
                    soundFail = soundPool.load(this, R.raw.arcade_fail, 1);
                    soundTimesUp = soundPool.load(this, R.raw.arcade_timesup, 1);
                    soundWinner = soundPool.load(this, R.raw.arcade_winner, 1);
                    soundScore = soundPool.load(this, R.raw.cha_ching, 1);
                    soundNewGame = soundPool.load(this, R.raw.arcade_new_game, 1);
                    break;
                default:
                    break;
            }
        }
	}
	
	/**
	 * Listen for user's touch inputs
	 */
    public boolean onTouch(View v, MotionEvent event)
    {
    	//only handle fresh DOWN event
    	 if (playingPattern == false) { 
    		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			 switch (v.getId()) {
    			 case R.id.view1:
	                    // The pad always flashes and sounds on touch, even outside a round. It is
	                    // only checked against the pattern when playingGame is true.
	                    mHandler.post(patternRunnables[0]);
	                if (playingGame) {
	                    if (!touchCorrect(0)) {
	                    	// gameFail is posted rather than run inline, so it runs after the
	                    	// pad's own flash and sound, which were queued first.
	                    	mHandler.post(gameFail);
	                    }
	                }
	                break;
    	        case R.id.view2:
	                    mHandler.post(patternRunnables[1]);
	                if (playingGame)
	                {
	                    if (!touchCorrect(1))
	                    {
	                    	mHandler.post(gameFail);
	                    }
	                }
	                break;
    	        case R.id.view3:
    	        	mHandler.post(patternRunnables[2]);
	                if (playingGame)
	                {
	                    if (!touchCorrect(2))
	                    {
	                    	mHandler.post(gameFail);
	                    }
	                }
	                break;
    	        case R.id.view4:
    	        	mHandler.post(patternRunnables[3]);
	                if (playingGame)
	                {
	                    if (!touchCorrect(3))
	                    {
	                    	mHandler.post(gameFail);
	                    }
	                }
	                break;
    	        case R.id.view6:
	                // The start button works only between rounds. It also clears its own image,
	                // and resetButtons puts the image back.
	                if (playingGame == false)
	                {
	                    playingPattern = true;
	                    ((ImageButton) v).setImageDrawable(null);
	                    playPattern();
	                }
	                break;
    	        }	
    		}
        }
        return true;
    }
    
    /**
	 * Generate a new random pattern to repeat
	 */
    private void generatePattern()
    {
        // Every pattern slot gets a pad index from 0 to 3, one per entry of patternRunnables. The
        // whole array is filled up front, so each level's pattern extends the previous one.
        for (int i = 0; i < patternArray.length; i++)
            patternArray[i] = generator.nextInt(patternRunnables.length);
    }
    
    /**
	 * Play the pattern
	 */
    private void playPattern()
    {
    	// Shows the first level entries of patternArray, one every interval ms, starting at once.
    	// At level 4 with interval 400 the steps fire at 0, 400, 800 and 1200 ms. Level must not
    	// exceed patternArray.length (50), or patternArray[i] throws, so a win at 50 stays at 50.
    	for(int i = 0; i < level; i++)
        	 mHandler.postDelayed(patternRunnables[patternArray[i]], interval * i);
         
         //Add 1 additional interval of delay before user can do anything
         mHandler.postDelayed(patternEnd, (level * interval));
    }
    
    /**
     * User repeats pattern until final square pressed in pattern or failure
     */
    private void playGame() {
		// touchNum restarts at 0 so the next touch is checked against the first step of the
		// pattern.
		playingGame = true;
		touchNum = 0;
		countDownTimer.start();
	}
    
    /**
     * @param  pad  the touch number of the pad
     * @return boolean  whether or not they touched the correct pad 
     */
    private boolean touchCorrect(int pad)
    {
        boolean touched = false;
        // touchNum counts the correct presses so far in this round; it is reset to 0 in playGame
        // and is always below level here, because reaching level ends the round.
        if (pad == patternArray[touchNum])  // If touched the correct pad
        {
            touchNum++;  // Increment touchNum to the touch pad to press next in the copy cycle
            // The round is won once touchNum reaches level. The win path cancels the timer before
            // scoring, so onFinish cannot also report a timeout for the same round.
            if (touchNum >= level)
            {
                countDownTimer.cancel();
                playSound(soundWinner, 1f);
                
                addToScore(level);
                showSuccessMsg();
                
                playingGame = false;
                
                //Adjust settings for next level to increase game's difficulty
                if (level < patternArray.length)
                    level++;
                duration = duration - 4;
                interval = interval - 10;
                checkMaxSpeed();
                resetButtons();
            }
            touched = true;
        }
        return touched;
    }
    
    /**
     * Add to the user's total score
     * 
     * @param scoreLevel
     */
    private void addToScore(int scoreLevel)
    {
    	playSound(soundScore, 1f);
        score += (scoreLevel * 100);
        ((Button) findViewById(R.id.view5)).setText("" + score);
        final int scoreDelta = scoreLevel * 10; // Score increment speed dependent on the level
        final int oldScore = score;
        // Rescales the seconds left to a 15 second base so the bonus does not depend on the chosen
        // time limit. With a 30 s limit and 12 s left, 12 * 15 / 30 = 6. Integer division rounds
        // down. A stored "time" of 0 would divide by zero. It is kept here, as the next round's
        // timer overwrites scoringTimeLeft.
        final int bonusTime = (scoringTimeLeft * 15) / (userSettings.getInt("time", 15)); // Score quickness bonus, scaled to the preset time limit 
        //Increase score based on time remaining
        scoreDownTimer = new CountDownTimer(bonusTime * 100, 100) {
            public void onTick(long millisUntilFinished) {
            	playSound(soundScore, 1f);
                score += scoreDelta;
                ((Button) findViewById(R.id.view5)).setText("" + score);
            }

            public void onFinish() {
                playSound(soundWinner, 1.25f);
                // The tick count of a CountDownTimer is not exact, so the final score is set
                // outright to oldScore plus the full bonus. At level 5 with 6 seconds left this is
                // oldScore + 300.
                score = oldScore + (scoreDelta * bonusTime);  // Correct for round-off mistakes
                ((Button) findViewById(R.id.view5)).setText("" + score);
                // highScore is loaded in onStart, so only a score above the stored best is written
                // back.
                if (highScore < score)  // Store new high score
                {
                    SharedPreferences.Editor edit = userSettings.edit();
                    edit.putInt("highScore", score);
                    edit.commit();
                    highScore = score;
                }
                if (scoreDownTimer == this)
                    scoreDownTimer = null;
            }
         };
         scoreDownTimer.start();
    }
    
    /**
     * Play a loaded sound at the current music volume
     * 
     * @param soundID
     * @param speedRatio
     */
    private void playSound(int soundID, float speedRatio) {
		// Get the current volume
	    AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	    float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Scales playback to the current music volume as a 0 to 1 fraction, the same on both
	    // channels.
	    float leftVolume = curVolume / maxVolume;
	    float rightVolume = curVolume / maxVolume;
	    int priority = 1;
	    int no_loop = 0;
	    soundPool.play(soundID, leftVolume, rightVolume, priority, no_loop, speedRatio);
    }
    
    private void resetButtons() {
        if (score > 0)
            ((Button) findViewById(R.id.view5)).setText("" + score);
        else
            ((Button) findViewById(R.id.view5)).setText("");
        ((Button) findViewById(R.id.view8)).setText("" + level);
        ((Button) findViewById(R.id.view7)).setText("");
        ((ImageButton) findViewById(R.id.view6)).setImageResource(R.drawable.play);
    }
    
    private void showMsg(final String msg, final int color) {
        TextView displayView = new TextView(this);
        displayView.setBackgroundColor(Color.TRANSPARENT);
        displayView.setTextColor(color);
        displayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.msg_textsize));
        displayView.setText(msg);
        Toast toast = new Toast(this);
        toast.setView(displayView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
    
    private void showFailMsg() {
    	int failMsgNum = generator.nextInt(failMsg.length);
    	// Draws again until the message differs from the one shown last time. This needs at least
    	// two messages in the array.
    	while (failMsgNum == lastFailMsgNum) {
    		failMsgNum = generator.nextInt(failMsg.length);
    	}
    	lastFailMsgNum = failMsgNum;
    	showMsg(failMsg[failMsgNum], Color.BLACK);
    }
    
    private void showSuccessMsg() {
    	int successMsgNum = generator.nextInt(successMsg.length);
    	while (successMsgNum == lastSuccessMsgNum) {
    		successMsgNum = generator.nextInt(successMsg.length);
    	}
    	lastSuccessMsgNum = successMsgNum;
    	showMsg(successMsg[successMsgNum], Color.WHITE);
    }
    
    private void showTimeoutMsg() {
    	int timeoutMsgNum = generator.nextInt(timeoutMsg.length);
    	while (timeoutMsgNum == lastTimeoutMsgNum) {
    		timeoutMsgNum = generator.nextInt(timeoutMsg.length);
    	}
    	lastTimeoutMsgNum = timeoutMsgNum;
    	showMsg(timeoutMsg[timeoutMsgNum], Color.BLACK);
    }
    
    private void showNewGameMsg() {
    	int newGameMsgNum = generator.nextInt(newGameMsg.length);
    	while (newGameMsgNum == lastNewGameMsgNum) {
    		newGameMsgNum = generator.nextInt(newGameMsg.length);
    	}
    	lastNewGameMsgNum = newGameMsgNum;
    	showMsg(newGameMsg[newGameMsgNum], Color.WHITE);
    }
    
    private void saveGame() {
        // Only runs when the "saveGame" setting is on. Otherwise progress survives only in the
        // instance state.
        if(userSettings.getBoolean("saveGame", false)) { //Save if user wants it (auto save only if enabled in settings)
            SharedPreferences.Editor edit = userSettings.edit();
            edit.putInt("score", score);
            edit.putInt("level", level);
            for (int n = 0; n < patternArray.length; n++)
                edit.putInt("pattern" + n, patternArray[n]);
            edit.commit();
        }
    }
    
    //Inflates the menu and changes its text size
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.memry_test_pattern, menu);
		setMenuTextSize();
        (menu.findItem(R.id.action_settings)).setIntent(new Intent(this, Settings.class));
        return super.onCreateOptionsMenu(menu);
    }
	
	private void setMenuTextSize() {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// Applies only to the legacy icon menu item view. Every other view returns null,
				// which leaves it to the default inflation.
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
		    		try { // Ask our inflater to create the view
		    			LayoutInflater f = LayoutInflater.from(context);
		    			final View view = f.createView(name, null, attrs);
		    			/*
		    			 * Set the text size once the view has been set up
		    			 */
		    			new Handler().post(new Runnable() {
		    				public void run() {
		    					((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_textsize));
		    				}
		    			});
		    			return view;
		    		}
		    		catch (InflateException e) {}
		    		catch (ClassNotFoundException e) {}
		    	}
		    return null;
			}
		});
    }
	
	//Handles actions clicked from menu options
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Handle exit option
		if (item.getTitle().toString().equals("Exit")) {
			saveGame();
			finish();
			System.exit(0); 
		}
		// Handle start over option
		if (item.getTitle().toString().equals("New Game")) {
				// Stops any running round, and settles a bonus still counting so that it counts
				// toward the high score, before the new game resets score, level and pattern.
				countDownTimer.cancel();
				if (scoreDownTimer != null) {
					scoreDownTimer.cancel();
					scoreDownTimer.onFinish();
				}
				newGame();
				resetButtons();
				showNewGameMsg();
                playSound(soundNewGame, 1f);
                playingGame = false;
		}
		else {
			Intent menuIntent = item.getIntent(); //Get the intent associated with the menu choice
			// Start a new Activity defined by the Intent
			if (menuIntent != null)
				startActivity(menuIntent); 
		}
        return true;
	}
	
	
	////////////////////////////////////////////
    //Call backs for starting, stopping and resuming the application
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Speed, timer and sounds are rebuilt on every start so that changes made in Settings take
        // effect on return.
        setSpeed();
        setTime();
        setSoundTheme();
        highScore = userSettings.getInt("highScore", 0);
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // Stopping the activity abandons the current round, with any pattern steps still queued,
        // and then saves score, level and pattern if saving is enabled.
        countDownTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        resetButtons();
        playingGame = false;
        playingPattern = false;
        saveGame();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        soundPool.release();
    }
    ////////////////////////////////////////////

	/**
	 * Asks the launcher to add a home screen shortcut for this activity
	 */
	private void addShortcut() {
	    //Adding shortcut for MainActivity on Home screen
	    Intent shortcutIntent = new Intent();
	    shortcutIntent.setClassName("com.cytavo.memrytestpattern", "com.cytavo.memrytestpattern.MemryTestPattern");
	    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    shortcutIntent.setAction(Intent.ACTION_MAIN);

	    Intent addIntent = new Intent();
	    addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
	    addIntent.putExtra("android.intent.extra.shortcut.NAME", "Memry");
	    addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getBaseContext(), R.drawable.ic_testpattern_launcher));
	    // Asks the launcher not to add a second copy of the shortcut.
	    addIntent.putExtra("duplicate", false);  //don't duplicate if it's already there
	    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	    getBaseContext().sendBroadcast(addIntent);
	}
}
