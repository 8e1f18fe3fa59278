/*
 * Shows one day's blood-oxygen readings from the LitePal BloodORowItem table as a list and a line
 * chart, together with that day's highest and lowest values. quertHeartRate loads the readings
 * into mList, the list shared by the adapter and the chart, and then either draws them or shows
 * the empty state. Today's date is loaded on creation and again on each ACTION_UPDATE_BLOODOXYGEN
 * broadcast, and the calendar dialog loads any other date. The check button sends a bracelet
 * command to start a blood-oxygen check, and onDestroy unregisters the receiver and sends the
 * command to stop it. The heart-rate layout is reused with its labels replaced.
 */
package com.lanvano.health.android3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonAdapter;
import com.lanvano.health.android3.adapter.ViewHolder;
import com.lanvano.health.android3.database.BloodORowItem;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.view.CalendarView;
import com.lanvano.health.android3.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BloodOxygenActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Backing list of the adapter, ordered newest first; it is cleared and refilled on each query.
	 */
	private List<BloodORowItem> mList = new ArrayList<BloodORowItem>();
	private LineChart mHeartChart;
	private ListView listview;
	private TextView tvDate, faster_heartrate, lower_heartrate, tvMax, tvMin,
			tvEmpty;
	private CommonAdapter<BloodORowItem> adapter;
	/**
	 * Highest and lowest values of the day being shown; both are reset to 0 before each query.
	 */
	private int max, min;
	private Button btnCheckHeart;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private HeartRateReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heartrate);
		initTitleBar(R.string.blood_oxygen);
		initViews();
		quertHeartRate(DateUtils.getSystemDataATime());
		mReceiver = new HeartRateReceiver();
		registerReceiver(mReceiver, new IntentFilter(
				"com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN"));
	}

	/**
	 * Every update broadcast reloads today, even if the user is looking at another date.
	 */
	class HeartRateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN"
					.equals(intent.getAction())) {
				quertHeartRate(DateUtils.getSystemDataATime());
			}
		}
	}
	
	/**
	 * The date must match the stored date column exactly; rows come back newest first by
	 * timestamps.
	 */
	public void quertHeartRate(String date) {
		tvDate.setText(getDateString(date));
		mList.clear();
		max = 0;
		min = 0;
		List<BloodORowItem> tempList = DataSupport.where("date=?", date).order("timestamps desc")
				.find(BloodORowItem.class);
		if (tempList != null && tempList.size() > 0) {
			for (BloodORowItem item : tempList) {
				// max keeps the largest value. The first value seeds min, and later values replace
				// it only if they are positive and smaller. Example: 96, 0, 94 gives min 94.
				if (max < item.getValue())
					max = item.getValue();
				if (min == 0 || (min > item.getValue() && item.getValue() > 0))
					min = item.getValue();
				mList.add(item);
			}
			initHeartrateChart();
		} else {
			showEmptyView();
		}
	}

	/**
	 * Today and yesterday get localized labels; any other date is shown as given.
	 */
	private String getDateString(String date) {
		if (date.equals(DateUtils.getSystemDataATime()))
			return getString(R.string.today);
		else if (date.equals(DateUtils.getYestedayTime()))
			return getString(R.string.yesterday);
		return date;
	}

	/**
	 * mList is already empty here, so the notify clears the list, and clearing the chart makes it
	 * show its no-data text.
	 */
	private void showEmptyView() {
		tvEmpty.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		tvEmpty.setText(R.string.no_blood_oxygen);
		faster_heartrate.setText(R.string.empty_data);
		lower_heartrate.setText(R.string.empty_data);
		adapter.notifyDataSetChanged();
		mHeartChart.clear();
	}

	public void initViews() {
		ImageView imageView = (ImageView) findViewById(R.id.menu_iv);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.mipmap.ic_calendar);
		imageView.setOnClickListener(this);
		tvMax = (TextView) findViewById(R.id.max_tv);
		tvMin = (TextView) findViewById(R.id.min_tv);
		tvMax.setText(R.string.max_bloodoxygen);
		tvMin.setText(R.string.min_bloodoxygen);
		tvEmpty = (TextView) findViewById(R.id.empty_tv);
		btnCheckHeart = (Button) findViewById(R.id.check_btn);
		btnCheckHeart.setText(R.string.check_bloodoxygen);
		mHeartChart = (LineChart) findViewById(R.id.line_chart);

		int textColor = Color.rgb(13, 32, 47);

		mHeartChart.setDrawGridBackground(false);
		mHeartChart.setDescription(null);
		// Dragging stays on while scaling is off, so the user can pan a chart that has many
		// points.
		mHeartChart.setTouchEnabled(true);
		mHeartChart.setDragEnabled(true);
		mHeartChart.setScaleEnabled(false);
		mHeartChart.setScaleMinima(1f, 1f);
		mHeartChart.setPinchZoom(true);
		mHeartChart.setNoDataText(getString(R.string.dont_have_data));

		mHeartChart.getAxisRight().setEnabled(false);
		mHeartChart.getXAxis().setDrawGridLines(true);
		mHeartChart.getXAxis().setAxisLineWidth(1f);
		mHeartChart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
		mHeartChart.getXAxis().setDrawLimitLinesBehindData(true);
		mHeartChart.getLegend().setEnabled(false);

		mHeartChart.getAxisLeft().setTextColor(textColor);
		mHeartChart.getXAxis().setTextColor(textColor);
		mHeartChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// The left axis starts at 0 with 6 evenly spaced labels; its top is set from the data in
		// initHeartrateChart.
		mHeartChart.getAxisLeft().setAxisMinValue(0.0f);
		mHeartChart.getAxisLeft().setLabelCount(6, true);
		mHeartChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
		mHeartChart.getAxisLeft().setAxisLineWidth(1f);

		listview = (ListView) findViewById(R.id.listview);
		tvDate = (TextView) findViewById(R.id.date_tv);
		faster_heartrate = (TextView) findViewById(R.id.faster_heartrate);
		lower_heartrate = (TextView) findViewById(R.id.lower_heartrate);
		adapter = new CommonAdapter<BloodORowItem>(this, mList,
				R.layout.item_heartrate) {

			@Override
			public void convert(ViewHolder helper, BloodORowItem item) {
				// The timestamp is split by 60 into hours and minutes: 485 shows as 08:05.
				helper.setTextView(R.id.time_tv,
						String.format("%02d:%02d", item.getTimestamps() / 60,
								item.getTimestamps() % 60));
				helper.setTextView(R.id.heartrate_tv,
						String.format("%d", item.getValue()));
				helper.setTextView(R.id.unit_tv, R.string.bo_unit);
			}
		};
		listview.setAdapter(adapter);

		// The check button is made visible only if the bracelet is connected when the screen
		// opens.
		if (BraceletManager.getManager().isConnected()) {
			btnCheckHeart.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.menu_iv) {
			showChoiceDateDailog();
		} else if (id == R.id.check_btn) {
			// The connection and command sender are checked again at click time, because the
			// bracelet may have disconnected since the screen opened.
			if (BraceletManager.getManager().isConnected()
					&& BraceletManager.getManager().getCmdSender() != null) {
				BraceletManager.getManager().getCmdSender()
						.sendCheckBloodOxygen(SwithMode.ON);
				ToastUtils
						.showSuccShort(getApplicationContext(), R.string.checking);
			}
		}
	}

	private void showChoiceDateDailog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater
				.inflate(R.layout.dialog_calendar2, null);
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(contentView);
		CalendarView calendarView = (CalendarView) contentView
				.findViewById(R.id.calendar_view);
		calendarView
				.setListener(new CalendarView.OnDateSelectedListener() {

					@Override
					public void onDateSelected(int year, int month, int day) {
						// The date is formatted with the same zero padding the query expects, for
						// example 2024-03-07.
						quertHeartRate(String.format("%04d-%02d-%02d", year,
								month, day));
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void initHeartrateChart() {
		tvEmpty.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		faster_heartrate.setText(String.valueOf(max));
		lower_heartrate.setText(String.valueOf(min));
		adapter.notifyDataSetChanged();

		List<Entry> yVals = new ArrayList<Entry>();
		List<String> xVals = new ArrayList<String>();
		// temp tracks the highest value for the axis top, and index is each point's x position.
		int temp = 0;
		int index = 0;
		// mList is ordered newest first; the chart runs oldest to newest
		for (int i = mList.size() - 1; i >= 0; i--) {
			BloodORowItem item = mList.get(i);
			if (temp == 0 || temp < item.getValue()) {
				temp = item.getValue();
			}
			xVals.add(String.format("%02d:%02d", item.getTimestamps() / 60,
					item.getTimestamps() % 60));
			yVals.add(new Entry(item.getValue(), index));
			index++;
		}

		LineDataSet lineDataSet = new LineDataSet(yVals, "");
		lineDataSet.setDrawValues(false);
		lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		lineDataSet.setColor(Color.RED);
		lineDataSet.setCircleColor(Color.RED);
		lineDataSet.setLineWidth(1f);
		lineDataSet.setCircleRadius(3f);
		lineDataSet.setDrawCircles(true);
		lineDataSet.setDrawCircleHole(false);
		lineDataSet.setValueTextSize(9f);
		lineDataSet.setDrawFilled(true);
		lineDataSet.setHighLightColor(Color.TRANSPARENT);
		// Adds the remainder mod 5 to the peak: 97 becomes 99, while 95 stays 95.
		if (temp % 5 != 0) {
			temp += temp % 5;
		}
		mHeartChart.getAxisLeft().setAxisMaxValue(temp);
		// The gradient fill drawable is applied only on API 18 and above; older versions keep the
		// library's default fill.
		if (ContextUtil.getSDKVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			lineDataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.fade_theme));
		}

		List<ILineDataSet> sets = new ArrayList<ILineDataSet>();
		sets.add(lineDataSet);

		// Clearing first drops the previous day's data before the new LineData, built from the
		// label list and the data set, is attached.
		mHeartChart.clear();
		LineData data = new LineData(xVals, sets);
		mHeartChart.setData(data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sending OFF when the screen closes stops a check that is still running on a connected
		// bracelet.
		unregisterReceiver(mReceiver);
		if (BraceletManager.getManager().isConnected()
				&& BraceletManager.getManager().getCmdSender() != null) {
			BraceletManager.getManager().getCmdSender().sendCheckBloodOxygen(SwithMode.OFF);
		}
	}
}
