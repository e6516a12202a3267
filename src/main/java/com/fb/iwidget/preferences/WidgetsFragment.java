/*
 * Manages the user's list of widgets, shortcuts and apps. It loads the stored records into a
 * PreferencesAdapter shown in a recycler view with drag-and-drop and swipe-to-dismiss, and it adds
 * new entries from picker results. onViewCreated must run before the other handlers, because it
 * creates the adapter, the AppWidgetManager and the edit dialog that they use; onDestroyView nulls
 * them again. Reorders, additions and removals persist through each model's save, delete and
 * updateIndexes calls, then broadcast a refresh. Deletion has two stages through the shared
 * pendingDeleteItem field: the record is deleted at once, an undo snackbar can restore it, and
 * host ids and cached images are released only when the snackbar closes without undo.
 */
package com.fb.iwidget.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fb.iwidget.R;
import com.fb.iwidget.adapters.PreferencesAdapter;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.FilesManager;
import com.fb.iwidget.companion.recyclerview.DismissCallback;
import com.fb.iwidget.companion.recyclerview.DragDropCallback;
import com.fb.iwidget.companion.recyclerview.DynamicRecyclerView;
import com.fb.iwidget.companion.recyclerview.LayoutBuilder;
import com.fb.iwidget.main.KeyChain;
import com.fb.iwidget.main.MainActivityClass;
import com.fb.iwidget.main.PickerActivityClass;
import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;
import com.fb.iwidget.preferences.pick.WidgetPickFragment;
import com.fb.iwidget.service.LauncherAppWidgetHost;
import com.fb.iwidget.service.WidgetInfo;
import com.fb.iwidget.utils.ShortcutUtils;
import com.fb.iwidget.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the adapter's tap and dismiss callback and as a receiver of activity results that
 * MainActivityClass forwards to the callbacks registered through addCallback.
 */
public class WidgetsFragment extends Fragment implements PreferencesAdapter.Callback, MainActivityClass.Callback {

    /**
     * Request code passed to the picker and checked in onFragmentResult; results carrying any
     * other code are ignored.
     */
    public static final int PICK_RESULT_REQ_CODE = 1738;

    private PreferencesAdapter adapter;
    private AppWidgetManager appWidgetManager;

    /**
     * Holds the item removed by the latest swipe until dismissPendingItem, undoPendingItem or
     * deletePendingItemFinal acts on it, since all three read this field; the snackbar handlers
     * reset it to their own item before calling them.
     */
    private Object pendingDeleteItem;
    private WidgetEditDialog widgetEditDialog;

    /**
     * Returns the activity's base context rather than the activity itself, and null when no
     * activity is attached.
     */
    @Override public Context getContext() {
        return getActivity() != null ? getActivity().getBaseContext() : null;
    }


    public MainActivityClass getMainActivity(){
        return (MainActivityClass) getActivity();
    }

