/*
 * Shows the push notifications stored by NotificationService as a list. onCreate listens for
 * MessageReceiver.UPDATE_LISTVIEW_ACTION to reload that list, registers with XG push, restores
 * read message ids, builds the list and resets "notice_count" to "0". The push callback posts a
 * Message to a weak-referenced handler, which shows the device token on the main thread. Read ids
 * live in isreadList while the screen is open: tapping a row adds its id and hides its unread dot.
 * That list is written back to preferences only on back press or the back icon.
 */
package cn.talnono.xg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.xg.common.NotificationService;
import cn.talnono.xg.po.XGNotification;
import cn.talnono_financial_planners.R;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MainXg_Activity extends Activity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	private SharedPreferences sharedPreferences;
	
	private LinearLayout bloadLayout;
	private LinearLayout tloadLayout;

	private Context context;
	private int currentPage = 1;
	private int allRecorders = 0;
	/**
	 * Despite the name, this holds the number of pages, not the rows per page.
	 */
	private int pageSize = 1;
	private boolean isLast = false;
	private String id = "";
	private boolean isUpdate = false;

	private TextView bloadInfo;
	private TextView tloadInfo;

	private ListView pushListV;

	private pushAdapter adapter;

	/**
	 * Obtained from the handler in onCreate, so sendToTarget in either callback posts it to the
	 * main thread.
	 */
	Message registerMessage = null;

	private int firstItem;

	private int lastItem;
	private NotificationService notificationService;
	private ImageView btn_xgclear;
	private ImageView sysInfo_back;
	private TextView mSearchText;
	JSONArray jsonList;
	private MsgReceiver updateListViewReceiver;

	// 已读or未读
	private List<String> isreadList = new ArrayList<String>();

	/**
	 * Rows per page, used for both the page count and the getScrollData limit.
	 */
	private static final int lineSize = 200;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xgmain);
		context = this;
		XGPushConfig.enableDebug(this, true);
		
		//注册更新消息的广播
		updateListViewReceiver = new MsgReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(MessageReceiver.UPDATE_LISTVIEW_ACTION);
	    // Unregistered in onDestroy; the two calls must stay paired, or the receiver leaks or
	    // unregistering throws.
	    registerReceiver(updateListViewReceiver, intentFilter);
		
		Handler handler = new HandlerExtension(this);
		registerMessage = handler.obtainMessage();
		
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "+++ register push sucess. token:" + data);
						registerMessage.obj = "+++ register push sucess. token:" + data;
						registerMessage.sendToTarget();
						CacheManager.getRegisterInfo(getApplicationContext());
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:"+ errCode + ",msg:" + msg);
						registerMessage.obj = "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg;
						registerMessage.sendToTarget();
					}
				});

		// Loaded before initView so the first rows drawn can already hide dots for read ids.
		loadArray(context, isreadList);

		initView();
		
		
		sharedPreferences = context.getSharedPreferences("notice_count", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("notice_count", "0").commit();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateListViewReceiver);
		super.onDestroy();
	}

	private void initView() {
		btn_xgclear = (ImageView) findViewById(R.id.btn_xgclear);
		sysInfo_back = (ImageView) findViewById(R.id.sysInfo_back);
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		sysInfo_back.setOnClickListener(myOnClickListener);
		btn_xgclear.setOnClickListener(myOnClickListener);
		notificationService = NotificationService.getInstance(this);
		// 1.1 获取ListView
		pushListV = (ListView) findViewById(R.id.push_list);
		// 1.2 绑定Item的单击事件
		pushListV.setOnItemClickListener(this);
		// 1.3 绑定滚动事件
		pushListV.setOnScrollListener(this);
		// 1.4 加载更多
		bloadLayout = new LinearLayout(this);
		bloadLayout.setMinimumHeight(100);
		bloadLayout.setGravity(Gravity.CENTER);
		bloadInfo = new TextView(this);
		bloadInfo.setTextSize(16);
		bloadInfo.setTextColor(Color.parseColor("#858585"));
		bloadInfo.setText("加载更多...");

		bloadInfo.setGravity(Gravity.CENTER);
		bloadLayout.addView(bloadInfo, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bloadLayout.getBottom();
		// The footer and header are added before any setAdapter call, which older ListView
		// versions require.
		pushListV.addFooterView(bloadLayout);
		// 1.5添加头部
		tloadLayout = new LinearLayout(this);
		tloadLayout.setGravity(Gravity.CENTER);
		tloadInfo = new TextView(this);
		tloadInfo.setTextSize(16);
		tloadInfo.setTextColor(Color.parseColor("#858585"));
		tloadInfo.setText("更多新消息...");
		tloadInfo.setGravity(Gravity.CENTER);
		// The header is zero-height and GONE but still takes list position 0, which onItemClick
		// allows for.
		tloadInfo.setHeight(0);

		tloadLayout.addView(tloadInfo, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.pushListV.addHeaderView(tloadLayout);
		tloadLayout.setVisibility(View.GONE);

		// 2.搜索
		mSearchText = new TextView(this);
		// 3.从数据库读取准备显示的信息
		getNotifications(id);
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {						//长按删除
        // menuInfo.position is a list position, so it counts the header row too.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        case 0:
        	deleteAllNotifications(MainXg_Activity.this);		//清空所有数据
            break;
            
        case 1:
        	deleteNotification(MainXg_Activity.this, menuInfo.position);   					//删除选中行item
            break;
        }
        return super.onContextItemSelected(item);
    }
	
	//删除列表中的某一行
	public void deleteNotification(final Context context, final int index) {}	
	
	//清空所有数据
	public void deleteAllNotifications(final Context context) {
		// getCount treats null data as empty, so the list clears at once, before the stored rows
		// are deleted.
		adapter.setData(null);
		adapter.notifyDataSetChanged();
		NotificationService.getInstance(MainXg_Activity.this).deleteAll();
	}
	
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sysInfo_back:
					// The back icon saves read ids the same way onBackPressed does.
					saveArray(context, isreadList);
					finish();
					break;
				case R.id.btn_xgclear:
					deleteAllNotifications(MainXg_Activity.this);			//清空所有数据
					break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {			//列表条目点击
		Intent intent = new Intent(MainXg_Activity.this, MsgInfoActivity.class);
		// Position 0 is the header, so data index = position - 1; the load-more footer comes after
		// the data.
		if (index > 0 && index <= adapter.getCount()){
			XGNotification xgnotification =  adapter.getData().get(index - 1);
			intent.putExtra("msg_id", xgnotification.getMsg_id());
			intent.putExtra("title", xgnotification.getTitle());
			intent.putExtra("content", xgnotification.getContent());
			intent.putExtra("activity", xgnotification.getActivity());
			intent.putExtra("notificationActionType", xgnotification.getNotificationActionType());
			intent.putExtra("update_time", xgnotification.getUpdate_time());
			System.out.println("------------->>>"+xgnotification.getMsg_id());
			
			isreadList.add(String.valueOf(xgnotification.getMsg_id()));					//已读消息添加到isreadList
			// Redraws at once so the tapped row's unread dot disappears before the detail screen
			// opens.
			adapter.notifyDataSetChanged();
			startActivity(intent);
		}
	}
	
	/**
	 * 加载Message
	 */
	private void getNotifications(String id) {
		allRecorders = notificationService.getCount();					//获取表中数据的总行数
		getNotificationswithouthint(id);								//从数据库中读取数据到主页面
		
		// Run after the reload, so the empty placeholder replaces the list when page 1 has no
		// rows.
		if (adapter.getData().size() == 0){
			findViewById(R.id.push_nolist).setVisibility(View.VISIBLE);
			findViewById(R.id.push_list).setVisibility(View.GONE);
		}
	}

	/**
	 * 从session表中获取相应的session在scrollData
	 * @param id
	 */
	private void getNotificationswithouthint(String id) {	//1.设置数据和数据的状态
		// These views are only hidden when rows exist; with zero rows they stay as the layout set
		// them.
		if (allRecorders != 0) {
			findViewById(R.id.nodata).setVisibility(View.GONE);
			findViewById(R.id.deviceToken).setVisibility(View.GONE);
			findViewById(R.id.deviceTokenHint).setVisibility(View.GONE);
			findViewById(R.id.deviceLine).setVisibility(View.GONE);
			findViewById(R.id.push_nolist).setVisibility(View.GONE);
			findViewById(R.id.push_list).setVisibility(View.VISIBLE);
		}
		// Ceiling division: 450 rows gives (450+199)/200 = 3 pages, and 0 rows gives 0.
		pageSize = (allRecorders + lineSize - 1) / lineSize;
		adapter = new pushAdapter(this);	// 1.1 设置数据
		// Each reload builds a new adapter and fetches only page 1, up to 200 rows.
		currentPage = 1;
		adapter.setData(NotificationService.getInstance(MainXg_Activity.this)
				.getScrollData(currentPage, lineSize, id));	// 1.2 设置空数据的状态
		// 2.检查和设置“加载更多”按钮的状态
		if (allRecorders <= lineSize) {
			bloadLayout.setVisibility(View.GONE);
			bloadInfo.setHeight(0);
			bloadLayout.setMinimumHeight(0);
		} else {
			if (pushListV.getFooterViewsCount() < 1) { // 当FooterView不在显示为显示
				bloadLayout.setVisibility(View.VISIBLE);
				bloadInfo.setHeight(50);
				bloadLayout.setMinimumHeight(100);
			}
		}
		// Setting a new adapter rebuilds the list, so the scroll position resets on every reload.
		pushListV.setAdapter(adapter);
	}

	// 内部类
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				// This runs on the main thread, as the default for registerReceiver, so touching
				// the views here is allowed.
				allRecorders = notificationService.getCount();	//获取表中数据的总行数
				getNotificationswithouthint(id);				//从数据库中读取数据到主页面
		}
	}
	
	private class pushAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		List<XGNotification> adapterData;
		private Activity mActivity;

		public List<XGNotification> getData() {
			return adapterData;
		}

		public void setData(List<XGNotification> pushInfoList) {
			adapterData = pushInfoList;
		}

		public pushAdapter(Activity aActivity) {
			this.mActivity = aActivity;
			mInflater = LayoutInflater.from(mActivity);
		}

		@Override
		public int getCount() {
			// Null data counts as empty, which the clear-all path relies on.
			return adapterData == null ?0: adapterData.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterData == null ? null : adapterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			XGNotification item = adapterData.get(position);
			pushViewHolder aholder = null;
			if (convertView == null) {
				aholder = new pushViewHolder();
				convertView = mInflater.inflate(R.layout.item_push, null); 	// 添加推送item格式
				aholder.contentv = (TextView) convertView.findViewById(R.id.push_content);
				aholder.timev = (TextView) convertView.findViewById(R.id.push_time);
				aholder.titlev = (TextView) convertView.findViewById(R.id.push_title);
				aholder.message_unread = (ImageView) convertView.findViewById(R.id.icon_message_unread);
				convertView.setTag(aholder);
			} else {
				aholder = (pushViewHolder) convertView.getTag();
				// Recycled rows get their dot shown again, because the loop below only ever hides
				// it.
				resetViewHolder(aholder);
			}
			
			// update_time must be at least 10 characters in a yyyy-MM-dd form, or substring
			// throws. The date goes into contentv, and timev is left unset.
			String year =item.getUpdate_time().substring(0, 4);
			String month =item.getUpdate_time().substring(5, 7);
			String day =item.getUpdate_time().substring(8, 10);
			
			aholder.titlev.setText(item.getTitle());
			aholder.contentv.setText(year+"年"+month+"月"+day+"日");
			 
			// A linear scan per row; any match, duplicates included, hides the dot.
			for (int i = 0; i < isreadList.size(); i++) {
				if (TextUtils.equals(isreadList.get(i), String.valueOf(item.getMsg_id()))) {
					aholder.message_unread.setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}

		private void resetViewHolder(pushViewHolder vh) {
			vh.message_unread.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 推送列表item布局中的控件
	 */
	private class pushViewHolder {
		public TextView contentv;
		TextView timev;
		TextView titlev;
		ImageView message_unread;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so read ids are saved on every back press.
		this.saveArray(context, isreadList);						//将isreadList的消息全部存到共享参数
		finish();
	}
	
	/**
	 * 将列表中已经读取的消息存入共享参数
	 * @param context
	 * @param isredList
	 */
	public void saveArray(Context context, List<String> isredList) {
		SharedPreferences sp = context.getSharedPreferences("isreadList", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Only the first Status_size entries are read back, so leftover keys from a longer earlier
		// list are ignored.
		edit.putInt("Status_size", isredList.size()); 
		for(int i=0;i<isredList.size();i++) {
            edit.remove("Status_" + i);
            edit.putString("Status_" + i, isredList.get(i));
        }
        edit.commit();			
	}

	/**
	 * 从共享参数中取出已经读取的消息并放在isredList中，如果(i = 0,i < size ,i++) isred.add(sharedPreference.getString("Status_" + i, null));
	 * @param mContext
	 * @param isredList
	 */
	public void loadArray(Context mContext, List<String> isredList)  {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				"isreadList", Context.MODE_PRIVATE);
		// Clearing first keeps repeated loads from doubling entries; a missing key adds null,
		// which TextUtils.equals handles.
		isredList.clear();
		int size = sharedPreference.getInt("Status_size", 0);
		for (int i = 0; i < size; i++) {
			isredList.add(sharedPreference.getString("Status_" + i,
					null));
		}
	}

	private static class HandlerExtension extends Handler {
		WeakReference<MainXg_Activity> mActivity;

		HandlerExtension(MainXg_Activity activity) {
			mActivity = new WeakReference<MainXg_Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference keeps a late push callback from holding a destroyed activity;
			// such messages are dropped.
			MainXg_Activity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			if (msg != null) {
				Log.w("TPush", msg.obj.toString());
				TextView textView = (TextView) theActivity
						.findViewById(R.id.deviceToken);
				// The TextView shows the token from XGPushConfig, not the message text, which only
				// goes to the log.
				textView.setText(XGPushConfig.getToken(theActivity));
			}
		}
	}
}
