/*
 * Shows the general-type alarms stored in the local LitePal table as a list and keeps the bracelet
 * in step with them. onResume calls initData, which reloads rows from the database, keeps only
 * GENERAL ones in mList and refreshes the adapter that draws each row. Tapping a row's switch
 * flips its opened state, saves it and calls onAlarmChange, which turns every listed row into an
 * Alarm, sends the whole list to the device and reloads. Tapping a row opens ClockEditActivity in
 * modify mode with the row id, and the optional add button opens it in add mode while the device's
 * alarm limit is not yet reached.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonAdapter;
import com.lanvano.health.android3.adapter.ViewHolder;
import com.lanvano.health.android3.database.ClockRowItem;
import com.lanvano.health.android3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 闹钟列表
 */
public class ClockActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListview;
    /**
     * Shared with the adapter and with onAlarmChange; initData clears and refills it in place so
     * the adapter keeps pointing at the same list.
     */
    private List<ClockRowItem> mList = new ArrayList<>();
    private CommonAdapter<ClockRowItem> adapter;
    private View llClock;
    private View tvNotSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        initTitleBar(R.string.settings_clock);
        mListview = (ListView) findViewById(R.id.mListview);
        //初始化增加按钮
        if (BraceletManager.getManager().getCmdSender() != null &&
                BraceletManager.getManager().getCmdSender().getAvailableFunctions().canAddOrDelClock()) {
            // The add button is only shown when a command sender exists and the device reports it
            // can add or delete alarms.
            initAddButton();
        }
        tvNotSetting = findViewById(R.id.not_setting_tv);
        llClock = findViewById(R.id.clock_ll);
        adapter = new CommonAdapter<ClockRowItem>(this, mList, R.layout.item_clock) {
            @Override
            public void convert(ViewHolder holder, final ClockRowItem item) {
                // Zero-padded 24-hour display, e.g. hour 7 and minute 5 give "07:05".
                holder.setTextView(R.id.time_tv, String.format("%02d:%02d",
                        item.getHour(),
                        item.getMinute()));
                //127 = 每天
                if (item.getRepeat() == 127) {
                    // 127 is 1+2+4+8+16+32+64, every one of the seven day bits set, so a single
                    // "every day" label replaces the list of day names.
                    holder.setTextView(R.id.repeate_tv, R.string.everyday);
                } else {
                    holder.setTextView(R.id.repeate_tv, getRepeateString(item.getRepeat()));
                }
                ImageView view = holder.getImageView(R.id.clock_switch);
                // The opened state is stored as a SwithMode ordinal, so it is compared against
                // ON's ordinal rather than held as the enum.
                view.setImageResource(item.getOpened() == SwithMode.ON.ordinal() ?
                        R.mipmap.switch_bg_on : R.mipmap.switch_bg_off);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //闹钟设置
                        item.setOpened(
                                (item.getOpened() == SwithMode.ON.ordinal() ? SwithMode.OFF : SwithMode.ON).ordinal());
                        // Saving must come before onAlarmChange because that method ends by
                        // reloading mList from the database; item is the same object held in
                        // mList, so the list sent to the device already carries the flipped state.
                        item.save();
                        onAlarmChange();
                    }
                });

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing ALARM_MODIFY with the row id makes the editor preload this row
                        // and leave it out of the list it later resends.
                        startActivity(new Intent(ClockActivity.this, ClockEditActivity.class)
                                .putExtra(ClockEditActivity.EXTRA_TYPE, ClockEditActivity.ALARM_MODIFY)
                                .putExtra(ClockEditActivity.EXTRA_VALUE, item.getId()));
                    }
                });
            }
        };
        mListview.setAdapter(adapter);
    }

    private void initAddButton() {
        TextView viewById = (TextView) findViewById(R.id.menu_btn);
        viewById.setText(R.string.clock_add);
        viewById.setVisibility(View.VISIBLE);
        viewById.setTextColor(getResources().getColor(R.color.color_buttons));
        viewById.setOnClickListener(this);
    }


    /**
     * Rebuilds the device's alarm list from every row currently in mList, pushes it in one call,
     * then reloads the screen from the database.
     */
    private void onAlarmChange() {
        List<Alarm> list = new ArrayList<>();
        for (ClockRowItem clockRowItem : mList) {
            Alarm alarm = new Alarm();
            alarm.setHour(clockRowItem.getHour());
            alarm.setMunite(clockRowItem.getMinute());
            // The stored ints are used as indexes into the enum values, so they must be valid
            // ordinals or the lookup throws.
            alarm.setOpened(SwithMode.values()[clockRowItem.getOpened()]);
            alarm.setType(ClockMode.values()[clockRowItem.getType()]);
            alarm.setRepeat(clockRowItem.getRepeat());
            list.add(alarm);
        }
        // With no command sender the change stays only in the local database.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setClock(list);
        }
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up rows added, edited or deleted in ClockEditActivity once it
        // finishes and this screen comes back.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mList.clear();
        List<ClockRowItem> all = DataSupport.findAll(ClockRowItem.class);
        if (all != null && all.size() > 0) {
            //去掉不是普通的闹钟
            Iterator<ClockRowItem> items = all.iterator();
            while (items.hasNext()) {
                ClockRowItem clockRowItem = items.next();
                // Only GENERAL alarms are kept in the list; other types are removed from the
                // loaded rows before they reach mList.
                if (clockRowItem.getType() != ClockMode.GENERAL.ordinal()) {
                    items.remove();
                }
                Log.e("ClockRowItem", clockRowItem.toString() + "=111==" + clockRowItem.getHour() + ":" + clockRowItem.getMinute());
            }
            mList.addAll(all);
            // The list area is shown whenever the table had any rows, and the empty-state text
            // otherwise.
            llClock.setVisibility(View.VISIBLE);
            tvNotSetting.setVisibility(View.GONE);
        } else {
            llClock.setVisibility(View.GONE);
            tvNotSetting.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    //repeat 每一位对应一周中的一天，bit0 为周一
    private String getRepeateString(int repeat) {
        // Each set bit adds its day name wrapped in spaces, from Monday at bit 0 to Sunday at bit
        // 6; e.g. repeat 5 (bits 0 and 2) gives " Monday  Wednesday ".
        StringBuilder s = new StringBuilder();
        if ((repeat & 1) > 0) {
            s.append(" ");
            s.append(getString(R.string.text_monday));
            s.append(" ");
        }

        if ((repeat & 2) > 0) {
            s.append(" ");
            s.append(getString(R.string.text_tuesday));
            s.append(" ");
        }


        if ((repeat & 4) > 0) {
            s.append(" ");
            s.append(getString(R.string.text_wednesday));
            s.append(" ");
        }


        if ((repeat & 8) > 0) {
            s.append(" ");
            s.append(getString(R.string.text_thursday));
            s.append(" ");
        }


        if ((repeat & 0x10) > 0) {
            s.append(" ");
            s.append(getString(R.string.text_friday));
            s.append(" ");
        }


        if ((repeat & 0x20) > 0) {
            s.append(" ");
            s.append(getString(R.string.text_saturday));
            s.append(" ");
        }


        if ((repeat & 0x40) > 0) {
            s.append(" ");
            s.append(getString(R.string.text_sunday));
            s.append(" ");
        }

        return s.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_btn) {

            // The limit comes from the device and is compared with the number of GENERAL rows in
            // mList; e.g. with a limit of 5 and 5 rows, a toast shows the limit instead of opening
            // the editor.
            int maxClockCount = BraceletManager.getManager().getCmdSender().getAvailableFunctions().maxClockCount();
            if (mList.size() < maxClockCount) {
                startActivity(new Intent(this, ClockEditActivity.class));
            } else {
                ToastUtils.showLong(this, getString(R.string.max_alram_count, String.valueOf(maxClockCount)));
            }

        }
    }

}
