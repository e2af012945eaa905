/*
 * Shows the signed-in user's posted items (MessageModel) in a pull-to-refresh list and lets the
 * user check, through a set of search-engine spiders, which engines have indexed each item, then
 * reports the results to the server. Pages of items come from the server into the static
 * arraylist, which backs MyAdapter, via getMore, getUpdatedMsg and the background MyTask. Checks
 * run as callables on executorservice, and their callbacks post UI work to myHandler, which also
 * handles numbered messages for empty state, share toasts, server reports and the end of a
 * one-click check. onCreateView must run before onActivityCreated, because it sets sp and
 * listView, and onResume creates the thread pool that the checks submit to. The message counts are
 * cached in the "msgNum" preferences together with the time they were fetched.
 */
package com.galtefen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.activity.HomePageActivity;
import com.galtefen.activity.MessageDetailActivity;
import com.galtefen.activity.MessageshowIncluded;
import com.galtefen.autolistview.widget.PullToRefreshLayout;
import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;
import com.galtefen.hy88.task.FetchSpiderCallable;
import com.galtefen.hy88.task.FirstFetchSpiderCallable;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.hy88.view.RoundProgressBar;
import com.galtefen.model.MessageModel;
import com.galtefen.model.TimeRecord;
import com.galtefen.model.User;
import com.galtefen.model.myAdapter;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.galtefen.utils.shareUtil;
import com.galtefen.utils.spider.AbstractSpider;
import com.galtefen.utils.spider.BaiduMbSpider;
import com.galtefen.utils.spider.BaiduSpider;
import com.galtefen.utils.spider.HaoSouMbSpider;
import com.galtefen.utils.spider.HaoSouSpider;
import com.galtefen.utils.spider.ShenMaMbSpider;
import com.galtefen.utils.spider.SogouMbSpider;
import com.galtefen.utils.spider.SogouSpider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support Fragment. Views are looked up in onActivityCreated, and all count fields are read and
 * written on the main thread except where a spider callback changes a model directly.
 */
public class MyMessageFragment extends Fragment
{
	/**
	 * Fixed pool of five threads created in every onResume. getMore makes a new one if it finds it
	 * shut down.
	 */
	private ExecutorService executorservice;
	private BaiduSpider bdSpider;
	private BaiduMbSpider bdMbSpider;
	private SogouSpider sgSpider;
	private SogouMbSpider sgMbSpider;
	private HaoSouSpider hsSpider;
	private HaoSouMbSpider hsMbSpider;
	private ShenMaMbSpider smMbSpider;
	/**
	 * Static, so the loaded items outlive the fragment instance and are shown again without a
	 * request. loadData clears it only when User.logingnum is 1.
	 */
	private static List<MessageModel> arraylist = new ArrayList<MessageModel>();
	private TextView mMessage;
	private ListView listView;
	private ImageView imageView, lodingimageView, null_messageimageView;
	/**
	 * Number of tasks that have reported start in the current check. The first start (value 1)
	 * opens the progress dialog, and checkOne compares it with checkTotal to detect the end.
	 */
	private int checkIndex;
	private int aloneCollectedNum = 0; // 收录用户信息条数
	private int aloneMsgNum = 0; // 查询条数，包括收录和未收录
	private SharedPreferences sp; // shareprefense 用户获取本地存储的查询收录信息
	private List<MessageModel> checkedList = new ArrayList<MessageModel>(); // 已查询完的用户信息
	private Button oneKeyIncluded, oneKeyRefresh; // 查收录按钮，刷新
	private MyDialog dialog; // 对话框
	private RoundProgressBar roundProgressBar1; // 圆形进度条
	private Animation scaleAnimation; // 对话框动画
	/**
	 * Number of new items added by the last getMore response. It is reset to 0 after the toast
	 * that reports it.
	 */
	private int refreshModelNum = 0;
	private int totalMsg = 0; // 首页提示用户信息总数
	private int includedMsg = 0; // 首页提示用户已收录总数
	/**
	 * Time in milliseconds of the last successful count request. It is compared with the clock to
	 * throttle requests to 10 minutes on open and 5 minutes before a one-click check.
	 */
	private long queryTime; // 向服务时请求最新信息数量的时间
	private TextView lodingtextView, null_messagetextView;
	private ProgressBar progressBar;
	/**
	 * Counters used by checkAll and checkOne for the summary text. checkTotal is the list size,
	 * checkCollectedSum counts items found on any engine, and checkedNum counts finished tasks.
	 */
	private int checkTotal, checkCollectedSum, checkedNum; // 查询用户信息总数，收录数，已查询数
	private AlertDialog reqDialog;
	public static final String EXTRA_ID = "extraId";
	private MyDialog requestDialog; // 进度条对话框（查询进度）
	private LinearLayout ll_myInfo; // 信息列表布局
	private ImageButton imgbtn_close; // 关闭查询对话框按钮

	/**
	 * Six-entry menu built by initmenu for the single-item result dialog. The entry order is the
	 * index passed on as "options".
	 */
	private ArrayList<HashMap<String, Object>> mylist; // 菜单适配器集合
	// 菜单中内容
	private String BaiduString;
	private String BaiduMbString;
	private String ShenmaString;
	private String SougouString;
	private String SougouMbString;
	private String HaosouString;

	/**
	 * Drawable ids picked by initmenu from the collected counts. They keep the values of the last
	 * model shown.
	 */
	private int ShenmaView;
	private int HaosouView;
	private int stBaiduMbView;
	private int stBaiduView;
	private int stSougouMbView;
	private int stSougouView;

	/**
	 * Searches the host activity's whole view tree, not only this fragment's view. It therefore
	 * works only once the fragment view is attached, and it returns the first view with the id.
	 */
	private View findViewById(int rid)
	{
		return this.getActivity().findViewById(rid);
	}

