/*
 * Drives a drawer list that mixes hosted app widgets, shortcuts and apps, with a row holder for
 * each kind chosen by view type. Shortcut and app rows draw their icons through one in-memory LRU
 * bitmap cache keyed by stable item id. Shortcut icons load through a Task that falls back from
 * the file cache to package resources and then to the activity icon. Widget rows get a host view
 * from the callback's widget host, take their size from the workspace columns, and watch touches
 * so a scrollable widget can take focus from the drawer. A long press on any row starts dragging
 * when the list is a DynamicRecyclerView.
 */
package com.fb.iwidget.adapters;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.Draw;
import com.fb.iwidget.companion.FilesManager;
import com.fb.iwidget.companion.FocusLayout;
import com.fb.iwidget.companion.LruMemoryCache;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.companion.SimpleGestureListener;
import com.fb.iwidget.companion.Task;
import com.fb.iwidget.companion.recyclerview.BuildViewHolder;
import com.fb.iwidget.companion.recyclerview.DynamicRecyclerView;
import com.fb.iwidget.companion.recyclerview.RecyclerAdapter;
import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.service.LauncherAppWidgetHost;
import com.fb.iwidget.service.WidgetInfo;
import com.fb.iwidget.utils.WidgetUtils;

public class DrawerAdapter extends RecyclerAdapter<Object>{

    /**
     * Supplies what the holders need from the owning screen (the widget host, workspace geometry
     * and touch rules) and receives taps and widget focus changes.
     */
    public interface Callback {
        void onItemTap(Object item,int viewType);
        /**
         * Called with true when a widget row claims a gesture and with false when that gesture
         * ends; a row sends false only after it has sent true.
         */
        void onFocusChanged(boolean gotFocus);
        LauncherAppWidgetHost getWidgetHost();
        /**
         * Read as two values: index 0 is divided by index 1 to give one cell's width, and index 1
         * also caps a widget's width in cells.
         */
        int[] getWorkspaceConfig();
        /**
         * A widget row may take focus only once the current gesture has at least this many
         * pointers.
         */
        int widgetMinPointerCount();
        boolean invalidDownTouch();
    }
    private PackageManager packageManager;
    private Callback callback;
    /**
     * One cache shared by every shortcut and app row of this adapter; keys are "cache" plus the
     * stable item id, so the two kinds never collide.
     */
    private LruMemoryCache cache = LruMemoryCache.build();

    public DrawerAdapter(Context context, Callback callback){
        this.packageManager = context.getPackageManager();
        this.callback=callback;
        // With stable ids the RecyclerView relies on getItemId, so each item must keep one
        // distinct id.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        Object item=getItemAt(position);
        // Puts a kind prefix in front of the entity's own id and parses the text. For example,
        // shortcut id 7 gives "20007" and so 20007, and widget id 42 gives 100042; null or unknown
        // items get -1.
        return item ==null ? -1 : item instanceof WidgetInfo ? Integer.parseInt("1000"+((WidgetInfo) item).widget.getId()) : item instanceof Shortcut ?
                Integer.parseInt("2000"+((Shortcut) item).getId()) : item instanceof App ? Integer.parseInt("3000" + ((App) item).getId()) : -1;
    }

    @Override
    public int getItemViewType(int position) {
        Object item=getItemAt(position);
        // Each widget's view type is its own item id, so its holders are reused only for that
        // widget. Shortcuts are -1 and apps -2, while a null or unknown item stays -1 and gets a
        // shortcut holder.
        int type=-1;
        if(item!=null){
            if(item instanceof WidgetInfo)
                type= (int) getItemId(position);
            else if(item instanceof Shortcut)
                type=-1;
            else if(item instanceof App)
                type=-2;
        }
        return type;
    }

