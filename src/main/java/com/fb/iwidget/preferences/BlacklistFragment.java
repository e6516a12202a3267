/*
 * Shows each launcher activity except this app's own, with a switch that marks it as blacklisted.
 * onViewCreated sets up the adapter and a Task that queries and sorts launcher activities, then
 * merges the result with stored Blacklist rows so each row shows its saved flag. View holders load
 * icons through an AsyncTask backed by a shared memory cache. Flipping a switch saves the row and
 * sends the action_blacklist broadcast. onDestroyView cancels the load and clears the adapter and
 * cache, so a new view starts from scratch.
 */
package com.fb.iwidget.preferences;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.Draw;
import com.fb.iwidget.companion.LruMemoryCache;
import com.fb.iwidget.companion.Task;
import com.fb.iwidget.companion.recyclerview.BuildViewHolder;
import com.fb.iwidget.companion.recyclerview.LayoutBuilder;
import com.fb.iwidget.companion.recyclerview.RecyclerAdapter;
import com.fb.iwidget.custom.SimpleTaskCallback;
import com.fb.iwidget.model.Blacklist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlacklistFragment extends Fragment {

    private BlacklistAdapter adapter;
    /**
     * Held so a later view setup or teardown can cancel a load still in progress.
     */
    private Task<String, List<ResolveInfo>> task;

    @Override
    public Context getContext() {
        return getActivity().getBaseContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blacklist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        adapter = new BlacklistAdapter(getContext());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(LayoutBuilder.build(getContext()));
        recyclerView.setAdapter(adapter);
        // Cancels any load left from an earlier view before the reference is replaced.
        if (task != null)
            task.cancel(true);
        task = new Task<>("", new SimpleTaskCallback<String, List<ResolveInfo>>() {
            @Override
            public List<ResolveInfo> onLoad(String in) {
                // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities a launcher shows, and
                // sorting by display name gives the order of the list.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = getContext().getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
                return list;
            }

            @Override
            public void onFinish(List<ResolveInfo> out) {
                // Merges each launcher activity with its stored row. A match keeps its saved flag;
                // a miss gets a new unsaved entry set to not blacklisted, which is written only
                // when its switch is flipped. Stored rows whose activity no longer appears are
                // left out of the list.
                List<Blacklist> stored = Blacklist.getAll();
                ArrayList<Blacklist> entries = new ArrayList<>();
                for (ResolveInfo ri : out) {
                    // This app's own launcher activities are left out of the list.
                    if (!ri.activityInfo.packageName.equals(getContext().getPackageName())) {
                        try {
                            ComponentName componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                            // Keys use the short flattened form, such as "com.example/.Main" for
                            // package com.example and activity com.example.Main, and must equal
                            // the stored componentName for the saved flag to apply.
                            Blacklist blacklist = getBlacklist(stored, componentName.flattenToShortString());
                            if (blacklist == null) {
                                blacklist = new Blacklist();
                                blacklist.setComponentName(componentName.flattenToShortString());
                                blacklist.setBlacklisted(false);
                            }
                            blacklist.setResolveInfo(ri);
                            entries.add(blacklist);
                        } catch (Exception e) {
                            Log.d("debug", getClass().getName() + " | " + e.getMessage());
                        }
                    }
                }
                adapter.addAll(entries, true);
                // The view may be gone if it was torn down before loading finished, so the
                // progress indicator is hidden only when the view still exists.
                View view = getView();
                if (view != null)
                    view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            }
        }).run(true);
    }

    /**
     * Linear search by component name that returns null when no stored row matches; the caller
     * treats null as a new entry.
     */
    private static Blacklist getBlacklist(List<Blacklist> stored, String componentName) {
        for (Blacklist entry : stored) {
            if (entry.getComponentName().equals(componentName))
                return entry;
        }
        return null;
    }

    private class BlacklistAdapter extends RecyclerAdapter<Blacklist> {

        /**
         * Icons are keyed by component name and shared by all holders, so a rebound row reuses its
         * bitmap instead of loading it again.
         */
        private LruMemoryCache cache = LruMemoryCache.build();
        private PackageManager packageManager;

        private BlacklistAdapter(Context context) {
            packageManager = context.getPackageManager();
        }

        @Override
        public BlacklistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlacklistHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_blacklist, parent, false));
        }

        @Override
        public void clearAll() {
            super.clearAll();
            cache.evictAll();
        }

        /**
         * Loads an entry's icon in doInBackground off the main thread and applies it in
         * onPostExecute on the main thread. The ImageView is held weakly, so a pending load does
         * not keep a discarded view alive.
         */
        private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

            private final String key;
            private final Blacklist blacklist;
            private final WeakReference<ImageView> imageViewReference;

            ImageLoadTask(ImageView imageView, String key, Blacklist blacklist) {
                this.key = key;
                this.blacklist = blacklist;
                imageViewReference = new WeakReference<>(imageView);
            }

            @Override
            protected Bitmap doInBackground(String... keys) {
                return loadBitmap(keys);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected Bitmap loadBitmap(String... keys) {
                // The icon comes from the entry's ResolveInfo; the keys passed to execute are not
                // read.
                return Draw.drawableToBitmap(blacklist.getResolveInfo().loadIcon(packageManager));
            }

            /**
             * The bitmap is cached even when its view has been collected, so the next bind of that
             * component finds it in the cache.
             */
            protected void showBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    ImageView imageView = imageViewReference.get();
                    if (imageView != null)
                        imageView.setImageBitmap(bitmap);
                    cache.addBitmapToMemoryCache(key, bitmap);
                }
            }
        }

        private class BlacklistHolder extends BuildViewHolder<Blacklist> {

            /**
             * The load started by this holder's last bind, kept so a rebind can cancel it.
             */
            private ImageLoadTask task;

            private BlacklistHolder(View view) {
                super(view);
            }

            @Override
            public void build(Blacklist item) {
                // Rows without a ResolveInfo are left unbound.
                if (item.getResolveInfo() != null) {
                    ImageView icon = (ImageView) findViewById(R.id.icon);
                    String key = item.getComponentName();
                    // A recycled holder may still have a load running for its previous item.
                    // Cancelling that AsyncTask keeps its onPostExecute from running, so the old
                    // icon cannot land on this row.
                    if (task != null) {
                        task.cancel(true);
                    }
                    if (cache.getBitmapFromMemCache(key) == null) {
                        task = new ImageLoadTask(icon, key, item);
                        task.execute("");
                    } else {
                        icon.setImageBitmap(cache.getBitmapFromMemCache(key));
                    }
                    TextView title = (TextView) findViewById(R.id.title);
                    title.setText(item.getResolveInfo().loadLabel(packageManager));
                    final SwitchCompat switchBlacklist = (SwitchCompat) findViewById(R.id.switchBlacklist);
                    switchBlacklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Looks up the item at the holder's current adapter position rather
                            // than the captured item, so the listener acts on whatever row the
                            // holder shows now.
                            Blacklist blacklist = getItemAt(getAdapterPosition());
                            if (blacklist != null) {
                                // Saves and broadcasts only when the switch differs from the
                                // stored flag, which keeps setChecked during binding from writing
                                // anything.
                                if (blacklist.getBlacklisted() != isChecked) {
                                    blacklist.setBlacklisted(isChecked);
                                    blacklist.save();
                                    getContext().sendBroadcast(new Intent(getContext().getString(R.string.action_blacklist)));
                                }
                            }
                        }
                    });
                    // The listener is replaced before the state is set, so the previous item's
                    // listener never fires for this row. The new listener finds the flag already
                    // equal and saves nothing.
                    switchBlacklist.setChecked(item.getBlacklisted());
                    findViewById(R.id.layoutTouch).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping anywhere on the row toggles the switch, which runs through
                            // the same listener, save and broadcast.
                            switchBlacklist.setChecked(!switchBlacklist.isChecked());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any pending app load and releases the adapter with its icon cache before the view
        // goes away.
        if (task != null) {
            task.cancel(true);
        }
        task = null;
        if (adapter != null)
            adapter.clearAll();
        adapter = null;
        super.onDestroyView();
    }
}
