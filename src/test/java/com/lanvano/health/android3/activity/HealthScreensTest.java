package com.lanvano.health.android3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.BloodORowItem;
import com.lanvano.health.android3.database.BloodPRowItem;
import com.lanvano.health.android3.database.HeartrateRowItem;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.database.SleepRowItem;
import com.lanvano.health.android3.database.SportsResultItem;
import com.lanvano.health.android3.database.SportsRowItem;
import com.lanvano.health.android3.database.StepRowItem;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.CalendarView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;

import standin.band.Band;
import standin.host.Host;

/** Each health screen, opened as its caller opens it, shows values computed from stored rows. */
@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest {
    /**
     * Date of today in the app's own format, used both to seed rows and as the day the screens
     * open on.
     */
    private final String today = DateUtils.getSystemDataATime();
    /**
     * Formatted as yyyy-MM-dd from the first day of the current week, so ranking tests can put a
     * second row in this week besides today.
     */
    private final String weekStart = new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.getCurWeekFirstDay().getTime());

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are filled
        // from the rows already saved.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not under the parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A list row as "label value"; a week head shows its week, a day row its date. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a new row view on every call, so rows read
        // earlier are not reused.
        View v = list.getAdapter().getView(position, null, list);
        // Only week head rows have week_tv, so its presence picks which text is the label; step_tv
        // holds the value in both kinds of row.
        return text(v, v.findViewById(R.id.week_tv) != null ? R.id.week_tv : R.id.date_tv) + " " + text(v, R.id.step_tv);
    }

    /** Opens the screen's next started activity, as a tap on a list row starts it. */
    private static <T extends Activity> T tapRow(Activity screen, int position, Class<T> next) {
        ListView list = screen.findViewById(R.id.mListview);
        // A null view and id 0 are enough here because only the position is used to fire the
        // list's item-click listener.
        list.performItemClick(null, position, 0);
        // getNextStartedActivity removes the intent it returns, so a later call sees only intents
        // started after this tap.
        return open(next, shadowOf(screen).getNextStartedActivity());
    }

    private static void stepRow(String date, int week, int steps) {
        StepRowItem item = new StepRowItem();
        // Expects yyyy-MM-dd; the week number is passed in separately, so a row can be put in any
        // week group whatever its date.
        String[] d = date.split("-");
        item.setDate(date);
        item.setYear(Integer.parseInt(d[0]));
        item.setMonth(Integer.parseInt(d[1]));
        item.setDay(Integer.parseInt(d[2]));
        item.setWeekOfYear(week);
        item.setStep(steps);
        item.save();
    }

    /**
     * Builds a night from 23:00 (minute 1380) to 07:10 (minute 430), with one deep segment up to
     * 06:40 (400) and an awake segment 06:40–07:10; the total counts deep plus light only.
     */
    private static SleepRowItem sleepRow(String date, int week, int deep, int light) {
        SleepRowItem item = new SleepRowItem();
        String[] d = date.split("-");
        item.setDate(date);
        item.setYear(Integer.parseInt(d[0]));
        item.setMonth(Integer.parseInt(d[1]));
        item.setDay(Integer.parseInt(d[2]));
        item.setWeekOfYear(week);
        item.setDeepSleep(deep);
        item.setLightSleep(light);
        item.setWakeSleep(30);
        item.setSleepDuration(deep + light);
        item.setStartTime(1380);
        item.setEndTime(430);
        Sleep segment = new Sleep();
        segment.setMode(SleepMode.DEEP);
        segment.setStartTimestamps(1380);
        segment.setEndTimestamps(400);
        Sleep awake = new Sleep();
        awake.setMode(SleepMode.WAKE);
        awake.setStartTimestamps(400);
        awake.setEndTimestamps(430);
        // The detail is stored as a JSON list of Sleep beans, the form the sleep bar reads its
        // segments from.
        item.setDetail(new Gson().toJson(Arrays.asList(segment, awake)));
        item.save();
        return item;
    }

    @Test
    public void stepsShowTheLastDayWeeksAndADaysDetail() {
        // Each slot is {minute of day, steps, distance, calorie}; the later slot, at 09:00, has
        // the higher values throughout.
        for (int[] slot : new int[][]{{480, 1000, 700, 40000}, {540, 3000, 2100, 120000}}) {
            Sports bean = new Sports();
            bean.setDate(today);
            bean.setTimestamps(slot[0]);
            bean.setStep(slot[1]);
            bean.setDistance(slot[2]);
            bean.setCalorie(slot[3]);
            SportsRowItem item = new SportsRowItem();
            item.initSports(bean);
            item.save();
        }
        // Rows: today in this week; 01/08 and 01/06 in week 2 (5000 + 4000 = 9000); 01/02 alone in
        // week 1.
        stepRow(today, Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), 3000);
        stepRow("2020-01-08", 2, 5000);
        stepRow("2020-01-06", 2, 4000);
        stepRow("2020-01-02", 1, 3000);

        StepActivity steps = open(StepActivity.class);
        assertEquals("3000", text(steps.getWindow().getDecorView(), R.id.step_tv));
        assertEquals("Today", text(steps.getWindow().getDecorView(), R.id.date_tv));
        // The expected 120 kcal is the later slot's 120000 divided by 1000, not the 160000 sum of
        // both slots.
        assertTrue(text(steps.getWindow().getDecorView(), R.id.distance_calorie_tv).endsWith("| 120 kcal"));
        ListView list = steps.findViewById(R.id.mListview);
        // List order: 0 this week's head, 1 today, 2 week 2's head (newest date first), 3 01/08, 4
        // 01/06, 5 week 1's head.
        assertEquals("This week 3000", row(list, 0));
        assertEquals("01/08-01/06 9000", row(list, 2));
        assertEquals("2020-01-06 4000", row(list, 4));
        assertEquals("01/02-01/02 3000", row(list, 5));

        // Position 1 is today's day row, so the detail shows today's 3000 steps.
        StepDetailActivity detail = tapRow(steps, 1, StepDetailActivity.class);
        assertEquals("3000", text(detail.getWindow().getDecorView(), R.id.step_tv));
    }

    @Test
    public void stepRankingAveragesTheWeeksDays() {
        // Both rows get week 0; the ranking is expected to pick them up by date, the week starting
        // at weekStart.
        stepRow(weekStart, 0, 4000);
        stepRow(today, 0, 2000);
        StepRankingActivity ranking = open(StepRankingActivity.class);
        // The day tab shows only today's 2000.
        assertEquals("2000", text(ranking.findViewById(R.id.item_view1), R.id.value_tv));
        ((RadioGroup) ranking.findViewById(R.id.radio_group)).check(R.id.week_rbn);
        // Week tab: item 1 is the average (4000 + 2000) / 2 = 3000 and item 2 the total 6000.
        assertEquals("3000", text(ranking.findViewById(R.id.item_view1), R.id.value_tv));
        assertEquals("6000", text(ranking.findViewById(R.id.item_view2), R.id.value_tv));
    }

    @Test
    public void sleepShowsLastNightItsHintsWeeksAndADaysDetail() {
        // Today: 120 deep + 250 light = 370 min, shown as 06 h 10 min, starting at 23:00. The
        // late-sleep and short-sleep hints are expected to show for this night.
        sleepRow(today, Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), 120, 250);
        sleepRow("2020-01-02", 1, 200, 280);

        SleepActivity sleep = open(SleepActivity.class);
        assertEquals("06", text(sleep.getWindow().getDecorView(), R.id.total_hour_tv));
        assertEquals("10", text(sleep.getWindow().getDecorView(), R.id.total_minute_tv));
        assertEquals("23:00", text(sleep.getWindow().getDecorView(), R.id.start_time_tv));
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.late_sleep_ll).getVisibility());
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.lack_sleep_ll).getVisibility());
        // Position 2 is week 1's head; its night is 200 + 280 = 480 min, shown as 08h 00min.
        assertEquals("01/02-01/02 08h 00min", row((ListView) sleep.findViewById(R.id.mListview), 2));
        View bar = sleep.findViewById(R.id.sleep_progress);   // a touch at its end finds the awake part
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The touch is at the bar's last pixel, inside the awake segment 400–430, so the time
        // shown is 06:40~07:10.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 1, 0));
        assertEquals("06:40~07:10", text(sleep.getWindow().getDecorView(), R.id.sleep_time_tv));

        SleepDetailActivity detail = tapRow(sleep, 1, SleepDetailActivity.class);
        // The detail shows hours without zero padding: 370 min gives 6, deep 120 min gives 2.
        assertEquals("6", text(detail.getWindow().getDecorView(), R.id.total_hour_tv));
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.deep_hour_tv));
    }

    @Test
    public void sleepRankingAveragesTheWeeksNights() {
        // Nights of 100 + 300 = 400 min and 200 + 300 = 500 min average to 450 min, 07h30m; deep
        // sleep averages (100 + 200) / 2 = 150 min, 02h30m.
        sleepRow(weekStart, 0, 100, 300);
        SleepRowItem midnight = sleepRow(today, 0, 200, 300);
        // Saved again so the stored row carries the 00:00 start. Averaging 23:00 with 00:00
        // counted as 24:00 gives (1380 + 1440) / 2 = 1410 min, 23:30; averaging 1380 with 0 would
        // give 690, 11:30.
        midnight.setStartTime(0);   // asleep at 00:00, the other night at 23:00
        midnight.save();
        SleepRankingActivity ranking = open(SleepRankingActivity.class);
        ((RadioGroup) ranking.findViewById(R.id.radio_group)).check(R.id.week_rbn);
        assertEquals("07h30m", text(ranking.findViewById(R.id.item_view1), R.id.value_tv));
        assertEquals("02h30m", text(ranking.findViewById(R.id.item_view2), R.id.value_tv));
        assertEquals("23h30m", text(ranking.findViewById(R.id.item_view5), R.id.value_tv));   // not 11:30
    }

    @Test
    public void heartRateShowsADayAndLoadsTheDayPickedInTheCalendar() {
        // Each pair is {minute of day, bpm}; -1 marks the one reading for 2020-01-02, put at
        // minute 480.
        int[][] readings = {{600, 72}, {630, 95}, {660, 64}, {-1, 80}};
        for (int[] r : readings) {
            Heartrate bean = new Heartrate();
            bean.setDate(r[0] < 0 ? "2020-01-02" : today);
            bean.setTimestamps(r[0] < 0 ? 480 : r[0]);
            bean.setHeartrate(r[1]);
            HeartrateRowItem item = new HeartrateRowItem();
            item.initHeartRate(bean);
            item.save();
        }
        HeartRateActivity heart = open(HeartRateActivity.class);
        View screen = heart.getWindow().getDecorView();
        assertEquals("95", text(screen, R.id.faster_heartrate));
        assertEquals("64", text(screen, R.id.lower_heartrate));
        // Minutes 600, 630 and 660 become the chart's hh:mm labels in time order; the highest is
        // 95 and the lowest 64.
        assertEquals(Arrays.asList("10:00", "10:30", "11:00"), ((LineChart) heart.findViewById(R.id.line_chart)).getData().getXVals());

        pickInCalendar(heart, 2020, 1, 2);
        assertEquals("2020-01-02", text(screen, R.id.date_tv));
        assertEquals("80", text(screen, R.id.faster_heartrate));
        // 2020-01-03 has no rows, so the empty view shows and the readings fall back to "--".
        pickInCalendar(heart, 2020, 1, 3);
        assertEquals(View.VISIBLE, heart.findViewById(R.id.empty_tv).getVisibility());
        assertEquals("--", text(screen, R.id.faster_heartrate));
    }

    /** The check button, wired by the layout's onClick, asks the band linked from the home screen to measure; its reading shows. */
    @Test
    public void measureShowsTheBandsReading() throws Exception {
        // Clearing these static instances makes this test's home screen build a new manager,
        // device link and event bus instead of reusing ones left by an earlier test.
        for (Field f : new Field[]{BraceletManager.class.getDeclaredField("manager"), Device.class.getDeclaredField("managerInstance"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Without BLUETOOTH_CONNECT and an enabled adapter, the home screen would have no band to
        // link.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00"); // what API 23+ gives apps
        Band band = new Band("B5", "C0:FF:EE:00:00:01", "2.3", "1.1.2.3", 0xA0, 0x2006, "1.0.0");
        Settings.bracelet().putString("key_latst_connected_mac", band.device.getAddress());
        Robolectric.buildActivity(MainActivity.class).setup(); // it links and binds the band
        // Two seconds of looper time let the posted and delayed tasks of linking and binding run
        // to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Queues one reading of each kind on the band; in the blood-pressure reading, 118 is the
        // value the screen's top field is expected to show.
        band.heartRate(LocalDate.now(), 0, 77).bloodPressure(LocalDate.now(), 0, 79, 118).bloodOxygen(LocalDate.now(), 0, 96);
        assertEquals("77", measure(HeartRateActivity.class));
        assertEquals("118", measure(BloodPressureActivity.class));
        assertEquals("96", measure(BloodOxygenActivity.class));
    }

    /** Taps the screen's check button and gives the band a moment; returns the day's highest reading shown. */
    private static String measure(Class<? extends Activity> screen) {
        // Each call builds the screen anew; the link made by the home screen is shared only
        // through the static instances.
        Activity opened = open(screen);
        opened.findViewById(R.id.check_btn).performClick();
        // One second lets the band's reply reach the screen through the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // All three screens show their day's highest reading in faster_heartrate.
        return text(opened.getWindow().getDecorView(), R.id.faster_heartrate);
    }

    /** Taps the calendar icon and picks a day in the calendar dialog. */
    private static void pickInCalendar(Activity screen, int year, int month, int day) {
        // menu_iv opens the calendar dialog, and getLatestDialog returns that dialog.
        screen.findViewById(R.id.menu_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1; the time of day stays at now.
        date.set(year, month - 1, day);
        ((CalendarView) dialog.findViewById(R.id.calendar_view)).onDateSelected(date.getTime());
    }

    @Test
    public void bloodPressureShowsTheDaysHighestAndLowest() {
        // Each row is {minute, high, low}. The top high, 135, and the lowest low, 76, come from
        // different rows, so the screen takes them separately.
        for (int[] r : new int[][]{{600, 120, 80}, {660, 135, 85}, {700, 118, 76}}) {
            BloodPRowItem item = new BloodPRowItem();
            item.setDate(today);
            item.setTimestamps(r[0]);
            item.setHigh(r[1]);
            item.setLow(r[2]);
            item.save();
        }
        View screen = open(BloodPressureActivity.class).getWindow().getDecorView();
        assertEquals("135", text(screen, R.id.faster_heartrate));
        assertEquals("76", text(screen, R.id.lower_heartrate));
    }

    /** The home screen, which links and binds the stand-in band the user bound. */
    private static MainActivity home() {
        // Same reset and band setup as in measureShowsTheBandsReading, done through
        // ReflectionHelpers; the band's address is also the one the workout rows use.
        ReflectionHelpers.setStaticField(BraceletManager.class, "manager", null);
        ReflectionHelpers.setStaticField(Device.class, "managerInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
        Band band = new Band("B5", "C0:FF:EE:00:00:01", "2.3", "1.1.2.3", 0xA0, 0x2006, "1.0.0");
        Settings.bracelet().putString("key_latst_connected_mac", band.device.getAddress());
        MainActivity home = open(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /** Taps a view of the screen; the screen it opens, which must be the given one. */
    private static <T extends Activity> T tap(Activity screen, int id, Class<T> next) {
        while (shadowOf(screen).getNextStartedActivity() != null) ; // what it opened before
        screen.findViewById(id).performClick();
        // If the tap starts nothing this is null and the next line throws NullPointerException.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return open(next, started);
    }

    @Test
    public void bloodOxygenOpensFromHomeWithTheDaysReadings() {
        // Readings of 97 at 10:00 and 93 at 11:00; the top field shows the higher one, 97.
        for (int[] r : new int[][]{{600, 97}, {660, 93}}) {
            BloodORowItem item = new BloodORowItem();
            item.setDate(today);
            item.setTimestamps(r[0]);
            item.setValue(r[1]);
            item.save();
        }
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.blood_o_hv).getVisibility());
        BloodOxygenActivity oxygen = tap(home, R.id.blood_o_hv, BloodOxygenActivity.class);
        assertEquals("97", text(oxygen.getWindow().getDecorView(), R.id.faster_heartrate));
        ListView list = oxygen.findViewById(R.id.listview);
        // List row 0 is the 11:00 reading, so the list puts the later reading first.
        assertEquals("[11:00, 93, %]", Host.texts(list.getAdapter().getView(0, null, list)).toString());
    }

    @Test
    public void workoutsOpenFromHomeWithTheDaysTotals() {
        // Each row is {minutes, distance, calorie}. The first value also gives the start hour:
        // 1800 / 100 = 18 and 1500 / 100 = 15.
        for (int[] r : new int[][]{{1800, 3000, 90000}, {1500, 2000, 60000}}) {
            SportsResultItem item = new SportsResultItem();
            // Same address as the band home() links, so these workouts belong to the bound band.
            item.setSn("C0:FF:EE:00:00:01");
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, r[0] / 100);
            item.setStartTime(start.getTimeInMillis());
            item.setMinit(r[0]);
            item.setDistance(r[1]);
            item.setCalorie(r[2]);
            item.save();
        }
        SportsRecorderActivity2 workouts = tap(home(), R.id.run_btn, SportsRecorderActivity2.class);
        // 1800 + 1500 = 3300, shown as 55 minutes, so the stored value is counted as seconds.
        assertEquals("00:55:00", text(workouts.getWindow().getDecorView(), R.id.total_duration_tv));
        // 90000 + 60000 = 150000, shown divided by 1000 as 150.
        assertEquals("150", text(workouts.getWindow().getDecorView(), R.id.total_calorie_tv));
    }
}
