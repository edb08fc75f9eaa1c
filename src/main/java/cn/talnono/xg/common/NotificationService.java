/*
 * Stores push messages in the SQLite table notification and reads them back a page at a time. Each
 * instance owns its own DBOpenHelper. Each method opens the database, runs one statement and
 * closes it, so no connection is held between calls. MessageReceiver saves rows through save,
 * getScrollData reads them newest first, and getCount and deleteAll work on the whole table.
 */
package cn.talnono.xg.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.talnono.xg.po.XGNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的本地存储（SQLite 表 notification）
 */
public class NotificationService {

	private static final String TABLE = "notification";

	private DBOpenHelper dbOpenHelper;

	private NotificationService(Context context) {
		// Using the application context keeps the helper from holding an activity.
		dbOpenHelper = new DBOpenHelper(context.getApplicationContext());
	}

	/**
	 * Returns a new instance on every call, each with its own helper.
	 */
	public static NotificationService getInstance(Context context) {
		return new NotificationService(context);
	}

	/** 保存一条消息 */
	public void save(XGNotification notification) {
		ContentValues values = new ContentValues();
		values.put("msg_id", notification.getMsg_id());
		values.put("title", notification.getTitle());
		values.put("content", notification.getContent());
		values.put("activity", notification.getActivity());
		values.put("notificationActionType", notification.getNotificationActionType());
		values.put("update_time", notification.getUpdate_time());
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	/** 消息总条数 */
	public int getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE, null);
		// count(*) always returns one row, so moveToFirst succeeds even on an empty table and the
		// result is 0.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 分页读取，新消息在前；id 不为空时只取该 msg_id 的消息
	 */
	public List<XGNotification> getScrollData(int currentPage, int lineSize, String id) {
		List<XGNotification> list = new ArrayList<XGNotification>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// An empty or null id drops both the filter and the bind arguments.
		String where = TextUtils.isEmpty(id) ? "" : " where msg_id = ?";
		// Pages start at 1: page 3 with lineSize 10 gives limit 10 offset 20, which is rows 21 to
		// 30. Within the same second, id desc puts later inserts first.
		Cursor cursor = db.rawQuery("select * from " + TABLE + where
				+ " order by update_time desc, id desc limit " + lineSize + " offset "
				+ (currentPage - 1) * lineSize, TextUtils.isEmpty(id) ? null : new String[] { id });
		while (cursor.moveToNext()) {
			// Arguments follow XGNotification's constructor order: msg_id, title, content,
			// activity, action type, time.
			list.add(new XGNotification(cursor.getLong(cursor.getColumnIndex("msg_id")),
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("content")),
					cursor.getString(cursor.getColumnIndex("activity")),
					cursor.getInt(cursor.getColumnIndex("notificationActionType")),
					cursor.getString(cursor.getColumnIndex("update_time"))));
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 清空所有消息 */
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		DBOpenHelper(Context context) {
			// Database file version 1; onUpgrade does nothing, so raising the version alone leaves
			// the old table as it is.
			super(context, "XGNotification.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The autoincrement id gives each insert a growing key, which getScrollData uses to
			// break ties.
			db.execSQL("create table " + TABLE + " (id integer primary key autoincrement,"
					+ " msg_id integer, title text, content text, activity text,"
					+ " notificationActionType integer, update_time text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
