/*
 * Shows the title menu over a level that plays itself in the background, and starts the other
 * screens from its buttons. onCreate picks the full or demo layout from the version in the
 * launching intent, stores that version and any missing default settings in the settings database,
 * then setupBG builds the background level, its controller and its input. setupBG registers this
 * activity with the level view's updater, so update() later wires the menu buttons and closes the
 * screen if the level reports a quit. The pause, resume and stop callbacks pause, restart or stop
 * the level view and input together.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import uk.co.valnotec.core_lib.IUpdateable;
import uk.co.valnotec.core_lib.InputProvider;
import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.core_lib.NullNommer;
import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.DemoController;
import uk.co.valnotec.kaptilo_lib.IController;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.LevelUtils;
import uk.co.valnotec.kaptilo_lib.LevelView;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;

public class TitleScreen extends Activity implements IUpdateable{

	private static final String LOGTAG = "TitleScreen"; 

	/**
	 * The same instance is given to the InputProvider and to the LevelView in setupBG.
	 */
	private NullNommer nommer;
	private IController controller;
	private LevelData levelData;
	private String levelString;
	private InputProvider input;
	private LevelView levelView;
	
	/**
	 * Set the first time update() finds the view ready, so later calls do not register the
	 * listeners again.
	 */
	private boolean hasSetButtonListeners = false;

	/**
	 * Compared with FULL_VERSION to choose the layout and with DEMO_VERSION to choose where level
	 * select leads.
	 */
	private String version;
	private DatabaseManager dbManager;
	private SettingsDatabase settingsDB;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.version = this.getIntent().getStringExtra(Constants.GAME_VERSION);
		
		// Any version string other than FULL_VERSION gets the demo layout with its buy button.
		if (this.version.equals(Constants.FULL_VERSION)){
			setContentView(R.layout.title_screen);
		}
		else{
			setContentView(R.layout.demo_title_screen);
			
			final Button buyFullButton = (Button) this.findViewById(R.id.discount_button);
			buyFullButton.setVisibility(View.VISIBLE);
			buyFullButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(final View v) {
					// Opens the full game's store page through ACTION_VIEW.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=uk.co.valnotec.kaptilo"));
					TitleScreen.this.startActivity(browserIntent);
				}
			});
		}
		
		this.dbManager = new DatabaseManager(this);
		this.settingsDB = new SettingsDatabase(this.dbManager);
		// Stored so that screens opened later, such as WinScreen, can tell the demo from the full
		// game without this intent extra.
		this.settingsDB.set(Constants.GAME_VERSION, this.version);
		
		this.defaultSettings();
		
		MusicPlayer.InitMusicPlayers(this.getAssets());

		// Must run in onCreate, because onPause, onResume and onStop use levelView and input,
		// which only setupBG creates.
		this.setupBG();		
	}

	@Override
	public void onPause(){
		super.onPause();
		
		this.levelView.pause();
		this.input.stop();
	}

	@Override
	public void onResume(){
		super.onResume();

		// When the manager reports the database dropped, the defaults are written again before the
		// view restarts.
		if (this.dbManager.hasBeenDropped()){
			this.defaultSettings();
		}

		this.levelView.resume();
		this.input.start();
	}

	@Override
	public void onStop(){
		this.levelView.stop();
		this.input.stop();
		super.onStop();
	}

	@Override
	public void onDestroy(){
		
		super.onDestroy();
	}

	/**
	 * Each of the five settings gets its default only when it reads back as an empty string, so
	 * values already stored are kept. Example: an unset CONTROL_METHOD becomes SWIPE_N_TAP, and a
	 * stored one is left alone.
	 */
	private void defaultSettings() {
		if (this.settingsDB.get(Constants.CONTROL_METHOD).equals("")){
			this.settingsDB.set(Constants.CONTROL_METHOD, Constants.SWIPE_N_TAP);	
		}
		
		if (this.settingsDB.get(Constants.TILT_SENSITIVITY).equals("")){
			this.settingsDB.set(Constants.TILT_SENSITIVITY, Constants.TILT_MEDIUM_SENSITIVITY);
		}
		
		if (this.settingsDB.get(Constants.VIBRATE_SETTING).equals("")){
			this.settingsDB.set(Constants.VIBRATE_SETTING, Constants.VIBRATE_ON);
		}
		
		if (this.settingsDB.get(Constants.SFX_SETTING).equals("")){
			this.settingsDB.set(Constants.SFX_SETTING, Constants.SFX_ON);
		}
		
		if (this.settingsDB.get(Constants.MUSIC_SETTING).equals("")){
			this.settingsDB.set(Constants.MUSIC_SETTING, Constants.MUSIC_ON);
		}
	}

	private void setButtonListeners() {
		final Button levelSelectButton = (Button)this.findViewById(R.id.level_select_button);
		levelSelectButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(final View v) {
				// The demo skips world selection and opens level select for world 0, with request
				// code 1. Any other version opens WorldSelect.
				if (TitleScreen.this.version.equals(Constants.DEMO_VERSION)){
					final Intent startWorldIntent = new Intent(TitleScreen.this, LevelSelect.class);
					startWorldIntent.putExtra(Constants.WORLD_ID, 0);
					startActivityForResult(startWorldIntent, 1);
				}
				else{
					final Intent goLevelSelectIntent = new Intent(TitleScreen.this, WorldSelect.class);
					TitleScreen.this.startActivity(goLevelSelectIntent);
				}
			}
		});
		
		final Button settingsButton = (Button)this.findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(final View v) {
				final Intent goSettingsIntent = new Intent(TitleScreen.this, SettingsScreen.class);
				TitleScreen.this.startActivity(goSettingsIntent);
			}
		});
		
		final Button creditsButton = (Button)this.findViewById(R.id.credits_button);
		creditsButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(final View v) {
				final Intent goCreditsIntent = new Intent(TitleScreen.this, CreditsScreen.class);
				TitleScreen.this.startActivity(goCreditsIntent);
			}
		});
	}
	
	/**
	 * Builds the self-playing backdrop. The title_screen level is read from the screen_levels
	 * assets, its main character is set to null, and a DemoController moves the characters taken
	 * from levelData.
	 */
	private void setupBG(){
		this.levelString = LevelUtils.getLevelString("title_screen", "screen_levels", this.getAssets());
		this.levelData = new LevelData(this.levelString, null, this, null, false, false);
		this.levelData.setMainMan(null);

		this.controller = new DemoController(this.levelData.getCharacters(), this.levelData.getMainMan());

		this.nommer = new NullNommer();
		this.input = new InputProvider(this, this.nommer);

	
		// Both layouts chosen in onCreate must contain levelview, because the result is used
		// without a null check.
		this.levelView = (LevelView)this.findViewById( R.id.levelview );
		this.levelView.init(this.levelData, this.nommer, this.controller, false);
		// This registration is what makes update() run.
		this.levelView.getUpdater().addUpdateable(this);
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Called through the updater registered in setupBG; delta is not used.
	 */
	public void update(final float delta) {
		// the menu buttons are only wired up once the background level is ready
		if (this.levelView.ready()  && !this.hasSetButtonListeners ){
			this.hasSetButtonListeners = true;
			this.setButtonListeners();
		}
		
		// Closes the title screen once the background level reports that the user quit.
		if(this.levelData.didUserQuit()){
			this.finish();
		}
	}
}
