/*
 * Lists the widgets and shortcuts of other packages in a two-column grid and carries a picked item
 * through the system steps it needs. For a widget, the fragment allocates an id, binds it (asking
 * the user for permission if needed), runs the provider's configure activity if the provider
 * declares one, and then hands the id to the host PickerActivityClass. For a shortcut, it runs the
 * target's ACTION_CREATE_SHORTCUT activity and hands back the returned Intent. Each step is
 * started from the activity, so its result comes back through onActivityResult under one of the
 * request codes below. The appWidgetId field holds the allocated id so that a cancelled step can
 * free it.
 */
package com.fb.iwidget.preferences.pick;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.Task;
import com.fb.iwidget.companion.recyclerview.LayoutBuilder;
import com.fb.iwidget.custom.SimpleTaskCallback;
import com.fb.iwidget.main.PickerActivityClass;
import com.fb.iwidget.service.LauncherAppWidgetHost;
import com.fb.iwidget.utils.WidgetUtils;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class WidgetPickFragment extends Fragment implements FragmentCallback,
        WidgetPickerAdapter.Callback {
    /**
     * Host id for the LauncherAppWidgetHost; every widget id this fragment allocates belongs to
     * this host.
     */
    public static int WIDGET_HOST_ID = 1738;
    /**
     * Request codes that tell onActivityResult which step a returning result belongs to.
     */
    private static final int REQUEST_CONFIG_SHORTCUT = 14;
    private static final int REQUEST_BIND_APPWIDGET = 12;
    private static final int RESULT_WIDGET_FINAL = 13;

    private LauncherAppWidgetHost appWidgetHost;
    private WidgetPickerAdapter mAdapter;
    private AppWidgetManager appWidgetManager;
    private Task<String, ArrayList<Object>> task;

    /**
     * -1 means no widget id is currently allocated.
     */
    private int appWidgetId = -1;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widgets_shortcuts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PickerActivityClass) getActivity()).addCallback(this);

        appWidgetManager = AppWidgetManager.getInstance(getContext());
        appWidgetHost = new LauncherAppWidgetHost(getContext(), WIDGET_HOST_ID);

        int spaceSmall = Dpi.toPixel(4);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(LayoutBuilder.build(2));
        recyclerView.setPadding(spaceSmall, spaceSmall, spaceSmall, spaceSmall);
        recyclerView.setClipToPadding(false);
        mAdapter = new WidgetPickerAdapter(getContext(), this);
        recyclerView.setAdapter(mAdapter);

        // Load all widgets
        if (task != null) task.cancel(true);
        task = new Task<>("", new SimpleTaskCallback<String, ArrayList<Object>>() {
            @Override
            public ArrayList<Object> onLoad(String arg) {
                return WidgetUtils.getSortedWidgetsAndShortcuts(getContext());
            }

            @Override
            public void onFinish(ArrayList<Object> appWidgetsAndShortcuts) {
                for (Object applet : appWidgetsAndShortcuts) {
                    String packageName;
                    // Each entry is either a widget provider or, in the else branch, a shortcut
                    // ResolveInfo; the package name comes from whichever type it is.
                    if (applet instanceof AppWidgetProviderInfo) {
                        packageName = ((AppWidgetProviderInfo) applet).provider
                                .getPackageName();
                    } else {
                        packageName = ((ResolveInfo) applet).activityInfo
                                .packageName;
                    }
                    // Entries from this app's own package are left out of the list.
                    if (!packageName.equals(getContext().getPackageName())) {
                        mAdapter.add(applet, true);
                    }
                }

                View view = getView();
                if (view != null) view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            }
        }).run(true);
    }

    @Override
    public void onWidgetPicked(AppWidgetProviderInfo info) {
        // Step 1: Allocate appWidgetId
        appWidgetId = appWidgetHost.allocateAppWidgetId();

        try {
            // Step 2: Check if appWidgetId can be bind
            if (!appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider)) {
                // Step 3: Start configuring permissions
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
                // Started on the activity rather than the fragment, so the result reaches this
                // fragment through FragmentCallback.onActivityResult.
                getActivity().startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
            } else {
                // Can skip permission step and go to step 4
                resultWidgetFirst(appWidgetId);
            }
        } catch (ActivityNotFoundException e) {
            // When no activity handles ACTION_APPWIDGET_BIND, the legacy request is sent with the
            // same request code and the user is shown a long toast.
            WidgetUtils.legacyWidgetBindRequest(getActivity(), REQUEST_BIND_APPWIDGET,
                    appWidgetId);
            Toast.makeText(getContext(), getString(R.string.error_binding_widget_legacy),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Capture result from back of step 3 canBind widget permissions
    private void resultWidgetFirst(int appWidgetId) {
        // A non-null configure means the provider declares a configuration activity that must run
        // before the widget is ready.
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (info.configure != null) {
            // Step 4 initiate the bind request including any options
            try {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(info.configure);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The configuration result returns as RESULT_WIDGET_FINAL and is completed in
                // onActivityResult.
                getActivity().startActivityForResult(intent, RESULT_WIDGET_FINAL);
            } catch (SecurityException e) {
                Snackbar.make(getView(), R.string.error_invalid_widget,
                        Snackbar.LENGTH_LONG).show();
            }
        } else {
            // Providers without a configure activity skip configuration and finish at once.
            resultWidgetFinal(appWidgetId);
        }
    }

    // Capture result from back of step 5 final widget config/permissions
    // with requestCode = RESULT_WIDGET_FINAL
    private void resultWidgetFinal(int appWidgetId) {
        // Step 6 all permissions/settings complete, hand widget id to the picker activity
        ((PickerActivityClass) getActivity()).onItemPicked(PickerActivityClass.PICK_WIDGET, appWidgetId);
    }

    @Override
    public void onShortcutPicked(ResolveInfo info) {
        // The chosen activity builds the shortcut; its result Intent is what gets handed to the
        // picker activity.
        try {
            // This is a shortcut, start intent to finish configuring in target
            Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            intent.setComponent(new ComponentName(
                    info.activityInfo.applicationInfo.packageName,
                    info.activityInfo.name));
            getActivity().startActivityForResult(intent, REQUEST_CONFIG_SHORTCUT);
        } catch (Exception e) {
            Snackbar.make(getView(), R.string.error_invalid_widget,
                    Snackbar.LENGTH_LONG).show();
        }
    }

    // Capture result from back of step 2 settings/customization of shortcut
    // with requestCode = REQUEST_CONFIG_SHORTCUT
    private void resultShortcutFinal(Intent data) {
        ((PickerActivityClass) getActivity()).onItemPicked(PickerActivityClass.PICK_SHORTCUT, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check if configuration of widgetId is needed
        if (data == null || resultCode != Activity.RESULT_OK) {
            switch(requestCode) {
                case REQUEST_BIND_APPWIDGET:
                case RESULT_WIDGET_FINAL:
                    if (appWidgetId != -1) {
                        appWidgetHost.deleteAppWidgetId(appWidgetId);
                    }
                    appWidgetId = -1;
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_BIND_APPWIDGET:
                    // After canBind permissions return to step 3 triggered in onWidgetPicked
                    if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                        int widgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                        // Step 4 Start configuring widget
                        resultWidgetFirst(widgetId);
                    }
                    break;
                case RESULT_WIDGET_FINAL:
                    // Completion of step 5
                    if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                        int widgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                        // Step 6 Complete process
                        resultWidgetFinal(widgetId);
                    }
                    break;
                case REQUEST_CONFIG_SHORTCUT:
                    resultShortcutFinal(data);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        // Frees the adapter's cached previews while the fragment is stopped; rows reload them when
        // they are bound again.
        if (mAdapter != null) mAdapter.clearCache();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The load is cancelled before the adapter is nulled, so its onFinish cannot call add on
        // null.
        if (task != null) task.cancel(true);
        appWidgetHost = null;
        appWidgetManager = null;
        mAdapter = null;
        super.onDestroyView();
    }
}
