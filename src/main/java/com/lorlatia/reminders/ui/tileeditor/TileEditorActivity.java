/*
 * Edits the tile grid of one screen and the height split between its title area and tile area.
 * TileEditorViewModel loads the layout and flow data, saves each change and keeps an undo history
 * of FlowState snapshots. Each editing action (rows, moves, tile edits, column count, split)
 * pushes a snapshot of the state before it changes anything. Undo pops one snapshot and restores
 * the grid if it holds a layout, otherwise the split. The grid, the column dialog and the split
 * overlay all call back into this activity, which applies the change and saves it. Pushing history
 * reads the options menu, so it relies on onCreateOptionsMenu having run.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.TooltipCompat;
import android.support.v4.app.Fragment;
import android.arch.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.flow.FlowInfo;
import com.lorlatia.reminders.model.FlowState;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.model.tiles.TileLayout;
import com.lorlatia.reminders.ui.common.DuoLayout;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.common.TileView;
import com.lorlatia.reminders.ui.settings.SettingsPrivacyListener;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.Random;

public class TileEditorActivity extends AppCompatActivity implements
        EditTileDialogFragment.EditTileListener, ColorPickerDialogListener,
        TileGrid.TileGridListener,
        ScreenSettingsDialogFragment.ColumnCountListener, SplitDragController.SplitDragListener,
        SettingsPrivacyListener.SettingsPrivacyCallback {

    /**
     * Obtained through ViewModelProviders, so the undo history and loaded data belong to the view
     * model rather than being rebuilt here with the activity.
     */
    private TileEditorViewModel viewModel;
    private Analytics analytics;
    /**
     * Handed to the grid through getFlowInfo(), and used to describe new timed tiles.
     */
    private FlowInfo flowInfo;

    private Toolbar toolbar;

    private TileGrid grid;
    /**
     * Created on the first split drag and reused afterwards. Back handling treats null as no
     * overlay.
     */
    private SplitDragController splitDragController;

    // Views
    ViewGroup mHeader;
    DuoLayout mDuoLayout;
    TextView mTitle;
    ScrollView mScrollView;
    ViewGroup mRoot;
    View mMoveHint;
    Button mCancelMoveBtn;
    Button mRowAdd;
    Button mRowDelete;
    View mBackBtn;
    ViewGroup mTilesGroup;

    // Bound resources
    int mTileSpacing;
    int mMaxTitleAutoHeight;
    int mMinTitleAutoHeight;
    float mElevation;
    Typeface mTypeface;

    /**
     * The layout loaded at start. Its screen type and screen id are read later, but edits go to
     * the grid's own layout, not this object.
     */
    private TileLayout tileLayout;
    /**
     * Saved in onCreateOptionsMenu; pushHistory and undo use it to enable or disable the undo
     * item.
     */
    private Menu menu;

    /**
     * Uses ACTION_EDIT and puts the screen number in an extra. If the extra is missing, onCreate
     * uses screen 3.
     */
    public static void start(Context context, int screen) {
        Intent intent = new Intent(context, TileEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("com.lorlatia.reminders.intent.extra.SCREEN", screen);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int screen = intent.getIntExtra("com.lorlatia.reminders.intent.extra.SCREEN", 3);

        setContentView(R.layout.activity_tile_editor);
        ButterKnife.bind(this);

        toolbar = ViewUtils.setupToolbar(this, 0, 0, 0, 0);
        // The header gains elevation once the grid scrolls under it.
        ViewUtils.elevateOnScrollView(mHeader, mScrollView, mElevation);

        mRowAdd.setOnClickListener(v -> {
            // The snapshot is taken before the row is added, so undo brings back the layout as it
            // was before the click.
            pushHistory(grid.getLayout());
            boolean success = grid.addRow();
            if (success) {
                TileLayout newLayout = grid.getLayout();
                // Delete stays usable while at least one row exists.
                mRowDelete.setEnabled(newLayout.getRowCount() > 0);
                viewModel.saveLayout(newLayout);
                // When addRow returns false the grid has refused the row and the other toast is
                // shown. Reaching exactly 20 rows only gives a warning.
                if (newLayout.getRowCount() == 20) {
                    Toast.makeText(TileEditorActivity.this, R.string.warn_many_rows, Toast.LENGTH_LONG).show();
                }
                // We need to wait for the adding process to finish and then scroll
                mTilesGroup.post(() -> mScrollView.smoothScrollTo(0, mTilesGroup.getHeight()));
            } else {
                Toast.makeText(TileEditorActivity.this, R.string.warn_too_many_rows, Toast.LENGTH_LONG).show();
            }
        });
        mRowDelete.setOnClickListener(v -> {
            pushHistory(grid.getLayout());
            // The layout is saved only when a row was actually removed.
            if (grid.removeRow(true)) {
                TileLayout newLayout = grid.getLayout();
                mRowDelete.setEnabled(newLayout.getRowCount() > 0);
                viewModel.saveLayout(newLayout);
            }
        });

        mCancelMoveBtn.setOnClickListener(v -> cancelMove());

        mBackBtn.setOnClickListener(v -> finish());
        TooltipCompat.setTooltipText(mBackBtn, mBackBtn.getContentDescription());

        analytics = Analytics.getInstanceAndInit(this, false);

        viewModel = ViewModelProviders.of(this).get(TileEditorViewModel.class);
        // A failed init ends the activity before the grid exists; the return keeps the code below
        // from using missing data.
        if (!viewModel.init(screen)) {
            Toast.makeText(this, "Cannot launch editor. Make sure you\u2019ve signed in and your Pro status is active.", Toast.LENGTH_LONG).show();
            analytics.logHeartbeatError("Tried to launch editor without Pro status. Possible tampering with prefs.");
            finish();
            return;
        }

        // Fetch data
        tileLayout = viewModel.getLayout(screen);
        flowInfo = viewModel.getFlowInfo();

        // Initialize title with proper name
        mTitle.setText(FlowInfo.getScreenTitle(tileLayout, this));
        mTitle.setTypeface(mTypeface);

        // Initialize tile grid
        grid = new TileGrid(mTilesGroup, this, mTypeface);
        // The grid builds its tile views from the layout and calls back here for moves, edits and
        // new tiles.
        grid.setLayout(tileLayout);

        // Sets the title height bounds and spacing that the title and tile halves are laid out
        // with. The split controls later use the same bounds.
        mDuoLayout.configure(
                5,
                4,
                0.25F,
                mMinTitleAutoHeight, mMaxTitleAutoHeight,
                mTileSpacing, mTileSpacing);

        int titleHeight = viewModel.getTitleHeight();
        // A stored height of 0 means no split has been saved, so the layout keeps its automatic
        // title height.
        if (titleHeight != 0) {
            mDuoLayout.setTitleHeight(titleHeight);
        }
    }

    /**
     * Undoes the snapshot that onMoveStarted pushed, then leaves move mode by showing the title
     * again and clearing the moving tile.
     */
    private void cancelMove() {
        undo();
        mTitle.setVisibility(View.VISIBLE);
        mMoveHint.setVisibility(View.GONE);
        grid.setMovingTile(null);
    }

    /**
     * With an empty history the pop gives null and only the undo item is refreshed. A snapshot
     * with a layout restores the grid and the delete button. A split snapshot has no layout and
     * restores the title and tile heights. The restored state is saved again in either case.
     */
    private void undo() {
        FlowState previousState = viewModel.popHistory();
        // Might be tile grid or a split
        MenuItem undoButton = menu.findItem(R.id.action_undo);
        undoButton.setEnabled(viewModel.canUndo());
        if (previousState != null) {
            TileLayout layout = previousState.getLayout();
            if (layout != null) {
                grid.setLayout(layout);
                mRowDelete.setEnabled(layout.getRowCount() > 0);
                viewModel.saveLayout(grid.getLayout());
            } else {
                mDuoLayout.setSplit(previousState.getTotalHeight(), previousState.getTitleHeight());
                viewModel.saveSplit(previousState.getTotalHeight(), previousState.getTitleHeight());
            }
        }
    }

    /**
     * Wraps the layout in a FlowState and turns the undo item on as the history grows.
     */
    private void pushHistory(TileLayout newLayout) {
        viewModel.pushHistory(new FlowState(newLayout));
        MenuItem undoMenuItem = menu.findItem(R.id.action_undo);
        undoMenuItem.setEnabled(viewModel.canUndo());
    }

    // Tile grid listener callbacks

    @Override
    public void onMoveFinished() {
        // Saves the moved arrangement. The snapshot from the start of the move stays in history
        // for undo.
        mTitle.setVisibility(View.VISIBLE);
        mMoveHint.setVisibility(View.GONE);
        viewModel.saveLayout(grid.getLayout());
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        // do nothing
    }

    @Override
    public FlowInfo getFlowInfo() {
        return flowInfo;
    }

    @Override
    public void onMoveStarted(ReminderItem movedTile) {
        // Push state
        pushHistory(grid.getLayout());
        // Fetch view
        TileView view = grid.getTileView(movedTile.getRow(), movedTile.getColumn());
        if (view == null) { // Shouldn't really happen but we can't be certain
            return;
        }

        // While a tile is moving, the hint takes the title's place.
        mTitle.setVisibility(View.INVISIBLE);
        mMoveHint.setVisibility(View.VISIBLE);
        grid.setMovingTile(view);
    }

    @Override
    public void onTileMoved(ReminderItem newPosition) {
        // Goes back to the snapshot taken when the move began, through the same undo path.
        undo();
    }

    @Override
    public void editTile(TileView view, boolean initialEdit) {
        // Only a non-initial edit pushes a snapshot here.
        if (!initialEdit) {
            pushHistory(grid.getLayout());
        }

        // The copy carries the view's row and column, so the dialog works on a detached tile that
        // knows where it sits.
        ReminderItem newSnapshot = new ReminderItem(view.getTile());
        newSnapshot.setGroup(view.getRow());
        newSnapshot.setOffset(view.getColumn());

        EditTileDialogFragment
                .newInstance(newSnapshot, mTitle.getText().toString(), initialEdit)
                .show(getSupportFragmentManager(), "EditTileDialogFragment");
    }

    @Override
    public void chooseNewTileType(final int row, final int column) {
        // Only screen type 3 asks for a tile type. The two arrays are parallel, so picking "At
        // specific time" (index 1) adds a tile with event key 35.
        if (tileLayout.getScreenType() == 3) {
            // Proceed to choose type
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_ThreeDo_Dialog);
            builder.setTitle("Select type");

            final String[] items = {"In x min / hr", "At specific time", "Time picker for today / other day", "Day picker tile"};
            final int[] eventOptions = {32, 35, 34, 47};
            builder.setItems(items, (dialog, which) -> addTile(eventOptions[which], row, column));

            builder.show();
        } else {
            // Otherwise just add default
            addTile(0, row, column);
        }
    }

    @SuppressLint ("SwitchIntDef")
    public void addTile(int eventKey, int row, int column) {
        // Snapshot previous state
        pushHistory(grid.getLayout());

        // Create new tile and add it to a grid
        int colorIndex = new Random().nextInt(FlowInfo.TILE_COLORS.length);
        // Each new tile gets a colour picked at random from FlowInfo's palette.
        int color = FlowInfo.TILE_COLORS[colorIndex];
        ReminderItem tile;

        // Key 0 makes a blank tile tied to this screen. Other keys get a starting value and a
        // description, with screen 0 passed in.
        if (eventKey == 0) {
            tile = new ReminderItem(0, "", 0, color, Color.WHITE, tileLayout.getScreen());
            tile.setGroup(row);
            tile.setOffset(column);
        } else {

            int value;
            // Chooses a starting value for each event key. For example, key 32 gets 45, and key 35
            // adds 63360 to the view model's time offset.
            switch (eventKey) {
                case 32:
                    value = 45;
                    break;

                case 47:
                    value = 6;
                    break;

                case 34:
                    value = 2;
                    break;

                case 35:
                    value = viewModel.getTimeOffset() + 63360;
                    break;

                case 33:
                    value = 4;
                    break;

                default:
                    value = 0;
                    break;
            }
            String timeDescription = flowInfo.getTimeDescription(eventKey, value, true);
            tile = new ReminderItem(eventKey, timeDescription, value, color, Color.WHITE, 0);
            tile.setGroup(row);
            tile.setOffset(column);
        }

        // The grid places the tile at the row and column set above.
        grid.addTile(tile);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Colour picks go to the tile-edit dialog if it is showing; otherwise they are dropped.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("EditTileDialogFragment");
        if (dialog instanceof EditTileDialogFragment) {
            ((EditTileDialogFragment) dialog).onColorSelected(dialogId, color);
        }
    }

    @Override
    public void onValueChosen(String key, int value) {
        // The key is not used; only the value reaches the edit dialog.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("EditTileDialogFragment");
        if (dialog instanceof EditTileDialogFragment) {
            ((EditTileDialogFragment) dialog).onValueChosen(value);
        }
    }

    @Override
    public void onTileSaved(ReminderItem tile, boolean cancel) {
        // The view is given the returned tile even on cancel. A refresh and a save follow only
        // when the edit is kept.
        TileView view = grid.getTileView(tile.getRow(), tile.getColumn());
        if (view != null) {
            view.setTile(tile);
        }

        if (!cancel) {
            grid.refresh();
            viewModel.saveLayout(grid.getLayout());
        }
    }

    @Override
    public void onTileRemoved(ReminderItem removedTile) {
        // Get tile to be removed from grid
        TileView viewToRemove = grid.getTileView(removedTile.getRow(), removedTile.getColumn());
        // The layout is saved even when no view was found at that position.
        if (viewToRemove != null) {
            grid.removeTileView(viewToRemove);
        }

        viewModel.saveLayout(grid.getLayout());
    }

    //
    // Screen settings listener
    //

    @Override
    public void onColumnCountChanged(int columnCount) {
        TileLayout oldLayout = grid.getLayout();
        // The column dialog reports its starting count as soon as it opens. This check keeps that
        // first report from pushing an undo entry that changes nothing.
        if (oldLayout.getColumnCount() == columnCount) {
            // Nothing to update
            return;
        }

        pushHistory(oldLayout);

        // Works on a copy, because the old layout has just been pushed to history and must stay
        // unchanged.
        TileLayout newLayout = new TileLayout(oldLayout);
        // Reapply the current size to the copy
        newLayout.resize(oldLayout.getSize(), false);
        // Resize grid
        newLayout.setColumnCount(columnCount);

        grid.setLayout(newLayout);
        viewModel.saveLayout(grid.getLayout());
    }

    //
    // Split drag listener
    //

    @Override
    public void onSplitDragged(int y) {
        // Moves the whole title-and-tiles block so that its title edge follows the finger while
        // dragging.
        mDuoLayout.setTranslationY(y - mDuoLayout.getTitleHeight());
    }

    @Override
    public void onSplitChanged(int y, boolean isReset) {
        // Brings back the controls that startSplitDrag hid.
        toolbar.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);
        if (isReset) {
            // A reset comes from the close button or from back, and undo pops the split snapshot
            // that startSplitDrag pushed.
            undo();
        } else {
            int totalHeight = mRoot.getHeight();
            // The split is stored together with the root height it was measured against.
            mDuoLayout.setSplit(totalHeight, y);
            viewModel.saveSplit(totalHeight, y);
        }
        // Clears the drag offset now that the real split is applied.
        mDuoLayout.setTranslationY(0);
    }

    @Override
    public void onSnapped() {
        mDuoLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is open, back closes it through hide(), which reports a reset.
        if (splitDragController != null && splitDragController.isOverlayVisible()) {
            splitDragController.hide();
        } else {
            super.onBackPressed();
        }
    }

    //
    // Menu
    //

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tile_editor, menu);
        MenuItem undoButton = menu.findItem(R.id.action_undo);
        // Matches the undo item to any history already in the view model when the menu is built.
        undoButton.setEnabled(viewModel.canUndo());
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_undo) {
            undo();
            return true;
        } else if (id == R.id.action_adjust) {
            // Show columns adjustment dialog
            ScreenSettingsDialogFragment
                    .newInstance(grid.getLayout().getColumnCount())
                    .show(getSupportFragmentManager(), "ScreenSettingsDialogFragment");
            return true;
        } else if (id == R.id.action_split) {
            startSplitDrag();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void startSplitDrag() {
        // The controller inflates its overlay into the root once and reuses it afterwards.
        if (splitDragController == null) {
            splitDragController = new SplitDragController(mRoot, this);
        }
        toolbar.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.GONE);

        int totalHeight = mRoot.getHeight();
        int titleHeight = mDuoLayout.getTitleHeight();
        // The title may grow only as far as leaves room for the grid's minimum height.
        int maxTitleAutoHeight = totalHeight - mDuoLayout.getMinimumGridHeight();

        int[] snapPoints = computeSplitPositions(
                totalHeight,
                grid.getRowHeight(),
                mTileSpacing,
                grid.getRowSpacing(),
                mMinTitleAutoHeight, maxTitleAutoHeight);

        // Pushed directly as a split snapshot (without a layout), so a later undo restores heights
        // rather than the grid.
        viewModel.pushHistory(new FlowState(totalHeight, titleHeight));
        // Might be a split or tile grid - refresh undo button
        MenuItem undoItem = menu.findItem(R.id.action_undo);
        undoItem.setEnabled(viewModel.canUndo());

        mDuoLayout.prepareSplit(titleHeight);
        mScrollView.scrollTo(0, 0);

        // The tile spacing doubles as the snap tolerance around each whole-row position.
        splitDragController.show(titleHeight, mMinTitleAutoHeight, maxTitleAutoHeight, snapPoints, mTileSpacing);

        // A stored title height of 0 means the split was never set, so the hint explaining its
        // flow-wide effect is shown.
        if (viewModel.getTitleHeight() == 0) {
            // Show a hint on the split behaviour
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("When you adjust the title / tiles area height, it is applied to the whole flow and not this screen only.");
            builder.setPositiveButton(R.string.got_it, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Given screen height, grid row heights and spacings, constraint suggestions, compute heights in the split that
     * represent a state when it contains whole number of rows, with extra space occupied by the title.
     */
    private static int[] computeSplitPositions(int totalHeight, int rowHeight, int verticalMargin, int rowMargin, int minPosition, int maxPosition) {
        // Max number of positions:
        int[] rawPositions = new int[(totalHeight / rowHeight) + 1];
        int positionIndex = 0;

        // Start from 1 row configuration
        int splitPosition = totalHeight - rowHeight - 2 * verticalMargin;
        // Walks upward one row at a time from the one-row split. With total 1000, row 200,
        // vertical margin 16, row margin 8, min 100 and max 900, the loop tries 768, 560, 352, 144
        // and then -64 and stops, returning [768, 560, 352, 144].
        while (splitPosition >= minPosition) {
            // Positions above the maximum are skipped, but the walk continues, since later
            // positions are smaller.
            if (splitPosition <= maxPosition) {
                rawPositions[positionIndex] = splitPosition;
                positionIndex++;
            }
            splitPosition = splitPosition - rowHeight - rowMargin;
        }

        // The array is sized from height over row height plus one; this trims it to the positions
        // actually found.
        int[] positions = new int[positionIndex];
        System.arraycopy(rawPositions, 0, positions, 0, positionIndex);
        return positions;
    }
}
