/*
 * Schedules and cancels timed broadcasts for three kinds of task: fixed, repeating with a start
 * and end date, and one-off. Each set method takes the next ID from the static counter and has a
 * wrap method build a broadcast PendingIntent with that ID as request code. It then saves the ID
 * in the alarmContent preferences, under a key made from the task's arguments, and passes the task
 * to setAlarm. Each cancel method rebuilds the key from the same arguments, reads the ID back,
 * rebuilds a matching PendingIntent and cancels it. Wrap methods leave their result in shared
 * fields, so each must run right before the AlarmManager call that uses it.
 */
package com.dalretra.mdm.callback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.webkit.WebView;

import com.dalretra.mdm.component.PreferenceHelper;
import com.dalretra.mdm.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 闹钟功能的切入点，负责定时某操作的调度信息的封装及其响应
 *
 */
public class AlarmCallback extends BaseCallback {

    private static final String TAG = AlarmCallback.class.getSimpleName();

    // 设置闹铃唯一ID
    private static int count = 0;

    private AlarmManager mAlarmManager = null;
    private PendingIntent mPendingIntent = null;
    private Intent mIntent = null;

    /**
     * Maps each argument key to the request-code ID it was scheduled with; it outlives the
     * process, which the constructor's scan and the cancel methods depend on.
     */
    private SharedPreferences mAlarmPreferences;

    public AlarmCallback(Context context, WebView webview) {
        super(context, webview);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmPreferences = context.getSharedPreferences("alarmContent", Context.MODE_PRIVATE);
        // after a process restart go on from the highest stored ID, so no scheduled alarm is replaced
        for (Object id : mAlarmPreferences.getAll().values()) {
            // count is static, so every instance shares it; taking the max only raises it, never
            // lowers it.
            count = Math.max(count, (Integer) id);
        }
    }

    /**
     * 设置定时任务
     *
     * @param type 不同的类型
     *  AlarmManager.ELAPSED_REALTIME： 闹钟在手机睡眠状态下不可用，该状态下闹钟使用相对时间(相对于系统启动开始)，状态值为3；
     AlarmManager.ELAPSED_REALTIME_WAKEUP：闹钟在睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟也使用相对时间，状态值为2；
     AlarmManager.RTC：闹钟在睡眠状态下不可用，该状态下闹钟使用绝对时间，即当前系统时间，状态值为1；
     AlarmManager.RTC_WAKEUP ： 表示闹钟在睡眠状态下会唤醒系统并执行提示功能,该状态下闹钟使用绝对时间，状态值为0；
     * @param startExecTime 开始执行的时间 yyyy-MM-dd HH:mm:ss
     * @param intervalTime 周期时间，为0为一次性闹钟
     */
    public void setFixedTime(final int opCode, final int type, final String startExecTime, final long intervalTime) {
        // The increment happens before wrapping, so the PendingIntent and the stored value both
        // use the new ID. Example: opCode 7, type 0 and interval 60000 are stored under the key
        // 7_0_<startExecTime>_60000.
        wrapFixedIntent(++count, opCode, type, startExecTime, intervalTime);
        PreferenceHelper.putInt(mAlarmPreferences, String.valueOf(opCode) + "_" + type + "_"
                            + startExecTime + "_" + intervalTime, count);
        setAlarm(type, startExecTime, intervalTime);
    }

