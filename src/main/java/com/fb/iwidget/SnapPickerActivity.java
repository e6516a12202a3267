package com.fb.iwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fb.iwidget.d.ResultActivity;

public class SnapPickerActivity extends ResultActivity{

    /**
     * <p>Launch this to let the user select from a list of pickers.
     */
    public static void startPicker(Activity parentActivity, int requestCode, int... pickerTypes) {
        
        // Build the picker Intent...
        Bundle bundle = new Bundle();
        bundle.putIntArray("pickers", pickerTypes);
        Intent intent = new Intent(parentActivity.getBaseContext(), SnapPickerActivity.class);
        intent.putExtras(bundle);

        // Launch the sub Activity and wait for the return.
        parentActivity.startActivityForResult(intent, requestCode);
    }
    
	@Override
	public void setResultAndFinish(int pickerType, Object returnObject) {
        Intent response = new Intent();

        // Types other than PICK_WIDGET still return RESULT_OK, but with no extras.
        switch (pickerType) {
			// returnObject must be a non-null Integer here, or the cast or unboxing throws.
			case PICK_WIDGET:
				// A widget was picked; return its id.
				int appWidgetId = (Integer) returnObject;
	            response.putExtra("type", pickerType);
	            response.putExtra("appWidgetId", appWidgetId);
	            break;
        }

        // Set the result on the parent when embedded, because the launcher receives only the
        // parent's result.
        if (getParent() == null) {
            setResult(ResultActivity.RESULT_OK, response);
            
        } else {
            getParent().setResult(ResultActivity.RESULT_OK, response);
        }
        finish();
	}

}
