/*
 * Declares two Retrofit endpoint interfaces; each sends a GET to a relative path carrying a fixed
 * sec query value plus the caller's uid, returning a Call typed to its model.
 */
package com.galtefen.networks;

import com.galtefen.model.KeywordBean;
import com.galtefen.model.TotalMessageBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class NetworkService {

    public interface TotalMessageService {

        @GET("android/newtotalmsg.do?sec=API_SECRET")
        Call<TotalMessageBean> getTotalMessage(@Query("uid") String uid);
    }

    public interface KeywordService {

        @GET("android/kpwords.do?sec=API_SECRET")
        Call<KeywordBean> getKeywords(@Query("uid") String uid);
    }
}
