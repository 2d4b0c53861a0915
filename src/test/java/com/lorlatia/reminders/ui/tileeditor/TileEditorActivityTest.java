/*
 * Tests the Pro-only editor for tile layout 3: the Pro guard, row and tile edits with undo, the
 * tile dialog's options, column changes and the splitter. Every test enters through open, which
 * resets cached singletons, writes the Pro flag to "common_prefs" and launches the editor from the
 * intent its start method builds. Results are read through a new TileEditorViewModel on the same
 * application, so assertions check what was persisted rather than what is on screen. Helpers find
 * grid cells by index in the first child of tilesGroup and dialogs by their fragment tag.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.model.tiles.TileLayout;
import com.lorlatia.reminders.settings.AppSettings;
import com.lorlatia.reminders.ui.common.DuoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TileEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refusesWithoutPro() {
        TileEditorActivity editor = open(false);
        assertTrue(editor.isFinishing());
        // Without Pro the editor finishes at once and explains why in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Pro status is active"));
    }

    @Test
    public void gridAddsRowsAndTilesMovesAndUndoes() {
        TileEditorActivity editor = open(true);
        // One added row gives 5, so the layout starts with 4. The delete at the end returns it to
        // 4.
        editor.findViewById(R.id.row_add).performClick();
        assertEquals(5, saved().getRowCount());
        // Cell 0 with the first tile type. Accepting the dialog's defaults stores type 32 with
        // value 45.
        addTile(editor, 0, 0);
        button(editor, "EditTileDialogFragment", DialogInterface.BUTTON_POSITIVE);
        ReminderItem tile = saved().getTiles().get(0);
        assertEquals(32, tile.getType());
        assertEquals(45, tile.getValue());
        // A long click picks the tile up and a click on cell 5 drops it there. Cells run row by
        // row across 4 columns, so 5 gives row 5 / 4 = 1 and column 5 % 4 = 1.
        cell(editor, 0).performLongClick();
        cell(editor, 5).performClick();
        assertEquals(1, saved().getTiles().get(0).getRow());
        assertEquals(1, saved().getTiles().get(0).getColumn());
        // Undo restores the tile to column 0.
        shadowOf(editor).clickMenuItem(R.id.action_undo);
        assertEquals(0, saved().getTiles().get(0).getColumn());
        editor.findViewById(R.id.row_delete).performClick();
        assertEquals(4, saved().getRowCount());
    }

    @Test
    public void warnsAtTwentyRows() {
        TileEditorActivity editor = open(true);
        // Sixteen adds take the 4 starting rows to 20, where the warning toast appears.
        for (int i = 0; i < 16; i++) {
            editor.findViewById(R.id.row_add).performClick();
        }
        assertEquals(app.getString(R.string.warn_many_rows), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTitleColoursAndAtTime() {
        TileEditorActivity editor = open(true);
        addTile(editor, 0, 1);
        AlertDialog dialog = dialog(editor, "EditTileDialogFragment");
        // The tomorrow option is chosen and the colour picker opened. onColorSelected is then
        // called directly, as the picker's callback, with opaque black.
        dialog.findViewById(R.id.optionTomorrow).performClick();
        dialog.findViewById(R.id.tileColor).performClick();
        // The title field is the first child of the tile colour view's grandparent.
        editor.onColorSelected(0, 0xff000000);
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.tileColor).getParent().getParent()).getChildAt(0))
                .setText("lunch");
        button(editor, "EditTileDialogFragment", DialogInterface.BUTTON_POSITIVE);
        ReminderItem tile = saved().getTiles().get(0);
        assertEquals("lunch", tile.getTitle());
        assertEquals(0xff000000, tile.getColor());
        // Choosing tomorrow stores 1440 as the tile's value.
        assertEquals(1440, tile.getValue());
    }

    @Test
    public void editsInDaysAndInMinHr() {
        TileEditorActivity editor = open(true);
        // The third tile type takes its number from inValue, so typing 5 stores value 5.
        addTile(editor, 0, 2);
        ((EditText) dialog(editor, "EditTileDialogFragment").findViewById(R.id.inValue)).setText("5");
        button(editor, "EditTileDialogFragment", DialogInterface.BUTTON_POSITIVE);
        // First type, with the units spinner moved to position 1. idle lets the spinner's
        // selection callback run before accepting.
        addTile(editor, 1, 0);
        ((Spinner) dialog(editor, "EditTileDialogFragment").findViewById(R.id.inUnits)).setSelection(1);
        idle();
        button(editor, "EditTileDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, saved().getTiles().get(0).getValue());
        assertEquals(33, saved().getTiles().get(1).getType());
        // The generated title joins the default value 45 and the unit with a non-breaking space.
        assertEquals("in 45\u00a0hr", saved().getTiles().get(1).getTitle());
    }

    @Test
    public void columnsAndSplitAreSavedAndReset() {
        TileEditorActivity editor = open(true);
        // Cell 3 is the last column of the first row in the 4-column grid.
        addTile(editor, 3, 0);
        button(editor, "EditTileDialogFragment", DialogInterface.BUTTON_POSITIVE);
        shadowOf(editor).clickMenuItem(R.id.action_adjust);
        idle();
        AlertDialog columns = dialog(editor, "ScreenSettingsDialogFragment");
        // Column changes are saved at once: 4 becomes 5, then 4, 3 and back to 4. The tile still
        // reports column 3 after the shrink to three columns and back.
        columns.findViewById(R.id.column_add).performClick();
        assertEquals(5, saved().getColumnCount());
        columns.findViewById(R.id.column_delete).performClick();
        columns.findViewById(R.id.column_delete).performClick();
        columns.findViewById(R.id.column_add).performClick();
        assertEquals(3, saved().getTiles().get(0).getColumn());

        // Split mode: pressing and releasing at y=500 on the splitter's parent saves a positive
        // title height and applies it to the DuoLayout.
        shadowOf(editor).clickMenuItem(R.id.action_split);
        View overlay = (View) editor.findViewById(R.id.splitter).getParent();
        touch(overlay, MotionEvent.ACTION_DOWN, 500);
        touch(overlay, MotionEvent.ACTION_UP, 500);
        idle();
        int title = new TileEditorViewModel(app).getTitleHeight();
        assertTrue(title > 0);
        DuoLayout duo = editor.findViewById(R.id.duoLayout);
        assertEquals(title, duo.getTitleHeight());

        shadowOf(editor).clickMenuItem(R.id.action_split);
        // A second drag to y=900 is abandoned with reset, so the saved and displayed heights keep
        // the earlier value.
        touch(overlay, MotionEvent.ACTION_DOWN, 900);
        editor.findViewById(R.id.resetBtn).performClick();
        idle();
        assertEquals(title, new TileEditorViewModel(app).getTitleHeight());
        assertEquals(title, duo.getTitleHeight());
    }

    private TileEditorActivity open(boolean pro) {
        // Singletons from earlier tests hold an earlier application
        ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
        // Without this, the factory would keep building view models on an earlier test's
        // application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Test code alone makes Pro active
        app.getSharedPreferences("common_prefs", Context.MODE_PRIVATE).edit().putBoolean("pro_unlocked", pro).commit();
        // A plain caller activity receives the intent queued by start. Layout id 3 matches the one
        // read back by saved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TileEditorActivity.start(host, 3);
        TileEditorActivity editor = Robolectric.buildActivity(TileEditorActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return editor;
    }

    /**
     * Taps the empty cell and picks the tile type at the given position of the type list.
     */
    private void addTile(TileEditorActivity editor, int cell, int type) {
        // Tapping an empty cell opens the type list as the latest dialog. Its row at the given
        // position is clicked, which opens EditTileDialogFragment.
        cell(editor, cell).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, type);
        idle();
    }

    private View cell(TileEditorActivity editor, int index) {
        // The grid's cells are the children of tilesGroup's first child, indexed row by row.
        return ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.tilesGroup)).getChildAt(0)).getChildAt(index);
    }

    private AlertDialog dialog(TileEditorActivity editor, String tag) {
        return (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void button(TileEditorActivity editor, String tag, int which) {
        dialog(editor, tag).getButton(which).performClick();
        idle();
    }

    private TileLayout saved() {
        // A new view model reads the layout back from storage, not from the editor's instance.
        return new TileEditorViewModel(app).getLayout(3);
    }

    /**
     * A single-pointer event at x=10 and the given y, with down time and event time both now.
     */
    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private static void idle() {
        // Runs only tasks that are already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
