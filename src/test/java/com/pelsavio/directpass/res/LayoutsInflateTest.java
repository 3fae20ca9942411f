/*
 * Walks the generated R.layout fields, keeps those that have a source file in the module's layout
 * folder, and inflates each one against a throwaway FrameLayout parent. Failures are collected
 * instead of thrown, so one run reports every broken layout.
 */
package com.pelsavio.directpass.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /** Every layout of src/main/res/layout inflates in an activity of the app theme, and so does each ViewStub in it. */
    @Test
    public void everyLayoutOfTheAppInflatesWithItsStubs() throws Exception {
        // The inflater comes from a set-up AppCompatActivity, so layouts resolve their theme
        // attributes through it.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            // The path is relative to the working directory, so the test must run from the module
            // folder; from anywhere else every layout is skipped.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue; // a library's layout
            }
            try {
                // A parent with attachToRoot false lets the root's layout attributes be read
                // without adding the view to it.
                inflateStubs(inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
                inflated++;
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e + (e.getCause() != null ? " / " + e.getCause() : ""));
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
        // Without this floor, a wrong working directory would skip every layout and still pass the
        // check above.
        assertTrue(inflated > 150);
    }

    /**
     * Depth first: a stub is replaced by the view it inflates, which is walked in turn, so stubs
     * nested inside stubs inflate too.
     */
    private static void inflateStubs(View view) {
        if (view instanceof ViewStub) {
            inflateStubs(((ViewStub) view).inflate());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                inflateStubs(group.getChildAt(i));
            }
        }
    }
}
