/*
 * Shows the result of a finished level, marks it completed, builds a score from the lights turned
 * off and the time taken, and sends the player on. Every exit button wraps its step in
 * SubmitScoreClickListener. The step copies the name box into the score, saves the score and the
 * level state, and returns a result intent asking the caller for the menu, a repeat, the next
 * level or the world screen. After the step, the listener posts the score to the leaderboard when
 * logged in. onPause runs the same save if no button has saved yet, and the shared submittedScore
 * flag keeps a score from being written twice. The responder callbacks switch the name box and the
 * feint button between logged-in and logged-out looks.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.DoSomething;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;
import uk.co.valnotec.kaptilo_lib.db.ScoreData2;
import uk.co.valnotec.kaptilo_lib.db.ScoreDatabase2;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;
import uk.co.valnotec.kaptilo_lib.widgets.CloudDialog;
import uk.co.valnotec.kaptilo_lib.widgets.CustomDrawableButton;

public class WinScreen extends Activity implements FeintActivity.FeintActivityResponder{
	/**
	 * Dialog ids for showDialog. onCreateDialog maps NEXT_LEVEL and OFFER_RETRY to this class's
	 * dialogs and passes any other id to feintActivityHelper.
	 */
	private static final int NEXT_LEVEL = 3;
	private static final String LOGTAG = "Win screen";

	private static final int OFFER_RETRY = 4;
	/**
	 * Loaded from levelId. onCreate changes its completed flags, and updateDBFromLevel writes them
	 * back when the screen is left.
	 */
	private Level2 level;
	private String levelId;
	private SettingsDatabase settingsDB;
	private DatabaseManager dbManager;
	private ScoreDatabase2 scoreDB;
	private LevelDatabase2 levelDB;
	private FeintActivity feintActivityHelper;
	private ImageButton feintButton;
	private EditText nameBox;
	/**
	 * Built once in onCreate and used by every exit path; player is taken from nameBox at the
	 * moment of saving.
	 */
	private ScoreData2 score;
	/**
	 * Loaded only when the level has a nextId; makeLevelDialog reads its name and description.
	 */
	private Level2 nextLevel;
	
	/**
	 * Set only when writeScoreToDb succeeds. The button handlers call finish(), which leads to
	 * onPause, and this flag stops the score being saved a second time there, as it stops a button
	 * from saving and sending again a score that onPause has saved.
	 */
	private boolean submittedScore;
	
	/**
	 * One entry is picked at random and upper-cased as the title for a full score; ok_texts is
	 * used when some lights remain.
	 */
	private String[] brill_texts = {
			"Dynamo!",
			"Wizard!",
			"Top Drawer!",
			"Blimey!",
			"Fantastico!",
	};

	private String[] ok_texts = {
			"Not Bad",
			"Satisfactory",
			"OK-ish",
			"Fair Enough",
			"Standard",
	};
	
	/**
	 * Shown when no earlier score gives a name. Tapping the box clears it only while it still
	 * holds exactly this text.
	 */
	private String name_box_prompt = "PLAYER 1";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.game_win);

		// Keeps the soft keyboard closed when the screen opens, even though the screen holds an
		// editable name box.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		
		this.dbManager = new DatabaseManager(this);
		this.scoreDB = new ScoreDatabase2(this.dbManager);
		this.levelDB = new LevelDatabase2(this.dbManager);
		this.settingsDB = new SettingsDatabase(this.dbManager);
		
		// Read from settings, where TitleScreen stores it.
		final boolean demoVersion = this.settingsDB.get(Constants.GAME_VERSION).equals(Constants.DEMO_VERSION);
		
		if (demoVersion){
			final Button buyFullButton = (Button) this.findViewById(R.id.discount_button);
			buyFullButton.setVisibility(View.VISIBLE);
			buyFullButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(final View v) {
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=uk.co.valnotec.kaptilo"));
					WinScreen.this.startActivity(browserIntent);
				}
			});
		}
		
		// This activity implements the responder interface; its callbacks below update nameBox and
		// feintButton.
		this.feintActivityHelper = new FeintActivity(this, this);

		final Intent data = this.getIntent();
		// Missing extras give false and 0, and 0 for the time.
		final boolean gotAllBlocks = data.getBooleanExtra(Constants.GOT_ALL_BLOCKS,false);
		this.levelId = data.getStringExtra(Constants.LEVEL_ID); 
		
		final int blocksFilled = data.getIntExtra(Constants.BLOCKS_FILLED,0);
		final int levelSize = data.getIntExtra(Constants.LEVEL_SIZE, 0);
		final float time = data.getFloatExtra(Constants.TIME, 0);
		
		this.level = this.levelDB.getById(this.levelId);
		
		// The flag is stored before the dialog opens, so later partial finishes skip the hint
		// while the flag stays set.
		if (!gotAllBlocks && !this.settingsDB.getBool(Constants.SHOWN_RETRY_MESSAGE)){
			this.settingsDB.set(Constants.SHOWN_RETRY_MESSAGE, true);
			this.showDialog(OFFER_RETRY);
		}

		// Any finish marks the level completed. full_completed needs every block, and
		// first_complete is true only when this run sets full_completed for the first time.
		this.level.completed = true;

		boolean first_complete = false;
		if (gotAllBlocks){
			if (!this.level.full_completed){
				first_complete = true;
			}
			this.level.full_completed = true;
		}
		
		this.score = new ScoreData2();
		// Fraction of lights turned off times 10000, minus the seconds taken, times 1000, rounded.
		// Example: 50 of 50 in 12s gives (10000 - 12) * 1000 = 9988000, and 25 of 50 in 20s gives
		// (5000 - 20) * 1000 = 4980000.
		this.score.totalScore = Math.round(((float)blocksFilled/levelSize * 10000f - time)*1000f);
		this.score.blocks = blocksFilled;
		this.score.outOf = levelSize;
		this.score.time = time;
		this.score.displayText = this.score.getDisplayText();
		this.score.level = this.level;

		
		// Taken from the counts, not from the GOT_ALL_BLOCKS extra. It chooses the title, the
		// blurb wording, the icon and the sound.
		final boolean fullScore = (this.score.blocks == this.score.outOf);

		final TextView congratulations = (TextView) this.findViewById(R.id.game_won_title);
		// Math.random() is below 1, so the index runs from 0 to length - 1.
		final String congratsMessage = (fullScore) ?
				this.brill_texts[(int)Math.floor(Math.random()*this.brill_texts.length)].toUpperCase() :
					this.ok_texts[(int)Math.floor(Math.random()*this.ok_texts.length)].toUpperCase();
		congratulations.setText(congratsMessage);


		final TextView blurb = (TextView) this.findViewById(R.id.game_won_blurb);

		final SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("You completed ");
		this.addColouredSpan(builder,this.level.name);

		// The time is left out on a first full completion, when the timer-unlock notice is shown
		// instead.
		if (!first_complete){
			builder.append(" in ");
			this.addColouredSpan(builder,String.format("%.2f", time)+"s");
		}
		
		// Example: with 48 of 50 the blurb ends "but only turned off 48/50 lights."
		builder.append( (fullScore ? " and" : " but only")+" turned off ");
		this.addColouredSpan(builder, blocksFilled+"/"+levelSize);
		builder.append(" lights.");
		blurb.setText(builder);

		final View timerUnlock = this.findViewById(R.id.timer_unlock);
		if (first_complete){
			timerUnlock.setVisibility(View.VISIBLE);
		}
		else{
			timerUnlock.setVisibility(View.GONE);
		}

		

		final ImageView win_icon = (ImageView) this.findViewById(R.id.win_icon);
		if (fullScore){
			win_icon.setImageResource(R.drawable.star);
		}
		else{
			win_icon.setImageResource(R.drawable.tick);
		}

		this.feintButton = (ImageButton) this.findViewById(R.id.game_win_feint_button);

		this.nameBox = (EditText)this.findViewById(R.id.game_win_score_name_entry);

		// When logged in, the account name fills and locks the box. Otherwise the box gets the
		// player of the most recent saved score, or the prompt if there is none.
		if (this.feintActivityHelper.openfeintIsGo()){
			this.userLoggedIn(OpenFeint.getCurrentUser());
		}
		else{
			// get a recent score from the db 
			final ScoreData2 recentScore = this.scoreDB.getMostRecent();
			if (recentScore != null){
				this.nameBox.setText(recentScore.player);
			}
			else{
				this.nameBox.setText(this.name_box_prompt);
				this.nameBox.setOnClickListener(new OnClickListener(){
					public void onClick(final View v) {
						final TextView tv = (TextView)v;
						if (tv.getText().toString().equals(WinScreen.this.name_box_prompt) ){
							tv.setText("");
						}
					}
				});
			}
		}
		
		

		this.feintButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				if (WinScreen.this.feintActivityHelper.openfeintIsGo()){
					// removeDialog before showDialog makes onCreateDialog build a new dialog
					// instead of reusing the cached one.
					WinScreen.this.removeDialog(FeintActivity.LOGGED_IN_DIALOG);
					WinScreen.this.showDialog(FeintActivity.LOGGED_IN_DIALOG);
				}
				else{
					WinScreen.this.removeDialog(FeintActivity.LOG_IN_DIALOG);
					WinScreen.this.showDialog(FeintActivity.LOG_IN_DIALOG);
				}
			}
		});

		
		
		final ImageButton menuButton = (ImageButton) this.findViewById(R.id.game_win_menu_button);
		// The result extras tell the caller where to go next; this one asks for the menu.
		menuButton.setOnClickListener(new SubmitScoreClickListener(this.score,this.level,
				new DoSomething(){
					public void doSomething() {
						WinScreen.this.score.player = WinScreen.this.nameBox.getText().toString();
						
						WinScreen.this.writeScoreToDb(WinScreen.this.score);
						
						WinScreen.this.levelDB.updateDBFromLevel(WinScreen.this.level);

						final Intent result = new Intent();
						result.putExtra(Constants.NEXT_LEVEL_PLEASE, false);
						result.putExtra(Constants.LEVEL_ID, WinScreen.this.levelId);
						WinScreen.this.setResult(RESULT_OK, result);
						WinScreen.this.finish();
					}
		}));
		
		final ImageButton repeatButton = (ImageButton) this.findViewById(R.id.game_win_repeat_button);
		// The same save, but the result asks the caller to play this level again.
		repeatButton.setOnClickListener(new SubmitScoreClickListener(this.score,this.level,
				new DoSomething(){
					public void doSomething() {
						WinScreen.this.score.player = WinScreen.this.nameBox.getText().toString();
						
						WinScreen.this.writeScoreToDb(WinScreen.this.score);
						
						WinScreen.this.levelDB.updateDBFromLevel(WinScreen.this.level);
						
						final Intent result = new Intent();
						result.putExtra(Constants.REPEAT_LEVEL_PLEASE, true);
						result.putExtra(Constants.LEVEL_ID, WinScreen.this.levelId);
						WinScreen.this.setResult(RESULT_OK, result);
						WinScreen.this.finish();
					}
		}));
		
		final Button nextButton = (Button) this.findViewById(R.id.game_win_next_level_button);
		// A null or empty nextId means there is no following level. The next button is hidden and
		// the no-more-levels text is shown, with its own message in the demo.
		if (this.level.nextId == null || this.level.nextId.equals("")){
			nextButton.setVisibility(View.GONE);

			final TextView noMore = (TextView)this.findViewById(R.id.no_more_levels);
			if (demoVersion){
				noMore.setText(
						"Well done, you've completed all the levels in the free version. "+
						"For loads more levels take a look at the full version.\n\n"+
						"Well done for finishing though, Kaptilo found it pretty hard "+
						"and he's usually quite good at puzzles. These ones must have "+
						"been extra difficult."
				);
			}
			noMore.setVisibility(View.VISIBLE);
		}
		else{
			this.nextLevel = this.levelDB.getById(this.level.nextId);
			
			// When the next level is in another world, the button saves and asks the caller for
			// the world screen, with no level id.
			if (this.nextLevel.worldId != this.level.worldId){
				nextButton.setText("Next world");
				nextButton.setOnClickListener(new SubmitScoreClickListener(this.score,this.level,	
						new DoSomething(){
					public void doSomething() {

						WinScreen.this.score.player = WinScreen.this.nameBox.getText().toString();
						
						WinScreen.this.writeScoreToDb(WinScreen.this.score);
						
						WinScreen.this.levelDB.updateDBFromLevel(WinScreen.this.level);

						final Intent result = new Intent();
						result.putExtra(Constants.WORLD_SCREEN_PLEASE, true);
						WinScreen.this.setResult(RESULT_OK, result);
						WinScreen.this.finish();
					}
				}));
			}
			else{
				// Within the same world the button only opens the NEXT_LEVEL dialog, and the save
				// waits for Play. The listener's leaderboard step still runs on this click.
				nextButton.setOnClickListener(new SubmitScoreClickListener(this.score,this.level,	
					new DoSomething(){
						public void doSomething() {
							WinScreen.this.removeDialog(NEXT_LEVEL);
							WinScreen.this.showDialog(NEXT_LEVEL);
						}
					}));
			}
		}

		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Plays only when SFX is on and the player is prepared: a cheer for a full score, a sigh
		// otherwise, without looping.
		if(this.settingsDB.get(Constants.SFX_SETTING).equals(Constants.SFX_ON)){
			MusicPlayer musicPlayer;
			
			if (fullScore){
				musicPlayer = MusicPlayer.GetMusicPlayerNow("music/cheer.ogg");
			}
			else{
				musicPlayer = MusicPlayer.GetMusicPlayerNow("music/sigh.ogg");
			}
			
			if (musicPlayer.isPrepared()){
				musicPlayer.setLooping(false);
				musicPlayer.play();
			}
		}

		final View parent = this.findViewById(R.id.winScreenMain);
		
		// Any finger lift on the main view releases the next button. Returning false lets the
		// event carry on. The layout must hold a CustomDrawableButton there, since it is cast.
		parent.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(final View v, final MotionEvent event) {
				switch( event.getAction() ){
				case MotionEvent.ACTION_UP:
					((CustomDrawableButton)nextButton).unpress();
					break;
				}
				return false;
			}});
		
	}

	/**
	 * Swaps the feint icon for the spinner animation. The login outcome callbacks replace it with
	 * a logo.
	 */
	public void startedToLogIn() {
		this.feintButton.setImageResource(R.anim.spinner);

		final AnimationDrawable spinner = (AnimationDrawable) this.feintButton.getDrawable();
		spinner.start();

	}

	/**
	 * setText is called twice: first to clear the box, then to set the same text again as EDITABLE
	 * so typing works. The box is then enabled and focusable again.
	 */
	public void failureToLogIn(){
		this.nameBox.setText("");
		this.nameBox.setText(this.nameBox.getText(), TextView.BufferType.EDITABLE); 
		this.nameBox.setEnabled(true);
		this.nameBox.setFocusable(true);
		this.feintButton.setImageResource(R.drawable.openfeintlogo_grey);
	}

	/**
	 * Shows the account name as NORMAL text and disables the box, so the leaderboard name cannot
	 * be edited.
	 */
	public void userLoggedIn(final CurrentUser user) {
		this.nameBox.setText(user.name);
		this.nameBox.setText(this.nameBox.getText(), TextView.BufferType.NORMAL); 
		this.nameBox.setEnabled(false);
		this.nameBox.setFocusable(false);
		this.feintButton.setImageResource(R.drawable.openfeintlogo);
	}

	public void userLoggedOut() {
		this.nameBox.setText("");
		this.nameBox.setText(this.nameBox.getText(), TextView.BufferType.EDITABLE); 
		this.nameBox.setEnabled(true);
		this.nameBox.setFocusable(true);
		Log.i(LOGTAG,"nameBox is focusable: "+this.nameBox.isFocusable());
		this.feintButton.setImageResource(R.drawable.openfeintlogo_grey);
	}

	/**
	 * Appends text and marks only that range orange at 1.5 times the size. The range comes from
	 * the builder length before and after the append. Example: after "You completed " (14 chars),
	 * appending "Hill" colours chars 14 to 18.
	 */
	private void addColouredSpan(final SpannableStringBuilder builder, final String text) {
		final int startSpan = builder.length();
		builder.append(text);
		final int endSpan = builder.length();

		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6f00")), startSpan,endSpan, Spanned.SPAN_COMPOSING);
		builder.setSpan(new RelativeSizeSpan(1.5f), startSpan,endSpan, Spanned.SPAN_COMPOSING);
	}

	/**
	 * Opens the high-score table for a level, passing its feintId under LEVEL_ID.
	 */
	class ShowScoresListener implements View.OnClickListener {
		
		private Level2 level;
		
		private ShowScoresListener(final Level2 level){
			this.level = level;
		}
		
		public void onClick(final View view) {
			final Intent showScoresIntent = new Intent(WinScreen.this, HighScoresTable.class);
			showScoresIntent.putExtra(Constants.LEVEL_ID, this.level.feintId);
			WinScreen.this.startActivity(showScoresIntent);
		}
	}
	
	/**
	 * The leaderboard entry is built from totalScore and displayText and sent to the board named
	 * by the level's feintId.
	 */
	class SubmitScoreClickListener implements OnClickListener{

		private final Level2 level;
		private final ScoreData2 score;
		private final DoSomething something;
		
		SubmitScoreClickListener(final ScoreData2 score, final Level2 level, final DoSomething something){
			this.score = score;
			this.level = level;
			this.something = something;
		}
		
		public void onClick(final View v) {

			// The local save runs before the leaderboard submission. A failed submission is only
			// logged. A score that was saved before this click (by onPause) was sent then.
			final boolean savedBefore = WinScreen.this.submittedScore;
			this.something.doSomething();
			
			// Submits only if nothing had been saved before this click and the user is logged in.
			if (!savedBefore && WinScreen.this.feintActivityHelper.openfeintIsGo()) {
				final Score s = new Score(this.score.totalScore, this.score.displayText);
				final Leaderboard l = new Leaderboard(this.level.feintId);
				s.submitTo(l, new Score.SubmitToCB() {

					public void onSuccess(final boolean newHighScore) {
					}

					public void onFailure(final String exceptionMessage) {
						Log.e(LOGTAG, "Error ("+exceptionMessage+") posting score.");
					}
				});
			}
		}
	}
	
	/**
	 * Play saves the score and level, then returns NEXT_LEVEL_PLEASE with the level's feintId, not
	 * levelId, under LEVEL_ID. Cancel only closes the dialog, so the player stays on this screen.
	 */
	private Dialog makeLevelDialog(){
		final CloudDialog.Builder builder = new CloudDialog.Builder(this);

		builder
		.setTitle(this.nextLevel.name.toUpperCase())
		.setMessage(this.nextLevel.description)
		.setCancelable(true)
		.setPositiveButton("Play", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) { 

				dialog.cancel();
				
				WinScreen.this.score.player = WinScreen.this.nameBox.getText().toString();
				
				WinScreen.this.writeScoreToDb(WinScreen.this.score);
				
				WinScreen.this.levelDB.updateDBFromLevel(WinScreen.this.level);

				final Intent result = new Intent();
				result.putExtra(Constants.NEXT_LEVEL_PLEASE, true);
				result.putExtra(Constants.LEVEL_ID, WinScreen.this.level.feintId);
				WinScreen.this.setResult(RESULT_OK, result);
				WinScreen.this.finish();			
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
			}
		});

		final CloudDialog alert = builder.create();

		return alert;
	}
	
	/**
	 * A one-button hint that points at the repeat button.
	 */
	private Dialog makeRetryDialog(){
		final CloudDialog.Builder builder = new CloudDialog.Builder(this);

		builder
		.setTitle("TRY AGAIN?")
		.setMessage("If you want to try that level again just tap the round arrow on the left.")
		.setCancelable(true)
		.setNegativeButton("Got it", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
			}
		});

		final CloudDialog alert = builder.create();

		return alert;
		
	}
	
	@Override
	public void onPause(){

		// save the score if the screen is left without pressing any button
		if (!this.submittedScore){
			// onClick is called directly with a null view, which the listener does not read, so
			// this save also runs the leaderboard step.
			new SubmitScoreClickListener(this.score,this.level,	
					new DoSomething(){
						public void doSomething() {

							WinScreen.this.score.player = WinScreen.this.nameBox.getText().toString();
							
							WinScreen.this.writeScoreToDb(WinScreen.this.score);
							
							WinScreen.this.levelDB.updateDBFromLevel(WinScreen.this.level);
						}
			}).onClick(null);
		}
		
		super.onPause();
	}


	@Override
	protected Dialog onCreateDialog(final int id) {
		return  (id == NEXT_LEVEL) ? this.makeLevelDialog() :
						((id == OFFER_RETRY) ? this.makeRetryDialog() :
						(this.feintActivityHelper.onCreateDialog(id)));
					
	}

	/**
	 * Failures are caught and shown as a toast rather than thrown. submittedScore changes only on
	 * success, and a score once saved is not written again.
	 */
	private void writeScoreToDb(final ScoreData2 score) {
		if (this.submittedScore) return;
		try{
			// A false return and an exception both leave submittedScore false, so the next exit
			// path or onPause tries the save again.
			if (!this.scoreDB.addScore(score)){
				Log.e(LOGTAG,"Couldnt write score to db");

				final Toast toast = Toast.makeText(this, "Couldnt write score to db", Toast.LENGTH_LONG);
				toast.show();
			}
			else{
				this.submittedScore = true;
			}
		}
		catch (final Exception e){
			Log.e(LOGTAG,"Couldnt write to db");
			Log.e(LOGTAG,e.toString());
			
			final Toast toast = Toast.makeText(this, "Couldnt write to db", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
}
