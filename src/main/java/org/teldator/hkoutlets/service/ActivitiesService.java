/*
 * Posts activity reminder notifications at the minute each stored notice is due. onCreate reads
 * the reminder switch and the daily time window from ConfigDao, loads pending notices into the
 * static noticeList after expired ones are removed, and starts a thread that polls every SLEEP. A
 * notice that fires is posted, deleted through ActiveNoticeDAO and dropped from noticeList, so it
 * is shown once. onDestroy stops the loop and cancels the notifications counted by NUM.
 */
package org.teldator.hkoutlets.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.dao.ActiveNoticeDAO;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.entity.ActiveNotice;

public class ActivitiesService extends Service {

	/**
	 * Loop condition for the polling thread; onDestroy clears it so the thread leaves after its
	 * current pass.
	 */
	boolean flag = true;
	NotificationManager nm;
	/**
	 * Ten seconds, shorter than a minute, so each minute-precision notice time is checked several
	 * times within its minute.
	 */
	final public static long SLEEP = 10 * 1000;
	ConfigDao dao;
	// 提醒起始时间
	public static long beginTime;
	/**
	 * Window end in time-of-day milliseconds, like beginTime; both are read from stored settings
	 * in onCreate.
	 */
	public static long endTime;
	// 通知数据库
	ActiveNoticeDAO noticeDao = null;
	// 当前时间
	public static List<ActiveNotice> noticeList = null;
	// 通知的数量
	public static int NUM = 0;
	/** Reminder notification ids start here, apart from MyService's pushes, which start at 0. */
	static final int ID_BASE = 1000;
	// 日期格式转化
	SimpleDateFormat simpNotice = new SimpleDateFormat("MM-dd HH:mm");
	// 时间格式
	SimpleDateFormat simp = new SimpleDateFormat("HH:mm");
	// 日历
	Calendar cal = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			cal = Calendar.getInstance();
			dao = new ConfigDao(this);
			if (dao != null) {
				// The switch is read once here, so a changed setting takes effect only when the
				// service is created again.
				final String isStart = dao.get("startRemind");
				// If either stored time is not a number, parseLong throws and the outer catch
				// leaves the service with no polling thread.
				beginTime = Long.parseLong(dao.get("beginTime"));
				endTime = Long.parseLong(dao.get("endTime"));

				try {
					// A failure here is ignored; the loop then uses whatever noticeList holds and
					// skips it when null or empty.
					noticeDao = new ActiveNoticeDAO(this);
					// 删除过期的提醒; deleteOut also drops them from noticeList, so it is read first
					noticeList = noticeDao.getAll();
					noticeDao.deleteOut();
				} catch (Exception e) {
				}

				// Each pass checks the switch, the window and every pending notice; any exception
				// just adds a sleep and the loop continues.
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (flag) {
							// The window test formats now as HH:mm and parses it back, dropping
							// the date, so beginTime and endTime are compared as times of day;
							// e.g. 14:05 passes a 09:00–18:00 window.
							try {
								// 是否开启了通知，
								if (isStart.equals("1")) {
									// 选择时间段提醒
									if (simp.parse(
											simp.format(System
													.currentTimeMillis()))
											.getTime() >= beginTime
											&& simp.parse(
													simp.format(System
															.currentTimeMillis()))
													.getTime() <= endTime) {
										if (noticeList != null
												&& noticeList.size() != 0) {
											// Iterates over a copy so a matched notice can be
											// removed from noticeList inside the loop.
											for (ActiveNotice notice : new ArrayList<ActiveNotice>(noticeList)) {

											
											System.err.println(notice.getActive());
											System.err.println("SystemTime:"+simpNotice.format(System
													.currentTimeMillis()));
											System.err.println("NoticeTime:"+simpNotice.format(Long.parseLong(notice
													.getNoticeTime()) * 1000));
												
												// getNoticeTime holds seconds, scaled to
												// milliseconds; a notice matches when both times
												// format to the same MM-dd HH:mm, so it fires only
												// if polling runs during that minute.
												if (simpNotice.format(System
														.currentTimeMillis())
														.equals(simpNotice
																.format(Long.parseLong(notice
																		.getNoticeTime()) * 1000))) {
										
													// Deleting from the database and the list right
													// after posting stops the next polls in the same
													// minute from posting it again.
													noticeNotificaction(notice);
													noticeDao.delete(
															notice.getActive(),
															notice.getCategory());
													noticeList.remove(notice);
													System.err.println("删除了1");
												}

											}
										}
									}
								}
								Thread.sleep(SLEEP);
							} catch (Exception e) {
								try {
									Thread.sleep(SLEEP);
								} catch (InterruptedException ie) {
								}
							}
						}

					}
				}).start();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// Cancels every reminder this class posted, ids ID_BASE through ID_BASE + NUM - 1.
		flag = false;
		if (nm != null) {
			for (int i = 0; i < NUM; i++) {
				nm.cancel(ID_BASE + i);
			}
		}
		System.err.println("销毁服务ActivitiesService");
		sendBroadcast(new Intent(this, ActivitiesService.class));
		super.onDestroy();
	}

	/**
	 * 发送活动提醒通知
	 */

	private void noticeNotificaction(ActiveNotice notice) {

		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, // 图标
				notice.getContent(),// 标题
				System.currentTimeMillis()); // 时间

		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// FLAG_NO_CLEAR keeps the reminder through a clear-all, while FLAG_AUTO_CANCEL still
		// removes it when tapped.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		Intent notificationIntent = new Intent(this, IntoActivity.class);
		// 任传对象组
		String[] arr = { notice.getSpecilEmporium(), notice.getEmporium(),
				notice.getActive(), notice.getCategory() };
		// IntoActivity receives the four notice fields as one String array under the key
		// ActiveNotice, in this order.
		notificationIntent.putExtra("ActiveNotice", arr);

		// 生成默认声音、震动、闪光
		notification.defaults = Notification.DEFAULT_ALL;
		notification.audioStreamType = Notification.DEFAULT_ALL;
		// 震动模式
		long[] vibrator = { 1000, 1000, 1000 };
		// Pattern in milliseconds: wait 1000, vibrate 1000, pause 1000.
		notification.vibrate = vibrator;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notice);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.content, notice.getContent());
		contentView.setTextColor(R.id.content, Color.BLACK);
		notification.contentView = contentView;

		// Request code and notification id share ID_BASE + NUM, so each reminder gets its own
		// PendingIntent and FLAG_UPDATE_CURRENT does not overwrite another reminder's extras; e.g.
		// the third reminder uses 1002.
		PendingIntent contentItent = PendingIntent.getActivity(this, ID_BASE + NUM,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentItent;

		nm.notify(ID_BASE + NUM, notification);
		// NUM is static, so it keeps counting across service instances in the same process.
		NUM++;
	}
}
