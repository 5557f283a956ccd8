/*
 * Settings tab: two checkboxes mirror and change the picture-display and auto-download preferences
 * held by the application object. A label shows the cache size, and image buttons start a content
 * download, clear the cache or open another screen. downloadFile streams a URL into a file on
 * whatever thread calls it and reports through postMessage. It leaves bytesRead, contentLength and
 * fileName in fields where the handler's code can read them.
 */
package com.soldezo.ui;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldezo.R;
import com.soldezo.utility.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SettingActivity extends BaseTabActivity {
	String[] urls = {
			"http://iphone.news.example/xml/iphoneDailynews.xml",
			"http://iphone.news.example/xml/iphoneInstantnews.xml",
			"http://iphone.news.example/zip/images/daily.zip",
			"http://iphone.news.example/zip/images/instant.zip"};
	
	TextView clearContentText;
	CheckBox displayPicCheckBox;
	CheckBox autoDownloadCheckBox;
	Button sytkButton;
	int bytesRead = 0;
	int contentLength;
	String fileName;
	boolean isDownloading = false;
	ProgressDialog dailyProgress;
	
	private Handler downloadHandler = new DownloadHandler(this);
	ProgressDialog progressDialog;

    /**
     * Message codes as used below: step 0 with text reports a failure, step 0 without text marks
     * the start of a copy, and step 1 follows each written chunk.
     */
    void postMessage(int step, String message) {
        Message msg = new Message();
        msg.what = step;
        msg.obj = message;
        downloadHandler.sendMessage(msg);
    }
	
    public final void downloadFile(String url, String toWhere) throws IOException {
		
		int lastSlashIndex = url.lastIndexOf("/");
		fileName = url.substring(lastSlashIndex+1);
		String after = fileName.substring(fileName.length()-3);
		if(after.equals("xml")) {
			fileName = String.valueOf(url.hashCode());
		}
		
		OutputStream output = null;
		URL thisURL = new URL(url);
		URLConnection conn = thisURL.openConnection();
		conn.connect();
		InputStream input = conn.getInputStream();
		
		// this is the total size of the file
		contentLength = conn.getContentLength();
		// Unlike the static copy in MainActivity, an unknown or zero length only posts the failure
		// message, and the copy still goes ahead; a missing stream throws instead.
		if (contentLength <= 0) {
			this.postMessage(0, "下載失敗");
		}
		
		if (input == null) {
			throw new RuntimeException("stream is null");
		}
		
		output = new FileOutputStream(toWhere+fileName);
		byte data[] = new byte[1024];
		int count;
		// bytesRead restarts at 0 for each file and grows by each chunk read. For a 5000-byte file
		// it runs 1024, 2048 and so on up to 5000, with one step-1 message per read, so at least
		// five messages.
		bytesRead = 0;
		this.postMessage(0, null);
		
		try {
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
				
				bytesRead = bytesRead + count;
				this.postMessage(1, null);
			}
		} finally {
			try {
				//Close the streams, also after a failed read or write
	            if (input!=null) input.close();
	            output.close();
			} catch (Exception e) {
				Log.e("newsapp", "error: " + e.getMessage(), e);
			}
		}
	}
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settingactivity);
        loadBanner();
        autoRefresh = false;
        
        // The dialog is only set up here, not shown.
        progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在處理檔案...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
	    
        ((ImageView) this.findViewById(R.id.setting_instant_downloadcontent)).setOnClickListener(new DownloadContentListener(this));

        displayPicCheckBox = (CheckBox) findViewById(R.id.setting_displaypic_checkBox);
        displayPicCheckBox.setChecked(globalApp.isShowPicture());
        displayPicCheckBox.setOnCheckedChangeListener(new DisplayPicListener(this));
        
        autoDownloadCheckBox = (CheckBox) findViewById(R.id.setting_autodownload_checkBox);
        autoDownloadCheckBox.setChecked(globalApp.isAutoDownloadContent());
        autoDownloadCheckBox.setOnCheckedChangeListener(new AutoDownloadListener(this));
        
        //Get the file size in the cache, in order to set the text value
        clearContentText = (TextView) findViewById(R.id.setting_clear_content_title);
        // The size is shown as a float with an M suffix, so 2.5 gives "(2.5M)"; at exactly 0 the
        // label keeps its text from the layout.
        float size = AppUtils.getDirectorySize(globalApp.getCacheDir());
        if(size != 0) {
        	clearContentText.setText("清除已下載的內容(" + size + "M)");
        }
        
        ((ImageView) this.findViewById(R.id.setting_clear_downloadcontent)).setOnClickListener(new ClearCacheListener(this));
        
        TextView softwareVersion = (TextView) findViewById(R.id.setting_softwareversion);
		PackageManager manager = this.getPackageManager();

		try
		{
			// If the package lookup fails the exception is dropped and the version text stays as
			// laid out.
			softwareVersion.setText(manager.getPackageInfo(this.getPackageName(), 0).versionName);
		}
		catch (Exception e)
		{
			
		}
		
		sytkButton = (Button)findViewById(R.id.setting_sytk);
		sytkButton.setOnClickListener(new SytkClickListener(this));
	}
}
