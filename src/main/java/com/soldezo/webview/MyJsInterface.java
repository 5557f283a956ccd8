/*
 * Turns calls from a WebView page's JavaScript into app actions: opening the gallery or
 * related-news screens, playing a video, sharing text through a chooser, closing the activity, and
 * adding or removing bookmarks. Every action casts the stored Context to Activity, so the instance
 * must be built with an Activity. Most methods post their work with runOnUiThread;
 * openVideoFromAndroid and shareInfo run on the calling thread. Bookmarks live below the files
 * directory as a bookmark_list.json index, mapping each section to an array of entries, plus one
 * JSON file per story in a folder named after its section. Both bookmark methods check paths with
 * isInside before touching files.
 */
package com.soldezo.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.soldezo.R;
import com.soldezo.activities.ImageGalleryActivity;
import com.soldezo.activities.MainActivity;
import com.soldezo.activities.RelatedNewsActivity;
import com.soldezo.definition.Constant;
import com.soldezo.fragment.WebFragment;
import com.soldezo.utils.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @file MyJsInterface.java
 *
 * @brief Interface for Javascript functions.
 */
public class MyJsInterface {
	/**
	 * Gates the debug log in showGallery.
	 */
	private static final boolean DEBUG = Constant.DEBUG;
	private Context ctx;
	
	public MyJsInterface() {
	}
	
	public MyJsInterface(Context ctx){
		this.ctx = ctx;
	}

	/**
	 * Throws ClassCastException if the Context is not an Activity.
	 */
	public Activity getActivity(){
		return (Activity) ctx;
	}
	
