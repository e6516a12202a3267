/*
 * Builds the drawer's top bar as its own overlay window. The header layout is inflated into the
 * shared view and tinted with the saved header color, and the clock text and settings icon turn
 * white or dark gray depending on whether that color is dark. A switch in the header writes
 * dragEnabled, which other code reads through isDragEnabled, and the settings icon opens
 * MainActivity. getParams pins the bar to the top center, full width on phones and
 * Dpi.toPixel(410) wide on tablets.
 */
package com.fb.iwidget.service.windows;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.fb.iwidget.MainActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.companion.Utils;
import com.fb.iwidget.custom.ClockWidgetView;

public class WindowDrawerHeader extends FloatingWindow{

    /**
     * Static, so it is shared by every instance and read through isDragEnabled().
     */
    public static boolean dragEnabled = true;


    public WindowDrawerHeader(final Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.window_drawer_header, getView());

        // Store Header Color in headerColor and set to colorDrawerDefault if user didnt change
        int headerColor = new PrefManager(getContext()).getInt(R.string.key_drawer_header_color);
        // -100 marks an unset preference and selects colorDrawerDefault; any other stored value is
        // used as the color itself.
        headerColor = headerColor == -100 ? getContext().getResources().getColor(R.color.colorDrawerDefault) : headerColor;

        // Set headerColor to GradientDrawable
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.drawer_header);
        // The cast requires drawer_header to load as a GradientDrawable; any other drawable type
        // throws ClassCastException before this line.
        drawable.setColor(headerColor); // Set header color to drawable

        // Find header view and set the background to our drawable
        ((LinearLayout)findViewById(R.id.layout_header)).setBackground(drawable);

        // Set Clock Color
        ((ClockWidgetView)findViewById(R.id.view_clock)).setTextColor(Utils.isColorDark(headerColor) ? Color.WHITE : Color.DKGRAY);

        // Set onCheckedChangeListener for our switch
        ((Switch)findViewById(R.id.switch1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch changes dragEnabled depending on state

                if (isChecked){
                    // Checked turns dragging off, and unchecked turns it back on.
                    dragEnabled = false;
                }else {
                    dragEnabled = true;
                }

                Log.v("Switch State=", ""+isChecked);
            }
        });


        ImageView settingsButton = (ImageView)findViewById(R.id.but_settings);
        // Change color of the settings button
        int iconColor = !Utils.isColorDark(headerColor) ? Color.DKGRAY : Color.WHITE;
        settingsButton.setColorFilter(iconColor);

        // Set Settings Button ClickListener
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MainActivity.class);
                // The context here need not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        });

    }
    public static boolean isDragEnabled(){
        return dragEnabled;
    }



    /**
     * Uses GONE. The null check makes this a no-op after destroy has cleared the view.
     */
    public void setVisible(boolean visible) {
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public WindowManager.LayoutParams getParams() {
        int padding = 0;
        if (Utils.isTablet(getContext())) {
            padding = 0;
        } else {
            padding = (int) getContext().getResources().getDimension(R.dimen.drawer_horizontal_margin);
            padding += Utils.hasNougat() ? 0 : Dpi.toPixel(8);
        }
        // Padding is applied to the view each time the params are built, so every add or update
        // refreshes it. On phones it is drawer_horizontal_margin, plus Dpi.toPixel(8) before
        // Nougat; tablets get none.
        getView().setPadding(padding, 0, padding, 0);

        int width = Utils.isTablet(getContext()) ? Dpi.toPixel(410) : WindowManager.LayoutParams.MATCH_PARENT;
        // Header height plus Dpi.toPixel(4).
        int height = (int) ((getContext().getResources().getDimension(R.dimen.drawer_header_height)) + Dpi.toPixel(4));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // TYPE_SYSTEM_ERROR with NOT_FOCUSABLE, pinned to the top center with no offset.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.width = width;
        params.height = height;
        params.screenBrightness = -1.0F;
        params.y = 0;
        params.x = 0;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        return params;
    }
}
