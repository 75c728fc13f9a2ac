/*
 * Five-slide intro built on the AppIntro library, shown fullscreen, that opens the main screen and
 * closes itself when the user skips or finishes.
 */
package com.calrovan.project.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.calrovan.project.R;
import com.calrovan.project.fragment.FragmentSampleSlide;
import com.calrovan.project.util.Helper;
import com.github.paolorotolo.appintro.AppIntro;

public class ActivityIntro extends AppIntro {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because the window feature must be requested before AppIntro
        // sets its layout.
        initHideStatusBar();
        super.onCreate(savedInstanceState);
        addSlide(FragmentSampleSlide.newInstance(R.layout.intro0));
        addSlide(FragmentSampleSlide.newInstance(R.layout.intro1));
        addSlide(FragmentSampleSlide.newInstance(R.layout.intro2));
        addSlide(FragmentSampleSlide.newInstance(R.layout.intro3));
        addSlide(FragmentSampleSlide.newInstance(R.layout.intro4));
        setSeparatorColor(Color.parseColor("#FFFFFF"));
    }


    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Skip and Done both open ActivityMain and finish, so pressing back from the main screen
        // does not return to the intro.
        super.onSkipPressed(currentFragment);
        Helper.openActivity(this, ActivityMain.class);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Helper.openActivity(this, ActivityMain.class);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * AppIntro does not extend ActivityAppParrent, so this activity keeps its own copy of the
     * fullscreen setup; below Lollipop it does nothing.
     */
    private void initHideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