    @Override
    public BuildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BuildViewHolder baseViewHolder;
        // Any type other than -1 and -2 is a widget's item id, so every widget falls to the
        // default branch.
        switch (viewType){
            case -1:
                baseViewHolder = new ShortcutViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shortcut,parent,false));
                break;
            case -2:
                baseViewHolder = new AppViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shortcut,parent,false));
                break;
            default:
                baseViewHolder = new WidgetViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_widget, parent, false));
                break;
        }
        return baseViewHolder;
    }

    private class ShortcutViewHolder extends BuildViewHolder<Shortcut> {
        /**
         * The icon load started by the last bind, cancelled when the holder is rebound and before
         * the next load is created.
         */
        private Task task;

        ShortcutViewHolder(View view) {
            super(view);
        }

        @Override
        public void build(final Shortcut shortcut) {
            try {
                TextView txtLabel = (TextView) findViewById(R.id.txt_label);
                txtLabel.setText(shortcut.getName());
                // A malformed URI throws here, after the label is set but before listeners or the
                // icon. The outer catch clears the icon.
                final Intent intent = Intent.parseUri(shortcut.getIntentUri(), 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);

                imgIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the item at the holder's position at tap time instead of using
                        // the bound shortcut, and reports -1 as the view type.
                        callback.onItemTap(getItemAt(getAdapterPosition()),-1);
                    }
                });

                imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        RecyclerView recyclerView=getAttachedRecyclerView();
                        if(recyclerView!=null && recyclerView instanceof DynamicRecyclerView){
                            recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            ((DynamicRecyclerView) recyclerView).startDragging();
                        }
                        // Returns true in every case, so the long press is consumed even when no
                        // drag can start.
                        return true;
                    }
                });

                if (task != null) task.cancel(true);
                task = new Task<>(shortcut, new Task.AsyncCallback<Shortcut, Bitmap>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public Bitmap onLoad(Shortcut item) {
                        // Keyed by this holder's stable id, so shortcut id 7 gives "cache20007"; a
                        // hit skips every lookup below.
                        String cacheKey = "cache" + getItemId();
                        Bitmap bitmap = cache.getBitmapFromMemCache(cacheKey);
                        if (bitmap == null) {
                            FilesManager filesManager = new FilesManager(getContext());
                            // The file cache is keyed by the shortcut's intent URI under the
                            // shortcutsCache name.
                            bitmap = filesManager.loadImageFromCache("shortcutsCache",item.getIntentUri());
                            try {
                                if (bitmap == null && item.getIconResName()!=null) {
                                    // The icon resource is looked up in the package of the
                                    // intent's component, or in the intent's own package when no
                                    // component is set.
                                    String packageName;
                                    if (intent.getComponent() != null)
                                        packageName = intent.getComponent().getPackageName();
                                    else
                                        packageName = intent.getPackage();
                                    Resources resources = packageManager.getResourcesForApplication(packageName);
                                    bitmap = Draw.drawableToBitmap(resources.getDrawable(resources.getIdentifier(shortcut.getIconResName(), "drawable", null)));
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (bitmap == null) {
                                    // Last fallback: the icon of the activity the intent resolves
                                    // to.
                                    Drawable iconDrawable = packageManager.getActivityIcon(intent);
                                    bitmap = Draw.drawableToBitmap(iconDrawable);
                                }
                            } catch (Exception e) {
                            }
                            // Failures in the resource or activity lookup are swallowed above; a
                            // failed resource lookup still falls back to the activity icon.
                            // Whatever was found, possibly null, is passed to the cache and
                            // returned.
                            cache.addBitmapToMemoryCache(cacheKey, bitmap);
                        }
                        return bitmap;
                    }

                    @Override
                    public void onFinish(Bitmap result) {
                        // Sets the image on the view captured at this bind; the image may be null
                        // when every lookup failed.
                        imgIcon.setImageBitmap(result);
                    }

                    @Override
                    public void onError(Exception error) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                task.run(true);
            }catch (Exception e){
                // A malformed URI leaves the row with no icon instead of the previous one.
                if (task != null) task.cancel(true);
                ((ImageView) findViewById(R.id.imgIcon)).setImageBitmap(null);
            }
        }
    }

    private class AppViewHolder extends BuildViewHolder<App> {

        AppViewHolder(View view) {
            super(view);
        }

        @Override
        public void build(final App app) {
            try {
                // The stored string is a flattened component name, which is split back into
                // package and class.
                ComponentName componentName=ComponentName.unflattenFromString(app.getComponentName());
                // This throws if the activity cannot be resolved. The catch then clears this
                // recycled row's label and icon.
                ActivityInfo activityInfo=packageManager.getActivityInfo(componentName,0);
                TextView txtLabel = (TextView) findViewById(R.id.txt_label);
                txtLabel.setText(activityInfo.loadLabel(packageManager));
                final ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
                imgIcon.setOnTouchListener(new SimpleGestureListener(imgIcon) {

                    private Handler handlerMenu = new Handler();

                    @Override
                    public void onLongPress(MotionEvent e) {
                        RecyclerView recyclerView=getAttachedRecyclerView();
                        if(recyclerView!=null && recyclerView instanceof DynamicRecyclerView){
                            recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            ((DynamicRecyclerView) recyclerView).startDragging();
                        }
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Reports -1, the shortcut type, rather than the app view type -2.
                        callback.onItemTap(getItemAt(getAdapterPosition()), -1);
                        return true;
                    }

                    @Override
                    public void onUp(View v, MotionEvent e, boolean gotLongPress) {
                        // Up, a confirmed scroll and cancel each clear any messages still queued
                        // on handlerMenu.
                        handlerMenu.removeCallbacksAndMessages(null);
                    }

                    @Override
                    public boolean onScrollConfirmed(View v, MotionEvent e, int gravity) {
                        handlerMenu.removeCallbacksAndMessages(null);
                        return false;
                    }

                    @Override
                    public void onCancel(View v, MotionEvent e, boolean gotLongPress) {
                        handlerMenu.removeCallbacksAndMessages(null);
                    }
                });
                // Unlike shortcut icons, app icons are looked up and drawn synchronously during
                // bind; app id 5 gives the key "cache30005".
                String cacheKey = "cache" + getItemId();
                Bitmap bitmap=cache.getBitmapFromMemCache(cacheKey);
                if(bitmap==null) {
                    Drawable iconDrawable = activityInfo.loadIcon(packageManager);
                    bitmap=Draw.drawableToBitmap(iconDrawable);
                    cache.addBitmapToMemoryCache(cacheKey,bitmap);
                }
                imgIcon.setImageBitmap(bitmap);
            }catch (Exception e){
                // An app that cannot be resolved shows no label or icon, not the previous row's.
                ((TextView) findViewById(R.id.txt_label)).setText(null);
                ((ImageView) findViewById(R.id.imgIcon)).setImageBitmap(null);
            }
        }

    }

    private class WidgetViewHolder extends BuildViewHolder<WidgetInfo> {

        /**
         * Set after the first NullPointerException in build, so the holder asks for at most one
         * rebind and later failures only log.
         */
        private boolean notifiedOnError=false;
        /**
         * True while this row has told the callback it gained focus and has not yet reported
         * losing it.
         */
        private boolean gotAllFocus = false;
        /**
         * Turns true once a scroll check finds scrollable content and is never set back to false,
         * so it carries over when this holder is rebound.
         */
        private boolean widgetScrolls = false;

        WidgetViewHolder(View view) {
            super(view);
        }

        @Override
        public void build(WidgetInfo widgetInfo) {
            try{
                // A fresh host view is created on every bind, themed with AppTheme, for the
                // widget's system id and provider info.
                final AppWidgetHostView appWidget =callback.getWidgetHost()
                        .createView(new ContextThemeWrapper(getContext(),R.style.AppTheme),widgetInfo.widget.getSystemId(), widgetInfo.appWidgetProviderInfo);
                // The spacing preference is a percentage of Dpi.toPixel(16), and the
                // multiplication comes before the division. For example, 50 with 48 px gives
                // 2400/100 = 24 px.
                int gap = (new PrefManager(getContext()).getInt(R.string.key_drawer_spacing)* Dpi.toPixel(16))/100;
                int gapX=gap;
                int gapY=gap;
                // Google Search widgets get Dpi.toPixel(6) less padding on each side; if that is
                // 18 px, a 24 px gap becomes 6 px.
                if(WidgetUtils.isGoogleSearch(widgetInfo.appWidgetProviderInfo.provider)){
                    gapX=gapX-Dpi.toPixel(6);
                    gapY=gapY-Dpi.toPixel(6);
                }
                appWidget.setPadding(gapX,gapY,gapX,gapY);
                int[] workspaceConfig=callback.getWorkspaceConfig();
                int cellSize=WidgetUtils.getCellSizeDefault(getContext());
                // Cell width is index 0 divided by index 1 using integer division, and the width
                // in cells is capped at index 1. For example, [1080, 4] with a 5-wide widget gives
                // 270 * 4 = 1080 px.
                int cellWidth=workspaceConfig[0] / workspaceConfig[1];
                int width=cellWidth*Math.min(workspaceConfig[1],widgetInfo.widget.getWidth());
                // Height is not capped: it is the default cell size times the widget's height in
                // cells.
                int height=cellSize*widgetInfo.widget.getHeight();
                // Passing the same width and height as both minimum and maximum reports one exact
                // size to the widget, converted back with Dpi.toDpi.
                appWidget.updateAppWidgetSize(new Bundle(),Dpi.toDpi(width),Dpi.toDpi(height),Dpi.toDpi(width),Dpi.toDpi(height));
                // Google Search widgets wrap their content height instead of taking the cell
                // height.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, WidgetUtils.isGoogleSearch(widgetInfo.appWidgetProviderInfo.provider)  ? FrameLayout.LayoutParams.WRAP_CONTENT : height);
                params.gravity = Gravity.CENTER;
                SimpleGestureListener listener =new SimpleGestureListener(getContext()) {

                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        switch (e.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                // DOWN has no break, so after starting the scroll check it falls
                                // through and the MOVE focus test also runs on the first touch.
                                if(!widgetScrolls) WidgetUtils.checkIfScrolls(appWidget, new WidgetUtils.ScrollableCallback() {
                                    @Override
                                    public void onScrollableDetected() {
                                        widgetScrolls=true;
                                    }
                                });
                            case MotionEvent.ACTION_MOVE:
                                boolean canFocus = getPointerCount() >= callback.widgetMinPointerCount();
                                // Focus is claimed at most once per gesture, and only for a widget
                                // known to scroll, with enough pointers down and no invalid down
                                // touch reported by the callback.
                                if (!gotAllFocus && canFocus && !callback.invalidDownTouch() && widgetScrolls) {
                                    gotAllFocus = true;
                                    callback.onFocusChanged(true);
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Only a row that claimed focus reports losing it, which keeps the
                                // true and false calls paired.
                                if (gotAllFocus) {
                                    gotAllFocus = false;
                                    callback.onFocusChanged(false);
                                }
                                break;
                        }
                        return super.onTouch(v, e);
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        RecyclerView recyclerView=getAttachedRecyclerView();
                        if(recyclerView!=null && recyclerView instanceof DynamicRecyclerView){
                            recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            ((DynamicRecyclerView) recyclerView).startDragging();
                        }
                        // A copy of the event, marked CANCEL, is sent to the widget so it abandons
                        // the gesture it was tracking once the drag takes over; the copy is
                        // recycled after use.
                        final MotionEvent cancelEvent = MotionEvent.obtain(e);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        appWidget.dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                };
                FocusLayout focusLayout = (FocusLayout) findViewById(R.id.layout_parent);
                // A recycled row may still hold the previous widget's host view, so that view is
                // removed before the new one is added.
                focusLayout.removeAllViews();
                focusLayout.addView(appWidget,params);
                focusLayout.setPadding(0,0,0,0);
                focusLayout.setOnDispatchTouchListener(new FocusLayout.OnDispatchTouchListener() {
                    @Override
                    public boolean onDispatchTouch(MotionEvent e) {
                        listener.onTouch(focusLayout,e);
                        return false;
                    }
                });
            }catch (NullPointerException e){
                // On a null pointer, the first failure requests one rebind of this position, which
                // runs build again; once notifiedOnError is set, further failures only log.
                Log.d("debug","NULL_POINTER:"+getAdapterPosition());
                if(!notifiedOnError)
                    notifyItemChanged(getAdapterPosition());
                notifiedOnError=true;
            }
        }

    }
}
