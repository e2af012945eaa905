/*
 * Lets the user pick one of three package values (50, 100 or 500) and pass the choice to
 * PayDemoActivity. Each package row repaints all three rows, marking the tapped one in orange and
 * the others with empty circles. The isOnClick flags and onClickIndex remember the choice. The al
 * row starts payment with onClickIndex under the PRICE extra, and ids not handled here still reach
 * the base handler through super.onClick.
 */
package com.galtefen.hy88;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.hy88.alipay.PayDemoActivity;
import com.galtefen.model.User;

public class LJNBuyIntegralActivity extends LJNBaseActivity{
	private boolean isOnClick = false;
	private boolean isOnClick2 = false;
	private boolean isOnClick3 = false;
	/**
	 * Starts at "100" to match the second row, which initUI draws as checked even though
	 * isOnClick2 is still false.
	 */
	private String onClickIndex = "100";
	private ImageView img_pay, img_pay2, img_pay3;
	private TextView tv, tv2, tv3;
	
	/**
	 * Extra key under which the chosen value reaches PayDemoActivity.
	 */
	public final static String PRICE = "LJN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljnbuy_integral);
		initView();
		initEvent();
		changeTitleText("购买积分");
		initUI();
	}
	
	private void initUI() {
		TextView integral = (TextView) findViewById(R.id.integral);
		integral.setText(User.shareInstance().getJifen() + "积分");
		
		RelativeLayout re = (RelativeLayout) findViewById(R.id.re);
		RelativeLayout re2 = (RelativeLayout) findViewById(R.id.re2);
		RelativeLayout re3 = (RelativeLayout) findViewById(R.id.re3);
		RelativeLayout al = (RelativeLayout) findViewById(R.id.al);
		RelativeLayout wechat = (RelativeLayout) findViewById(R.id.wechat);
		
		re.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
		al.setOnClickListener(this);
		wechat.setOnClickListener(this);
		
		img_pay = (ImageView) findViewById(R.id.img_pay);
		img_pay2 = (ImageView) findViewById(R.id.img_pay2);
		img_pay3 = (ImageView) findViewById(R.id.img_pay3);
		tv = (TextView) findViewById(R.id.tv);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		
		img_pay2.setImageResource(R.drawable.circle_checked);
		tv2.setTextColor(Color.parseColor("#ff6600"));
		
		TextView yj = (TextView) findViewById(R.id.yj);
		TextView yj2 = (TextView) findViewById(R.id.yj2);
		TextView yj3 = (TextView) findViewById(R.id.yj3);
		
		// The strike-through flag draws these three texts crossed out; setFlags replaces any other
		// paint flags they had.
		yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		yj2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		yj3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
	}
	
	
	public void onClick(View v) {
		// Lets the base class handle the back arrow and share image before the package rows are
		// checked.
		super.onClick(v);
		switch(v.getId()){
		case R.id.re:
			img_pay2.setImageResource(R.drawable.empty_circle);
			tv2.setTextColor(Color.parseColor("#000000"));
			img_pay3.setImageResource(R.drawable.empty_circle);
			tv3.setTextColor(Color.parseColor("#000000"));
			// The first tap on this row marks it and sets onClickIndex to "50". Trace: with
			// isOnClick true and the other two flags false, a second tap clears the mark and the
			// flag but leaves onClickIndex at "50". Flags of other rows are never cleared here, so
			// once either is true, every tap re-marks this row.
			if(!isOnClick){
				img_pay.setImageResource(R.drawable.circle_checked);
				tv.setTextColor(Color.parseColor("#ff6600"));
				onClickIndex = "50";
				isOnClick = true;
			}else {
				if (isOnClick2 || isOnClick3) {
					img_pay.setImageResource(R.drawable.circle_checked);
					tv.setTextColor(Color.parseColor("#ff6600"));
					onClickIndex = "50";
					isOnClick = true;
				}else {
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
			// Same toggle as the first row, with value "100". At start isOnClick2 is false
			// although the row is drawn checked, so the first tap here only re-marks it.
			if(!isOnClick2){
				img_pay2.setImageResource(R.drawable.circle_checked);
				tv2.setTextColor(Color.parseColor("#ff6600"));
				onClickIndex = "100";
				isOnClick2 = true;
			}else {
				if (isOnClick || isOnClick3) {
					img_pay2.setImageResource(R.drawable.circle_checked);
					tv2.setTextColor(Color.parseColor("#ff6600"));
					onClickIndex = "100";
					isOnClick2 = true;
				}else {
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
			}else {
				if (isOnClick2 || isOnClick) {
					img_pay3.setImageResource(R.drawable.circle_checked);
					tv3.setTextColor(Color.parseColor("#ff6600"));
					onClickIndex = "500";
					isOnClick3 = true;
				}else {
					img_pay3.setImageResource(R.drawable.empty_circle);
					tv3.setTextColor(Color.parseColor("#000000"));
					isOnClick3 = false;
				}
			}
			
			break;
		case R.id.al:
			if(onClickIndex.equals("")){
				Toast.makeText(this, "请选择购买的积分！", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent(this,PayDemoActivity.class);
				intent.putExtra(PRICE, onClickIndex);
				startActivity(intent);
			}
			break;
		
		}
		
	}
	
}
