/*
 * Shows four share buttons and a back row. Each button passes the same fixed promotional text to a
 * different ShareUtils method, and the back row closes the screen.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.ShareUtils;

public class ShareActivity extends Activity implements View.OnClickListener{

	private RelativeLayout share_back;
	
	private Button share_note, share_wechat, share_qq, share_circle;
	
	private ShareUtils shareUtils;
	private String info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(ShareActivity.this);
		setContentView(R.layout.activity_share);
		
		share_back = (RelativeLayout) findViewById(R.id.share_back);
		share_note = (Button) findViewById(R.id.share_note);
		share_wechat = (Button) findViewById(R.id.share_wechat);
		share_qq = (Button) findViewById(R.id.share_qq);
		share_circle = (Button) findViewById(R.id.share_circle);
		
		share_back.setOnClickListener(this);
		share_note.setOnClickListener(this);
		share_wechat.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_circle.setOnClickListener(this);
		
		// Fixed at creation and shared unchanged by every channel, link included.
		info = "“星河货运网”，智能物流的先行者，配货找车，实时推送，深度精确匹配，一键操作，货源多多，车源多多，还有奖金补贴等你领。赶紧快快加入吧，http://www.company-site.example【星河货运】。";
		// Obtained once here and reused by every share button.
		shareUtils = ShareUtils.instance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_back:
			finish();
			break;
		case R.id.share_note:						//短信分享
			shareUtils.shareSMS(info);
			break;
		case R.id.share_wechat:
			// This call and shareCircle both pass true as the second argument, while shareSMS and
			// shareQQ take only the text.
			shareUtils.shareWechat(info, true);		//微信好友分享
			break;
		case R.id.share_qq:
			shareUtils.shareQQ(info);				//QQ分享
			break;
		case R.id.share_circle:
			shareUtils.shareCircle(info, true);		//分享到朋友圈
			break;

		default:
			break;
		}
	}

}
