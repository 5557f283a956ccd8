/*
 * Opens the image gallery the way a web page does, through MyJsInterface.showGallery with
 * URL-encoded JSON, then builds ImageGalleryActivity from the intent it starts. The JSON holds two
 * pictures and a final item with selected set to 1, so the pager must have two pages and open on
 * the second. For each page, the test checks the caption and the URI ImageLoader is loading into
 * its image view. It also checks that the indicator sits below the pager.
 */
package com.soldezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldezo.activities.ImageGalleryActivity;
import com.soldezo.webview.MyJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeSet;

/**
 * The build: R, the resource package and the AARs' classes and resources (ViewPager from the
 * support library, CirclePageIndicator with its own attributes) work in a screen of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void galleryFromThePageInflatesItsLayoutAndPages() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The last array element carries only the selected index and is not counted as a page.
        new MyJsInterface(page).showGallery(URLEncoder.encode("[{\"src\":\"news_pic/a.jpg\",\"title\":\"First\"},"
                + "{\"src\":\"https://images.news.example/b.jpg\",\"title\":\"Second\"},{\"selected\":\"1\"}]", "UTF-8"));
        // Pending main-looper work is run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, next).setup().get();
        assertEquals(2, gallery.viewPager.getAdapter().getCount());
        assertEquals(1, gallery.viewPager.getCurrentItem());
        // the dots sit below the pager, off the captions
        View indicator = gallery.findViewById(R.id.indicator);
        // The indicator must have a real height and lie wholly below the pager.
        assertTrue(indicator.getHeight() > 0 && gallery.viewPager.getBottom() <= indicator.getTop());
        // A sorted set makes the caption check independent of the order of the pager's child
        // views.
        Set<String> captions = new TreeSet<>();
        for (int i = 0; i < gallery.viewPager.getChildCount(); i++) {
            View item = gallery.viewPager.getChildAt(i);
            String caption = ((TextView) item.findViewById(R.id.pager_main_caption)).getText().toString();
            captions.add(caption);
            // a page's picture loads from the content folder, an https one from its address
            String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) item.findViewById(R.id.pager_main_img));
            assertTrue(uri, uri.startsWith(caption.equals("First") ? "file://" : "https://images.news.example/b.jpg"));
        }
        assertEquals("[First, Second]", captions.toString());
    }
}
