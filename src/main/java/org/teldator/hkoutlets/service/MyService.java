/*
 * Runs a daily push schedule that fetches items from a remote endpoint and shows each as a
 * notification. onCreate builds the request URL, picks the day's first reminder time, and starts a
 * thread that dispatches to postMorning or postAfternoon by that time's hour. Progress is kept
 * through ConfigDao under firstTime, an HH:mm:ss time of day, and count, the number of reminders
 * sent plus a space plus a time in milliseconds, and each pass of the loop reads them again. All
 * times are compared as times of day after an HH:mm:ss format-and-parse round trip.
 */
package org.teldator.hkoutlets.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.activities.TempActivity;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.dao.ActiveNoticeDAO;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.entity.Config;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.JiaMi;

/**
 * 推送服务
 * 
 */
public class MyService extends Service {

	NotificationManager nm;
	boolean flag = true;
	/**
	 * Pause of 10 seconds between time checks.
	 */
	final public static long SLEEP = 10 * 1000;
	/**
	 * Morning window in HH:mm:ss; the next day's first reminder is drawn at random between BEGIN
	 * and END.
	 */
	public static final String BEGIN = "7:00:00";
	public static final String END = "10:59:59";
	// 提醒间隔基数（一小时）
	long stopTime = 60 * 60 * 1000;
	public static boolean soft = false;
	// 品牌数据
	List<String[]> list;
	// 通知的数量
	public static int NUM = 0;
	// 推送接口地址
	public static String API = null;
	/**
	 * Parsing with this pattern gives a time on the epoch date, which every schedule comparison in
	 * this class relies on.
	 */
	final public static SimpleDateFormat simp = new SimpleDateFormat("HH:mm:ss");
	// 配置数据库
	ConfigDao dao;
	ActiveNoticeDAO noticeDao = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dao = new ConfigDao(this);
		// 区分是否是活动推荐
		if (dao.get("startPush").equals("1")) {
			// The query passed through JiaMi.encryptor names met:actives when startPush is "1" and
			// met:notice otherwise; both URLs are otherwise identical.
			API = "http://push.mall.example/index.php?run="
					+ new JiaMi()
							.encryptor("apk:"
									+ App.app.apk
									+ ",scrsize:"
									+ IntoActivity.getPx()
									+ ",app:api,act:attention,met:actives,tseid:"
									+ App.app.tseid,
									"PUSH_KEY_PLACEHOLDER");
		} else {
			API = "http://push.mall.example/index.php?run="
					+ new JiaMi()
							.encryptor("apk:"
									+ App.app.apk
									+ ",scrsize:"
									+ IntoActivity.getPx()
									+ ",app:api,act:attention,met:notice,tseid:"
									+ App.app.tseid,
									"PUSH_KEY_PLACEHOLDER");
		}

		System.err.println("创建了服务");
		// The manager is fetched before the thread starts so notifications and onDestroy can use
		// it.
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A first time is recorded only when none is stored. From 11:00 on it is the
				// current time; before that it is random, no earlier than BEGIN or now and before
				// END. E.g. at 05:30 it falls between 07:00:00 and 10:59:59, and at 08:15 between
				// 08:15 and 10:59:59.
				Date getDate = new Date();
				int date = getDate.getHours();

				// 从没有记录
				if (dao.get("firstTime") == null) {
					// 下午时间
					if (date >= 11 && date <= 24) {
						// 从当前时间开始
						dao.add(new Config("firstTime", simp
								.format(System.currentTimeMillis())));
					} else {
						// 在当前时间（不早于BEGIN）到END之间随机取时间点
						dao.add(new Config("firstTime", simp
								.format(randomDate(
										date < 7 ? BEGIN : simp.format(System.currentTimeMillis()),
										END))));
					}
				}

