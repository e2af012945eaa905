/*
 * Shows how many published posts each search engine has indexed, reading every count from the
 * launching Intent into views bound by xUtils injection. Each share is the engine's count divided
 * by the published total, shown as a percentage with two decimals. When nothing was published,
 * "--" is shown instead.
 */
package com.galtefen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galtefen.hy88.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IncludeActivity extends BaseActivity {

	protected static final int BAIDU_INCLUDE = 10;
	protected static final int QIHU_INCLUDE = 20;
	protected static final int SOSO_INCLUDE = 30;
	// 已发布信息数
	private int publishNum;
	// 百度PC收录的信息数
	private int baiduIncludeNum;
	private int baiduMbIncludeNum;
	private int sogouIncludeNum;
	private int shenmaMbIncludeNum;
	private int sogouMbIncludeNum;
	private int haosouIncludeNum;
	// 总收录数
	private int includedNum;
	// 未收录数
	private int unIncludedNum;
	/**
	 * Milliseconds since the epoch, as Date expects; a missing extra gives 0.
	 */
	private long queryTime;
	@ViewInject(R.id.tv_publish_num)
	private TextView tv_publish_num;
	@ViewInject(R.id.tv_baidu_includedNum)
	private TextView tv_baidu_includedNum;
	@ViewInject(R.id.tv_baidumb_includedNum)
	private TextView tv_baidumb_includedNum;
	@ViewInject(R.id.tv_sougou_includedNum)
	private TextView tv_sougou_includedNum;
	@ViewInject(R.id.tv_shenmamb_includedNum)
	private TextView tv_shenmamb_includedNum;
	@ViewInject(R.id.tv_sousou_includedNum)
	private TextView tv_sousou_includedNum;
	@ViewInject(R.id.tv_sougoumb_includedNum)
	private TextView tv_sougoumb_includedNum;
	@ViewInject(R.id.tv_unIncludedNum)
	private TextView tv_unIncludedNum;
	@ViewInject(R.id.tv_update_time)
	private TextView tv_update_time;
	@ViewInject(R.id.tv_baidu_include_proportation)
	private TextView tv_baidu_include_proportation;
	@ViewInject(R.id.tv_baidumb_include_proportation)
	private TextView tv_baidumb_include_proportation;
	@ViewInject(R.id.tv_sougou_include_proportation)
	private TextView tv_sougou_include_proportation;
	@ViewInject(R.id.tv_sousou_include_proportation)
	private TextView tv_sousou_include_proportation;
	@ViewInject(R.id.tv_sougoumb_include_proportation)
	private TextView tv_sougoumb_include_proportation;
	@ViewInject(R.id.tv_shenmamb_include_proportation)
	private TextView tv_shenmamb_include_proportation;
	@ViewInject(R.id.tv_unInclude_proportation)
	private TextView tv_unInclude_proportation;
	/**
	 * Two fixed decimals, so a third shows as 33.33.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_include);
		// Must run before initStatisticData, which writes to the injected TextViews.
		ViewUtils.inject(IncludeActivity.this);
		initView();
		initEvent();
		changeTitleText("收录统计");
		initStatisticData();

	}

	/**
	 * 从Intent中读取收录统计数据并显示
	 */
	private void initStatisticData() {



		publishNum = getIntent().getIntExtra("publishNum", 0);
		tv_publish_num.setText("共发布信息" + publishNum + "条");
		includedNum = getIntent().getIntExtra("includedNum", 0);
		// Derived rather than read: 120 published and 90 included gives 30, and it goes negative
		// if the included count exceeds the published one.
		unIncludedNum = publishNum - includedNum;
		tv_unIncludedNum.setText("未收录 " + unIncludedNum + "条");
		baiduIncludeNum = getIntent().getIntExtra("bd_includedNum", 0);
		tv_baidu_includedNum.setText("百度PC收录 " + baiduIncludeNum + "条");
		baiduMbIncludeNum = getIntent().getIntExtra("bd_mb_includedNum", 0);
		tv_baidumb_includedNum.setText("百度手机收录 " + baiduMbIncludeNum + "条");
		sogouIncludeNum = getIntent().getIntExtra("sg_includedNum", 0);
		tv_sougou_includedNum.setText("搜狗PC收录 " + sogouIncludeNum + "条");
		sogouMbIncludeNum = getIntent().getIntExtra("sg_mb_includedNum", 0);
		tv_sougoumb_includedNum.setText("搜狗手机收录 " + sogouMbIncludeNum + "条");
		haosouIncludeNum = getIntent().getIntExtra("hs_includedNum", 0);
		tv_sousou_includedNum.setText("好搜PC收录 " + haosouIncludeNum + "条");
		shenmaMbIncludeNum = getIntent().getIntExtra("sm_includedNum", 0);
		tv_shenmamb_includedNum.setText("神马手机收录 " + shenmaMbIncludeNum + "条");
		queryTime = getIntent().getLongExtra("queryTime", 0);
		// A queryTime of 0 formats as the epoch day in the device's time zone.
		tv_update_time.setText("更新于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(queryTime)));

		// Guards every division against a zero total; the float casts keep fractions, since int
		// division would turn 30/120 into 0.
		if (publishNum > 0) {
			// For 30 of 120 this is 0.25, shown as "25.00%".
			float num = ((float) unIncludedNum) / publishNum;
			tv_unInclude_proportation.setText("未收录比例" + df.format(num * 100) + "%");
			// For 45 of 120: 45/120 = 0.375, times 100 is 37.5, formatted as "37.50%".
			tv_baidu_include_proportation.setText("收录比例 " + df.format((float) baiduIncludeNum / publishNum * 100) + "%");
			tv_baidumb_include_proportation.setText("收录比例 " + df.format((float) baiduMbIncludeNum / publishNum * 100) + "%");
			tv_shenmamb_include_proportation.setText("收录比例 " + df.format((float) shenmaMbIncludeNum / publishNum * 100) + "%");
			tv_sousou_include_proportation.setText("收录比例 " + df.format((float) haosouIncludeNum / publishNum * 100) + "%");
			tv_sougoumb_include_proportation.setText("收录比例 " + df.format((float) sogouMbIncludeNum / publishNum * 100) + "%");
			tv_sougou_include_proportation.setText("收录比例 " + df.format((float) sogouIncludeNum / publishNum * 100) + "%");
		} else {
			// The counts above are still shown; only the shares fall back to "--".
			tv_baidu_include_proportation.setText("收录比例 --");
			tv_baidumb_include_proportation.setText("收录比例 --");
			tv_sousou_include_proportation.setText("收录比例 --");
			tv_sougou_include_proportation.setText("收录比例 --");
			tv_sougoumb_include_proportation.setText("收录比例 --");
			tv_shenmamb_include_proportation.setText("收录比例 --");
			tv_unInclude_proportation.setText("未收录比例 --");
		}

	}



}
