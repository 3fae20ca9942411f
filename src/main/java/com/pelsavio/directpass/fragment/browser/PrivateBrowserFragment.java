/*
 * Inflates the private browser layout and keeps its text view, while onStart and onResume only
 * call super and write an empty debug log entry. getInstance lazily creates one instance in a
 * static field, so every later call returns that same fragment object instead of a new one.
 */
package com.pelsavio.directpass.fragment.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelsavio.directpass.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrivateBrowserFragment extends Fragment {
    static final Logger Log = LoggerFactory.getLogger(PrivateBrowserFragment.class);
    private static PrivateBrowserFragment sInstance;

    private TextView mTextview;
    private FloatingActionButton mClearCacheBtn;

    /**
     * Not synchronized: the first caller creates the instance, and later callers reuse it.
     */
    public static PrivateBrowserFragment getInstance() {
        if (sInstance == null) sInstance = new PrivateBrowserFragment();
        return sInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_private_browser, container, false);
        mTextview = view.findViewById(R.id.textView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.debug("");
    }

}
