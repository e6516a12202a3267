/*
 * Drives MainActivity's preference list of saved apps, widgets and shortcuts under Robolectric and
 * checks both what it shows and what it writes back to storage. Before each test, setUpItems saves
 * four records with indexes 0 to 3. Each test then launches the activity and acts on rows through
 * the DynamicRecyclerView and its PreferencesAdapter, or through the fab, the snackbar or the
 * overflow menu. Results are read in two ways, from the adapter's list and from the model classes'
 * getAll, and one test relaunches the activity so that the order shown is the order that was
 * saved.
 */
package com.fb.iwidget.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.MainActivity;
import com.fb.iwidget.PickerActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.adapters.PreferencesAdapter;
import com.fb.iwidget.companion.recyclerview.DynamicRecyclerView;
import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;
import com.fb.iwidget.service.WidgetInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class WidgetsFragmentTest extends AppTest {

    /**
     * The clock provider installed for every test; the pick test binds it a second time, under id
     * 22.
     */
    private AppWidgetProviderInfo clock;

    @Before
    public void setUpItems() {
        prefs.setBool(R.string.key_snap_first_launch, false);
        clock = installProvider("com.example.clock", "Clock", 250, 110);
        installLauncherApp("com.example.mail", "Mail");
        new App().setComponentName("com.example.mail/com.example.mail.Main").setIndex(0).save();
        // The widget record points at system id 21, which bindWidget ties to the clock provider.
        new Widget().setSystemId(bindWidget(clock, 21)).setIndex(1).save();
        new Shortcut().setName("Dial").setIntentUri(new Intent(Intent.ACTION_DIAL).toUri(0)).setIndex(2).save();
        // Nothing installs com.example.gone, and the tests expect only three rows, so a saved app
        // that no longer resolves is not shown.
        new App().setComponentName("com.example.gone/com.example.gone.Main").setIndex(3).save();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DynamicRecyclerView list(Activity activity) {
        return (DynamicRecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private static List<Object> items(Activity activity) {
        // Returns the adapter's own list, so a reference taken once keeps showing later additions,
        // as the pick test relies on when it checks the size again after the results.
        return ((PreferencesAdapter) list(activity).getAdapter()).getAll();
    }

    @Test
    public void listsSavedItemsByIndexAndSavesPicks() {
        MainActivity activity = launch();
        List<Object> items = items(activity);
        assertEquals(3, items.size());
        assertTrue(items.get(0) instanceof App);
        assertEquals(21, ((WidgetInfo) items.get(1)).widget.getSystemId());
        assertEquals("Dial", ((Shortcut) items.get(2)).getName());

        activity.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for two kinds, -1 and -3; the results below reuse these codes, with
        // -3 carrying a ResolveInfo as "data" and -1 carrying an appWidgetId.
        assertArrayEquals(new int[]{-1, -3}, pick.getIntArrayExtra("pickers"));

        ResolveInfo notes = installLauncherApp("com.example.notes", "Notes");
        // Each receiveResult replays the picker returning one choice, and each one reuses the same
        // request intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("type", -3).putExtra("data", notes));
        bindWidget(clock, 22);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("type", -1).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 22));
        // Id 99 was never bound, so this result adds nothing: 3 rows plus Notes plus widget 22
        // gives the 5 checked next.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("type", -1).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 99));

        assertEquals(5, items.size());
        assertEquals("com.example.notes/com.example.notes.Main", ((App) items.get(3)).getComponentName());
        // Apps are stored in the order mail, gone, notes, so get(2) is Notes; it gets index 3, its
        // row position, even though the unlisted gone app also holds 3.
        assertEquals(3, App.getAll().get(2).getIndex());
        Widget added = Widget.getAll().get(1);
        assertEquals(4, added.getIndex());
        // The 250 by 110 clock provider yields a saved size of 4 by 2, the same size the neutral
        // button restores in the resize test.
        assertEquals(4, added.getWidth());
        assertEquals(2, added.getHeight());
    }

    @Test
    public void dragSavesTheNewOrderOfEveryKind() {
        MainActivity activity = launch();
        DynamicRecyclerView list = list(activity);
        // These are the adapter positions of the three shown rows: the app at 0 and the shortcut
        // at 2.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View last = list.findViewHolderForAdapterPosition(2).itemView;
        float from = first.getTop() + first.getHeight() / 2f, to = last.getTop() + last.getHeight() / 2f;
        // The drag starts on the first row's handle and ends over the last row.
        swipe(list, 20, from, 20, to, 1);

        // A fresh launch reads the order back from storage, which proves the drag was saved for
        // every kind: app, widget, shortcut becomes widget, shortcut, app.
        List<Object> items = items(launch());
        assertEquals(21, ((WidgetInfo) items.get(0)).widget.getSystemId());
        assertTrue(items.get(1) instanceof Shortcut);
        assertTrue(items.get(2) instanceof App);
    }

    private static void swipeAway(DynamicRecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        // A horizontal drag from x 60 to x 300 through the middle of the row, in eight steps.
        swipe(list, 60, y, 300, y, 8);
    }

    @Test
    public void swipeRemovesAndUndoBringsTheItemBack() {
        MainActivity activity = launch();
        swipeAway(list(activity), 1);
        // Swiping row 1 removes the widget from the list and deletes its record at once, before
        // any undo.
        assertEquals(2, items(activity).size());
        assertEquals(0, Widget.getAll().size());

        // The snackbar's action is the undo.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertEquals(3, items(activity).size());
        assertEquals(21, ((WidgetInfo) items(activity).get(1)).widget.getSystemId());
        // Undo saves the record again with its system id 21 intact.
        assertEquals(21, Widget.getAll().get(0).getSystemId());

        // A second swipe while the first snackbar shows: undo brings back the second item only.
        swipeAway(list(activity), 1);
        // Because the widget went first, the shortcut has moved up to row 1 and is the second item
        // swiped.
        swipeAway(list(activity), 1);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertEquals(2, items(activity).size());
        assertTrue(items(activity).get(1) instanceof Shortcut);
        // Only the latest removal is undone: the widget record stays deleted while the shortcut's
        // record is restored.
        assertEquals(0, Widget.getAll().size());
        assertEquals(1, Shortcut.getAll().size());
    }

    /**
     * Chooses Resize in the overflow menu of the widget row.
     */
    private void resize(Activity activity) {
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.overflow_button).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Resize is the first entry in the popup's list; idle lets the dialog it opens appear.
        menu.performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void resizeFromTheMenuEditsTheWidgetSize() {
        MainActivity activity = launch();
        WidgetInfo item = (WidgetInfo) items(activity).get(1);

        resize(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker width = (NumberPicker) dialog.findViewById(R.id.pickWidth);
        // The NumberPicker's text field has a platform id, which is looked up by name through the
        // system resources.
        EditText typed = (EditText) width.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        // Typing 3 and moving on to the height sets the width.
        typed.requestFocus();
        typed.setText("3");
        dialog.findViewById(R.id.pickHeight).requestFocus();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, Widget.getAll().get(0).getWidth());
        // The WidgetInfo taken from the adapter before the edit also reads 3, so the row's object
        // is updated as well as the stored record.
        assertEquals(3, item.widget.getWidth());

        resize(activity);
        // The dialog reference from the first resize is read again, and its width picker now
        // starts at the saved 3.
        assertEquals(3, ((NumberPicker) dialog.findViewById(R.id.pickWidth)).getValue());
        // The neutral button puts the size back to the 4 by 2 that the clock provider gave at
        // setup.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(4, Widget.getAll().get(0).getWidth());
        assertEquals(2, Widget.getAll().get(0).getHeight());
        // The resize sends at least one drawer refresh broadcast.
        assertTrue(broadcasts(R.string.action_refresh_drawer) > 0);
    }
}
