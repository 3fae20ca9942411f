package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.data.WebPageData;
import com.pelsavio.directpass.misc.WebViewManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebScrollViewTabActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeAllTabs() {
        WebViewManager.cleanAll();
    }

    @Test
    public void theTabSwitcherShowsTwoOpenPagesAndClosesOne() throws Exception {
        // the browser has recorded two open pages with their thumbnails (WebViewManager)
        WebPageData first = tab(0, "Test site: sign in");
        WebPageData second = tab(1, "Signed in");
        WebViewManager.add(0, first);
        WebViewManager.add(1, second);

        WebScrollViewTabActivity tabs = Robolectric.buildActivity(WebScrollViewTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = tabs.findViewById(R.id.container);
        TextView title = tabs.findViewById(R.id.browser_website_title_txtview);
        assertEquals(2, pages.getChildCount());
        assertEquals("Test site: sign in", title.getText().toString());

        // close the page shown: the other one stays, now alone and not closable
        ((ViewGroup) pages.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, WebViewManager.getCount());
        assertEquals(1, pages.getChildCount());
        assertEquals(0, WebViewManager.getPageData(0).index);
        assertEquals("Signed in", title.getText().toString());
        assertFalse(new File(first.thumbnail_file_path).exists());
        assertEquals(View.INVISIBLE, ((ViewGroup) pages.getChildAt(0)).getChildAt(1).getVisibility());

        // back: the browser is told which page to show
        tabs.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertEquals(0, shadowOf(tabs).getResultIntent().getIntExtra("pageIdx", -1));
        assertFalse(shadowOf(tabs).getResultIntent().getBooleanExtra("addNewPage", true));
        assertTrue(tabs.isFinishing());
    }

    private WebPageData tab(int index, String title) throws Exception {
        File thumbnail = folder.newFile(index + ".jpg");
        ImageIO.write(new BufferedImage(27, 48, BufferedImage.TYPE_INT_RGB), "jpg", thumbnail);
        WebPageData page = new WebPageData();
        page.index = index;
        page.title = title;
        page.url = "http://127.0.0.1/testsite/" + index;
        page.thumbnail_file_path = thumbnail.getAbsolutePath();
        return page;
    }
}
