/*
 * Runs the first-launch intro on AppIntro2 with four slides, of which only the first has an image,
 * since the others pass drawable 0. Both skip and done lead to the login screen, and this activity
 * finishes so that back does not return to the intro. All the slides share the same three colours.
 */
package com.ixvelio.mysalesbuddy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;

public class AppIntroActivity extends AppIntro2 {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are title, description, image resource, then the three colours, which are the
        // same on every slide.
        addSlide(AppIntroFragment.newInstance("Welcome...", "Welcome to My Sales Buddy, your buddy to help you manage your daily leads and follow ups.", R.drawable.web_hi_res_512, Color.WHITE, Color.DKGRAY, Color.GRAY));
        addSlide(AppIntroFragment.newInstance("Add Enquiry", "Add enquiries in realtime with all relevant details.", 0, Color.WHITE, Color.DKGRAY, Color.GRAY));
        addSlide(AppIntroFragment.newInstance("Follow Up Enquiries", "Follow up enquiries with all relevant details and remarks.", 0, Color.WHITE, Color.DKGRAY, Color.GRAY));
        addSlide(AppIntroFragment.newInstance("Executive Performance", "Check executive performance in realtime with data like YTD, MTD and his daily enquiries punched.", 0, Color.WHITE, Color.DKGRAY, Color.GRAY));

    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        // The library's handling runs first, then login opens and the intro is finished.
        super.onSkipPressed(currentFragment);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        // Ends the same way as skipping, so both exits behave alike.
        super.onDonePressed(currentFragment);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
