/*
 * Builds a home screen grid of six menu tiles and sends each tap to login, check-in, record
 * viewing, a rate-limited refresh, shop or system-message screens. onActivityCreated wires the
 * GridView to a GridAdapter. The adapter's lazily built HomeMenuButton list supplies both the
 * tiles and the lookup that onItemClick does by position. onResume redraws the grid and posts for
 * system messages so the system-message tile can show an unread count. Actions that need a user go
 * through loginReady, which opens LoginActivity for a result handled in onActivityResult.
 */
package com.galtefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.SysMessage;
import com.galtefen.model.TimeRecord;
import com.galtefen.model.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener{

	private GridView gridView;
	private GridAdapter adapter;

	private final AsyncHttpClient httpClient = Gl.sharedAsyncClient();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without a parent, so the root's layout params are not resolved against
		// container; the SuppressLint above silences the lint warning for this.
		return inflater.inflate(R.layout.activity_home, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here rather than in onCreateView because the findViewById helper searches
		// through getActivity(), which only finds the grid once the fragment's view is in the
		// activity's hierarchy.
		initView();
		initEvent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // adapter is created in initView during onActivityCreated, which precedes onResume, so it
        // is non-null here; the redraw picks up login changes such as the username shown on the
        // login tile.
        adapter.notifyDataSetChanged();
        // The uid is read from User at call time; if state is false nothing changes, and the
        // previous unread count stays on the tile.
        Gl.sharedAsyncClient().post("http://www.directory.example/api/android/syslist.do?sec=YOUR_API_SEC&ver=7&uid="+User.shareInstance().getUid(), new JsonHttpResponseHandler(){
        	@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			try {
					if(response.getBoolean("state")){
						final LinkedHashMap<String,List<SysMessage>>listItem =	SysMessage.parseInfo(response.getJSONArray("info"));
						// The return value is ignored; the tile text later reads
						// SysMessage.getUnReadCount() when getView runs after the
						// notifyDataSetChanged below.
						SysMessage.unReadCount(listItem);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
        });
	}

	/**
	 * Searches the whole activity window, not only this fragment's view, so the id must be unique
	 * in the activity and getActivity() must be non-null.
	 */
	private View findViewById(int rid){
		return getActivity().findViewById(rid);
	}
	
	private void initView() {
		gridView = (GridView) this.findViewById(R.id.gridview);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private void initEvent() {
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only LoginActivity.requestCode is handled, and the toast shows only when resultCode
		// equals resultCodeSucess.
		switch (requestCode) {
		case LoginActivity.requestCode:
			if (resultCode == LoginActivity.resultCodeSucess) {
				Toast.makeText(this.getActivity(), "登录成功", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true when a user is logged in; otherwise it starts LoginActivity for a result and
	 * returns false so the caller skips its action, and the user has to tap again after logging
	 * in.
	 */
	protected Boolean loginReady(){
		if(!User.shareInstance().isLogined()){
			Intent loginIntent = new Intent(this.getActivity(),LoginActivity.class);
	        startActivityForResult(loginIntent,LoginActivity.requestCode);
	        return false;
		}
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// getAPNType returns -1 only when there is no active network; a connected network of any
		// other type gives 1 or -1 too, so only the no-network case is caught here.
		if (getAPNType(getActivity()) == -1) {// 网络连接不可用
			Toast.makeText(this.getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_LONG).show();
		} else {
			// position indexes the adapter list directly, so the switch depends on getList's
			// order; for example position 3 gives the refresh tile, whose mUniqId is 4.
			final HomeMenuButton tmpMenu = adapter.getList().get(position);
			switch(tmpMenu.mUniqId){
			case HomeMenuButton.uniqueidIsLogin:
				if(User.shareInstance().isLogined()){
					Intent intent = new Intent();
					intent.setClass(this.getActivity(), UserInfoActivity.class);
					startActivity(intent);
				}else{
					Intent loginIntent = new Intent(this.getActivity(),LoginActivity.class);
			        startActivityForResult(loginIntent,LoginActivity.requestCode);
				}
				break;
			case HomeMenuButton.uniqueidIsLogout:
				 Gl.sharedAsyncClient().post("http://www.directory.example/api/android/logout.do?sec=YOUR_API_SEC&ver=7?sec=YOUR_API_SEC&ver=7&uid="+User.shareInstance().getUid(), 
						 new JsonHttpResponseHandler(){
				    	@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
				    		try {
								Toast.makeText(HomeFragment.this.getActivity(), response.getString("info"), Toast.LENGTH_SHORT).show();
								response.getBoolean("state");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}
				 });
					break;
			case  HomeMenuButton.uniqueidIsCheckIn:
				if(this.loginReady()){
					this.doCheckIn();	
				}
				  break;
			case HomeMenuButton.uniqueidIsViewRecord:
				MainActivity.shareInstance().showMessageActivity();
				break;
			case HomeMenuButton.uniqueidIsRefreshMsg:
				if(this.loginReady()){
					// If the ACTION_REFRESH record has not expired under the 3600 argument, a
					// toast is shown and break leaves the switch before any request is sent.
					if(!TimeRecord.shareInstance().isExpired("ACTION_REFRESH", 3600)){
					   Toast.makeText(HomeFragment.this.getActivity(), getResources().getString(R.string.refresh_toomuch), Toast.LENGTH_SHORT).show();
					   break;
					}
					// The value of the response's info field is placed into the dialog text as the
					// number of refreshed entries.
					Gl.sharedAsyncClient().get("http://www.directory.example/api/android/refresh.do?sec=YOUR_API_SEC&ver=7&uid="+User.shareInstance().getUid(), 
							 new JsonHttpResponseHandler(){
					    	@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
							// The callback may arrive after the fragment is detached; a dialog
							// needs an activity context, so it stops here.
							if (HomeFragment.this.getActivity() == null) {
								return;
							}
							try{
									// Each dialog gets its own Timer; the task dismisses the
									// dialog after 2000 ms and cancels the timer so its thread
									// ends.
									final Timer t = new Timer();
									final MyDialog dialog = new MyDialog(HomeFragment.this.getActivity(), R.layout.layout_dialog,
									R.style.Theme_dialog);
					    		    TextView mMessage = (TextView) dialog.findViewById(R.id.message);
					    		    mMessage.setText("刷新了"+response.getString("info")+"条信息");
					       			dialog.show();
					       			t.schedule(new TimerTask() {
					       				public void run() {
					       					dialog.dismiss(); // when the task active then close the dialog
					       					t.cancel(); // also stop the timer thread
					       				}
					       			}, 2000); // after 2 second (or 2000 miliseconds), the task will be active.
							} catch (JSONException e) {
								// Reached when info is missing or not a string; this fixed-size
								// 120 by 50 dialog gets no timer, so nothing in this code
								// dismisses it.
								final MyDialog dialog = new MyDialog(HomeFragment.this.getActivity(), 120, 50,
										R.layout.layout_dialog, R.style.Theme_dialog);
					    		TextView mMessage = (TextView) dialog.findViewById(R.id.message);
					    		mMessage.setText("error response is empty1");
					       		dialog.show();
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							if (HomeFragment.this.getActivity() == null) {
								return;
							}
							// The title is the request URI and the body is cut to 500 characters,
							// so a 1200-character error page shows its first 500; a null body
							// shows "empty".
							new CustomDialog.Builder(HomeFragment.this.getActivity()).
		                    setTitle(getRequestURI().toString()).
		                    setMessage((responseString !=null?responseString.substring(0, Math.min(500, responseString.length())):"empty")).
		                    show();
						}

					 });
				}
				break;
			case HomeMenuButton.uniqueidIsMyShop:
				if(this.loginReady()){
					Intent intent = new Intent();
					intent.setClass(this.getActivity(), MyShopActivity.class);
					startActivity(intent);
				}
				break;
			case HomeMenuButton.uniqueidIsSysMsg:
				if(this.loginReady()){
					Intent intent2Sys = new Intent();
					intent2Sys.setClass(this.getActivity(), SysmsgActivity.class);
					startActivity(intent2Sys);
				}
				break;
			}
		}
	}
	public class GridAdapter extends BaseAdapter{
		private List<HomeMenuButton> menuList=null;
		
		/**
		 * The list is built on the first call and then reused, so the same six tile objects last
		 * for the adapter's life; their constructors read resources, so this first call must
		 * happen while the fragment is attached.
		 */
		public List<HomeMenuButton> getList(){
			if(menuList==null){
				menuList = new ArrayList<HomeMenuButton>();
				menuList.add(new HomeMenuButton(R.drawable.ic_login, R.string.login_title, R.string.login_title_detail,HomeMenuButton.uniqueidIsLogin));//登录
				menuList.add(new HomeMenuButton(R.drawable.ic_checkin, R.string.checkin_title, R.string.checkin_title_detail,HomeMenuButton.uniqueidIsCheckIn));//签到
				menuList.add(new HomeMenuButton(R.drawable.ic_view, R.string.viewrecord_title, R.string.viewrecord_title_detail,HomeMenuButton.uniqueidIsViewRecord));//浏览记录
				menuList.add(new HomeMenuButton(R.drawable.ic_refresh, R.string.refresh_title, R.string.refresh_title_detail,HomeMenuButton.uniqueidIsRefreshMsg));//刷新信息
				menuList.add(new HomeMenuButton(R.drawable.ic_myshop, R.string.myshop_title, R.string.myshop_title_detail,HomeMenuButton.uniqueidIsMyShop));//我的商铺 
				menuList.add(new HomeMenuButton(R.drawable.ic_sysmsg, R.string.sysmsg_title, R.string.sysmsg_title_detail_login,HomeMenuButton.uniqueidIsSysMsg));//系统消息
			}
			return this.menuList;
		}
		
		@Override
		public int getCount() {
			return this.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Delegates to the tile, which inflates a new grid_menu view on every call rather than
			// reusing convertView.
			return this.getList().get(position).getView(convertView);
		}
	}
	
	/**
	 * An inner, non-static class so it can call the enclosing fragment's getResources and
	 * getActivity; mUniqId is the value onItemClick switches on.
	 */
	public class HomeMenuButton{
		private TextView titleTextView;
		private TextView detailTextView;
		public int mUniqId;
		/**
		 * Tile ids; getList creates tiles with every id here except uniqueidIsLogout.
		 */
		public final static int uniqueidIsLogin = 0;
		public final static int uniqueidIsLogout = 1;
		public final static int uniqueidIsCheckIn = 2;
		public final static int uniqueidIsViewRecord = 3;
		public final static int uniqueidIsRefreshMsg = 4;
		public final static int uniqueidIsMyShop = 5;
		public final static int uniqueidIsSysMsg = 6;
		
		private View mView = null;
		private Drawable mMenuIcon;
		private String mMenuTitile;
		private String mMenuDetailTitle;
		
		public HomeMenuButton(int menuId,int menuTitle,int menuDetailTitle,int uniqId){
			mMenuIcon= getResources().getDrawable(menuId);
			// setCompoundDrawables draws a drawable within its existing bounds, so the bounds must
			// be set first; here they are set to the drawable's minimum size.
			mMenuIcon.setBounds(0, 0, mMenuIcon.getMinimumWidth(), mMenuIcon.getMinimumHeight());
			mMenuDetailTitle= getResources().getString(menuDetailTitle);
			mMenuTitile = getResources().getString(menuTitle);
			mUniqId=uniqId;
		}
		
		@SuppressLint("InflateParams")
		public View getView(View convertView){
			View view = LayoutInflater.from(HomeFragment.this.getActivity()).inflate(R.layout.grid_menu, null);
			titleTextView=(TextView)view.findViewById(R.id.btn);
			titleTextView.setText(mMenuTitile);
			titleTextView.setCompoundDrawables(mMenuIcon, null, null, null);
			detailTextView = (TextView)view.findViewById(R.id.detail_title);
			detailTextView.setText(mMenuDetailTitle);
			// A logged-in user's login tile shows the username, and its detail line shows the
			// value from getJifen.
			if (mUniqId == HomeMenuButton.uniqueidIsLogin && User.shareInstance().isLogined()) {
				titleTextView.setText(User.shareInstance().getUsername());
				detailTextView.setText("积分:" + User.shareInstance().getJifen());
			}
			// Logged out or zero unread both show the unlogin text; otherwise replaceFirst swaps
			// the first "x" in the login text for the count, so a count of 3 turns that x into 3.
			if(mUniqId == HomeMenuButton.uniqueidIsSysMsg){
				if(!User.shareInstance().isLogined()){
				detailTextView.setText(getResources().getString(R.string.sysmsg_title_detail_unlogin));
				}else{
					if(SysMessage.getUnReadCount() ==0)
						detailTextView.setText(getResources().getString(R.string.sysmsg_title_detail_unlogin));
					else detailTextView.setText(getResources().getString(R.string.sysmsg_title_detail_login).replaceFirst("x", SysMessage.getUnReadCount()+""));
				}
			}
			
			// Keeps the latest rendered view so setTitle has a target; before the first getView,
			// setTitle does nothing.
			mView = view;
			return view;
		}
		
		public void setTitle(String title,String subTitle){
			if(mView != null){
				titleTextView.setText(title);
				detailTextView.setText(subTitle);
				mView.invalidate();
			}
		}
	}
	
	
	/**
	 * Posts the stored passport and password as username and password form fields and shows the
	 * server's reply in a dialog; onItemClick calls it only after loginReady returns true.
	 */
	public void doCheckIn() {
        AsyncHttpClient httpClient = Gl.sharedAsyncClient();
        RequestParams requestParams = new RequestParams();
        String username = User.shareInstance().getPassport();
        String password = User.shareInstance().getPassword();
        requestParams.put("username", username);
        requestParams.put("password", password);
   		httpClient.post("http://www.directory.example/api/android/login.do?sec=YOUR_API_SEC&ver=7", requestParams, 
   			new JsonHttpResponseHandler() {
   			@Override
   			public void onFinish() {
   				super.onFinish();
    		}
    		@Override
    		public void onStart() {
    			super.onStart();
    		}
    			@Override
   			public void onSuccess(int statusCode, Header[] headers,
   					JSONObject response) {
    			if (HomeFragment.this.getActivity() == null) {
    				return;
    			}
    			try {
    					// getJSONObject throws instead of returning null when info is missing or
    					// not an object, so that case goes to the catch below, which only logs it.
    					if(response.getBoolean("state")){
    						JSONObject  jsonObject = response.getJSONObject("info");
        					if(jsonObject != null){
    						 String info= jsonObject.getString("info");
    						 final Timer t = new Timer();
    				       	     // On success the inner info string appears in a 300 by 200 dialog
    				       	     // that the timer closes after 4000 ms.
    				       	     final MyDialog dialog = new MyDialog(HomeFragment.this.getActivity(), 300, 200,R.layout.layout_dialog,
 									R.style.Theme_dialog);
    					     TextView mMessage = (TextView) dialog.findViewById(R.id.message);
    						 mMessage.setText(info);
    						 dialog.show();
    					     t.schedule(new TimerTask() {
 				       				public void run() {
 				       					dialog.dismiss(); // when the task active then close the dialog
 				       					t.cancel(); // also stop the timer thread
 				       				}
 				       			}, 4000); // after 4 seconds the task will be active.
    					     }
    					}else{
    							final Timer t = new Timer();
    							final MyDialog dialog = new MyDialog(HomeFragment.this.getActivity(), 120, 50,R.layout.layout_dialog,
    									R.style.Theme_dialog);
    							TextView mMessage = (TextView) dialog.findViewById(R.id.message);
    							// optString falls back to an empty string, so a missing info still
    							// shows the failure text, only with empty parentheses.
    							mMessage.setText("签到失败("+response.optString("info","")+")");
    							dialog.show();
    							t.schedule(new TimerTask() {
    								public void run() {
    									dialog.dismiss(); // when the task active then close the dialog
    									t.cancel(); // also stop the timer thread
    								}
    							}, 2000); // after 2 second (or 2000 miliseconds), the task will be active.
   					}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			super.onSuccess(statusCode, headers, response);
   			}

   			@Override
   			public void onFailure(int statusCode, Header[] headers,
   					String responseString, Throwable throwable) {
   				super.onFailure(statusCode, headers, responseString, throwable);
   				// Returns early after the base call if the fragment is detached, since a toast
   				// needs the activity context.
   				if (HomeFragment.this.getActivity() == null) {
   					return;
   				}
   				Toast.makeText(HomeFragment.this.getActivity(), "服务器异常", Toast.LENGTH_LONG).show();
   			}
   		});
	
	}
	
	/**
	 * Returns -1 when there is no active network or its type is neither mobile nor Wi-Fi, 1 for
	 * Wi-Fi, and 3 or 2 for mobile depending on the extra info; context must be non-null.
	 */
	public static int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());
			// The null check guards toLowerCase, so mobile networks that have no extra info return
			// 2, and the match ignores case, so "CMNET" also gives 3.
			if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
	}
}