	/**
	 * Wires the screen after the view exists. It starts a sync call, restores the cached counts
	 * (refreshing them if they are over 10 minutes old), binds the list, hides the loading and
	 * empty views, and builds the check dialog. It then schedules the first load for 500 ms later
	 * and a one-time launch action for 3 s later. It also sets the check and refresh buttons; the
	 * one-click check first makes sure totalMsg is fresh and then runs MyTask.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Fire-and-forget GET whose response is only logged.
		tongBuDatas();

		scaleAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scaling);
		// 获取本地存储的查询数量信息
		totalMsg = sp.getInt("totalMsg", 0);
		// The defaults of 0 mean that on first use queryTime is 0, so the 600000 ms (10 minute)
		// test below always passes and the counts are fetched.
		includedMsg = sp.getInt("includedMsg", 0);
		queryTime = sp.getLong("queryTime", 0);
		// 判断 10 分钟之内不去重新获取查询和收录信息
		if (System.currentTimeMillis() - queryTime > 600000)
			getNewMsgNum(false);

		// listView was found in onCreateView, so the adapter can be bound before the other views
		// are looked up.
		initListView();

		ll_myInfo = (LinearLayout) findViewById(R.id.ll_myInfo);
		null_messageimageView = (ImageView) findViewById(R.id.null_messageimageView);
		null_messagetextView = (TextView) findViewById(R.id.null_messagetextView);
		lodingimageView = (ImageView) findViewById(R.id.lodingimageView);
		lodingtextView = (TextView) findViewById(R.id.lodingtextView);
		// The loading and empty-state views start hidden. Handler messages 3 and 4 switch between
		// the empty state and the list.
		lodingimageView.setVisibility(View.GONE);
		lodingtextView.setVisibility(View.GONE);
		null_messageimageView.setVisibility(View.GONE);
		null_messagetextView.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// 一键查收录按键
		oneKeyIncluded = (Button) findViewById(R.id.oneKeyIncluded);
		// 刷新信息按键
		oneKeyRefresh = (Button) findViewById(R.id.oneKeyRefresh);
		// 对话框
		dialog = new MyDialog(getActivity(), 300, 250,
				R.layout.layout_dialog, R.style.Theme_dialog);
		// 显示查询信息
		mMessage = (TextView) dialog.findViewById(R.id.message);
		// 显示动画
		imageView = (ImageView) dialog.findViewById(R.id.lodingimageView);
		// 显示进度条
		roundProgressBar1 = (RoundProgressBar) dialog
				.findViewById(R.id.roundProgressBar1);
		// 关闭查询对话框按钮
		imgbtn_close = (ImageButton) dialog.findViewById(R.id.imgbtn_close);
		// Closing only hides the dialog. Submitted spider tasks keep running, and their callbacks
		// keep updating the dialog's text views while it is hidden.
		imgbtn_close.setVisibility(View.VISIBLE);
		imgbtn_close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 取消查询时后台继续执行任务
				if (dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		});
		// The progress bar shows until loadData runs 500 ms later and swaps it for the list.
		progressBar.setVisibility(View.VISIBLE);
		ll_myInfo.setVisibility(View.GONE);

		// Deferred by 500 ms. loadData makes getMore show requestDialog, which is created at the
		// end of this method.
		myHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				loadData();
			}
		}, 500);
		// Runs once per first launch. MenuFragment.firstin is set to 0 afterwards, so this
		// runnable does nothing the next time the fragment is created.
		myHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				// MenuFragment.firstin ==1 说明第一次启动
				if (MenuFragment.firstin == 1)
				{
					// The "one" argument picks the launch action: "refurbish" starts a full
					// refresh and "employ" checks every loaded item in mode 1, which shows the
					// summary. An APN type of -1 is treated as having no connection.
					if (MyMessageFragment.this.getArguments() != null
							&& getActivity() != null)
					{
						if (MyMessageFragment.this.getArguments().getString(
								"one") != null
								&& "refurbish".equals(MyMessageFragment.this
										.getArguments().getString("one")))
						{
							if (NetUtil.getAPNType(MyMessageFragment.this
									.getActivity()) != -1)
							{
								oneKeyRefer(null);
							} else
							{
								Toast.makeText(Gl.Ct(), "网络连接失败，请检查网络", Toast.LENGTH_LONG)
										.show();
							}
						} else if (MyMessageFragment.this.getArguments()
								.getString("one") != null
								&& "employ".equals(MyMessageFragment.this
										.getArguments().getString("one")))
						{
							if (NetUtil.getAPNType(MyMessageFragment.this
									.getActivity()) != -1)
							{
								// Checks whatever arraylist holds at 3 s. If the first page has
								// not arrived yet, the list can be empty or partial.
								checkAll(arraylist, 1);
							} else
							{
								Toast.makeText(Gl.Ct(), "网络连接失败，请检查网络", Toast.LENGTH_LONG)
										.show();
							}
						}
					}
					// 设置fristin 为0，取消第一次启动菜单状态
					MenuFragment.firstin = 0;
				}
			}
		}, 3000); // 延时3秒

		// 设置查收录按键事件
		oneKeyIncluded.setOnClickListener(new View.OnClickListener()
		{
			// Refuses to start with no connection. On an APN type other than 1 that is also not a
			// fast mobile network, it first asks for confirmation because the check uses a lot of
			// data.
			public void onClick(View v)
			{
				if (NetUtil.getAPNType(getActivity()) == -1)
				{
					Toast.makeText(Gl.Ct(), "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
					return;
				}
				if (NetUtil.getAPNType(MyMessageFragment.this.getActivity()) != 1
						&& HWFConnectivity
								.isFastMobileNetwork(getActivity()) == false)
				{
					CustomDialog.Builder buildler = new CustomDialog.Builder(
							MyMessageFragment.this.getActivity());
					buildler.setMessage("一键查收录需要使用较多流量，您当前正在使用2G网络进行操作，也会影响查收录的效率，确定要执行吗？");
					buildler.setPositiveButton("继续执行",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									doCheck();
								}

							});
					buildler.setNegativeButton("不查了",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					buildler.show();
				} else
				{
					doCheck();
				}
			}

			// Disables the button for the whole run. It is made clickable again by handler message
			// 100 or by MyTask when loading fails.
			public void doCheck()
			{
				// The per-run counters and checkedList are reset here, before MyTask is started,
				// because checkAllInclude only ever increments them.
				oneKeyIncluded.setClickable(false);
				// 统计用户信息的查询数量
				checkIndex = 0;
				aloneMsgNum = 0;
				aloneCollectedNum = 0;
				checkedList.clear();
				// 距上次获取超过五分钟则重新获取信息数量，取到后再开启子线程
				if (System.currentTimeMillis() - queryTime > 300000)
				{
					// getNewMsgNum(true) starts MyTask from its own callback after the count
					// arrives, or after it fails. MyTask must see the new totalMsg because it
					// derives the page count from it.
					getNewMsgNum(true);
				} else
				{
					// 开启子线程
					new MyTask().execute(0);
				}
			}

		});

		// 刷新信息
		oneKeyRefresh.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				if (NetUtil.getAPNType(getActivity()) == -1)
				{
					Toast.makeText(Gl.Ct(), "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
					return;
				}
				oneKeyRefer(null);
			}
		});

		// 自定义加载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// reqDialog is built from the same layout as requestDialog, but with a plain AlertDialog
		// builder.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout, null);
		reqDialog = builder.create();
		reqDialog.setView(view, 0, 0, 0, 0);
		// 自定义加载对话框
		requestDialog = new MyDialog(getActivity(), 250, 130,
				R.layout.dialog_layout, R.style.Theme_dialog);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Updates the host activity's title bar when it is a HomePageActivity. It inflates the layout
	 * without a parent and attaches the pull-to-refresh listener.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (getActivity() instanceof HomePageActivity)
		{
			((HomePageActivity) getActivity()).otherPageHideShareBtn();
			((HomePageActivity) getActivity()).otherPageHidePlusBbn();
			((HomePageActivity) getActivity()).changTitleText("我的信息");
		}
		// sp is set here, before onActivityCreated and onResume read the cached counts from it.
		sp = getActivity().getSharedPreferences("msgNum",
				Context.MODE_PRIVATE);

		View view = inflater.inflate(R.layout.fragment_message, null);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view
				.findViewById(R.id.refresh_view));
		// Pulling down triggers a full refresh, and pulling up loads the next page (see
		// MyListener).
		ptrl.setOnRefreshListener(new MyListener());
		listView = (ListView) view.findViewById(R.id.content_view);
		return view;
	}

	/* 初始化信息列表 */
	private void initListView()
	{
		// Binds the adapter to listView before any data arrives. getMore and the check callbacks
		// later call notifyDataSetChanged on it.
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// 为ListView设置长点击监听器
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// getItemId returns the position, so this toast shows the row index.
				Toast.makeText(
						getActivity(),
						" LongClick on "
								+ parent.getAdapter().getItemId(position), Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		});