    /**
     * 取消定时任务设置
     *
     * @param opCode
     * @param type
     * @param startExecTime
     * @param intervalTime
     */
    public void cancelFixedTime(final int opCode, final int type, final String startExecTime,
                                final long intervalTime) {
        // The arguments must match the ones given to setFixedTime exactly, including the time
        // string, or a different key is read.
        wrapFixedIntent(PreferenceHelper.getInt(mAlarmPreferences,
                String.valueOf(opCode) + "_" + type + "_" + startExecTime + "_" + intervalTime),
                opCode, type, startExecTime, intervalTime);

        // 取消闹铃
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * 包装AlarmManager intent
     *
     * @param type
     * @param startExecTime
     * @param intervalTime
     */
    private void wrapFixedIntent(final int uniqueAlarmID, final int opCode, final int type,
                                 final String startExecTime, final long intervalTime) {
        // All three wrap methods use this same action; PendingIntents with the same action are
        // told apart by request code, not by extras, so the ID is what keeps separate alarms from
        // replacing one another.
        mIntent = new Intent("com.tmeobi.mdm.set_alarm_time");

        mIntent.putExtra("opCode", opCode);
        mIntent.putExtra("type", type);
        mIntent.putExtra("startExecTime", startExecTime);
        mIntent.putExtra("intervalTime", intervalTime);
        // alarmType tells the receiver the task kind: 0 here, 1 for repeating, 2 for one-off.
        mIntent.putExtra("alarmType", 0);

        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same ID take these extras
        // instead of keeping the old ones.
        mPendingIntent = PendingIntent.getBroadcast(context, uniqueAlarmID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 设置周期定时任务
     *
     * @param opCode 定时任务的操作码
     * @param type 闹钟类型
     * @param startExecTime 开始时间，yyyy-MM-dd HH:mm:ss格式
     * @param intervalTime 间隔时间
     * @param startDate 始点日期
     * @param endDate 终点日期
     */
    public void setRepeat(final int opCode, final int type, final String startExecTime, final long intervalTime,
                          final String startDate, final String endDate) {
        // Same order as setFixedTime, but the key also carries the start and end dates, so a fixed
        // task and a repeating task with equal leading arguments still get distinct keys.
        wrapRepeatIntent(++count, opCode, type, startExecTime, intervalTime, startDate, endDate);
        PreferenceHelper.putInt(mAlarmPreferences, String.valueOf(opCode) + "_" + type + "_"
                + startExecTime + "_" + intervalTime + "_" + startDate + "_" + endDate, count);
        setAlarm(type, startExecTime, intervalTime);
    }

    /**
     * 取消周期定时任务
     *
     * @param opCode
     * @param type
     * @param startExecTime
     * @param intervalTime
     * @param startDate
     * @param endDate
     */
    public void cancelRepeat(final int opCode, final int type, final String startExecTime, final long intervalTime,
                             final String startDate, final String endDate) {
        // Rebuilds the PendingIntent under the stored ID; cancel matches on that ID and the
        // action, so the extras do not decide which alarm is removed.
        wrapRepeatIntent(PreferenceHelper.getInt(mAlarmPreferences,
                String.valueOf(opCode) + "_" + type + "_" + startExecTime + "_" + intervalTime + "_" + startDate + "_"
                        + endDate),
                opCode, type, startExecTime, intervalTime, startDate, endDate);

        // 取消定时
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * 包装AlarmIntent
     *
     * @param uniqueAlarmID
     * @param opCode
     * @param type
     * @param startExecTime
     * @param intervalTime
     * @param startDate
     * @param endDate
     */
    private void wrapRepeatIntent(final int uniqueAlarmID, final int opCode, final int type, final String startExecTime,
                                  final long intervalTime, final String startDate, final String endDate) {
        mIntent = new Intent("com.tmeobi.mdm.set_alarm_time");
        mIntent.putExtra("opCode", opCode);
        mIntent.putExtra("type", type);
        mIntent.putExtra("startExecTime", startExecTime);
        mIntent.putExtra("intervalTime", intervalTime);

        mIntent.putExtra("alarmType", 1);
        // The date range travels only as extras; setAlarm never receives endDate, so AlarmManager
        // itself does not stop the repeat at endDate.
        mIntent.putExtra("startTime", startDate);
        mIntent.putExtra("endTime", endDate);

        mPendingIntent = PendingIntent.getBroadcast(context, uniqueAlarmID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 设置一次性任务
     *
     * @param opCode
     * @param type
     * @param startExecTime
     */
    public void setUnique(final int opCode, final int type, final String startExecTime) {
        wrapUnique(++count, opCode, type, startExecTime);
        PreferenceHelper.putInt(mAlarmPreferences, String.valueOf(opCode) + "_" + type + "_"
                + startExecTime, count);
        // An interval of 0 makes setAlarm use a single set call instead of setRepeating.
        setAlarm(type, startExecTime, 0);
    }

    /**
     * 取消一次性任务
     *
     * @param opCode
     * @param type
     * @param startExecTime
     */
    public void cancelUnique(final int opCode, final int type, final String startExecTime) {
        wrapUnique(PreferenceHelper.getInt(mAlarmPreferences, String.valueOf(opCode)
                + "_" + type + "_" + startExecTime), opCode, type, startExecTime);

        // 取消定时
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * 封装单次定时任务的Intent
     *
     * @param uniqueAlarmID
     * @param opCode
     * @param type
     * @param startExecTime
     */
    private void wrapUnique(final int uniqueAlarmID, final int opCode, final int type, final String startExecTime) {
        mIntent = new Intent("com.tmeobi.mdm.set_alarm_time");

        mIntent.putExtra("opCode", opCode);
        mIntent.putExtra("type", type);
        // One-off tasks get no intervalTime extra.
        mIntent.putExtra("alarmType", 2);
        mIntent.putExtra("startExecTime", startExecTime);

        mPendingIntent = PendingIntent.getBroadcast(context, uniqueAlarmID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 设置系统定时闹钟任务
     *
     * @param type 系统定时闹钟的类型，分绝对和相对
     * @param startExecTime 开始时间
     * @param intervalTime 间隔时间
     */
    private void setAlarm(final int type, final String startExecTime, final long intervalTime) {
        Date standardDate = null;
        try {
            // The start time must match this pattern exactly; on a parse failure the method logs
            // and returns, so no alarm is set, though the caller has already stored the ID.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            standardDate = sdf.parse(startExecTime);
        } catch (ParseException e) {
            standardDate = Calendar.getInstance().getTime();
            LogUtil.e(TAG, "解析时间出现错误, " + e.getMessage());
            return;
        }

        // ELAPSED_REALTIME types count from boot
        long triggerAtMillis = standardDate.getTime();
        if (type == AlarmManager.ELAPSED_REALTIME_WAKEUP || type == AlarmManager.ELAPSED_REALTIME) {
            // Converts a wall-clock time into the boot-relative clock by keeping the same distance
            // from now. Example: a start 60000 ms after currentTimeMillis, with elapsedRealtime at
            // 5000000, gives a trigger of 5060000. RTC types use the parsed millis as they are.
            triggerAtMillis = SystemClock.elapsedRealtime() + (triggerAtMillis - System.currentTimeMillis());
        }
        // 定时闹铃
        if (intervalTime != 0) {
            // intervalTime is passed straight to AlarmManager, so it is read as milliseconds.
            mAlarmManager.setRepeating(type, triggerAtMillis, intervalTime, mPendingIntent);
        } else {
            mAlarmManager.set(type, triggerAtMillis, mPendingIntent);
        }
    }
}
