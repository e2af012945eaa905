/*
 * Keeps the signed-in account in a private preferences file and ties login state to the cookie
 * store of the shared async HTTP client. isLogined counts as logged in a PHPSESSID cookie together
 * with stored credentials (username and password, or open type and id). It then fires a background
 * re-login request. Otherwise it calls onLogoutSuccess, which wipes the account keys and cookies
 * and broadcasts ACTION_LOGOUT. onLoginSucess saves fields from the server JSON and broadcasts
 * ACTION_LOGINED. Per-user switches are stored under keys suffixed with the uid, so they survive
 * logout and apply again when that uid logs in.
 */
package com.galtefen.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.galtefen.hy88.Gl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class User {
    public static final String ACTION_LOGINED = "com.hy88.user.action.login";
    public static final String ACTION_LOGOUT = "com.hy88.user.action.logout";

    /**
     * Keys for account fields. clearUserInfo does not remove Key_photo_url, Key_passport or any
     * Key_prefer_* key, so those values outlive logout. The Key_prefer_* names are prefixes that
     * userKey joins with the uid.
     */
    private static final String Key_uid = "Key_uid";
    private static final String Key_username = "Key_username";
    private static final String Key_opeantype = "Key_opeantype";
    private static final String Key_opeanid = "Key_opeanid";
    private static final String Key_password = "Key_password";
    private static final String Key_photo_url = "Key_photo";
    private static final String Key_jifen = "Key_jifen";
    private static final String Key_ranking = "Key_ranking";
    private static final String Key_passport = "Key_passport";
    private static final String Key_prefer_refresh = "Key_prefer_refresh";
    private static final String Key_prefer_backgound = "Key_prefer_backgound";
    private static final String Key_prefer_baiduMb = "Key_prefer_baidumb";
    private static final String Key_prefer_baidu = "Key_prefer_baidu";
    private static final String Key_prefer_sougou = "Key_prefer_sougou";
    private static final String Key_prefer_sougoumb = "Key_prefer_sougoumb";
    private static final String Key_prefer_sousou = "Key_prefer_sousou";
    private static final String Key_prefer_s360 = "Key_prefer_360";
    private static final String Key_prefer_haosou = "Key_prefer_haosou";
    private static final String Key_prefer_haosoumb = "Key_prefer_haosoumb";
    private static final String Key_prefer_shenma = "Key_prefer_shenma";
    /**
     * Starts at 0 and is set to 1 by onLogoutSuccess. It is never reset in this class.
     */
    public static int logingnum = 0;
    private SharedPreferences loginData;

    private static User instanceUser = null;
    private User() {
        loginData = Gl.Ct().getSharedPreferences("loginData", Context.MODE_PRIVATE);
    }

    /**
     * Creates the single instance on first call. Later calls return the same object and its
     * preferences handle.
     */
    static public User shareInstance() {
        if (instanceUser == null) {
            instanceUser = new User();
        }
        return instanceUser;
    }

    /**
     * The result comes only from the local cookie store and stored values. It is returned before
     * any server reply arrives. Example: with a PHPSESSID cookie, username "a", an empty password,
     * open type "qq" and open id "1", the second branch runs and the result is true.
     */
    public Boolean isLogined() {
        AsyncHttpClient client = Gl.sharedAsyncClient();
        // The store is read as an attribute of the client's HTTP context. It can be null, which
        // leads to the logout path below.
        CookieStore cookieStore = (CookieStore)client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        Boolean isLogin = false;
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            for(Cookie c: cookies){
                // The cookie name is compared ignoring case.
                if(c.getName().equalsIgnoreCase("PHPSESSID")){
                    // The username/password pair is checked first, so an account that has both
                    // kinds of credentials re-logs in with its password.
                    if(!TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword())){
                        // 判断是否已经登录
                        AsyncHttpClient httpClient = Gl.sharedAsyncClient();
                        RequestParams params = new RequestParams();
                        params.put("username",getUsername());
                        params.put("password",getPassword());
                        params.put("isfirst",-1);
                        String url = "http://api.directory-sample.example/android/login.do?sec=YOUR_SEC";
                        // The reply is only printed. Neither success nor failure changes isLogin
                        // or any stored data.
                        httpClient.post(url, params, new JsonHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                System.out.println("判断是否登录"+response.toString());
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                            }
                        });
                        // isLogin is set as soon as the request is posted, without waiting for its
                        // result. break stops the scan at the first matching cookie.
                        isLogin = true;
                        break;
                    }else if(!TextUtils.isEmpty(getOpen_type()) && !TextUtils.isEmpty(getOpen_id())){
                        // 判断是否已经登录
                        AsyncHttpClient httpClient = Gl.sharedAsyncClient();
                        RequestParams params = new RequestParams();
                        params.put("open_type",getOpen_type());
                        params.put("open_id",getOpen_id());
                        params.put("isfirst",-1);
                        String url = "http://api.directory-sample.example/android/otherlogin.do?sec=YOUR_SEC";
                        // Every callback here only calls super, so the outcome of the open-id
                        // re-login is ignored.
                        httpClient.post(url, params, new JsonHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }
                        });
                        isLogin = true;
                        break;
                    }
                }
            }
        }
        // Each false path leads here: no cookie store, no PHPSESSID cookie, or the cookie with no
        // stored credentials. In each case state is cleared and a logout is broadcast, so merely
        // asking isLogined has side effects.
        if(!isLogin){
            onLogoutSuccess();
        }

        return isLogin;
    }
    /**
     * Stored account fields are cleared first and cookies second, and the broadcast comes last.
     * Receivers of ACTION_LOGOUT therefore already see the empty state.
     */
    public void onLogoutSuccess(){
        clearUserInfo();

        //清除cookie
        AsyncHttpClient client = Gl.sharedAsyncClient();
        CookieStore cookieStore = (CookieStore)client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        cookieStore.clear();
        Intent intent = new Intent(User.ACTION_LOGOUT);
        Gl.Ct().sendBroadcast(intent);
        logingnum = 1;
    }

    /**
     * isOther chooses where username and mPassword go: open type and open id, or passport and
     * password. Fields are read in order, and a missing key throws at that point. Earlier values
     * stay saved, the rest are skipped, and the broadcast is still sent. Example: JSON without
     * "ranking" saves uid, username and jifen, but skips ranking, the credentials and the photo.
     */
    public void onLoginSucess(Boolean isOther,String username,String mPassword,JSONObject otherInfo){
        try {
            setUid(otherInfo.getString("uid"));
            setUsername(otherInfo.getString("username"));
            setJifen(otherInfo.getString("jifen"));
            setRanking(otherInfo.getString("ranking"));
            if(isOther)
                setOtherLogin(username, mPassword);
            else
                setPassport(username, mPassword);
            setPhoto(otherInfo.getString("photo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(User.ACTION_LOGINED);
        Gl.Ct().sendBroadcast(intent);
    }
    /**
     * commit writes synchronously, so the keys are gone before onLogoutSuccess touches the
     * cookies.
     */
    private void clearUserInfo() {
        SharedPreferences.Editor editor = loginData.edit();
        editor.remove(Key_username);
        editor.remove(Key_jifen);
        editor.remove(Key_ranking);
        editor.remove(Key_uid);
        editor.remove(Key_password);
        editor.remove(Key_opeantype);
        editor.remove(Key_opeanid);
        editor.commit();
    }

    /**
     * Getters and setters synchronize on the single instance. Identity and credential reads
     * default to "", while jifen, ranking and photo default to "0".
     */
    public final synchronized String getUid() {
        return loginData.getString(Key_uid, "");
    }

    /**
     * Each setter commits its own synchronous write.
     */
    public final synchronized void setUid(String uid) {
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString(Key_uid, uid);
        editor.commit();
    }

    public final synchronized String getUsername() {
        return loginData.getString(Key_username, "");
    }

    public final synchronized String getOpen_type(){
        return loginData.getString(Key_opeantype,"");
    }
    public final synchronized String getOpen_id(){
        return loginData.getString(Key_opeanid,"");
    }
    public final synchronized String getPassport() {
        return loginData.getString(Key_passport, "");
    }
    public final synchronized String getPassword(){
        return loginData.getString(Key_password, "");
    }

    public final synchronized void setUsername(String username) {
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString(Key_username, username);
        editor.commit();
    }

    /**
     * Passport and password are written in one commit, so both land together.
     */
    public final synchronized void setPassport(String passport,String mPassword) {
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString(Key_passport, passport);
        editor.putString(Key_password, mPassword);
        editor.commit();
    }
    /**
     * Open type and open id are also written together. isLogined reads them as its fallback
     * credentials.
     */
    public final synchronized void setOtherLogin(String opeantype,String opeanid){
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString(Key_opeantype, opeantype);
        editor.putString(Key_opeanid, opeanid);
        editor.commit();
    }

    public final synchronized String getJifen() {
        return loginData.getString(Key_jifen, "0");
    }

    public final synchronized void setPhoto(String photo){
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString(Key_photo_url, photo);
        editor.commit();
    }
    /**
     * Defaults to "0" rather than "", so an empty check on the photo never sees it as missing.
     */
    public final synchronized String getPhoto(){
        return loginData.getString(Key_photo_url, "0");
    }
    public final synchronized void setJifen(String jifen) {
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString(Key_jifen, jifen);
        editor.commit();
    }

    public final synchronized String getRanking() {
        return loginData.getString(Key_ranking, "0");
    }

    public final synchronized void setRanking(String ranking) {
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString(Key_ranking, ranking);
        editor.commit();
    }

    /**
     * Preference switches default to false. Each one is read and written through userKey, so every
     * uid has its own value.
     */
    public final synchronized Boolean isRefreshOn() {
        return loginData.getBoolean(userKey(Key_prefer_refresh), false);
    }

    public final synchronized void setRefresh(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_refresh), on).commit();
    }

    public final synchronized Boolean isBackgroundOn() {
        return loginData.getBoolean(userKey(Key_prefer_backgound), false);
    }

    public final synchronized void setBackground(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_backgound), on).commit();
    }

    public final synchronized Boolean isBaiduOn() {
        return loginData.getBoolean(userKey(Key_prefer_baidu), false);
    }

    public final synchronized Boolean isBaiduMbOn() {
        return loginData.getBoolean(userKey(Key_prefer_baiduMb), false);
    }

    public final synchronized void setBaidu(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_baidu), on).commit();
    }
    public final synchronized void setBaiduMb(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_baiduMb), on).commit();
    }

    public final synchronized Boolean isSougouOn() {
        return loginData.getBoolean(userKey(Key_prefer_sougou), false);
    }

    public final synchronized void setSougou(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_sougou), on).commit();
    }
    public final synchronized Boolean isSougouMbOn() {
        return loginData.getBoolean(userKey(Key_prefer_sougoumb), false);
    }

    public final synchronized void setSougouMb(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_sougoumb), on).commit();
    }
    public final synchronized Boolean isHaosouMbOn() {
        return loginData.getBoolean(userKey(Key_prefer_haosoumb), false);
    }

    /**
     * Writes the same key that isHaosouMbOn reads.
     */
    public final synchronized void setHaosouuMb(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_haosoumb), on).commit();
    }
    public final synchronized Boolean isHaosouOn() {
        return loginData.getBoolean(userKey(Key_prefer_haosou), false);
    }

    public final synchronized void setHaosou(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_haosou), on).commit();
    }
    public final synchronized Boolean isShenmaOn() {
        return loginData.getBoolean(userKey(Key_prefer_shenma), false);
    }

    public final synchronized void setShenma(Boolean on) {
        loginData.edit().putBoolean(userKey(Key_prefer_shenma), on).commit();
    }
    /**
     * Example: preKey "Key_prefer_refresh" with uid "42" gives "Key_prefer_refresh42". With no uid
     * it gives plain "Key_prefer_refresh", which is shared by every logged-out state.
     */
    public String userKey(String preKey) {
        return preKey + getUid();
    }
    /**
     * Joins every cookie as "name=value; ", keeping the trailing separator and ignoring domain and
     * path. Example: PHPSESSID=abc and x=1 give "PHPSESSID=abc; x=1; ". It returns "" when there
     * is no store or no cookies. Each name is logged at verbose level.
     */
    public static String getCookieString(){
        AsyncHttpClient httpClient = Gl.sharedAsyncClient();
        CookieStore cookies = (CookieStore)httpClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        String cookieString = "";
        if (cookies != null) {
            for (Cookie c : cookies.getCookies()) {
                String cookie_domain = c.getDomain();
                String cookie_name = c.getName();
                String cookie_value = c.getValue();
                String cookie_path = c.getPath();
                cookieString += cookie_name + "=" + cookie_value + "; ";
                Log.v("cookie", cookie_name);
            }
        }
        return cookieString;
    }
    /**
     * Copies each client cookie into the given CookieManager under its own domain, adding path and
     * domain attributes. Example: PHPSESSID=abc, path "/" and domain "d" give "PHPSESSID=abc;
     * path=/; domain=d; ". Cookies already in the manager are not removed.
     */
    public static void setCookie(CookieManager mgr){
        AsyncHttpClient httpClient = Gl.sharedAsyncClient();
        CookieStore cookies = (CookieStore)httpClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        if (cookies != null) {
            for (Cookie c : cookies.getCookies()) {
                String cookie_domain = c.getDomain();
                String cookie_name = c.getName();
                String cookie_value = c.getValue();
                String cookie_path = c.getPath();
                String cookieString = cookie_name + "=" + cookie_value +
                        "; path=" + cookie_path + "; domain=" + cookie_domain + "; ";
                mgr.setCookie(cookie_domain, cookieString);
            }
        }
    }
}
