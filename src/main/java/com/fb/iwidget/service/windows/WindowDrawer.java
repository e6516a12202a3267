/*
 * Shows a floating overlay drawer of app widgets, shortcuts and apps that slides down from the top
 * of the screen, with one spring holding its position from collapsed (0) through a peek (0.38) to
 * fully expanded (1). The constructor loads and sorts the items into the adapter, inflates the
 * layout and sizes the grid. Callers then call init to start the widget host, attach the spring
 * listener, apply margins and hide the view. A status-bar trigger listener, a ViewSlidr swipe and
 * taps outside the list all move the spring's end value. The spring listener turns each value into
 * translations and dimming, and when the spring rests it hides the view or reports collapse or
 * expansion through Callback.
 */
package com.fb.iwidget.service.windows;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.fb.iwidget.OverlayActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.adapters.DrawerAdapter;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.Draw;
import com.fb.iwidget.companion.FocusLayout;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.companion.SimpleGestureListener;
import com.fb.iwidget.companion.Utils;
import com.fb.iwidget.companion.Window;
import com.fb.iwidget.companion.recyclerview.DragDropCallback;
import com.fb.iwidget.companion.recyclerview.DynamicRecyclerView;
import com.fb.iwidget.main.OverlayActivityClass;
import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;
import com.fb.iwidget.preferences.SnapItemIndexComparator;
import com.fb.iwidget.preferences.pick.WidgetPickFragment;
import com.fb.iwidget.service.LauncherAppWidgetHost;
import com.fb.iwidget.service.ViewSlidr;
import com.fb.iwidget.service.WidgetInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Window placement is anchored to the right and bottom edges on purpose, so gravity is not
 * mirrored for right-to-left layouts.
 */
@SuppressLint("RtlHardcoded")
public class WindowDrawer extends FloatingWindow{

    private FocusLayout focusLayout;
    /**
     * Drives every drawer animation: its value is the open progress, where PROGRESS_COLLAPSE is
     * hidden, PROGRESS_PEAK is the peek and PROGRESS_EXPANDED is fully open.
     */
    private Spring spring;
    private LauncherAppWidgetHost appWidgetHost;
    private DrawerAdapter widgetsAdapter;
    private View txtNoLabel, viewOpenBgActivity, statusShade;
    private DynamicRecyclerView recyclerView;
    private Callback callback;
    /**
     * When true, getParams builds a full-screen TYPE_SYSTEM_ERROR window with no padding, the
     * background dim can be turned off, and openOverlay does nothing.
     */
    private boolean typeIsError = false;
    private boolean showClock, oneFingerScroll = false, drawerOpenFromTop = false;
    /**
     * Holds {grid width in pixels, column count} and is handed to the adapter through
     * widgetCallback.getWorkspaceConfig.
     */
    private int[] workspaceConfig;
    /**
     * A percentage from preferences (0–100), scaled to 0–255 for the list background.
     */
    private int backgroundAlpha;
    /**
     * Full-window black layer whose alpha the spring listener sets to dim what lies behind the
     * drawer.
     */
    private ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
    private ViewSlidr viewSlidr;
    /**
     * mustSwipeToMinimum makes a status-bar drag wait until the finger catches up with the current
     * spring value; closeOnRest defers a close until the spring stops; onTheEdge marks a touch
     * that started near the list's side edges.
     */
    private boolean mustSwipeToMinimum = false, onTheEdge = false, widgetHasFocus = false, closeOnRest = false;
    private WindowDrawerHeader drawerHeader;
    private PrefManager prefManager = new PrefManager(getContext());
    /**
     * PROGRESS_PEAK is the spring value for the peek, reached when a finger touches the status-bar
     * trigger, and also the point at which the header becomes fully visible.
     */
    private final static float PROGRESS_PEAK = 0.38f;
    private final static float PROGRESS_COLLAPSE = 0.0f;
    private final static float PROGRESS_EXPANDED = 1f;

