/*
 * Lets the picker activity hand activity results on to the fragments that register with it.
 */
package com.fb.iwidget.preferences.pick;

import android.content.Intent;

public interface FragmentCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
