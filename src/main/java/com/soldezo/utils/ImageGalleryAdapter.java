/*
 * Pages through images with captions: each page is inflated from the gallery item layout, its
 * picture is loaded through the image loader singleton and its caption is taken from the same
 * position.
 */
package com.soldezo.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldezo.R;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryAdapter extends PagerAdapter {

  public Context context;

  public ArrayList<String> imageUrls;
  public ArrayList<String> imageCaptions;
  public LayoutInflater inflater;

  public ImageGalleryAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> imageCaptions) {
    this.context = context;
    this.imageUrls = imageUrls;
    this.imageCaptions = imageCaptions;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return imageUrls.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Matches because instantiateItem returns the very LinearLayout it adds to the pager.
    return view == ((LinearLayout) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LinearLayout imageLayout = (LinearLayout) inflater.inflate(R.layout.gallery_item, null);

    ImageView imageView = (ImageView) imageLayout.findViewById(R.id.pager_main_img);
    TextView imageCaption = (TextView) imageLayout.findViewById(R.id.pager_main_caption);

    String imageUrl = imageUrls.get(position);
    
    if(imageUrl.indexOf("http://") == -1 && imageUrl.indexOf("https://") == -1){
      imageUrl = "file://"+context.getFilesDir().toString()+File.separator+"ST"+File.separator+imageUrl;
    }
    
    if(imageUrl.lastIndexOf("?") != -1){
      imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("?"));
    }

    ImageLoader.getInstance().displayImage(imageUrl, imageView);
    // imageCaptions is read by the same index, so it needs at least as many entries as imageUrls.
    imageCaption.setText(imageCaptions.get(position));
    ((ViewPager) container).addView(imageLayout);
    return imageLayout;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {

    ((ViewPager) container).removeView((LinearLayout)object);
  }
}
