/*
 * Builds a WebView inside a pull-to-refresh container, loads a local HTML page for a section and
 * category, and keeps a banner ad under it. The page path is read from the arguments once.
 * refreshPage may be called again with a new section and category; each call reloads the page,
 * ends the pull and replaces the banner.
 */
package com.soldezo.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorvera.sdk.ad.LorveraBanner;
import com.soldezo.R;
import com.soldezo.activities.MainActivity;
import com.soldezo.definition.LorveraAdCode;
import com.soldezo.downloadmanager.utils.StorageUtils;
import com.soldezo.view.PullRefreshContainerView;
import com.soldezo.webview.MyJsInterface;
import com.soldezo.webview.MyWebViewClient;

/**
 * Shows a section's local page from the downloaded content (files/ST/) in a WebView, with the
 * section and category as the page's query ("news_list.html?section=ST_daily&cat=a"). Pulling
 * down a list page asks MainActivity to update the category, which then refreshes the page.
 */
public class WebFragment extends Fragment {
	/**
	 * Static, so it holds the pagePath of whichever fragment refreshed last.
	 */
	public static String currentPage = "";

	public WebView webView;
	public PullRefreshContainerView refreshContainer;
	private String sectionCode;
	private String catID;
	private String pagePath;
	public ViewGroup bannerContainer;
	/** The page's banner ad (the ad code of its page, section and category); null when torn down. */
	private LorveraBanner banner;

	/**
	 * Arguments are kept when the fragment is re-created, which is why the values travel in the
	 * Bundle rather than in fields.
	 */
	public static WebFragment newInstance(String sectionCode, String catID, String pagePath) {
		WebFragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("section", sectionCode);
		args.putString("cat", catID);
		args.putString("pagePath", pagePath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.web_fragment, container, false);
		refreshContainer = (PullRefreshContainerView) rootView.findViewById(R.id.pull_refresh_container);
		bannerContainer = (ViewGroup) rootView.findViewById(R.id.banner_container);

		webView = new WebView(getActivity());
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// Page scripts reach MyJsInterface's annotated methods under the name Android.
		webView.addJavascriptInterface(new MyJsInterface(getActivity()), "Android");
		webView.setWebViewClient(new MyWebViewClient(getActivity()));
		refreshContainer.setWebView(webView);
		refreshContainer.setOnChangeStateListener(new PullRefreshContainerView.OnChangeStateListener() {
			@Override
			public void onChangeState(PullRefreshContainerView container, int state) {
				// Reads the fields at pull time, so the section and category most recently set by
				// refreshPage are sent.
				if (state == PullRefreshContainerView.STATE_LOADING) {
					((MainActivity) getActivity()).updateCategory(sectionCode, catID);
				}
			}
		});

		// pagePath must be set before refreshPage, which builds both the URL and currentPage from
		// it.
		pagePath = getArguments().getString("pagePath");
		refreshPage(getArguments().getString("section"), getArguments().getString("cat"));
		return rootView;
	}

	/**
	 * Loads the section's page for the category again (after its content changed) and ends a pull.
	 */
	public void refreshPage(String sectionCode, String catID) {
		this.sectionCode = sectionCode;
		this.catID = catID;
		currentPage = pagePath;
		webView.loadUrl("file://" + getActivity().getFilesDir().toString() + StorageUtils.finalfoldername + pagePath
				+ "?section=" + sectionCode + (catID != null ? "&cat=" + catID : ""));
		refreshContainer.completeRefresh();

		// The old banner is destroyed before showBanner overwrites the field, so each refresh
		// leaves a single live banner.
		destoryHobmob();
		showBanner();
	}

	private void showBanner() {
		String adCode = LorveraAdCode.getAdCode(pagePath, sectionCode, catID);
		// An empty code from getAdCode falls back to the default code.
		banner = new LorveraBanner(getActivity(), pagePath, adCode.length() > 0 ? adCode : LorveraAdCode.lorvera_adcode_default);
		banner.bindToView(bannerContainer);
		banner.loadAd();
	}

	/** The banner torn down while another screen showed (the gallery's destoryHobmob) is made again. */
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt only if it was torn down; a live banner is kept.
		if (banner == null) {
			showBanner();
		}
	}

	public void destoryHobmob() {
		if (banner != null) {
			banner.destroy();
			banner = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Destroyed before the view goes, since the banner is bound to bannerContainer inside it.
		destoryHobmob();
		super.onDestroyView();
	}
}
