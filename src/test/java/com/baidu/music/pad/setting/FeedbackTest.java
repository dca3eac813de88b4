/*
 * Tests the feedback view of the settings popup. Each field is edited in a separate input box:
 * tapping a field hides the popup and opens a DialogFragment with a known tag, and confirming
 * writes the text back and shows the popup again. Sending posts a form that OnlineStubServer
 * records in order, so a test counts the forms before acting and reads the new one at that index.
 * Drafts live in MusicPadSetting, which is why they are cleared before each test.
 */
package com.baidu.music.pad.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.stub.OnlineStubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Feedback written in the settings popup reaches the web API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class FeedbackTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Before
	public void noDrafts() {
		// The draft survives between tests in MusicPadSetting. Clearing it stops an old draft from
		// filling the field and lets the empty-send check see real emptiness.
		MusicPadSetting.getInstance().setFeedbackContent("");
		MusicPadSetting.getInstance().setFeedbackEmail("");
	}

	/** Opens the settings popup and goes to the feedback view. */
	private static PopupWindow openFeedback(FrameworkActivity activity) {
		PopupWindow popup = SettingTest.openSettings(activity);
		// The popup's content switches to the feedback view in place, so later lookups on
		// getContentView find the feedback fields.
		popup.getContentView().findViewById(R.id.setting_group_feedback).performClick();
		return popup;
	}

	/** Taps a feedback field: the popup closes and the input box opens with the field's text. */
	private static DialogFragment editField(FrameworkActivity activity, PopupWindow popup, int field, String tag) {
		popup.getContentView().findViewById(field).performClick();
		// The idle lets the fragment transaction commit before the lookup by tag; the result is
		// null if no box opened.
		Host.idle(100);
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private static void type(DialogFragment box, String text) {
		((EditText) box.getDialog().findViewById(R.id.feedback_inputbox_edittext_content)).setText(text);
		// Confirm runs the box's length and contact checks; on success the box closes and the
		// popup returns.
		box.getDialog().findViewById(R.id.feedback_inputbox_confirm).performClick();
		Host.idle(100);
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackTypedInTheInputBoxIsSent() {
		FrameworkActivity activity = SettingTest.launch();
		// Counting first makes forms sent by earlier tests irrelevant; the new form lands at index
		// before.
		int before = OnlineStubServer.getFeedback().size();
		PopupWindow popup = openFeedback(activity);
		DialogFragment box = editField(activity, popup, R.id.feedback_edittext_content, "feedback_content");
		assertFalse(popup.isShowing());
		type(box, "The lyrics scroll too fast");
		assertTrue(popup.isShowing());
		assertEquals("The lyrics scroll too fast", text(popup, R.id.feedback_edittext_content));
		// The count line shows 26, the length of the typed text.
		assertEquals(activity.getString(R.string.feedback_text_count, 26), text(popup, R.id.feedback_content_count));

		popup.getContentView().findViewById(R.id.feedback_send).performClick();
		assertTrue(Host.waitFor(() -> OnlineStubServer.getFeedback().size() > before, 15000));
		Map<String, String> form = OnlineStubServer.getFeedback().get(before);
		assertEquals("The lyrics scroll too fast", form.get("content"));
		assertEquals("android_1.0.0", form.get("version"));
		// The email field was never filled, so the form carries no email key at all rather than an
		// empty value.
		assertFalse("an empty email is left out", form.containsKey("email"));
		String sent = activity.getString(R.string.feedback_send_ok);
		assertTrue(Host.waitFor(() -> ShadowToast.showedCustomToast(sent, R.id.toast_text), 15000));
		assertFalse(popup.isShowing());
		// A successful send clears the stored draft.
		assertEquals("", MusicPadSetting.getInstance().getFeedbackContent());
	}

	@Test
	public void inputBoxRefusesTooLongTextAndBadContacts() {
		FrameworkActivity activity = SettingTest.launch();
		PopupWindow popup = openFeedback(activity);
		DialogFragment box = editField(activity, popup, R.id.feedback_edittext_content, "feedback_content");
		StringBuilder text = new StringBuilder();
		// 141 characters is one past the limit: the box shows "exceeded by 1" and stays open,
		// while 140 is accepted just below.
		while (text.length() < 141) {
			text.append('x');
		}
		type(box, text.toString());
		assertTrue("stays open", box.isAdded());
		assertFalse(popup.isShowing());
		assertEquals(activity.getString(R.string.feedback_text_exceeded, 1),
				((TextView) box.getDialog().findViewById(R.id.feedback_inputbox_content_count)).getText().toString());
		type(box, text.substring(1));
		assertTrue(popup.isShowing());

		box = editField(activity, popup, R.id.feedback_edittext_email, "feedback_email");
		// Text that is no address is refused. Eleven digits are accepted, so the contact may also
		// be a phone number.
		type(box, "not an address");
		assertTrue(box.isAdded());
		type(box, "13800138000");
		assertFalse(box.isAdded());
		assertEquals("13800138000", text(popup, R.id.feedback_edittext_email));
	}

	@Test
	public void draftIsKeptAndEmptyOrOfflineFeedbackIsNotSent() {
		FrameworkActivity activity = SettingTest.launch();
		int before = OnlineStubServer.getFeedback().size();
		PopupWindow popup = openFeedback(activity);
		// Sending with empty content only shows the empty tip; no form reaches the server.
		popup.getContentView().findViewById(R.id.feedback_send).performClick();
		Host.idle(300);
		assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.feedback_empty_tip), R.id.toast_text));

		type(editField(activity, popup, R.id.feedback_edittext_content, "feedback_content"), "Draft");
		// Closing keeps the typed draft, so reopening shows it again.
		popup.getContentView().findViewById(R.id.feedback_close).performClick();
		assertFalse(popup.isShowing());
		popup = openFeedback(activity);
		assertEquals("Draft", text(popup, R.id.feedback_edittext_content));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the send is refused with the network tip, the form count stays
		// the same, and the popup stays open.
		shadowOf(cm).setActiveNetworkInfo(null);
		popup.getContentView().findViewById(R.id.feedback_send).performClick();
		Host.idle(300);
		assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.feedback_net_fail), R.id.toast_text));
		assertEquals(before, OnlineStubServer.getFeedback().size());
		assertTrue(popup.isShowing());
	}
}
