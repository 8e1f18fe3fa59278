/*
 * Edits which of the band's pages are shown, and their order. The full saved page list goes into
 * displayItems. Only the enabled pages are copied into mList, sorted with shown pages first. mList
 * and displayItems share the same DisplayItem objects, so any change made through the list also
 * changes the full list. That full list is what gets sent and saved. Every change therefore only
 * has to renumber mList and pass displayItems on.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.DisplayAbleMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonAdapter;
import com.lanvano.health.android3.adapter.ViewHolder;
import com.lanvano.health.android3.database.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The band's pages: which are shown and in what order. Only the pages the band supports are
 * listed. A tap on a row shows or hides its page, the row's arrow moves it one place up. Every
 * change renumbers the pages, sends the whole list with setDisplayItems and saves it under
 * "key_display".
 */
public class DisplaySortActivity extends BaseActivity {
    /** Page names in DisplayMode order. */
    private static final int[] NAMES = {R.string.step, R.string.distance, R.string.calorie, R.string.heartrate,
            R.string.blood_pressure, R.string.blood_oxygen, R.string.sleep, R.string.find_phone, R.string.stop_watch,
            R.string.power, R.string.message, R.string.sport_mode, R.string.setting, R.string.settings_camera,
            R.string.music, R.string.weather};

    /**
     * Every saved page, including ones the band does not support, since all of them are sent and
     * stored back.
     */
    private List<DisplayItem> displayItems;
    /**
     * Holds the same objects as displayItems in screen order; its positions become the pages'
     * indices.
     */
    private List<DisplayItem> mList = new ArrayList<>();
    private CommonAdapter<DisplayItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_sort);
        initTitleBar(R.string.settings_display);
        // Nothing saved yet gives an empty list and an empty screen.
        displayItems = (List<DisplayItem>) Settings.bracelet().getObject("key_display");
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        }
        for (DisplayItem item : displayItems) {
            if (item.getEnabled() == DisplayAbleMode.ENABLE) {
                mList.add(item);
            }
        }
        // For example, shown A index 2, hidden B index 0 and shown C index 1 sort to C, A, B.
        Collections.sort(mList, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs) {
                // shown pages first, in the band's order
                return lhs.isDisplay() != rhs.isDisplay() ? (lhs.isDisplay() ? -1 : 1) : lhs.getIndex() - rhs.getIndex();
            }
        });
        ListView listView = findViewById(R.id.listview);
        adapter = new CommonAdapter<DisplayItem>(this, mList, R.layout.item_display_settings) {
            @Override
            public void convert(ViewHolder holder, final DisplayItem item) {
                holder.setTextView(R.id.text, NAMES[item.getDisplayMode().ordinal()]);
                ((CheckBox) holder.getConvertView().findViewById(R.id.checkbox)).setChecked(item.isDisplay());
                holder.getImageView(R.id.imageview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the item's current row, because views are reused and positions
                        // change after each swap.
                        int position = mList.indexOf(item);
                        // Row 0 cannot move up, and nothing changes while no band is connected.
                        if (position > 0 && BraceletManager.getManager().getCmdSender() != null) {
                            Collections.swap(mList, position, position - 1);
                            onDisplayChange();
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BraceletManager.getManager().getCmdSender() == null) {
                    return;
                }
                // Flips the shared object, so displayItems sees the change before it is sent.
                mList.get(position).setDisplay(!mList.get(position).isDisplay());
                onDisplayChange();
            }
        });
    }

    /**
     * The band takes all pages, in DisplayMode order for the enabled bits, and setDisplayItems
     * sorts and drops hidden ones in the list it gets, so it gets a copy.
     */
    private void onDisplayChange() {
        // Hidden pages take the indices after the shown ones because they sit at the end of mList.
        // After moving row 2 up, that page gets index 1 and the page it passed gets 2.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setIndex(i);
        }
        // Only the list is copied; the items are shared, so sorting or dropping entries in the
        // copy leaves displayItems whole for saving.
        BraceletManager.getManager().getCmdSender().setDisplayItems(new ArrayList<>(displayItems));
        Settings.bracelet().putObject("key_display", displayItems);
        adapter.notifyDataSetChanged();
    }
}