		// 为ListView设置单击监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					if (NetUtil.getAPNType(getActivity()) == -1)
					{
						Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_LONG)
								.show();
					} else
					{
						// The whole MessageModel is sent as the EXTRA_ID extra. Any exception,
						// such as a position that is no longer in the list, is caught and only
						// printed.
						Intent intent = new Intent();
						intent.putExtra(EXTRA_ID, arraylist
								.get(position));
						intent.setClass(getActivity(),
								MessageDetailActivity.class);
						startActivity(intent);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onResume()
	{
		// Assumes the host is a HomePageActivity whose menuFragment is a MenuFragment. Otherwise
		// the casts throw.
		super.onResume();
		((MenuFragment) ((HomePageActivity) getActivity()).menuFragment)
				.setselectTrue(((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).MyMessageLayout);
		// A new pool is created on each resume. Tasks submitted earlier stay on the pool they were
		// given to.
		executorservice = Executors.newFixedThreadPool(5);
		// 解析信息数量的sp 为点击次相关查询和收录信息
		totalMsg = sp.getInt("totalMsg", 0);
		includedMsg = sp.getInt("includedMsg", 0);
		queryTime = sp.getLong("queryTime", 0);
		// Only warns on a slow connection; nothing is blocked.
		if (NetUtil.getAPNType(getActivity()) != 1
				&& HWFConnectivity.isFastMobileNetwork(getActivity()) == false)
		{
			Toast.makeText(getActivity(), "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the list. It refetches only when the static list is empty or a new login is flagged,
	 * in which case the list is cleared and paging restarts at page 1.
	 */
	private void loadData()
	{

		// User.logingnum equal to 1 marks a fresh login. It is reset to 0 so the clearing happens
		// once.
		if (User.logingnum == 1)
		{
			arraylist.clear();
			HomePageActivity.page = 1;
			User.logingnum = 0;
		}
		// 当arraylist 为 null 或者arraylist的size为0时 重新获得请求的信息
		if (arraylist == null || arraylist.size() == 0)
		{
			// getMore is asynchronous. The list becomes visible straight away (empty) and fills
			// when the response arrives.
			getMore();
			ll_myInfo.setVisibility(View.VISIBLE);
			// 不显示进度条
			progressBar.setVisibility(View.INVISIBLE);
			// 刷新列表
			listAdapter.notifyDataSetChanged();

		}
		// 否则直接在listView中显示信息
		else
		{
			ll_myInfo.setVisibility(View.VISIBLE);
			// 不显示进度条
			progressBar.setVisibility(View.INVISIBLE);
			// 刷新列表
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests page HomePageActivity.page with a 10000 ms timeout. New items are appended,
	 * duplicates are skipped by itemId, and the page counter moves on only after a full page.
	 * Success shows a count toast or switches to the empty state; failure shows a dialog if the
	 * fragment is attached.
	 */
	protected void getMore()
	{
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		httpClient.setTimeout(10000);
		// The page number is read when the request is built. Two loads started before a response
		// arrives ask for the same page, and checkLists drops the duplicates.
		final String url = "http://www.listing-service.example/api/android/newlist.do?sec=YOUR_API_SECRET&ver=7"
				+ "&uid=" + User.shareInstance().getUid() + "&page="
				+ HomePageActivity.page;
		httpClient.get(url, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				requestDialog.show();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				if (requestDialog.isShowing())
				{
					requestDialog.dismiss();
				}
			}

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				System.out.println("get more" + response.toString());
				try
				{
					// A missing "info" array, or a bad item, throws into the catch below. Items
					// parsed before the failure stay in the list.
					JSONArray jsonArray = response.getJSONArray("info");
					int arrayLen = jsonArray.length();
					for (int i = 0; i < arrayLen; i++)
					{
						MessageModel model = parseMsgJson(jsonArray, i);
						// sync is called on the parsed model before it is filtered.
						model.sync();
						// Only models whose itemId is not already in the list are added and
						// counted for the toast.
						if (model != null && !checkLists(model))
						{
							arraylist.add(model);
							refreshModelNum++;
						}
					}
					listAdapter.notifyDataSetChanged();

					// 当数组长度大于0 并且executorservice已关闭
					if (arrayLen > 0 && executorservice.isShutdown())
					{
						// 重新启动线程池
						executorservice = Executors
								.newFixedThreadPool(5);
					}

					// Advances the page after a full page of 20, or when the list size lands on a
					// multiple of 20. For example, page 1 returns 20 items and the page becomes 2;
					// page 2 returns 15 (list of 35) and the page stays 2, so the next load asks
					// for page 2 again and checkLists discards the repeats.
					if (arrayLen == 20 || arrayLen > 0 && arraylist.size() % 20 == 0)
						HomePageActivity.page++;
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// When nothing new was added, message 3 shows the empty-state view only if paging
				// never advanced and the list is empty. Otherwise message 4 keeps the list visible
				// and a toast says there is nothing new.
				if (refreshModelNum > 0)
				{
					Toast.makeText(Gl.Ct(), "加载了" + refreshModelNum + "条信息",
							Toast.LENGTH_SHORT).show();
					refreshModelNum = 0;
					return;
				} else
				{
					if(HomePageActivity.page == 1 && (arraylist == null || arraylist.size() ==0)){
						myHandler.sendEmptyMessage(3);
					}else{
						myHandler.sendEmptyMessage(4);
						Toast.makeText(Gl.Ct(), "没有新的信息", Toast.LENGTH_SHORT).show();
						refreshModelNum = 0;
					}
					
				}

			}

			// Linear scan from the end, where the most recently added pages are. It returns true
			// on the first equal itemId. The comparison calls equals on the stored model's itemId,
			// so that field must not be null.
			private boolean checkLists(MessageModel model)
			{
				int n = arraylist.size();
				if (n > 0)
				{
					for (int i = n - 1; i >= 0; i--)
					{
						if (arraylist.get(i).itemId.equals(model.itemId))
						{
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse)
			{

				// 当前activity不为空时提示
				if (MyMessageFragment.this.getActivity() != null)
					new CustomDialog.Builder(getActivity())
							.setMessage("请求数据失败，请检查网络环境！").show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/* 新建各搜索引擎的爬虫 */
	private void newSpiders()
	{
		// New spider instances are made for each batch. The same seven instances are then added to
		// every callable in that batch, so tasks running at the same time share them.
		bdSpider = new BaiduSpider();
		bdMbSpider = new BaiduMbSpider();
		sgSpider = new SogouSpider();
		sgMbSpider = new SogouMbSpider();
		hsSpider = new HaoSouSpider();
		hsMbSpider = new HaoSouMbSpider();
		smMbSpider = new ShenMaMbSpider();
	}

	/* 获得查询信息 */
	public void checkAll(final List<MessageModel> arraylist, final int mode)
	{
		// Checks every model in the given list on the thread pool. The dialog opens at the first
		// start, and with mode 1 a summary appears 1 s after the last task finishes. Ten seconds
		// after submitting, message 2 uploads the current values of the whole static arraylist,
		// whether or not the tasks are done; an empty list submits nothing and the upload then
		// sends nothing.
		newSpiders();
		checkIndex = 0;
		checkTotal = arraylist.size();
		checkCollectedSum = 0;
		checkedNum = 0;
		final int len = arraylist.size();

		for (int i = 0; i < len; i++)
		{
			final MessageModel messageModel = arraylist.get(i);
			// One callable per model. Its callbacks arrive on executor threads, so each one posts
			// its UI and counter work to myHandler.
			FetchSpiderCallable spider = new FetchSpiderCallable(messageModel,
					new FetchSpiderCallable.Callback()
					{

						@Override
						public void onTaskStart(
								final FetchSpiderCallable callabel)
						{
							// callbacks come on the executor thread: the views are changed on the main thread
							myHandler.post(new Runnable()
							{
								public void run()
								{
							// State 1 makes the row show the query icon on every engine. getView
							// keeps this value; any other value is turned into 2.
							callabel.model.state = 1;
							listAdapter.notifyDataSetChanged();
							++checkIndex;

							// Only the first task to start opens the dialog. It swaps the round
							// progress bar for the animated image.
							if (checkIndex == 1)
							{
								roundProgressBar1.setVisibility(View.INVISIBLE);
								imageView.setVisibility(View.VISIBLE);
								// 开始动画
								imageView.setAnimation(scaleAnimation);
								mMessage.setText("正在努力查找中……");
								dialog.show();
							}
								}
							});
						}

						@Override
						public void onTaskFinished(
								final FetchSpiderCallable callabel)
						{
							myHandler.post(new Runnable()
							{
								public void run()
							{

								// An item counts as collected when any of the seven per-engine
								// counts is above 0. Counts set to -1 for missing data do not
								// count.
								callabel.model.state = 2;
								listAdapter.notifyDataSetChanged();
								if (callabel.model.collected_Baidu > 0
										|| callabel.model.collected_Sougou > 0
										|| callabel.model.collected_Haosou > 0
										|| callabel.model.collected_HaosouMb > 0
										|| callabel.model.collected_Shenma > 0
										|| callabel.model.collected_SougouMb > 0
										|| callabel.model.collected_BaiduMb > 0)
								{
									checkCollectedSum++;
								}
								// len is fixed when checkAll is called, so the summary fires only
								// when every submitted task reports finished. For example,
								// checkTotal 5 and checkCollectedSum 2 produce
								// "共查询5条信息,收录2条,未收录3条".
								++checkedNum;
								// 全部查询完成，显示收录统计
								if (checkedNum == len && mode == 1)
								{
									// 查询完成延迟显示
									myHandler.postDelayed(new Runnable()
									{
										public void run()
										{
											imageView.clearAnimation();
											mMessage.setText("查询完毕:共查询"
													+ checkTotal + "条信息,收录"
													+ checkCollectedSum
													+ "条,未收录"
													+ (checkTotal - checkCollectedSum)
													+ "条,请继续努力!");
										}
									}, 1000);
								}
							}
							});
						}

						@Override
						public void onSpiderFinished(
								AbstractSpider spider, int collected)
						{
							myHandler.post(new Runnable()
							{
								public void run()
								{
							mMessage.setText("正在查询："
									+ messageModel.itemTitle);
								}
							});
							// The switch has only a default branch, so the spider's identity has
							// no effect.
							switch (spider.identify())
							{
							default:
								break;
							}
						}
					}).addSpider(bdSpider).addSpider(sgSpider)
					.addSpider(bdMbSpider).addSpider(sgMbSpider)
					.addSpider(hsMbSpider).addSpider(hsSpider)
					.addSpider(smMbSpider);
			// A submit that throws (for example, on a pool that is shut down) is printed and
			// skipped. That model never reports finished, so checkedNum never reaches len and the
			// mode-1 summary does not appear.
			try
			{
				executorservice.submit(spider);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		// 10 秒后向服务端上报收录情况
		myHandler.sendEmptyMessageDelayed(2, 10000);
	}

	/* 获得查询信息 */
	public void checkOne(final View v, final List<MessageModel> arraylist)
	{
		// The row caller passes null for v, so the check view is only toggled when a view is
		// given. The finally block below enables it again right after submit, not after the check
		// ends.
		if (v != null) v.findViewById(R.id.check).setEnabled(false);
		// the spiders are made here too: a row can be checked before any check of all
		newSpiders();
		// checkedNum is not reset here. checkOne tracks the end through checkIndex against
		// checkTotal instead.
		checkIndex = 0;
		checkTotal = arraylist.size();
		checkCollectedSum = 0;
		final int len = arraylist.size();

		for (int i = 0; i < len; i++)
		{
			final MessageModel messageModel = arraylist.get(i);
			FirstFetchSpiderCallable spider = new FirstFetchSpiderCallable(
					messageModel, new FirstFetchSpiderCallable.newCallback()
					{

						@Override
						public void onTaskStart(FirstFetchSpiderCallable callabel)
						{
							// Unlike checkAll, the state and checkIndex are changed directly on
							// the executor thread. Only the dialog display is posted to the main
							// thread.
							callabel.model.state = 1;
							++checkIndex;
							if (checkIndex == 1)
							{
								myHandler.post(new Runnable()
								{
									public void run()
									{
										roundProgressBar1.setVisibility(View.INVISIBLE);
										imageView.setVisibility(View.VISIBLE);
										// 开始动画
										imageView.setAnimation(scaleAnimation);
										mMessage.setText("正在努力查找中……");
										dialog.show();
										System.out.println("dialog   正在运行。。。。。。。。。。。。");
									}
								});
							}
						}

						@Override
						public void onTaskFinished(FirstFetchSpiderCallable callabel)
						{
							// Each finished item is reported to the server at once as a
							// one-element list, rather than through the delayed message 2 that
							// checkAll uses.
							callabel.model.state = 2;
							// 向服务端上报该条信息的收录情况
							List<MessageModel> arraylistone = new ArrayList<MessageModel>();
							arraylistone.add(messageModel);
							updateCollectInfo(arraylistone);

							if (callabel.model.collected_Baidu > 0
									|| callabel.model.collected_Sougou > 0
									|| callabel.model.collected_Haosou > 0
									|| callabel.model.collected_HaosouMb > 0
									|| callabel.model.collected_Shenma > 0
									|| callabel.model.collected_SougouMb > 0
									|| callabel.model.collected_BaiduMb > 0)
							{
								checkCollectedSum++;
							}

							// checkIndex counts started tasks. With a single item it is already 1
							// when this runs, so the single-item menu opens 500 ms after that task
							// finishes, if the dialog is still showing.
							if (checkIndex == checkTotal)
							{
								myHandler.postDelayed(new Runnable()
								{

									@Override
									public void run()
									{
										if (dialog != null && dialog.isShowing())
										{
											dialog.dismiss();
											if (arraylist.size() == 1)
											{
												actionAlertDialog(arraylist);
											}
										}
									}
								}, 500);
							}
						}

						@Override
						public void onSpiderFinished(AbstractSpider spider,
								int collected)
						{
							// Starts another sync request every time one spider finishes, so one
							// item triggers seven of them.
							tongBuDatas();
							myHandler.postDelayed(new Runnable()
							{
								public void run()
								{
									mMessage.setText("正在查询信息："
											+ messageModel.itemTitle);
								}
							}, 200);
							switch (spider.identify())
							{
							default:
								break;
							}
						}
					}).addSpider(bdSpider).addSpider(sgSpider)
					.addSpider(bdMbSpider).addSpider(sgMbSpider)
					.addSpider(hsMbSpider).addSpider(hsSpider)
					.addSpider(smMbSpider);
			// notifyDataSetChanged runs right after submit, so the row is redrawn with the state
			// the task has reached by then.
			try
			{
				executorservice.submit(spider);
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if(v != null) v.findViewById(R.id.check).setEnabled(true);
				listAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * 向后台请求刷新接口
	 */
	public void oneKeyRefer(String mId)
	{
		// Refreshes are rate-limited by TimeRecord under the key ACTION_REFRESH with the value
		// 3600. Inside that window only a toast is shown.
		if (!TimeRecord.shareInstance().isExpired(
				"ACTION_REFRESH", 3600))
		{
			Toast.makeText(
					Gl.Ct(),
					getResources().getString(
							R.string.refresh_toomuch), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The action is recorded before the request is sent, so a failed request still starts a
		// new waiting period.
		TimeRecord.shareInstance().recordAction("ACTION_REFRESH");
		String url = null;
		// A null mId refreshes every item of the user. Otherwise the id is sent as "mid" to
		// refresh one item.
		if (mId == null)
		{
			url = "http://www.listing-service.example/api/android/refresh.do?sec=YOUR_API_SECRET&ver=7"
					+ "&uid="
					+ User.shareInstance().getUid();
		} else
		{
			url = "http://www.listing-service.example/api/android/refresh.do?sec=YOUR_API_SECRET&ver=7"
					+ "&uid="
					+ User.shareInstance().getUid()
					+ "&mid=" + mId;
		}
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		httpClient.setTimeout(10000);
		httpClient.get(url, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				requestDialog.show();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				if (requestDialog.isShowing())
				{
					requestDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				System.out.println(response.toString());
				try
				{
					// A new dialog and timer are used for each response. The timer closes the
					// dialog 2000 ms later from the timer's own thread and then cancels itself.
					final Timer t = new Timer();
					final MyDialog dialog = new MyDialog(
							getActivity(), R.layout.layout_dialog,
							R.style.Theme_dialog);
					TextView mMessage = (TextView) dialog
							.findViewById(R.id.message);
					// An "info" of "-1" shows the daily-limit text instead of a count. A missing
					// "info" throws and is printed, and no dialog is shown.
					if (!response.getString("info").equals("-1"))
					{
						mMessage.setText("刷新了"
								+ response.getString("info") + "条信息");
					} else
					{
						mMessage.setText("您今天刷新了1000条信息，请您明天再试！");
					}
					dialog.show();
					t.schedule(new TimerTask()
					{
						public void run()
						{
							// 两秒后关闭提示
							dialog.dismiss();
							t.cancel();
						}
					}, 2000);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse)
			{

				if (MyMessageFragment.this.getActivity() != null)
					new CustomDialog.Builder(getActivity())
							.setMessage("刷新信息失败，请检查网络环境").show();

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}

	/**
	 * 初始化Menu菜单数据
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> initmenu(MessageModel model)
	{

		// 百度
		if (model.collected_Baidu > 0)
		{
			// Each engine gets a "collected" icon and label when its count is above 0, and a "not
			// collected" pair otherwise, including the -1 used for missing data.
			stBaiduView = R.drawable.hbai; // 是否收录图片
			BaiduString = "百度PC已收录（去看看）";
		} else
		{
			stBaiduView = R.drawable.nbai;
			BaiduString = "百度PC未收录";
		}

		// 百度手机
		if (model.collected_BaiduMb > 0)
		{
			stBaiduMbView = R.drawable.mbbaidu;
			BaiduMbString = "百度手机已收录（去看看）";
		} else
		{
			stBaiduMbView = R.drawable.n_mbbaidu;
			BaiduMbString = "百度手机未收录";
		}

		// 搜狗
		if (model.collected_Sougou > 0)
		{
			stSougouView = R.drawable.hsougou;
			SougouString = "搜狗PC已收录（去看看）";
		} else
		{
			stSougouView = R.drawable.nsougou;
			SougouString = "搜狗PC未收录";
		}

		// 搜狗手机
		if (model.collected_SougouMb > 0)
		{
			stSougouMbView = R.drawable.mbsougou;
			SougouMbString = "搜狗手机已收录（去看看）";
		} else
		{
			stSougouMbView = R.drawable.n_mbsougou;
			SougouMbString = "搜狗手机未收录";
		}

		// 好搜
		if (model.collected_Haosou > 0)
		{
			HaosouView = R.drawable.hsousou;
			HaosouString = "好搜PC已收录（去看看）";
		} else
		{
			HaosouView = R.drawable.nsousou;
			HaosouString = "好搜PC未收录";
		}

		// 神马
		if (model.collected_Shenma > 0)
		{
			ShenmaView = R.drawable.mbshenma;
			ShenmaString = "神马手机已收录（去看看）";
		} else
		{
			ShenmaView = R.drawable.n_mbshenma;
			ShenmaString = "神马手机未收录";
		}

		// Six entries in a fixed order. actionAlertDialog passes the clicked index on as
		// "options", so reordering them changes what MessageshowIncluded receives.
		// collected_HaosouMb has no entry.
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> baidumap = new HashMap<String, Object>();
		baidumap.put("icon", stBaiduView);
		baidumap.put("ItemText", BaiduString);
		mylist.add(baidumap);

		HashMap<String, Object> baidumbmap = new HashMap<String, Object>();
		baidumbmap.put("icon", stBaiduMbView);
		baidumbmap.put("ItemText", BaiduMbString);
		mylist.add(baidumbmap);

		HashMap<String, Object> sogoumap = new HashMap<String, Object>();
		sogoumap.put("icon", stSougouView);
		sogoumap.put("ItemText", SougouString);
		mylist.add(sogoumap);

		HashMap<String, Object> sougoumbmap = new HashMap<String, Object>();
		sougoumbmap.put("icon", stSougouMbView);
		sougoumbmap.put("ItemText", SougouMbString);
		mylist.add(sougoumbmap);

		HashMap<String, Object> hsmap = new HashMap<String, Object>();
		hsmap.put("icon", HaosouView);
		hsmap.put("ItemText", HaosouString);
		mylist.add(hsmap);

		HashMap<String, Object> smMbmap = new HashMap<String, Object>();
		smMbmap.put("icon", ShenmaView);
		smMbmap.put("ItemText", ShenmaString);
		mylist.add(smMbmap);

		return mylist;
	}

	/* 对话框 */
	protected void actionAlertDialog(List<MessageModel> arrList)
	{
		// Only the first model of the list is used. checkOne calls this only when that list has
		// exactly one element.
		final MessageModel model = arrList.get(0);
		// 初始化ListView菜单数据
		mylist = initmenu(model);
		myAdapter menuAdapter = new myAdapter(getActivity(), mylist);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setAdapter(menuAdapter,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							if (NetUtil.getAPNType(getActivity()) == -1)
							{
								Toast.makeText(getActivity(), "网络连接失败，请检查网络设置",
										Toast.LENGTH_LONG).show();
							} else
							{
								Intent intent = new Intent(
										getActivity(),
										MessageshowIncluded.class);
								// The model and the clicked menu position are passed to
								// MessageshowIncluded. Nothing is started when there is no
								// network.
								intent.putExtra("model", model);
								intent.putExtra("options", which); // 菜单中点击的位置
								startActivity(intent);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/* 同步 POST 请求服务器，将响应转换为字符串 */
	public String sendPost(String uri, Map<String, String> params)
	{
		// Blocking request with a new DefaultHttpClient on each call. It must not run on the main
		// thread, because Android rejects network access there.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(uri);

		try
		{
			// Null or empty params send a POST with no body. Values are form-encoded as UTF-8.
			if (params != null && params.size() > 0)
			{
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				for (Map.Entry<String, String> item : params.entrySet())
				{
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
							item.getKey(), item.getValue());
					parameters.add(basicNameValuePair);
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "UTF-8");
				post.setEntity(entity);
			}
			HttpResponse reponse = client.execute(post);
			// Only a 200 status returns the body as a string. Other statuses and any exception
			// return null.
			if (reponse.getStatusLine().getStatusCode() == 200)
			{
				return EntityUtils.toString(reponse.getEntity(), "UTF-8");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用户查询完成后将收录情况通知服务端 服务端进行实时更新
	 * 
	 * @param list
	 */
	@SuppressLint("SimpleDateFormat")
	protected void updateCollectInfo(final List<MessageModel> list)
	{
		// Sends one POST with a "data" form field: a JSON object keyed by item id, holding each
		// engine's count and its check time. A null or empty list sends nothing. The response is
		// only logged.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		MessageModel message = null;
		Map<String, Object> map = null;
		List<Map<String, Object>> listOfMaps = new ArrayList<Map<String, Object>>();
		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				message = list.get(i);
				map = new HashMap<String, Object>();
				map.put("id", message.itemId);
				map.put("pc_baidu", message.collected_Baidu);
				map.put("m_baidu", message.collected_BaiduMb);
				map.put("m_sogou", message.collected_SougouMb);
				map.put("pc_sogou", message.collected_Sougou);
				map.put("pc_haosou", message.collected_Haosou);
				map.put("m_haosou", message.collected_HaosouMb);
				map.put("m_shenma", message.collected_Shenma);
				// A new formatter is made per item. Times are formatted in the device time zone,
				// and a time of 0, which parseMsgJson sets for missing dates, formats as the epoch
				// instant.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				map.put("bd_uptime", "" + df.format(new Date(message.bd_uptime)));
				map.put("bd_mb_uptime",
						"" + df.format(new Date(message.bd_mb_uptime)));
				map.put("so_uptime", "" + df.format(new Date(message.so_uptime)));
				map.put("hss_uptime",
						"" + df.format(new Date(message.hss_uptime)));
				map.put("hs_mb_uptime",
						"" + df.format(new Date(message.hs_mb_uptime)));
				map.put("sm_uptime", "" + df.format(new Date(message.sm_uptime)));
				map.put("sg_uptime", "" + df.format(new Date(message.sg_uptime)));
				map.put("sg_mb_uptime",
						"" + df.format(new Date(message.sg_mb_uptime)));

				listOfMaps.add(map);
			}
			JSONObject itemObject = new JSONObject();
			try
			{
				// The object for an id is rebuilt and put again on each inner pass. JSONObject.put
				// replaces by key, so each id ends with one entry, and a later model with the same
				// id overrides an earlier one.
				for (int i = 0; i < listOfMaps.size(); i++)
				{
					Map<String, Object> itemList = listOfMaps.get(i);
					if (itemList.size() > 0)
					{
						String id = itemList.get("id").toString();
						for (int j = 0; j < itemList.size(); j++)
						{
							JSONObject itemInfo = new JSONObject();
							itemInfo.put("pc_baidu", itemList.get("pc_baidu")
									.toString());
							// Each count field is paired with the uptime field read for that
							// engine in parseMsgJson. For example, m_shenma_time is taken from
							// sm_uptime.
							itemInfo.put("pc_baidu_time",
									itemList.get("bd_uptime").toString());

							itemInfo.put("m_baidu", itemList.get("m_baidu")
									.toString());
							itemInfo.put("m_baidu_time",
									itemList.get("bd_mb_uptime").toString());

							itemInfo.put("pc_sogou", itemList.get("pc_sogou")
									.toString());
							itemInfo.put("pc_sogou_time",
									itemList.get("sg_uptime").toString());

							itemInfo.put("m_sogou", itemList.get("m_sogou")
									.toString());
							itemInfo.put("m_sogou_time",
									itemList.get("sg_mb_uptime").toString());

							itemInfo.put("m_shenma", itemList.get("m_shenma")
									.toString());
							itemInfo.put("m_shenma_time",
									itemList.get("sm_uptime").toString());

							itemInfo.put("pc_haosou", itemList.get("pc_haosou")
									.toString());
							itemInfo.put("pc_haosou_time",
									itemList.get("hss_uptime").toString());

							itemInfo.put("m_haosou", itemList.get("m_haosou")
									.toString());
							itemInfo.put("m_haosou_time",
									itemList.get("hs_mb_uptime").toString());
							itemObject.put(id, itemInfo);
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// 60000 ms socket timeout on a new HttpUtils per call. Failure and success are only
			// printed.
			httpUtils.configSoTimeout(60000);
			params.addBodyParameter("data", itemObject.toString());
			System.out.println("上传的数据-----------" + itemObject.toString());
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.listing-service.example/api/seek/write/", params,
					new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException error, String msg)
						{
							System.out.println("shibai" + msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							System.out.println("chenggong");
						}

					});
		}

	}

	/**
	 * 获得服务器更新的信息
	 * 
	 * @param page
	 */
	@SuppressLint("SimpleDateFormat")
	protected void getUpdatedMsg(final int page)
	{
		// Fetches one page and appends every parsed model. Unlike getMore, it does not check for
		// duplicate ids and does not advance HomePageActivity.page.
		AsyncHttpClient client = Gl.sharedAsyncClient();
		client.setTimeout(10000);
		String url = "http://www.listing-service.example/api/android/newlist.do?sec=YOUR_API_SECRET&ver=7"
				+ "&uid=" + User.shareInstance().getUid() + "&page=" + page;
		client.get(url, new JsonHttpResponseHandler()
		{
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				System.out.println("updated msg" + response.toString());
				super.onSuccess(statusCode, headers, response);
				try
				{
					// A false "state" leaves the list unchanged. A parse error stops the loop, and
					// models added before it stay.
					if (response.getBoolean("state"))
					{
						JSONArray jsonArray = response.getJSONArray("info");
						int arrayLen = jsonArray.length();
						MessageModel model = null;
						for (int i = 0; i < arrayLen; i++)
						{
							model = parseMsgJson(jsonArray, i);
							arraylist.add(model);
						}

						listAdapter.notifyDataSetChanged();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * 向服务端获取新条数，check 为 true 时取到后开始一键查收录
	 */
	private void getNewMsgNum(final boolean check)
	{
		// Fetches the user's total item count ("zongshu") and collected total and caches them with
		// the fetch time. When check is true, the one-click load starts afterwards, even on
		// failure, using whatever totalMsg then holds.
		AsyncHttpClient client = Gl.sharedAsyncClient();
		client.setTimeout(10000);
		String url = "http://www.listing-service.example/api/android/newtotalmsg.do?sec=YOUR_API_SECRET&ver=7"
				+ "&uid=" + User.shareInstance().getUid();
		client.get(url, new JsonHttpResponseHandler()
		{
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					// queryTime advances only when the server reports success. The three values
					// are saved either way, so a failed state rewrites the previous values.
					if (response.getBoolean("state"))
					{
						JSONObject info = response.getJSONObject("info");
						totalMsg = info.getInt("zongshu");
						includedMsg = info.getInt("zong_shoulushu");
						// 获得查询信息的时间
						queryTime = System.currentTimeMillis();
					}
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("totalMsg", totalMsg);
					editor.putInt("includedMsg", includedMsg);
					editor.putLong("queryTime", queryTime);
					editor.commit();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// getActivity is checked because MyTask touches the dialog views and the response
				// can arrive after the fragment is detached.
				if (check && getActivity() != null)
					new MyTask().execute(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (check && getActivity() != null)
					new MyTask().execute(0);
			}
		});
	}

	/**
	 * Runs the one-click check for the models that MyTask loaded. Progress continues on the same
	 * round bar from totalMsg up to twice totalMsg. When aloneMsgNum reaches totalMsg, message 100
	 * shows the summary and uploads checkedList.
	 */
	private void checkAllInclude(final List<MessageModel> lists)
	{
		// Like checkAll, all callables of this batch share one fresh set of seven spiders.
		newSpiders();
		final int len = lists.size();

		for (int i = 0; i < len; i++)
		{
			final MessageModel messageModel = lists.get(i);
			FetchSpiderCallable spider = new FetchSpiderCallable(messageModel,
					new FetchSpiderCallable.Callback()
					{

						@Override
						public void onTaskStart(
								FetchSpiderCallable callabel)
						{
							// Set on the executor thread. The row shows the change at the next
							// notifyDataSetChanged.
							callabel.model.state = 1;
						}

						@Override
						public void onTaskFinished(
								final FetchSpiderCallable callabel)
						{
							// callbacks come on the executor thread: count and show on the main thread
							myHandler.post(new Runnable()
							{
								public void run()
							{
								// Counts as collected when any of the six fields tested here is
								// above 0. Each finished model is added to checkedList for the
								// final upload.
								callabel.model.state = 2;
								if (callabel.model.collected_Baidu > 0
										|| callabel.model.collected_BaiduMb > 0
										|| callabel.model.collected_Sougou > 0
										|| callabel.model.collected_SougouMb > 0
										|| callabel.model.collected_Haosou > 0
										|| callabel.model.collected_Shenma > 0)
								{
									aloneCollectedNum++;
									// 统计收录数量
									System.out.println("收录数----->"
											+ aloneCollectedNum);
								}
								aloneMsgNum++;
								checkedList.add(callabel.model);
								// The bar's maximum is totalMsg * 2, and loading already filled
								// the first half. For example, with totalMsg 40 the bar reads 50
								// of 80 after 10 checks.
								roundProgressBar1.setProgress(totalMsg
										+ aloneMsgNum);
								// Completion depends on exactly totalMsg finished tasks. If a
								// submit fails or totalMsg is 0, message 100 is never sent and the
								// button stays disabled.
								if (aloneMsgNum == totalMsg)
								{
									myHandler.sendEmptyMessageDelayed(100, 100);
								}
							}
							});
						}

						@Override
						public void onSpiderFinished(AbstractSpider spider,
								int collected)
						{
							myHandler.post(new Runnable()
							{
								public void run()
								{
							mMessage.setText("正在查询：" + messageModel.itemTitle);
								}
							});
							switch (spider.identify())
							{
							default:
								break;
							}
						}
					});
			try
			{
				// addSpider returns the callable it is called on, so reassigning spider chains all
				// seven spiders onto the same task.
				spider = spider.addSpider(bdSpider).addSpider(sgSpider)
						.addSpider(bdMbSpider).addSpider(sgMbSpider)
						.addSpider(hsMbSpider).addSpider(hsSpider)
						.addSpider(smMbSpider);
				executorservice.submit(spider);
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * GET to HYConstants.tongbu with a new HttpUtils. The result is only printed, and failure and
	 * cancel do nothing.
	 */
	protected void tongBuDatas()
	{
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, HYConstants.tongbu,
				new RequestCallBack<String>()
				{

					@Override
					public void onCancelled()
					{
						super.onCancelled();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> response)
					{
						System.out.println(response.result + ",,,,,,,,,,,,,,,,,");
					}
				});
	}

	/**
	 * 解析服务端返回的第 i 条信息
	 * 
	 * @param jsonArray
	 * @param i
	 * @return
	 * @throws JSONException
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	private MessageModel parseMsgJson(final JSONArray jsonArray, int i)
			throws JSONException, ParseException
	{
		// Reads item i of the server array into a model. A missing key makes getString throw
		// JSONException, and a badly formatted date throws ParseException; callers catch both.
		JSONObject infoJson = jsonArray
				.getJSONObject(i);
		// The model comes from MessageModel.instanceFromItemId with the item's "id". The other
		// fields are then overwritten from the JSON.
		MessageModel model = MessageModel
				.instanceFromItemId(infoJson
						.getString("id"));
		model.itemTitle = infoJson.getString(("subject"));
		model.itemContent = infoJson
				.getString("content");
		model.itemUrl = infoJson.getString("pc_url");
		model.mbUrl = infoJson.getString("url");
		model.itemImg = infoJson.getString("img");
		// Date strings use "yyyy-MM-dd HH:mm:ss" in the device time zone and become milliseconds.
		// A JSON null is read back as the text "null" and becomes 0.
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String uptime_pc_shenma = infoJson
				.getString("pc_shenma_time");

		// pc_shenma_time goes into sm_uptime, but m_shenma_time below writes the same field again,
		// so sm_uptime keeps the m_shenma_time value.
		if (uptime_pc_shenma != null
				&& !uptime_pc_shenma.equals("null"))
		{
			model.sm_uptime = df.parse(
					uptime_pc_shenma).getTime();
		} else
		{
			model.sm_uptime = 0;
		}

		String uptime_pc_baidu = infoJson
				.getString("pc_baidu_time");
		if (uptime_pc_baidu != null
				&& !uptime_pc_baidu.equals("null"))
		{
			model.bd_uptime = df.parse(
					uptime_pc_baidu).getTime();
		} else
		{
			model.bd_uptime = 0;
		}

		String uptime_pc_haosou = infoJson
				.getString("pc_haosou_time");
		if (uptime_pc_haosou != null
				&& !uptime_pc_haosou.equals("null"))
		{
			model.hss_uptime = df
					.parse(uptime_pc_haosou)
					.getTime();
		} else
		{
			model.hss_uptime = 0;
		}

		String uptime_pc_sogou = infoJson
				.getString("pc_sogou_time");
		if (uptime_pc_sogou != null
				&& !uptime_pc_sogou.equals("null"))
		{
			model.sg_uptime = df.parse(
					uptime_pc_sogou).getTime();
		} else
		{
			model.sg_uptime = 0;
		}

		String uptime_m_baidu = infoJson
				.getString("m_baidu_time");
		if (uptime_m_baidu != null
				&& !uptime_m_baidu.equals("null"))
		{
			model.bd_mb_uptime = df.parse(
					uptime_m_baidu).getTime();
		} else
		{
			model.bd_mb_uptime = 0;
		}

		String uptime_m_haosou = infoJson
				.getString("m_haosou_time");
		if (uptime_m_haosou != null
				&& !uptime_m_haosou.equals("null"))
		{
			model.hs_mb_uptime = df
					.parse(uptime_m_haosou)
					.getTime();
		} else
		{
			model.hs_mb_uptime = 0;
		}

		String uptime_m_sogou = infoJson
				.getString("m_sogou_time");
		if (uptime_m_sogou != null
				&& !uptime_m_sogou.equals("null"))
		{
			model.sg_mb_uptime = df
					.parse(uptime_m_sogou)
					.getTime();
		} else
		{
			model.sg_mb_uptime = 0;
		}

		String uptime_m_shenma = infoJson
				.getString("m_shenma_time");
		if (uptime_m_shenma != null
				&& !uptime_m_shenma.equals("null"))
		{
			model.sm_uptime = df.parse(
					uptime_m_shenma).getTime();
		} else
		{
			model.sm_uptime = 0;
		}

		// PC百度
		String collecte_pc_Baidu = infoJson.getString("pc_baidu");
		// Mb百度
		String collecte_m_baidu = infoJson.getString("m_baidu");
		// PC搜狗
		String collecte_pc_sogou = infoJson.getString("pc_sogou");
		// Mb搜狗
		String collecte_m_sogou = infoJson.getString("m_sogou");
		// PC好搜
		String collecte_pc_haosou = infoJson.getString("pc_haosou");
		// MB好搜
		String collecte_m_haosou = infoJson.getString("m_haosou");
		// 神马
		String collecte_m_shenma = infoJson.getString("m_shenma");

		// A count of "null" is stored as -1 through setCollected. Any other text is read again
		// with getInt, which accepts numeric strings and throws on non-numbers.
		if (collecte_pc_Baidu != null
				&& !"null".equals(collecte_pc_Baidu))
		{
			model.setCollected(MessageModel.ENGINE_BAIDU,
					infoJson.getInt("pc_baidu"));
		} else
		{
			model.setCollected(MessageModel.ENGINE_BAIDU, -1);
		}

		if (collecte_m_baidu != null
				&& !"null".equals(collecte_m_baidu))
		{
			model.setCollected(MessageModel.ENGINE_BAIDU_MB,
					infoJson.getInt("m_baidu"));
		} else
		{
			model.setCollected(MessageModel.ENGINE_BAIDU_MB, -1);
		}

		if (collecte_pc_sogou != null
				&& !"null".equals(collecte_pc_sogou))
		{
			model.setCollected(MessageModel.ENGINE_SOGOU,
					infoJson.getInt("pc_sogou"));
		} else
		{
			model.setCollected(MessageModel.ENGINE_SOGOU, -1);
		}

		if (collecte_m_sogou != null
				&& !"null".equals(collecte_m_sogou))
		{
			model.setCollected(MessageModel.ENGINE_SOGOU_MB,
					infoJson.getInt("m_sogou"));
		} else
		{
			model.setCollected(MessageModel.ENGINE_SOGOU_MB, -1);
		}

		if (collecte_pc_haosou != null
				&& !"null".equals(collecte_pc_haosou))
		{
			model.setCollected(MessageModel.ENGINE_HAOSOU,
					infoJson.getInt("pc_haosou"));
		} else
		{
			model.setCollected(MessageModel.ENGINE_HAOSOU, -1);
		}

		if (collecte_m_haosou != null
				&& !"null".equals(collecte_m_haosou))
		{
			model.setCollected(MessageModel.ENGINE_HAOSOU_MB,
					infoJson.getInt("m_haosou"));
		} else
		{
			model.setCollected(MessageModel.ENGINE_HAOSOU_MB, -1);
		}

		if (collecte_m_shenma != null
				&& !"null".equals(collecte_m_shenma))
		{
			model.setCollected(MessageModel.ENGINE_SHENMA_MB,
					infoJson.getInt("m_shenma"));
		} else
		{
			model.setCollected(MessageModel.ENGINE_SHENMA_MB, -1);
		}

		// createdate is passed unparsed to setItemTime, and ViewHolder shows it through
		// getItemTime.
		model.setItemTime(infoJson
				.getString("createdate"));
		return model;
	}

	// 自定义Adapter
	public class MyAdapter extends BaseAdapter
	{

		/**
		 * Reads the static arraylist directly, so notifyDataSetChanged must follow every change to
		 * the list.
		 */
		@Override
		public int getCount()
		{
			return arraylist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arraylist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position is used as the id, so ids change when items are inserted above.
			return position;
		}

		/**
		 * Reuses a recycled view only when it is a LinearLayout, taking its ViewHolder from the
		 * tag. Otherwise it inflates listrow and attaches a new holder.
		 */
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 对第position行进行初始化
			MessageModel model2 = arraylist
					.get(position);

			// 使用本类内写的内部类来设置信息
			View view;
			ViewHolder holder;
			LayoutInflater falterInflater = LayoutInflater.from(getActivity());
			if (convertView != null && convertView instanceof LinearLayout)
			{
				holder = (ViewHolder) convertView.getTag();
				view = holder.rootView;
			} else
			{
				view = falterInflater.inflate(R.layout.listrow, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			// Any state other than 1 (checking) is forced to 2 before binding, so a row shows
			// either query icons or result icons.
			if (model2.state != 1)
				model2.state = 2;
			holder.refreshUI(model2);
			return view;
		}

	}

	/**
	 * Holds the views of one listrow so rebinding avoids repeated lookups. It exposes six engine
	 * status images.
	 */
	public class ViewHolder
	{
		View rootView;
		TextView title;
		TextView contentView;
		ImageView stateBaiduView;
		ImageView stateSousouView;
		ImageView stateSougouView;

		TextView timeView;
		View includLayout;
		View RefreshLauout;
		View ShareLayout;
		ImageView stateBaiduMobileView;
		ImageView stateSougouMobileView;
		ImageView stateShenmaMobileView;

		/**
		 * The ids are looked up once, when the holder is created for a newly inflated row.
		 */
		public ViewHolder(View parentView)
		{
			rootView = parentView;
			title = (TextView) rootView.findViewById(R.id.ItemTitle);
			contentView = (TextView) rootView.findViewById(R.id.ItemContent);
			timeView = (TextView) rootView.findViewById(R.id.ItemTime);
			stateBaiduView = (ImageView) rootView.findViewById(R.id.iv_baidu_sts);
			stateSousouView = (ImageView) rootView.findViewById(R.id.iv_sousou_sts);
			stateSougouView = (ImageView) rootView.findViewById(R.id.iv_sougou_sts);
			includLayout = rootView.findViewById(R.id.includLayout);
			RefreshLauout = rootView.findViewById(R.id.refreshLayout);
			ShareLayout = rootView.findViewById(R.id.ShareLayout);
			stateBaiduMobileView = (ImageView) rootView.findViewById(R.id.iv_baidu_mobile_sts);
			stateSougouMobileView = (ImageView) rootView.findViewById(R.id.iv_sougou_mobile_sts);
			stateShenmaMobileView = (ImageView) rootView.findViewById(R.id.iv_shenma_mobile_sts);
		}

		/**
		 * Binds the text and the three row actions to this model. The listeners are replaced on
		 * each bind, so a recycled row always acts on the model it currently shows.
		 */
		public void refreshUI(final MessageModel model)
		{
			title.setText(model.itemTitle);
			contentView.setText(model.itemContent);
			timeView.setText(model.getItemTime());

			// Checks this one item through checkOne with no view to disable. When its task
			// finishes, the result menu opens.
			includLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					List<MessageModel> newarraylist = new ArrayList<MessageModel>();
					newarraylist.add(model);
					checkOne(null, newarraylist);
				}
			});

			// Refreshes only this item. It is subject to the same ACTION_REFRESH rate limit as the
			// full refresh.
			RefreshLauout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					oneKeyRefer(model.itemId);
				}
			});

			// myHandler is passed to shareUtil, which can report back through the handler's
			// message codes.
			ShareLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					shareUtil.showShare(model, getActivity(), myHandler);
				}
			});

			// State 1 puts the query icon on all six status images. State 2 chooses a collected or
			// not-collected icon for each engine count above 0 or not.
			switch (model.state)
			{
			case 1:
				// 设置查询的图片
				stateBaiduView.setImageResource(R.drawable.q);
				stateSousouView.setImageResource(R.drawable.q);
				stateSougouView.setImageResource(R.drawable.q);
				stateBaiduMobileView.setImageResource(R.drawable.q);
				stateSougouMobileView.setImageResource(R.drawable.q);
				stateShenmaMobileView.setImageResource(R.drawable.q);
				break;
			// A count of -1 (missing data) shows the not-collected icon, the same as 0.
			case 2:
				// 百度电脑端
				// 百度收录
				if (model.collected_Baidu > 0)
				{
					stateBaiduView.setImageResource(R.drawable.hbai);
				} else
				{
					stateBaiduView.setImageResource(R.drawable.nbai);
				}
				// 搜狗
				if (model.collected_Sougou > 0)
				{
					stateSougouView.setImageResource(R.drawable.hsougou);
				} else
				{
					stateSougouView.setImageResource(R.drawable.nsougou);
				}
				if (model.collected_BaiduMb > 0)
				{
					stateBaiduMobileView.setImageResource(R.drawable.mbbaidu);
				} else
				{
					stateBaiduMobileView.setImageResource(R.drawable.n_mbbaidu);
				}

				// 好搜
				if (model.collected_Haosou > 0)
				{
					stateSousouView.setImageResource(R.drawable.haosou);
				} else
				{
					stateSousouView.setImageResource(R.drawable.nhao);
				}
				// 神马
				if (model.collected_Shenma > 0)
				{
					stateShenmaMobileView.setImageResource(R.drawable.mbshenma);
				} else
				{
					stateShenmaMobileView
							.setImageResource(R.drawable.n_mbshenma);
				}
				// 手机端搜狗
				if (model.collected_SougouMb > 0)
				{
					stateSougouMobileView.setImageResource(R.drawable.mbsougou);
				} else
				{
					stateSougouMobileView
							.setImageResource(R.drawable.n_mbsougou);
				}
				break;
			}
		}
	}

	/**
	 * Callbacks of the pull-to-refresh layout. Each one ends its animation on a fixed timer rather
	 * than when the request completes.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener
	{
		/**
		 * Starts a full refresh and always reports SUCCEED 3000 ms later, whatever the request's
		 * result.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
		{
			oneKeyRefer(null);
			new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}

		/**
		 * Loads the next page. 2000 ms later it reports FAIL when there is no connection or the
		 * connection is neither type 1 nor fast mobile, and SUCCEED otherwise, without looking at
		 * the response.
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
		{
			getMore();
			// 2 秒后根据网络状况结束加载状态
			new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// APN type -1 means no connection. A slow non-type-1 connection also counts as
					// a failure here.
					if (NetUtil.getAPNType(getActivity()) == -1
							|| (!(NetUtil.getAPNType(getActivity()) == 1 || HWFConnectivity
										.isFastMobileNetwork(getActivity()))))
					{

						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						Toast.makeText(Gl.Ct(), "网络不给力，请检查网络", Toast.LENGTH_LONG).show();
					} else
					{
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * Created when the fragment is constructed and bound to that thread's looper. Executor
	 * callbacks post their UI updates through it, and numbered messages carry the other events.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes 0, 1 and 5 to 7 only show toasts. Code 2 uploads arraylist, codes 3 and 4
			// switch between the empty state and the list, and code 100 ends a one-click check.
			switch (msg.what)
			{
			case 0:
				Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast toast = Toast.makeText(getActivity(), "恭喜您获得了" + HYConstants.JIFEN
						+ "积分！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); // 积分提示
				break;
			// Sent 10 s after checkAll submits its tasks. It uploads the counts the models hold at
			// that moment.
			case 2:
				// 服务端实时更新
				updateCollectInfo(arraylist);
				break;
			// Empty state: the list layout is hidden and the placeholder image and text are shown.
			// Code 4 reverses this.
			case 3:
				ll_myInfo.setVisibility(View.GONE);
				null_messageimageView.setVisibility(View.VISIBLE);
				null_messagetextView.setVisibility(View.VISIBLE);
				break;
			case 4:
				ll_myInfo.setVisibility(View.VISIBLE);
				null_messageimageView.setVisibility(View.GONE);
				null_messagetextView.setVisibility(View.GONE);
				break;
			case 5:
				Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(getActivity(), "请检查您的网络环境", Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(getActivity(), "只有每天的第一次分享才可以送积分噢", Toast.LENGTH_LONG).show();
				break;
			// Re-enables the check button, stops the animation and shows the totals. For example,
			// totalMsg 40 and aloneCollectedNum 12 read "共查询40条信息,收录12条,未收录28条". It then uploads
			// every checked model.
			case 100:
				oneKeyIncluded.setClickable(true);
				imageView.clearAnimation();
				mMessage.setText("查询完毕:共查询" + totalMsg + "条信息,收录"
						+ aloneCollectedNum + "条,未收录"
						+ (totalMsg - aloneCollectedNum) + "条,请继续努力!");
				updateCollectInfo(checkedList);
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Assigned in initListView. Network callbacks use it, so they rely on the list already having
	 * been bound.
	 */
	private MyAdapter listAdapter;

	/**
	 * 异步任务 获得所有信息
	 */
	private class MyTask extends AsyncTask<Integer, Integer, List<MessageModel>>
	{
		/**
		 * Shows the check dialog with the round bar at 0 of totalMsg * 2. The first half of the
		 * bar tracks loading and the second half tracks checks in checkAllInclude.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			imageView.setVisibility(View.INVISIBLE);
			roundProgressBar1.setVisibility(View.VISIBLE);
			roundProgressBar1.setMax(totalMsg * 2);
			roundProgressBar1.setProgress(0);
			mMessage.setText("正在加载用户信息...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(List<MessageModel> result)
		{
			super.onPostExecute(result);
			// Continues only when exactly totalMsg items were loaded. For example, totalMsg 45
			// with 44 loaded re-enables the button, closes the dialog and shows a failure dialog.
			if (result != null && result.size() == totalMsg)
			{
				mMessage.setText("开始查询用户信息...");
				checkAllInclude(result);
			} else
			{
				// The failure path touches views only while the fragment is attached.
				if (getActivity() != null)
				{
					oneKeyIncluded.setClickable(true);
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					new CustomDialog.Builder(getActivity())
							.setMessage("请求数据失败，请检查网络环境").show();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			roundProgressBar1.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		/**
		 * With argument 0, loads every page needed for totalMsg in order and returns all parsed
		 * models. Any other argument returns an empty list.
		 */
		@Override
		protected List<MessageModel> doInBackground(Integer... params)
		{
			List<MessageModel> lists = new ArrayList<MessageModel>();
			if (params[0] == 0)
			{
				int page;
				// Ceiling division into pages of 20. For example, 45 items need 2 + 1 = 3 pages
				// and 40 need 2; a totalMsg of 0 requests nothing.
				if (totalMsg % 20 == 0)
				{
					page = totalMsg / 20; // 计算分页，每页20条信息
				} else
				{
					page = (totalMsg / 20) + 1;
				}
				// The sync client runs each request and its callbacks on this background thread,
				// so lists is filled before the request call returns.
				SyncHttpClient syncClient = Gl.sharedSyncClient();
				syncClient.setTimeout(10000);
				for (int i = 1; i <= page; i++)
				{
					final String url = "http://www.listing-service.example/api/android/newlist.do?sec=YOUR_API_SECRET&ver=7"
							+ "&uid=" + User.shareInstance().getUid() + "&page=" + i;
					// Pages whose "state" is false, or that fail, add nothing. The total then
					// falls short of totalMsg and onPostExecute treats the run as failed.
					syncClient.get(url, new JsonHttpResponseHandler()
					{
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response)
						{
							System.out.println("一键查收录" + response.toString());
							super.onSuccess(statusCode, headers, response);
							try
							{
								if (response.getBoolean("state"))
								{
									JSONArray jsonArray = response
											.getJSONArray("info");
									int arrayLen = jsonArray.length();
									for (int i = 0; i < arrayLen; i++)
									{
										MessageModel model = parseMsgJson(
												jsonArray, i);
										lists.add(model);
									}
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse)
						{
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
					// Reports the number of items loaded so far, which fills the first half of the
					// round bar.
					publishProgress(lists.size());
				}
				return lists;
			} else
			{
				// Only 0 is passed by the callers shown, so this branch returns an empty list.
				return lists;
			}
		}

	}
}
