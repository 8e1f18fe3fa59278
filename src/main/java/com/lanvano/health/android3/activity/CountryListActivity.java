/*
 * Lets the user pick a weather city in two levels, a country list and then the cities of the
 * tapped country, with a search box that lists matching cities directly. initData is the single
 * loader: it records the mode in curType, clears the shared mList and refills it through updateUI,
 * which sorts by first character and refreshes the adapter. A row tap in country mode drills down;
 * in any other mode it saves the city under "key_weather_city" and returns RESULT_OK. The side bar
 * jumps to the first row whose first character matches the touched letter.
 */
package com.lanvano.health.android3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonAdapter;
import com.lanvano.health.android3.adapter.ViewHolder;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.database.weather.WeatherDao;
import com.lanvano.health.android3.entity.CountryBean;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能描述：国家分类
 */
public class CountryListActivity extends BaseActivity {
    private EditText edtSearch;
    private ListView listView;
    private CountryAdapter mAdapter;
    private SideBar mSideBar;
    private TextView tvSelected;

    private WeatherDao weatherDao;
    /**
     * Chooses Chinese or English names for sorting, for the side-bar lookup and for the search
     * column.
     */
    private boolean isCh;
    /**
     * 0 means countries, 1 the cities of one country, 2 search results; it decides what a row tap
     * does.
     */
    private int curType;
    /**
     * The adapter is given this list and getPositionForSection reads it, so initData refills it in
     * place rather than replacing it.
     */
    private List<CountryBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        initTitleBar(R.string.chooise_city);
        weatherDao = new WeatherDao(getApplicationContext());
        isCh = ContextUtil.isZh(getApplicationContext());
        edtSearch = (EditText) findViewById(R.id.find_city_edt);
        listView = (ListView) findViewById(R.id.listview);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        tvSelected = (TextView) findViewById(R.id.selected_tv);
        tvSelected.setText(getString(R.string.current_city) + ContextUtil.getCity(getApplicationContext()));
        mAdapter = new CountryAdapter(this, mList, R.layout.item_textview_left);
        listView.setAdapter(mAdapter);
        initData(0, null);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with that letter, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryBean curBean = mList.get(position);
                if (curType == 0) {
                    // The country's id goes in as a string, and initData turns it back into an
                    // int.
                    initData(1, String.valueOf(curBean.id));
                } else {
                    Settings.bracelet().putObject("key_weather_city", curBean);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int count, int after) {
                // Clearing the box does not reload, so the last results stay until new text is
                // typed.
                if (!TextUtils.isEmpty(text)) {
                    // Each keystroke runs a fresh search (mode 2) on the name column for the
                    // current language.
                    initData(2, text.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request-1 result that comes back OK is passed straight on to this screen's caller, and
        // the screen closes.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }

    /**
     * Mode 0 loads all countries, 1 loads the cities for the country id in param, and any other
     * value searches the cities whose name in the current language matches param. mList is cleared
     * before the query.
     */
    private void initData(int type, String param) {
        this.curType = type;
        mList.clear();
        switch (type) {
            case 0:
                List<CountryBean> countryList = weatherDao.getCountryList();
                updateUI(countryList);
                break;
            case 1:
                List<CountryBean> cityList = weatherDao.getCityList(ContextUtil.toInt(param));
                updateUI(cityList);
                break;
            default:
                String where = isCh ? "namech" : "nameen";
                List<CountryBean> searchList = weatherDao.getCityList(where, param);
                updateUI(searchList);
                break;
        }
    }

    /**
     * 更新UI
     */
    private void updateUI(List<CountryBean> list) {
        if (list != null) {
            // Sorting by first character groups rows by letter, which getPositionForSection relies
            // on to find a letter's first row.
            Collections.sort(list, new Comparator<CountryBean>() {
                @Override
                public int compare(CountryBean lhs, CountryBean rhs) {
                    return lhs.getFirstChar(isCh).compareTo(rhs.getFirstChar(isCh));
                }
            });
            mList.addAll(list);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    class CountryAdapter extends CommonAdapter<CountryBean> {

        public CountryAdapter(Context context, List<CountryBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, CountryBean item) {
            String text = ContextUtil.isZh(getApplicationContext()) ? item.namech : item.nameen;
            holder.setTextView(R.id.text, text);
        }

        /**
         * 得到首个字符的位置
         */
        public int getPositionForSection(char chr) {
            // Scans the rows in order and returns the first whose upper-cased first character
            // equals chr; e.g. with rows starting A, B, B, C and chr 'B' it returns 1. It returns
            // -1 when nothing matches, and empty first-character strings are skipped.
            for (CountryBean item : mList) {
                String letter = item.getFirstChar(isCh).toUpperCase();
                if (!letter.isEmpty() && letter.charAt(0) == chr) {
                    return mList.indexOf(item);
                }
            }
            return -1;
        }
    }
}
