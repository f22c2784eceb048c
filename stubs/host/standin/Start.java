/*
 * The start: the host's part of launching the game under Robolectric, kept out of the default test
 * run (README: mvn test -Dtest=Start). It launches the manifest's launcher activity, advances the
 * clock past the splash, follows the intent that the splash started, lets that screen get ready,
 * prints the labels of its buttons and writes a picture of it to target/title_screen.png.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = packages.getLaunchIntentForPackage("uk.co.valnotec.kaptilo");
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		List<Button> buttons = new ArrayList<Button>();
		for (int tries = 0; tries < 500 && !allWired(screen, buttons); tries++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (Button button : buttons) {
			System.out.println("  button: " + button.getText() + (button.hasOnClickListeners() ? "" : " (not wired)"));
		}

		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/title_screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/title_screen.png");
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static boolean allWired(Activity screen, List<Button> buttons) {
		buttons.clear();
		collect(screen.getWindow().getDecorView(), buttons);
		for (Button button : buttons) {
			if (!button.hasOnClickListeners()) return false;
		}
		return !buttons.isEmpty();
	}

	private static void collect(View view, List<Button> buttons) {
		if (view instanceof Button && view.getVisibility() == View.VISIBLE) buttons.add((Button) view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), buttons);
		}
	}
}
