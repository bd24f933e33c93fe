/*
 * Settings screen that loads each option from the private "userSettings" preferences, shows it in
 * a widget, and writes every later change straight back. onCreate restores the high score,
 * save-game flag, sound theme, speed, time and starting level, then attaches listeners that call
 * the same private setters. Each setter both updates its label and commits its key, so the setters
 * and onCreate share the three label fields and the preference file. The labels must be looked up
 * before the first setter call. onClick resets the stored high score to zero.
 */
package com.cytavo.memrytestpattern;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class Settings extends Activity implements View.OnClickListener {
	
	/**
	 * Assigned in onCreate just before each matching setter first runs; the setters dereference
	 * them, so calling setSpeed, setTime or setLevel earlier would throw a NullPointerException.
	 */
	TextView speedBarValue, timeBarValue, levelBarValue;
	
	// Credits for sound themes
	final String[] soundThemeCredit = {"Acoustic folk guitar with a beatnik edge courtesy of R. K. Fenwick", "Singing to warm baguettes in the window of a Parisian bakery courtesy of the mysterious Z. Q. V.", "Power chords on a Gibson SG and B.C. Rich courtesy of R. K. Fenwick", "Spacey sounds of a B.C. Rich with tremolo and heavy distortion courtesy of R. K. Fenwick", "Saxaphone stylings courtesy of R. K. Fenwick", "Darkest jungle calls to a friendly witch doctor courtesy of the always mysterious Z. Q. V.", "Wooden recorder and saxaphone mouthpiece courtesy of R. K. Fenwick", "8 bit style sound effects courtesy of http://rpg.hamsterrepublic.com/ohrrpgce/Free_Sound_Effects"};
	
    /**
     * Opening the screen also rewrites speed, time and startingLevel, because each initial setter
     * call commits the bar's current progress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
        // Retrieve user's settings from stored preferences
        SharedPreferences userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);

        // Initialize reset button to clear high score
        Button highScoreReset = (Button)findViewById(R.id.high_score_reset);
        highScoreReset.setOnClickListener(this);

        // Retrieve high score from stored preferences
        int highScore = userSettings.getInt("highScore", 0);
        // Ranks go in bands 15000 wide; for example, 32000 fails the first two tests and lands in
        // 30000–44999, giving "Expert". The empty rating is never shown, because the branch below
        // drops the rank whenever the score is not above zero.
        String rating = "";
        if (highScore > 0 && highScore < 15000) { rating = "Novice"; }
        else if (highScore >= 15000 && highScore < 30000) { rating = "Advanced"; }
        else if (highScore >= 30000 && highScore < 45000) { rating = "Expert"; }
        else if (highScore >= 45000 && highScore < 60000) { rating = "Genius"; }
        else if (highScore >= 60000 && highScore < 75000) { rating = "Super Genius"; }
        else if (highScore >= 75000) { rating = "The Greatest"; }
        
        // A zero or missing score, which defaults to 0, shows "High Score: 0" without a rank.
        if (highScore > 0) {
        	((TextView)findViewById(R.id.high_score_display)).setText("High Score: " + highScore + "\nRank: " + rating);
        } else {
        	((TextView)findViewById(R.id.high_score_display)).setText("High Score: 0");
        }
        
        // Set save game checkbox
        final CheckBox saveCheckBox = (CheckBox)findViewById(R.id.save_game_checkbox);
        // Defaults to false when the key has never been stored.
        boolean saveGame = userSettings.getBoolean("saveGame", false);
        saveCheckBox.setChecked(saveGame);

        // The listener is attached after setChecked, so restoring the saved state does not itself
        // trigger a write.
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        	  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
        	    // Store save game on set
        		SharedPreferences userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);
                SharedPreferences.Editor edit = userSettings.edit();
              	edit.putBoolean("saveGame", isChecked);
               	edit.commit();
        	  }
        	});
        
        // Set sound theme listing for list selector
        final Spinner soundTheme = (Spinner)findViewById(R.id.sound_spinner);
        // Spinner positions are used as indexes into soundThemeCredit. The resource list must
        // match that array's order, and must be no longer than it, or setSoundTheme throws
        // ArrayIndexOutOfBoundsException.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sound_theme_list, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        soundTheme.setAdapter(adapter); 
        soundTheme.setSelection(userSettings.getInt("soundTheme", 0));
        soundTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		setSoundTheme(pos);
        	  }
        	  public void onNothingSelected(AdapterView<?> parent) {
        	    // Do nothing on empty
        	  }
        	});
        
        TextView soundCredit = (TextView)findViewById(R.id.sound_credit);
		// A stored theme of 0, which is also the default, shows the first credit.
		soundCredit.setText(soundThemeCredit[userSettings.getInt("soundTheme", 0)]);
        
        // Set speed seek bar and default values
        SeekBar speedBar = (SeekBar)findViewById(R.id.speed_bar);
        speedBarValue = (TextView)findViewById(R.id.speed_display);
        // The default of 200 lands in the "Medium" bucket of setSpeed.
        speedBar.setProgress(userSettings.getInt("speed", 200));
        // Reads the progress back from the bar instead of reusing the stored int, so the label and
        // the stored value reflect whatever the bar actually accepted.
        setSpeed(speedBar.getProgress());
        
        // fromUser is ignored, so every progress change, programmatic or dragged, is committed
        // immediately.
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar speedBar, int progress,
					boolean fromUser) {
				setSpeed(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// No action needed
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// No action needed
			}
		});
        
        // Set time seek bar and default values
        SeekBar timeBar = (SeekBar)findViewById(R.id.time_bar);
        timeBarValue = (TextView)findViewById(R.id.time_display);
        // The default is 15 seconds when no time has been stored.
        timeBar.setProgress(userSettings.getInt("time", 15));
        setTime(timeBar.getProgress());
        
        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar timeBar, int progress,
					boolean fromUser) {
				setTime(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// No action needed			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// No action needed	
			}
		});
        
        // Set starting level seek bar and default values
        SeekBar levelBar = (SeekBar)findViewById(R.id.level_bar);
        levelBarValue = (TextView)findViewById(R.id.level_display);
        // The default starting level is 4; the bar can still be dragged to 0, which setLevel lifts
        // to 1.
        levelBar.setProgress(userSettings.getInt("startingLevel", 4));
        setLevel(levelBar.getProgress());
        
        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar levelBar, int progress,
					boolean fromUser) {
				setLevel(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// No action needed			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// No action needed	
			}
		});
    }
    
    /**
     * Rounds progress to the nearest hundred to pick a label. For example, 149 gives 199/100 = 1
     * ("Slow"), while 150 gives 200/100 = 2 ("Medium").
     */
    private void setSpeed(int progress) {
    	// Store user speed selection in stored preferences
		switch ((progress + 50) / 100) {
    		case 0:
    			speedBarValue.setText("Speed: Slowest");
    			break;
    		case 1:
    			speedBarValue.setText("Speed: Slow");
    			break;
    		case 2:
    			speedBarValue.setText("Speed: Medium");
    			break;
    		case 3:
    			speedBarValue.setText("Speed: Fast");
    			break;
    		case 4:
    			speedBarValue.setText("Speed: Fastest");
    			break;
        }
		// The raw progress is stored, not the rounded bucket, so the game receives the exact bar
		// value.
		SharedPreferences userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = userSettings.edit();
        edit.putInt("speed", progress);
       	edit.commit();
    }
    
    private void setTime(int progress) {
    	// The label and the stored value are both the raw progress, with no scaling.
    	timeBarValue.setText("Time: " + progress + " seconds");
    	// Store user time selection in stored preferences
		SharedPreferences userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = userSettings.edit();
        edit.putInt("time", progress);
       	edit.commit();
    }
    
    private void setLevel(int progress) {
    	// Progress 0 is shown and stored as level 1, while the bar itself stays at 0.
    	if (progress < 1) { progress = 1; }
    	levelBarValue.setText("New Game Starting Level: " + progress);
    	// Store user level selection in stored preferences
		SharedPreferences userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = userSettings.edit();
        edit.putInt("startingLevel", progress);
       	edit.commit();
    }
    
    /**
     * position comes straight from the spinner and indexes the credit array, then is stored so
     * onCreate can restore both the selection and the credit.
     */
    private void setSoundTheme(int position) {
        TextView soundCredit = (TextView)findViewById(R.id.sound_credit);
		soundCredit.setText(soundThemeCredit[position]);
		// Store user sound theme selection in stored preferences
		SharedPreferences userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = userSettings.edit();
        edit.putInt("soundTheme", position);
       	edit.commit();
    }
        
	/**
	 * Only the high-score reset button registers this activity as its click listener, so any click
	 * here means a reset.
	 */
	@Override
	public void onClick(View thisView) {
		// Reset high score, set high score field to 0, and set in stored preferences
		((TextView)findViewById(R.id.high_score_display)).setText("High Score: 0");
		// commit writes synchronously and returns a success flag, which is ignored here and in
		// every setter.
		SharedPreferences userSettings = getSharedPreferences("userSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = userSettings.edit();
        edit.putInt("highScore", 0);
       	edit.commit();
    }
    
}
