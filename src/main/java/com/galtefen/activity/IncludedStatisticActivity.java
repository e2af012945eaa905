/*
 * Shows inclusion statistics that the launching screen passes in as intent extras. onCreate
 * inflates the layout, injects the annotated TextViews and sets the title, then calls
 * initStatisticData. That method reads every count, writes it into its view and derives the
 * not-included count. When the published total is positive, it also shows each count's share of
 * that total as a two-decimal percentage. Nothing is fetched here, and any missing extra reads as
 * 0.
 */
package com.galtefen.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.galtefen.hy88.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IncludedStatisticActivity extends BaseActivity {

	@ViewInject(R.id.tv_publish_num)
	private TextView tv_publish_num;
	@ViewInject(R.id.tv_unIncludedNum)
	private TextView tv_unIncludedNum;
	@ViewInject(R.id.tv_unInclude_proportation)
	private TextView tv_unInclude_proportation;
	@ViewInject(R.id.tv_baidu_includedNum)
	private TextView tv_baidu_includedNum;
	@ViewInject(R.id.tv_baidu_include_proportation)
	private TextView tv_baidu_include_proportation;
	@ViewInject(R.id.tv_sougou_includedNum)
	private TextView tv_sougou_includedNum;
	@ViewInject(R.id.tv_sougou_include_proportation)
	private TextView tv_sougou_include_proportation;
	@ViewInject(R.id.tv_baidumb_includedNum)
	private TextView tv_baidumb_includedNum;
	@ViewInject(R.id.tv_baidumb_include_proportation)
	private TextView tv_baidumb_include_proportation;
	@ViewInject(R.id.tv_sousou_includedNum)
	private TextView tv_sousou_includedNum;
	@ViewInject(R.id.tv_sousou_include_proportation)
	private TextView tv_sousou_include_proportation;
	@ViewInject(R.id.tv_sougoumb_includedNum)
	private TextView tv_sougoumb_includedNum;
	@ViewInject(R.id.tv_sougoumb_include_proportation)
	private TextView tv_sougoumb_include_proportation;
	@ViewInject(R.id.tv_shenmamb_includedNum)
	private TextView tv_shenmamb_includedNum;
	@ViewInject(R.id.tv_shenmamb_include_proportation)
	private TextView tv_shenmamb_include_proportation;
	
	@ViewInject(R.id.tv_update_time)
	private TextView tv_update_time;
	
	/**
	 * Copied from the intent in initStatisticData and not taken from savedInstanceState, so they
	 * are read from the intent again each time the activity is created.
	 */
	private int publishNum;
	private int includedNum;
	private int unIncludedNum;
	private int baiduIncludeNum;
	private int sogouIncludeNum;
	private int baiduMbIncludeNum;
	private int sogouMbIncludeNum;
	private int haosouIncludeNum;
	private int shenmaMbIncludeNum;
	
	private long queryTime;
	
	/**
	 * The pattern "0.00" always prints two decimals and at least one integer digit, so 18.5 shows
	 * as "18.50" and 7 as "7.00".
	 */
	DecimalFormat df=new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_statistic);		
		// Injection must follow setContentView because the @ViewInject fields are looked up in the
		// inflated layout, and initStatisticData must come after it because it writes to those
		// fields.
		ViewUtils.inject(this);		
		initTitleBar();
		changeTitleText("收录统计");		
		initStatisticData();		
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initStatisticData() {		
		publishNum=getIntent().getIntExtra("publishNum", 0);
		tv_publish_num.setText("共发布信息"+publishNum+"条");
		
		includedNum=getIntent().getIntExtra("includedNum", 0);		
		// Derived rather than passed in: 200 published and 150 included gives 50. If includedNum
		// exceeds publishNum the result is negative and is shown as it is.
		unIncludedNum=publishNum-includedNum;	
		tv_unIncludedNum.setText("未收录 "+unIncludedNum+"条");
		
		baiduIncludeNum=getIntent().getIntExtra("bd_includedNum", 0);
		tv_baidu_includedNum.setText("百度PC收录 "+baiduIncludeNum+"条");
		
		baiduMbIncludeNum=getIntent().getIntExtra("bd_mb_includedNum", 0);
		tv_baidumb_includedNum.setText("百度手机收录 "+baiduMbIncludeNum+"条");
		
		sogouIncludeNum=getIntent().getIntExtra("sg_includedNum", 0);
		tv_sougou_includedNum.setText("搜狗PC收录 "+sogouIncludeNum+"条");
		
		sogouMbIncludeNum=getIntent().getIntExtra("sg_mb_includedNum", 0);
		tv_sougoumb_includedNum.setText("搜狗手机收录 "+sogouMbIncludeNum+"条");
		
		haosouIncludeNum=getIntent().getIntExtra("hs_includedNum", 0);
		tv_sousou_includedNum.setText("好搜PC收录 "+haosouIncludeNum+"条");
		
		shenmaMbIncludeNum=getIntent().getIntExtra("sm_includedNum", 0);
		tv_shenmamb_includedNum.setText("神马手机收录 "+shenmaMbIncludeNum+"条");
		
		// A missing queryTime defaults to 0, which formats as the epoch day in the device time
		// zone; the pattern keeps only the date, not the time of day.
		queryTime=getIntent().getLongExtra("queryTime", 0);		
		tv_update_time.setText("更新于"+new SimpleDateFormat("yyyy-MM-dd").format(new Date(queryTime)));
		
		// Keeps the float divisions below from running on a zero total, where they would give NaN
		// or infinity instead of a percentage; a negative total also takes the "--" branch.
		if(publishNum>0){
			// Each share is count / publishNum * 100 in float, so 37 of 200 gives 0.185 * 100 =
			// 18.5, shown as "18.50%". The casts matter, because integer division would truncate
			// 37/200 to 0.
			float unIncludeProportation=(float) unIncludedNum/(float)publishNum*100;
			tv_unInclude_proportation.setText("未收录比例"+df.format(unIncludeProportation)+"%");	
			
			float baiduProportation=(float)baiduIncludeNum/(float)publishNum*100;
			tv_baidu_include_proportation.setText("收录比例 "+df.format(baiduProportation)+"%");	
			
			float baiduMbProportation=(float)baiduMbIncludeNum/(float)publishNum*100;
			tv_baidumb_include_proportation.setText("收录比例 "+df.format(baiduMbProportation)+"%");	
			
			float shenmaProportation=(float)shenmaMbIncludeNum/(float)publishNum*100;
			tv_shenmamb_include_proportation.setText("收录比例 "+df.format(shenmaProportation)+"%");	
			
			float haosouProportation=(float)haosouIncludeNum/(float)publishNum*100;
			tv_sousou_include_proportation.setText("收录比例 "+df.format(haosouProportation)+"%");	
			
			float sogouMbProportation=(float)sogouMbIncludeNum/(float)publishNum*100;
			tv_sougoumb_include_proportation.setText("收录比例 "+df.format(sogouMbProportation)+"%");	
			
			float sogouProportation=(float)sogouIncludeNum/(float)publishNum*100;
			tv_sougou_include_proportation.setText("收录比例 "+df.format(sogouProportation)+"%");	
			
		}else{
			tv_baidu_include_proportation.setText("收录比例 --");	
			tv_baidumb_include_proportation.setText("收录比例 --");	
			tv_sousou_include_proportation.setText("收录比例 --");	
			tv_sougou_include_proportation.setText("收录比例 --");	
			tv_sougoumb_include_proportation.setText("收录比例 --");	
			tv_shenmamb_include_proportation.setText("收录比例 --");	
			tv_unInclude_proportation.setText("未收录比例 --");	
		}
		
	}


	protected static final int BAIDU_INCLUDE=10;
	protected static final int QIHU_INCLUDE=20;
	protected static final int SOSO_INCLUDE=30;
	

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	
}