	private void startActivity(Intent i) {
		((Activity)ctx).startActivity(i);
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks before comparing; adding the separator stops a
	 * sibling such as "ST2" from matching base "ST". A target equal to base counts as inside.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	
	@JavascriptInterface
	public void showGallery(final String gallery){
		// The gallery string is passed on unchanged as the "gallery" extra.
		if (DEBUG){Log.d("", "Show Gallery str:" + gallery);}
		
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
				intent.putExtra("gallery", gallery);
				startActivity(intent);
				// overridePendingTransition applies to the activity just started, so it must
				// follow startActivity.
				getActivity().overridePendingTransition(R.animator.push_up_in, R.animator.push_up_out);
			}
		});

	}
	
	@JavascriptInterface
	public void loadRelatedNews(final String target, final String pageType, final String id) {
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				String currentPage = WebFragment.currentPage;
				Intent intent = new Intent(getActivity(), RelatedNewsActivity.class);
				intent.putExtra("target", target);
				intent.putExtra("pageType", pageType);
				intent.putExtra("id", id);
				
				// WebFragment.currentPage is a static; the "currentPage" extra is only set on the
				// news list page, so elsewhere it is absent.
				if(currentPage.equals("news_list.html")) {
					intent.putExtra("currentPage", true);
				}
				
				startActivity(intent);
				getActivity().overridePendingTransition(R.animator.push_up_in, R.animator.push_up_out);
			}
		});
	}
	
	/**
	 * The hosting activity must be a MainActivity, or the cast throws.
	 */
	@JavascriptInterface
	public void openVideoFromAndroid(String videoURL) {
		((MainActivity)getActivity()).playVideo(videoURL);
	}

	@JavascriptInterface
	public void shareInfo(String str) {
		// Expects "url*!*title*!*digest", each part URL-encoded and possibly HTML-escaped. A
		// missing title or digest is shared as empty.
		String[] Shared = str.split("\\*\\!\\*", -1);
		// The -1 limit keeps trailing empty parts. For "a%20b*!*T*!*D" the text is "T\n\nD...\n\n"
		// then the link label, ": " and "a b".
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		try {
			String shareurl = Html.fromHtml(URLDecoder.decode(Shared[0], "UTF-8")).toString();
			String sharetitle = Shared.length > 1 ? Html.fromHtml(URLDecoder.decode(Shared[1], "UTF-8")).toString() : "";
			String sharedigest = Shared.length > 2 ? Html.fromHtml(URLDecoder.decode(Shared[2], "UTF-8")).toString() : "";
			// The ellipsis and blank line follow the digest only when it is non-empty.
			if (!sharedigest.equals("")) {sharedigest += "...\n\n";}
			
			String shareText = sharetitle + "\n\n" + sharedigest
					+ getActivity().getResources().getString(R.string.link) +": " + shareurl;
			share.putExtra(Intent.EXTRA_TEXT, shareText);
		} catch (UnsupportedEncodingException e) {
			share.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_placeholder));
			e.printStackTrace();
		}

		getActivity().startActivity(Intent
				.createChooser(share, getActivity().getResources().getString(R.string.share_to)));
	}

	@JavascriptInterface
	public void addToBookmark(final String jsonpath, final String index, final String section, final String category) {
		getActivity().runOnUiThread(new Runnable(){
			public void run() {
				try {
					// jsonpath is decoded and appended to the ST folder; a decoded "../" that
					// leaves the folder makes the call return without reading.
					String path = getActivity().getFilesDir().toString() + File.separator + "ST" + File.separator;
					String jsonPath = path + URLDecoder.decode(jsonpath, "UTF-8");
					if (!isInside(new File(path), new File(jsonPath))) {
						return;
					}
					
					JSONObject jsontemp = Utility.readJson(jsonPath);
					// The index argument names an array whose first element is the story to
					// bookmark.
					JSONArray jsonarray= jsontemp.getJSONArray(index);
					JSONObject newsjson = jsonarray.getJSONObject(0);

					String id = newsjson.getString("id");
					String title = newsjson.getString("title");
					String date = newsjson.getString("date");
					// Seconds since the epoch, stored as a string.
					String bookmark_day = (System.currentTimeMillis()/1000)+"";

					File filepath = new File(path + File.separator + "json" + File.separator + "newsBookmark");
					if(!filepath.exists()){
						filepath.mkdirs();
					}
					
					File sectionDir = new File(filepath, section);
					// Rejects a section or id that would lead outside newsBookmark, such as
					// section "../x", before any file is written.
					if (!isInside(filepath, sectionDir) || !isInside(sectionDir, new File(sectionDir, id + ".json"))) {
						return;
					}
					
					File file = new File(filepath + File.separator + "bookmark_list.json");
					JSONObject booksState = file.exists() ? Utility.readJson(file.getAbsolutePath()) : new JSONObject();

					JSONArray sectionjson = null;
					Boolean isAdded = false;

					if(booksState.optJSONArray(section) != null){
						sectionjson = booksState.getJSONArray(section);
						for(int i = 0; i < sectionjson.length(); i ++){
							JSONObject checkid = sectionjson.getJSONObject(i);
							// Ids match case-insensitively, so "A1" and "a1" count as the same
							// story and no second entry is added.
							if(id.equalsIgnoreCase(checkid.getString("news_id"))){
								isAdded = true;
								break;
							}
						}
					}else{
						sectionjson = new JSONArray();
					}

					if(!isAdded){
						sectionjson.put(new JSONObject()
						.put("news_id", id)
						.put("title", title)
						.put("publish_day", date)
						.put("bookmark_day", bookmark_day));
						// Removing then putting replaces the section's array in the index.
						booksState.remove(section);
						booksState.put(section, sectionjson);

						// The index is rewritten whole (append false) before the story file is
						// written; a failure between them leaves an entry without its file.
						FileWriter fw = new FileWriter(file, false);
						fw.write(booksState.toString());
						fw.flush();
						fw.close();

						String folderpath = filepath + File.separator + section;
						File newsFile = new File(folderpath);
						if(!newsFile.exists()){
							newsFile.mkdirs();
						}

						FileWriter book = new FileWriter(folderpath + File.separator + id + ".json");
						// The category is added to the story JSON only in the per-story file, not
						// in the index entry.
						newsjson.put("cat", category);
						book.write(newsjson.toString());
						book.flush();
						book.close();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void removeFromBookmark(final String news_id, final String section){
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				try {
					//Check whether the directory exists
					String path = getActivity().getFilesDir().toString() + File.separator + "ST" + File.separator;
					
					File filepath = new File(path + File.separator + "json" + File.separator + "newsBookmark");
					if(!filepath.exists()){
						return;
					}

					File sectionDir = new File(filepath, section);
					// The same containment check as addToBookmark, applied before any delete.
					if (!isInside(filepath, sectionDir) || !isInside(sectionDir, new File(sectionDir, news_id + ".json"))) {
						return;
					}

					//Check whether the bookmarks exists in the directory
					File file = new File(filepath + File.separator + "bookmark_list.json");
					// With no index there is nothing to remove, and no story file is deleted.
					if(!file.exists()){
						return;
					}
					
					//Load the bookmarks list
					JSONObject booksState = Utility.readJson(file.getAbsolutePath());

					//Search the section
					JSONArray sectionjson = booksState.getJSONArray(section);
					// Only the first matching entry is removed; the loop breaks after it.
					if(booksState.optJSONArray(section) != null){
						sectionjson = booksState.getJSONArray(section);
						
						//Search the story index in the section JSONArray
						for(int i = 0; i < sectionjson.length(); i ++){
							JSONObject checkid = sectionjson.getJSONObject(i);
							if(news_id.equalsIgnoreCase(checkid.getString("news_id"))){
								// The array returned without position i is stored back under the
								// section.
								sectionjson = Utility.jsonarray_remove(sectionjson, i);
								
								booksState.remove(section);
								booksState.put(section, sectionjson);
								
								String section_path = filepath + File.separator + section;
								if(new File(section_path).exists()){
									File bookmark = new File(section_path + File.separator + news_id + ".json");
									if(bookmark.exists()){
										// The story file is deleted before the index is rewritten.
										bookmark.delete();	
									}
								}

								// Overwrites the index with the section's shortened array.
								FileWriter fw = new FileWriter(file, false);
								fw.write(booksState.toString());
								fw.flush();
								fw.close();
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void closeWindow(String s){
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				// Finishes the hosting activity on the UI thread.
				getActivity().finish();
			}
		});
	}

}