    public WindowDrawer(Context context, AppWidgetManager manager){
        super(context);
        oneFingerScroll = prefManager.getBool(R.string.key_drawer_widgets_scroll);
        drawerOpenFromTop = prefManager.getBool(R.string.key_drawer_open_from_top);
        showClock = !prefManager.getBool(R.string.key_drawer_hide_header);
        backgroundAlpha = prefManager.getInt(R.string.key_drawer_background_alpha);

        int headerColor = prefManager.getInt(R.string.key_drawer_header_color);
        // -100 means no header color was chosen, so the default drawer color is used.
        if(headerColor == -100) headerColor = getColor(R.color.colorDrawerDefault);

        spring = SpringSystem.create().createSpring();
        // Zero bounciness means the drawer settles without overshooting, so values stay between
        // collapsed and expanded except when set directly by a drag.
        spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 120));
        spring.setCurrentValue(PROGRESS_COLLAPSE);

        Intent i = new Intent(getContext(), OverlayActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("action", OverlayActivityClass.ACTION_OVERLAY);
        // Builds an off-screen view whose click fires a PendingIntent for OverlayActivity;
        // openOverlay clicks it to start the activity from this overlay.
        viewOpenBgActivity = getBypassView(getContext(), i, null);

        widgetsAdapter = new DrawerAdapter(getContext(), widgetCallback);

        //Fill this list with widgets, shortcuts and apps
        List<Object> list = new ArrayList<>();
        list.addAll(Widget.getAll());
        list.addAll(Shortcut.getAll());
        list.addAll(App.getAll());
        // Widgets, shortcuts and apps are merged into one list and ordered by their saved indexes,
        // so the drawer shows them in the order left by the last drag and drop.
        Collections.sort(list, new SnapItemIndexComparator());

        for (Object object : list) {
            if (object instanceof Widget) {
                Widget widget = ((Widget) object);

                WidgetInfo info = new WidgetInfo();
                info.widget = widget;
                info.appWidgetProviderInfo = manager.getAppWidgetInfo(widget.getSystemId());

                // A widget whose system id no longer has provider info from AppWidgetManager is
                // left out of the drawer.
                if(info.appWidgetProviderInfo != null){
                    widgetsAdapter.add(info, true);
                }
            }
            else if(object instanceof Shortcut){
                widgetsAdapter.add(object,true);
            }
            else if(object instanceof App)
            {
                App app = (App) object;
                Log.d("comment", app.getComponentName());
                String componentName = app.getComponentName();
                // The component name is "package/activity", and only the package before the slash
                // is used for the installed check.
                String[] names = componentName.split("/");
                String packagename = names[0];
                String activityname = names[1];
                Log.d("split",packagename);
                final PackageManager packageManager = getContext().getPackageManager();
                // The full list of installed applications is fetched again for each App item and
                // scanned for a matching package name.
                List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                long curr = app.getId();
                // The app is listed once, and only if its package is still installed.
                boolean installed = false;
                for (ApplicationInfo packageInfo : packages ) {
                    if (packagename.equals(packageInfo.packageName)){
                        Log.d("splitcheck",packagename);
                        installed = true;
                        Log.d("getme",String.valueOf(curr));
                    }

                    Log.d("Installed package :" , packageInfo.packageName);
                    Log.d("Source dir : " , packageInfo.sourceDir);
                    Log.d("Launch Activity :" ,
                            String.valueOf(packageManager.getLaunchIntentForPackage(packageInfo.packageName)));
                }
                if (installed) {
                    widgetsAdapter.add(object,true);
                }
                else {
                    Log.d("remove",String.valueOf(curr)+packagename);
                }
            }
        }


        // The layout is inflated into the window's root view, so every findViewById below depends
        // on this call happening first.
        LayoutInflater.from(getContext()).inflate(R.layout.window_drawer, getView());

        // Only ACTION_DOWN is handled. It records whether the touch is within 64dp of either side
        // edge of the list, which widgetCallback.invalidDownTouch uses for one-finger scrolling.
        // It closes the drawer if the spring is below 0.7, i.e. while the drawer is still mostly
        // hidden.
        View.OnTouchListener edgeTouchListener = new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                boolean consume = false;
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    try {
                        int[] location = new int[2];
                        recyclerView.getLocationOnScreen(location);

                        float x = event.getX();
                        // For example, with the list at screen x 100 and 900 px wide, and 64dp
                        // converting to 192 px, a touch at x 250 or at x 850 counts as on the
                        // edge.
                        onTheEdge = x < location[0] + Dpi.toPixel(64) || x > location[0] + recyclerView.getWidth() - Dpi.toPixel(64);
                    }
                    catch (Exception e){
                        onTheEdge = false;
                    }

                    consume = spring != null && spring.getCurrentValue() < 0.7f;

                    if(consume){
                        close();
                    }
                }
                return consume;
            }
        };

        focusLayout = (FocusLayout) findViewById(R.id.layout_focus);
        // Every touch passing through the focus layout goes through the edge listener first.
        // Returning false leaves normal dispatch to its children untouched.
        focusLayout.setOnDispatchTouchListener(new FocusLayout.OnDispatchTouchListener() {
            @Override public boolean onDispatchTouch(MotionEvent event) {
                edgeTouchListener.onTouch(getView(), event);
                return false;
            }
        });
        // A single tap that reaches the focus layout itself, meaning the area around the list,
        // closes the drawer.
        focusLayout.setOnTouchListener(new SimpleGestureListener(focusLayout){
            @Override public boolean onSingleTapUp(MotionEvent event) {
                close();
                return false;
            }
        });

        recyclerView = (DynamicRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(widgetsAdapter);

        int[] realScreenSize = Window.getRealSizeContext(getContext());
        int screenWidth;
        // Tablets use a fixed 410dp column. Phones use the shorter screen side, so the column
        // count stays the same in portrait and landscape, minus 16dp of margin before Nougat.
        if(Utils.isTablet(getContext())){
            screenWidth = Dpi.toPixel(410);
        }
        else {
            screenWidth = Math.min(realScreenSize[0], realScreenSize[1]) - (Utils.hasNougat() ?  0 : Dpi.toPixel(16));
        }
        // One column per 82dp. For example, a 1080 px wide phone where 82dp converts to 246 px
        // gets 1080 / 246 = 4 columns.
        final int spanCount = screenWidth / Dpi.toPixel(82);

        workspaceConfig = new int[]{screenWidth, spanCount};

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        // Shortcuts, apps and anything else take one cell. A widget takes as many columns as its
        // stored width, capped at the column count, so a 5-wide widget in a 4-column grid spans 4.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                Object o = widgetsAdapter.getItemAt(position);
                return o instanceof Shortcut ? 1
                        : o instanceof WidgetInfo ? Math.min(spanCount, ((WidgetInfo) o).widget.getWidth()) : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The spacing preference is a percentage of 8dp. For example, a value of 50 gives 4dp of
        // padding around the list.
        final int space = new PrefManager(getContext()).getInt(R.string.key_drawer_spacing) * Dpi.toPixel(8) / 100;
        // Without the clock header the list only clears 25dp at the top; with it, the list clears
        // the header's full height.
        final int topPadding = !showClock ? Dpi.toPixel(25) : (int) getContext().getResources().getDimension(R.dimen.drawer_header_height);

        recyclerView.setPadding(space, space + topPadding, space, space);
        recyclerView.setClipToPadding(false);

        recyclerView.setDragDropListener(dragDropCallback);

        GradientDrawable background = (GradientDrawable) getDrawable(R.drawable.drawer_header);
        // Converts the percentage to a 0–255 alpha. For example, 60 becomes 60 * 255 / 100 = 153.
        background.setAlpha(backgroundAlpha * 255  / 100);
        background.setColor(showClock ? Draw.getDarkerColor(headerColor) : headerColor);
        recyclerView.setBackground(background);

        // Lets a vertical swipe on the focus layout drag the drawer. Slide progress is inverted
        // into spring progress, so a slide progress of 0.25 puts the spring at 0.75.
        viewSlidr = ViewSlidr.build(focusLayout, new ViewSlidr.SlidrCallback() {
            @Override public void onOpen() {
                open();
            }

            @Override public void onClose() {
                close();
            }

            @Override public void onSlide(float progress) {
                spring.setCurrentValue(1f - progress);
            }

            // A true result keeps ViewSlidr from taking the gesture. This happens when the drawer
            // is not fully expanded, when a widget holds focus, or when the touch lands on the
            // list while it can still scroll further down. An empty drawer never locks.
            @Override public boolean isLocked(MotionEvent motionEvent) {
                if(widgetsAdapter.getItemCount() == 0){
                    return false;
                }
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // The list counts as scrolled to the end only when the last laid-out child is the
                // adapter's last item and its bottom edge fits inside the list.
                boolean isScrolledToEnd = recyclerView.getChildAdapterPosition(lastChild) == widgetsAdapter.getItemCount() - 1 &&
                        lastChild.getBottom() <= recyclerView.getHeight();

                Rect viewRect = new Rect();
                recyclerView.getHitRect(viewRect);
                return !spring.currentValueIsApproximately(PROGRESS_EXPANDED) || widgetHasFocus || (!isScrolledToEnd && viewRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY()));
            }
        });

        txtNoLabel = findViewById(R.id.txt_no_widgets);
        // Shows the "no widgets" label only when no item survived the filtering above.
        txtNoLabel.setVisibility(widgetsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        statusShade = findViewById(R.id.view_statusbar_shade);

        drawerHeader = new WindowDrawerHeader(getContext());

        getView().setBackground(colorDrawable);
    }

    /**
     * Must be called once after construction and before the drawer is shown. If setCallback has
     * not been called yet, a widget-host failure here is not reported. The view ends up hidden
     * until open or peak.
     */
    public WindowDrawer init(){
        startListeningWidgets();

        if(spring != null) {
            spring.addListener(springListener);
        }
        onConfigurationChanged();
        setVisible(false);

        return this;
    }

    /**
     * The header is a separate window added after the drawer's own, and only when the clock header
     * is enabled.
     */
    @Override public void addToWindowManager() {
        super.addToWindowManager();

        if(showClock){
            drawerHeader.addToWindowManager();
        }
    }

    /**
     * Removal runs in the reverse order of addToWindowManager, header first.
     */
    @Override public void removeFromWindowManager() {
        if(showClock){
            drawerHeader.removeFromWindowManager();
        }
        super.removeFromWindowManager();
    }

    /**
     * After this call the spring, views, widget host, ViewSlidr and adapter are released. Methods
     * that check getView() or recyclerView for null return early from then on.
     */
    @Override public void destroy() {
        super.destroy();

        spring = null;
        recyclerView = null;
        viewOpenBgActivity = null;
        focusLayout = null;
        statusShade = null;
        txtNoLabel = null;

        stopListeningWidgets();

        if(viewSlidr != null){
            viewSlidr.destroy();
        }
        viewSlidr = null;

        if(widgetsAdapter != null) {
            widgetsAdapter.clearAll();
        }
        widgetsAdapter = null;
    }

    /**
     * Both branches anchor the window to the right and bottom edges. The first builds a window
     * 64dp larger than the screen in each direction and shifts it by -64dp, then pads the root's
     * right and bottom by the same amount, so the extra area hangs past the screen edge while the
     * content still fits the screen.
     */
    @Override public WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if(!typeIsError) {
            int padding = Dpi.toPixel(64);
            int[] screenSize = Window.getSizeContext(getContext());
            int windowWidth = screenSize[1] + padding;
            int windowHeight = screenSize[0] + padding;

            getView().setPadding(0, 0, padding, padding);

            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            params.y = -padding;
            params.x = -padding;
            params.screenBrightness = -1;
            params.width = windowWidth;
            params.height = windowHeight;
        }
        else {
            // The error type fills the screen directly, so the oversize padding from the other
            // branch is cleared.
            getView().setPadding(0, 0, 0, 0);

            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.TRANSLUCENT;
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.screenBrightness = -1;
            params.y = 0;
            params.x = 0;
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        }
        return params;
    }

    @Override public void onBackPressed() {
        if (getView() != null) {
            close();
        }
    }

    /**
     * The window is only removed and added again when the type actually changes, because params
     * from getParams are only applied on adding.
     */
    public WindowDrawer setTypeIsError(boolean typeIsError){
        if(this.typeIsError != typeIsError){
            this.typeIsError = typeIsError;
            removeFromWindowManager();
            addToWindowManager();
        }
        return this;
    }

    public WindowDrawer setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Closes WindowDrawer
     */
    public WindowDrawer close(){
        // Closing only sets the spring target. The view is hidden and Callback.onCollapsed is
        // fired later, in onSpringAtRest, once the spring reaches PROGRESS_COLLAPSE.
        if(getView() != null){
            mustSwipeToMinimum = false;
            spring.setEndValue(PROGRESS_COLLAPSE);
        }
        return this;
    }
    /**
     * Opens WindowDrawer
     */
    public WindowDrawer open(){
        // Requires both the view and the bypass view, so a destroyed drawer ignores open.
        if(getView() != null && viewOpenBgActivity != null){
            // If drawer is closed (y==0)
            if (spring.currentValueIsApproximately(PROGRESS_COLLAPSE)) {
                // The list only jumps to its first or last item when opening from fully collapsed,
                // so reopening during an animation keeps the current scroll.
                recyclerView.scrollToPosition(drawerOpenFromTop ? 0 : widgetsAdapter.getItemCount() - 1);
            }

            // ViewSlidr's swipe distance is the window height, so a full-height swipe maps to
            // progress 1.
            viewSlidr.setSwipeDistance(getView().getHeight());
            setVisible(true);

            // Set before the spring target so that a status-bar drag in progress does not take
            // over the spring until the finger catches up with the drawer.
            mustSwipeToMinimum = true;
            spring.setEndValue(PROGRESS_EXPANDED);
            //Close notification panel
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getContext().sendBroadcast(it);
            openOverlay();
        }
        return this;
    }
    /**
     * Applies margins and layout params for the current screen configuration
     */
    public void onConfigurationChanged() {
        // Before Nougat each side gets an extra 8dp, matching the 16dp taken off the grid width in
        // the constructor.
        int horizontalMargin = (int) getContext().getResources().getDimension(R.dimen.drawer_horizontal_margin);
        horizontalMargin += Utils.hasNougat() ?  0 : Dpi.toPixel(8);
        int bottomMargin = (int) getContext().getResources().getDimension(R.dimen.drawer_bottom_margin);
        focusLayout.setPadding(horizontalMargin, 0, horizontalMargin, bottomMargin);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.isTablet(getContext()) ? Dpi.toPixel(410) : FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        recyclerView.setLayoutParams(params);

        drawerHeader.updateWindowParams();
        // The header's window params are updated before the drawer's own.
        updateWindowParams();
    }

    /**
     * Moves the drawer to the peek position when a finger lands on the status-bar trigger. It
     * returns without effect if the drawer is already at or past the peek, so it never pulls an
     * open drawer back.
     */
    private void peak() {
        if (getView() != null) {
            if (spring.getCurrentValue() >= PROGRESS_PEAK) return;
            if (spring.currentValueIsApproximately(PROGRESS_COLLAPSE)) {
                recyclerView.scrollToPosition(drawerOpenFromTop ? 0 : widgetsAdapter.getItemCount() - 1);
            }
            setVisible(true);

            mustSwipeToMinimum = true;
            spring.setEndValue(PROGRESS_PEAK);
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getContext().sendBroadcast(it);
            openOverlay();
        }
    }

    /**
     * Closes only a drawer that is fully expanded. A drawer that is peeking or moving is left
     * alone.
     */
    public void collapseIfFullyExpanded(){
        if(getView() != null && spring != null && spring.currentValueIsApproximately(PROGRESS_EXPANDED)){
            close();
        }
    }

    /**
     * The drawer and its header window are always shown or hidden together.
     */
    private void setVisible(boolean visible){
        if(getView() != null){
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
            drawerHeader.setVisible(visible);
        }
    }

    public WindowTriggerListener getStatusBarTriggerListener(){
        return statusbarTriggerListener;
    }

    /**
     * Turns gestures on the status-bar trigger into spring movement. The finger's vertical
     * position is read as a fraction of the drawer window's height.
     */
    private WindowTriggerListener statusbarTriggerListener = new WindowTriggerListener() {
        @Override public void onTouch(WindowTrigger windowTrigger, View view, MotionEvent motionEvent) {
            if (getView() == null || recyclerView == null) return;

            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    peak();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // If the finger lifts while the peek animation is still below PROGRESS_PEAK,
                    // closing is deferred until the spring rests; otherwise onSpringAtRest would
                    // have nothing to stop.
                    if (!spring.isAtRest() && spring.getCurrentValue() < PROGRESS_PEAK) {
                        closeOnRest = true;
                        break;
                    }
                    // Past halfway the drawer opens, otherwise it closes. For example, a release
                    // at 0.6 opens it.
                    if (spring.getCurrentValue() <= 0.5) {
                        close();
                    } else {
                        open();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For example, a finger at raw y 600 on a 1200 px tall window gives 0.5.
                    float value = motionEvent.getRawY() / getView().getHeight();
                    // While mustSwipeToMinimum is set, the drag only takes over once the finger
                    // reaches the drawer's current progress and is past 5%. After that, the spring
                    // follows the finger in both directions.
                    if (!mustSwipeToMinimum || value >= spring.getCurrentValue() && value > 0.05f) {
                        spring.setCurrentValue(value);
                        mustSwipeToMinimum = false;
                    }
                    break;
            }
        }

        // A fling toward the top closes the drawer; a fling downward, in onFlingDown, opens it.
        @Override public void onFlingUp(WindowTrigger windowTrigger, MotionEvent e1, View view, float velocityY) {
            if (getView() == null || recyclerView == null) return;

            close();
        }

        @Override public void onFlingDown(WindowTrigger windowTrigger, MotionEvent e1, View view, float velocityY) {
            if (getView() == null || recyclerView == null) return;

            open();
        }
    };
    /**
     * Spring Animation listener
     */
    private SimpleSpringListener springListener = new SimpleSpringListener() {
        // Does nothing while the view is hidden, so values reached after setVisible(false) do not
        // move views.
        @Override public void onSpringUpdate(Spring spring) {
            if(getView() == null || getView().getVisibility() == View.GONE) return;

            final float value = (float) spring.getCurrentValue();
            // Progress is clamped to [0, 1], since drag values from the status-bar trigger can
            // fall outside that range.
            final float clampedProgress = Math.min(Math.max(value, PROGRESS_COLLAPSE), PROGRESS_EXPANDED);

            // The header reaches full progress at PROGRESS_PEAK. For example, at 0.19 the header
            // is half shown, and from 0.38 upward it is fully shown.
            final float headerProgress = Math.max(0, Math.min(PROGRESS_EXPANDED, clampedProgress / PROGRESS_PEAK));

            ViewCompat.setTranslationY(drawerHeader.getView(), Math.min(0, -drawerHeader.getView().getHeight() + headerProgress * drawerHeader.getView().getHeight()));

            // The list slides down from one window height above its resting place: at 0 it is
            // fully off the top, at 1 it sits untranslated.
            ViewCompat.setTranslationY(recyclerView, -getView().getHeight() + clampedProgress * getView().getHeight());

            ViewCompat.setTranslationY(txtNoLabel, (1f - clampedProgress) * (-txtNoLabel.getTop() - txtNoLabel.getHeight()));

            // The dim reaches full strength at progress 0.3. For example, 0.15 maps to 0.5, giving
            // a backdrop alpha of (int)(185 * 0.5) = 92. An error-type window with background
            // alpha 50% or more gets no dim.
            float alpha = typeIsError && backgroundAlpha >= 50 ? 0f : (float) SpringUtil.mapValueFromRangeToRange(Math.min(clampedProgress, 0.3), 0.0, 0.3, 0.0, 1.0);

            colorDrawable.setAlpha((int) (185f * alpha));
            if(statusShade != null){
                statusShade.setAlpha(alpha);
            }
        }

        // A pending closeOnRest takes priority and starts a close instead of reporting the current
        // rest state.
        @Override public void onSpringAtRest(Spring spring) {
            if (getView() == null) return;

            if (closeOnRest) {
                closeOnRest = false;
                close();
            }

            else if (spring.currentValueIsApproximately(PROGRESS_COLLAPSE)) {
                // The drawer is hidden only after the close animation has finished, so the view
                // stays on screen while it slides away.
                setVisible(false);
                if (callback != null) {
                    callback.onCollapsed();
                }
                OverlayActivity.setCloseOverlayActivity(getContext());
            }
            else if (spring.currentValueIsApproximately(PROGRESS_EXPANDED) && callback != null) {
                callback.onExpanded();
            }
        }
    };

    /**
     * Connects the adapter's item views back to the drawer's state and to its shared widget host.
     */
    private DrawerAdapter.Callback widgetCallback = new DrawerAdapter.Callback() {
        @Override public void onFocusChanged(boolean hasFocus) {
            if(recyclerView != null){
                // While a widget has focus, the list stops intercepting touches, and ViewSlidr is
                // locked through isLocked.
                recyclerView.requestDisallowInterceptTouchEvent(hasFocus);
            }
            widgetHasFocus = hasFocus;
        }

        @Override public LauncherAppWidgetHost getWidgetHost() {
            return appWidgetHost;
        }

        @Override public int widgetMinPointerCount() {
            // Widgets need two pointers to scroll unless one-finger scrolling is enabled.
            return oneFingerScroll ? 1 : 2;
        }

        @Override public boolean invalidDownTouch() {
            // With one-finger scrolling, a touch that starts near the list's side edges is
            // reported as invalid to the adapter.
            return onTheEdge && oneFingerScroll;
        }

        @Override
        public void onItemTap(Object object, int viewType) {
            //Intent of Shortcuts
            try {
                if (object instanceof Shortcut) {
                    String uri = ((Shortcut) object).getIntentUri();

                    String from = "CALL_PRIVILEGED";
                    String to = "CALL";

                    // Replace Uri
                    if(uri.contains(from)) {
                        // Every "CALL_PRIVILEGED" in the stored intent URI becomes "CALL", so a
                        // shortcut of that kind is started as a regular call.
                        uri = uri.replace(from, to);
                    }

                    // Simply start intent from Launch
                    Intent intent = Intent.parseUri(uri, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getContext().startActivity(intent);
                }
                //Intent of Apps
                else if (object instanceof App)
                {
                    String flattenedName = ((App)object).getComponentName();
                    // Rebuilds the component from its "package/activity" form and launches that
                    // activity in a new task, or brings an existing task forward reset.
                    ComponentName cn = ComponentName.unflattenFromString(flattenedName);
                    Log.d("cn",String.valueOf(cn));
                    Intent i = new Intent();
                    i.setComponent(cn);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
                    getContext().startActivity(i);
                }

            }catch (SecurityException e){
                // Each failure closes the drawer. A security error mentioning call_phone leads to
                // the phone-call permission request; other errors show a toast.
                close();

                if(e.getMessage().toLowerCase().contains("call_phone")){
                    OverlayActivityClass.launchPermissionRequestPhoneCall(getContext());
                }
                else {
                    Toast.makeText(getContext(), getContext().getString(R.string.permission_denied) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }catch (ActivityNotFoundException e){
                Toast.makeText(getContext(), getContext().getString(R.string.activity_not_found_exception), Toast.LENGTH_LONG).show();
                close();
            }catch (Exception e){
                Toast.makeText(getContext(), getContext().getString(R.string.error_activity_not_found), Toast.LENGTH_LONG).show();
                close();
            }
        }

        @Override
        public int[] getWorkspaceConfig() {
            return workspaceConfig;
        }
    };
    //Reorders drawer items on drag and persists the new indexes on drop
    private DragDropCallback dragDropCallback = new DragDropCallback() {
        @Override public boolean onSwapElements(int firstIndex, int secondIndex) {
            // remove and add are both called with false, and the reordering is only saved later in
            // onDrop.
            widgetsAdapter.add(widgetsAdapter.remove(firstIndex, false), secondIndex, false);

            return true;
        }

        @Override public void onDrop() {
            // App and shortcut items are redrawn after the drop; widget items are not.
            for (int i = 0; i < widgetsAdapter.getItemCount(); i++) {
                if(widgetsAdapter.getItemAt(i) instanceof App
                        || widgetsAdapter.getItemAt(i) instanceof Shortcut){
                    widgetsAdapter.notifyItemChanged(i);
                }
            }
            // All three types store their new order from the same full list, so the comparator in
            // the constructor reproduces it next time.
            Widget.updateIndexes(widgetsAdapter.getAll());
            Shortcut.updateIndexes(widgetsAdapter.getAll());
            App.updateIndexes(widgetsAdapter.getAll());
        }
    };

    /**
     * The host is created once and reused. If the system refuses to start listening with a
     * RuntimeException, the callback is told instead of the exception propagating.
     */
    @SuppressWarnings("ResourceType") private void startListeningWidgets(){
        try {
            if(appWidgetHost == null) {
                appWidgetHost = new LauncherAppWidgetHost(getContext(), WidgetPickFragment.WIDGET_HOST_ID) ;
            }
            appWidgetHost.startListening();

        } catch (RuntimeException e) {
            if(callback != null){
                callback.onWidgetHostCrash();
            }
        }
    }

    /**
     * Exceptions from stopping, including a host that was never created, are swallowed, and in
     * that case the host field keeps its value.
     */
    private void stopListeningWidgets(){
        try {
            appWidgetHost.stopListening();
            appWidgetHost = null;
        }catch (RuntimeException e){
        }
    }

    /**
     * Starts OverlayActivity only if it is not open already and the window is not the error type.
     * It does so by clicking the bypass view, which sends its PendingIntent; if that throws, the
     * activity is started directly.
     */
    private void openOverlay(){
        try {
            if(viewOpenBgActivity != null && callback != null && !callback.isOverlayActivityOpen() && !typeIsError){
                viewOpenBgActivity.findViewById(R.id.img_icon).callOnClick();
            }
        }
        catch (Exception e){
            Intent i = new Intent(getContext(), OverlayActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("action", OverlayActivityClass.ACTION_OVERLAY);
            getContext().startActivity(i);
        }
    }

    /**
     * Inflates the widget layout locally from RemoteViews, so the returned view carries a click
     * handler that sends the activity PendingIntent. The view is never attached to a window.
     */
    private static View getBypassView(Context context, Intent intent, Bundle opts){
        RemoteViews remoteViews  = new RemoteViews(context.getPackageName(), R.layout.layout_appwidget);
        remoteViews.setOnClickPendingIntent(R.id.img_icon, PendingIntent.getActivity(context, 0, intent, 0, opts));
        return remoteViews.apply(context, null);
    }

    /**
     * Implemented by the owner of the drawer. onExpanded and onCollapsed fire when the spring
     * rests at the matching end, onWidgetHostCrash fires when the widget host cannot start
     * listening, and isOverlayActivityOpen stops openOverlay from starting the activity twice.
     */
    public interface Callback{
        void onExpanded();
        void onCollapsed();
        void onWidgetHostCrash();
        boolean isOverlayActivityOpen();
    }
}
