/*
 * Year, month and day picker built from three LoopView wheels inflated from a layout, covering the
 * hundred years before the current year up to today. Each wheel's selection listener rebuilds the
 * lists below it from the strings the other wheels show and pushes them back, so months and days
 * after today are not offered in the current year. The selected-index fields are shared by the
 * list builders, which try to keep the same item across rebuilds. A layout listener keeps
 * reapplying the initial positions until the year wheel reports the stored index.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lanvano.health.android3.R;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatePicker extends LinearLayout {
    private LoopView years_view;
    private LoopView month_view;
    private LoopView day_view;
    /**
     * Set once a layout pass finds the year wheel at the stored index; after that the layout
     * listener does nothing.
     */
    private boolean isInit;

    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();

    /**
     * Indices into years, months and days; the list builders read them to keep the chosen item
     * when a list is rebuilt.
     */
    private int selectedYearIndex = 0;
    private int selectedMonthIndex = 0;
    private int selectedDayIndex = 0;

    /**
     * initTimePicker replaces the start and end years, while the month bounds stay at 1-12 and the
     * day bounds at 1-31.
     */
    private int startYear = 1099;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2099;
    private int endMonth = 12;
    private int endDay = 31;
    /**
     * Today's month (1-12) and day, used to end the lists at today when the current year and month
     * are selected.
     */
    private int curMonth;
    private int curDay;

    public DatePicker(Context context) {
        super(context);
        initTimePicker(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimePicker(context);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTimePicker(context);
    }

    /**
     * With current year Y, the year list runs from Y - 100 to Y in ascending order, 101 entries.
     * initFirstSelected must run after the layout is added, because it looks up the wheels by ID.
     */
    private void initTimePicker(Context c) {
        View view = inflate(c, R.layout.layout_datepicker, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        endYear = curYear;
        curMonth = cal.get(Calendar.MONTH) + 1;
        curDay = cal.get(Calendar.DAY_OF_MONTH);
        startYear = endYear - 100;
        initYearData();
        initFirstSelected();

        // The listener is never removed; when the year wheel already shows the stored index, the
        // positions are set one last time and isInit blocks later passes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isInit) {
                    if (years_view.getSelectedItem() == selectedYearIndex) {
                        isInit = true;
                    }
                    years_view.setCurrentPosition(selectedYearIndex);
                    month_view.setCurrentPosition(selectedMonthIndex);
                    day_view.setCurrentPosition(selectedDayIndex);
                }
            }
        });
    }

    /**
     * Builds the month and day lists for today, finds today's index in each list, gives the lists
     * to the wheels and attaches the listeners.
     */
    private void initFirstSelected(){
        //初始化时设置为今天的日期
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH) + 1;
        int curDay = cal.get(Calendar.DAY_OF_MONTH);

        changeMonthData(curYear);
        changeDayData(curYear, curMonth);

        selectedYearIndex = findItemIndex(years, curYear);
        selectedMonthIndex = findItemIndex(months, curMonth);
        selectedDayIndex = findItemIndex(days, curDay);

        years_view = (LoopView) findViewById(R.id.years_view);
        month_view = (LoopView) findViewById(R.id.month_view);
        day_view = (LoopView) findViewById(R.id.day_view);

        years_view.setItems(years);
        month_view.setItems(months);
        day_view.setItems(days);

        // Months are rebuilt and the month wheel repositioned before days, because changeDayData
        // receives the month string read back from that wheel.
        years_view.setListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                selectedYearIndex = index;
                changeMonthData(Integer.parseInt(getYearString()));
                month_view.setItems(months);
                month_view.setCurrentPosition(selectedMonthIndex);

                changeDayData(Integer.parseInt(getYearString()), Integer.parseInt(getMonthString()));
                day_view.setItems(days);
                day_view.setCurrentPosition(selectedDayIndex);
            }
        });

        month_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedMonthIndex = index;
                changeDayData(Integer.parseInt(getYearString()), Integer.parseInt(getMonthString()));
                day_view.setItems(days);
                day_view.setCurrentPosition(selectedDayIndex);
            }
        });

        day_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedDayIndex = index;
            }
        });
    }

    /**
     * The month and day lists are rebuilt and given to the wheels before searching, so the indices
     * refer to the new lists. A month or day missing from its list selects index 0, and the year
     * list is not rebuilt.
     */
    public void setSelectedItem(int curYear, int curMonth, int curDay) {
        changeMonthData(curYear);
        changeDayData(curYear, curMonth);

        month_view.setItems(months);
        day_view.setItems(days);

        selectedYearIndex = findItemIndex(years, curYear);
        selectedMonthIndex = findItemIndex(months, curMonth);
        selectedDayIndex = findItemIndex(days, curDay);


        years_view.setCurrentPosition(selectedYearIndex);
        month_view.setCurrentPosition(selectedMonthIndex);
        day_view.setCurrentPosition(selectedDayIndex);
    }

    /**
     * The binary search assumes the list ascends numerically. The comparator drops one leading
     * zero on each side and compares the parsed numbers, so searching 5 in "01".."12" matches "05"
     * at index 4. A string that fails to parse compares equal, and a miss (a negative result)
     * becomes index 0.
     */
    private int findItemIndex(ArrayList<String> data, int item) {
        int index = Collections.binarySearch(data, item, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                String s1 = lhs.toString();
                String s2 = rhs.toString();
                if(s1.startsWith("0")){
                    s1 = s1.substring(1);
                }
                if(s2.startsWith("0")){
                    s2 = s2.substring(1);
                }
                try {
                    int s1Int = Integer.parseInt(s1);
                    int s2Int = Integer.parseInt(s2);
                    return s1Int - s2Int;
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        if(index < 0) {
            index = 0;
        }
        return index;
    }

    private void initYearData() {
        years.clear();
        if(startYear == endYear) {
            years.add(String.valueOf(startYear));
        } else if(startYear < endYear){
            for (int i = startYear; i <= endYear; i++) {
                years.add(String.valueOf(i));
            }
        } else {
            for (int i = startYear; i >= endYear; i--) {
                years.add(String.valueOf(i));
            }
        }
    }

    /**
     * When the start and end years match, months run down from today's month to startMonth.
     * Otherwise the start year gets startMonth to endMonth, the current year 01 to today's month,
     * and other years 01 to endMonth. Bounds outside 1-12 throw IllegalArgumentException.
     */
    private void changeMonthData(int selectedYear) {
        months.clear();

        if(startMonth < 1 || endMonth < 1 || startMonth > 12 || endMonth > 12){
            throw new IllegalArgumentException("Month out of range [1-12]");
        }

        if(startYear == endYear){
            for (int i = curMonth; i >= startMonth; i--) {
                months.add(fillZero(i));
            }
        } else {
            if (selectedYear == startYear) {
                for (int i = startMonth; i <= endMonth; i++) {
                    months.add(fillZero(i));
                }
            } else if (selectedYear == endYear) {
                for (int i = 1; i <= curMonth; i++) {
                    months.add(fillZero(i));
                }
            } else {
                for (int i = 1; i <= endMonth; i++) {
                    months.add(fillZero(i));
                }
            }
        }
        // The old index is kept while it still exists; otherwise today's month is used, or index
        // 0. Example: index 10 ("11") with today's month 5 in the current year gives the list
        // 01-05, so "05" at index 4 is chosen.
        String curMonth;
        if(months.size() > selectedMonthIndex) {
            curMonth = months.get(selectedMonthIndex);
        } else {
            curMonth = fillZero(Calendar.getInstance().get(Calendar.MONTH) + 1);
        }
        int index = months.indexOf(curMonth);
        if (index == -1) {
            index = 0;
        }
        selectedMonthIndex = index;
    }

    /**
     * The list ends at today's day for the current year and month and at the month's length
     * otherwise; it starts at startDay in the start year's start month.
     */
    private void changeDayData(int selectedYear, int selectedMonth) {
        int curMonthMaxDay = calculateDaysInMonth(selectedYear, selectedMonth);
        int maxNum;
        if (selectedYear == endYear && selectedMonth == curMonth) {
            maxNum = curDay;
        } else {
            maxNum = endDay;
        }
        if (selectedDayIndex > curMonthMaxDay) {
            selectedDayIndex = curMonthMaxDay;
        }
        days.clear();
        if(selectedYear == startYear && selectedMonth == startMonth && selectedYear == endYear && selectedMonth == endMonth){
            for (int i = startDay; i <= maxNum; i++) {
                days.add(fillZero(i));
            }
        } else if (selectedYear == startYear && selectedMonth == startMonth) {
            for (int i = startDay; i <= curMonthMaxDay; i++) {
                days.add(fillZero(i));
            }
        } else if (selectedYear == endYear && selectedMonth == curMonth) {
            for (int i = 1; i <= maxNum; i++) {
                days.add(fillZero(i));
            }
        } else {
            for (int i = 1; i <= curMonthMaxDay; i++) {
                days.add(fillZero(i));
            }
        }
        // Example: index 30 ("31") in a 28-day month is clamped to 28, which is not below the list
        // size 28, so today's day string is looked up instead, and index 0 is used if it is
        // absent.
        String curDay;
        if(days.size() > selectedDayIndex) {
            curDay = days.get(selectedDayIndex);
        } else {
            curDay = fillZero(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        int index = days.indexOf(curDay);
        if (index == -1) {
            index = 0;
        }
        selectedDayIndex = index;
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12"; list contents and lookups by string
     * depend on this format.
     */
    public String fillZero(int num) {
        return num < 10 ? ("0" + num) : "" + num;
    }

    /**
     * 计算每个月天数
     */
    private int calculateDaysInMonth(int year, int month) {
        // Months are matched by their unpadded string form. February has 29 days for non-positive
        // years and for leap years, which are divisible by 4 but not by 100, or divisible by 400,
        // so a century year has 28 unless it is divisible by 400.
        String[] bigMonths = {"1", "3", "5", "7", "8", "10", "12"};
        String[] littleMonths = {"4", "6", "9", "11"};
        List<String> bigList = Arrays.asList(bigMonths);
        List<String> littleList = Arrays.asList(littleMonths);
        if (bigList.contains(String.valueOf(month))) {
            return 31;
        } else if (littleList.contains(String.valueOf(month))) {
            return 30;
        } else if(year <= 0) {
            return 29;
        } else {
            // 闰年
            if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0))
                return 29;
            else
                return 28;
        }
    }

    /**
     * Returns the wheel's selected index, not the year itself; getYearString returns the year
     * text.
     */
    public int getYear() {
        return years_view.getSelectedItem();
    }

    public int getMonth() {
        return month_view.getSelectedItem();
    }

    public int getDay() {
        return day_view.getSelectedItem();
    }

    public String getYearString() {
        return years.get(years_view.getSelectedItem());
    }

    /**
     * Clamps to the last month when the wheel index is past the end of a list that shrank: index 8
     * with months 01-05 gives "05".
     */
    public String getMonthString() {
        int index = month_view.getSelectedItem();
        if(index >= months.size()) {
            index = months.size() - 1;
        }
        return months.get(index);
    }

    public String getDayString() {
        int index = day_view.getSelectedItem();
        if(index >= days.size()) {
            index = days.size() - 1;
        }
        return days.get(index);
    }
}
