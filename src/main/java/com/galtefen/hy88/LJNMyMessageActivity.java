/*
 * Lists the user's posted messages with their status per search engine. onCreate binds the views,
 * then initUI calls loadDatas, which requests the page numbered LJNMainActivity.page through
 * getInfo only when the static list is empty or a new login has just cleared it. Each JSON entry
 * goes through parseMsgJson, is skipped if its itemId is already listed, and is otherwise appended
 * before the adapter is notified. The list is static, so it outlives this activity and a reopened
 * screen shows the cached rows with no request. The two one-key buttons only show a dialog that
 * closes after four seconds.
 */
package com.galtefen.hy88;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtefen.activity.LJNMainActivity;
import com.galtefen.autolistview.widget.PullToRefreshLayout;
import com.galtefen.autolistview.widget.PullableListView;
import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.adapter.MyMessageAdapter;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.MessageModel;
import com.galtefen.model.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LJNMyMessageActivity extends LJNBaseActivity {

	private PullableListView my_msg_list; //列表控件
	private MyMessageAdapter adapter;
	private LinearLayout one_key_refresh; //一键刷新
	private LinearLayout one_key_search; //一键收录

	/**
	 * Static, so it is shared by every instance and its adapter and keeps rows across activity
	 * restarts; it is cleared only in loadDatas when User.logingnum is 1.
	 */
	private static List<MessageModel> arraylist = new ArrayList<MessageModel>();// 信息列表数据源
	private ExecutorService executorservice;// 线程池
	/**
	 * Counts rows added by one response; onSuccess resets it after showing its toast.
	 */
	private int refreshModelNum = 0;// 刷新条数
	private MyDialog requestDialog;// 显示当前活动时的dialog
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljn_my_message);
		initView();
		initEvent();
		changeTitleText("我的信息");
		initUI();
	}

	/**
	 * 同步返回数据
	 */
	private void tongBuDatas() {
		// Sends a GET to HYConstants.tongbu and only prints the body; failures are ignored.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, HYConstants.tongbu,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result + ",,,,,,,,,,,,,,,,,");
					}
				});
	}

	private void initUI() {
		// 异步后台数据 (sent from the main thread, so the answer's dialog, list and toast run there)
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDatas();
			}
		});

		// Calling runOnUiThread from the main thread runs loadDatas at once, before this line, but
		// the request's onStart and onSuccess callbacks arrive later as handler messages, so
		// requestDialog and adapter are assigned by then.
		requestDialog = new MyDialog(LJNMyMessageActivity.this, 250, 130,
				R.layout.dialog_layout, R.style.Theme_dialog);
		animation = AnimationUtils
				.loadAnimation(LJNMyMessageActivity.this, R.anim.scaling);
		one_key_refresh = (LinearLayout) findViewById(R.id.one_key_refresh);
		one_key_search = (LinearLayout) findViewById(R.id.one_key_search);
		one_key_search.setOnClickListener(this);
		one_key_refresh.setOnClickListener(this);

		PullToRefreshLayout refreshview = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshview.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-to-refresh and load-more both end at once with status SUCCEED; pulling
				// never triggers a fetch.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});

		my_msg_list = (PullableListView) findViewById(R.id.my_msg_list);
		adapter = new MyMessageAdapter(this, arraylist);
		my_msg_list.setAdapter(adapter);
	}

	// 加载完所有数据
	protected void loadDatas() {
		// logingnum 1 marks a fresh login: the cached list is dropped, paging restarts at 1, and
		// the flag is reset so this happens once.
		if (User.logingnum == 1) {
			arraylist.clear();
			LJNMainActivity.page = 1;
			User.logingnum = 0;
		}
		// A non-empty list is shown as cached with no request; only an empty list fetches the
		// current page.
		if (arraylist != null && arraylist.size() != 0) {
			// 已有数据时不再请求
		} else {
			getInfo();
		}
	}

	private void getInfo() {
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		// The client is shared through Gl, so this 10-second timeout also applies to its other
		// requests.
		httpClient.setTimeout(10 * 1000);
		// The page number is the static on LJNMainActivity, which onSuccess advances.
		httpClient.get("http://api.yellowpages.example/api/android/newlist.do?sec=YOUR_SEC_KEY&ver=7"
				+ "&uid="
				+ User.shareInstance().getUid()
				+ "&page="
				+ LJNMainActivity.page, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// 刷新时dialog的显示
				requestDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// 刷新结束后dialog的消失
				if (requestDialog.isShowing()) {
					requestDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("get more" + response.toString());
				try {
					// A missing "info" array jumps to the outer catch, leaving the list unchanged,
					// but the toast logic below still runs.
					JSONArray jsonArray = response.getJSONArray("info");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						MessageModel _newModel;
						// An entry that fails to parse is logged and skipped, and the remaining
						// entries are still read.
						try {
							_newModel = parseMsgJson(jsonArray, i);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
						_newModel.sync();
						// checkLists rejects an itemId already present, so duplicates are neither
						// added nor counted.
						if (_newModel != null && !checkLists(_newModel)) {
							arraylist.add(_newModel);
							refreshModelNum++;
						}
					}
					adapter.notifyDataSetChanged();

					// The five-thread pool is created only after a non-empty response, and only if
					// none exists or the old one was shut down.
					if (length > 0
							&& (executorservice == null || executorservice.isShutdown())) {
						executorservice = Executors.newFixedThreadPool(5);
					}
					// The page advances on a full page of 20 or when the list size is a multiple
					// of 20; for example, 20 entries move page 1 to 2, while 7 new rows on top of
					// 20 (size 27) keep it. An empty response with an empty list also advances,
					// since 0 % 20 is 0.
					if (length == 20 || (arraylist.size() % 20 == 0)) {
						LJNMainActivity.page++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For example, 5 added rows show "加载了5条信息"; with none added, "没有新的信息" appears only
				// if the page is not 1 or the list already has rows.
				if (refreshModelNum > 0) {
					Toast.makeText(Gl.Ct(),
							"加载了" + refreshModelNum + "条信息", Toast.LENGTH_SHORT)
							.show();
					refreshModelNum = 0;
				} else if (LJNMainActivity.page != 1
						|| (arraylist != null && arraylist.size() != 0)) {
					Toast.makeText(Gl.Ct(), "没有新的信息", Toast.LENGTH_SHORT)
							.show();
					refreshModelNum = 0;
				}
			}

			// Scans from the newest row backwards and stops at the first equal itemId, so the cost
			// grows with the list size.
			private boolean checkLists(MessageModel model) {
				int size = arraylist.size();
				if (size > 0) {
					for (int j = size - 1; j >= 0; j--) {
						if (arraylist.get(j).itemId.equals(model.itemId)) {
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The error dialog is shown here; onFinish still runs afterwards and dismisses
				// requestDialog.
				new CustomDialog.Builder(LJNMyMessageActivity.this)
						.setMessage("请求数据失败，请检查网络环境！").show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Builds one item from entry i. getString throws on a missing key, and onSuccess then skips
	 * that entry.
	 */
	protected MessageModel parseMsgJson(JSONArray jsonArray, int i)
			throws Exception {
		// getJSONObject throws when the entry is not an object, so the caller skips that entry.
		JSONObject jobject = jsonArray.getJSONObject(i);
		MessageModel model = MessageModel.instanceFromItemId(jobject
				.getString("id"));

		model.itemTitle = jobject.getString("subject");
		model.itemContent = jobject.getString("content");
		model.itemUrl = jobject.getString("pc_url");
		model.mbUrl = jobject.getString("url");
		model.itemImg = jobject.getString("img");

		String pc_shenma_time = jobject.getString("pc_shenma_time");
		// org.json's getString returns a JSON null as the text "null", hence the string compare;
		// such times are stored as 0, and others are parsed with the pattern below into epoch
		// milliseconds in the device time zone.
		if (pc_shenma_time != null && !pc_shenma_time.equals("null")) {
			model.sm_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(pc_shenma_time).getTime();
		} else {
			model.sm_uptime = 0;
		}

		String pc_baidu_time = jobject.getString("pc_baidu_time");
		if (pc_baidu_time != null && !pc_baidu_time.equals("null")) {
			model.bd_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(pc_baidu_time).getTime();
		} else {
			model.bd_uptime = 0;
		}

		String pc_haosou_time = jobject.getString("pc_haosou_time");
		if (pc_haosou_time != null && !pc_haosou_time.equals("null")) {
			model.hss_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(pc_haosou_time).getTime();
		} else {
			model.hss_uptime = 0;
		}

		String pc_sogou_time = jobject.getString("pc_sogou_time");
		if (pc_sogou_time != null && !pc_sogou_time.equals("null")) {
			model.sg_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(pc_sogou_time).getTime();
		} else {
			model.sg_uptime = 0;
		}

		String m_baidu_time = jobject.getString("m_baidu_time");
		if (m_baidu_time != null && !m_baidu_time.equals("null")) {
			model.bd_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(m_baidu_time).getTime();
		} else {
			model.bd_mb_uptime = 0;
		}

		String m_haosou_time = jobject.getString("m_haosou_time");
		if (m_haosou_time != null && !m_haosou_time.equals("null")) {
			model.hs_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(m_haosou_time).getTime();
		} else {
			model.hs_mb_uptime = 0;
		}

		String m_sogou_time = jobject.getString("m_sogou_time");
		if (m_sogou_time != null && !m_sogou_time.equals("null")) {
			model.sg_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(m_sogou_time).getTime();
		} else {
			model.sg_mb_uptime = 0;
		}

		String m_shenma_time = jobject.getString("m_shenma_time");
		if (m_shenma_time != null && !m_shenma_time.equals("null")) {
			model.sm_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(m_shenma_time).getTime();
		} else {
			model.sm_uptime = 0;
		}

		String pc_baidu = jobject.getString("pc_baidu");
		String m_baidu = jobject.getString("m_baidu");
		String pc_sogou = jobject.getString("pc_sogou");
		String m_sogou = jobject.getString("m_sogou");
		String pc_haosou = jobject.getString("pc_haosou");
		String m_haosou = jobject.getString("m_haosou");
		String m_shenma = jobject.getString("m_shenma");
		// Each status field goes to its own engine code; a null status is stored as -1.
		if (pc_baidu != null && !"null".equals(pc_baidu)) {
			// getInt reads the field again as a number; a non-numeric value throws, and onSuccess
			// then skips the whole entry.
			model.setCollected(MessageModel.ENGINE_BAIDU, jobject.getInt("pc_baidu"));
		} else {
			model.setCollected(MessageModel.ENGINE_BAIDU, -1);
		}
		if (m_baidu != null && !"null".equals(m_baidu)) {
			model.setCollected(MessageModel.ENGINE_BAIDU_MB, jobject.getInt("m_baidu"));
		} else {
			model.setCollected(MessageModel.ENGINE_BAIDU_MB, -1);
		}
		if (pc_sogou != null && !"null".equals(pc_sogou)) {
			model.setCollected(MessageModel.ENGINE_SOGOU, jobject.getInt("pc_sogou"));
		} else {
			model.setCollected(MessageModel.ENGINE_SOGOU, -1);
		}
		if (m_sogou != null && !"null".equals(m_sogou)) {
			model.setCollected(MessageModel.ENGINE_SOGOU_MB, jobject.getInt("m_sogou"));
		} else {
			model.setCollected(MessageModel.ENGINE_SOGOU_MB, -1);
		}
		if (pc_haosou != null && !"null".equals(pc_haosou)) {
			model.setCollected(MessageModel.ENGINE_HAOSOU, jobject.getInt("pc_haosou"));
		} else {
			model.setCollected(MessageModel.ENGINE_HAOSOU, -1);
		}
		if (m_haosou != null && !"null".equals(m_haosou)) {
			model.setCollected(MessageModel.ENGINE_HAOSOU_MB, jobject.getInt("m_haosou"));
		} else {
			model.setCollected(MessageModel.ENGINE_HAOSOU_MB, -1);
		}
		if (m_shenma != null && !"null".equals(m_shenma)) {
			model.setCollected(MessageModel.ENGINE_SHENMA_MB, jobject.getInt("m_shenma"));
		} else {
			model.setCollected(MessageModel.ENGINE_SHENMA_MB, -1);
		}
		// The creation date is passed on as the raw server string.
		model.setItemTime(jobject.getString("createdate"));
		return model;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Neither button sends a request; each only shows its own dialog, and a timer dismisses it
		// after 4000 ms.
		switch (v.getId()) {
			case R.id.one_key_refresh :
				// Each tap gets a new Timer, which its task cancels after firing so that the
				// timer's thread ends.
				final Timer t = new Timer();
				final MyDialog dialog = new MyDialog(LJNMyMessageActivity.this,
						300, 150, R.layout.dialog_progress, R.style.Theme_dialog);
				dialog.show();
				t.schedule(new TimerTask() {
					public void run() {
						dialog.dismiss();
						t.cancel();
					}
				}, 4000);
				break;
			case R.id.one_key_search :
				Toast.makeText(this, "一键查收录", Toast.LENGTH_SHORT).show();
				final Timer t1 = new Timer();
				final MyDialog dialogd = new MyDialog(LJNMyMessageActivity.this,
						300, 170, R.layout.search_include_loading,
						R.style.Theme_dialog);
				dialogd.show();
				t1.schedule(new TimerTask() {
					public void run() {
						dialogd.dismiss();
						t1.cancel();
					}
				}, 4000);
				break;
			default :
				break;
		}
	}
}
