/*
 * Collects app usage events in one shared instance, formats each as "name:key=value,...", and
 * posts them in batches to a fixed HTTP endpoint once events stop arriving for a set delay. The
 * static entry points forward to the instance from getInstance. initAppTrack reads per-app open
 * counters from SharedPreferences, and from a properties store when external storage is writable,
 * picks which lifecycle events to emit (new, session, current, active, return, week, month, year),
 * then writes the counters back. Every queued event gets the channel and version appended, and
 * user and payment events also feed a short history sent as e_path. Events tracked before
 * initAppTrack carry the "UNDEFINE" placeholders for uuid and channel.
 */
package com.s1.eventstrack;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DSTrackAPI {
	private static final String POST_METHOD_STRING = "c";
	private static final String DOMAIN_STRING = "collect.example:90";
	private static final String CONTYPE_STRING = "http";

	/**
	 * Compared in days against difDay, which counts both the last-open day and today, so a 13-day
	 * gap already reaches 14.
	 */
	private static final Integer RETURN_USER_INTERVAL = 14;
	/**
	 * The active event fires only when the same-day open count becomes exactly this value, so at
	 * most once per day.
	 */
	private static final Integer ACTIVE_USER_OPEN_COUNT = 3;
	/**
	 * Cap on _eventHistory; _addEventKey drops the oldest entries before it adds a new one.
	 */
	private static final Integer MAX_EVENT_HISTORY_COUNT = 10;
	private static final String DEFAULT_JOIN_SEPARATOR = ";";
	/**
	 * Stored under track_sdk_version; when that key is missing, _trackWeekMonthYearData emits all
	 * three period events.
	 */
	private static final String DSTRACKVERSION_STRING = "1.1.0";

	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static DSTrackAPI instance = null;

	/**
	 * Formatted events waiting to be posted; the caller's thread adds to it and the Timer thread
	 * drains it, so each access synchronizes on the list.
	 */
	private List<String> _eventList = new ArrayList<String>();
	/**
	 * Path of distinct consecutive event names, seeded with "start"; reset by each initAppTrack.
	 */
	private List<String> _eventHistory = new ArrayList<String>();
	/**
	 * Number of names _addEventKey has appended since the last initAppTrack, reported as
	 * total_event in the end event.
	 */
	private Integer _totalEventCount = 0;

	/**
	 * Quiet period in milliseconds between the last queued event and the post.
	 */
	private long _delay = 1000;
	/**
	 * One background thread runs every post, so two posts never overlap; task holds the post
	 * scheduled most recently.
	 */
	private Timer timer = new Timer();
	private TimerTask task = null;

    /**
     * Set on the first initAppTrack or endAppTrack; while it is null, reads and writes throw
     * inside _getValue and _setValue and are swallowed.
     */
    private SharedPreferences prefernecces  = null;
    /**
     * Rechecked on each init and end call; decides whether values are mirrored to
     * DSPropertiesUtil.
     */
    private boolean canReadWriteSDCard=false;
    /**
     * When true, init, end, trackEvent and trackPayment do nothing, while the prefix and delay
     * setters still apply.
     */
    private boolean isInDebugMode = false;

	/**
	 * 1-based counts measured from the first open, filled in by initAppTrack; they stay at 1 on a
	 * first launch.
	 */
	private Integer day_index = 1, week_index = 1, month_index = 1, year_index = 1;
	/**
	 * Placeholders kept until initAppTrack fills in device, channel and version details.
	 */
	private String shortUUID = "UNDEFINE";
	private String brandString = "UNDEFINE";
	private String modelString = "UNDEFINE";
	private String newModelString = "UNDEFINE";
	private String versionString = "UNDEFINE";
	private String displayString = "UNDEFINE";
	private String networkTypeString = "UNDEFINE";
	private String channelString = "UNDEFINE";
	private String version_nameString = "UNDEFINE";

	/**
	 * Preference keys; initAppTrack prefixes the first four with the app name, while last_city and
	 * short_uuid stay shared across app names.
	 */
	private String first_open = "first_open";
	private String last_open = "last_open";
	private String open_index = "open_index";
	private String today_index = "today_index";
	private String last_city = "last_city";
	private String shortuuid_str = "short_uuid";
	private String track_sdk_version = "track_sdk_version";
	
	/**
	 * Prepended to user event names only, and only while isAddingPrefix is true.
	 */
	private String prefixString = "";
	private boolean isAddingPrefix = false;

	/**
	 * Public, yet the static methods only use the instance from getInstance; any other instance
	 * would keep its own queue and timer.
	 */
	public DSTrackAPI() {
		super();
	}

	// making instance singleton thread-save
	private static synchronized DSTrackAPI getInstance() {
		// Synchronized so that two threads calling at the same moment for the first time still get
		// one instance.
		if (instance == null)
			instance = new DSTrackAPI();
		return instance;
	}
	
	public static void setDebugMode(boolean isInDebugMode){
		DSTrackAPI.getInstance()._setDebugMode(isInDebugMode);
	}

	public static void setCustomEventPrefix(boolean isAddingPrefix, String prefixString) {
		DSTrackAPI.getInstance()._setCustomEventPrefix(isAddingPrefix, prefixString);
	}

	/**
	 * Resets the history and emits this launch's lifecycle events for appName.
	 */
	public static void initAppTrack(Context context, String appName,String channel) {
		if (!DSTrackAPI.getInstance()._getDebugMode()){
			DSTrackAPI.getInstance()._initAppTrack(context, appName, channel);
		}
	}

	public static void endAppTrack(Context context, String appName) {
		if (!DSTrackAPI.getInstance()._getDebugMode()){
			DSTrackAPI.getInstance()._endAppTrack(context, appName);
		}
	}

	/**
	 * The prefix is added here and not in _trackEvent, so internal lifecycle and payment events
	 * never get it.
	 */
	public static void trackEvent(String eventName) {
		if (!DSTrackAPI.getInstance()._getDebugMode()){
			if(DSTrackAPI.getInstance()._getIsPrefix()){
				DSTrackAPI.getInstance()._trackEvent(DSTrackAPI.getInstance()._getPrefixString().concat(eventName));
			}else{
				DSTrackAPI.getInstance()._trackEvent(eventName);
			}
		}
	}
	
	/**
	 * Same prefix rule as the single-argument form; the params become extra key=value fields.
	 */
	public static void trackEvent(String eventName,HashMap<String,String> params) {
		if (!DSTrackAPI.getInstance()._getDebugMode()){
			if(DSTrackAPI.getInstance()._getIsPrefix()){
				DSTrackAPI.getInstance()._trackEvent(DSTrackAPI.getInstance()._getPrefixString().concat(eventName),params);
			}else{
				DSTrackAPI.getInstance()._trackEvent(eventName,params);
			}
		}
	}
	
	/**
	 * The payment name is not prefixed and is sent without URL encoding.
	 */
	public static void trackPayment(String eventName,String amount){
		if (!DSTrackAPI.getInstance()._getDebugMode()){
			DSTrackAPI.getInstance()._trackPayment(eventName, amount);
		}
	}
	
	/**
	 * Applies to events queued after the call; a delay already scheduled keeps its old value.
	 */
	public static void setDelayPostTime(long delay){
		DSTrackAPI.getInstance()._setDelayPostTime(delay);
	}
	
	//--------------------------------------------------------------------------
	//
	//	private actions
	//
	//--------------------------------------------------------------------------

	private void _setDebugMode(boolean isInDebugMode){
		this.isInDebugMode = isInDebugMode;
	}
	
	private boolean _getDebugMode(){
		return this.isInDebugMode;
	}
	
	private boolean _getIsPrefix(){
		return this.isAddingPrefix;
	}
	
	private String _getPrefixString(){
		return this.prefixString;
	}
	
	/**
	 * auto add eventName prefix
	 * 
	 * @param isAddingPrefix
	 * @param prefixString
	 */
	public void _setCustomEventPrefix(boolean isAddingPrefix,
			String prefixString) {
		// A null or empty prefix turns prefixing off even when it was requested, so concat never
		// receives null.
		this.isAddingPrefix = isAddingPrefix;
		this.prefixString = prefixString;

		if (prefixString == null || prefixString.length() == 0) {
			this.isAddingPrefix = false;
		}
	}

	/**
	 * Writes to preferences with apply, which does not block, and mirrors the value to the
	 * properties store when external storage is usable.
	 */
	private void _setValue(String key, String value) {
		try {
			prefernecces.edit().putString(key, value).apply();
			if (this.canReadWriteSDCard) {
				DSPropertiesUtil.getInstance().setValue(key, value);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Preferences win; the properties store is read only when the key is missing from them. Any
	 * exception yields "" rather than null, and callers treat "" as a stored value.
	 */
	private String _getValue(String key) {
		try {
			String result = null;
			result = prefernecces.getString(key, null);
			if (result == null && this.canReadWriteSDCard) {
				result = DSPropertiesUtil.getInstance().getValue(key);
			}
			return result;
		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}
	}

	/**
	 * Commits an empty editor and then asks DSPropertiesUtil to persist, so values written with
	 * _setValue reach both stores.
	 */
	private void _save() {
		try {
			prefernecces.edit().commit();
			if (this.canReadWriteSDCard) {
				DSPropertiesUtil.getInstance().save();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void _initAppTrack(Context context, String appName,String channel) {
		try {
			// History and count are cleared before the null check, so even a call with a null
			// context resets the session path.
			_eventHistory.clear();
			_totalEventCount = 0;

			if (context == null || appName == null){
				return;
			}

			// Kept once set, so later calls with another context reuse the first preferences.
			if(this.prefernecces == null){
				this.prefernecces = PreferenceManager.getDefaultSharedPreferences(context);
			}
			
			this.canReadWriteSDCard = this.canReadWriteSDCard(context);
			// Encoded once here and appended to every event by _trackEvent.
			this.channelString = "channel=".concat(this.newURLEncodeString(channel));

			this.first_open = appName.concat("_first_open");
			this.last_open = appName.concat("_last_open");
			this.open_index = appName.concat("_open_index");
			this.today_index = appName.concat("_today_index");
			this.last_city = "last_city";
			this.shortuuid_str = "short_uuid";

			// Device details are read once per init and reused by every event built afterwards.
			brandString = getDeviceBrand();
			modelString = getDeviceModel();
			newModelString = brandString + "/" + modelString;

			versionString = getDeviceOSVersion();
			displayString = getDisplayMetrics(context);
			networkTypeString = getNetworkType(context);
			version_nameString = getVersionName(context);
			
			// An 8-character id is created once and persisted, so it stays the same across
			// launches.
			shortUUID = this._getValue(shortuuid_str);
			if (shortUUID == null) {
				shortUUID = this.createShortUUID(8);
				this._setValue(shortuuid_str, shortUUID);
			}
			// The value read here is discarded.
			_getValue(last_city);

			String firstOpenString = _getValue(first_open);

			// No first_open means a new user: _newUserTrack seeds the counters, and the other
			// events use the default indexes of 1.
			if (firstOpenString == null) {
				/*
				 * track new user
				 */
				_newUserTrack(context, appName);

				/*
				 * track new current
				 */
				_currentTrack(context, appName);

				/*
				 * track new session
				 */
				_sessionTrack(context, appName, 1, 1);

				/*
				 * track new week month year statics
				 */
				_yearTrack(context, appName);
				_monthTrack(context, appName);
				_weekTrack(context, appName);
			} else {

				String lastOpenString = _getValue(last_open);
				String openIndexString = _getValue(open_index);
				String todayIndexString = _getValue(today_index);

				// A missing or non-numeric stored counter throws here, and the outer catch then
				// skips the rest of the method, including _save.
				Integer openIndex = Integer.valueOf(openIndexString);
				Integer todayIndex = Integer.valueOf(todayIndexString);
				openIndex += 1;

				Long firstOpen = Long.valueOf(firstOpenString);
				Long lastOpen = Long.valueOf(lastOpenString);
				// Days are whole UTC days from integer division by 86400000; for example, first
				// open on day 19000 and now on day 19002 give day_index 3, and a clock set before
				// the first open gives 1.
				Long now = Long.valueOf(System.currentTimeMillis());

				/*
				 * date change
				 */
				day_index = now < firstOpen ? 1: (int) (now / 86400000 - firstOpen / 86400000 + 1);

				/*
				 * week month year change
				 */
				_trackWeekMonthYearData(context, appName,channel,firstOpen,lastOpen, now);

				// A launch on the same UTC day as the last one adds to the daily count. Otherwise
				// the count restarts at 1, a current event is sent, and a long enough absence also
				// sends a return event.
				if (now / 86400000 == lastOpen / 86400000) {

					/*
					 * today change
					 */
					todayIndex += 1;
					if (todayIndex == ACTIVE_USER_OPEN_COUNT) {
						_activeTrack(context, appName);
					}
				} else {
					todayIndex = 1;
					
					/*
					 * today current change
					 */
					_currentTrack(context, appName);
					
					/*
					 * return track
					 */
					int difDay = now < lastOpen ? 1: (int) (now / 86400000 - lastOpen / 86400000 + 1);
					// Example: last open on day 100 and now on day 113 give difDay 14, which
					// triggers the return event.
					if (difDay >= RETURN_USER_INTERVAL) {
						_returnTrack(context, appName);
					}
				}

				/*
				 * day session props change
				 */
				_sessionTrack(context, appName, openIndex, todayIndex);

				// first_open is rewritten unchanged and last_open moves to now, so the next launch
				// measures its gaps from this one.
				_setValue(first_open, firstOpenString);
				_setValue(last_open, String.valueOf(now));
				_setValue(open_index, String.valueOf(openIndex));
				_setValue(today_index, String.valueOf(todayIndex));

				// The city is read and written back unchanged; nothing here sets it.
				String city = _getValue(last_city);
				if (city != null) {
					_setValue(last_city, city);
				}
			}

			// Persists every value written above in one step at the end.
			_save();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Builds year, month and week indexes relative to the first open using local calendar fields,
	 * and counts how many of each boundary were crossed since the last open to decide which period
	 * events to send.
	 */
	private void _trackWeekMonthYearData(Context context, String appName,String channel,Long firstOpen,Long lastOpen,Long now) {
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(firstOpen);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(lastOpen);
		Calendar _now = Calendar.getInstance();
		_now.setTimeInMillis(now);

		
		Integer f_year = first.get(Calendar.YEAR);
		Integer l_year = last.get(Calendar.YEAR);
		Integer n_year = _now.get(Calendar.YEAR);

		Integer f_month = first.get(Calendar.MONTH);
		Integer l_month = last.get(Calendar.MONTH);
		Integer n_month = _now.get(Calendar.MONTH);

		// Calendar years between the last open and now; any non-zero value sends a year event.
		Integer difYea = n_year - l_year;
		year_index = n_year - f_year + 1;

		// Months crossed since the last open; for example, last open in December (11) and now in
		// January of the next year (0) give 0 + 12 - 11 = 1.
		Integer difMon = (n_month + difYea * 12 - l_month);
		// Example: first open in March (2) and now in February of the next year (1) give 12 + 1 -
		// 2 + 1 = 12.
		month_index = (n_year - f_year) * 12 + n_month - f_month + 1;

		// DAY_OF_WEEK - 1 is 0 for Sunday, so subtracting it from a day number gives the Sunday
		// that starts that week.
		Integer f_dweek = first.get(Calendar.DAY_OF_WEEK) - 1;
		Integer l_dweek = last.get(Calendar.DAY_OF_WEEK) - 1;

		// Weeks are counted from the Sunday of the last open's week; for example, a Wednesday last
		// open on day 100 (start day 97) and now on day 104 give (104 - 97) / 7 = 1.
		Integer difWee = (int) (now / 86400000 - (lastOpen / 86400000 - l_dweek)) / 7;
		Integer firstWeek = (int) (now / 86400000 - (firstOpen / 86400000 - f_dweek)) / 7 + 1;
		week_index = firstWeek;

		Boolean isFirst = false;
		// A missing version key marks the first launch of an existing user under this version, so
		// all three period events are sent; the key is saved at once so this happens only once.
		if (_getValue(track_sdk_version) == null) {
			isFirst = true;
			this._setValue(track_sdk_version, DSTRACKVERSION_STRING);
			this._save();
		}

		if (isFirst) {
			_yearTrack(context, appName);
			_monthTrack(context, appName);
			_weekTrack(context, appName);
		} else {
			if (difYea != 0) {
				_yearTrack(context, appName);
			}
			if (difMon != 0) {
				_monthTrack(context, appName);
			}
			if (difWee != 0) {
				_weekTrack(context, appName);
			}
		}
	}

	/**
	 * Sends the new-user event, then seeds both timestamps, both counters and the version key; the
	 * two timestamps come from separate clock reads and may differ slightly.
	 */
	private void _newUserTrack(Context context, String appName) {
		String eventString = appName;
		eventString = eventString.concat("_new").concat(":");
		eventString = eventString.concat("uuid=").concat(shortUUID);
		eventString = eventString.concat(",device_model=").concat(
				this.newURLEncodeString(newModelString));
		eventString = eventString.concat(",os_ver=").concat(
				this.newURLEncodeString(versionString));
		eventString = eventString.concat(",display=").concat(
				this.newURLEncodeString(displayString));

		// Lifecycle events pass false, so they never enter the e_path history.
		_trackEvent(eventString, false);
		_setValue(first_open,String.format("%d", System.currentTimeMillis()));
		_setValue(last_open,String.format("%d", System.currentTimeMillis()));
		_setValue(open_index, "1");
		_setValue(today_index, "1");
		_setValue(track_sdk_version, DSTRACKVERSION_STRING);
	}

	/**
	 * Reports the open counts passed in together with the current day_index; city is added only
	 * when one is stored.
	 */
	private void _sessionTrack(Context context, String appName,Integer opIndex, Integer toIndex) {
		String eventString = appName;
		eventString = eventString.concat("_session").concat(":");
		eventString = eventString.concat("open_index=").concat(String.valueOf(opIndex));
		eventString = eventString.concat(",today_index=").concat(String.valueOf(toIndex));
		eventString = eventString.concat(",day_index=").concat(String.valueOf(this.day_index));
		eventString = eventString.concat(",uuid=").concat(this.shortUUID);
		eventString = eventString.concat(",network=").concat(this.newURLEncodeString(networkTypeString));

		String city = this._getValue(last_city);
		if(city!=null){
			eventString = eventString.concat(",city=").concat(this.newURLEncodeString(city));
		}

		_trackEvent(eventString, false);
	}

	/**
	 * long_uuid joins the device-derived UUID and the short id with ":", and is URL-encoded
	 * because the values use ":" and "," as delimiters.
	 */
	private void _currentTrack(Context context, String appName) {
		String eventString = appName;
		eventString = eventString.concat("_current").concat(":");
		eventString = eventString.concat("day_index=").concat(String.valueOf(this.day_index));
		eventString = eventString.concat(",week_index=").concat(String.valueOf(this.week_index));
		eventString = eventString.concat(",month_index=").concat(String.valueOf(this.month_index));

		String city = this._getValue(last_city);
		if(city!=null){
			eventString = eventString.concat(",city=").concat(this.newURLEncodeString(city));
		}
		
		if(version_nameString!=null){
			eventString = eventString.concat(",ver=").concat(this.newURLEncodeString(version_nameString));
		}
		
		String longUUID = this.getUUID(context);
		String fullUUID = longUUID.concat(":").concat(shortUUID);
		eventString = eventString.concat(",long_uuid=").concat(this.newURLEncodeString(fullUUID));
		eventString = eventString.concat(",uuid=").concat(shortUUID);

		_trackEvent(eventString, false);
	}

	/**
	 * Sent by initAppTrack only when the same-day open count reaches ACTIVE_USER_OPEN_COUNT.
	 */
	private void _activeTrack(Context context, String appName) {
		String eventString = appName;
		eventString = eventString.concat("_active").concat(":");
		eventString = eventString.concat("day_index=").concat(String.valueOf(day_index));
		eventString = eventString.concat(",uuid=").concat(shortUUID);

		_trackEvent(eventString, false);
	}

	/**
	 * Carries only the short id; initAppTrack decides when a gap counts as a return.
	 */
	private void _returnTrack(Context context, String appName) {
		String eventString = appName;
		eventString = eventString.concat("_return").concat(":");
		eventString = eventString.concat("uuid=").concat(shortUUID);

		_trackEvent(eventString, false);
	}

	/**
	 * week_index comes from _trackWeekMonthYearData, or stays at 1 on a first launch.
	 */
	private void _weekTrack(Context context, String appName) {
		String eventString = appName;
		eventString = eventString.concat("_week").concat(":");
		eventString = eventString.concat("week_index=").concat(String.valueOf(week_index));
		eventString = eventString.concat(",day_index=").concat(String.valueOf(day_index));
		eventString = eventString.concat(",uuid=").concat(shortUUID);

		_trackEvent(eventString, false);
	}

	/**
	 * Like the week event but with month_index.
	 */
	private void _monthTrack(Context context, String appName) {
		String eventString = appName;
		eventString = eventString.concat("_month").concat(":");
		eventString = eventString.concat("month_index=").concat(String.valueOf(month_index));
		eventString = eventString.concat(",day_index=").concat(String.valueOf(day_index));
		eventString = eventString.concat(",uuid=").concat(shortUUID);

		_trackEvent(eventString, false);
	}

	/**
	 * Like the week event but with year_index.
	 */
	private void _yearTrack(Context context, String appName) {
		String eventString = appName;
		eventString = eventString.concat("_year").concat(":");

		eventString = eventString.concat("year_index=").concat(String.valueOf(year_index));
		eventString = eventString.concat(",day_index=").concat(String.valueOf(day_index));
		eventString = eventString.concat(",uuid=").concat(shortUUID);

		_trackEvent(eventString, false);
	}

	/**
	 * Reopens preferences as init does, because the end call may be the first call after a process
	 * restart.
	 */
	private void _endAppTrack(Context context, String appName) {
		if (context == null || appName == null)
			return;

		if(this.prefernecces == null){
			this.prefernecces = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		this.canReadWriteSDCard = this.canReadWriteSDCard(context);
		String eventString = appName.concat("_end");
		// Must match the key built in initAppTrack so that the stored last-open time is found.
		String lastOpenString = appName.concat("_last_open");
		long interval = 0;
		try {
			Long lastOpen = Long.valueOf(_getValue(lastOpenString));
			// Session length rounded up to the next 15 seconds, always adding one step: 40 s gives
			// (2 + 1) * 15 = 45, and exactly 30 s also gives 45. A missing timestamp throws,
			// leaving interval at 0.
			interval = ((System.currentTimeMillis() - lastOpen) / 1000 / 15 + 1) * 15;
		} catch (Exception exception) {
		}

		try {
			String endString = eventString.concat(":");
			endString = endString.concat("interval=").concat(String.valueOf(interval));
			endString = endString.concat(",total_event=").concat(String.valueOf(_totalEventCount));
			endString = endString.concat(",e_path=").concat(getHistoryString());
			endString = endString.concat(",day_index=").concat(String.valueOf(day_index));
			endString = endString.concat(",uuid=").concat(shortUUID);

			_trackEvent(endString, false);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Passes true, so the payment name joins the history; e_path shows only the events before it.
	 */
	private void _trackPayment(String eventName, String amount) {
		String eventString = eventName.concat("_pay").concat(":");
		eventString = eventString.concat("amount=").concat(this.newURLEncodeString(amount));
		eventString = eventString.concat(",e_path=").concat(getHistoryString());
		eventString = eventString.concat(",day_index=").concat(String.valueOf(day_index));
		eventString = eventString.concat(",uuid=").concat(shortUUID);

		_trackEvent(eventString, true);
	}

	/**
	 * Each parameter becomes encoded key=value in HashMap iteration order, followed by the
	 * history, day index and id; a null or empty map falls back to the plain form.
	 */
	private void _trackEvent(String eventName, HashMap<String, String> params) {
		try {
			if (params == null || params.isEmpty()) {
				_trackEvent(eventName);
				return;
			}

			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			List<String> paramsList = new ArrayList<String>();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				paramsList.add(this.newURLEncodeString(pairs.getKey()).concat("=").concat(this.newURLEncodeString(pairs.getValue())));
			}

			paramsList.add("e_path=".concat(getHistoryString()));
			paramsList.add("day_index=".concat(String.valueOf(day_index)));
			paramsList.add("uuid=".concat(shortUUID));

			String paramsString = join(paramsList, ",");

			_trackEvent(eventName.concat(":").concat(paramsString), true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Adds the standard fields after ":" so that every user event has the same name:fields shape.
	 */
	private void _trackEvent(String eventName) {
		String append = ":e_path=".concat(getHistoryString());
		append = append.concat(",day_index=").concat(String.valueOf(day_index));
		append = append.concat(",uuid=").concat(shortUUID);
		String eventString = eventName.concat(append);

		_trackEvent(eventString, true);
	}

	/**
	 * Central enqueue: appends channel and version, logs the event, queues it, optionally records
	 * it in the history, then restarts the post timer. Example: with a 1000 ms delay, events at 0
	 * and 600 ms lead to one post at about 1600 ms holding both.
	 */
	private void _trackEvent(String eventName, Boolean addEvent) {
		try {
			String event = eventName.concat(",").concat(channelString);
			if(version_nameString!=null){
				event = event.concat(",ver=").concat(this.newURLEncodeString(version_nameString));
			}
			
			try {
				// The value read here is discarded.
				_getValue("last_city");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.i("System.track", event);
			// Locked because postData takes and clears this list on the Timer thread.
			synchronized (_eventList) {
				_eventList.add(event);
			}
			if (addEvent)
				_addEventKey(event);

			// -- Task work --
			if (task != null) {
				task.cancel();
			}
			// A cancelled TimerTask cannot be scheduled again, so each event creates a fresh one,
			// which pushes the post back by the full delay.
			task = new myTask();
			timer.schedule(task, _delay);
		} catch (Exception exception) {
			Log.w("System.track", "Error in post data.");
		}
	}

	/**
	 * Records only the part before the first ":". A name equal to the last entry is skipped, and
	 * trimming runs before that check, so a repeated name on a full history still drops the oldest
	 * entry.
	 */
	private void _addEventKey(String eventName) {
		if (eventName == null || eventName.length() == 0){
			return;
		}
		while (_eventHistory.size() >= MAX_EVENT_HISTORY_COUNT)
			_eventHistory.remove(0);
		// Example: [start, A] plus "A:..." stays the same, while "B:..." gives [start, A, B] and
		// adds 1 to the count.
		if (_eventHistory.size() == 0)
			_eventHistory.add("start");

		String[] components = eventName.split(":");
		if (components.length > 0) {
			if (!_eventHistory.get(_eventHistory.size() - 1).equals(
					components[0])) {
				_eventHistory.add(components[0]);
				_totalEventCount += 1;
			}
		}
	}

	/**
	 * Joined with "/" and then URL-encoded, so the separators are sent as %2F.
	 */
	private String getHistoryString() {
		if (_eventHistory.size() == 0) {
			_eventHistory.add("start");
		}

		return this.newURLEncodeString(join(_eventHistory, "/"));
	}

	/**
	 * Negative values become 0, which schedules the post right away.
	 */
	private void _setDelayPostTime(long delay) {
		this._delay = Math.max(delay, 0);
	}

	/**
	 * Takes a copy of the queue and clears it under the lock, so events queued during the request
	 * wait for a later post; the batch goes out as form field "e", joined with ";".
	 */
	private void postData() {
		String urlString = String.format("%s://%s/%s", CONTYPE_STRING,
				DOMAIN_STRING, POST_METHOD_STRING);
		HttpPost post = new HttpPost(urlString);
		List<NameValuePair> postPairs = new ArrayList<NameValuePair>();
		List<String> batch;
		synchronized (_eventList) {
			batch = new ArrayList<String>(_eventList);
			_eventList.clear();
		}
		String events = join(batch, DEFAULT_JOIN_SEPARATOR);
		postPairs.add(new BasicNameValuePair("e", events));
		boolean sent = false;

		try {
			post.setEntity(new UrlEncodedFormEntity(postPairs,
					HTTP.UTF_8));
			HttpResponse resp = new DefaultHttpClient().execute(post);
			// Only status 200 counts as accepted; any other status or an exception keeps sent
			// false.
			if (resp.getStatusLine().getStatusCode() == 200) {
				sent = true;
				String body = EntityUtils.toString(resp.getEntity());

				System.out.println(body);
			} else {
				System.out.println("error code: "
						+ resp.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		if (!sent) {
			// a batch the server did not take goes back in front of the queue for the next post
			synchronized (_eventList) {
				// Putting the batch back at index 0 keeps it ahead of newer events; it is only
				// retried when the next tracked event schedules another post.
				_eventList.addAll(0, batch);
			}
		}
	}

	/**
	 * Runs on the Timer thread and swallows every exception, because an uncaught exception would
	 * end that thread and every later schedule call would fail.
	 */
	private class myTask extends TimerTask {
		@Override
		public void run() {
			try {
				postData();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The external store is used only when the write permission is granted and the storage is
	 * mounted.
	 */
	private boolean canReadWriteSDCard(Context context) {
		boolean result = checkPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		result = result && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		return result;
	}

	/**
	 * Asks the package manager about this app's own package; the permission is passed in by the
	 * caller.
	 */
	private boolean checkPermission(Context context, String permissionName) {
		PackageManager pm = context.getPackageManager();
		int result = pm.checkPermission(permissionName,context.getPackageName());
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Read from Build; "Unknown" is used only if reading it throws.
	 */
	private String getDeviceModel() {
		try {
			return android.os.Build.MODEL;
		} catch (Exception exception) {
		}

		return "Unknown";
	}

	private String getDeviceBrand() {
		try {
			return android.os.Build.BRAND;
		} catch (Exception exception) {
		}

		return "Unknown";
	}

	private String getDeviceOSVersion() {
		try {
			return android.os.Build.VERSION.RELEASE;
		} catch (Exception exception) {
		}

		return "Unknown";
	}

	/**
	 * Formats the default display's pixel size as width x height, for example "1080x1920"; any
	 * failure gives "Unknown".
	 */
	private String getDisplayMetrics(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);

			int devicePixelWidth = dm.widthPixels;
			int devicePixelHeight = dm.heightPixels;

			return "" + devicePixelWidth + "x" + devicePixelHeight;
		}catch(Exception e){
			e.printStackTrace();
		}

		return "Unknown";		
	}

	/**
	 * Returns the network type name, or the subtype name on mobile data. With no active network,
	 * getType throws and the result is "Unknown".
	 */
	private String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			String _result ="";
			
			if(networkInfo!=null){
				_result = networkInfo.getTypeName();
			}
			
			if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				  _result = networkInfo.getSubtypeName(); 
			}
			return _result;			
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return "Unknown";
	}
	
	/**
	 * Returns this package's version name, or "" when it has none.
	 */
	private String getVersionName(Context context){
		PackageManager _pm = context.getPackageManager();
		PackageInfo _pi = null;
		try {
			_pi = _pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String _result =  _pi.versionName;
		return _result==null?"":_result;
	}

	/**
	 * Each character is drawn with java.util.Random from 62 letters and digits, so 8 characters
	 * give 62^8 possible values.
	 */
	private String createShortUUID(Integer len) {
		String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		char[] password = new char[len];
		Random r = new Random();
		for (int x = 0; x < len; x++)
			password[x] = chars.charAt(r.nextInt(chars.length()));
		return String.valueOf(password);
	}

	/**
	 * Builds a UUID from string hash codes: the Android ID fills the high half, and the device id
	 * and SIM serial fill the low half. Without READ_PHONE_STATE both of those are "", whose hash
	 * is 0; any failure returns "".
	 */
	private String getUUID(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String tmDevice = "";
			String tmSerial = "";

			if (this.checkPermission(context,Manifest.permission.READ_PHONE_STATE)) {
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
			}

			String androidId = ""
					+ android.provider.Settings.Secure.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);

			UUID deviceUuid = new UUID(androidId.hashCode(),
					(long) tmDevice.hashCode() << 32 | tmSerial.hashCode());
			String deviceId = deviceUuid.toString();

			return deviceId;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return "";
	}

	// ------------------------------------------------------------------------
	//
	// util actions
	//
	// ------------------------------------------------------------------------
	private String newURLEncodeString(String input) {
		// Form-encodes as UTF-8, so spaces become "+" and ":" "," "/" are escaped. A null input
		// throws inside encode and comes back as "".
		try {
			return java.net.URLEncoder.encode(input, "UTF-8");
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return input == null ? "" : input;
	}

	/**
	 * Returns "" for a null or empty list and falls back to ";" for a null separator; no separator
	 * is added after the last item.
	 */
	private static String join(List<String> list, String separator) {
		if (list == null || list.size() == 0){
			return "";
		}

		if (separator == null)
			separator = DEFAULT_JOIN_SEPARATOR;

		StringBuilder buffer = new StringBuilder();

		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i));
			if (i != (list.size() - 1))
				buffer.append(separator);
		}

		return buffer.toString();
	}

}
