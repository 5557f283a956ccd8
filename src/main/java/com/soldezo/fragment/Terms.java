/*
 * Shows the terms of use by loading an HTML file from the app's internal files folder into a
 * WebView.
 */
package com.soldezo.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.soldezo.R;
import com.soldezo.downloadmanager.utils.StorageUtils;

public class Terms extends Fragment {
	RelativeLayout rootView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.terms, container, false);
		WebView webView = (WebView) rootView.findViewById(R.id.terms_webview);
		// The path is built by plain concatenation, so StorageUtils.finalfoldername must supply
		// the separators around the folder name.
		webView.loadUrl("file://" + getActivity().getFilesDir().toString() + StorageUtils.finalfoldername + "terms_of_use.html");
		
		return rootView;
	}

}
