/*
 * Runs as a sticky foreground service that, once a day, pages through the user's listings on the
 * server, checks every item on a page with five spiders, and posts the results back. A Timer posts
 * CREATE to the main handler; CREATE resets the page and requests the total count, which
 * getTotalMsg stores in msgNum before sending TOTAL. TOTAL derives maxPage and fetches page one;
 * getMsgContent parses a page into MessageModel objects and passes them to checkAllInclude. Once
 * every item of that page is finished, updateCollectInfo uploads the results and NEXTPAGE fetches
 * the following page, so pages are processed strictly one after another.
 */
package com.galtefen.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.galtefen.activity.MainActivity;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.hy88.task.FetchSpiderCallable;
import com.galtefen.model.MessageModel;
import com.galtefen.model.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtefen.utils.spider.AbstractSpider;
import com.galtefen.utils.spider.BaiduMbSpider;
import com.galtefen.utils.spider.BaiduSpider;
import com.galtefen.utils.spider.HaoSouSpider;
import com.galtefen.utils.spider.SogouMbSpider;
import com.galtefen.utils.spider.SogouSpider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class AutoCheckAllIncludeService extends Service {
    /**
     * Handler message codes: TOTAL is sent once msgNum holds the server's count.
     */
    protected static final int TOTAL = 10;

    protected static final int ALLLIST = 20;
    /**
     * A cached pool starts a thread whenever no idle one exists, so one page's item callables and
     * its waiting task can all run at once; shutdownNow in onDestroy interrupts them.
     */
    private ExecutorService executorservice = Executors.newCachedThreadPool();

    /**
     * One-based number of the page being fetched; set to 1 by CREATE and incremented only by
     * NEXTPAGE, both on the handler's thread.
     */
    private Integer nextPage = 1;
    /**
     * Page count for the current run, derived by TOTAL from msgNum at 20 items per page.
     */
    private Integer maxPage = 1;
    /**
     * CREATE starts a run from the Timer; NEXTPAGE is posted after a page's checks finish.
     */
    private static final int CREATE=30;
    private static final int NEXTPAGE=40;

    /**
     * Kept as fields so onDestroy can cancel the schedule and stop further runs.
     */
    private Timer timer;
    private TimerTask task;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	System.out.println("service--oncreate");
    	
        // Tapping the ongoing notification opens MainActivity; FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent with request code 1.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Gl.Ct())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("后台自动查收录已启动")
                .setContentTitle("信息助手")
                .setContentText("后台查收录正在运行")
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(Gl.Ct(), 1, new Intent(this,MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT ));
        
        Notification notification = builder.build();
        
        ((NotificationManager) Gl.Ct().getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);
        // Promotes the service to the foreground with the same notification object, under id 1.
        startForeground(1, notification);
        //通过计时器每天刷新一次
        timer = new Timer();
        // The task only posts CREATE, so all paging work begins on the handler's thread rather
        // than on the Timer thread.
        task = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(CREATE);
			}
		};
	        // First run after 1000 ms, then every 1000*60*60*24 = 86,400,000 ms (24 hours);
	        // Timer.schedule is fixed-delay, so a late run pushes later runs back.
	        timer.schedule(task, 1000, 1000 * 60 * 60 * 24);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onstartcommand--执行了");
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // builds the notification and a fresh Timer again.
        return START_STICKY;
    }
    
    
    /**
     * Built by the no-argument constructor while fields are initialised, so it is bound to the
     * Looper of the thread creating the service and processes the page messages one at a time.
     */
    private Handler handler =new Handler(){
    	public void handleMessage(Message m) {
    		switch (m.what) {
			case TOTAL:
				// Example: msgNum 45 gives 45 % 20 = 5, so maxPage = 45 / 20 + 1 = 3; msgNum 40
				// gives exactly 2. A total of zero or less fetches nothing until the next CREATE.
				int total = msgNum;
				if (total>0) {
					System.out.println("进入获取信息内容："+total);
					maxPage=total%20==0?total/20:(total/20+1);
					getMsgContent(nextPage);
				}
				break;
			case CREATE:
				// Resetting here makes each daily run start at page one, even if the previous run
				// stopped partway.
				nextPage=1;
				getTotalMsg();
				break;
			case NEXTPAGE:
			    // Increment first, then compare: after the last page nextPage becomes maxPage + 1
			    // and the run ends with no further request.
			    nextPage=nextPage+1;
			    if(nextPage<=maxPage){
                    getMsgContent(nextPage);
                }
			    break;
			default:
				break;
			}
    	};
    };
    
    /**
     * Fetches one page of listings for the current uid; only a successful response with state true
     * reaches checkAllInclude, so a failed request, a false state or a parse error leaves NEXTPAGE
     * unsent and halts this run.
     */
    protected void getMsgContent(int page) {
        final List<MessageModel> allMsgLists = new ArrayList<MessageModel>();
        allMsgLists.clear();
        AsyncHttpClient client=Gl.sharedAsyncClient();
        String url="http://api.listings.example/android/newlist.do?sec=API_SECRET&uid="
                +User.shareInstance().getUid()+"&page="+page;
        client.get(url,new JsonHttpResponseHandler(){
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
               super.onSuccess(statusCode, headers, response);
               try{
                  // A missing state key throws JSONException, which the catch at the end of
                  // onSuccess logs.
                  boolean state=response.getBoolean("state"); 
                  if(state){
                      JSONArray jsonArray = response.getJSONArray("info");
                      int length=jsonArray.length();
                      for (int i = 0; i < length; i++) {
                          JSONObject jsonObject = jsonArray.getJSONObject(i);
                          MessageModel model = MessageModel.instanceFromItemId(jsonObject.getString("id"));
                          model.itemTitle = jsonObject.getString("subject");
                          model.itemContent = jsonObject.getString("content");
                          model.itemUrl = jsonObject.getString("pc_url");
                          model.mbUrl = jsonObject.getString("url");
                          model.itemImg=jsonObject.getString("img");
                          //shenma_time
                          String smTime=jsonObject.getString("pc_shenma_time");
                          // org.json returns a JSON null from getString as the text "null", which
                          // maps to 0 here; any other value must match yyyy-MM-dd HH:mm:ss in the
                          // default time zone, else a ParseException discards the whole page.
                          if (smTime != null && !smTime.equals("null")) {
                              model.sm_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(smTime).getTime();
                          }else {
                              model.sm_uptime = 0;
                          }
                          //baidu_time
                          String bdTime=jsonObject.getString("pc_baidu_time");
                          if (bdTime != null && !bdTime.equals("null")) {
                              model.bd_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bdTime).getTime();
                          }else {
                              model.bd_uptime = 0;
                          }
                          //haosou_time
                          String hsTime=jsonObject.getString("pc_haosou_time");
                          if (hsTime != null && !hsTime.equals("null")) {
                              model.hss_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(hsTime).getTime();
                          }else {
                              model.hss_uptime = 0;
                          }
                          //sougou_time
                          String sgTime=jsonObject.getString("pc_sogou_time");
                          if (sgTime!=null && !sgTime.equals("null")) {
                              model.sg_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sgTime).getTime();
                          }else {
                              model.sg_uptime = 0;
                          }
                          //m_baidu_time
                          String mBdTime=jsonObject.getString("m_baidu_time");
                          if (mBdTime!=null && !mBdTime.equals("null")) {
                              model.bd_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mBdTime).getTime();
                          }else {
                              model.bd_mb_uptime = 0;
                          }
                          //m_haosou_time
                          String mHsTime=jsonObject.getString("m_haosou_time");
                          if (mHsTime!=null && !mHsTime.equals("null")) {
                              model.hs_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mHsTime).getTime();
                          }else {
                              model.hs_mb_uptime = 0;
                          }
                          //m_sogou_time
                          String mSgTime=jsonObject.getString("m_sogou_time");
                          if (mSgTime!=null && !mSgTime.equals("null")) {
                              model.sg_mb_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mSgTime).getTime();
                          }else {
                              model.sg_mb_uptime = 0;
                          }
                          //m_shenma_time
                          String mSmTime=jsonObject.getString("m_shenma_time");
                          if (mSmTime!=null && !mSmTime.equals("null")) {
                              model.sm_uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mSmTime).getTime();
                          }else {
                              model.sm_uptime = 0;
                          }
                          
                          //收录状态
                          String isPcBd=jsonObject.getString("pc_baidu");
                          String isMBd=jsonObject.getString("m_baidu");
                          String isPcSg=jsonObject.getString("pc_sogou");
                          String isMSg=jsonObject.getString("m_sogou");
                          String isPcHs=jsonObject.getString("pc_haosou");
                          String isMHs=jsonObject.getString("m_haosou");
                          jsonObject.getString("pc_shenma");
                          String isMSm=jsonObject.getString("m_shenma");
                          
                          // A non-null status is read again with getInt, so it must be numeric; a
                          // JSON null becomes -1 for that engine.
                          if (isPcBd!=null && !"null".equals(isPcBd)) {
                              model.setCollected(MessageModel.ENGINE_BAIDU, jsonObject.getInt("pc_baidu"));
                          }else {
                              model.setCollected(MessageModel.ENGINE_BAIDU, -1);
                          }
                          if (isMBd!=null && !"null".equals(isMBd)) {
                              model.setCollected(MessageModel.ENGINE_BAIDU_MB, jsonObject.getInt("m_baidu"));
                          }else {
                              model.setCollected(MessageModel.ENGINE_BAIDU_MB, -1);
                          }
                          if (isPcSg!=null && !"null".equals(isPcSg)) {
                              model.setCollected(MessageModel.ENGINE_SOGOU, jsonObject.getInt("pc_sogou"));
                          }else {
                              model.setCollected(MessageModel.ENGINE_SOGOU, -1);
                          }
                          if (isMSg!=null && !"null".equals(isMSg)) {
                              model.setCollected(MessageModel.ENGINE_SOGOU_MB, jsonObject.getInt("m_sogou"));
                          }else {
                              model.setCollected(MessageModel.ENGINE_SOGOU_MB, -1);
                          }
                          if (isPcHs!=null && !"null".equals(isPcHs)) {
                              model.setCollected(MessageModel.ENGINE_HAOSOU, jsonObject.getInt("pc_haosou"));
                          }else {
                              model.setCollected(MessageModel.ENGINE_HAOSOU, -1);
                          }
                          if (isMHs!=null && !"null".equals(isMHs)) {
                              model.setCollected(MessageModel.ENGINE_HAOSOU_MB, jsonObject.getInt("m_haosou"));
                          }else {
                              model.setCollected(MessageModel.ENGINE_HAOSOU_MB, -1);
                          }
                          if (isMSm!=null && !"null".equals(isMSm)) {
                              model.setCollected(MessageModel.ENGINE_SHENMA_MB, jsonObject.getInt("m_shenma"));
                          }else {
                              model.setCollected(MessageModel.ENGINE_SHENMA_MB, -1);
                          }

                          // createdate is handed over as the raw string; the model does any
                          // further parsing.
                          model.setItemTime(jsonObject.getString("createdate"));

                          allMsgLists.add(model);
                    }
                    // Every iteration adds exactly one model and any exception leaves the loop, so
                    // this holds whenever reached; an empty info array gives length 0, and
                    // checkAllInclude then finishes at once and still posts NEXTPAGE.
                    if(allMsgLists.size() == length ) {
                        System.out.println("allMsgLists的大小"+"==="+allMsgLists.size());
                        checkAllInclude(allMsgLists);
                    }
                  }
               }catch(Exception e){
                   // Any JSON or date error lands here, dropping the page and stopping the run,
                   // because NEXTPAGE is never sent.
                   e.printStackTrace();
               }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                // No retry: a failed page request ends this run until the next CREATE.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
	}

	/**
     * 总信息接口
     */
    protected void getTotalMsg() {
        AsyncHttpClient client=Gl.sharedAsyncClient();
        String url="http://api.listings.example/android/totalmsg.do?sec=API_SECRET&uid="+User.shareInstance().getUid();
        client.get(url,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
               super.onSuccess(statusCode, headers, response);
               try{
                    boolean state=response.getBoolean("state");
                    if(state){
                        JSONObject info = response.getJSONObject("info");
                        // A missing info or total key throws and is logged, so TOTAL is not sent
                        // and no pages are fetched.
                        msgNum = info.getInt("total");
                        handler.sendEmptyMessage(TOTAL);
                    }
               }catch(Exception e){
                   e.printStackTrace();
               }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
    
    /**
     * Written by getTotalMsg's response handler and read by the TOTAL case.
     */
    private int msgNum=0;
    /**
     * Runs one FetchSpiderCallable per model with five spiders on the pool, counts finished items
     * on a latch, and uses one extra pooled task to wait for the latch before handing the finished
     * models back to the handler thread.
     */
    private void checkAllInclude(List<MessageModel> lists) {

        // Synchronized because onTaskFinished may be called from several pool threads at once.
        final List<MessageModel> checkedList = Collections.synchronizedList(new ArrayList<MessageModel>());
        checkedList.clear();
        int length = lists.size();
        System.out.println("进行查收录的信息的数量："+length);
        // One count per item; with zero items the latch starts at zero and await returns
        // immediately.
        final CountDownLatch latch = new CountDownLatch(length);
        for (int i = 0; i < length; i++) {
            MessageModel messageModel = lists.get(i);
            final FetchSpiderCallable spider = new FetchSpiderCallable(
                    messageModel , new FetchSpiderCallable.Callback() {
                
                @Override
                public void onTaskStart(FetchSpiderCallable callabel) {
                    // Item states used here: 1 once its callable reports start, 2 once it reports
                    // finish.
                    callabel.model.state = 1;
                }
                
                @Override
                public void onTaskFinished(FetchSpiderCallable callabel) {
                    callabel.model.state = 2;
                    // The model is added before countDown, so once the latch reaches zero every
                    // finished model is visible to the waiting task.
                    checkedList.add(callabel.model);
                    latch.countDown();
                }
                
                @Override
                public void onSpiderFinished(AbstractSpider spider, int collected) {
                    switch (spider.identify()) {
                    default:
                        break;
                    }
                }
            }).addSpider(new BaiduSpider())
                    .addSpider(new SogouMbSpider())
                    .addSpider(new HaoSouSpider())
                    .addSpider(new SogouSpider())
                    .addSpider(new BaiduMbSpider());
            try {
                // The returned Future is discarded, so exceptions inside a callable are not seen
                // here.
                executorservice.submit(spider);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 在线程池里等待所有任务完成，不阻塞主线程；完成后回到主线程提交
        executorservice.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks one pool thread until every item has counted down; an interrupt, such
                    // as from shutdownNow, is logged and the update still goes ahead with whatever
                    // models finished.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Posting back to the handler keeps nextPage changes and upload starts on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCollectInfo(checkedList);
                        // NEXTPAGE follows as soon as the upload is started, not when it
                        // completes, so upload failures do not halt paging.
                        handler.sendEmptyMessage(NEXTPAGE);
                    }
                });
            }
        });

    }

    /**
     * 提交查收录信息的数据到服务器
     */
    @SuppressLint("SimpleDateFormat") protected void updateCollectInfo(List<MessageModel> arraylist) {
        AsyncHttpClient httpClient = Gl.sharedAsyncClient();
        RequestParams params = new RequestParams();
        List<Map<String, Object>> listOfMaps = new ArrayList<>();
        if (arraylist != null && arraylist.size()>0) {
            for (MessageModel model : arraylist) {
                // Each call receives 5 * 60 * 1000 = 300,000 ms (five minutes); a model is left
                // out only when all seven calls return true, and if every model is left out the
                // post is still sent with an empty list.
                if (model.isBaiduUpdateTimeEllapsedFromNow(5 * 60 * 1000) &&
                        model.isBaiduMbUpdateTimeEllapsedFromNow(5 * 60 * 1000) &&
                        model.isHaosouUpdateTimeEllapsedFromNow(5 * 60 * 1000) &&
                        model.isHaosouMbUpdateTimeEllapsedFromNow(5 * 60 * 1000) &&
                        model.isShenmaMbUpdateTimeEllapsedFromNow(5 * 60 * 1000) &&
                        model.isSogouMbUpdateTimeEllapsedFromNow(5 * 60 * 1000) &&
                        model.isSogouUpdateTimeEllapsedFromNow(5 * 60 * 1000)){
                    continue;
                }
                HashMap<String, Object> message = new HashMap<>();
                message.put("id", model.itemId);
                message.put("pc_baidu", model.collected_Baidu);
                message.put("m_baidu", model.collected_BaiduMb);
                message.put("pc_sogou", model.collected_Sougou);
                message.put("m_sogou", model.collected_SougouMb);
                message.put("pc_haosou", model.collected_Haosou);
                message.put("m_haosou", model.collected_HaosouMb);
                message.put("m_shenma", model.collected_Shenma);
                // Same pattern as the parsing in getMsgContent, in the default time zone; a time
                // of 0 formats as the epoch instant in that zone.
                SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                message.put("bd_uptime", ""+df.format(new Date(model.bd_uptime)));
                message.put("bd_mb_uptime", ""+df.format(new Date(model.bd_mb_uptime)));
                message.put("sg_uptime", ""+df.format(new Date(model.sg_uptime)));
                message.put("sg_mb_uptime", ""+df.format(new Date(model.sg_mb_uptime)));
                message.put("hss_uptime", ""+df.format(new Date(model.hss_uptime)));
                message.put("hs_uptime", ""+df.format(new Date(model.hs_mb_uptime)));
                message.put("sm_uptime", ""+df.format(new Date(model.sm_uptime)));

                listOfMaps.add(message);
            }
            System.out.println("要提交的数据"+listOfMaps.size()+"tiao");
            // The whole list goes under the single key data.
            params.put("data", listOfMaps);
            // Fixed endpoint; the response's info is only logged and does not affect the paging.
            httpClient.post("http://www.listings.example/api/seek/write/", params, new
                    JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                     try {
                         String info = response.getString("info");
                         System.out.println("info="+info);
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                }
                
                
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    System.out.println("提交数据失败");
                }
                
                
            });
        }

    }
    
    @Override 
    public void onDestroy() {
    	super.onDestroy();
    	// Removes the foreground notification; shutdownNow then interrupts running checks and the
    	// waiting task, and cancelling the Timer stops further CREATE messages.
    	stopForeground(true);
    	System.out.println("service--ondestory");
    	executorservice.shutdownNow();
    	if (timer!=null) {
    		timer.cancel();
    		timer=null;
		}
    	if (task !=null) {
			task.cancel();
			task=null;
		}
    } 
}
