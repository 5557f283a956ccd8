package com.soldezo.webview;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldezo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MyWebViewClient extends WebViewClient{
	private Context ctx;
	
	public MyWebViewClient(Context ctx) {
		this.ctx = ctx;
	}

	public boolean shouldOverrideUrlLoading(WebView wv, String url) {
		if (url.startsWith("appfunc://")){
			if (url.startsWith("appfunc://share=")) {
				// The layout matches MyJsInterface.shareInfo, "url*!*title*!*digest". The scheme
				// prefix is stripped from the first part after decoding. A missing title or digest
				// is shared as empty.
				String[] Shared = url.split("\\*\\!\\*", -1);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				try {
					String shareurl = Html.fromHtml(
							URLDecoder.decode(Shared[0],"UTF-8")).toString()
							.replace("appfunc://share=", "");
					String sharetitle = Shared.length > 1 ? Html.fromHtml(URLDecoder.decode(Shared[1],"UTF-8")).toString() : "";
					String sharedigest = Shared.length > 2 ? Html.fromHtml(URLDecoder.decode(Shared[2],"UTF-8")).toString() : "";
					if(!sharedigest.equals("")){sharedigest += "...\n\n";}
					String shareText = sharetitle + "\n\n" + sharedigest
							+ ctx.getResources().getString(R.string.link) + ": " + shareurl; 
					share.putExtra(Intent.EXTRA_TEXT, shareText);
				} catch (UnsupportedEncodingException e1) {
					share.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.share_placeholder));
					e1.printStackTrace();
				}
				ctx.startActivity(Intent.createChooser(share, ctx.getResources().getString(R.string.share_to)));
			}
			// App function URLs are handled here
			return true;
		}
		else {
			// Let WebView handle everything else
			return false;
		}
	}
}
