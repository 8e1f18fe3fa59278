/*
 * Each row is one TimeStyleMode, with the row index equal to the mode's ordinal. On a click, the
 * ListView's checked rows are the source of truth and are copied into the items before they are
 * sent and stored. With no command sender connected, a click is undone and nothing is sent or
 * saved.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.TimeStyleMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's time page styles, each on or off. Every change edits the list held here, sends it with
 * setTimeStyle and saves it under "key_time_style"; the names of the styles on go back to
 * DeviceSettingsActivity as "_result".
 */
public class TimeStyleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The stored list; each item's ordinal picks its row.
     */
    private List<TimeStyleItem> timeStyleItems;
    private String[] timeStyleArr;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_style);
        initTitleBar(R.string.settings_timestyle);
        // time_style_array is in TimeStyleMode order
        timeStyleArr = getResources().getStringArray(R.array.time_style_array);
        listView = findViewById(R.id.listview);
        // Multiple-choice mode lets the ListView keep each row's checked state, which onItemClick
        // reads back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, timeStyleArr));
        listView.setOnItemClickListener(this);

        timeStyleItems = (List<TimeStyleItem>) Settings.bracelet().getObject("key_time_style");
        if (timeStyleItems == null) {
            // The first use, with nothing stored, starts with every mode off.
            timeStyleItems = new ArrayList<>();
            for (TimeStyleMode styleMode : TimeStyleMode.values()) {
                timeStyleItems.add(new TimeStyleItem().setStyleMode(styleMode).setMode(SwithMode.OFF));
            }
        }
        for (TimeStyleItem item : timeStyleItems) {
            // Works only while the string array and the enum stay in the same order.
            listView.setItemChecked(item.getStyleMode().ordinal(), item.getMode() == SwithMode.ON);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has already flipped the row; with no command sender it is flipped back.
        if (BraceletManager.getManager().getCmdSender() == null) {
            listView.setItemChecked(position, !listView.isItemChecked(position));
            return;
        }
        // Rebuilds every item from the list's state, not just the clicked row.
        ArrayList<String> result = new ArrayList<>();
        for (TimeStyleItem item : timeStyleItems) {
            boolean on = listView.isItemChecked(item.getStyleMode().ordinal());
            item.setMode(on ? SwithMode.ON : SwithMode.OFF);
            if (on) {
                // For example, with rows 0 and 2 checked, the result holds timeStyleArr[0] and
                // timeStyleArr[2].
                result.add(timeStyleArr[item.getStyleMode().ordinal()]);
            }
        }
        BraceletManager.getManager().getCmdSender().setTimeStyle(timeStyleItems);
        Settings.bracelet().putObject("key_time_style", timeStyleItems);
        // The result is updated on every change without finishing, so leaving the screen returns
        // the latest one.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("_result", result));
    }
}
