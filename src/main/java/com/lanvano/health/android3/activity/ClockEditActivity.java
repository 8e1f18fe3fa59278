/*
 * Edits one alarm, either a new one or an existing row chosen by id, with a time picker and seven
 * weekday check boxes. onCreate reads the mode and id from the intent, loads every stored row,
 * preloads the matching row into the widgets and converts all other rows into Alarm objects in
 * mList. Confirming saves the new or changed row to the database, appends its Alarm to mList and
 * sends the whole list to the bracelet. Deleting removes the row and sends mList, which never held
 * that row, so the device gets the list without it.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.ClockRowItem;
import com.lanvano.health.android3.view.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClockEditActivity extends BaseActivity implements View.OnClickListener{
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_VALUE = "extra_value";
    public static final int ALARM_ADD = 1;//增加闹钟
    public static final int ALARM_MODIFY = 2;//修改闹钟
    private TimePicker timePicker;
    private CheckBox week1, week2, week3, week4, week5, week6, week7;
    private Button btnDelete;
    /**
     * One of ALARM_ADD or ALARM_MODIFY, taken from the intent.
     */
    private int type;
    private int clockId;
    /**
     * Stays null in add mode, and in modify mode when no stored row has clockId; the OK path then
     * creates a new row.
     */
    private ClockRowItem clockRowItem;
    /**
     * Holds an Alarm for each stored row except the one being edited; the edited or new alarm is
     * appended only on confirm.
     */
    private List<Alarm> mList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_edit);
        setStatusBarHeight();
        // A missing type extra means add mode, which is how ClockActivity's add button opens this
        // screen.
        type = getIntent().getIntExtra(EXTRA_TYPE, ALARM_ADD);
        clockId = getIntent().getIntExtra(EXTRA_VALUE, -1);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        btnDelete = (Button) findViewById(R.id.delete_btn);
        week1 = (CheckBox) findViewById(R.id.week1);
        week2 = (CheckBox) findViewById(R.id.week2);
        week3 = (CheckBox) findViewById(R.id.week3);
        week4 = (CheckBox) findViewById(R.id.week4);
        week5 = (CheckBox) findViewById(R.id.week5);
        week6 = (CheckBox) findViewById(R.id.week6);
        week7 = (CheckBox) findViewById(R.id.week7);
        // The delete button is only shown when editing an existing alarm and the device allows
        // adding or deleting alarms.
        if (BraceletManager.getManager().getCmdSender().getAvailableFunctions().canAddOrDelClock() && type == ALARM_MODIFY) {
            btnDelete.setVisibility(View.VISIBLE);
        }
        List<ClockRowItem> all = DataSupport.findAll(ClockRowItem.class);
        if (all != null){
            for (ClockRowItem renderItem : all) {
                if (type == ALARM_ADD) {
                    // In add mode the picker starts at the current hour and minute and every
                    // stored row goes into mList.
                    timePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setMinute(Calendar.getInstance().get(Calendar.MINUTE));
                    addOpenedItem(renderItem);
                }else  if(type == ALARM_MODIFY){//修改闹钟
                    // Only the row whose id matches is loaded into the widgets; every other row is
                    // kept for resending to the device.
                    if( renderItem.getId() == clockId){
                        clockRowItem = renderItem;
                        initData();
                    }else {
                        addOpenedItem(renderItem);
                    }
                }
            }
        }
    }
    private void initData(){
        Log.e("clockRowItem",clockRowItem.getHour()+ ":" +clockRowItem.getMinute());
        timePicker.setHour(clockRowItem.getHour());
        timePicker.setMinute(clockRowItem.getMinute());
        // Bit 0 maps to week1 and bit 6 to week7; e.g. repeat 65 (0x41) checks week1 and week7
        // only.
        if((clockRowItem.getRepeat() & 1) > 0 ) {
            week1.setChecked(true);
        }

        if((clockRowItem.getRepeat() & 2) > 0 ) {
            week2.setChecked(true);
        }


        if((clockRowItem.getRepeat() & 4) > 0 ) {
            week3.setChecked(true);
        }


        if((clockRowItem.getRepeat() & 8) > 0 ) {
            week4.setChecked(true);
        }


        if((clockRowItem.getRepeat() & 0x10) > 0 ) {
            week5.setChecked(true);
        }


        if((clockRowItem.getRepeat() & 0x20) > 0 ) {
            week6.setChecked(true);
        }


        if((clockRowItem.getRepeat() & 0x40) > 0 ) {
            week7.setChecked(true);
        }
    }


    private void addOpenedItem(ClockRowItem renderItem) {
        Alarm alarm = new Alarm();
        alarm.setHour(renderItem.getHour());
        alarm.setMunite(renderItem.getMinute());
        // Stored ints are used as enum ordinals, so they must lie within the enum's range.
        alarm.setOpened(SwithMode.values()[renderItem.getOpened()]);
        alarm.setType(ClockMode.values()[renderItem.getType()]);
        alarm.setRepeat(renderItem.getRepeat());
        mList.add(alarm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_cancel_btn:
                finish();
                break;
            case R.id.delete_btn:
                if(clockRowItem != null ){
                    // The row is removed from the database before the list without it is sent to
                    // the device.
                    clockRowItem.delete();
                    BraceletManager.getManager().getCmdSender().setClock(mList);
                    finish();
                }
                break;
            case R.id.dialog_ok_btn:
                Alarm alarm;
                // Without a command sender, OK does nothing and the screen stays open.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    if(clockRowItem == null){
                        alarm = new Alarm();
                        alarm.setHour(timePicker.getHour());
                        alarm.setMunite(timePicker.getMinute());
                        alarm.setOpened(SwithMode.ON);
                        alarm.setType(ClockMode.GENERAL);
                        alarm.setRepeat(getRepeat());
                        // Vibration time and content are only set when creating a new alarm; the
                        // modify branch builds its Alarm without them.
                        alarm.setVibrationTime(5);
                        alarm.setContent(getString(R.string.settings_clock));
                        //保存到数据库
                        ClockRowItem clockRowItem = new ClockRowItem();
                        clockRowItem.initClock(alarm);
                        clockRowItem.save();
                    }else {
                        clockRowItem.setHour(timePicker.getHour());
                        clockRowItem.setMinute(timePicker.getMinute());
                        clockRowItem.setRepeat(getRepeat());
                        // Saving an edited alarm always switches it back on.
                        clockRowItem.setOpened(SwithMode.ON.ordinal());
                        clockRowItem.update(clockRowItem.getId());
                        alarm = new Alarm();
                        alarm.setHour(clockRowItem.getHour());
                        alarm.setMunite(clockRowItem.getMinute());
                        alarm.setOpened(SwithMode.values()[clockRowItem.getOpened()]);
                        alarm.setType(ClockMode.values()[clockRowItem.getType()]);
                        alarm.setRepeat(clockRowItem.getRepeat());
                    }
                    // The new or edited alarm is appended after all the others, so the device
                    // receives every stored alarm in one list.
                    mList.add(alarm);
                    BraceletManager.getManager().getCmdSender().setClock(mList);
                    finish();
                }
                break;
        }
    }

    //每一位对应一周中的一天，bit0 为周一
    private int getRepeat() {
        // Sums one power of two per checked day; e.g. Monday and Friday give 1 + 16 = 17, and all
        // seven give 127.
        int repeat = 0;
        if (week1.isChecked()) {
            repeat += 1;
        }

        if (week2.isChecked()) {
            repeat += 2;
        }

        if (week3.isChecked()) {
            repeat += 4;
        }

        if (week4.isChecked()) {
            repeat += 8;
        }

        if (week5.isChecked()) {
            repeat += 16;
        }

        if (week6.isChecked()) {
            repeat += 32;
        }

        if (week7.isChecked()) {
            repeat += 64;
        }
        return repeat;
    }
}