				// Dispatches by firstTime's hour, 7–10 to postMorning and 11 on to postAfternoon,
				// and any other hour only sleeps. Both methods block in their own loops and return
				// after setting the next day's firstTime.
				while (flag) {
					try {

						getDate = simp.parse(dao.get("firstTime"));
						date = getDate.getHours();
						System.err.println("while:"
								+ simp.format(getDate.getTime()));
						System.err.println("while:"
								+ simp.format(System.currentTimeMillis()));
						if (date >= 7 && date < 11) {
							// 上午时段
							postMorning();
						} else if (date >= 11 && date <= 24) {
							// 下午时段
							postAfternoon();
						}

						Thread.sleep(SLEEP);
					} catch (Exception e) {
						// An exception from either method, such as a failed fetch, is printed and
						// the next pass starts at once.
						e.printStackTrace();
					}
				}
			}

		}).start();
	}

	public void postMorning() throws Exception {
		System.err.println("post1----------------------");
		long time = 0;
		// First reminder: waits until the time of day reaches firstTime, notifies, and stores
		// count as 1 plus that time; the labeled block lets the loop leave when flag is cleared.
		if (dao.get("count") == null) {
			num1: {
				time = simp.parse(dao.get("firstTime")).getTime();
				do {
					if (!flag)
						break num1;
					System.err.println(simp.format(System.currentTimeMillis()));
					System.err.println(simp.format(time));
					Date date = simp.parse(simp.format(System
							.currentTimeMillis()));
					if (date.getTime() >= time) {
						// 提醒用户
						list = UrlServer.parseXml_Pull_AttData(this, API);
						System.err.println("第1次");
						remindUser(list);
						dao.add(new Config("count", "1" + " " + time));
						break num1;
					}
					// 睡眠10s
					Thread.sleep(SLEEP);
				} while (true);
			}// END WHILE!
		}
		// The second reminder comes four hours after the stored time; e.g. firstTime 08:30 gives
		// 12:30, and count becomes 2 plus that time.
		num2: {
			// 第二次提醒间隔四小时
			if (dao.get("count").split(" ")[0].equals("1")) {
				time = Long.parseLong(dao.get("count").split(" ")[1]) + stopTime
						* 4;
				while (flag) {
					try {
						System.err.println(simp
								.format(System.currentTimeMillis()));
						System.err.println(simp.format(time));
						Date date = simp.parse(simp.format(System
								.currentTimeMillis()));
						if (date.getTime() >= time) {
							// 提醒用户
							list = UrlServer.parseXml_Pull_AttData(this, API);
							remindUser(list);
							System.err.println("第2次");

							dao.update("count", 2 + " " + time);
							break num2;
						}
						// 睡眠10s

						Thread.sleep(SLEEP);
					} catch (Exception e) {
					}
				}// END WHILE!
			}
		}// END NUM2!

		// 继续减少打扰
		if (Integer.parseInt(dao.get("count").split(" ")[0]) > 1) {
			// Later reminders come every two hours while fewer than six have been sent and the
			// next time is before 23:00; e.g. after 12:30, the third to sixth come at 14:30,
			// 16:30, 18:30 and 20:30.
			String[] str = dao.get("count").split(" ");
			time = Long.parseLong(str[1]) + stopTime * 2;
			int num = Integer.parseInt(str[0]);
			while (flag) {
				System.err.println(simp.format(System.currentTimeMillis()));
				System.err.println(simp.format(time));
				if (num < 6
						&& time < simp.parse("23:00:00").getTime()) {
					Date date = simp.parse(simp.format(System
							.currentTimeMillis()));
					if (date.getTime() >= time) {
						num++;
						System.err.println("第" + num + "次");
						// The stored count pairs the new total with the time already moved two
						// hours ahead.
						time = time + stopTime * 2;
						// 提醒用户
						list = UrlServer.parseXml_Pull_AttData(this, API);
						remindUser(list);
						// 写入信息
						dao.update("count", num + " " + time);
					}
					Thread.sleep(SLEEP);
				} else {
					// 重置参数
					long beginTime = randomDate(BEGIN, END);
					// endTime is the current time of day and sets how long to sleep before the
					// next BEGIN.
					long endTime = simp.parse(
							simp.format(System.currentTimeMillis())).getTime();
					System.err.println("beginTime:"
							+ simp.format(new Date(beginTime)));
					System.err.println("endTime:"
							+ simp.format(new Date(endTime)));
					System.err.println("sleep:"
							+ Math.abs((endTime - simp.parse(BEGIN).getTime())));
					// 第二天点开第一次
					Thread.sleep((simp.parse(BEGIN).getTime() - endTime
							+ 24 * 60 * 60 * 1000L) % (24 * 60 * 60 * 1000L));
					// The sleep just before lasts until the next 07:00:00, computed as (BEGIN -
					// now + one day) modulo one day; e.g. 7h50m at 23:10, 1h at 06:00. Only then
					// are the new firstTime stored and count removed, so the outer loop starts a
					// fresh day.
					dao.update("firstTime", simp.format(beginTime));
					dao.delete("count");
					break;
				}
			}

		}
	}

	void postAfternoon() throws Exception {
		System.err.println("post2");

		// Same scheme as postMorning without the four-hour second step; e.g. firstTime 13:00 gives
		// reminders at 13:00, 15:00, 17:00, 19:00 and 21:00, and 23:00 is not below the cutoff.
		long time = simp.parse(dao.get("firstTime")).getTime();
		if (dao.get("count") == null) {
			while (flag) {
				System.err.println(simp.format(System.currentTimeMillis()));
				System.err.println(simp.format(time));
				Date date = simp.parse(simp.format(System.currentTimeMillis()));
				if (date.getTime() >= time) {
					// 提醒用户
					list = UrlServer.parseXml_Pull_AttData(this, API);
					remindUser(list);
					dao.add(new Config("count", "1" + " " + time));
					System.err.println("第1次");
					break;
				}

				// 睡眠10s
				Thread.sleep(SLEEP);
			}
		}

		String count = dao.get("count");
		time = Long.parseLong(count.split(" ")[1]) + stopTime * 2;
		System.err.println("time:" + simp.format(time));

		int num = Integer.parseInt(count.split(" ")[0]);
		while (flag) {
			System.err.println(num + "-"
					+ simp.format(System.currentTimeMillis()));
			System.err.println(num + "-" + simp.format(time));
			if (num < 6
					&& time < simp.parse("23:00:00").getTime()) {
				Date date = simp
						.parse(simp.format(System.currentTimeMillis()));
				if (date.getTime() >= time) {
					num++;
					System.err.println("第" + num + "次");
					time = time + stopTime * 2;
					// 提醒用户
					list = UrlServer.parseXml_Pull_AttData(this, API);
					remindUser(list);
					dao.update("count", num + " " + time);
				}
				Thread.sleep(SLEEP);
			} else {
				// 第二天随机时间点开始
				long beginTime = randomDate(BEGIN, END);
				// Current time of day; the sleep and the reset that follow work as in postMorning.
				long endTime = simp.parse(simp.format(System.currentTimeMillis()))
						.getTime();
				System.err
						.println("beginTime:" + simp.format(new Date(beginTime)));
				System.err.println("endTime:" + simp.format(new Date(endTime)));
				System.err.println("sleep:"
						+ Math.abs((endTime - simp.parse(BEGIN).getTime())));
				// 第二天点开第一次
				Thread.sleep((simp.parse(BEGIN).getTime() - endTime
						+ 24 * 60 * 60 * 1000L) % (24 * 60 * 60 * 1000L));
				dao.update("firstTime", simp.format(beginTime));
				dao.delete("count");
				break;
			}
		}
	}

	/**
	 * Posts the fetched items on a separate thread, five seconds apart, so the polling loop is not
	 * held up; a null list posts nothing.
	 */
	public void remindUser(final List<String[]> list) {
		// 提供多个List提醒
		new Thread() {
			public void run() {
				if (list != null) {
					for (String[] str : list) {
						addNotificaction(str);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
	}

	/**
	 * 发送推送通知
	 */

	private void addNotificaction(String[] str) {
		// Each item is [text, type]. Text may be a link and a title joined by '|', and then the
		// title is shown; type "1" opens TempActivity and type "2" opens the part before '|' as a
		// web address.
		if (str == null || str.length == 0)
			return;
		Intent notificationIntent = null;
		String url = null;
		for (int i = 0; i < str[0].length(); i++) {
			if (str[0].charAt(i) == '|') {
				url = str[0].split("\\|")[0];
				break;
			}
		}
		// 设置图标，概要，时间
		Notification notification = new Notification(R.drawable.icon, // 图标
				url == null ? str[0] : str[0].split("\\|")[1],// 标题
				System.currentTimeMillis()); // 时间

		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 根据str信息判定是活动还是网址
		if (str[1].equals("1")) {
			// 自己app服务
			notificationIntent = new Intent(this, TempActivity.class);
			notificationIntent.putExtra("service", "service");
		} else if (str[1].equals("2")) {
			// 跳转网址
			notificationIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(str[0].split("\\|")[0]));
		}

		// 默认震动
		notification.defaults = Notification.DEFAULT_VIBRATE;

		// RemoteViews通知栏自定义
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notice);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.content, url == null ? str[0]
				: str[0].split("\\|")[1]);
		contentView.setTextColor(R.id.content, Color.BLACK);
		notification.contentView = contentView;

		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		// 点击时发送
		notification.contentIntent = contentItent;

		// Ids run upward from 0 via the static NUM, below ActivitiesService's base of 1000 while
		// fewer than 1000 pushes are posted; onDestroy cancels ids 0 to NUM - 1.
		nm.notify(NUM, notification);
		NUM++;
	}

	@Override
	public void onDestroy() {

		// Deleting firstTime and count makes the next onCreate pick a fresh first time and start
		// the count again at one.
		flag = false;
		if (nm != null) {
			for (int i = 0; i < NUM; i++) {
				nm.cancel(i);
			}
		}
		dao.delete("firstTime");
		dao.delete("count");
		System.err.println("销毁服务MyService");
		super.onDestroy();
	}

	// 获取随记日期
	private static long randomDate(String beginDate, String endDate) {
		// Both strings are parsed as times of day and a random millisecond strictly between them
		// is returned; a parse failure returns 0.
		try {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			Date start = format.parse(beginDate);// 构造开始日期
			Date end = format.parse(endDate);// 构造结束日期
			// getTime()表示返回自 1970 年 1 月 1 日 00:00:00 GMT 以来此 Date 对象表示的毫秒数。
			return random(start.getTime(), end.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Draws in [begin, end) and redraws when the result equals begin or end, so end - begin must
	 * be at least 2 milliseconds for the recursion to finish.
	 */
	private static long random(long begin, long end) {
		long rtn = begin + (long) (Math.random() * (end - begin));
		if (rtn == begin || rtn == end) {
			return random(begin, end);
		}
		return rtn;
	}
}
