/*
 * Minimal AppCompat base activity whose only addition, setDefaultOrientation, passes the given
 * activity to the ResourceUtils singleton to apply the default orientation.
 */
package com.pelsavio.directpass.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.utils.ResourceUtils;

public class SimpleBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void setDefaultOrientation(AppCompatActivity tActivity) {
        ResourceUtils.getInstance(tActivity).setDefaultOrientation(tActivity);
    }
}
