package com.pelsavio.directpass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsavio.directpass.R;

/**
 * Screen slide content view.
 */
public class ScreenSlidePageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * Factory method for this fragment class. Constructs a new fragment for the
     * given page number.
     */
    public static Fragment create(int pageNumber) {
        // Passing the page through arguments lets the page number survive when the fragment is
        // recreated.
        Fragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;

    ViewGroup rootView = null;

    public ScreenSlidePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built by create(). The no-arg constructor alone leaves
        // getArguments() null.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        ImageView image = (ImageView) rootView.findViewById(R.id.reset_image);
        TextView  tv    = (TextView)rootView.findViewById(R.id.login_main_tball_txt);
        // Pages are 0-based, so mPageNumber + 1 is the 1-based page number. Page 0 and any number
        // above 3 keep the images and text from the layout.
        if (mPageNumber + 1 == 2) {
            image.setImageResource(R.drawable.img_mobile_welcome_2);
            tv.setText(getString(R.string.welcome_page_intro_2));
        }
        else if (mPageNumber + 1 == 3) {
            image.setImageResource(R.drawable.img_mobile_welcome_3);
            tv.setText(getString(R.string.welcome_page_intro_3));
        }
        else if (mPageNumber + 1 == 4) {
            image.setImageResource(R.drawable.img_mobile_welcome_4);
            tv.setText(getString(R.string.welcome_page_intro_4));
            // Looks up the same TextView again, so the local-mode string replaces intro_4 on this
            // page.
            TextView  localmode = (TextView)rootView.findViewById(R.id.login_main_tball_txt);
            localmode.setText(getString(R.string.welcome_page_intro_4_local_mode));
        }

        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
