/*
 * One activity serves both levels of device selection, chosen by EXTRA_TYPE. The sort level lists
 * the categories in UserBean's deviceSortList, and tapping one reopens this activity at the model
 * level with the tapped index. The model level lists that category's models with icons; tapping
 * one makes sure Bluetooth is on, then opens BindDeviceActivity with the model's name and code.
 * Any other type value leaves the list empty and the title unset.
 */
package com.lanvano.health.android3.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonAdapter;
import com.lanvano.health.android3.adapter.ViewHolder;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.DeviceModelBean;
import com.lanvano.health.android3.entity.DeviceSortBean;
import com.lanvano.health.android3.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：绑定设备
 */

public class DeviceSortActivity extends BaseActivity {
    public static final int TYPE_DEVICE_SORT = 1;       //设备分类
    public static final int TYPE_DEVICE_MODEL = 2;      //设备型号
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_MODEL_INDEX = "exra_model_index";
    /**
     * flag is the level from EXTRA_TYPE, with the sort level as default; index is the category
     * position, used only at the model level.
     */
    private int flag, index;
    private ListView mListview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sort);
        flag = getIntent().getIntExtra(EXTRA_TYPE, TYPE_DEVICE_SORT);
        index = getIntent().getIntExtra(EXTRA_MODEL_INDEX, 0);
        mListview = (ListView) findViewById(R.id.mListview);
        if (flag == TYPE_DEVICE_SORT) {
            initSortView();
        } else if (flag == TYPE_DEVICE_MODEL) {
            initModelView();
        }
    }

    private void initSortView() {
        initTitleBar(R.string.title_device_sort);
        List<DeviceSortBean> list = new ArrayList<>();
        // The adapter gets a copy, so the rows show the categories as they were when the screen
        // opened.
        list.addAll(UserBean.getInstance().deviceSortList);
        mListview.setAdapter(new CommonAdapter<DeviceSortBean>(this, list, R.layout.item_textview) {
            @Override
            public void convert(ViewHolder holder, DeviceSortBean item) {
                holder.setTextView(R.id.text, item.name);
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position becomes the model screen's category index, so it has to line up
                // with the order of deviceSortList.
                startActivity(new Intent(DeviceSortActivity.this, DeviceSortActivity.class).putExtra(EXTRA_TYPE, TYPE_DEVICE_MODEL)
                        .putExtra(EXTRA_MODEL_INDEX, position));
            }
        });
    }

    private void initModelView() {
        initTitleBar(R.string.title_device_model);
        List<DeviceModelBean> list = new ArrayList<>();
        // With no categories the model list stays empty; otherwise index must be a valid position
        // in deviceSortList.
        if (UserBean.getInstance().deviceSortList.size() > 0)
            list.addAll(UserBean.getInstance().deviceSortList.get(index).list);
        mListview.setAdapter(new CommonAdapter<DeviceModelBean>(this, list, R.layout.item_textview) {
            @Override
            public void convert(ViewHolder holder, DeviceModelBean item) {
                holder.setTextView(R.id.text, item.typename);
                ImageView imageView = holder.getImageView(R.id.icon_iv);
                imageView.setVisibility(View.VISIBLE);
                // A model whose icon fails to load shows the band icon instead.
                Glide.with((Context) DeviceSortActivity.this.mContext).load(item.icon).error(R.mipmap.ic_device_band).into(imageView);
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // On a device without Bluetooth the tap is ignored.
                if (mBluetoothAdapter == null) return;
                if (!mBluetoothAdapter.isEnabled()) {//蓝牙未打开，直接打开
                    // Turning Bluetooth on does not open the bind screen; the user has to tap the
                    // model again once Bluetooth is on.
                    mBluetoothAdapter.enable();
                } else {
                    DeviceModelBean model = (DeviceModelBean) parent.getItemAtPosition(position);
                    // The model name is saved as the last connected name before the bind screen
                    // opens.
                    Settings.bracelet().putString("key_latst_connected_name", model.typename);
                    startActivity(new Intent(DeviceSortActivity.this, BindDeviceActivity.class).putExtra("extra_name",
                            model.typename).putExtra("extra_code", model.code));
                }
            }
        });
    }

}
