/*
 * Screen for buying points. It shows the user's current points and three price rows (50, 100 and
 * 500 per the layout comments) that act as a single choice. onClickIndex holds the chosen amount
 * as a string, and the "al" row starts PayDemoActivity with that amount under the PRICE extra. The
 * wechat row is given the click listener but has no case in onClick, so its taps reach only the
 * base handling and the default branch.
 */
package com.galtefen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.hy88.R;
import com.galtefen.hy88.alipay.PayDemoActivity;
import com.galtefen.model.User;

public class BuyIntegralActivity extends BaseActivity {

	private ImageView img_pay,img_pay2,img_pay3;
	private TextView tv,tv2,tv3;
	/**
	 * One flag per row; picking a row unmarks the other two rows but leaves their flags unchanged.
	 */
	private boolean isOnClick = false;
	private boolean isOnClick2 = false;
	private boolean isOnClick3 = false;
	/**
	 * Key under which the chosen amount is put into the PayDemoActivity intent; the receiver must
	 * read it with the same key.
	 */
	public static final String PRICE = "LJN";
	/**
	 * Starts at "100" to match the second row, which initUI draws as checked.
	 */
	private String onClickIndex = "100";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljnbuy_integral);
		// initView must run before initEvent and changeTitleText, because both use views that
		// initView looks up.
		initView();
		initEvent();
		changeTitleText("购买积分");
		initUI();
	}
	
	private void initUI(){
		TextView integral = (TextView)findViewById(R.id.integral);
		// Points are read from the User singleton once, at creation.
		integral.setText(User.shareInstance().getJifen() +"积分");
		RelativeLayout re = (RelativeLayout)findViewById(R.id.re);//50元
		RelativeLayout re2 = (RelativeLayout)findViewById(R.id.re2);//100元
		RelativeLayout re3 = (RelativeLayout)findViewById(R.id.re3);//500元
		RelativeLayout al = (RelativeLayout)findViewById(R.id.al);
		RelativeLayout wechat = (RelativeLayout)findViewById(R.id.wechat);
		re.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
		al.setOnClickListener(this);
		wechat.setOnClickListener(this);
		img_pay = (ImageView)findViewById(R.id.img_pay);
		img_pay2 = (ImageView)findViewById(R.id.img_pay2);
		img_pay3 = (ImageView)findViewById(R.id.img_pay3);
		tv = (TextView)findViewById(R.id.tv);
		tv2 = (TextView)findViewById(R.id.tv2);
		tv3 = (TextView)findViewById(R.id.tv3);
		
		img_pay2.setImageResource(R.drawable.circle_checked);
		tv2.setTextColor(Color.parseColor("#ff6600"));
		
		//设置中间横线
		TextView yj = (TextView)findViewById(R.id.yj);
		TextView yj2 = (TextView)findViewById(R.id.yj2);
		TextView yj3 = (TextView)findViewById(R.id.yj3);
		// Paint.setFlags replaces all the paint's flags, so strike-through becomes the only flag
		// set on these three labels.
		yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		yj2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		yj3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first, so back and share still work on this screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.re:
			img_pay2.setImageResource(R.drawable.empty_circle);
			tv2.setTextColor(Color.parseColor("#000000"));
			img_pay3.setImageResource(R.drawable.empty_circle);
			tv3.setTextColor(Color.parseColor("#000000"));
				// First tap marks the row and records 50. On a later tap, the row stays marked if
				// any other flag is true; otherwise it is unmarked and its flag cleared. Example:
				// tap re, then re3, then re again, and re stays marked because isOnClick3 is still
				// true.
				if(!isOnClick){
					img_pay.setImageResource(R.drawable.circle_checked);
					tv.setTextColor(Color.parseColor("#ff6600"));
					onClickIndex = "50";
					isOnClick = true;
				}else{
					if(isOnClick2 || isOnClick3){
						img_pay.setImageResource(R.drawable.circle_checked);
						tv.setTextColor(Color.parseColor("#ff6600"));
						onClickIndex = "50";
						isOnClick = true;
					}else{
						img_pay.setImageResource(R.drawable.empty_circle);
						tv.setTextColor(Color.parseColor("#000000"));
						isOnClick = false;
					}
				
			}
			break;
		case R.id.re2:
			img_pay.setImageResource(R.drawable.empty_circle);
			tv.setTextColor(Color.parseColor("#000000"));
			img_pay3.setImageResource(R.drawable.empty_circle);
			tv3.setTextColor(Color.parseColor("#000000"));
				if(!isOnClick2){
					img_pay2.setImageResource(R.drawable.circle_checked);
					tv2.setTextColor(Color.parseColor("#ff6600"));
					onClickIndex = "100";
					isOnClick2 = true;
				}else{
					if(isOnClick || isOnClick3){
						img_pay2.setImageResource(R.drawable.circle_checked);
						tv2.setTextColor(Color.parseColor("#ff6600"));
						onClickIndex = "100";
						isOnClick2 = true;
					}else{
						img_pay2.setImageResource(R.drawable.empty_circle);
						tv2.setTextColor(Color.parseColor("#000000"));
						isOnClick2 = false;
					}
			}
			break;
		case R.id.re3:
			img_pay.setImageResource(R.drawable.empty_circle);
			tv.setTextColor(Color.parseColor("#000000"));
			img_pay2.setImageResource(R.drawable.empty_circle);
			tv2.setTextColor(Color.parseColor("#000000"));
				if(!isOnClick3){
					img_pay3.setImageResource(R.drawable.circle_checked);
					tv3.setTextColor(Color.parseColor("#ff6600"));
					onClickIndex = "500";
					isOnClick3 = true;
				}else{
					if(isOnClick2 || isOnClick){
						img_pay3.setImageResource(R.drawable.circle_checked);
						tv3.setTextColor(Color.parseColor("#ff6600"));
						onClickIndex = "500";
						isOnClick3 = true;
					}else{
						img_pay3.setImageResource(R.drawable.empty_circle);
						tv3.setTextColor(Color.parseColor("#000000"));
						isOnClick3 = false;
					}
				
			}
			break;
		case R.id.al:
			if(onClickIndex.equals("")){
				Toast.makeText(BuyIntegralActivity.this, "请选择购买的积分！", 0).show();
			}else{
				 	 // The chosen amount string, such as "100", goes to PayDemoActivity under
				 	 // PRICE.
				 	 Intent intent = new Intent(this,PayDemoActivity.class);
					 intent.putExtra(PRICE,onClickIndex);
					 startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
