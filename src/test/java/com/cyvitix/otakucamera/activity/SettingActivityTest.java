/*
 * Robolectric tests of the settings screen. One covers its about row and back button. The other
 * covers the simple-mode switch, which writes SIMPLE_MODE_KEY to the preferences. That stored
 * value is then checked twice: through a tag article list that shows its simple list instead of
 * the normal one, and through a second SettingActivity whose switch starts off.
 */
package com.cyvitix.otakucamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucameralibrary.AppInfoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class SettingActivityTest {

	@Test
	public void theAboutRowOpensTheAboutPageAndBackCloses() throws Exception {
		// The activity is built without an intent, as it is opened from the title bar's settings
		// button.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		settings.findViewById(R.id.setting_about_LinearLayout).performClick();
		// Screens.next builds the about activity from the intent the row started, so this checks
		// the class that is really started.
		assertEquals(AppInfoViewActivity.class, Screens.next(settings).getClass());

		settings.findViewById(R.id.title_left_back_Button).performClick();
		assertTrue(settings.isFinishing());
	}

	/** Switching the images off stores simple mode: the lists then show their simple rows, and the switch stays off. */
	@Test
	public void theSwitchChoosesTheSimpleLists() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CompoundButton images = (CompoundButton) settings.findViewById(R.id.setting_simple_mode_SlideButton);
		// With FreshApplication clearing the earlier state, the switch starts checked, meaning
		// images are on.
		assertTrue(images.isChecked());

		images.performClick();

		// The stored value is the string "1". Both the tag list and the second settings screen
		// below read it from the preferences.
		assertEquals("1", PreferenceUtil.getString(settings, "SIMPLE_MODE_KEY"));
		// A tag screen opened after the change has to show the simple list and hide the normal
		// one.
		TagArticleActivity tags = TagArticleActivityTest.open("akihabara", "Akihabara", "Popular Tags");
		ListView simple = (ListView) tags.findViewById(R.id.tag_article_simple_list_ListView);
		assertEquals(View.VISIBLE, simple.getVisibility());
		assertEquals(View.GONE, tags.findViewById(R.id.tag_article_list_ListView).getVisibility());
		// The simple list gets the same rows as the normal list, page 1 of the tag's articles.
		Screens.untilEquals(Screens.served("articles/all?page=1&tag=akihabara"), () -> Screens.titles(simple));
		// A new SettingActivity reads the stored value, so its switch starts off.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CompoundButton) again.findViewById(R.id.setting_simple_mode_SlideButton)).isChecked());
	}
}
