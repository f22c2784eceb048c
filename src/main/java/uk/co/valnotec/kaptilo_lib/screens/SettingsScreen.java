/*
 * Shows a settings screen whose buttons each cycle through a fixed set of stored values for one
 * setting key, saving each choice to SettingsDatabase at once through SwapperButtonListener. When
 * started with SHOW_SETTINGS_INGAME set, as the maze level's pause menu does, the clear-data,
 * control-method and tilt-sensitivity controls are hidden. Changing the control method also shows
 * or hides the tilt-sensitivity section through a map of actions keyed by method. A touch listener
 * on the parent view releases the pressed look of every button when a touch ends.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.DoSomething;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;
import uk.co.valnotec.kaptilo_lib.widgets.CustomDrawableButton;

public class SettingsScreen extends Activity {
	private SettingsDatabase settingsDb;
	private LevelDatabase2 levelDb;
	private DatabaseManager dbManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);
		
		dbManager = new DatabaseManager(this);
		settingsDb = new SettingsDatabase(dbManager);
		levelDb = new LevelDatabase2(dbManager);
		
		Intent data = this.getIntent();
		// Defaults to false, so the full screen is shown when the extra is absent.
		boolean showInGameSettings = data.getBooleanExtra(Constants.SHOW_SETTINGS_INGAME, false);
		
		final Button clearDataButton = (Button) this.findViewById(R.id.clearDataButton);
		final View clearDataHeader = findViewById(R.id.clearDataHeader);
		if (showInGameSettings) {
			clearDataButton.setVisibility(View.GONE);
			clearDataHeader.setVisibility(View.GONE);
		} else {
			clearDataButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dbManager.dropDB();
					Toast.makeText(SettingsScreen.this, "User data cleared.", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		final Button unlockLevelsButton = (Button) this.findViewById(R.id.unlockButton);
		unlockLevelsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				levelDb.unlockAllLevels();
			}
		});
		
		final Button completeLevelsButton = (Button) this.findViewById(R.id.completeButton);
		completeLevelsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				levelDb.completeAllLevels();
			}
		});
		
		final View tiltSensitivityHeader = findViewById(R.id.tilt_sensitivity_title);
		final View tiltSensitivityContent = findViewById(R.id.tilt_sensitivity_content);
		final View controlContent = findViewById(R.id.control_content);
		final View controlMethodHeading = findViewById(R.id.controlHeading);
		final Button controlMethodButton = (Button) this.findViewById(R.id.controlButton);
		if (showInGameSettings) {
			tiltSensitivityHeader.setVisibility(View.GONE);
			tiltSensitivityContent.setVisibility(View.GONE);
			controlContent.setVisibility(View.GONE);
			controlMethodHeading.setVisibility(View.GONE);
			controlMethodButton.setVisibility(View.GONE);
		} else {
			// Labels keyed by stored values; with a HashMap, the order SwapperButtonListener
			// cycles through is the map's iteration order, not the order of insertion.
			HashMap<String, String> controlMethodOptionsMap = new HashMap<String, String>();
			controlMethodOptionsMap.put(Constants.SWIPE_N_TAP, "Swipe");
			controlMethodOptionsMap.put(Constants.TILT_N_TAP, "Tilt");

			// Run by SwapperButtonListener after it moves to a method, so the tilt section follows
			// the choice at once.
			HashMap<String, DoSomething> controlActions = new HashMap<String, DoSomething>();
			controlActions.put(Constants.SWIPE_N_TAP, new DoSomething(){
				@Override
				public void doSomething() {
					tiltSensitivityHeader.setVisibility(View.GONE);
					tiltSensitivityContent.setVisibility(View.GONE);
				}
			});
			controlActions.put(Constants.TILT_N_TAP, new DoSomething(){
				@Override
				public void doSomething() {
					tiltSensitivityHeader.setVisibility(View.VISIBLE);
					tiltSensitivityContent.setVisibility(View.VISIBLE);
				}
			});

			String currentControlMethod = settingsDb.get(Constants.CONTROL_METHOD);

			controlMethodButton.setOnClickListener(new SwapperButtonListener(
					controlMethodOptionsMap, currentControlMethod,
					Constants.CONTROL_METHOD, controlActions));
			controlMethodButton.setText(controlMethodOptionsMap.get(currentControlMethod));

			// Applies the same visibility once for the stored method; a value matching neither key
			// leaves the section as laid out.
			if (currentControlMethod.equals(Constants.SWIPE_N_TAP)) {
				tiltSensitivityHeader.setVisibility(View.GONE);
				tiltSensitivityContent.setVisibility(View.GONE);
			} else if (currentControlMethod.equals(Constants.TILT_N_TAP)) {
				tiltSensitivityHeader.setVisibility(View.VISIBLE);
				tiltSensitivityContent.setVisibility(View.VISIBLE);
			}
		}
		
		final Button tiltSensitivityButton = (Button) this.findViewById(R.id.tilt_sensitivity);
		if (showInGameSettings) {
			tiltSensitivityButton.setVisibility(View.GONE);
		} else {
			// A TreeMap iterates keys in sorted string order, so the button cycles in the sorted
			// order of the sensitivity constant strings, not Low, Medium, High as inserted.
			TreeMap<String, String> tiltSensitivityOptionsMap = new TreeMap<String, String>();
			tiltSensitivityOptionsMap.put(Constants.TILT_LOW_SENSITIVITY, "Low");
			tiltSensitivityOptionsMap.put(Constants.TILT_MEDIUM_SENSITIVITY, "Medium");
			tiltSensitivityOptionsMap.put(Constants.TILT_HIGH_SENSITIVITY, "High");

			String currentSensitivity = settingsDb.get(Constants.TILT_SENSITIVITY);

			tiltSensitivityButton.setOnClickListener(new SwapperButtonListener(
					tiltSensitivityOptionsMap, currentSensitivity, Constants.TILT_SENSITIVITY));
			tiltSensitivityButton.setText(tiltSensitivityOptionsMap.get(currentSensitivity));
		}

		final Button vibrateButton = (Button) this.findViewById(R.id.vibrationsButton);
		// With two entries each click toggles between them, whatever the map's order.
		HashMap<String, String> vibrateOptions = new HashMap<String, String>();
		vibrateOptions.put(Constants.VIBRATE_ON, "On");
		vibrateOptions.put(Constants.VIBRATE_OFF, "Off");
		String currentVibrateSetting = settingsDb.get(Constants.VIBRATE_SETTING);
		vibrateButton.setOnClickListener(new SwapperButtonListener(vibrateOptions, currentVibrateSetting, Constants.VIBRATE_SETTING));
		vibrateButton.setText(vibrateOptions.get(currentVibrateSetting));
		
		final Button musicButton = (Button) this.findViewById(R.id.musicButton);
		HashMap<String, String> musicOptions = new HashMap<String, String>();
		musicOptions.put(Constants.MUSIC_ON, "Music: On");
		musicOptions.put(Constants.MUSIC_OFF, "Music: Off");
		String currentMusicSetting = settingsDb.get(Constants.MUSIC_SETTING);
		musicButton.setOnClickListener(new SwapperButtonListener(musicOptions, currentMusicSetting, Constants.MUSIC_SETTING));
		musicButton.setText(musicOptions.get(currentMusicSetting));
		
		final Button sfxButton = (Button) this.findViewById(R.id.sfxButton);
		HashMap<String, String> sfxOptions = new HashMap<String, String>();
		sfxOptions.put(Constants.SFX_ON, "Sounds: On");
		sfxOptions.put(Constants.SFX_OFF, "Sounds: Off");
		String currentSfxSetting = settingsDb.get(Constants.SFX_SETTING);
		sfxButton.setOnClickListener(new SwapperButtonListener(sfxOptions, currentSfxSetting, Constants.SFX_SETTING));
		sfxButton.setText(sfxOptions.get(currentSfxSetting));
		
		View parent = findViewById(R.id.settings_parent);
		parent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					((CustomDrawableButton) clearDataButton).unpress();
					((CustomDrawableButton) controlMethodButton).unpress();
					((CustomDrawableButton) tiltSensitivityButton).unpress();
					((CustomDrawableButton) completeLevelsButton).unpress();
					((CustomDrawableButton) unlockLevelsButton).unpress();
					((CustomDrawableButton) vibrateButton).unpress();
					((CustomDrawableButton) musicButton).unpress();
					((CustomDrawableButton) sfxButton).unpress();
					break;
				}
				return false;
			}
		});
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Holds the current stored value for one setting key; each click moves to the next key of
	 * options, wrapping to the first, runs any action for it, stores it and shows its label.
	 */
	class SwapperButtonListener implements View.OnClickListener {
		Map<String, String> options;
		String current;
		private final String dbKey;
		/**
		 * Left null by the three-argument constructor, which onClick checks before running an
		 * action.
		 */
		private Map<String, DoSomething> functions;

		public SwapperButtonListener(Map<String, String> options,
				String starting, String dbKey) {
			this.options = options;
			this.current = starting;
			this.dbKey = dbKey;
		}

		public SwapperButtonListener(Map<String, String> options,
				String starting, String dbKey, Map<String, DoSomething> functions) {
			this.options = options;
			this.current = starting;
			this.dbKey = dbKey;
			this.functions = functions;
		}

		@Override
		public void onClick(View view) {
			boolean foundKey = false;
			String newCurrent;
			Set<String> keys = options.keySet();
			// Starting at the first key gives the wrap-around: with keys [A, B, C], current C sets
			// foundKey only as the loop ends, so A is kept; current B yields C; a current matching
			// no key also yields A.
			newCurrent = (String) keys.toArray()[0];
			for (String key : keys) {
				if (foundKey) {
					newCurrent = key;
					break;
				}
				if (key.equals(current)) {
					foundKey = true;
				}
			}
			current = newCurrent;
			
			// Runs after current is updated, so the action is that of the newly chosen value.
			if (functions != null && functions.containsKey(current)) {
				functions.get(current).doSomething();
			}

			// Written at once; the maze level rereads these settings when it resumes.
			settingsDb.set(dbKey, current);
			((TextView) view).setText(options.get(current));
		}
	}
}
