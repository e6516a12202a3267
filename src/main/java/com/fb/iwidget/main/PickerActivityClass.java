package com.fb.iwidget.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.fb.iwidget.PickerActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.BaseAppCompatActivity;
import com.fb.iwidget.preferences.pick.AppPickFragment;
import com.fb.iwidget.preferences.pick.FragmentCallback;
import com.fb.iwidget.preferences.pick.WidgetPickFragment;

import java.util.ArrayList;

/**
 * The class to pick an item for use
 */
public class PickerActivityClass extends BaseAppCompatActivity {

    /**
     * The value to pick a widget
     */
    public static final int PICK_WIDGET = -1;

    /**
     * The value to pick a shortcut
     */
    public static final int PICK_SHORTCUT = -2;

    /**
     * The value to pick an app
     */
    public static final int PICK_ACTIVITY = -3;

    /**
     * Every activity result goes to every callback, in the order they were added. Callbacks are
     * never removed here.
     */
    private ArrayList<FragmentCallback> callbacks = new ArrayList<>();

    /**
     * @param activity    the context with which to create an intent
     * @param requestCode the code to identify the request
     * @param pickers     the types of items that can be picked,
     *                    {@link #PICK_WIDGET} or {@link #PICK_ACTIVITY}
     */
    public static void pickForResult(Activity activity, int requestCode, int... pickers) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("pickers", pickers);

        Intent intent = new Intent(activity.getBaseContext(), PickerActivity.class);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle(R.string.tap_to_pick);
        setSupportActionBar(toolbar);

        setHomeAsUp();

        int[] pickers = getIntent().getIntArrayExtra("pickers");
        // When the extra is missing, the activity finishes right after its layout is set, so no
        // pager is built.
        if (pickers == null) {
            finish();

        } else {
            SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(
                    getSupportFragmentManager(), pickers);
            ViewPager viewPager = (ViewPager) findViewById(R.id.container);
            viewPager.setAdapter(sectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Method given to a fragment to allow for callback
     *
     * @param callback the callback invoked after an activity result is received. This is invoked
     *                 after onActivityResult
     */
    public void addCallback(FragmentCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded without filtering on the request code, so each callback sees every
        // request.
        for (FragmentCallback callback : this.callbacks)
            callback.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param type the type of item that was picked
     * @param data the item that was picked. Could be a {@code ResolveInfo App}, a
     *             {@code Shortcut Intent}, or an {@code AppWidgetHost's AppWidget}
     */
    public void onItemPicked(int type, Object data) {
        // An unknown type still returns RESULT_OK, with an intent that carries no extras. The
        // casts throw if data does not match the type. For PICK_WIDGET, unboxing a null data
        // throws as well.
        Intent intent = new Intent();
        switch (type) {
            case PICK_ACTIVITY:
                intent.putExtra("type", type);
                intent.putExtra("data", (ResolveInfo) data);
                break;
            case PICK_SHORTCUT:
                intent.putExtra("type", type);
                intent.putExtra("data", (Intent) data);
                break;
            case PICK_WIDGET:
                intent.putExtra("type", type);
                intent.putExtra("appWidgetId", (int) data);
                break;
        }

        // Inside a parent activity, the result is set on the parent so that it reaches the caller.
        if (getParent() == null)
            setResult(Activity.RESULT_OK, intent);
        else
            getParent().setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private int[] pickers;

        SectionsPagerAdapter(FragmentManager fm, int[] pickers) {
            super(fm);
            this.pickers = pickers;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // PICK_SHORTCUT has no case here and yields null.
            switch (this.pickers[position]) {
                case PICK_ACTIVITY:
                    fragment = new AppPickFragment();
                    break;
                case PICK_WIDGET:
                    fragment = new WidgetPickFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return this.pickers.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (this.pickers[position]) {
                case PICK_ACTIVITY:
                    title = getString(R.string.apps);
                    break;
                case PICK_WIDGET:
                    title = getString(R.string.widgets);
                    break;
            }
            return title;
        }
    }
}
