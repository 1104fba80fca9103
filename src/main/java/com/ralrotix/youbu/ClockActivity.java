package com.ralrotix.youbu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrotix.base.util.SaveObject;
import com.ralrotix.youbu.bean.Alarm;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 闹钟：添加、修改、开关与删除（长按）。The list is saved under AlarmReceiver.ALARM_LIST and each
 * open alarm rings AlarmReceiver every day at its time. A day's openDay entry marks a day the
 * alarm rings (AlarmReceiver skips the others): the days ticked here.
 */
public class ClockActivity extends Activity {

    private static final String[] DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private ArrayList<Alarm> alarms;
    private final ClockAdapter adapter = new ClockAdapter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        alarms = (ArrayList<Alarm>) SaveObject.qury(this, AlarmReceiver.ALARM_LIST);
        if (alarms == null) {
            alarms = new ArrayList<Alarm>();
        }
        ListView listView = (ListView) findViewById(R.id.clock_list);
        listView.setEmptyView(findViewById(R.id.clock_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(alarms.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delete(alarms.get(position));
                return true;
            }
        });
        findViewById(R.id.clock_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit(null);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the alarm's daily ring to AlarmReceiver with the type, or cancels it when closed.
     */
    public static void schedule(Context context, Alarm alarm, String type) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.ID, alarm.getId());
        intent.putExtra(AlarmReceiver.TYPE, type);
        intent.putExtra(AlarmReceiver.MSG, alarm.getMsg());
        PendingIntent pending = PendingIntent.getBroadcast(context, alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
        if (alarm.isOpen()) {
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            next.set(Calendar.MINUTE, alarm.getMinute());
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
        }
    }

    private void save(Alarm alarm) {
        SaveObject.save(alarms, this, AlarmReceiver.ALARM_LIST);
        schedule(this, alarm, AlarmReceiver.T_ALARM);
        adapter.notifyDataSetChanged();
    }

    private void delete(Alarm alarm) {
        alarms.remove(alarm);
        alarm.setOpen(false);
        save(alarm);
    }

    /**
     * The dialog for a new alarm (null) or an existing one: time, days and text.
     */
    private void edit(final Alarm old) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final TimePicker timePicker = new TimePicker(this);
        timePicker.setIs24HourView(true);
        form.addView(timePicker);
        LinearLayout days = new LinearLayout(this);
        final CheckBox[] dayBoxes = new CheckBox[7];
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = new CheckBox(this);
            dayBoxes[i].setText(DAYS[i]);
            dayBoxes[i].setChecked(old == null || old.getOpenDay()[i]);
            days.addView(dayBoxes[i]);
        }
        form.addView(days);
        final EditText msgEdit = new EditText(this);
        msgEdit.setHint("提醒文字");
        form.addView(msgEdit);
        if (old != null) {
            timePicker.setHour(old.getHour());
            timePicker.setMinute(old.getMinute());
            msgEdit.setText(old.getMsg());
        }
        new AlertDialog.Builder(this).setTitle(old == null ? "添加闹钟" : "修改闹钟").setView(form)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Alarm alarm = old;
                        if (alarm == null) {
                            alarm = new Alarm();
                            alarm.setId(Preferences.toNextAlarmId(ClockActivity.this));
                            alarm.setOpen(true);
                            alarms.add(alarm);
                        }
                        alarm.setHour(timePicker.getHour());
                        alarm.setMinute(timePicker.getMinute());
                        for (int i = 0; i < 7; i++) {
                            alarm.getOpenDay()[i] = dayBoxes[i].isChecked();
                        }
                        String msg = msgEdit.getText().toString();
                        alarm.setMsg(msg.isEmpty() ? null : msg);
                        save(alarm);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private class ClockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return alarms.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ClockActivity.this).inflate(R.layout.item_clock, parent, false);
            }
            final Alarm alarm = alarms.get(position);
            ((TextView) convertView.findViewById(R.id.clock_time)).setText(
                    String.format(Locale.CHINA, "%02d:%02d", alarm.getHour(), alarm.getMinute()));
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (alarm.getOpenDay()[i]) {
                    days.append(DAYS[i]).append(' ');
                }
            }
            ((TextView) convertView.findViewById(R.id.clock_days)).setText("星期：" + days.toString().trim());
            ((TextView) convertView.findViewById(R.id.clock_msg)).setText(alarm.getMsg());
            CompoundButton switchButton = (CompoundButton) convertView.findViewById(R.id.clock_switch);
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(alarm.isOpen());
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alarm.setOpen(isChecked);
                    save(alarm);
                }
            });
            return convertView;
        }
    }
}
