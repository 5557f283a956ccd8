/*
 * Reuses the parent's WebView setup and changes only the page: pageType "a.html", target "x" and
 * id "7" give "a.html?target=x&id=7".
 */
package com.soldezo.activities;

/**
 * Shows a related story: the local page "pageType" for the story "id" of "target".
 */
public class RelatedNewsActivity extends NotifyNewsActivity {
	@Override
	protected String page() {
		return getIntent().getStringExtra("pageType") + "?target=" + getIntent().getStringExtra("target")
				+ "&id=" + getIntent().getStringExtra("id");
	}
}
