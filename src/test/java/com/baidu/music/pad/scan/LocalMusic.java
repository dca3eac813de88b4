/*
 * Helpers for Robolectric tests of the local music screens. bindServices clears the static
 * singletons and preference controllers that outlive a test in the sandbox, rebinds the player
 * through Host, and empties the queue. start adds a scan of the storage and a fresh
 * FrameworkActivity, in that order, so the activity sees the scanned songs. The rest find shown
 * views by id and text (walking only visible subtrees), click them and drain the main looper, read
 * dialogs, content-provider columns, the current song and toasts. Lookups poll through
 * Host.waitFor and throw AssertionError with what was shown when nothing matches in time.
 */
package com.baidu.music.pad.scan;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.preference.PreferencesController;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.base.WorkFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test glue for the local music screens: a fresh start, music scanned in, rows read, views found. */
public final class LocalMusic {

	/** bindServices, the music now on the storage scanned in, and the main screen started. */
	public static FrameworkActivity start() throws Exception {
		// The order matters: singletons are reset before the scan uses ScanController, and the
		// activity is built last, over the scanned data.
		bindServices();
		scan();
		return Robolectric.buildActivity(FrameworkActivity.class).setup().get();
	}

	/**
	 * Drops the singletons that keep the last test's application, screen, preferences or setting
	 * (the sandbox outlives the test), then Host.bindServices, which binds the player engine again;
	 * the play queue is emptied.
	 */
	public static void bindServices() throws Exception {
		// Nulling mInstance by reflection makes each class's accessor build a new instance instead
		// of reusing one tied to an earlier test's application.
		for (Class<?> c : new Class<?>[] { LevelController.class, ScanController.class, ScanSetting.class }) {
			set(c, "mInstance", null);
		}
		set(MusicServiceController.class, "mBinder", null);
		BaseApplication.isAppRunning = false;
		// The static map of per-name preference controllers is cleared, so preferences are re-read
		// for the new application.
		Field preferences = PreferencesController.class.getDeclaredField("sControllers");
		preferences.setAccessible(true);
		((Map<?, ?>) preferences.get(null)).clear();
		Host.bindServices();
		Playlist2.clear();
		// Waits up to 5 s for the queue to report empty; a timeout here is ignored, not treated as
		// a failure.
		Host.waitFor(Playlist2::isEmpty, 5000);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		// Works only on static fields, since the target object passed to set is null.
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the program's scan over the files now on the storage and waits until it is merged. */
	public static void scan() {
		ScanController scanner = ScanController.getInstance();
		scanner.scan();
		// Waits until the scanner reports itself done through isCancled. After 20 s the test
		// fails, so later reads never see a half-merged library.
		if (!Host.waitFor(scanner::isCancled, 20000)) {
			throw new AssertionError("scan did not end");
		}
	}

	/** The given column of the rows the query gives, as text. */
	public static List<String> column(Uri uri, String column, String selection) {
		// Queries a single column, with no selection arguments and no sort order, so rows come in
		// the provider's order. An empty result gives an empty list.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column },
				selection, null, null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	/** The page of this type once it is the shown level page. */
	public static <T extends WorkFragment> T page(Activity activity, Class<T> type) {
		// Polls for up to 10 s until the shown level page is of the asked type. The result is
		// whatever Host.waitFor gives if it never appears.
		return Host.waitFor(() -> type.isInstance(Host.shownPage(activity)) ? type.cast(Host.shownPage(activity))
				: null, 10000);
	}

	/** The texts of the shown text views with this id under root, in layout order. */
	public static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		// The walk is depth-first in child order, so texts come back top to bottom as laid out.
		// Every match must be a TextView or the cast fails.
		for (View view : all(root, id)) {
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}

	private static List<View> all(View root, int id) {
		List<View> found = new ArrayList<View>();
		collect(root, id, found);
		return found;
	}

	private static void collect(View view, int id, List<View> found) {
		// isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
		// are skipped, including their children.
		if (!view.isShown()) {
			return;
		}
		// A match is collected and its children are still searched, so nested views with the same
		// id are all returned.
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), id, found);
			}
		}
	}

	/** The nearest view that takes clicks at or above the shown text view with this id and text. */
	public static View item(View root, int id, String text) {
		View view = find(root, id, text);
		// Climbs until a clickable view is found or the parent is no longer a View. If nothing on
		// the way is clickable, the topmost view reached is returned.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Clicks the view and lets the main looper run what the click posted. */
	public static void click(View view) {
		view.performClick();
		// Idling the main looper runs everything the click posted, so the caller can assert on the
		// result straight away.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row of the list that shows this text in the view with this id. */
	public static void clickRow(ListView list, int id, String text) {
		View row = find(list, id, text);
		// Climbs to the list's direct child, because getPositionForView and performItemClick work
		// on rows, not on views inside them.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		// performItemClick reaches the list's item-click listener, which a performClick on the row
		// itself would not.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View root, int id, String text) {
		// Polls for up to 10 s for a shown view with this id whose text equals the given text
		// exactly; the first match in layout order wins.
		View view = Host.waitFor(() -> {
			for (View v : all(root, id)) {
				if (text.equals(((TextView) v).getText().toString())) {
					return v;
				}
			}
			return null;
		}, 10000);
		if (view == null) {
			// The failure message lists the texts that were shown under that id, to show what was
			// there instead.
			throw new AssertionError(text + " not shown in " + texts(root, id));
		}
		return view;
	}

	/** The content of the dialog shown under this tag, once it shows. */
	public static View dialog(Activity activity, String tag) {
		View view = Host.waitFor(() -> {
			// Gives null until the fragment exists, has created its dialog, and the dialog is
			// showing; the poll keeps trying until then.
			DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
			return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null
					: dialog.getDialog().getWindow().getDecorView();
		}, 10000);
		if (view == null) {
			throw new AssertionError("no dialog " + tag);
		}
		return view;
	}

	/** The title of the player's current song, or null. */
	public static String current() {
		Music music = (Music) Playlist2.getCurrentItem();
		return music == null ? null : music.mTitle;
	}

	/** The text of the last toast the app showed. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads the text from the toast_text view inside the toast's own layout. This assumes the
		// app shows toasts with that custom view.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The texts of every toast the app showed in this test. */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		// Covers every toast shown since the application started in this test's sandbox, oldest
		// first.
		for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			texts.add(((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
		}
		return texts;
	}

	private LocalMusic() {
	}
}
