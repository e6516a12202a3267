package com.fb.iwidget.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fb.iwidget.PreferencesActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.BaseAppCompatActivity;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.preferences.BlacklistFragment;
import com.fb.iwidget.preferences.SharedPreferencesFragment;
import com.fb.iwidget.service.windows.TriggerManager;
import com.fb.iwidget.utils.SnapUtils;

/**
 * Class to launch preference activities
 */
public class PreferencesActivityClass extends BaseAppCompatActivity {

    /**
     * These are the values of "frag_id". Any other id, including a missing one (-1), builds a
     * SharedPreferencesFragment.
     */
    private static final int PREFERENCES = 1;
    private static final int BLACKLIST = 2;

    private boolean showTrigger;

    /**
     * Method to launch the preferences
     *
     * @param activity    the activity to use to launch this
     * @param res         the resource to inflate for the preferences
     * @param title       the title to use for this activity if it uses the activity as a container
     * @param showTrigger whether to hide the trigger while this activity is shown and show it
     *                    again when it is paused
     */
    public static void launch(Activity activity, int res, int title, boolean showTrigger) {
        Intent intent = new Intent(activity.getBaseContext(), PreferencesActivity.class);
        intent.putExtra("frag_id", PREFERENCES);
        intent.putExtra("res_id", res);
        intent.putExtra("title_res_id", title);
        intent.putExtra("show_trigger", showTrigger);
        activity.startActivity(intent);
    }

    /**
     * Method that launches the blacklist activity
     *
     * @param activity the activity to use to launch this
     */
    public static void launchBlacklist(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), PreferencesActivity.class);
        intent.putExtra("frag_id", BLACKLIST);
        intent.putExtra("title_res_id", R.string.blacklist);
        activity.startActivity(intent);
    }

    /**
     * For the default branch, res may be -1 if the intent carried only "frag_id".
     */
    private static Fragment build(int frag, int res) {
        Fragment fragment;
        switch (frag) {
            case BLACKLIST:
                fragment = new BlacklistFragment();
                break;

            default:
                Bundle bundle = new Bundle();
                bundle.putInt("res_id", res);
                fragment = new SharedPreferencesFragment();
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int frag = getIntent().getIntExtra("frag_id", -1);
        int res = getIntent().getIntExtra("res_id", -1);
        int title = getIntent().getIntExtra("title_res_id", -1);
        this.showTrigger = getIntent().getBooleanExtra("show_trigger", false);

        // With neither extra present, nothing is shown and no title is set. The blacklist intent
        // has no "res_id" but passes through this check via "frag_id".
        if (res != -1 || frag != -1) {
            // On recreation the fragment manager restores the fragment, so adding it again would
            // stack a duplicate.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, build(frag, res))
                        .commit();

            }

            // A missing title falls back to the app name.
            setTitle(getString(title == -1? R.string.app_name : title));

            setHomeAsUp();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(Dpi.toPixel(4f));
            }
        }
    }

    @Override
    public void onPause() {
        // A true show_trigger means the trigger is hidden while this screen is resumed and shown
        // again on pause.
        if (this.showTrigger)
            TriggerManager.show(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        if (this.showTrigger)
            TriggerManager.hide(this);

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preferences, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_privacy:
                SnapUtils.launchPrivacy(getBaseContext());
                break;
        }
        // Handling is passed on to the superclass, so that home-as-up and other items still work.
        return super.onOptionsItemSelected(item);
    }
}
