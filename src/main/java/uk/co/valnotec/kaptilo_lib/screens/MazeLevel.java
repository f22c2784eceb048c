/*
 * Plays one maze level as an Android screen, taking the level id from the launching intent.
 * onCreate loads that level's record and its asset text, reads the stored settings and builds
 * LevelData, a Controller and an InputProvider, hands them to LevelView, and registers itself so
 * update runs on each tick of the view's updater. update refreshes the score and timer, starts
 * input once the view is ready, opens the hint and restart-hint dialogs, and when the level ends
 * sets the activity result and finishes. Three flags mark open dialogs: update pauses the updater
 * while any is set, and each dialog's dismiss listener unpauses only when all three are clear.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.valnotec.core_lib.IUpdateable;
import uk.co.valnotec.core_lib.InputProvider;
import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.Controller;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.LevelUtils;
import uk.co.valnotec.kaptilo_lib.LevelView;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.characters.Character;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;
import uk.co.valnotec.kaptilo_lib.widgets.CloudDialog;

public class MazeLevel extends Activity implements IUpdateable {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int SHOW_SETTINGS = 1;
	public static final int SHOW_HINT = 2;
	public static final int SHOW_RESTART_HINT = 3;
	private SettingsDatabase settingsDB;
	private LevelView levelView;
	private Controller controller;
	private DatabaseManager dbmanager;
	private LevelDatabase2 levelDB;
	private String levelString;
	private LevelData levelData;
	private Level2 level;
	private final String LOGTAG = "Maze Level";
	private InputProvider input;
	/**
	 * Set just before update finishes the activity at the level's end, so onStop does not then put
	 * a cancelled result.
	 */
	private boolean resultHasBeenSet = false;
	private boolean hintBeingShown;
	private boolean settingsBeingShown;
	private boolean restartHintBeingShown;
	private TextView scoreView;
	private TextView timerView;
	/**
	 * Elapsed seconds, summed from deltaTime in update while timer_state is RUNNING; sent as the
	 * level time on a win.
	 */
	private float timer = 0;
	/**
	 * Reused for the "filled/size" text so the per-tick score update does not build a new builder
	 * each time.
	 */
	private StringBuilder scoreString;
	private boolean sfxShouldPlay;
	private boolean vibrateOn;
	private boolean musicShouldPlay;

	private MusicPlayer music;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.maze_level);
		Intent intent = getIntent();
		String levelId = intent.getStringExtra(Constants.LEVEL_ID);

		dbmanager = new DatabaseManager(this);
		levelDB = new LevelDatabase2(dbmanager);
		settingsDB = new SettingsDatabase(dbmanager);

		level = levelDB.getById(levelId);
		// getById's result is dereferenced with no check, so the intent's LEVEL_ID must match a
		// stored level.
		levelString = LevelUtils.getLevelString(level.fileName, getAssets());

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		boolean vibrate_on = settingsDB.get(Constants.VIBRATE_SETTING).equals(
				Constants.VIBRATE_ON);
		boolean sfx_on = settingsDB.get(Constants.SFX_SETTING).equals(Constants.SFX_ON);
		
		levelData = new LevelData(levelString, level, this, vibrator,
				vibrate_on, sfx_on);

		String control_type = settingsDB.get(Constants.CONTROL_METHOD);
		// The winnability check runs only while RESTART_HINT_SHOWN is unset; update sets it the
		// first time the level becomes unwinnable, so the restart hint appears at most once across
		// all levels.
		levelData.setShouldCheckWinnability(!settingsDB.getBool(Constants.RESTART_HINT_SHOWN));
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		controller = new Controller(levelData.getCharacters(),
				levelData.getMainMan(), control_type, vibrator,
				metrics.densityDpi, settingsDB.get(Constants.TILT_SENSITIVITY));
		
		input = new InputProvider(this, controller);

		// Only the finger-follow control method asks the view to draw the finger.
		boolean drawFinger = false;
		if (settingsDB.get(Constants.CONTROL_METHOD).equals(Constants.FINGER_FOLLOW)) {
			drawFinger = true;
		}

		levelView = (LevelView) findViewById(R.id.mazelevelview);
		levelView.init(levelData, controller, controller, drawFinger);
		
		// From here on, update is driven by the view's updater, so levelView.init has to come
		// before this call.
		levelView.getUpdater().addUpdateable(this);

		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setupButtons();
		setupScore();

		musicShouldPlay = settingsDB.get(Constants.MUSIC_SETTING).equals(Constants.MUSIC_ON);
		music = MusicPlayer.GetMusicPlayer("music/kaptilo.ogg");
		music.setVolume(0.95f);
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void setupScore() {
		scoreView = (TextView) findViewById(R.id.level_score);
		scoreString = new StringBuilder(10);
		timerView = (TextView) findViewById(R.id.level_timer);
		
		// The timer and its icon stay hidden until the level has once been fully completed; the
		// timer still counts and is still reported.
		if (!level.full_completed) {
			timerView.setVisibility(View.INVISIBLE);
			ImageView timerIcon = (ImageView) findViewById(R.id.timer_icon);
			timerIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void setupButtons() {
		ImageButton menuButton = (ImageButton) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(SHOW_SETTINGS);
				settingsBeingShown = true;
			}
		});

		ImageButton hintButton = (ImageButton) findViewById(R.id.hint_button);
		// A null or empty hint hides the button rather than opening an empty dialog.
		if (level.hint != null && !level.hint.equals("")) {
			hintButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(SHOW_HINT);
					hintBeingShown = true;
				}
			});
		} else {
			hintButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		levelView.pause();
		input.stop();
		music.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Music, sound and vibrate settings are reread on each resume because the pause menu can
		// open SettingsScreen over this activity.
		musicShouldPlay = settingsDB.get(Constants.MUSIC_SETTING).equals(Constants.MUSIC_ON);
		if (musicShouldPlay)
			music.play();
		else
			music.pause();

		sfxShouldPlay = settingsDB.get(Constants.SFX_SETTING).equals(Constants.SFX_ON);
		levelData.turnSFXOn(sfxShouldPlay);
		
		vibrateOn = settingsDB.get(Constants.VIBRATE_SETTING).equals(Constants.VIBRATE_ON);
		levelData.turnVibrateOn(vibrateOn);
		
		levelView.resume();
		// If the view is not ready yet, input stays stopped and update starts it on the first
		// ready tick.
		if (levelView.ready())
			input.start();
		else
			input.stop();
	}

	@Override
	public void onStop() {
		levelView.stop();
		input.stop();
		music.pause();

		// Leaving without reaching the level's end, for example via the home key, reports a
		// cancelled, not-won result.
		if (!resultHasBeenSet) {
			Intent result = new Intent();
			result.putExtra(Constants.HAS_WON, false);
			setResult(Activity.RESULT_CANCELED, result);
		}

		super.onStop();
	}

	/**
	 * Timer states; STOPPED is set once the level has ended so the time stops growing.
	 */
	private final int WAITING_TO_START = 0;
	private final int RUNNING = 1;
	private final int STOPPED = 3;
	private int timer_state = WAITING_TO_START;
	/**
	 * Posted through runOnUiThread because update runs on the updater's thread and views may only
	 * be changed on the UI thread.
	 */
	private Runnable scoreTextUpdater = new Runnable() {
		@Override
		public void run() {
			scoreString.setLength(0);
			scoreString.append(levelData.blocksFilled());
			scoreString.append("/");
			scoreString.append(levelData.getLevelSize());
			scoreView.setText(scoreString.toString());

			timerView.setText(String.format("%.1f", timer));
			Character man = levelData.getMainMan();
			// The hint opens once, when the main character's floored position equals the stored
			// hint cell: position (3.7, 5.2) floors to (3, 5) and matches hintX 3, hintY 5.
			// hintShown is saved so it never fires again.
			if (!level.hintShown
					&& Math.floor(man.getPosition().X) == level.hintX
					&& Math.floor(man.getPosition().Y) == level.hintY) {
				showDialog(SHOW_HINT);
				hintBeingShown = true;
				level.hintShown = true;
				level.updateToDB();
			}
		}
	};

	@Override
	public void update(float deltaTime) {
		// The flags are set just after showDialog is called, so the updater may run another tick
		// before it pauses here.
		if (hintBeingShown || settingsBeingShown || restartHintBeingShown) {
			levelView.getUpdater().pause();
		}

		runOnUiThread(scoreTextUpdater);
		
		// timer_state keeps this from running again, so input starts and the timer resets only on
		// the first ready tick.
		if (levelView.ready() && timer_state == WAITING_TO_START) {
			input.start();
			timer_state = RUNNING;
			timer = 0;
		}

		if(timer_state == RUNNING) {
			timer += deltaTime;
		}
		
		// Turning the check off right away keeps later ticks from queuing the restart dialog
		// again.
		if (!levelData.canWin()) {
			settingsDB.set(Constants.RESTART_HINT_SHOWN, true);
			levelData.setShouldCheckWinnability(false);
			runOnUiThread(new Runnable() {
				public void run() 
				{
					showDialog(SHOW_RESTART_HINT);
					restartHintBeingShown = true;
				}
			});
		}
		
		// notifyEnd is sent on every tick after the end; the result is built and the screen
		// finished only once the view reports readyToEnd. On a loss no result is put here, and
		// resultHasBeenSet also keeps onStop from putting one.
		if (levelData.hasEnded()) {
			timer_state = STOPPED;
			levelView.notifyEnd();
			if (levelView.readyToEnd()) {
				for (Character bob : levelData.getCharacters()) {
					bob.stop();
				}
				Intent result = new Intent();
				if (levelData.hasWon()) {
					result.putExtra(Constants.HAS_WON, true);
					result.putExtra(Constants.BLOCKS_FILLED, levelData.blocksFilled());
					result.putExtra(Constants.LEVEL_SIZE, levelData.getLevelSize());
					result.putExtra(Constants.GOT_ALL_BLOCKS, levelData.gotAllBlocks());
					result.putExtra(Constants.TIME, timer);
					result.putExtra(Constants.LEVEL_ID, level.feintId);
					setResult(Activity.RESULT_OK, result);
				}
				resultHasBeenSet = true;
				MazeLevel.this.finish();
			}
		}

		// Checked each tick so that music still starts when the player finishes preparing after
		// onResume, or has stopped playing.
		if (musicShouldPlay && music.isPrepared()) {
			if (!music.isPlaying()) {
				music.play();
			}
		}
	}

	/**
	 * Pause menu: Restart returns REPEAT_LEVEL_PLEASE with the level's feintId, Settings opens
	 * SettingsScreen in in-game mode and closes the dialog, Quit returns QUIT_LEVEL_PLEASE, Cancel
	 * just closes it.
	 */
	private Dialog makeSettingsDialog() {
		CloudDialog.Builder builder = new CloudDialog.Builder(this);
		builder.setTitle("PAUSED")
				.setMessage("We're just taking a little breather here.")
				.setCancelable(true)
				.setVerticalButtons()
				.setPositiveButton("Restart",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent result = new Intent();
								result.putExtra(Constants.REPEAT_LEVEL_PLEASE, true);
								result.putExtra(Constants.LEVEL_ID, level.feintId);
								setResult(Activity.RESULT_OK, result);
								MazeLevel.this.finish();
							}
						})
				.setNeutralButton1("Settings",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent goSettingsIntent = new Intent(MazeLevel.this, SettingsScreen.class);
								goSettingsIntent.putExtra(Constants.SHOW_SETTINGS_INGAME, true);
								MazeLevel.this.startActivity(goSettingsIntent);
								dialog.cancel();
							}
						})
				.setNeutralButton2("Quit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent result = new Intent();
								result.putExtra(Constants.QUIT_LEVEL_PLEASE, true);
								setResult(Activity.RESULT_OK, result);
								MazeLevel.this.finish();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		CloudDialog alert = builder.create();
		// Clears only this dialog's flag; the updater resumes only if no other dialog is still
		// marked open.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				settingsBeingShown = false;
				if (!hintBeingShown && !settingsBeingShown && !restartHintBeingShown) {
					levelView.getUpdater().unpause();
				}
			}
		});

		return alert;
	}

	/**
	 * The message is taken from level.hint when the dialog is built.
	 */
	private Dialog makeHintDialog() {
		CloudDialog.Builder builder = new CloudDialog.Builder(this);
		builder.setTitle("A LITTLE HELP?")
				.setMessage(level.hint)
				.setCancelable(true)
				.setNegativeButton(
						"Got it",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		CloudDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				hintBeingShown = false;
				if (!hintBeingShown && !settingsBeingShown && !restartHintBeingShown) {
					levelView.getUpdater().unpause();
				}
			}
		});
		return alert;
	}

	private Dialog makeRestartHintDialog() {
		CloudDialog.Builder builder = new CloudDialog.Builder(this);
		builder.setTitle("OH DEAR!")
				.setMessage(
						"Looks like you're cornered. "
						+ "You can't finish the level but touch the cog symbol above to try again.")
				.setCancelable(true)
				.setNegativeButton(
						"Got it",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		CloudDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				restartHintBeingShown = false;
				if (!hintBeingShown && !settingsBeingShown && !restartHintBeingShown) {
					levelView.getUpdater().unpause();
				}
			}
		});
		return alert;
	}

	/**
	 * The Activity's showDialog calls this only the first time each id is shown and reuses that
	 * dialog later, so the callers set the open flags themselves rather than relying on this
	 * method.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == SHOW_SETTINGS) {
			dialog = makeSettingsDialog();
		} else if (id == SHOW_HINT) {
			hintBeingShown = true;
			dialog = makeHintDialog();
		} else if (id == SHOW_RESTART_HINT) {
			restartHintBeingShown = true;
			dialog = makeRestartHintDialog();
		}
		return dialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;

		// A menu key press opens the pause menu and is consumed; every other key event goes to the
		// default dispatch.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			showDialog(SHOW_SETTINGS);
			settingsBeingShown = true;
			handled = true;
		}

		if (!handled) {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
