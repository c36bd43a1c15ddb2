/*
 * Receives the one-shot reminder broadcast and acts on its "type" extra. Type 0 plays the default
 * alarm sound, cancels the matching pending alarm and shows the reminder; type 1 stops the sound.
 * The MediaPlayer is static so that a stop request in a later broadcast reaches the player started
 * by an earlier one. The reminder shows as a dialog when the receiving context is an Activity, and
 * otherwise as a notification whose tap or dismissal sends the type 1 broadcast back here.
 */
package com.garvalin.maternalaid.healthprofile.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.util.JETLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 体征一次性闹铃
 */
public class RecordOneShotAlert extends BroadcastReceiver {

	private static MediaPlayer mMediaPlayer;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts with any other action, or with a type other than 0 or 1, are ignored; a
		// missing type reads as -1.
		if ("NOTICE_ALARM_COLOCK".equals(action)) {
			int type = intent.getIntExtra("type", -1);
			JETLog.d("MyVolley", "type =" + type);
			if (type == 0) {
				// 发送闹钟执行指令
				String content = intent.getStringExtra("content");
				String create_datetime = intent.getStringExtra("create_datetime");
				JETLog.d("MyVolley", "NoticeAlarm content=" + content + ",context=" + context);
				playMp3(context);
				//删除掉上次的闹钟
				Intent i = new Intent(context, RecordOneShotAlert.class);
				i.setAction("NOTICE_ALARM_COLOCK");
				i.addCategory(create_datetime);
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi);
				if (context instanceof Activity) {
					showAlarmDialog(context, content);
				} else {
					notifyAlarmMsg(context, content, create_datetime);
				}
			} else if (type == 1) {
				// 发送通知被点击指令
				if (mMediaPlayer != null) {
					try {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	private void notifyAlarmMsg(Context context, String content,
			String create_datetime) {
		// The notification id is the alarm's creation time in milliseconds, formatted to minute
		// precision. Alarms created within the same minute therefore share an id, and the later
		// notification replaces the earlier one.
		SimpleDateFormat smft = new SimpleDateFormat("yyMMddHHmm");
		int id;
		// yyMMddHHmm can exceed the int range, so parse as long and narrow
		try {
			id = (int) Long.parseLong(smft.format(new Date(Long.parseLong(create_datetime))));
		} catch (Exception e) {
			// A null or non-numeric create_datetime falls back to the current time for the id.
			id = (int) Long.parseLong(smft.format(new Date()));
			e.printStackTrace();
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = new Notification(R.mipmap.ic_launcher, content,
				System.currentTimeMillis());
		// 声音
		noti.defaults = Notification.DEFAULT_SOUND;

		Intent intent = new Intent(context, RecordOneShotAlert.class);
		intent.setAction("NOTICE_ALARM_COLOCK");
		intent.putExtra("type", 1);
		// The same type 1 intent serves as both the click target and the deleteIntent, so tapping
		// the row or swiping the notification away stops the sound.
		PendingIntent pi = PendingIntent
				.getBroadcast(context, 0, intent, 0);
		noti.contentView = new RemoteViews(context.getPackageName(), R.layout.notifycation_alarmnotice);
		noti.contentView.setTextViewText(R.id.tvcontent_notification, content);
		noti.contentView.setOnClickPendingIntent(R.id.llcontent_notification, pi);

		noti.deleteIntent = pi;
		manager.notify(id, noti);
	}

	private void showAlarmDialog(final Context context, String content) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View view = View.inflate(context, R.layout.dialog_alarmnotice, null);
		TextView tvNoticeContent = (TextView) view
				.findViewById(R.id.tvcontent_alarmnotice);
		tvNoticeContent.setText(content);
		Button btnOk = (Button) view.findViewById(R.id.btnok_alarmnotice);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();

	}

	private void playMp3(Context context) {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// Reusing one player means a new alarm first stops any sound still playing instead of
		// overlapping it.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// back to the idle state so a new data source can be set
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setDataSource(context, alert);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// When the alarm stream is muted, the player keeps its data source but is never
			// prepared or started, so nothing plays.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
