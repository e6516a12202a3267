/*
 * Shows a three-slide AppIntro2 walkthrough covering activation, preferences and completion, each
 * slide on the primary colour. Done simply finishes the activity, and the next and slide-change
 * callbacks do nothing.
 */
package com.fb.iwidget.main;

import android.os.Bundle;

import com.fb.iwidget.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivityClass extends AppIntro2 {

	@Override
	public void init(Bundle savedInstanceState) {
		addSlide(AppIntroFragment.newInstance(getString(R.string.intro_snap_activation), 
				getString(R.string.intro_snap_activation_sum), R.drawable.ic_intro_pull_statusbar,
				getResources().getColor(R.color.colorPrimary)));
		addSlide(AppIntroFragment.newInstance(getString(R.string.intro_preferences),
				getString(R.string.intro_preferences_sum), R.drawable.ic_intro_preferences,
				getResources().getColor(R.color.colorPrimary)));
		addSlide(AppIntroFragment.newInstance(getString(R.string.intro_completed), 
				getString(R.string.intro_completed_sum), R.drawable.ic_intro_done,
				getResources().getColor(R.color.colorPrimary)));
	}

	/**
	 * Nothing is recorded when the intro is dismissed, so any check for whether it has been seen
	 * must live elsewhere.
	 */
	@Override
	public void onDonePressed() {
		finish();
	}

	@Override
	public void onNextPressed() {

	}

	@Override
	public void onSlideChanged() {

	}

}
