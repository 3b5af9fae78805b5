/*
 * Fills a read-only detail screen from the ReportShop passed in the "data" extra, so the sender
 * must put a Serializable ReportShop under that key.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralritec.entity.sr.ReportShop;
import com.ralritec.util.Utils;
import com.cailongwang.R;

/**
 * 举报详情
 */
public class UserReportDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_report_detail);
		// A Status of 0 shows as pending and any other value as handled, a null ReplyContent shows
		// a placeholder, and a null CreateTime shows as empty text.
		ReportShop data = (ReportShop) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.shop_name)).setText(data.ShopName);
		((TextView) findViewById(R.id.date)).setText(Utils.serverDate2DateString("yyyy-MM-dd HH:mm", data.CreateTime));
		((TextView) findViewById(R.id.reason)).setText(data.Reason);
		((TextView) findViewById(R.id.phone)).setText(data.PhoneNo);
		((TextView) findViewById(R.id.content)).setText(data.Content);
		((TextView) findViewById(R.id.status)).setText(data.Status == 0 ? "待处理" : "已处理");
		((TextView) findViewById(R.id.reply)).setText(data.ReplyContent == null ? "暂无回复" : data.ReplyContent);
	}
}
