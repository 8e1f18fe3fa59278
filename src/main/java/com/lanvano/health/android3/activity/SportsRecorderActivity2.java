/*
 * Shows the paired bracelet's workout records for one calendar day: a summary header with total
 * duration, calories and distance, a circular progress bar, and a vertical list with one row per
 * workout. onCreate wires the views and loads the current day. The calendar icon in the title bar
 * opens a dialog, and picking a date there reloads that day and closes the dialog. getDataByDay is
 * the single loader: it refills the shared mList, recomputes the totals and notifies
 * SportsAdapter. The adapter then binds each row from mList and from the mode-indexed label and
 * icon arrays.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.SportsResultItem;
import com.lanvano.health.android3.protocol.WristbandProtocol;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.CalendarView;
import com.lanvano.health.android3.view.CircleProgressBar;
import com.lanvano.health.android3.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportsRecorderActivity2 extends BaseActivity {
    private RecyclerView recyclerView;
    private SportsAdapter adapter;
    /**
     * Backing list for SportsAdapter, owned by getDataByDay, which clears and refills it in place
     * so the adapter keeps the same reference.
     */
    private List<SportsResultItem> mList = new ArrayList<>();
    private String[] sportTypeArray;
    /**
     * Icons indexed by workout mode, so only modes 0 to 3 have an icon; onBindViewHolder checks
     * the mode against this length before indexing.
     */
    private int[] sportIconArray = new int[]{R.mipmap.ic_sport_walk, R.mipmap.ic_sport_run, R.mipmap.ic_sport_biking, R.mipmap.ic_sport_climbing};

    private TextView tvTotalDuration, tvTotalCalorie, tvTotalDistance, tvDate, tvDistanceUint;
    private CircleProgressBar progressBar;
    /**
     * Running sums for the shown day, reset to zero on every getDataByDay call; duration is summed
     * from getMinit and formatted as seconds.
     */
    private int totalDuration, totalCalorie, totalDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_recorder2);
        initTitleBar(R.string.sports_history);
        ImageView ivRight = (ImageView) findViewById(R.id.menu_iv);
        ivRight.setImageResource(R.mipmap.stop_date_cn);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceDateDailog();
            }
        });

        sportTypeArray = getResources().getStringArray(R.array.sport_type_array);

        tvTotalDuration = (TextView) findViewById(R.id.total_duration_tv);
        tvTotalCalorie = (TextView) findViewById(R.id.total_calorie_tv);
        tvTotalDistance = (TextView) findViewById(R.id.total_distance_tv);
        tvDistanceUint = (TextView) findViewById(R.id.distance_unit_tv);
        tvDate = (TextView) findViewById(R.id.date_tv);

        progressBar = (CircleProgressBar) findViewById(R.id.progress_bar);

        recyclerView = (RecyclerView) findViewById(R.id.sports_recorder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SportsAdapter();
        recyclerView.setAdapter(adapter);

        // DateUtils.getSystemDataATime is compared against the same yyyy-MM-dd style string in
        // getDataByDay, which is how the header shows the "today" label here.
        getDataByDay(DateUtils.getSystemDataATime());
    }


    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);

        CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
        calendarView.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Month and day are zero-padded so the string matches the yyyy-MM-dd prefix that
                // getDataByDay parses, e.g. 2024, 3, 7 becomes 2024-03-07.
                getDataByDay(String.format("%04d-%02d-%02d", year, month, day));
                otaDialog.dismiss();
            }
        });

        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }

    /**
     * Takes a yyyy-MM-dd day string, and everything it shows comes from records of the current
     * bracelet whose start time falls inside that day.
     */
    private void getDataByDay(String day) {
        if (day.equals(DateUtils.getSystemDataATime())) tvDate.setText(R.string.today_sport);
        else tvDate.setText(day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Start and end are epoch milliseconds for 00:00:00 and 23:59:59 of the day in the
            // device's default time zone; both ends are inclusive in the query.
            long start = format.parse(String.format("%s %02d:%02d:%02d", day, 0, 0, 0)).getTime();
            long end = format.parse(String.format("%s %02d:%02d:%02d", day, 23, 59, 59)).getTime();
            // Filters by the bracelet serial so that records from other bracelets are left out,
            // and orders newest first so the list shows the latest workout at the top.
            List<SportsResultItem> byDay = DataSupport
                    .where("sn=? AND startTime>=? AND startTime<=?", WristbandProtocol.getBraceletSN(), String.valueOf(start), String.valueOf(end))
                    .order("startTime desc")
                    .find(SportsResultItem.class);
            // Clearing and resetting happen only after both parses succeed, so on a ParseException
            // the previous day's list and totals stay on screen.
            mList.clear();
            totalCalorie = 0;
            totalDistance = 0;
            totalDuration = 0;
            if (byDay != null && byDay.size() > 0) {
                mList.addAll(byDay);
                for (SportsResultItem item : byDay) {
                    totalDistance += item.getDistance();
                    totalDuration += item.getMinit();
                    totalCalorie += item.getCalorie();
                }
            }
            // Splits the summed seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05.
            tvTotalDuration.setText(String.format("%02d:%02d:%02d", totalDuration / 3600, (totalDuration % 3600) / 60, totalDuration % 60));
            // Calories are stored in thousandths and truncated by integer division, so 2500 shows
            // as 2 and anything below 1000 shows as 0.
            tvTotalCalorie.setText("" + totalCalorie / 1000);
            // Returns the value text and its unit text, which go into two separate views.
            String[] distanceStrArray = ContextUtil.getDistanceValueUnit(this, totalDistance);
            tvTotalDistance.setText(distanceStrArray[0]);
            tvDistanceUint.setText(distanceStrArray[1]);

            // The ring is full at 5400 seconds of summed duration, i.e. 90 minutes.
            progressBar.setMaxProgress(90 * 60);
            progressBar.setProgress(totalDuration);

            adapter.notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.SportsHolder> {

        @Override
        public SportsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SportsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sport_recorder2, parent, false));
        }

        @Override
        public void onBindViewHolder(SportsHolder holder, int position) {
            SportsResultItem item = mList.get(position);
            // The mode indexes the label array directly, with no range check like the one done for
            // the icon below.
            holder.tvType.setText(sportTypeArray[item.getMode()]);
            if (item.getMode() < sportIconArray.length)
                holder.ivIcon.setImageResource(sportIconArray[item.getMode()]);

            // Per-row duration is shown in whole minutes, truncated, e.g. 1830 becomes 30.
            holder.tvDuration.setText(item.getMinit() / 60 + getString(R.string.minute));
            holder.tvAvgHeart.setText(String.valueOf(item.getAverageHeartRate()));
            holder.tvMaxHeart.setText(String.valueOf(item.getMaxHeartRate()));
            holder.tvDate.setText(DateUtils.getSystemDataATimeHMS(item.getStartTime()));
            // For riding the distance slot shows calories instead, and the calorie and speed slots
            // are blanked. Views are recycled, so those slots must be cleared explicitly here.
            if (item.getMode() == SportsMode.RIDING.ordinal()) {
                holder.tvDistance.setText(getString(R.string.calorie_kcal, String.valueOf(item.getCalorie() / 1000)));
                holder.tvDisName.setText(R.string.use_calorie);

                holder.tvCalorie.setText("");
                holder.tvCalorieName.setText("");
                holder.tvSpeed.setText("");
                holder.tvSpeedName.setText("");
            } else {
                // Every field set in the riding branch is set again here, so a recycled row never
                // keeps text from a riding workout.
                holder.tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(),item.getDistance()));
                holder.tvDisName.setText(R.string.sport_distance);
                holder.tvCalorie.setText(getString(R.string.calorie_kcal, String.valueOf(item.getCalorie() / 1000)));
                holder.tvCalorieName.setText(R.string.use_calorie);

                holder.tvSpeed.setText(ContextUtil.getSpeedValueUnit(mContext, item.getAverageSpeed()));
                holder.tvSpeedName.setText(R.string.avg_speed);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Caches the row's child views once per inflated item so that binding does not call
         * findViewById again.
         */
        class SportsHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvType, tvDuration, tvCalorie, tvDistance, tvMaxHeart, tvAvgHeart, tvSpeed, tvDate;
            View layout;
            TextView tvDisName, tvCalorieName, tvSpeedName;

            public SportsHolder(View itemView) {
                super(itemView);

                ivIcon = (ImageView) itemView.findViewById(R.id.sport_icon_iv);
                tvDate = (TextView) itemView.findViewById(R.id.sport_date_tv);
                tvDuration = (TextView) itemView.findViewById(R.id.duration_tv);
                tvType = (TextView) itemView.findViewById(R.id.sport_type_tv);
                tvDistance = (TextView) itemView.findViewById(R.id.distance_tv);
                tvCalorie = (TextView) itemView.findViewById(R.id.calorie_tv);
                tvMaxHeart = (TextView) itemView.findViewById(R.id.max_heart_tv);
                tvAvgHeart = (TextView) itemView.findViewById(R.id.avg_heart_tv);
                tvSpeed = (TextView) itemView.findViewById(R.id.speed_tv);

                tvDisName = (TextView) itemView.findViewById(R.id.distance_name_tv);
                tvSpeedName = (TextView) itemView.findViewById(R.id.speed_name_tv);
                tvCalorieName = (TextView) itemView.findViewById(R.id.calorie_name_tv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }
}
