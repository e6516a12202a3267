/*
 * Builds and coordinates seven triggers: one draggable bubble, three WindowTrigger regions along
 * the top edge and three along the bottom, sized from sensitivity preferences read once in the
 * constructor. The caller attaches a WindowTriggerListener per group. add then puts on screen only
 * the triggers whose preference is enabled, while remove and destroy act on all seven and
 * setVisibilityState on the six edge regions. The bubble reports where it was dropped through
 * onBubblePositionChanged, which stores it so the next construction starts there. show and hide
 * only send a broadcast carrying the wanted visibility.
 */
package com.fb.iwidget.service.windows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.facebook.rebound.SpringUtil;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.companion.Window;

@SuppressLint("RtlHardcoded")
public class TriggerManager implements WindowBubbleTrigger.Callback {

    /**
     * Ids passed to each trigger. They come back through getId() in onBubblePositionChanged.
     */
    public final static int ID_BUBBLE = 0;
    public final static int ID_TOP_LEFT = 2;
    public final static int ID_TOP_RIGHT = 3;
    public final static int ID_BOTTOM_LEFT = 4;
    public final static int ID_BOTTOM_RIGHT = 5;
    public final static int ID_BOTTOM_CENTER = 6;
    public final static int ID_TOP_CENTER = 7;

    private PrefManager prefManager;

    /**
     * True from add until remove or destroy. add sets it even when every trigger preference is
     * off, so repeated add calls do nothing until remove runs.
     */
    private boolean viewInWindow;

    private WindowBubbleTrigger triggerBubble;

    private WindowTrigger triggerTopLeft;
    private WindowTrigger triggerTopRight;
    private WindowTrigger triggerTopCenter;

    private WindowTrigger triggerBottomLeft;
    private WindowTrigger triggerBottomRight;
    private WindowTrigger triggerBottomCenter;

    public TriggerManager(Context context){
        this.prefManager = new PrefManager(context);

        // The input is fixed at 50, which maps to a factor of 0.5 between 0.3 and 0.7, so the
        // bubble side is half of Dpi.toPixel(84).
        int bubbleSize = (int)(Dpi.toPixel(84) * SpringUtil.mapValueFromRangeToRange(50, 0, 100, 0.3f, 0.7f));
        boolean bubbleDark = prefManager.getBool(R.string.key_trigger_bubble_dark);

        // Saved position as percentages of the display size, the same values
        // onBubblePositionChanged writes back.
        int bubblePosition[] = new int[] {
            prefManager.getDynamicInt("bbx", 100), // X
            prefManager.getDynamicInt("bby", 60)   // Y
        };

        // The bubble keeps a reference to bubblePosition, so the percentages it saves after a drag
        // are written into this same array.
        this.triggerBubble = (WindowBubbleTrigger) new WindowBubbleTrigger(context, ID_BUBBLE)
            .setCallbackBubble(this)
            .setBubbleConfig(bubblePosition, bubbleDark)
            .setParams(Gravity.LEFT | Gravity.TOP, bubbleSize, bubbleSize);

        int screenSize[] = Window.getSizeContext(context);
        int sensitivityStatus = prefManager.getInt(R.string.key_trigger_status_sensitivity);
        // Sensitivity 0..100 maps to a width between 1/6 and 1/3 of the screen width,
        // screenSize[1]. For 1920: 0 gives 320, 50 gives 480, 100 gives 640. The integer division
        // by 3 happens first.
        int sizeStatusWidth = (int) SpringUtil.mapValueFromRangeToRange(sensitivityStatus, 0, 100, screenSize[1] / 3 * 0.5f, screenSize[1] / 3);
        // The integer math runs before the conversion: sensitivity 50 gives Dpi.toPixel(17) and
        // sensitivity 0 gives Dpi.toPixel(0), a zero height value.
        int sizeStatusHeight = Dpi.toPixel(35 * sensitivityStatus / 100);

        this.triggerTopLeft = new WindowTrigger(context, ID_TOP_LEFT).setParams(Gravity.LEFT | Gravity.TOP, sizeStatusHeight, sizeStatusWidth);
        this.triggerTopRight = new WindowTrigger(context, ID_TOP_RIGHT).setParams(Gravity.RIGHT | Gravity.TOP, sizeStatusHeight, sizeStatusWidth);
        this.triggerTopCenter = new WindowTrigger(context, ID_TOP_CENTER).setParams(Gravity.CENTER_HORIZONTAL | Gravity.TOP, sizeStatusHeight, sizeStatusWidth);

        int sensitivityDock = prefManager.getInt(R.string.key_trigger_bottom_sensitivity);
        // Same mapping as the top regions, driven by the bottom sensitivity preference.
        int sizeDockWidth = (int) SpringUtil.mapValueFromRangeToRange(sensitivityDock, 0, 100, screenSize[1] / 3 * 0.5f, screenSize[1] / 3);
        int sizeDockHeight = Dpi.toPixel(35 * sensitivityDock / 100);

        this.triggerBottomLeft = new WindowTrigger(context, ID_BOTTOM_LEFT).setParams(Gravity.LEFT | Gravity.BOTTOM, sizeDockHeight, sizeDockWidth);
        this.triggerBottomRight = new WindowTrigger(context, ID_BOTTOM_RIGHT).setParams(Gravity.RIGHT | Gravity.BOTTOM, sizeDockHeight, sizeDockWidth);
        this.triggerBottomCenter = new WindowTrigger(context, ID_BOTTOM_CENTER).setParams(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, sizeDockHeight, sizeDockWidth);
    }

    public TriggerManager setBottomSwipeListener(WindowTriggerListener windowTriggerListener){
        triggerBottomLeft.setTriggerListener(windowTriggerListener);
        triggerBottomRight.setTriggerListener(windowTriggerListener);
        triggerBottomCenter.setTriggerListener(windowTriggerListener);
        return this;
    }

