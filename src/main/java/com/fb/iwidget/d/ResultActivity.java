package com.fb.iwidget.d;

import com.fb.iwidget.main.PickerActivityClass;

/**
 * The picker that hands each pick to setResultAndFinish.
 */
public abstract class ResultActivity extends PickerActivityClass {

    public abstract void setResultAndFinish(int pickerType, Object returnObject);

    @Override
    public void onItemPicked(int type, Object data) {
        setResultAndFinish(type, data);
    }
}
