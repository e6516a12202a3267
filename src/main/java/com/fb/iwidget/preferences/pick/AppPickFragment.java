/*
 * Lists every launcher activity on the device in a three-column grid, sorted by display name, for
 * the user to pick one. The list is loaded off the main thread with Task and added to the adapter
 * when the load finishes. Each row then loads its own icon with a separate Task. A tap passes that
 * row's ResolveInfo to the host activity as PICK_ACTIVITY. The host must be a PickerActivityClass,
 * because the fragment casts to it in order to register as a callback and to report picks.
 */
package com.fb.iwidget.preferences.pick;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.Draw;
import com.fb.iwidget.companion.LruMemoryCache;
import com.fb.iwidget.companion.Task;
import com.fb.iwidget.companion.recyclerview.BuildViewHolder;
import com.fb.iwidget.companion.recyclerview.LayoutBuilder;
import com.fb.iwidget.companion.recyclerview.RecyclerAdapter;
import com.fb.iwidget.custom.SimpleTaskCallback;
import com.fb.iwidget.main.PickerActivityClass;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class AppPickFragment extends Fragment implements FragmentCallback {
    private AppAdapter appAdapter;
    private Task<String, List<ResolveInfo>> task;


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

        // The padding is 4dp, converted to pixels. With clipping to padding turned off, rows
        // scroll through the padded edge instead of being cut at it.
        int spaceSmall = Dpi.toPixel(4);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(LayoutBuilder.build(3));
        recyclerView.setPadding(spaceSmall, spaceSmall, spaceSmall, spaceSmall);
        recyclerView.setClipToPadding(false);
        appAdapter = new AppAdapter(getContext());
        recyclerView.setAdapter(appAdapter);

        // Load all apps
        if (task != null) task.cancel(true);
        task = new Task<>("", new SimpleTaskCallback<String, List<ResolveInfo>>() {
            @Override
            public List<ResolveInfo> onLoad(String arg) {
                // Activities matching ACTION_MAIN with CATEGORY_LAUNCHER are the ones a launcher
                // shows.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = getContext().getPackageManager();
                List<ResolveInfo> all = pm.queryIntentActivities(intent, 0);
                // Sort by name
                Collections.sort(all, new ResolveInfo.DisplayNameComparator(pm));
                return all;
            }

            @Override
            public void onFinish(List<ResolveInfo> resolveInfos) {
                // Entries are added in sorted order, so the grid keeps alphabetical order.
                for (ResolveInfo resolveInfo : resolveInfos) {
                    appAdapter.add(resolveInfo, true);
                }

                View view = getView();
                // The view can be gone by the time the load finishes; the spinner is hidden only
                // while it still exists.
                if (view != null) view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            }
        }).run(true);
    }

    @Override
    public void onStop() {
        // Stopping drops the icon cache; the rows load their icons again when bound.
        if (appAdapter != null) appAdapter.cache.evictAll();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The load is cancelled before the adapter is nulled, so a late result cannot call add on
        // a null adapter.
        if (task != null) task.cancel(true);
        appAdapter = null;
        super.onDestroyView();
    }

    private class AppAdapter extends RecyclerAdapter<ResolveInfo> {
        /**
         * Emptied in clearAll and in the fragment's onStop.
         */
        private LruMemoryCache cache = LruMemoryCache.build();
        private PackageManager packageManager;

        private AppAdapter(Context context) {
            this.packageManager = context.getPackageManager();
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget_picker,
                    parent, false);
            return new AppHolder(view);
        }

        @Override
        public void clearAll() {
            // Clearing the items also empties the cache, so no bitmaps are kept for rows that no
            // longer exist.
            super.clearAll();
            cache.evictAll();
        }

        @SuppressWarnings("FieldCanBeLocal")
        private class AppHolder extends BuildViewHolder<ResolveInfo> {
            private Task<ResolveInfo, Bitmap> task;

            private AppHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void build(final ResolveInfo info) {
                TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
                txtDescription.setText(info.loadLabel(packageManager));

                final ImageView icon = (ImageView) findViewById(R.id.imgIcon);
                // Holders are reused, so the previous row's icon is cleared before the new one
                // loads.
                icon.setImageBitmap(null);
                // A pending load for the item this holder showed earlier is cancelled, so its late
                // result cannot replace the new item's icon.
                if (task != null) task.cancel(true);
                task = new Task<>(info, new SimpleTaskCallback<ResolveInfo, Bitmap>() {
                    @Override
                    public Bitmap onLoad(ResolveInfo resolveInfo) {
                        Drawable drawable = resolveInfo.loadIcon(packageManager);
                        return Draw.drawableToBitmap(drawable);
                    }

                    @Override
                    public void onFinish(Bitmap bitmap) {
                        icon.setImageBitmap(bitmap);
                    }
                }).run(true);

                // The item is looked up by adapter position when the click happens, not captured
                // at bind time, so the tap reports whatever the row shows then.
                findViewById(R.id.viewTouch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PickerActivityClass) getActivity()).onItemPicked(PickerActivityClass.PICK_ACTIVITY, getItemAt(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
