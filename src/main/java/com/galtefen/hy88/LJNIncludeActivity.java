/*
 * Displays publication and search-engine indexing statistics that arrive entirely as Intent
 * extras; the shown code makes no network or storage calls. onCreate lets xUtils inject the
 * annotated TextViews, then initStatisticData reads each count, derives the unindexed count and
 * each engine's share of the total, and writes them as text. Shares are shown to two decimals
 * against the total published count, or as "--" when that total is zero.
 */
package com.galtefen.hy88;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LJNIncludeActivity extends LJNBaseActivity{
	
	@ViewInject(R.id.tv_publish_num)
	private TextView tv_publish_num;//信息总数量
	
	@ViewInject(R.id.tv_baidu_includedNum)
	private TextView tv_baidu_includedNum;//百度pc收录
	
	@ViewInject(R.id.tv_baidumb_includedNum)
	private TextView tv_baidumb_includedNum;//百度手机收录
	
	@ViewInject(R.id.tv_sougou_includedNum)
	private TextView tv_sougou_includedNum;//搜狗pc收录
	
	@ViewInject(R.id.tv_sougoumb_includedNum)
	private TextView tv_sougoumb_includedNum;//搜狗手机收录
	
	@ViewInject(R.id.tv_sousou_includedNum)
	private TextView tv_sousou_includedNum;//好搜收录
	
	@ViewInject(R.id.tv_shenmamb_includedNum)
	private TextView tv_shenmamb_includedNum;//神马收录
	
	@ViewInject(R.id.tv_unIncludedNum)
	private TextView tv_unIncludedNum;//未收录
	
	@ViewInject(R.id.tv_baidu_include_proportation)
	private TextView tv_baidu_include_proportation;//百度pc百分比
	
	@ViewInject(R.id.tv_baidumb_include_proportation)
	private TextView tv_baidumb_include_proportation;//百度手机百分比
	
	@ViewInject(R.id.tv_sougou_include_proportation)
	private TextView tv_sougou_include_proportation;//搜狗pc百分比
	
	@ViewInject(R.id.tv_sougoumb_include_proportation)
	private TextView tv_sougoumb_include_proportation;//搜狗手机百分比
	
	@ViewInject(R.id.tv_sousou_include_proportation)
	private TextView tv_sousou_include_proportation;//好搜百分比
	
	@ViewInject(R.id.tv_shenmamb_include_proportation)
	private TextView tv_shenmamb_include_proportation;//神马百分比
	
	@ViewInject(R.id.tv_unInclude_proportation)
	private TextView tv_unInclude_proportation;//未收录百分比
	

	@ViewInject(R.id.tv_update_time)
	private TextView tv_update_time;//更新日期
	
	private int publishNum;//信息总数量
	private int baiduIncludeNum;//百度pc收录数量
	private int baiduMbIncludeNum;//百度手机收录数量
	private int sogouIncludeNum;//搜狗pc收录数量
	private int sogouMbIncludeNum;//搜狗手机收录数量
	private int haosouIncludeNum;//好搜收录数量
	private int shenmaMbIncludeNum;//神马手机收录数量
	private int includedNum;//共收录数量
	private int unIncludedNum;//未收录数量
	private long queryTime;//查询时间	
	/**
	 * Always prints two decimals, e.g. 12.5 becomes "12.50" and 100/3 becomes "33.33".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	//百度pc收录
	protected static final int BAIDU_INCLUDE = 10;
	protected static final int QIHU_INCLUDE = 20;
	protected static final int SOSO_INCLUDE = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ljn_include);
		// Injection must come after setContentView so the @ViewInject ids resolve against the
		// inflated layout, and before initStatisticData uses the fields.
		ViewUtils.inject(this);
		initView();
		initEvent();
		changeTitleText("收录统计");
		initStatisticData();
	}
	
	/**
	 * 收录统计
	 */
	private void initStatisticData() {
		// Every count extra defaults to 0 when absent.
		publishNum = getIntent().getIntExtra("publishNum", 0);
		tv_publish_num.setText("共发布信息"+publishNum+"条");
		
		includedNum = getIntent().getIntExtra("includedNum", 0);
		// Derived rather than passed in, e.g. 120 published and 90 included gives 30; nothing
		// clamps it, so includedNum above publishNum gives a negative count.
		unIncludedNum = publishNum - includedNum;
		tv_unIncludedNum.setText("未收录 "+unIncludedNum+"条");
		
		baiduIncludeNum = getIntent().getIntExtra("bd_includedNum", 0);
		tv_baidu_includedNum.setText("百度PC收录 "+baiduIncludeNum+"条");
		
		baiduMbIncludeNum = getIntent().getIntExtra("bd_mb_includedNum", 0);
		tv_baidumb_includedNum.setText("百度手机收录 "+baiduMbIncludeNum+"条");
		
		sogouIncludeNum = getIntent().getIntExtra("sg_includedNum", 0);
		tv_sougou_includedNum.setText("搜狗PC收录 "+sogouIncludeNum+"条");
		
		sogouMbIncludeNum = getIntent().getIntExtra("sg_mb_includedNum", 0);
		tv_sougoumb_includedNum.setText("搜狗手机收录 "+sogouMbIncludeNum+"条");
		
		haosouIncludeNum = getIntent().getIntExtra("hs_includedNum", 0);
		tv_sousou_includedNum.setText("好搜PC收录 "+haosouIncludeNum+"条");
		
		shenmaMbIncludeNum = getIntent().getIntExtra("sm_includedNum", 0);
		tv_shenmamb_includedNum.setText("神马手机收录 "+shenmaMbIncludeNum+"条");
		
		// A missing extra gives 0, so the date shown is the epoch day in the device's default time
		// zone.
		queryTime = getIntent().getLongExtra("queryTime", 0);
		// The date shown is the passed query time's date in year-month-day form.
		tv_update_time.setText("更新于"+new SimpleDateFormat("yyyy-MM-dd").format(new Date(queryTime)));
		
		// Guards the divisions below; with a zero total, float division would print NaN or
		// infinity instead of a number.
		if(publishNum>0){
			// Casting to float before dividing avoids integer division, e.g. 30/120 is 0 as ints
			// but 0.25 as floats, shown as "25.00%".
			float unIncludeProportationFloat = unIncludedNum/(float)publishNum*100f;
			tv_unInclude_proportation.setText("未收录比例"+df.format(unIncludeProportationFloat)+"%");
			
			float baiduPCProportationFloat = baiduIncludeNum/(float)publishNum*100f;
			tv_baidu_include_proportation.setText("收录比例 "+df.format(baiduPCProportationFloat)+"%");
			
			float baiduMbProportationFloat = baiduMbIncludeNum/(float)publishNum*100f;
			tv_baidumb_include_proportation.setText("收录比例 "+df.format(baiduMbProportationFloat)+"%");
			
			float shenmaMbProportationFloat = shenmaMbIncludeNum/(float)publishNum*100f;
			tv_shenmamb_include_proportation.setText("收录比例 "+df.format(shenmaMbProportationFloat)+"%");
			
			float haosouProportationFloat = haosouIncludeNum/(float)publishNum*100f;
			tv_sousou_include_proportation.setText("收录比例 "+df.format(haosouProportationFloat)+"%");
			
			float sougouMbProportationFloat = sogouMbIncludeNum/(float)publishNum*100f;
			tv_sougoumb_include_proportation.setText("收录比例 "+df.format(sougouMbProportationFloat)+"%");
			
			float sougouPcProportationFloat = sogouIncludeNum/(float)publishNum*100f;
			tv_sougou_include_proportation.setText("收录比例 "+df.format(sougouPcProportationFloat)+"%");
			
		}else{
			
			// Only the ratios are replaced with "--"; the per-engine counts set above are still
			// shown.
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
