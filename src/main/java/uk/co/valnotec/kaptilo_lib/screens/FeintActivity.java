package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.CurrentUser;

import uk.co.valnotec.kaptilo_lib.widgets.CloudDialog;

/**
 * Leaderboard sign-in for the screens that use it: dialog 1 offers to sign in, dialog 2 shows the
 * signed-in user and offers to sign out. The responder hears how it went.
 */
public class FeintActivity {

	public static final int LOG_IN_DIALOG = 1;
	public static final int LOGGED_IN_DIALOG = 2;

	public interface FeintActivityResponder {
		void startedToLogIn();

		void userLoggedIn(CurrentUser currentUser);

		void failureToLogIn();

		void userLoggedOut();
	}

	private final Activity activity;
	private final FeintActivityResponder responder;

	public FeintActivity(Activity activity, FeintActivityResponder responder) {
		this.activity = activity;
		this.responder = responder;
	}

	/** True while a user is signed in. */
	public boolean openfeintIsGo() {
		return OpenFeint.getCurrentUser() != null;
	}

	/** Dialog 1 or 2, or null for any other id. */
	public Dialog onCreateDialog(int id) {
		CloudDialog.Builder builder = new CloudDialog.Builder(activity);
		if (id == LOG_IN_DIALOG) {
			builder.setTitle("SCORES ONLINE")
					.setMessage("Sign in to put your scores on the leaderboard?")
					.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							responder.startedToLogIn();
							CurrentUser user = OpenFeint.signIn();
							if (user != null) {
								responder.userLoggedIn(user);
							} else {
								responder.failureToLogIn();
							}
						}
					});
		} else if (id == LOGGED_IN_DIALOG) {
			builder.setTitle("SCORES ONLINE")
					.setMessage("Signed in as " + OpenFeint.getCurrentUser().name + ".")
					.setPositiveButton("Sign out", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							OpenFeint.signOut();
							responder.userLoggedOut();
						}
					});
		} else {
			return null;
		}
		return builder.setCancelable(true)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}
}
