/*
 * Shows a dialog with a slider tied to one int preference, read and written through PrefManager.
 * The caller chains the setters, then calls build() to create the dialog, then show(). Calling
 * show() before build() does nothing. The slider's value is saved, and passed to the callback,
 * only when the user lets go of the slider or presses reset. destroy() dismisses the dialog and
 * drops every held reference, so the instance must not be built again afterwards.
 */
package com.fb.iwidget.preferences.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.PrefManager;

@SuppressLint("InflateParams")
public class SliderPreferenceDialog {
    /**
     * Null until build() runs and null again after destroy(); show() and destroy() check it.
     */
    private @Nullable AlertDialog dialog;
    private @Nullable View view;
    /**
     * Called directly by the slider and reset handlers, so setCallback must be called before the
     * user can touch the dialog.
     */
    private @Nullable Callback callback;
    private @Nullable
    Activity activity;

    private int prefResId;
    private int titleResId;
    private boolean discrete;
    /**
     * Upper end of the slider range, which starts at 0; setMax must come before build() to take
     * effect.
     */
    private int max = 100;

    public SliderPreferenceDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    public SliderPreferenceDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public SliderPreferenceDialog setTitle(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public SliderPreferenceDialog setPrefResId(int prefResId) {
        this.prefResId = prefResId;
        return this;
    }

    public SliderPreferenceDialog setIsDiscrete(boolean value) {
        this.discrete = value;
        return this;
    }

    public SliderPreferenceDialog setMax(int max) {
        this.max = max;
        return this;
    }

    public SliderPreferenceDialog build() {
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both layouts must contain R.id.seekBar, because the code below and the reset handler
        // look it up by that id.
        view = inflater.inflate(!discrete ? R.layout.dialog_slider
                : R.layout.dialog_slider_discrete, null);

        SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
        bar.setMax(max);
        // The stored value sets the starting position; SeekBar clamps it to the 0..max range.
        bar.setProgress(new PrefManager(activity).getInt(prefResId));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Saving here rather than in onProgressChanged writes the preference once per drag,
            // not once per step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                new PrefManager(activity).setInt(prefResId, seekBar.getProgress());
                callback.onValueChanged(seekBar.getProgress());
            }
        });

        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reset moves the slider, stores the preference's default and notifies the
                        // callback, so the slider, the stored value and the listener all agree.
                        int prefDefault = new PrefManager(activity).defaultInt(prefResId);
                        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
                        seekBar.setProgress(prefDefault);
                        new PrefManager(activity).setInt(prefResId, prefDefault);
                        callback.onValueChanged(prefDefault);
                    }
                })
                .setTitle(titleResId)
                .create();
        return this;
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    /**
     * After this, activity and callback are null, so only a new instance can show the dialog
     * again.
     */
    public void destroy() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
        view = null;
        activity = null;
        callback = null;
    }

    public interface Callback {
        void onValueChanged(int value);
    }
}