    @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container,
        Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView ties the delivery of forwarded
        // picker results to the view's lifetime.
        getMainActivity().addCallback(this);
        return inflater.inflate(R.layout.fragment_widgets, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if(view != null){
            Log.d("debug","onViewCreated "+(getContext() == null));
            FloatingActionButton fab  = (FloatingActionButton) view.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    int currentCount = adapter.getAll().size();
                    if(currentCount < KeyChain.maxCount){

                    }
                    // Opens the picker offering widgets and activities; the chosen kind comes back
                    // in the result's "type" extra and is handled in onFragmentResult.
                    PickerActivityClass.pickForResult(getMainActivity(), PICK_RESULT_REQ_CODE, PickerActivityClass.PICK_WIDGET,
                            PickerActivityClass.PICK_ACTIVITY);
                }
            });

            // These must exist before loadList, which queries appWidgetManager for each stored
            // widget.
            appWidgetManager = AppWidgetManager.getInstance(getMainActivity());
            widgetEditDialog = new WidgetEditDialog(getMainActivity(), appWidgetManager);

            adapter = new PreferencesAdapter(getContext(), this);
            // Fills the adapter before the recycler view is attached to it.
            loadList();

            DynamicRecyclerView recyclerView = (DynamicRecyclerView) view.findViewById(R.id.recyclerview);
            recyclerView.setClipToPadding(false);
            recyclerView.setLayoutManager(LayoutBuilder.build(getContext(), LayoutBuilder.LINEAR));
            recyclerView.setAdapter(adapter);
            recyclerView.setDragDropListener(new DragDropCallback() {
                // Set only when a swap actually happened, so a drag released in place writes no
                // indexes and sends no broadcast.
                private boolean shouldUpdateIndexes = false;
                @Override public boolean onSwapElements(int fromPosition, int toPosition) {
                    // Moves the item by removing and reinserting it; dragging from position 2 to
                    // 0, for example, removes the item at 2 and inserts it at 0. Returning true
                    // accepts the swap.
                    adapter.add(adapter.remove(fromPosition, false), toPosition, false); shouldUpdateIndexes = true; return true; }
                @Override public void onStartDragging(int i) { shouldUpdateIndexes = false; }
                @Override public void onDrop() {
                    if (shouldUpdateIndexes) {
                        // Persists the new order once per drop rather than per swap; each kind's
                        // updater receives the whole mixed list, and then the drawer is told to
                        // refresh.
                        Widget.updateIndexes(adapter.getAll());
                        Shortcut.updateIndexes(adapter.getAll());
                        App.updateIndexes(adapter.getAll());
                        refreshServicePreferences();
                    }
                }
            });
            recyclerView.setDismissListener(new DismissCallback() {
                @Override public void onStartDragging() { }
                // Removes the row from the adapter and starts the undoable delete with the removed
                // object.
                @Override public void onDismiss(int position) { onDismissItem(adapter.remove(position, false)); }
                @Override public void onDismissCancelled() { }
            });
            recyclerView.setPadding(0,0,0, Dpi.toPixel(74.00f)); //So that fab doesn't cover the last item
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the adapter and drops the references; handlers that touch adapter,
        // appWidgetManager or widgetEditDialog need onViewCreated to run again after this.
        if(adapter != null) adapter.clearAll();
        adapter = null;
        widgetEditDialog = null;
        appWidgetManager = null;
        getMainActivity().removeCallback(this);
        super.onDestroyView();
    }

    @Override public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Ignores cancelled results, results without an intent and other request codes.
        if (intent != null && resultCode != Activity.RESULT_CANCELED && requestCode == PICK_RESULT_REQ_CODE) {
            // A missing or unknown type falls to the -987 default, matches no case and only
            // re-runs the index updates below.
            switch (intent.getIntExtra("type", -987)) {
                case PickerActivityClass.PICK_WIDGET:
                    // A missing id gives -1. getAppWidgetInfo is queried first, and either a null
                    // info or an id of -1 returns without touching indexes.
                    int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(id);
                    if (info != null && id != -1) {
                        // Grid size comes from the provider info, with dim[0] as width and dim[1]
                        // as height. The index equals the current item count, so with 3 items the
                        // widget gets index 3 and lands last.
                        int[] dim = WidgetUtils.getGridDimensions(getContext(), info);
                        Widget widget = new Widget().setSystemId(id).setWidth(dim[0]).setHeight(dim[1]).setIndex(adapter.getItemCount());
                        // The row is added and the drawer refreshed only if the record was stored.
                        if (widget.save()) {
                            WidgetInfo widgetInfo = new WidgetInfo();
                            widgetInfo.widget = widget;
                            widgetInfo.appWidgetProviderInfo = info;
                            adapter.add(widgetInfo, true);
                            refreshServicePreferences();
                        }
                    }
                    else return;
                    break;
                case PickerActivityClass.PICK_SHORTCUT:
                    Intent extra = intent.getParcelableExtra("data");
                    // installShortcut builds a Shortcut from the returned intent; a null result
                    // returns without reindexing.
                    Shortcut shortcut = ShortcutUtils.installShortcut(getContext(), extra);
                    if (shortcut != null) {
                        shortcut.setIndex(adapter.getItemCount());
                        if(shortcut.save()){
                            adapter.add(shortcut,true);
                            refreshServicePreferences();
                        }
                    }
                    else return;
                    break;
                case PickerActivityClass.PICK_ACTIVITY:
                    ResolveInfo parcelableExtra = intent.getParcelableExtra("data");
                    // Stored as the flattened component name, which loadList later splits at the
                    // slash.
                    ComponentName componentName = new ComponentName(parcelableExtra.activityInfo.packageName,parcelableExtra.activityInfo.name);
                    App app = new App().setComponentName(componentName.flattenToString()).setIndex(adapter.getItemCount());
                    if(app.save()){
                        adapter.add(app,true);
                        refreshServicePreferences();
                    }
                    break;
            }
            // Runs after any handled pick, with each kind's updater given the full mixed list that
            // now includes the new item.
            Widget.updateIndexes(adapter.getAll());
            Shortcut.updateIndexes(adapter.getAll());
            App.updateIndexes(adapter.getAll());
        }
    }

    @Override public void onItemTap(@Nullable Object object) {
        if (object != null && object instanceof WidgetInfo) {
            // Only widget rows open the edit dialog; taps on shortcuts and apps do nothing.
            widgetEditDialog.show(((WidgetInfo) object).widget, new WidgetEditDialog.Callback() {
                @Override public void onDismiss(Widget widget) {
                    // The dialog reports the edited widget, so the row is found by matching record
                    // id. Only its height and width are copied onto the adapter's own instance
                    // before that row is redrawn, and the loop stops at the first match.
                    for(int i=0; i < adapter.getItemCount(); i++) {
                        Object item = adapter.getItemAt(i);
                        if (item != null && item instanceof WidgetInfo &&
                                ((WidgetInfo) item).widget.getId() == widget.getId()) {
                            ((WidgetInfo)item).widget.setHeight(widget.getHeight());
                            ((WidgetInfo)item).widget.setWidth(widget.getWidth());
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            });
        }
    }

    @Override public void onDismissItem(final Object object) {
        if (object != null) {
            // Fallback label for any kind other than the three handled below.
            String name = "[deleted]";
            this.pendingDeleteItem = object;
            if (pendingDeleteItem instanceof WidgetInfo) {
                AppWidgetProviderInfo appInfo = appWidgetManager.getAppWidgetInfo(((WidgetInfo) pendingDeleteItem).widget.getSystemId());
                name = getString(R.string.item_deleted, WidgetUtils.getWidgetLabel(getContext(), appInfo));
            }
            else if (pendingDeleteItem instanceof Shortcut) {
                name = getString(R.string.item_deleted, ((Shortcut) pendingDeleteItem).getName());
            }
            else if (pendingDeleteItem instanceof App) {
                // If the activity can't be resolved, for example after its app was removed, the
                // exception is swallowed and the message uses an empty label.
                String label = "";
                try {
                    PackageManager packageManager = getMainActivity().getPackageManager();
                    label = packageManager.getActivityInfo(ComponentName.unflattenFromString(((App) pendingDeleteItem).getComponentName()),0).loadLabel(packageManager).toString();
                } catch (Exception e) { }
                name = getString(R.string.item_deleted, label);
            }
            // The snackbar is anchored at the fab. Undo restores the item, and any other dismissal
            // event, such as a timeout or being replaced by a newer snackbar, runs the final
            // cleanup.
            Snackbar.make(getView().findViewById(R.id.fab), name, Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
                @Override public void onDismissed(Snackbar snackbar, int event) {
                    // Each snackbar acts on its own item, even after a later swipe replaced it.
                    if (event != DISMISS_EVENT_ACTION) {
                        pendingDeleteItem = object;
                        deletePendingItemFinal();
                    }
                }
            }).setAction(getString(R.string.undo), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    pendingDeleteItem = object;
                    undoPendingItem();
                }
            }).show();
            // The stored record is deleted and the drawer refreshed right away, while the snackbar
            // is still showing.
            dismissPendingItem();
        }
    }

    private void refreshServicePreferences() {
        // Notifies receivers registered for the action string in R.string.action_refresh_drawer;
        // it is called after each change to the stored list.
        getMainActivity().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));
    }

    /**
     * First stage of deletion: removes the record from storage but keeps the object in
     * pendingDeleteItem, so undo can save it back.
     */
    private void dismissPendingItem() {
        if (pendingDeleteItem != null) {
            if (pendingDeleteItem instanceof WidgetInfo)
                ((WidgetInfo) pendingDeleteItem).widget.delete();
            else if (pendingDeleteItem instanceof Shortcut)
                ((Shortcut) pendingDeleteItem).delete();
            else if(pendingDeleteItem instanceof App){
                ((App) pendingDeleteItem).delete();
            }
            refreshServicePreferences();
        }
    }

    private void undoPendingItem() {
        if (pendingDeleteItem != null) {
            if (pendingDeleteItem instanceof WidgetInfo) {
                WidgetInfo widgetInfo = (WidgetInfo) pendingDeleteItem;
                // Re-inserts the item at the index stored on the model and saves the record again,
                // reversing dismissPendingItem.
                adapter.add(pendingDeleteItem, widgetInfo.widget.getIndex(),true);
                widgetInfo.widget.save();
            }
            else if (pendingDeleteItem instanceof Shortcut) {
                Shortcut shortcut = (Shortcut) pendingDeleteItem;
                adapter.add(pendingDeleteItem, shortcut.getIndex(),true);
                shortcut.save();
            }
            else if (pendingDeleteItem instanceof App){
                App app = (App) pendingDeleteItem;
                adapter.add(pendingDeleteItem, app.getIndex(),true);
                app.save();
            }
            refreshServicePreferences();
            // Cleared so a later stage finds nothing to act on.
            pendingDeleteItem = null;
        }
    }

    /**
     * Second stage, run when the snackbar closes without undo. It releases what the record pointed
     * to: the widget's allocated host id or the shortcut's cached image. These are kept until now
     * so that undo can restore a working item.
     */
    private void deletePendingItemFinal() {
        if (pendingDeleteItem != null) {
            if (pendingDeleteItem instanceof WidgetInfo) {
                try {
                    WidgetInfo widgetInfo = (WidgetInfo) pendingDeleteItem;
                    // A failure to free the id is ignored.
                    LauncherAppWidgetHost host = new LauncherAppWidgetHost(getContext(), WidgetPickFragment.WIDGET_HOST_ID);
                    host.deleteAppWidgetId(widgetInfo.widget.getSystemId());
                } catch (Exception e) { }
            }
            else if (pendingDeleteItem instanceof Shortcut) {
                Shortcut shortcut = (Shortcut) pendingDeleteItem;
                FilesManager fm = new FilesManager(getContext());
                fm.deleteImageFromCache("shortcutsCache",shortcut.getIntentUri());
            }
            else if (pendingDeleteItem instanceof App){
                App app = (App) pendingDeleteItem;
                app.delete();
            }
            pendingDeleteItem = null;
        }
    }
    /**
     * Rebuilds the adapter from storage: widgets, shortcuts and apps are merged into one list and
     * ordered with SnapItemIndexComparator, so the three kinds interleave in a single sequence.
     */
    private void loadList() {
        adapter.clearAll();
        LauncherAppWidgetHost host = new LauncherAppWidgetHost(getContext(), WidgetPickFragment.WIDGET_HOST_ID);
        List<Object> list = new ArrayList<>();
        list.addAll(Widget.getAll());
        list.addAll(Shortcut.getAll());
        list.addAll(App.getAll());
        Collections.sort(list, new SnapItemIndexComparator());

        for (Object object : list) {
            if(object instanceof Widget){
                Widget widget = (Widget) object;
                WidgetInfo widgetInfo = new WidgetInfo();
                widgetInfo.widget = widget;
                // A widget whose provider no longer returns info is purged: its host id is freed
                // and its record deleted, so it is not listed again.
                widgetInfo.appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(widget.getSystemId());
                if (widgetInfo.appWidgetProviderInfo == null) {
                    host.deleteAppWidgetId(widget.getSystemId());
                    widget.delete();
                }
                else adapter.add(widgetInfo, true);
            }
            else if (object instanceof Shortcut) {
                adapter.add(object,true);
            }
            else if  (object instanceof App){
                App app = (App) object;
                Log.d("comment",app.getComponentName());
                // The name comes from ComponentName.flattenToString, "package/class", so names[0]
                // is the package; a name without a slash would throw on names[1].
                String[] names = app.getComponentName().split("/");
                String packageName = names[0];
                String activityName = names[1];
                Log.d("split", packageName);
                final PackageManager pm = getContext().getPackageManager();
                // The installed-application list is fetched anew for each stored app.
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                long id = app.getId();
                // only list the app once, and only if its package is still installed
                boolean installed = false;
                for (ApplicationInfo packageInfo : packages) {
                    if(packageName.equals(packageInfo.packageName)){
                        Log.d("splitcheck",packageName);
                        installed = true;
                        Log.d("getme", String.valueOf(id));
                    }
                    Log.d("Installed package :", packageInfo.packageName);
                    Log.d("Source dir : ", packageInfo.sourceDir);
                    Log.d("Launch Activity :", String.valueOf(pm.getLaunchIntentForPackage(packageInfo.packageName)));
                }
                // An app whose package is missing is only logged and skipped; its record stays in
                // storage.
                if (installed) {
                    adapter.add(object,true);
                }
                else{
                    Log.d("remove", String.valueOf(id) + packageName);
                }
            }
        }
    }

}
