/*
 * Shows the user's messages as a paged list loaded from a JSON HTTP API, and checks whether one
 * message or all of them are collected by the search engines, posting each result back to the
 * server. onCreateView opens the "msgNum" preferences and the list view; onActivityCreated wires
 * the views, binds CheckAllService and, after 500 ms, calls loadData, which calls getMore. A check
 * of all runs doCheck, then optionally getNewMsgNum and startCheck, then CheckThread, which
 * downloads the pages in parallel through PageWorker tasks and a CountDownLatch, then a
 * MSG_START_CHECK_ALL_LIST message, then the service; the listener installed in conn counts
 * results until they reach totalMsg. A single check runs checkOne with one
 * FirstFetchSpiderCallable per message on executorservice. The static arraylist backs the adapter,
 * and myHandler is the route by which worker threads reach the views.
 */
package com.galtefen.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.activity.MainActivity;
import com.galtefen.activity.MessageDetailActivity;
import com.galtefen.autolistview.widget.PullToRefreshLayout;
import com.galtefen.autolistview.widget.PullToRefreshLayout.OnRefreshListener;
import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.LJNConstants;
import com.galtefen.hy88.LJNMessageInclude;
import com.galtefen.hy88.R;
import com.galtefen.hy88.task.FirstFetchSpiderCallable;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.hy88.view.RoundProgressBar;
import com.galtefen.model.MessageModel;
import com.galtefen.model.TimeRecord;
import com.galtefen.model.User;
import com.galtefen.model.myAdapter;
import com.galtefen.services.CheckAllService;
import com.galtefen.services.CheckAllService.MsgBinder;
import com.galtefen.services.CheckAllService.OnCheckStatusListener;
import com.galtefen.utils.HYConnectivity;
import com.galtefen.utils.NetUtil;
import com.galtefen.utils.log.UserLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.galtefen.utils.shareUtil;
import com.galtefen.utils.spider.AbstractSpider;
import com.galtefen.utils.spider.AbstractSpider.Collected_Status;
import com.galtefen.utils.spider.BaiduMbSpider;
import com.galtefen.utils.spider.BaiduSpider;
import com.galtefen.utils.spider.HaoSouMbSpider;
import com.galtefen.utils.spider.HaoSouSpider;
import com.galtefen.utils.spider.SogouMbSpider;
import com.galtefen.utils.spider.SogouSpider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class SearchIncludeFragment extends Fragment {
    // Intent extra key under which a row's MessageModel is handed to MessageDetailActivity when
    // the row is tapped.
    public static final String EXTRA_ID = "extraId";

    // Values for Message.what that myHandler dispatches on; each constant needs its own value,
    // because the switch tells the cases apart by this number alone.
    public static final int MSG_SHOW_CHECKRST = 100;
    public static final int MSG_POINT_GOT = 1;
    public static final int MSG_CHECK_FINISHED = 2;
    public static final int MSG_MSG_EMPTY = 3;
    public static final int MSG_MSG_NOT_EMPTY = 4;
    public static final int MSG_CANCEL_SHARE = 5;
    public static final int MSG_NETWORK_ERROR = 6;

    // Sent by CheckThread with the fully downloaded List<MessageModel> in obj; the handler passes
    // that list on to the service.
    public static final int MSG_START_CHECK_ALL_LIST = 10;

    // Opens the progress dialog in its progress bar mode before doCheck begins loading pages.
    public static final int MSG_START_GET_ALL_LIST = 9;

    // MSG_UPDATE_PROCESS carries an Integer count in obj and MSG_UPDATE_TEXT carries a String in
    // obj; a pending message of either kind is removed before a new one is queued, so only the
    // latest value is drawn.
    public static final int MSG_UPDATE_PROCESS = 101;
    public static final int MSG_UPDATE_TEXT = 102;

    // arg1 holds the number of messages collected so far across all pages downloaded during a
    // check of all.
    public static final int MSG_GET_LIST_PROGRESS = 11;
   
    // When totalMsg is at least this value, the loading text shown at start is the longer variant.
    public static final int MAX_MSG = 1000;

    private LinearLayout ll_myInfo;
    private ImageView null_messageimageView;
    private TextView null_messagetextView;
    private ImageView lodingimageView;
    private TextView lodingtextView;
    private SharedPreferences sp;
    // Message count read from and written to preferences under "totalMsg". It is the progress bar
    // maximum and the count at which the check-all listener declares the run finished; CheckThread
    // replaces it with the number of messages it actually loaded.
    private int totalMsg = 0;
    private int includedMsg = 0;
    // Time in milliseconds of the last successful count fetch; it stays 0 until one succeeds, so
    // the staleness tests in onActivityCreated and doCheck then always trigger a fetch.
    private long queryTime;
    private Animation scaleAnimation;
    private ListView listView;
    private TextView oneKeyIncluded;
    private TextView oneKeyRefresh;
    private MyAdapter listAdapter;
    // Pool of five threads that runs single-message checks; onResume creates a new one each time,
    // and getMore recreates it if it has been shut down.
    private ExecutorService executorservice;
    // Static, so its contents outlive a recreated fragment and are shared with MyAdapter; getMore
    // and getUpdatedMsg append to it, and loadData clears it after a new login.
    public static List<MessageModel> arraylist = new ArrayList<MessageModel>();

    private MyDialog progressDialog;
    private AlertDialog reqDialog;
    public MyDialog requestDialog;
    // Partial wake lock taken in onResume and released in onPause, so the CPU keeps running checks
    // while this screen is in front.
    PowerManager.WakeLock wakeLock;
    private CheckAllService checkAllService;
    // checkIndex counts tasks started by checkOne, and checkTotal is the number of messages given
    // to that call; the end of a single check is found by comparing them.
    private int checkIndex;
    private int checkTotal;
    private int checkCollectedSum;
    // Counters for one check-all run; doCheck resets them, and the service listener in conn
    // advances them as each item finishes.
    private int aloneCollectedNum = 0;
    private int aloneIOErrorNum = 0;
    private int aloneMsgNum = 0;
    // Messages found collected during a check-all run; MSG_SHOW_CHECKRST uploads exactly this list
    // through updateCollectInfo.
    private List<MessageModel> checkedList = new ArrayList<MessageModel>();
    // Upper limit on the pages CheckThread requests; at the 20 items per page it assumes, that is
    // at most 500 messages in one check.
    private int MAX_PAGE = 25;
    // Number of new items the last getMore added; a response that adds none shows the empty-state
    // view or the "no new" toast instead.
    private int refreshModelNum = 0;

    private ImageView imageView;
    private RoundProgressBar roundProgressBar1;
    private TextView mMessage;
    private ImageButton imgbtn_close;

    // Label strings and drawable ids that initmenu fills for each engine before copying them into
    // its menu entries.
    private String BaiduString;
    private String SougouString;
    private String HaosouString;
    private String ShenmaString;
    private String BaiduMbString;
    private String SougouMbString;
    private int stSougouMbView;
    private int stBaiduMbView;
    private int stBaiduView;
    private int stSougouView;
    private int HaosouView;
    private int ShenmaView;
    private ArrayList<HashMap<String, Object>> mylist;


    // Can be called from any thread: the text is applied only when myHandler handles the message,
    // and removing the pending one first leaves at most one text update queued.
    private void updateMessageText(String text) {
        myHandler.removeMessages(MSG_UPDATE_TEXT);
        Message msg = myHandler.obtainMessage(MSG_UPDATE_TEXT);
        msg.obj = text;
        myHandler.sendMessage(msg);
    }

    // Created without a Looper argument, so it runs on the looper of the thread that constructs
    // the fragment. Every view change that starts on a worker, service or spider thread reaches
    // the UI through it.
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Hides the animated image and shows the round progress bar with maximum totalMsg.
                // The dialog cannot be closed by touching outside it, only by the close button
                // wired in initProgressDialog.
                case MSG_START_GET_ALL_LIST:
                    imageView.setVisibility(View.INVISIBLE);
                    roundProgressBar1.setVisibility(View.VISIBLE);
                    roundProgressBar1.setMax(totalMsg);
                    roundProgressBar1.setProgress(0);
                    if (totalMsg >= MAX_MSG) {
                        mMessage.setText("\u6b63\u5728\u52a0\u8f7d\u7528\u6237\u4fe1\u606f,\u4fe1\u606f\u597d\u591a,\u8bf7\u8010\u5fc3\u7b49\u5019...");
                    } else {
                        mMessage.setText("\u6b63\u5728\u52a0\u8f7d\u7528\u6237\u4fe1\u606f...");
                    }
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    break;
                // Resets the bar maximum to the real size of the downloaded list, which can differ
                // from the cached totalMsg, before handing the list to the service.
                case MSG_START_CHECK_ALL_LIST:
                    mMessage.setText("\u5f00\u59cb\u67e5\u8be2\u7528\u6237\u4fe1\u606f...");
                    List<MessageModel> messagesToQuery = (List<MessageModel>)msg.obj;
                    roundProgressBar1.setMax(messagesToQuery.size());
                    roundProgressBar1.setProgress(0);
                    checkAllInclude(messagesToQuery);
                    break;
                case MSG_GET_LIST_PROGRESS:
                    System.out.println( "MSG_GET_LIST_PROGRESS"+msg.arg1 );
                    // Pages arrive whole, so counts go up in steps of up to 20; the text changes
                    // only when the count lands exactly on a multiple of 100. For example, 20, 40,
                    // 60, 80 and 100 update it only at 100.
                    if( msg.arg1 %100 == 0 ) {
                        mMessage.setText("\u5df2\u7ecf\u52a0\u8f7d" + msg.arg1+"\u6761\u4fe1\u606f");
                    }
                    break;
                case MSG_POINT_GOT:

                    Toast toast = Toast
                            .makeText(getActivity(), "\u606d\u559c\u60a8\u83b7\u5f97\u4e86" + HYConstants.JIFEN + "\u79ef\u5206\uff01"
                                    , Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case MSG_MSG_EMPTY:
                    ll_myInfo.setVisibility(View.GONE);
                    null_messageimageView.setVisibility(View.VISIBLE);
                    null_messagetextView.setVisibility(View.VISIBLE);
                    break;
				case MSG_MSG_NOT_EMPTY:
					 ll_myInfo.setVisibility(View.VISIBLE);
                     null_messageimageView.setVisibility(View.GONE);
                     null_messagetextView.setVisibility(View.GONE);
					break;
                case MSG_CANCEL_SHARE:
                    Toast.makeText(getActivity(), "\u53d6\u6d88\u5206\u4eab", Toast.LENGTH_LONG).show();
                    break;
                case MSG_NETWORK_ERROR:
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    break;
                case MSG_UPDATE_PROCESS:
                    // This local value shadows the field of the same name; it is the count carried
                    // in obj.
                    int aloneMsgNum = (Integer)msg.obj;
                    roundProgressBar1.setProgress(aloneMsgNum);
                    roundProgressBar1.performClick();
                    break;
                case MSG_UPDATE_TEXT:
                    String text = (String)msg.obj;
                    mMessage.setText(text);
                    break;
                // End of a check-all run. With totalMsg 50, aloneCollectedNum 12 and
                // aloneIOErrorNum 3, the first branch reports 12 collected, 35 not collected and 3
                // not checked because of timeouts. The collected messages are then uploaded.
                case MSG_SHOW_CHECKRST:
                    oneKeyIncluded.setClickable(true);
                    imageView.clearAnimation();
                    if (aloneIOErrorNum > 0) {
                        updateMessageText("\u67e5\u8be2\u5b8c\u6bd5:\u5171\u67e5\u8be2" + totalMsg + "\u6761\u4fe1\u606f,\u6536\u5f55" + aloneCollectedNum + "\u6761,\u672a\u6536\u5f55" + (totalMsg - aloneCollectedNum - aloneIOErrorNum)
                                + "\u6761,\u56e0\u7f51\u7edc\u8d85\u65f6," + aloneIOErrorNum + "\u6761\u672a\u67e5\u8be2,\u8bf7\u7ee7\u7eed\u52aa\u529b!");
                    } else {
                        updateMessageText("\u67e5\u8be2\u5b8c\u6bd5:\u5171\u67e5\u8be2" + totalMsg + "\u6761\u4fe1\u606f,\u6536\u5f55" + aloneCollectedNum + "\u6761,\u672a\u6536\u5f55" + (totalMsg - aloneCollectedNum) + "\u6761,\u8bf7\u7ee7\u7eed\u52aa\u529b!");
                    }
                    updateCollectInfo(checkedList);
                    break;
                // Uploads the collection state of every message currently in the shared list.
                case MSG_CHECK_FINISHED:
                    updateCollectInfo(arraylist);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    // Keeps checkAllService null until the bind completes; checkAllInclude and the close button
    // check it for null, so a check requested before the connection does nothing on the service
    // side.
    ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            checkAllService = ((MsgBinder)service).getService();
            checkAllService.setOnCheckStatusListener(new OnCheckStatusListener() {
                int i = 0;

                @Override
                public void onItemCheckStarted(MessageModel model) {

                }

                @Override
                public void onItemCheck(String title) {
                    updateMessageText("\u6b63\u5728\u67e5\u8be2\uff1a" + title);
                }

                @Override
                public void onItemCheckFinished(MessageModel model, Collected_Status status) {
                    // Runs once per finished item. The run counts as complete when the finished
                    // count equals totalMsg, which CheckThread has just set to the list size. The
                    // 100 ms delay queues the summary after the final progress update.
                    aloneMsgNum++;
                    if (status == Collected_Status.COLLECTED) {
                        aloneCollectedNum++;
                        checkedList.add(model);
                    } else if (status == Collected_Status.IOERROR) {
                        aloneIOErrorNum++;
                    }
                    updateProgress(aloneMsgNum);
                    if (aloneMsgNum == totalMsg) {
                        myHandler.sendEmptyMessageDelayed(MSG_SHOW_CHECKRST, 100);
                    }
                }

                // Drops any queued progress message so the bar jumps straight to the newest count.
                public void updateProgress(int aloneMsgNum) {
                    myHandler.removeMessages(MSG_UPDATE_PROCESS);
                    Message msg = myHandler.obtainMessage(MSG_UPDATE_PROCESS);
                    msg.obj = aloneMsgNum;
                    UserLog.d("watch progress", aloneMsgNum + "/" + totalMsg);
                    myHandler.sendMessage(msg);
                }

                /* (non-Javadoc)
                 * @see com.galtefen.services.CheckAllService.OnCheckStatusListener#onDatasetChanged()
                 */
                @Override
                public void onDatasetChanged() {
                    // Redraws the list when the service reports that model data changed.
                    listAdapter.notifyDataSetChanged();
                }

            });
        }
    };

    // Expects sp to be set already by onCreateView. Views are looked up through the activity, so
    // the fragment layout must already be attached to it.
    @SuppressLint({ "InvalidWakeLockTag", "Wakelock" })
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserLog.d("watch progress", "onActivityCreated");

        scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scaling);

        // Counts cached by an earlier getNewMsgNum or CheckThread; missing keys give 0.
        totalMsg = sp.getInt("totalMsg", 0);
        includedMsg = sp.getInt("includedMsg", 0);
        queryTime = sp.getLong("queryTime", 0);
        // refresh the cached totals when they are older than ten minutes
        if( System.currentTimeMillis() - queryTime > 600000 ) {
            // Passing false refreshes the cached counts without starting a check.
            getNewMsgNum(false);
        }
        initListView();
        ll_myInfo = (LinearLayout)findViewById(R.id.ll_myInfo);
        null_messageimageView = (ImageView)findViewById(R.id.null_messageimageView);
        null_messagetextView = (TextView)findViewById(R.id.null_messagetextView);
        lodingimageView = (ImageView)findViewById(R.id.lodingimageView);
        lodingtextView = (TextView)findViewById(R.id.lodingtextView);
        lodingimageView.setVisibility(View.GONE);
        lodingtextView.setVisibility(View.GONE);
        null_messageimageView.setVisibility(View.GONE);
        null_messagetextView.setVisibility(View.GONE);
        oneKeyIncluded = (TextView)findViewById(R.id.oneKeyIncluded);
        oneKeyRefresh = (TextView)findViewById(R.id.oneKeyRefresh);
        initProgressDialog();

        // The service is bound with BIND_AUTO_CREATE, so binding also creates it; conn stores the
        // instance once the bind succeeds.
        Intent intent = new Intent(getContext(), CheckAllService.class);
        intent.setAction("com.galtefen.services.MSG_ACTION");

        getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        ll_myInfo.setVisibility(View.GONE);
        // The first page load is delayed 500 ms.
        myHandler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 500);

        // Button for checking every message. It logs a "check_all" analytics event and stops at
        // once when there is no network.
        oneKeyIncluded.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "check_all");

                if (!HYConnectivity.hasNetwork()) {
                    Toast.makeText(Gl.Ct(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    return;
                }

                // on wifi or a fast mobile network start right away, otherwise ask first
                if (NetUtil.getAPNType(getActivity()) == 1 || HYConnectivity.isFastMobileNetwork(SearchIncludeFragment.this.getActivity())) {
                    // The dialog message is queued first and doCheck runs 500 ms later, so the
                    // dialog is already up before page loading begins.
                    myHandler.sendEmptyMessage(MSG_START_GET_ALL_LIST);
                    myHandler.postDelayed(new Runnable() {
                        public void run() {
                            doCheck();
                        }
                    }, 500);
                } else {
                    // On other networks the user must confirm before the check starts; the confirm
                    // button repeats the same dialog-then-doCheck sequence, and the cancel button
                    // only closes the prompt.
                    CustomDialog.Builder buildler = new CustomDialog.Builder(
                            getActivity());
                    buildler.setMessage("\u4e00\u952e\u67e5\u6536\u5f55\u9700\u8981\u4f7f\u7528\u8f83\u591a\u6d41\u91cf\uff0c\u60a8\u5f53\u524d\u6b63\u5728\u4f7f\u75282G\u7f51\u7edc\u8fdb\u884c\u64cd\u4f5c\uff0c\u4e5f\u4f1a\u5f71\u54cd\u67e5\u6536\u5f55\u7684\u6548\u7387\uff0c\u786e\u5b9a\u8981\u6267\u884c\u5417\uff1f");

                    buildler.setPositiveButton("\u7ee7\u7eed\u6267\u884c",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    myHandler
                                            .sendEmptyMessage(MSG_START_GET_ALL_LIST);
                                    myHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            doCheck();
                                        }
                                    }, 500);
                                }
                            });
                    buildler.setNegativeButton("\u4e0d\u67e5\u4e86",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    buildler.show();
                }
            }

        });

        // Refreshes all messages at once (no mid, no delay), subject to the throttle in
        // oneKeyRefer.
        oneKeyRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HYConnectivity.hasNetwork()) {
                    Toast.makeText(Gl.Ct(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    return;
                }

                oneKeyRefer(null, false);
            }

        });

        // requestDialog is the small dialog shown during getMore and doRefreshMsg requests;
        // doRefreshMsg sends nothing while it is null, which onDestroy makes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);

        reqDialog = builder.create();
        reqDialog.setView(view, 0, 0, 0, 0);

        requestDialog = new MyDialog(getActivity(), 250, 130, R.layout.dialog_layout, R.style.Theme_dialog);

    }

    // One dialog is reused for both single and check-all runs; mMessage, imageView,
    // roundProgressBar1 and imgbtn_close point into it, and the handler cases switch between the
    // image and the bar.
    private void initProgressDialog() {
        progressDialog = new MyDialog(getActivity(), 300, 250, R.layout.layout_dialog,
                R.style.Theme_dialog);

        mMessage = (TextView)progressDialog.findViewById(R.id.message);
        imageView = (ImageView)progressDialog.findViewById(R.id.lodingimageView);
        roundProgressBar1 = (RoundProgressBar)progressDialog.findViewById(R.id.roundProgressBar1);
        imgbtn_close = (ImageButton)progressDialog.findViewById(R.id.imgbtn_close);
        imgbtn_close.setVisibility(View.VISIBLE);
        // Close cancels whatever is running. Interrupting CheckThread makes its latch wait throw,
        // so the thread returns before reaching the service; setting the field to null lets
        // doCheck start a new thread; cancel stops a service run already in progress.
        imgbtn_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    if( checkThread != null && checkThread.isAlive() ) {
                        checkThread.interrupt();
                        checkThread = null;
                    }
                    if( checkAllService != null ) {
                        checkAllService.cancel();
                    }
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // sp is assigned here because onActivityCreated and onResume read it afterwards.
        sp = getActivity().getSharedPreferences("msgNum", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_message_list, null);

        PullToRefreshLayout ptrl = ((PullToRefreshLayout)view.findViewById(R.id.refresh_view));
        // Pull down refreshes on the server, pull up loads the next page; see MyListener.
        ptrl.setOnRefreshListener(new MyListener());

        listView = (ListView)view.findViewById(R.id.content_view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing requestDialog makes any later doRefreshMsg call skip its request.
        requestDialog = null;
        System.out.println("onDestroy-----------------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("onDestroyView-----------------");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        // Pausing gives up the wake lock and closes the progress dialog; a check started on the
        // service or CheckThread is not cancelled by this.
        releaseWakeLock();
        if (progressDialog.isShowing() && progressDialog != null) {
            progressDialog.dismiss();
        }
        System.out.println("onPause-----------------");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("onStop-----------------");
    }

    @SuppressLint({ "Wakelock", "InvalidWakeLockTag" })
    @Override
    public void onResume() {
        super.onResume();
        // A new 5-thread pool is created on every resume, and the cached counts are reloaded so
        // values saved while paused are picked up.
        acquireWakeLock();
        System.out.println("onResume-----------------");
        executorservice = Executors.newFixedThreadPool(5);
        totalMsg = sp.getInt("totalMsg", 0);
        includedMsg = sp.getInt("includedMsg", 0);
        queryTime = sp.getLong("queryTime", 0);
    }

    /**
     * Keeps the CPU running while the fragment is in the foreground.
     */
    @SuppressLint("Wakelock")
    private void acquireWakeLock() {
        // A lock is created and acquired only when none is held; releaseWakeLock nulls the field,
        // so the next resume creates a fresh lock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)getActivity().getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Releases the wake lock if it is held.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    // Starts a check of all messages. All check-all counters and checkedList are reset first, so
    // results from an earlier run cannot mix in.
    public void doCheck() {
        checkIndex = 0;
        aloneMsgNum = 0;
        aloneCollectedNum = 0;
        aloneIOErrorNum = 0;
        checkedList.clear();

        // refresh the cached totals when they are older than five minutes; the check starts once they are in
        if ((System.currentTimeMillis() - queryTime) > 5 * 60 * 1000) {
            getNewMsgNum(true);
        } else if( checkThread == null || checkThread.isInterrupted() || !checkThread.isAlive() ) {
            checkThread = new CheckThread();
            checkThread.start();
        }
    }

    // The adapter reads the static arraylist directly, so the list must be notified after every
    // change to it.
    private void initListView() {
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
    }

    // Looks the id up in the activity's view tree, not the fragment's own view, so it only finds
    // views once the fragment layout is attached.
    private View findViewById(int rid) {
        return getActivity().findViewById(rid);
    }

    // After a fresh login, which User.logingnum == 1 signals, the shared list is cleared and the
    // shared page counter is reset to 1 before loading.
    private void loadData() {

        if (User.logingnum == 1) {
            arraylist.clear();
            MainActivity.page = 1;
            User.logingnum = 0;
        }

        getMore();

        if (arraylist == null || arraylist.size() == 0) {
            ll_myInfo.setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
        } else {
            ll_myInfo.setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
        }
    }

    // loads the next page of messages into the list
    protected void getMore() {
        // Page numbering lives in the static MainActivity.page and is shared with every caller of
        // getMore; the shared client gets a 10 s timeout.
        AsyncHttpClient client = Gl.sharedAsyncClient();
        client.setTimeout(10000);
        final String url = "http://api.listings.example/android/newlist.do?sec=API_SECRET_PLACEHOLDER&uid="
                + User.shareInstance().getUid() + "&page=" + MainActivity.page;
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                // The request dialog is shown or closed only while the activity still exists and
                // is not finishing.
                if( getActivity() != null && !getActivity().isFinishing() ) {
                    requestDialog.show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if( getActivity() != null && !getActivity().isFinishing() ) {
                    if( requestDialog.isShowing() && requestDialog != null ) {
                        requestDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("get more" + response.toString());
                try {
                    // Only a response with state true is parsed; models whose itemId is already in
                    // the list are skipped, so re-reading a page adds only new items.
                    if (response.getBoolean("state")) {
                        JSONArray jsonArray = response.getJSONArray("info");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            MessageModel model = parseMsgJson(jsonArray, i);
                            model.sync();
                            if (model != null) {
                                if (!checkLists(model)) {
                                    arraylist.add(model);
                                    refreshModelNum++;
                                }
                            }
                        }
                        
                        listAdapter.notifyDataSetChanged();
                        // A page load that returned items recreates the single-check pool if it
                        // has been shut down.
                        if (length > 0 && executorservice.isShutdown()) {
                            executorservice = Executors.newFixedThreadPool(5);
                        }

                        // The page advances when a full 20 came back or the list size is a
                        // multiple of 20. For example, page 1 returns 20 and moves on to page 2;
                        // page 2 returns 7, so the list has 27 and the page stays 2, and the next
                        // load re-reads page 2 and drops the 7 already known.
                        if (length == 20 || (length > 0 && arraylist.size() % 20 == 0)) {
                            MainActivity.page++;
                        }

                    }

                } catch (Exception error) {
                    error.printStackTrace();
                }
                
                // When nothing new was added, an empty list on page 1 switches to the empty-state
                // view; otherwise the list stays visible and a "no new" toast is shown.
                if (refreshModelNum > 0) {
                    refreshModelNum = 0;
                }else {
                    if (MainActivity.page == 1 && (arraylist == null || arraylist.size() == 0)) {
                        myHandler.sendEmptyMessage(SearchIncludeFragment.MSG_MSG_EMPTY);
                    }else {
                        myHandler.sendEmptyMessage(SearchIncludeFragment.MSG_MSG_NOT_EMPTY);
                        Toast.makeText(Gl.Ct(), "\u6ca1\u6709\u65b0\u7684\u4fe1\u606f", Toast.LENGTH_SHORT).show();
                        refreshModelNum = 0;
                    }
                }
            };
            
            // Linear scan from the end that compares itemId with equals; itemId must not be null
            // on listed models.
            private boolean checkLists(MessageModel model) {
                int size;
                if ((size = arraylist.size()) > 0) {
                    for (int i = size - 1; i >= 0; i--) {
                        if (arraylist.get(i).itemId.equals(model.itemId)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                if( getActivity() != null ) {
                    // A 403 status gets its own message text; any other failure gets the general
                    // one.
                    if( statusCode == 403 ) {
                        new CustomDialog.Builder(getActivity()).setMessage("403\u9519\u8bef,\u53ef\u80fd\u67e5\u6536\u5f55\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01").show();
                    } else {
                        new CustomDialog.Builder(getActivity()).setMessage("\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\uff01").show();
                    } 
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    // checks the given messages against all search engines
    public void checkOne(View v, final List<MessageModel> arraylist) {

        // The check button inside the given view is disabled while tasks are being submitted and
        // enabled again in the finally block.
        if (v != null) {
            v.findViewById(R.id.check).setEnabled(false);
        }
        // These counters belong to single checks only and are separate from the check-all
        // counters.
        checkIndex = 0;
        checkTotal = arraylist.size();
        checkCollectedSum = 0;
        int length = arraylist.size();
        // One spider of each kind is created for this call and shared by every callable it
        // submits.
        BaiduSpider bdSpider = new BaiduSpider();
        SogouSpider sgSpider = new SogouSpider();
        SogouMbSpider sgMbSpider = new SogouMbSpider();
        BaiduMbSpider bdMbSpider = new BaiduMbSpider();
        HaoSouSpider hsSpider = new HaoSouSpider();
        new HaoSouMbSpider();
        for (int i = 0; i < length; i++) {
            final MessageModel messageModel = arraylist.get(i);
            // Each message gets its own callable, whose callbacks update that model's state, the
            // dialog and the server.
            FirstFetchSpiderCallable spider = new FirstFetchSpiderCallable(
                    messageModel, new FirstFetchSpiderCallable.newCallback() {
                        @Override
                        public void onTaskStart(FirstFetchSpiderCallable callabel) {
                            // State 1 makes the row show the placeholder icons until the task
                            // ends.
                            callabel.model.state = 1;
                            checkIndex++;
                            // show the progress dialog when the first task starts
                            if (checkIndex == 1) {
                                // Posted to myHandler so the view changes run on the handler's
                                // thread.
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        roundProgressBar1.setVisibility(View.INVISIBLE);
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.setAnimation(scaleAnimation);
                                        mMessage.setText("\u6b63\u5728\u52aa\u529b\u67e5\u627e\u4e2d\u2026\u2026");
                                        progressDialog.show();
                                    }
                                });

                            }
                        }

                        @Override
                        public void onTaskFinished(FirstFetchSpiderCallable callabel) {
                            // Marks the model finished and uploads only this message's result
                            // straight away.
                            callabel.model.state = 2;
                            List<MessageModel> arraylistone = new ArrayList<MessageModel>();
                            arraylistone.add(messageModel);
                            updateCollectInfo(arraylistone);
                            // The message counts as collected if any of the five checked engine
                            // counts is positive.
                            if (callabel.model.collected_Baidu > 0 || callabel.model.collected_Sougou > 0
                                    || callabel.model.collected_Haosou > 0 || callabel.model.collected_SougouMb > 0
                                    || callabel.model.collected_BaiduMb > 0) {
                                checkCollectedSum++;
                            }

                            // Compares the number of started tasks with the total; for a
                            // one-message check both are 1 once it has started. Then the dialog
                            // closes after 500 ms, and for one message the per-engine menu opens.
                            if (checkIndex == checkTotal) {
                                myHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            if (arraylist.size() == 1) {
                                                actionAlertDialog(arraylist);
                                            }
                                        }
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void onSpiderFinished(AbstractSpider spider, int collected) {
                            // Runs after each engine's spider finishes and shows the message title
                            // being checked.
                            LJNConstants.tongBuDatas();
                            updateMessageText("\u6b63\u5728\u67e5\u8be2\u4fe1\u606f\uff1a" + messageModel.itemTitle);
                            switch (spider.identify()) {
                                default:
                                    return;
                            }
                        }
                    });
            // The engines are checked in this order: Baidu, Sogou, Baidu mobile, Sogou mobile,
            // Haosou.
            spider.addSpider(bdSpider).addSpider(sgSpider).addSpider(bdMbSpider)
                    .addSpider(sgMbSpider).addSpider(hsSpider);
            try {
                // A rejected submit only prints its stack trace; the finally block still
                // re-enables the button and redraws the list after each message.
                executorservice.submit(spider);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (v != null) {
                    v.findViewById(R.id.check).setEnabled(true);

                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    // Variant used by other callers: the refresh runs after the 2-second delay.
    public void oneKeyRefer(String mid) {
        oneKeyRefer(mid, true);
    }

    // Logs a "refresh_all" analytics event. When the throttle is still running, only a toast is
    // shown and no request is sent.
    public void oneKeyRefer(final String mid, boolean shouldDelay) {
        MobclickAgent.onEvent(getActivity(), "refresh_all");
        // refreshing is allowed once per 10 time units only
        if (!TimeRecord.shareInstance().isExpired("ACTION_REFRESH", 10)) {
            Toast.makeText(Gl.Ct(), getResources().getString(R.string.refresh_toomuch), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The action is recorded before the request goes out, so a failed refresh still starts
            // the throttle window.
            TimeRecord.shareInstance().recordAction("ACTION_REFRESH");
            if( shouldDelay ) {
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        doRefreshMsg(mid);
                    }
                }, 2000);
            } else {
                doRefreshMsg(mid);
            }
            
        }
    }

    // Asks the server to refresh one message by mid, or all of them when mid is null, and shows
    // the count it reports in a dialog that closes after 2 s.
    private void doRefreshMsg(final String mid) {
        String url = null;
        if (mid == null) {
            // refresh all messages
            url = "http://api.listings.example/android/refresh.do?sec=API_SECRET_PLACEHOLDER&uid="
                    + User.shareInstance().getUid();
        } else {
            // refresh a single message
            url = "http://api.listings.example/android/refresh.do?sec=API_SECRET_PLACEHOLDER&uid="
                    + User.shareInstance().getUid() + "&mid=" + mid;
        }

        // No request is sent once onDestroy has cleared requestDialog.
        if (requestDialog != null) {
            AsyncHttpClient client = Gl.sharedAsyncClient();
            client.setTimeout(10000);
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                    requestDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (requestDialog != null && requestDialog.isShowing() && requestDialog != null) {
                        requestDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println(response.toString());

                    try {
                        final MyDialog dialog = new MyDialog(getActivity(),
                                R.layout.layout_dialog, R.style.Theme_dialog);
                        TextView mMessage = (TextView)dialog.findViewById(R.id.message);
                        // An info value of "-1" selects the limit-reached text; any other value is
                        // shown as the number of messages refreshed.
                        if (!response.getString("info").equals("-1")) {
                            mMessage.setText("\u5237\u65b0\u4e86" + response.getString("info") + "\u6761\u4fe1\u606f");
                        } else {
                            mMessage.setText("\u60a8\u4eca\u5929\u5237\u65b0\u4e861000\u6761\u4fe1\u606f\uff0c\u8bf7\u60a8\u660e\u5929\u518d\u8bd5\uff01");
                        }
                        dialog.show();
                        
                        // The result dialog closes itself after 2 seconds.
                        myHandler.postDelayed(new Runnable() {
                            public void run() {
                                if( dialog != null ) {
                                    dialog.dismiss();
                                }
                              
                            }
                        }, 2000);
                        
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    super.onSuccess(statusCode, headers, response);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    if( getActivity() != null ) {
                        // The failure text depends on whether a network is present at the time of
                        // the callback.
                        if( !HYConnectivity.hasNetwork() ) {
                            new CustomDialog.Builder(getActivity()).setMessage("\u5237\u65b0\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883").show();
                        } else {
                            new CustomDialog.Builder(getActivity()).setMessage("\u60a8\u7684\u4fe1\u606f\u5f88\u591a\uff0c\u8fd8\u5728\u52aa\u529b\u5237\u65b0").show();
                        }
                    }
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

            });
        }

    }

    /**
     * Builds the menu entries showing the collection state per search engine.
     * 
     * @param model
     */

    public ArrayList<HashMap<String, Object>> initmenu(MessageModel model) {
        if (model.collected_Baidu > 0) {
            stBaiduView = R.drawable.baidu_new;
            BaiduString = "\u767e\u5ea6PC\u5df2\u6536\u5f55\uff08\u53bb\u770b\u770b\uff09";
        } else {
            stBaiduView = R.drawable.baidu_new_no;
            BaiduString = "\u767e\u5ea6PC\u672a\u6536\u5f55";
        }
        if (model.collected_BaiduMb > 0) {
            stBaiduMbView = R.drawable.baidu_shouji;
            BaiduMbString = "\u767e\u5ea6\u624b\u673a\u5df2\u6536\u5f55\uff08\u53bb\u770b\u770b\uff09";
        } else {
            stBaiduMbView = R.drawable.baidu_shouji_no;
            BaiduMbString = "\u767e\u5ea6\u624b\u673a\u672a\u6536\u5f55";
        }
        if (model.collected_Sougou > 0) {
            stSougouView = R.drawable.sougou_new;
            SougouString = "\u641c\u72d7PC\u5df2\u6536\u5f55\uff08\u53bb\u770b\u770b\uff09";
        } else {
            stSougouView = R.drawable.sougou_no;
            SougouString = "\u641c\u72d7PC\u672a\u6536\u5f55";
        }
        if (model.collected_SougouMb > 0) {
            stSougouMbView = R.drawable.sougou_shouji_new;
            SougouMbString = "\u641c\u72d7\u624b\u673a\u5df2\u6536\u5f55\uff08\u53bb\u770b\u770b\uff09";
        } else {
            stSougouMbView = R.drawable.sougou_shouji;
            SougouMbString = "\u641c\u72d7\u624b\u673a\u672a\u6536\u5f55";
        }
        if (model.collected_Haosou > 0) {
            HaosouView = R.drawable.haosou_new;
            HaosouString = "\u597d\u641cPC\u5df2\u6536\u5f55\uff08\u53bb\u770b\u770b\uff09";
        } else {
            HaosouView = R.drawable.haosou_no;
            HaosouString = "\u597d\u641cPC\u672a\u6536\u5f55";
        }

        if (model.collected_Shenma > 0) {
            ShenmaView = R.drawable.shenma_new;
            ShenmaString = "\u795e\u9a6c\u624b\u673a\u5df2\u6536\u5f55\uff08\u53bb\u770b\u770b\uff09";
        } else {
            ShenmaView = R.drawable.shenma_no;
            ShenmaString = "\u795e\u9a6c\u624b\u673a\u672a\u6536\u5f55";
        }

        // The entries are added in a fixed order: Baidu PC, Baidu mobile, Sogou PC, Sogou mobile,
        // Haosou PC. Each entry's index is what actionAlertDialog passes as "options".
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
        return mylist;
    }

    /**
     * Shows the per-engine result menu for the first message.
     * @param arrList
     */
    protected void actionAlertDialog(final List<MessageModel> arrList) {

        // Only the first message of the list is used; checkOne calls this only when the list has
        // exactly one message.
        final MessageModel model = arrList.get(0);
        mylist = initmenu(model);

        myAdapter adapter = new myAdapter(getActivity(), mylist);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!HYConnectivity.hasNetwork()) {
                        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    Intent intent = new Intent(getActivity(), LJNMessageInclude.class);
                    intent.putExtra("model", model);
                    // "which" is the tapped row index, matching the entry order built by initmenu.
                    intent.putExtra("options", which);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    // Builds one JSON object keyed by message id, each value holding per-engine counts and check
    // times, and posts it as the "data" form field. A null or empty list sends nothing. Failures
    // are only logged.
    protected void updateCollectInfo(List<MessageModel> arraylist) {

        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        List<Map<String, Object>> listOfMaps = new ArrayList<Map<String, Object>>();

        if (arraylist != null && arraylist.size() > 0) {
            for (MessageModel model : arraylist) {
                Map<String, Object> message1 = new HashMap<String, Object>();
                message1.put("id", model.itemId);
                message1.put("pc_baidu", model.collected_Baidu);
                message1.put("m_baidu", model.collected_BaiduMb);
                message1.put("m_sogou", model.collected_SougouMb);
                message1.put("pc_sogou", model.collected_Sougou);
                message1.put("pc_haosou", model.collected_Haosou);
                message1.put("m_haosou", model.collected_HaosouMb);
                message1.put("m_shenma", model.collected_Shenma);
                // Times are formatted in the device time zone; a time of 0 formats as the epoch
                // instant, not as an empty value.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                message1.put("bd_uptime", "" + df.format(new Date(model.bd_uptime)));
                message1.put("bd_mb_uptime", "" + df.format(new Date(model.bd_mb_uptime)));
                message1.put("so_uptime", "" + df.format(new Date(model.so_uptime)));
                message1.put("hss_uptime", "" + df.format(new Date(model.hss_uptime)));
                message1.put("hs_mb_uptime", "" + df.format(new Date(model.hs_mb_uptime)));
                message1.put("sm_uptime", "" + df.format(new Date(model.sm_uptime)));
                message1.put("sg_uptime", "" + df.format(new Date(model.sg_uptime)));
                message1.put("sg_mb_uptime", "" + df.format(new Date(model.sg_mb_uptime)));
                listOfMaps.add(message1);
            }

            JSONObject itemObject = new JSONObject();
            try {

                // Ids are object keys, so a later model with the same id replaces an earlier one
                // in the payload.
                for (int i = 0; i < listOfMaps.size(); i++) {
                    Map<String, Object> itemList = listOfMaps.get(i);
                    if( itemList.size() > 0) {
                        String id = itemList.get("id").toString();
                        for (int j = 0; j < itemList.size(); j++) {
                            JSONObject itemInfo = new JSONObject();
                            itemInfo.put("pc_baidu", itemList.get("pc_baidu").toString());
                            itemInfo.put("pc_baidu_time", itemList.get("bd_uptime").toString());
                            itemInfo.put("m_baidu", itemList.get("m_baidu").toString());
                            itemInfo.put("m_baidu_time", itemList.get("bd_mb_uptime").toString());
                            itemInfo.put("pc_sogou", itemList.get("pc_sogou").toString());
                            itemInfo.put("pc_sogou_time", itemList.get("sg_uptime").toString());
                            itemInfo.put("m_sogou", itemList.get("m_sogou").toString());
                            itemInfo.put("m_sogou_time", itemList.get("sg_mb_uptime").toString());
                            itemInfo.put("m_shenma", itemList.get("m_shenma").toString());
                            itemInfo.put("m_shenma_time", itemList.get("sm_uptime").toString());
                            itemInfo.put("pc_haosou", itemList.get("pc_haosou").toString());
                            itemInfo.put("pc_haosou_time", itemList.get("hss_uptime").toString());
                            itemInfo.put("m_haosou", itemList.get("m_haosou").toString());
                            itemInfo.put("m_haosou_time", itemList.get("hs_mb_uptime").toString());
                            itemObject.put(id, itemInfo);
                        }  
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The socket timeout is 60 s, longer than the 10 s used for the list requests.
            httpUtils.configSoTimeout(60000);
            params.addBodyParameter("data", itemObject.toString());
            System.out.println("\u4e0a\u4f20\u7684\u6570\u636e-----------" + itemObject.toString());
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.listings.example/api/seek/write/",
                    params, new RequestCallBack<String>() {

                // No retry is made; the result is lost if this upload fails.
                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("shibai" + msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("chenggong");

                }
            });
        }
    }

    // Both indicators finish after a fixed delay with SUCCEED, no matter whether the request has
    // completed or failed.
    class MyListener implements OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            oneKeyRefer(null, true);
            // A new Handler on the calling thread's looper ends the refresh animation after 3 s.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                }
            }.sendEmptyMessageDelayed(0, 3000);

        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            getMore();
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

    }

    // Every call reads the static arraylist, so changes made to it must happen on the UI thread
    // and be followed by notifyDataSetChanged.
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public Object getItem(int position) {
            return arraylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({ "ViewHolder", "CutPasteId" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            final MessageModel message = arraylist.get(position);
            final int index = position;
            LayoutInflater falterInflater = LayoutInflater.from(getActivity());
            // A convertView is reused, with its holder taken from the tag, only when it is a
            // LinearLayout; anything else makes a new row be inflated.
            if (convertView != null && convertView instanceof LinearLayout) {
                holder = (ViewHolder)convertView.getTag();
                view = holder.rootView;
            } else {
                view = falterInflater.inflate(R.layout.item_message, null);
                holder = new ViewHolder(view);
                holder.all_room = (RelativeLayout)view.findViewById(R.id.all_room);
                view.setTag(holder);
            }
            // a reused row view gets this position's listener
            holder.all_room.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   
                    if (!HYConnectivity.hasNetwork()) {
                        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    Intent intent = new Intent();
                    // The model is read again at click time by its position, so the current list
                    // content at that position is what gets opened.
                    intent.putExtra(EXTRA_ID, arraylist.get(index));
                    intent.setClass(getActivity(), MessageDetailActivity.class);
                    startActivity(intent);

                }
            });

            // Any state other than 1 is turned into 2, so a row that is not being checked shows
            // its final icons.
            if (message.state != 1) {
                message.state = 2;
            }
            holder.refreshUI(message);
            return view;
        }

    }

    // Caches the views of one row; all_room is set by the adapter, not by the constructor.
    public class ViewHolder {
        View rootView;

        TextView title;

        TextView contentView;

        ImageView iv;

        TextView timeView;
        /**
         * Collection state icons per search engine
         */
        ImageView stateBaiduView;
        ImageView stateSousouView;
        ImageView stateSougouView;
        ImageView stateBaiduMobileView;
        ImageView stateSougouMobileView;

        View includLayout;
        View ShareLayout;
        RelativeLayout all_room;

        public ViewHolder(View parentView) {
            this.rootView = parentView;
            this.title = (TextView)rootView.findViewById(R.id.msg_title);
            this.contentView = (TextView)rootView.findViewById(R.id.msg_content);
            this.timeView = (TextView)rootView.findViewById(R.id.time);
            this.iv = (ImageView)rootView.findViewById(R.id.msg_img);
            this.stateBaiduView = (ImageView)rootView.findViewById(R.id.baidu_pc);
            this.stateSousouView = (ImageView)rootView.findViewById(R.id.haosou_pc);
            this.stateSougouView = (ImageView)rootView.findViewById(R.id.sogo_pc);
            this.includLayout = rootView.findViewById(R.id.search_msg);
            this.ShareLayout = rootView.findViewById(R.id.share_msg);
            this.stateBaiduMobileView = (ImageView)rootView.findViewById(R.id.baidu_mobile);
            this.stateSougouMobileView = (ImageView)rootView.findViewById(R.id.sogo_mobile);
        }

        /**
         * Binds one model to the row and rebinds the include and share buttons every time, since
         * rows are recycled.
         */
        public void refreshUI(final MessageModel model) {
            this.title.setText(model.itemTitle);
            this.contentView.setText(model.itemContent);
            this.timeView.setText(model.getItemTime());
            // Stub, empty and error images cover loading, a missing URI and a failed load; images
            // are cached in memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.icon_stub)
                    .showImageForEmptyUri(R.drawable.icon_empty)
                    .showImageOnFail(R.drawable.icon_error)
                    .cacheInMemory()
                    .build();
            ImageLoader.getInstance().displayImage(model.itemImg, this.iv,
                    options);
            // The include button starts a single check of this message without a button view to
            // disable.
            this.includLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<MessageModel> newarraylist = new ArrayList<MessageModel>();
                    newarraylist.add(model);
                    checkOne(null, newarraylist);
                }
            });
            this.ShareLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // myHandler is passed so the share helper can post messages back to this
                    // fragment.
                    shareUtil.showShare(model, getActivity(), myHandler);
                }
            });
            // state 2: check finished, state 1: check running
            switch (model.state) {
                // Each icon shows the collected or not-collected image depending on whether its
                // engine count is positive.
                case 2:
                    if (model.collected_Baidu > 0) {
                        stateBaiduView.setImageResource(R.drawable.baidu_new);
                    } else {
                        stateBaiduView.setImageResource(R.drawable.baidu_new_no);
                    }
                    if (model.collected_Sougou > 0) {
                        stateSougouView.setImageResource(R.drawable.sougou_new);
                    } else {
                        stateSougouView.setImageResource(R.drawable.sougou_no);
                    }

                    if (model.collected_BaiduMb > 0) {
                        stateBaiduMobileView.setImageResource(R.drawable.baidu_shouji);
                    } else {
                        stateBaiduMobileView.setImageResource(R.drawable.baidu_shouji_no);
                    }

                    if (model.collected_Haosou > 0) {
                        stateSousouView.setImageResource(R.drawable.haosou_new);
                    } else {
                        stateSousouView.setImageResource(R.drawable.haosou_no);
                    }
                    if (model.collected_SougouMb > 0) {
                        stateSougouMobileView.setImageResource(R.drawable.sougou_shouji_new);
                    } else {
                        stateSougouMobileView.setImageResource(R.drawable.sougou_shouji);
                    }
                    break;
                // While a check runs, every engine icon shows the same placeholder image.
                case 1:
                    stateBaiduView.setImageResource(R.drawable.q);
                    stateSousouView.setImageResource(R.drawable.q);
                    stateSougouView.setImageResource(R.drawable.q);
                    stateBaiduMobileView.setImageResource(R.drawable.q);
                    stateSougouMobileView.setImageResource(R.drawable.q);
                    break;
                default:
                    break;
            }
        }
    }

    // Loads the given page and appends every item without checking for duplicates or moving the
    // shared page counter.
    protected void getUpdatedMsg(int page) {
        AsyncHttpClient client = Gl.sharedAsyncClient();
        client.setTimeout(10000);
        String url = "http://api.listings.example/android/newlist.do?sec=API_SECRET_PLACEHOLDER&uid="
                + User.shareInstance().getUid() + "&page=" + page;
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("ljn" + response.toString());
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getBoolean("state")) {
                        JSONArray jsonArray = response.getJSONArray("info");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            MessageModel model = parseMsgJson(jsonArray, i);
                            arraylist.add(model);
                        }

                        listAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });

    }

    // fetches the total and collected message counts and caches them; with check, then starts the check of all
    private void getNewMsgNum(final boolean check) {
        AsyncHttpClient client = Gl.sharedAsyncClient();
        client.setTimeout(10000);
        String url = "http://api.listings.example/android/newtotalmsg.do?sec=API_SECRET_PLACEHOLDER&uid="
                + User.shareInstance().getUid();

        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // When state is false the old values are kept, but they are still written back
                    // to preferences.
                    if (response.getBoolean("state")) {
                        JSONObject info = response.getJSONObject("info");
                        totalMsg = info.getInt("zongshu");
                        includedMsg = info.getInt("zong_shoulushu");
                        queryTime = System.currentTimeMillis();
                    }

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("totalMsg", totalMsg);
                    editor.putInt("includedMsg", includedMsg);
                    editor.putLong("queryTime", queryTime);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The check is started after both success and failure, so a failed count fetch
                // still starts it with the cached totalMsg.
                startCheck(check);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                startCheck(check);
            }

        });

    }

    // after a fresh count, starts the check of all that doCheck put off
    private void startCheck(boolean check) {
        // Starts a thread only when a check was asked for, the fragment is still attached, and no
        // thread is running.
        if (check && getActivity() != null && (checkThread == null || !checkThread.isAlive())) {
            checkThread = new CheckThread();
            checkThread.start();
        }
    }

    // Does nothing until the service is connected.
    private void checkAllInclude(List<MessageModel> lists) {
        if ( checkAllService != null ) {
            checkAllService.checkAllInclude(lists);
        }
    }

    // One thread per check-all run. It blocks on the page downloads, so it must not run on the UI
    // thread, and the close button cancels it by interruption.
    class CheckThread extends Thread {

        ExecutorService pageListGetService;

        @Override
        public void run() {
            super.run();
            // load all pages in parallel, then hand the full list to the check service
            try { 
                List<MessageModel> lists = new ArrayList<MessageModel>();            
                int page = 0;
                // Pages are rounded up at 20 items each: totalMsg 45 gives 3 pages and 40 gives 2.
                // With 0 the latch count is 0, await returns at once, and the empty-list branch
                // runs.
                if( totalMsg % 20 == 0 ) {
                    page = totalMsg / 20;
                } else {
                    page = totalMsg / 20 + 1;
                }
                
                if( page >= MAX_PAGE ) {
                    page = MAX_PAGE;
                }
                Gl.sharedSyncClient().setTimeout(10000);
                // Two page requests run at a time; the pool is a field of this thread instance, so
                // each new CheckThread creates its own.
                if( pageListGetService == null || pageListGetService.isShutdown() ) {
                    pageListGetService = Executors.newFixedThreadPool(2);
                }
                // Each PageWorker counts down exactly once, on success, on a parse error or on
                // failure, so await returns once every page request has ended.
                CountDownLatch downloadLatch = new CountDownLatch(page);
                for( int i = 1; i <= page; i++ ) {
                    String url = "http://api.listings.example/android/newlist.do?sec=API_SECRET_PLACEHOLDER&uid="
                            + User.shareInstance().getUid() + "&page=" + i;
                    PageWorker worker = new PageWorker(url, lists, downloadLatch);
                    pageListGetService.submit(worker);
                }
                
                try {
                    downloadLatch.await();
                } catch (Exception e) {
                    // closed while the pages load: the check is cancelled
                    UserLog.e("SearchIncludeFragment", "exception", e);
                    return;
                }
                
                // totalMsg becomes the number of messages actually loaded, which can differ from
                // the server count, and that number is saved. List order follows the order in
                // which pages arrived.
                totalMsg = lists.size();
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("totalMsg", totalMsg);
                editor.commit();
                if( lists != null && lists.size() > 0 ) {
                    Message msg = myHandler.obtainMessage(MSG_START_CHECK_ALL_LIST);
                    msg.obj = lists;
                    myHandler.sendMessage(msg);
                } else {
                    // With nothing loaded, the dialog is closed; an error dialog appears only when
                    // there is no network.
                    myHandler.post( new Runnable() {
                        @Override
                        public void run() {
                            if( getActivity() != null ) {
                                if( progressDialog != null && progressDialog.isShowing() ) {
                                    progressDialog.dismiss();
                                }
                                if( !HYConnectivity.hasNetwork() ) {
                                    new CustomDialog.Builder(getActivity()).setMessage("\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883").show();
                                }
                            }
                            
                        }

                    });
                }
               
            } catch( Exception e ) {
                // Any other exception closes the run with a timeout toast, while the dialog stays
                // open.
                e.printStackTrace();
                myHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "\u8bbf\u95ee\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    }
                    
                });
               
            }
        }
    }
    
    // Fetches one page and appends its items to the list shared with the other workers.
    // SyncHttpClient runs the request and its callbacks inside run, so the countdown happens
    // before the task ends.
    public class PageWorker implements Runnable {

        private CountDownLatch downLatch;
        private String url;
        private List<MessageModel> lists;
        
        public PageWorker( String url, List<MessageModel> lists, CountDownLatch downLatch ) {
            this.downLatch = downLatch;
            this.url = url;
            this.lists = lists;
        }
        @Override
        public void run() {
            // Each worker has its own client with fixed Referer and User-Agent headers and a
            // persistent cookie store.
            SyncHttpClient sSyncHttpClient = new SyncHttpClient();
            sSyncHttpClient.addHeader("REFERER", "http://www.listings.example");
            sSyncHttpClient
                    .addHeader(
                            "User-Agent",
                            "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.89 Safari/537.1");
            sSyncHttpClient.setCookieStore(new PersistentCookieStore(Gl.Ct()));
            
            sSyncHttpClient.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getBoolean("state")) {
                            JSONArray jsonArray = response.getJSONArray("info");
                            int length = jsonArray.length();
                            // Two workers add at the same time, so adding and reading the size
                            // both happen under the list's lock; the progress count is therefore
                            // consistent with the items added.
                            synchronized( lists ) {
                                for (int i = 0; i < length; i++) {
                                    MessageModel model = parseMsgJson(jsonArray, i);
                                    lists.add(model);
                                }
                                
                                Message msg = myHandler.obtainMessage(MSG_GET_LIST_PROGRESS);
                                msg.arg1 = lists.size();
                                myHandler.sendMessage(msg);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The countdown is in finally, so a page whose state is false or whose
                        // parsing throws still lets the latch reach zero.
                        downLatch.countDown();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {

                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failed request counts down as well, so its page's items are simply missing
                    // from the list.
                    downLatch.countDown();
                }
            });
        }
    }
    
    // Builds a model from item i using MessageModel.instanceFromItemId. getString turns a JSON
    // null into the text "null", which is why each field is compared with it. Times use the
    // pattern "yyyy-MM-dd HH:mm:ss" in the device zone, and 0 means no time. Any JSONException or
    // ParseException reaches the caller.
    private MessageModel parseMsgJson(JSONArray jsonArray, int i) throws JSONException, ParseException {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        MessageModel model = MessageModel.instanceFromItemId(jsonObject.getString("id"));
        model.itemTitle = jsonObject.getString("subject");
        model.itemContent = jsonObject.getString("content");
        model.itemUrl = jsonObject.getString("pc_url");
        model.mbUrl = jsonObject.getString("url");
        model.wapUrl = jsonObject.getString("wap_url");
        model.itemImg = jsonObject.getString("img");

        String smTime = jsonObject.getString("pc_shenma_time");
        if (smTime != null && !smTime.equals("null")) {
            model.sm_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(smTime).getTime();
        } else {
            model.sm_uptime = 0;
        }
        String bdTime = jsonObject.getString("pc_baidu_time");
        if (bdTime != null && !bdTime.equals("null")) {
            model.bd_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(bdTime).getTime();
        } else {
            model.bd_uptime = 0;
        }

        String hsTime = jsonObject.getString("pc_haosou_time");
        if (hsTime != null && !hsTime.equals("null")) {
            model.hss_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(hsTime).getTime();
        } else {
            model.hss_uptime = 0;
        }
        String sgTime = jsonObject.getString("pc_sogou_time");
        if (sgTime != null && !sgTime.equals("null")) {
            model.sg_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(sgTime).getTime();
        } else {
            model.sg_uptime = 0;
        }
        String mBdTime = jsonObject.getString("m_baidu_time");
        if (mBdTime != null && !mBdTime.equals("null")) {
            model.bd_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(mBdTime).getTime();
        } else {
            model.bd_mb_uptime = 0;
        }

        String mHsTime = jsonObject.getString("m_haosou_time");
        if (mHsTime != null && !mHsTime.equals("null")) {
            model.hs_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(mHsTime).getTime();
        } else {
            model.hs_mb_uptime = 0;
        }

        String mSgTime = jsonObject.getString("m_sogou_time");
        if (mSgTime != null && !mSgTime.equals("null")) {
            model.sg_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(mSgTime).getTime();
        } else {
            model.sg_mb_uptime = 0;
        }

        String mSmTime = jsonObject.getString("m_shenma_time");
        if (mSmTime != null && !mSmTime.equals("null")) {
            model.sm_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(mSmTime).getTime();
        } else {
            model.sm_uptime = 0;
        }
        
        // The engine flags are read as strings first so a JSON null can be told apart from a
        // number before getInt is called.
        String isPcBd = jsonObject.getString("pc_baidu");
        String isMBd = jsonObject.getString("m_baidu");
        String isPcSg = jsonObject.getString("pc_sogou");
        String isMSg = jsonObject.getString("m_sogou");
        String isPcHs = jsonObject.getString("pc_haosou");
        String isMSm = jsonObject.getString("m_shenma");
        // first argument of setCollected is the search engine id, -1 marks an unknown state
        if (isPcBd != null && !"null".equals(isPcBd)) {
            model.setCollected(MessageModel.ENGINE_BAIDU, jsonObject.getInt("pc_baidu"));
        } else {
            model.setCollected(MessageModel.ENGINE_BAIDU, -1);
        }

        if (isMBd != null && !"null".equals(isMBd)) {
            model.setCollected(MessageModel.ENGINE_BAIDU_MB, jsonObject.getInt("m_baidu"));
        } else {
            model.setCollected(MessageModel.ENGINE_BAIDU_MB, -1);
        }


        if (isPcSg != null && !"null".equals(isPcSg)) {
            model.setCollected(MessageModel.ENGINE_SOGOU, jsonObject.getInt("pc_sogou"));
        } else {
            model.setCollected(MessageModel.ENGINE_SOGOU, -1);
        }


        if (isMSg != null && !"null".equals(isMSg)) {
            model.setCollected(MessageModel.ENGINE_SOGOU_MB, jsonObject.getInt("m_sogou"));
        } else {
            model.setCollected(MessageModel.ENGINE_SOGOU_MB, -1);
        }

        if (isPcHs != null && !"null".equals(isPcHs)) {
            model.setCollected(MessageModel.ENGINE_HAOSOU, jsonObject.getInt("pc_haosou"));
        } else {
            model.setCollected(MessageModel.ENGINE_HAOSOU, -1);
        }
        
        if (isMSm != null && !"null".equals(isMSm)) {
            model.setCollected(MessageModel.ENGINE_SHENMA_MB, jsonObject.getInt("m_shenma"));
        } else {
            model.setCollected(MessageModel.ENGINE_SHENMA_MB, -1);
        }

        // The creation date is passed on as the raw string; the row later shows it through
        // getItemTime.
        model.setItemTime(jsonObject.getString("createdate"));
        
        return model;
    }
  
    // Shared between the UI thread and the close button; null until a check starts and again after
    // the dialog is closed.
    CheckThread checkThread;
}
