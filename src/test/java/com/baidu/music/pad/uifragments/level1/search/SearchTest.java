package com.baidu.music.pad.uifragments.level1.search;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SearchTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Test
	public void search() {
		Host.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		Host.idle(500);
		activity.findViewById(R.id.framework_level_switch_search).performClick();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof SearchFragment, 5000));
		SearchFragment page = (SearchFragment) Host.shownPage(activity);
		EditText box = (EditText) page.getView().findViewById(R.id.search_bar_edttxt);
		box.setText("road");
		Host.idle(1500);
		ListView sug = (ListView) page.getView().findViewById(R.id.search_suggetion).findViewById(R.id.search_dropdown_list);
		System.out.println("sug count " + (sug.getAdapter() == null ? -1 : sug.getAdapter().getCount()));
		page.getView().findViewById(R.id.search_bar_img_btn).performClick();
		Host.idle(3000);
		ListView list = (ListView) page.getView().findViewById(R.id.search_result_list_view);
		System.out.println("result count " + (list.getAdapter() == null ? -1 : list.getAdapter().getCount()));
	}
}
