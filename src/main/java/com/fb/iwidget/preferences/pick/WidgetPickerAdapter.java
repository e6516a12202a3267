/*
 * Adapter for a grid that mixes widget providers (AppWidgetProviderInfo) and shortcut activities
 * (ResolveInfo). Each row shows a label and an image and reports clicks through Callback. Images
 * load in an AsyncTask and are stored in an LRU cache. Rows whose key is already cached take the
 * bitmap straight from the cache instead of starting a load. Widgets are keyed by their provider
 * component's short string, and shortcuts by package name followed by activity name. clearCache
 * empties the cache, so later binds load the images again.
 */
package com.fb.iwidget.preferences.pick;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.Draw;
import com.fb.iwidget.companion.LruMemoryCache;
import com.fb.iwidget.companion.recyclerview.BuildViewHolder;
import com.fb.iwidget.companion.recyclerview.RecyclerAdapter;
import com.fb.iwidget.utils.WidgetUtils;

import java.lang.ref.WeakReference;

public class WidgetPickerAdapter extends RecyclerAdapter<Object> {
    private Context context;
    private PackageManager packageManager;
    /**
     * Shared by all holders; filled only by ImageLoadTask.applyBitmap.
     */
    private LruMemoryCache cache = LruMemoryCache.build();
    private Callback listener;

    public interface Callback {
        void onWidgetPicked(AppWidgetProviderInfo info);

        void onShortcutPicked(ResolveInfo info);
    }

    public WidgetPickerAdapter(Context context, Callback listener) {
        super();
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.listener = listener;
    }

    public void clearCache() {
        cache.evictAll();
    }

    @Override
    public BuildViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget_picker,
                parent, false);
        return new WidgetInfoHolder(view);
    }


    /**
     * The ImageView is held by a weak reference, so a pending load does not keep a discarded view
     * alive; the String parameters are ignored.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final String key;
        private final Object obj;

        public ImageLoadTask(ImageView imageView, String key, Object obj) {
            super();
            this.key = key;
            this.obj = obj;
            this.imageViewReference = new WeakReference<>(imageView);
        }

        /**
         * Runs on a background thread, so the preview and icon loading stays off the UI thread.
         */
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        /**
         * AsyncTask skips this for a cancelled task, so a cancelled load neither sets an image nor
         * fills the cache.
         */
        protected void onPostExecute(Bitmap bitmap) {
            applyBitmap(bitmap);
        }

        protected Bitmap loadBitmap(String... args) {
            Bitmap bmp = null;
            if (obj instanceof AppWidgetProviderInfo) {
                // Widget previews are turned into bitmaps and resized by the Draw helpers, to at
                // most 120dp and at least 48dp per side.
                int maxSize = Dpi.toPixel(120);
                int minSize = Dpi.toPixel(48);
                Drawable drawable = WidgetUtils.getWidgetPreview(
                        context, (AppWidgetProviderInfo) obj);
                bmp = Draw.drawableToBitmap(drawable);
                bmp = Draw.setMaxSize(bmp, maxSize, maxSize);
                bmp = Draw.setMinSize(bmp, minSize, minSize);
            } else if (obj instanceof ResolveInfo) {
                // Shortcuts use the activity's icon as it is, with no resizing.
                Drawable drawable = ((ResolveInfo) obj).loadIcon(packageManager);
                bmp = Draw.drawableToBitmap(drawable);
            }
            return bmp;
        }

        protected void applyBitmap(Bitmap bitmap) {
            // A null bitmap is neither shown nor cached, so the next bind tries the load again.
            if (bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) imageView.setImageBitmap(bitmap);
                // The bitmap is cached even when its view has been discarded, so a later bind of
                // the same key can use it.
                cache.addBitmapToMemoryCache(key, bitmap);
            }
        }
    }

    public class WidgetInfoHolder extends BuildViewHolder<Object> {
        private WidgetPickerAdapter.ImageLoadTask task;

        public WidgetInfoHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void build(Object obj) {
            String cacheKey = null;
            TextView txtDescription =
                    (TextView) findViewById(R.id.txtDescription);
            // Holders are reused, so the text, the image and any pending load from the previous
            // item are cleared first.
            txtDescription.setText("");
            ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
            imgIcon.setImageBitmap(null);
            if (task != null) task.cancel(true);

            if (obj instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo info = (AppWidgetProviderInfo) obj;
                // The two grid dimensions, size[0] and size[1], are formatted into the description
                // together with the label, and the result is trimmed.
                int size[] = WidgetUtils.getGridDimensions(getContext(), info);
                String widgetLabel = WidgetUtils.getWidgetLabel(getContext(), info);
                txtDescription.setText(getContext().
                        getString(R.string.widget_description, widgetLabel,
                                size[0], size[1]).trim());
                cacheKey = info.provider.flattenToShortString();
                // A widget preview fills the cell; CENTER_INSIDE scales it down to fit but never
                // enlarges it.
                imgIcon.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                imgIcon.setScaleType(ScaleType.CENTER_INSIDE);
                // Click on widget
                findViewById(R.id.viewTouch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read by adapter position when the click happens, so the
                        // click reports the row's current item.
                        listener.onWidgetPicked((AppWidgetProviderInfo) getItemAt(getAdapterPosition()));
                    }
                });
            } else if (obj instanceof ResolveInfo) {
                ResolveInfo info = (ResolveInfo) obj;
                txtDescription.setText(info.loadLabel(packageManager));
                // The key joins the package and activity names with no separator.
                cacheKey = info.activityInfo.applicationInfo.packageName
                        + info.activityInfo.name;
                // A shortcut icon sits in a 48dp square centred in the cell.
                int maxSize = Dpi.toPixel(48);
                FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(maxSize, maxSize);
                llp.gravity = Gravity.CENTER;
                imgIcon.setLayoutParams(llp);
                imgIcon.setScaleType(ScaleType.FIT_CENTER);
                // Click on shortcut
                findViewById(R.id.viewTouch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShortcutPicked((ResolveInfo) getItemAt(getAdapterPosition()));
                    }
                });
            }

            // On a cache miss a new load starts; on a hit the cached bitmap is set right away. An
            // item of neither type leaves cacheKey null and gets no image.
            if (cacheKey != null &&
                    cache.getBitmapFromMemCache(cacheKey) == null) {
                task = new WidgetPickerAdapter.ImageLoadTask(imgIcon, cacheKey, obj);
                task.execute("");
            } else if (cacheKey != null) {
                imgIcon.setImageBitmap(cache.getBitmapFromMemCache(cacheKey));
            }
        }
    }
}
