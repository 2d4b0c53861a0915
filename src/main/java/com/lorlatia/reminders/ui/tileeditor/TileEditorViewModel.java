package com.lorlatia.reminders.ui.tileeditor;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorlatia.reminders.flow.FlowInfo;
import com.lorlatia.reminders.model.FlowState;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.model.tiles.TileLayout;
import com.lorlatia.reminders.settings.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Tile editor state: the Pro check, the saved layouts and split, and the undo history.
 */
public class TileEditorViewModel extends AndroidViewModel {

    private final SharedPreferences prefs;
    private final ArrayDeque<FlowState> history = new ArrayDeque<>();
    private FlowInfo flowInfo;

    public TileEditorViewModel(Application application) {
        super(application);
        prefs = application.getSharedPreferences("tile_layouts", Context.MODE_PRIVATE);
    }

    /**
     * @return false without Pro status: the editor is not to be used then
     */
    public boolean init(int screen) {
        AppSettings settings = AppSettings.getInstance(getApplication());
        if (!settings.getProStatus().isUnlocked()) {
            return false;
        }
        flowInfo = new FlowInfo(getApplication(), settings.getStartOfDayMinutes());
        return true;
    }

    public FlowInfo getFlowInfo() {
        return flowInfo;
    }

    /**
     * The saved layout of the screen; an empty 4 x 4 grid until one is saved.
     */
    public TileLayout getLayout(int screen) {
        String json = prefs.getString("layout_" + screen, null);
        List<ReminderItem> tiles = new ArrayList<>();
        if (json == null) {
            return new TileLayout(screen, 4, 4, tiles);
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("tiles");
            for (int i = 0; i < array.length(); i++) {
                JSONArray t = array.getJSONArray(i);
                tiles.add(new ReminderItem(t.getInt(0), t.getString(1), t.getInt(2), t.getInt(3), t.getInt(4),
                        t.getInt(5)).setGroup(t.getInt(6)).setOffset(t.getInt(7)));
            }
            return new TileLayout(screen, object.getInt("columns"), object.getInt("rows"), tiles);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveLayout(TileLayout layout) {
        try {
            JSONArray array = new JSONArray();
            for (ReminderItem tile : layout.getTiles()) {
                array.put(new JSONArray().put(tile.getType()).put(tile.getTitle()).put(tile.getValue())
                        .put(tile.getColor()).put(tile.getTextColor()).put(tile.getNextStep())
                        .put(tile.getRow()).put(tile.getColumn()));
            }
            JSONObject object = new JSONObject().put("columns", layout.getColumnCount())
                    .put("rows", layout.getRowCount()).put("tiles", array);
            prefs.edit().putString("layout_" + layout.getScreen(), object.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the saved title height, or 0 when no split was saved
     */
    public int getTitleHeight() {
        return prefs.getInt("split_title", 0);
    }

    /**
     * One split for the whole flow, not per screen.
     */
    public void saveSplit(int totalHeight, int titleHeight) {
        prefs.edit().putInt("split_total", totalHeight).putInt("split_title", titleHeight).apply();
    }

    /**
     * Minute of the day a new "at" tile starts with: the user's start of day.
     */
    public int getTimeOffset() {
        return flowInfo.getDayStartMinute();
    }

    public void pushHistory(FlowState state) {
        history.push(state);
    }

    /**
     * @return the last state pushed, or null when there is none
     */
    public FlowState popHistory() {
        return history.poll();
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }
}
