/*
 * Shows one level's high scores in three tabs: local scores read from the score database, and
 * friend and global scores fetched from the level's OpenFeint leaderboard. Each tab button carries
 * a ChangeScoresListener holding a ScoresGetter, and a click swaps the adapter's source list and
 * redraws which button looks pressed. The friend and global lists are requested once and cached in
 * fields. The asynchronous callback fills that cached list and hands it to the adapter only if its
 * tab is still selected. Three status views (waiting, login prompt, no scores) are switched by the
 * getters and by the FeintActivity helper's login callbacks.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Dialog;
import android.app.ListActivity;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;

import java.util.ArrayList;
import java.util.List;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.HighScoresListViewAdapter;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;
import uk.co.valnotec.kaptilo_lib.db.ScoreData2;
import uk.co.valnotec.kaptilo_lib.db.ScoreDatabase2;
import uk.co.valnotec.kaptilo_lib.widgets.SmallBodyButton;

public class HighScoresTable extends ListActivity implements FeintActivity.FeintActivityResponder {
	private static final String LOGTAG = "High scores table";
	private SmallBodyButton localButton;
	private SmallBodyButton friendButton;
	private SmallBodyButton globalButton;
	/**
	 * The tab button now shown as pressed. Clicks compare against it to ignore the tab already
	 * open, and the leaderboard callbacks check it before pushing fresh data.
	 */
	protected SmallBodyButton currentPressed;
	private HighScoresListViewAdapter scoresAdapter;
	private Level2 level;
	private ScoreDatabase2 scoresDB;
	private LevelDatabase2 levelDB;
	private ArrayList<ScoreData2> localScores;
	private ArrayList<ScoreData2> globalScores;
	private ArrayList<ScoreData2> friendScores;
	/**
	 * Set only by ChangeScoresListener, to the getter of the tab last switched to; userLoggedIn
	 * calls it again after a login.
	 */
	public ScoresGetter currentGetter;
	private ScoresGetter localGetter;
	private ScoresGetter friendGetter;
	private ScoresGetter globalGetter;
	private DatabaseManager dbManager;
	private AnimationDrawable spinner;
	private ImageView spinnerView;
	private FeintActivity feintActivityHelper;
	private Button logIntoFeint;
	private View loginPrompt;
	private View noScores;
	private View waiting;
	protected boolean noGlobalScores;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.high_scores);
		// The level is looked up by this id so that its feintId can name the leaderboard for the
		// remote tabs.
		String levelID = getIntent().getStringExtra(Constants.LEVEL_ID);
		feintActivityHelper = new FeintActivity(this, this);
		dbManager = new DatabaseManager(this);
		scoresDB = new ScoreDatabase2(dbManager);
		levelDB = new LevelDatabase2(dbManager);
		level = levelDB.getById(levelID);
		localButton = (SmallBodyButton) findViewById(R.id.local_scores_button);
		localButton.dontUnpress();
		friendButton = (SmallBodyButton) findViewById(R.id.friend_scores_button);
		friendButton.dontUnpress();
		globalButton = (SmallBodyButton) findViewById(R.id.global_scores_button);
		globalButton.dontUnpress();
		logIntoFeint = (Button) findViewById(R.id.feint_login);
		spinnerView = (ImageView) findViewById(R.id.spinner);
		spinner = (AnimationDrawable) spinnerView.getDrawable();
		loginPrompt = findViewById(R.id.openfeint_login_prompt);
		waiting = findViewById(R.id.openfeint_waiting);
		noScores = findViewById(R.id.no_scores);
		logIntoFeint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity keeps dialogs made by onCreateDialog and reuses them, so removing
				// first makes showDialog build a new login dialog from the helper on each click.
				HighScoresTable.this.removeDialog(FeintActivity.LOG_IN_DIALOG);
				showDialog(FeintActivity.LOG_IN_DIALOG);
			}
		});

		// The screen opens on the local tab: local scores feed the adapter and the local button
		// starts pressed.
		localScores = getLocalScores();
		scoresAdapter = new HighScoresListViewAdapter(this,
				R.layout.high_scores_row, localScores);
		currentPressed = localButton;
		setListAdapter(scoresAdapter);
		pressAndUnpress();
		localGetter = new ScoresGetter() {
			@Override
			public ArrayList<ScoreData2> get(HighScoresTable table) {
				return table.getLocalScores();
			}
		};
		localButton.setOnClickListener(new ChangeScoresListener(this,
				localButton, localGetter));
		friendGetter = new ScoresGetter() {
			@Override
			public ArrayList<ScoreData2> get(HighScoresTable table) {
				return table.getFriendScores();
			}
		};
		friendButton.setOnClickListener(new ChangeScoresListener(this,
				friendButton, friendGetter));
		globalGetter = new ScoresGetter() {
			@Override
			public ArrayList<ScoreData2> get(HighScoresTable table) {
				return table.getGlobalScores();
			}
		};
		globalButton.setOnClickListener(new ChangeScoresListener(this,
				globalButton, globalGetter));

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return feintActivityHelper.onCreateDialog(id);
	}

	/**
	 * Clears all three buttons and then presses currentPressed, so exactly one tab looks selected
	 * afterwards.
	 */
	private void pressAndUnpress() {
		localButton.unpress();
		globalButton.unpress();
		friendButton.unpress();
		currentPressed.press();
	}

	/**
	 * Get a list of high scores from the database, and show on the screen.
	 * 
	 * @return A list of ScoreData objects
	 */
	private ArrayList<ScoreData2> getLocalScores() {
		// Read from the database only on first use; later calls return the same list.
		if (localScores == null) {
			localScores = new ArrayList<ScoreData2>(
					scoresDB.getScores(level));
		}
		if (localScores.size() == 0) {
			setNoScores();
		}
		return localScores;
	}

	/**
	 * Get a list of friends' high scores from OpenFeint, and show on the
	 * screen.
	 * 
	 * @return A list of ScoreData objects
	 */
	private ArrayList<ScoreData2> getFriendScores() {
		if (friendScores == null) {
			// Without a usable OpenFeint session the login prompt is shown and a fresh empty list
			// is returned without caching it, so the next call after login sends the request.
			if (!feintActivityHelper.openfeintIsGo()) {
				setMustLogin();
				return new ArrayList<ScoreData2>();
			}

			setWaiting();

			// The field is set to an empty list before the request goes out, so repeated clicks
			// while waiting reuse it instead of sending a second request; onSuccess clears and
			// fills this same list.
			friendScores = new ArrayList<ScoreData2>();
			Leaderboard l = new Leaderboard(level.feintId);
			l.getFriendScores(new Leaderboard.GetScoresCB() {
				public void onSuccess(List<Score> scores) {
					if (scores.size() != 0) {
						friendScores.clear();
						for (Score s : scores) {
							User u = s.user;
							String scoreString = s.displayText;
							ScoreData2 theseData = new ScoreData2();
							// Each entry's score is parsed from the leaderboard's display text,
							// and the player name is taken from the score's user.
							theseData.fromDisplayText(scoreString);
							theseData.player = u.name;
							friendScores.add(theseData);
						}
						// If the user has moved to another tab meanwhile, the filled list stays
						// cached and is shown on the next click on the friend button.
						if (currentPressed == friendButton) {
							scoresAdapter.setSource(friendScores);
						}
					} else {
						// no scores!
						noGlobalScores = true;
						setNoScores();
					}
				}
			});
		} else {
			// might just be here from last time
			if (friendScores.size() == 0) {
				noGlobalScores = true;
				setNoScores();
			}
		}

		return friendScores;
	}

	/**
	 * Each of these three status setters shows exactly one of the waiting, login-prompt and
	 * no-scores views and hides the other two; setWaiting also starts the spinner animation.
	 */
	private void setMustLogin() {
		waiting.setVisibility(View.GONE);
		loginPrompt.setVisibility(View.VISIBLE);
		noScores.setVisibility(View.GONE);
	}

	private void setWaiting() {
		waiting.setVisibility(View.VISIBLE);
		loginPrompt.setVisibility(View.GONE);
		noScores.setVisibility(View.GONE);
		spinner.start();
	}

	private void setNoScores() {
		waiting.setVisibility(View.GONE);
		loginPrompt.setVisibility(View.GONE);
		noScores.setVisibility(View.VISIBLE);
	}

	/**
	 * Get a list of global high scores from OpenFeint, and show on the screen.
	 * 
	 * @return A list of ScoreData objects
	 */
	private ArrayList<ScoreData2> getGlobalScores() {
		// Same flow as getFriendScores, but against the full leaderboard: nothing is cached when
		// logged out, an empty list is cached before the request, and the adapter is updated only
		// when the global tab is still selected.
		if (globalScores == null) {
			if (!feintActivityHelper.openfeintIsGo()) {
				setMustLogin();
				return new ArrayList<ScoreData2>();
			}

			setWaiting();
			globalScores = new ArrayList<ScoreData2>();
			Leaderboard l = new Leaderboard(level.feintId);
			l.getScores(new Leaderboard.GetScoresCB() {
				public void onSuccess(List<Score> scores) {

					if (scores.size() != 0) {
						globalScores.clear();
						for (Score s : scores) {
							User u = s.user;
							String scoreString = s.displayText;

							ScoreData2 theseData = new ScoreData2();
							theseData.fromDisplayText(scoreString);

							theseData.player = u.name;
							globalScores.add(theseData);
						}
						if (currentPressed == globalButton) {
							scoresAdapter.setSource(globalScores);
						}
					} else {
						// no scores!
						noGlobalScores = true;
						setNoScores();
					}
				}
			});
		} else {
			// might just be here from last time
			if (globalScores.size() == 0) {
				noGlobalScores = true;
				setNoScores();
			}
		}

		return globalScores;
	}

	/**
	 * Lets one listener class serve all three tabs by leaving the choice of list to the getter it
	 * was built with.
	 */
	interface ScoresGetter {
		ArrayList<ScoreData2> get(HighScoresTable t);
	}

	class ChangeScoresListener implements View.OnClickListener {

		private final HighScoresTable table;
		private final SmallBodyButton button;
		private final ScoresGetter getter;

		public ChangeScoresListener(HighScoresTable table,
				SmallBodyButton button, ScoresGetter getter) {
			this.table = table;
			this.button = button;
			this.getter = getter;
		}

		public void onClick(View v) {
			// A click on the tab already shown does nothing. Otherwise the getter runs, which may
			// show a status view or start a request, and the list it returns, possibly still
			// empty, becomes the adapter source straight away.
			if (table.currentPressed != button) {
				table.currentPressed = button;
				table.currentGetter = getter;
				table.scoresAdapter.setSource(getter.get(table));
				table.scoresAdapter.notifyDataSetChanged();
				table.pressAndUnpress();
			}
		}
	}

	public void startedToLogIn() {
		setWaiting();
	}

	/**
	 * After login the current tab's getter runs again; because a logged-out call cached nothing,
	 * this now sends the leaderboard request.
	 */
	public void userLoggedIn(CurrentUser currentUser) {
		pressAndUnpress();
		scoresAdapter.setSource(currentGetter.get(this));
	}

	public void userLoggedOut() {
	}

	public void failureToLogIn() {
		setMustLogin();
	}

}
