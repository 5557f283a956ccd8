/*
 * Shows a swipeable image gallery built from a URL-encoded JSON array passed in the "gallery"
 * intent extra, with an action bar that overlays the pages. Entries carrying "selected" choose the
 * starting page, and every other entry supplies an image source and title for the
 * ImageGalleryAdapter. Leaving through the up button or back key stores launch=1 in the
 * "galleryActivity" preferences.
 */
package com.soldezo.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldezo.R;
import com.soldezo.definition.Constant;
import com.soldezo.fragment.WebFragment;
import com.soldezo.utils.ImageGalleryAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageGalleryActivity extends Activity {
	public ImageGalleryAdapter adapter;
    public ViewPager viewPager;
    public CirclePageIndicator mIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.CustomActionBarTheme);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_image_gallery);
        
        // If a fragment is held in Constant.staticFragment, it is cast to WebFragment and its
        // destoryHobmob method runs before the gallery is shown.
        if(Constant.staticFragment != null){
    	    ((WebFragment)Constant.staticFragment).destoryHobmob();
        }
        /*actionBar*/
        ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
       
        // Finds the platform action bar title view by resource name so its text can be colored
        // white.
        TextView yourTextView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
        yourTextView.setTextColor(Color.parseColor("#ffffff"));
        
      /* end actionbar*/
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        
        Intent intent = this.getIntent();
        String galleryJson;
        int selected = -1;
        ArrayList<String> input_image = new ArrayList<String>();
        ArrayList<String> image_des = new ArrayList<String>();
		try {
			galleryJson = URLDecoder.decode(intent.getStringExtra("gallery"), "UTF-8");
			if(Constant.DEBUG) Log.i("", galleryJson);
			JSONArray imageGallery = new JSONArray(galleryJson);
			//input_images
	        for (int i = 0; i < imageGallery.length(); i++) {
	        	JSONObject objGallery = imageGallery.getJSONObject(i);
	        	if(objGallery.has("selected"))
	        		selected = Integer.parseInt(objGallery.getString("selected"));
	        	else{
	        		input_image.add(objGallery.getString("src"));
	        		image_des.add(objGallery.getString("title"));
	        			
	        	}
	        }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        viewPager = (ViewPager) findViewById(R.id.image_pager);
        adapter = new ImageGalleryAdapter(this, input_image, image_des);
        viewPager.setAdapter(adapter);
        // -1 means no entry had "selected", so the pager stays on its first page.
        if(selected!=-1)
        	viewPager.setCurrentItem(selected);
        
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // Bound after setAdapter because the indicator draws one dot per adapter page.
        mIndicator.setViewPager(viewPager);

    }

     
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow closes the gallery through finish, which records the launch flag.
	    case android.R.id.home:
			this.finish();   
			return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	@Override
	public void finish() {
		// commit writes synchronously, so the flag is saved before the activity ends.
		SharedPreferences settings = this.getSharedPreferences("galleryActivity", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("launch", 1);
        editor.commit();
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
	
		// Writes the same flag as finish, since back may close the activity without the up arrow.
		SharedPreferences settings = this.getSharedPreferences("galleryActivity", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("launch", 1);
        editor.commit();
		super.onBackPressed();
	}

	/**
	 * These lifecycle overrides only call the superclass and add no behaviour.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}   
	@Override
    protected void onResume() {
		super.onResume();
    }
 
    @Override
    protected void onPause()
    {
		super.onPause();
    }
	    
}