    /**
     * The bubble's touch code calls getTriggerListener without a null check, so this must be set
     * before the bubble receives touches.
     */
    public TriggerManager setBubbleSwipeListener(WindowTriggerListener windowTriggerListener){
        triggerBubble.setTriggerListener(windowTriggerListener);
        return this;
    }

    public TriggerManager setStatusBarSwipeListener(WindowTriggerListener windowTriggerListener){
        triggerTopLeft.setTriggerListener(windowTriggerListener);
        triggerTopRight.setTriggerListener(windowTriggerListener);
        triggerTopCenter.setTriggerListener(windowTriggerListener);
        return this;
    }

    @Override
    public void onBubblePositionChanged(WindowTrigger trigger, int[] position) {
        switch (trigger.getId()) {
            case ID_BUBBLE:
                prefManager.setDynamicInt("bbx", position[0]);
                prefManager.setDynamicInt("bby", position[1]);
                break;
        }
    }

    public void add(){
        if (!viewInWindow) {
            // Detaches everything first, so a trigger whose preference was switched off since the
            // last add does not stay on screen.
            remove();

            if (prefManager.getBool(R.string.key_trigger_bubble) && triggerBubble != null) {
                triggerBubble.addToWindowManager();
            }

            if (prefManager.getBool(R.string.key_trigger_sl) && triggerTopLeft != null) {
                triggerTopLeft.addToWindowManager();
            }

            if (prefManager.getBool(R.string.key_trigger_sr) && triggerTopRight != null) {
                triggerTopRight.addToWindowManager();
            }

            if (prefManager.getBool(R.string.key_trigger_sc) && triggerTopCenter != null) {
                triggerTopCenter.addToWindowManager();
            }

            // The bottom triggers are enabled by their action preference rather than by a boolean;
            // -1 keeps the trigger off screen.
            if (prefManager.getInt(R.string.key_trigger_bl_action) != -1 && triggerBottomLeft != null) {
                triggerBottomLeft.addToWindowManager();
            }

            if (prefManager.getInt(R.string.key_trigger_br_action) != -1 && triggerBottomRight != null) {
                triggerBottomRight.addToWindowManager();
            }

            if (prefManager.getInt(R.string.key_trigger_bc_action) != -1 && triggerBottomCenter != null) {
                triggerBottomCenter.addToWindowManager();
            }

            viewInWindow = true;
        }
    }

    public void remove(){
        // Cleared first. Removing a trigger that was never added does no harm, because
        // FloatingWindow ignores the failure.
        viewInWindow = false;

        if (triggerBubble != null) {
            triggerBubble.removeFromWindowManager();
        }

        if (triggerTopLeft != null) {
            triggerTopLeft.removeFromWindowManager();
        }

        if (triggerTopCenter != null) {
            triggerTopCenter.removeFromWindowManager();
        }

        if (triggerTopRight != null) {
            triggerTopRight.removeFromWindowManager();
        }


        if (triggerBottomLeft != null) {
            triggerBottomLeft.removeFromWindowManager();
        }

        if (triggerBottomRight != null) {
            triggerBottomRight.removeFromWindowManager();
        }

        if (triggerBottomCenter != null) {
            triggerBottomCenter.removeFromWindowManager();
        }
    }

    /**
     * Releases each trigger's view through FloatingWindow.destroy; the trigger objects themselves
     * stay in their fields.
     */
    public void destroy() {
        viewInWindow = false;
        if (triggerBubble != null) {
            triggerBubble.destroy();
        }

        if (triggerTopLeft != null) {
            triggerTopLeft.destroy();
        }

        if (triggerTopCenter != null) {
            triggerTopCenter.destroy();
        }

        if (triggerTopRight != null) {
            triggerTopRight.destroy();
        }


        if (triggerBottomLeft != null) {
            triggerBottomLeft.destroy();
        }

        if (triggerBottomRight != null) {
            triggerBottomRight.destroy();
        }

        if (triggerBottomCenter != null) {
            triggerBottomCenter.destroy();
        }
    }

    /**
     * The bubble is left untouched. Each change is pushed at once through updateWindowParams,
     * whose failure for a trigger that is not attached is ignored.
     */
    public TriggerManager setVisibilityState(boolean visible){
        if (triggerTopLeft != null) {
            triggerTopLeft.setVisible(visible).updateWindowParams();
        }

        if (triggerTopRight != null) {
            triggerTopRight.setVisible(visible).updateWindowParams();
        }

        if (triggerTopCenter != null) {
            triggerTopCenter.setVisible(visible).updateWindowParams();
        }

        if (triggerBottomLeft != null) {
            triggerBottomLeft.setVisible(visible).updateWindowParams();
        }

        if (triggerBottomRight != null) {
            triggerBottomRight.setVisible(visible).updateWindowParams();
        }

        if (triggerBottomCenter != null) {
            triggerBottomCenter.setVisible(visible).updateWindowParams();
        }
        return this;
    }

    /**
     * Sends a broadcast on the action named by action_trigger_visibility with "state" 1. It needs
     * no TriggerManager reference, and only a receiver registered for that action acts on it.
     */
    public static void show(Context context){
        Intent intent = new Intent(context.getString(R.string.action_trigger_visibility));
        intent.putExtra("state", 1);
        context.sendBroadcast(intent);
    }

    /**
     * Same broadcast as show, with "state" 0.
     */
    public static void hide(Context context){
        Intent intent = new Intent(context.getString(R.string.action_trigger_visibility));
        intent.putExtra("state", 0);
        context.sendBroadcast(intent);
    }

}
