/*
 * Robolectric tests of the settings tab, opened through OlderTestSupport.tab(3). The first test
 * downloads content and then clears it: the download writes daily.zip and instant.zip into the app
 * cache and shows their size in a label, and the clear empties the cache and drops the size from
 * that label. The second test checks that the two check boxes write through to GlobalApp and that
 * the terms button starts SytkActivity. Both tests read the activity's and GlobalApp's fields
 * directly, so those members must stay visible to this package.
 */
package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.soldezo.R;
import com.soldezo.utility.GlobalApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends OlderTestSupport {

	@Test
	public void downloadsContentWithProgressThenClearsItShowingItsSize() throws Exception {
		SettingActivity setting = (SettingActivity) OlderTestSupport.tab(3);
		GlobalApp app = setting.globalApp;
		assertEquals("1.0.0", ((TextView) setting.findViewById(R.id.setting_softwareversion)).getText().toString());

		setting.findViewById(R.id.setting_instant_downloadcontent).performClick();
		// waitFor blocks until the latest toast shows the completion text, so the checks below see
		// the finished download.
		OlderTestSupport.waitFor(() -> "下載完成".equals(ShadowToast.getTextOfLatestToast()));
		ProgressDialog progress = setting.progressDialog;
		assertFalse(progress.isShowing());
		// The dialog is already dismissed, but it keeps its last message, which must name
		// instant.zip.
		assertTrue(shadowOf(progress).getMessage().toString().startsWith("正在下載 instant.zip"));
		assertTrue(new File(app.getCacheDir(), "daily.zip").length() > 0);
		assertTrue(new File(app.getCacheDir(), "instant.zip").length() > 0);
		// The size must read as 0.0 followed by digits, so the two archives together stay under
		// 0.1M: "(0.042M)" matches and "(0.12M)" fails.
		assertTrue(setting.clearContentText.getText().toString().matches("清除已下載的內容\\(0\\.0\\d+M\\)"));

		setting.findViewById(R.id.setting_clear_downloadcontent).performClick();
		// Every file in the cache directory must be gone, not just the two archives.
		assertEquals(0, app.getCacheDir().listFiles().length);
		assertEquals("清除已下載的內容", setting.clearContentText.getText().toString());
	}

	@Test
	public void switchesAreSavedAndTermsOpen() throws Exception {
		SettingActivity setting = (SettingActivity) OlderTestSupport.tab(3);
		GlobalApp app = setting.globalApp;
		assertFalse(setting.displayPicCheckBox.isChecked());
		// Each performClick toggles the box, and GlobalApp reflects it at once with no separate
		// save step.
		setting.displayPicCheckBox.performClick();
		setting.autoDownloadCheckBox.performClick();
		assertTrue(app.isShowPicture());
		assertTrue(app.isAutoDownloadContent());
		// A second click must also reach GlobalApp, so the box writes false as well as true.
		setting.autoDownloadCheckBox.performClick();
		assertFalse(app.isAutoDownloadContent());

		setting.sytkButton.performClick();
		// Robolectric records started intents instead of launching them, and
		// getNextStartedActivity takes the one the button sent.
		assertEquals(SytkActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}
}
