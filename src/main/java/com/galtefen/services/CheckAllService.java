/*
 * Bound service that checks a list of messages with five spiders on a fixed pool of five threads
 * and reports progress through an OnCheckStatusListener. A client binds, obtains the instance via
 * MsgBinder.getService, sets the listener, then calls checkAllInclude; each call first cancels
 * whatever checks the previous call left running.
 */
package com.galtefen.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galtefen.hy88.task.FetchSpiderCallable;
import com.galtefen.model.MessageModel;
import com.galtefen.utils.log.UserLog;
import com.galtefen.utils.spider.AbstractSpider;
import com.galtefen.utils.spider.BaiduMbSpider;
import com.galtefen.utils.spider.BaiduSpider;
import com.galtefen.utils.spider.HaoSouSpider;
import com.galtefen.utils.spider.SogouMbSpider;
import com.galtefen.utils.spider.SogouSpider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckAllService extends Service {
    /**
     * Created in onCreate; cancel shuts it down and checkAllInclude replaces it with a new pool.
     */
    private ExecutorService executorservice;
    /**
     * Called without null checks, so it must be set before checkAllInclude runs.
     */
    private OnCheckStatusListener onCheckStatusListener;


    public void setOnCheckStatusListener(OnCheckStatusListener listener) {
        this.onCheckStatusListener = listener;
    }

    public class MsgBinder extends Binder {
        /**
         * Gives a bound client direct access to this service instance.
         */
        public CheckAllService getService() {
            return CheckAllService.this;
        }

    }


    public void checkAllInclude(List<MessageModel> lists) {
        cancel();
        // Because cancel has just shut down any existing pool, this creates a fresh five-thread
        // pool on every call.
        if (executorservice == null || executorservice.isShutdown()) {
            executorservice = Executors.newFixedThreadPool(5);
        }
        // One instance of each spider is shared by every callable submitted in this call.
        BaiduSpider bdSpider = new BaiduSpider();
        BaiduMbSpider bdMbSpider = new BaiduMbSpider();
        SogouSpider sgSpider = new SogouSpider();
        SogouMbSpider sgMbSpider = new SogouMbSpider();
        HaoSouSpider hsSpider = new HaoSouSpider();

        int length = lists.size();
        for (int i = 0; i < length; i++) {
            final MessageModel messageModel = lists.get(i);
            FetchSpiderCallable spider = new FetchSpiderCallable(
                    messageModel, new FetchSpiderCallable.Callback() {

                @Override
                public void onTaskStart(FetchSpiderCallable callabel) {
                    callabel.model.state = 1;
                    onCheckStatusListener.onItemCheckStarted(callabel.model);
                }

                @Override
                public void onTaskFinished(FetchSpiderCallable callabel) {
                    // The lock is this item's own callback object, created once per message.
                    synchronized (this) {
                        callabel.model.state = 2;
                        AbstractSpider.Collected_Status statu;
                        // Example: statuses 0, -1, -1, -1, -1 have none above zero and are not all
                        // -1, so the item is reported as IOERROR; any single positive status gives
                        // COLLECTED.
                        if (callabel.model.collected_Baidu > 0 || callabel.model.collected_BaiduMb > 0 || callabel.model
                                .collected_Sougou > 0 ||
                                callabel.model.collected_SougouMb > 0 || callabel.model.collected_Haosou > 0) {
                            statu = AbstractSpider.Collected_Status.COLLECTED;
                        } else if (callabel.model.collected_Baidu == -1 && callabel.model.collected_BaiduMb ==
                                -1 && callabel.model.collected_Sougou == -1 &&
                                callabel.model.collected_SougouMb == -1 && callabel.model.collected_Haosou == -1) {
                            statu = AbstractSpider.Collected_Status.UNCOLLECTED;
                        } else {
                            statu = AbstractSpider.Collected_Status.IOERROR;
                        }
                        onCheckStatusListener.onItemCheckFinished(callabel.model, statu);
                    }

                }

                @Override
                public void onSpiderFinished(AbstractSpider spider, int collected) {

                    // Reports the item's title each time one of its spiders finishes.
                    onCheckStatusListener.onItemCheck(messageModel.itemTitle);

                    switch (spider.identify()) {
                        default:
                            break;
                    }
                }
            });
            try {
                spider = spider.addSpider(bdSpider)
                        .addSpider(sgSpider)
                        .addSpider(bdMbSpider)
                        .addSpider(sgMbSpider)
                        .addSpider(hsSpider);
                // Records the item's position in the input list.
                spider.index = i;
                executorservice.submit(spider);
            } catch (Exception e) {
                // A rejected submit is logged and the loop continues with the next item.
                UserLog.e("exception", e);
            } finally {
                // Runs once per item, even when building or submitting its callable threw.
                onCheckStatusListener.onDatasetChanged();
            }
        }
    }

    public void cancel() {
        if (executorservice != null && !executorservice.isShutdown()) {
            // shutdownNow interrupts running checks and drops queued ones.
            executorservice.shutdownNow();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder pointing at this same service.
        return new MsgBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executorservice = Executors.newFixedThreadPool(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
        // Cleared so a later checkAllInclude creates a new pool.
        executorservice = null;
    }

    /**
     * onItemCheckStarted and onItemCheckFinished bracket each item; onItemCheck fires per finished
     * spider, onDatasetChanged once per submitted item.
     */
    public interface OnCheckStatusListener {
        void onItemCheckFinished(MessageModel model, AbstractSpider.Collected_Status statu);

        void onItemCheckStarted(MessageModel model);

        void onItemCheck(String title);

        void onDatasetChanged();
    }

}
