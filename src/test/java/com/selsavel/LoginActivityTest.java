package com.selsavel;

import static com.selsavel.TestBackend.prefs;
import static com.selsavel.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void welcomeScreenShowsOnePagePerCachedSlide() throws Exception {
        prefs().edit().putString(Constant.IMG_DATA, TestBackend.sliderJson()).commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        AutoScrollViewPager pager = activity.findViewById(R.id.vpPager);
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Welcome", ((TextView) page.findViewById(R.id.logo_text)).getText().toString());
        ImageView image = page.findViewById(R.id.frg_img_content);
        waitFor(() -> page.findViewById(R.id.imageLoadProgress).getVisibility() == View.GONE);
        assertNotNull(image.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titles).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tryagain).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
    }
}
