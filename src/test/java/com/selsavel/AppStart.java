/*
 * Starts the launcher activity under Robolectric, waits until its slider pager shows a page whose
 * picture is set, then prints the visible view tree. print goes depth first, indenting two spaces
 * a level, and stops at any view that is not VISIBLE, so nothing under a hidden or gone parent is
 * printed.
 */
package com.selsavel;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the backend stand-in on 127.0.0.1, the launcher activity on a fresh install,
 * and what its screen shows once the slider has loaded. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + TestBackend.SERVER.baseUrl());
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ViewPager pager = activity.findViewById(R.id.vpPager);
        // The adapter and child checks come first, so the cast and findViewById on page 0 never
        // run on an empty pager.
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.frg_img_content)).getDrawable() != null);
        System.out.println("LoginActivity shows:");
        print(activity.findViewById(android.R.id.content), activity.getResources(), "  ");
    }

    private static void print(View view, Resources resources, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // App resource ids carry 0x7f in their top byte, so framework ids and generated ids are
        // not looked up by name.
        boolean named = view.getId() > 0 && (view.getId() >>> 24) == 0x7f;
        if (named) {
            line += " #" + resources.getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ImageView image = (ImageView) view;
            line += " picture " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight();
        }
        // Unnamed containers print no line, but their children are still visited.
        if (named || view instanceof TextView) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), resources, indent + "  ");
            }
        }
    }
}
