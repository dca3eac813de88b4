/*
 * A runnable walkthrough of the app's start: main runs this class through JUnitCore, prints the
 * trace of any failure and exits with 0 or 1. The test binds services, builds LaunchActivity,
 * waits for the intent it starts, and builds FrameworkActivity from that intent. show then prints
 * the current tab, level, page and visible texts, and writes a PNG of the decor view. It does this
 * for the home screen and again after a click on the recommend tab switch.
 */
package com.baidu.music.pad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.launch.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -q test-compile exec:java): Robolectric plays the tablet. It starts the
 * online stand-in, launches LaunchActivity, follows it to FrameworkActivity, opens the recommend
 * tab, and for each screen prints what it shows and saves a screenshot in target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// Running through JUnitCore keeps the Robolectric runner, @Config and @GraphicsMode in
		// force, which a plain call to the test would not.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.out.println(result.wasSuccessful() ? "start: done" : "start: failed");
		// A non-zero exit code tells the calling build that the run failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@BeforeClass
	public static void server() {
		System.out.println("online stand-in: " + Host.startServer());
	}

	@Test
	public void start() throws Exception {
		Host.bindServices();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// getNextStartedActivity stays null until LaunchActivity starts something, so waitFor
		// polls for up to 20 s.
		Intent main = Host.waitFor(() -> shadowOf(launch).getNextStartedActivity(), 20000);
		if (main == null) {
			throw new AssertionError("LaunchActivity did not go on to the main screen");
		}
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class, main).setup().get();
		// Three seconds of real time on the main looper let the home page fill in before it is
		// captured.
		Host.idle(3000);
		show(activity, "home");

		activity.findViewById(R.id.framework_level_switch_recommend).performClick();
		Host.idle(5000);
		show(activity, "recommend");
	}

	private static void show(FrameworkActivity activity, String name) throws Exception {
		LevelController levels = LevelController.getInstance();
		WorkFragment page = Host.shownPage(activity);
		int tab = levels.getCurrentTab();
		String[] tabs = activity.getResources().getStringArray(R.array.framework_level_switch_names);
		// The current tab is taken as a 1-based index into the names array: tab 1 prints tabs[0],
		// and any value outside 1 to tabs.length prints "-".
		System.out.println("== screen " + name + ": tab " + (tab >= 1 && tab <= tabs.length ? tabs[tab - 1] : "-")
				+ ", level " + levels.getTopLevel() + ", page "
				+ (page == null ? "-" : page.getClass().getSimpleName()));
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("   text shown: " + texts);
		// The bitmap has the decor view's laid-out size; Bitmap.createBitmap rejects a width or
		// height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		// The directory may already exist. Each screen has a fixed file name, so a new run
		// overwrites the old picture.
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	private static void collectTexts(View view, List<String> texts) {
		// Invisible subtrees are skipped. Texts are trimmed, blank ones are dropped, and the rest
		// are listed in depth-first order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
