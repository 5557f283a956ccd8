/*
 * Hosts one content frame that shows either a section's WebFragment or the Setting or Terms
 * fragment, chosen from the drawer menu. It publishes itself and the current WebFragment through
 * Constant's static fields so code elsewhere can reach them. Category updates start in
 * updateCategory, whose check may lead to startDownload. showConnectionOutAlert lets the user
 * retry a failed download or give up, and giving up, like a null category, just refreshes the
 * page. onDestroy unregisters the downloader and clears the static fields.
 */
package com.soldezo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldezo.R;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.downloader.Downloader;
import com.soldezo.downloadmanager.utils.NetworkUtils;
import com.soldezo.downloadmanager.utils.Utils;
import com.soldezo.fragment.Setting;
import com.soldezo.fragment.Terms;
import com.soldezo.fragment.WebFragment;
import com.soldezo.model.Section;
import com.soldezo.receiver.DownloadReceiver;
import com.soldezo.utils.DrawerListAdapter;
import com.soldezo.utils.Utility;
import com.soldezo.utils.VCManager;

/**
 * The hub: shows the first section's page (WebFragment) and the left menu (the config's LMenu);
 * a menu entry opens its page, or the settings ("setting") or the terms ("terms"). A pushed
 * article ("push_para") opens on top.
 */
public class MainActivity extends Activity {
	/**
	 * Set only by showSection, so it keeps pointing at the last WebFragment even while Setting or
	 * Terms is shown. The refresh calls cast it to WebFragment.
	 */
	public Fragment webFragment;
	private DrawerLayout drawerLayout;
	public ListView drawerList;
	public View offlineLogo;

	private Downloader downloader;
	private DownloadReceiver receiver;
	private ProgressDialog dialog;
	/**
	 * The section and category of the latest updateCategory, reused to refresh the page when a
	 * failed download is cancelled.
	 */
	private String updateSection, updateCat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Cleared in onDestroy only while it still points at this instance.
		Constant.mainActivity = this;

		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		offlineLogo = findViewById(R.id.offline_logo);
		drawerList.setAdapter(new DrawerListAdapter(this, R.layout.drawer_list_item, MyApp.getInstance().leftSectionNameList));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// leftSectionIDList must stay parallel to leftSectionNameList, since the clicked
				// row's position picks the id.
				openLeftSection(MyApp.getInstance().leftSectionIDList.get(position));
			}
		});
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(drawerList);
			}
		});
		toggleOfflineLogo();

		String startSection = MyApp.getInstance().configStartPostition;
		// configStartPostition must be a key of sectionMap, because its pagePath is read without a
		// null check.
		showSection(startSection, MyApp.getInstance().sectionMap.get(startSection).pagePath);

		String pushNews = getIntent().getStringExtra("push_para");
		// The article is started after the start section is shown, so it opens over the hub. A
		// null or empty extra opens nothing.
		if (pushNews != null && pushNews.length() > 0) {
			Intent intent = new Intent(this, NotifyNewsActivity.class);
			intent.putExtra("push_para", pushNews);
			startActivity(intent);
		}
	}

	private void openLeftSection(String sectionCode) {
		Section section = MyApp.getInstance().leftSectionMap.get(sectionCode);
		// "setting" and "terms" are handled before section is used, so they need no Section. Every
		// other code must have an entry in leftSectionMap.
		if ("setting".equals(sectionCode)) {
			showFragment(new Setting());
		} else if ("terms".equals(sectionCode)) {
			showFragment(new Terms());
		} else {
			showSection(sectionCode, section.pagePath);
		}
		drawerLayout.closeDrawers();
	}

	private void showSection(String sectionCode, String pagePath) {
		Section section = MyApp.getInstance().sectionMap.get(sectionCode);
		// The page gets the section's first category: a catList of [a, b] gives a.id, and a
		// missing or empty list gives null.
		String catID = section != null && section.catList != null && section.catList.size() > 0 ? section.catList.get(0).id : null;
		webFragment = WebFragment.newInstance(sectionCode, catID, pagePath);
		Constant.staticFragment = webFragment;
		showFragment(webFragment);
	}

	private void showFragment(Fragment fragment) {
		// replace without addToBackStack, so Back leaves the activity instead of returning to the
		// previous fragment.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * Checks the time stamp list for a newer zip of the category: a newer one is downloaded
	 * (startDownload), else the page just refreshes.
	 */
	public void updateCategory(String sectionCode, String catID) {
		updateSection = sectionCode;
		updateCat = catID;
		// With no category there is nothing to check, so the page just refreshes.
		if (catID == null) {
			((WebFragment) webFragment).refreshPage(sectionCode, catID);
			return;
		}
		// This is false only when offline mode is on, its data is ready and there is no network;
		// every other combination counts as online.
		boolean online = !MyApp.getInstance().offlineModeOn || !MyApp.getInstance().offlineModeReady
				|| NetworkUtils.isNetworkAvailable(this);
		// The key joins section and category with "&", so "news" and "12" give "news&12".
		new VCManager(this, false).getUpdateList(sectionCode + "&" + catID, online);
	}

	public void startDownload(String zipUrl) {
		dialog = Utility.showDownloadingDialog(this);
		dialog.show();
		// The previous downloader's receiver is unregistered before its replacement is made, so
		// only one stays registered.
		if (downloader != null)
			downloader.unregisterReceiver();
		receiver = new DownloadReceiver(this, false, true, dialog, 0);
		downloader = new Downloader(this, receiver);
		downloader.downloadSingle(zipUrl);
	}

	// download fail
	public void showConnectionOutAlert(final String url) {
		AlertDialog.Builder builder = new Builder(this);
		// The dialog isn't cancelable, so the user must pick retry or cancel.
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.system_info));
		builder.setMessage(getResources().getString(R.string.error_download_fail));
		builder.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				Utils.addItem(url);
				dialog.show();
				// This reuses the progress dialog and downloader from the last startDownload, so
				// it works only after startDownload has run.
				downloader.startDownload();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				((WebFragment) webFragment).refreshPage(updateSection, updateCat);
			}
		});
		builder.create().show();
	}

	public void playVideo(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		startActivity(intent);
	}

	public void toggleOfflineLogo() {
		offlineLogo.setVisibility(MyApp.getInstance().offlineModeOn ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		if (downloader != null)
			downloader.unregisterReceiver();
		if (dialog != null)
			dialog.dismiss();
		// A newer MainActivity may already have registered itself. This guard keeps that
		// registration from being wiped when the older instance is destroyed.
		if (Constant.mainActivity == this) {
			Constant.mainActivity = null;
			Constant.staticFragment = null;
		}
		super.onDestroy();
	}
}
