/*
 * Builds the settings screen from the R.xml.setting resource and shows several stored values as
 * the summaries of their entries. One shared click listener handles every clickable entry: it
 * selects the text in edit fields, copies contact ids to the clipboard, logs out, rates the app or
 * opens the thanks page. While the fragment is between onResume and onPause, it listens for
 * preference changes. Each change refreshes the changed entry's summary, schedules or cancels the
 * daily reminder alarm, and turns debug logging on or off.
 */
package com.echo.plank.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.util.ClipUtil;
import com.echo.plank.util.PackageManagerUtil;
import com.echo.plank.util.Util;
import com.echo.plank.view.TimePickerPreference;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.model.AccountInfo;

/**
 * 设置页面的Fragment
 */
public class SettingFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * One instance serves every clickable entry; onPreferenceClick tells the entries apart by type
     * first and then by key.
     */
    private MyPreferenceClickListener onPreferenceClickListener;

    /**
     * 系统生命周期onCreate()方法。
     * 初始化配置参数，例如，参数取值，监听器配置，摘要等。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fallback values read below only decide the summary text shown when nothing is stored
        // yet; they are never written back to the preferences.
        super.onCreate(savedInstanceState);

        // 从XML文件里加载偏好设置。
        addPreferencesFromResource(R.xml.setting);

        // The resource lookup is needed because the preference keys are string resources, and each
        // lookup must match a key used in R.xml.setting.
        final Resources res = getResources();

        // 获得偏好设置屏幕。
        PreferenceScreen prefScreen = getPreferenceScreen();
        // 获得SharedPreferences实例。
        SharedPreferences sharedPrefs = prefScreen.getSharedPreferences();

        // 设置“每个健身动作的时长”偏好的摘要。
        String kDurationPerTimeKey = res.getString(R.string.duration_per_time_key);
        // 取得“每个健身动作的时长”偏好的值。
        String durationPerTimeValue = sharedPrefs.getString(kDurationPerTimeKey, "60");
        // 设置“每个健身动作的时长”偏好的摘要。
        prefScreen.findPreference(kDurationPerTimeKey).setSummary(durationPerTimeValue);

        // 设置“每组动作间隔的时长”偏好的摘要。
        String kDurationPerResetKey = res.getString(R.string.duration_per_reset_key);
        // 取得“每组动作间隔的时长”偏好的值。
        String durationPerResetValue = sharedPrefs.getString(kDurationPerResetKey, "30");
        // 设置“每组动作间隔的时长”偏好的摘要。
        prefScreen.findPreference(kDurationPerResetKey).setSummary(durationPerResetValue);

        // 设置“每天的训练组数”偏好的摘要。
        String kTimesPerSetKey = res.getString(R.string.times_per_set_key);
        // 取得“每天的训练组数”偏好的值。
        String timesPerSetValue = sharedPrefs.getString(kTimesPerSetKey, "3");
        // 设置“每天的训练组数”偏好的摘要。
        prefScreen.findPreference(kTimesPerSetKey).setSummary(timesPerSetValue);

        // 设置“定时提醒的时间”偏好的摘要。
        String kRemindTimeKey = res.getString(R.string.remind_time_key);
        // 取得“定时提醒的时间”偏好的值。
        String remindTimeValue = sharedPrefs.getString(kRemindTimeKey, "22:00");
        // 设置“定时提醒的时间”偏好的摘要。
        prefScreen.findPreference(kRemindTimeKey).setSummary(remindTimeValue);

        // 设置“版本号”的摘要。
        String versionKey = res.getString(R.string.version_kye);
        // The installed app's version string from PackageManagerUtil becomes the summary of the
        // entry whose key is version_kye.
        String version = PackageManagerUtil.getVersion(getActivity());
        // findPreference returns null when a key is missing from the XML, so setSummary would then
        // throw NullPointerException during onCreate.
        prefScreen.findPreference(versionKey).setSummary(version);

        // 创建用于监听偏好设置对象单击事件的监听器。
        onPreferenceClickListener = new MyPreferenceClickListener();

        // The casts need these three keys to be EditTextPreference entries in the XML; any other
        // type throws ClassCastException here.
        final EditTextPreference durationPerTimePreference = (EditTextPreference) findPreference(res
                .getString(R.string.duration_per_time_key));
        // 监听器被嵌入到编辑“每个健身动作的时长”偏好的控件中。
        durationPerTimePreference.setOnPreferenceClickListener(onPreferenceClickListener);
        final EditTextPreference timesPerSetPreference = (EditTextPreference) findPreference(res
                .getString(R.string.times_per_set_key));
        // 监听器被嵌入到编辑“每天的训练组数”偏好的控件中。
        timesPerSetPreference.setOnPreferenceClickListener(onPreferenceClickListener);

        final EditTextPreference durationPerResetPreference = (EditTextPreference) findPreference(res
                .getString(R.string.duration_per_reset_key));
        // 监听器被嵌入到编辑“每组动作间隔的时长”偏好的控件中。
        durationPerResetPreference.setOnPreferenceClickListener(onPreferenceClickListener);

        // 监听器被嵌入到“QQ群”的控件中。
        Preference qqPreference = findPreference(res.getString(R.string.qq_group_key));
        // The entries below are plain Preference objects, so clicks on them reach the key checks
        // in the listener's else branch.
        qqPreference.setOnPreferenceClickListener(onPreferenceClickListener);

        // 监听器被嵌入“退出登录”的控件中。
        Preference accountPreference = findPreference(getString(R.string.account_key));
        accountPreference.setOnPreferenceClickListener(onPreferenceClickListener);

        // 监听器被嵌入“给应用评分”的控件中。
        Preference starPreference = findPreference(getString(R.string.star_key));
        starPreference.setOnPreferenceClickListener(onPreferenceClickListener);

        // 监听器被嵌入“我的微信(个人)”的控件中。
        Preference weixinPreference = findPreference(getString(R.string.weixin_key));
        weixinPreference.setOnPreferenceClickListener(onPreferenceClickListener);

        // 监听器被嵌入“健身公众号”的控件中。
        Preference weixinGzhPreference = findPreference(getString(R.string.weixin_gzh_key));
        weixinGzhPreference.setOnPreferenceClickListener(onPreferenceClickListener);

        // 监听器被嵌入“贡献者名单和感谢”的控件中。
        Preference thanksPreference = findPreference(getString(R.string.thanks_key));
        thanksPreference.setOnPreferenceClickListener(onPreferenceClickListener);
    }

    /**
     * 自定义偏好设置事件的监听器。
     */
    private class MyPreferenceClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // For edit-text entries the click only makes the dialog's field select all of its text
            // when it gains focus, so typing replaces the old number.
            if (preference instanceof EditTextPreference) {
                ((EditTextPreference) preference).getEditText().setSelectAllOnFocus(true);
            } else {
                String preferenceKey = preference.getKey();
                if (getString(R.string.qq_group_key).equals(preferenceKey)) {
                    // Copies a fixed QQ group number to the clipboard under the label "qq", then a
                    // toast tells the user it was copied.
                    ClipUtil.clip(getActivity(), "qq", "100000001");
                    Toast.makeText(getActivity(), getString(R.string.clip_qq_prompt), Toast.LENGTH_SHORT).show();
                } else if (getString(R.string.account_key).equals(preferenceKey)) { // 退出登录
                    // AccountInfo.loginOut clears the stored login, and the toast confirms the
                    // logout.
                    AccountInfo.loginOut(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                } else if (getString(R.string.star_key).equals(preferenceKey)) { // 给应用评分
                    starApp();
                } else if (getString(R.string.weixin_key).equals(preferenceKey)
                        || getString(R.string.remove_ad_key).equals(preferenceKey)) { // 我的微信(个人)
                    // The weixin and remove_ad keys both reach this branch and copy the same
                    // WeChat id.
                    ClipUtil.clip(getActivity(), "weixin", "example_wx");
                    Toast.makeText(getActivity(), getString(R.string.clip_weixin_prompt), Toast.LENGTH_SHORT).show();
                } else if (getString(R.string.weixin_gzh_key).equals(preferenceKey)) { // 健身公众号
                    ClipUtil.clip(getActivity(), "weixin_gzh", "example_gzh");
                    Toast.makeText(getActivity(), getString(R.string.clip_weixin_prompt), Toast.LENGTH_SHORT).show();
                } else if (getString(R.string.thanks_key).equals(preferenceKey)) { // 贡献者名单和感谢
                    // Opens PostActivity on the thanks post with links enabled; the extras
                    // "title", "enableLink" and "url" are read by that activity.
                    Intent intent = new Intent(getActivity(), PostActivity.class);
                    intent.putExtra("title", getString(R.string.thanks));
                    intent.putExtra("enableLink", true);
                    intent.putExtra("url", "http://plank.example/?json=get_post&post_id=1614");
                    startActivity(intent);
                }
            }
            // True is returned for every click, including keys that no branch matches.
            return true;
        }
    }

    /**
     * 启动完成后注册{@link android.content.SharedPreferences.OnSharedPreferenceChangeListener}。
     */
    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means this fragment only gets change
        // callbacks while it is in the foreground.
        super.onResume();

        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * 处理偏好设置{@link android.preference.Preference}的值发生改变时的监听事件。
     *
     * @param sharedPreferences 要监听的是SharePreference。
     * @param key               发生改变的是哪个key对应的偏好设置。
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key that is not on this screen; the resulting
        // NullPointerException from setSummary is swallowed by the same catch.
        Preference preference = getPreferenceScreen().findPreference(key);
        try { // 某些偏好设置，例如，SwitchPreference，没有此方法
            // getString throws ClassCastException when the stored value is a boolean, as it is for
            // a SwitchPreference, so the catch skips the summary update for such keys.
            preference.setSummary(sharedPreferences.getString(key, null));
        } catch (Exception e) {
        }

        // The reminder switch: on schedules the repeating alarm at the stored remind time, off
        // cancels it.
        if (preference instanceof SwitchPreference && getString(R.string.remind_enable_key).equals(key)) {
            // Turning the switch on reads the stored remind time: "22:00" splits into ["22","00"],
            // which gives hour 22 and minute 0 for setRepeatingAlarm. The time must be in
            // hour:minute form, because a value without ":" or with non-digits throws from the
            // index or from parseInt, and nothing here catches it.
            boolean isRemindEnableOn = sharedPreferences.getBoolean(key, false);
            if (isRemindEnableOn) {
                String remindTime = sharedPreferences.getString(getResources().getString(
                        R.string.remind_time_key), "22:00");
                String[] hourAndMinute = remindTime.split(":");
                int hour = Integer.parseInt(hourAndMinute[0]);
                int minute = Integer.parseInt(hourAndMinute[1]);
                Util.setRepeatingAlarm(getActivity(), hour, minute, 0, 0);
            } else {
                Util.cancelAlarm(getActivity());
            }
        }

        // A new time schedules the alarm while the reminder switch is on.
        if (preference instanceof TimePickerPreference
                && sharedPreferences.getBoolean(getString(R.string.remind_enable_key), false)) {
            // The time comes from the changed key itself. While the switch is off, nothing is
            // scheduled; the switch branch above reads the new time later when the switch is
            // turned on.
            String remindTime = sharedPreferences.getString(key, "22:00");
            String[] hourAndMinute = remindTime.split(":");
            int hour = Integer.parseInt(hourAndMinute[0]);
            int minute = Integer.parseInt(hourAndMinute[1]);
            Util.setRepeatingAlarm(getActivity(), hour, minute, 0, 0);
        }

        // The debug switch applies its new state to MyApp's debug logging at once.
        if (getString(R.string.debug_key).equals(key)) {
            MyApp.setDebugLogsEnabled(sharedPreferences.getBoolean(key, false));
        }
    }

    /**
     * 系统生命周期onPause()方法。
     * 取消注册OnSharedPreferenceChangeListener
     */
    @Override
    public void onPause() {
        super.onPause();
        // This matches the registration in onResume, so the fragment gets no change callbacks
        // while paused.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * 去Android应用市场评价一下。
     */
    private void starApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A market: URI with this app's own package name opens its listing in whichever store app
        // handles that scheme.
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no installed app handles the URI, startActivity throws ActivityNotFoundException
            // and the user sees a failure toast instead.
            Toast.makeText(getActivity(), getString(R.string.start_app_fail), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
