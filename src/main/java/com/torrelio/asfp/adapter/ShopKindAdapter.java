/*
 * Lists points-shop gifts with name, remaining count, required score and image, and sets each
 * exchange button from a status code. For status "1", a click with gift type "01" posts an
 * exchange request and reports the outcome to the supplied Handler. Any other type opens
 * DeliveryInforActivity with the user and gift data instead. A loading dialog and the in-flight
 * request handle are shared fields, and Back on the dialog cancels that request. setList must be
 * called before the list is shown, because getCount reads the list.
 */
package com.torrelio.asfp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.DeliveryInforActivity;
import com.torrelio.asfp.ExChangeDetailsActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.IntegrationShop;
import com.torrelio.asfp.vo.ResgiterVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopKindAdapter extends BaseAdapter{
	
	/**
	 * Assigned only by setList and null until then.
	 */
	private List<IntegrationShop.Kind> list;
	private Context context;
	/**
	 * Receives exchange outcomes: what 3 with arg1 as the row position and obj as the parsed
	 * ResgiterVO, or what 2 when the request fails.
	 */
	Handler handler;
	private LoadDialog loadDialog;
	/**
	 * Handle of the latest exchange request, overwritten on every exchange click.
	 */
	private RequestHandle requestHandle;
	
	public ShopKindAdapter(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}

	public void setList(List<IntegrationShop.Kind> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
	  
		viewHelp vh = null;
		if(convertView == null){
			vh = new viewHelp();
			convertView = LayoutInflater.from(context).inflate(R.layout.sroceshop_kind_item,null);
			vh.kind_name = (TextView) convertView.findViewById(R.id.kind_name);
			vh.kind_num = (TextView) convertView.findViewById(R.id.kind_num);
			vh.kind_needsroce = (TextView) convertView.findViewById(R.id.kind_needsroce);
			vh.kind_img = (ImageView) convertView.findViewById(R.id.kind_img);
			vh.exchange_btn = (Button) convertView.findViewById(R.id.exchange_btn);
			vh.shopkind_rel = (RelativeLayout) convertView.findViewById(R.id.shopkind_rel);
			convertView.setTag(vh);
		}else{
			vh = (viewHelp) convertView.getTag();
		}
		
		vh.kind_name.setText(list.get(position).getGiftName());
		vh.kind_num.setText("剩"+list.get(position).getSurplusNum()+"件");
		vh.kind_needsroce.setText(list.get(position).getExchangeScore());
		
		// Final so the click listener can read it; it must not be null, since equals is called on
		// it in the listener.
		final String GiftType = list.get(position).getGiftType();
		// 复用的条目可能还带着上一个礼品的点击事件
		vh.exchange_btn.setOnClickListener(null);
		// 根据接口返回的状态设置兑换按钮
		if(list.get(position).getScoreGiftButton().equals("1")){
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_exchange);
			vh.exchange_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// The dialog opens before either branch. For "01" the request callback closes
					// it; the other branch closes it at once before navigating.
					showUpdateLoadDialog();
					Map<String,String> map = new HashMap<String, String>();
					map.put("userId", getuserID());
					map.put("giftId", list.get(position).getId());
					map.put("giftName", list.get(position).getGiftName());
					map.put("exchangeScore",list.get(position).getExchangeScore());
					map.put("loginUserName", getusername());
					if(GiftType.equals("01")){
						map.put("giftType","01");
						//兑换接口路径
						String url = "http://www.freight.example:9090/asfp-server/user/score/exchange.do";
						requestHandle = DownData.instance().downDataPost(url,map,new DownData.onDownListener() {
							
							@Override
							public void getValue(boolean success, String result) {
								if(success){
									Gson gson = new Gson();
									ResgiterVO vo = gson.fromJson(result, ResgiterVO.class);
									// Passing position as arg1 lets the handler tell which row the
									// result belongs to.
									handler.sendMessage(handler.obtainMessage(3, position,0, vo));
								}else{
									handler.sendMessage(handler.obtainMessage(2));
								}
								closeLoadDialog();
							}
						});
						
					}else{
						closeLoadDialog();
						// Fixed order read by the receiving screen: user id, gift id, gift name,
						// exchange score, account name.
						String[] kindinfo = {getuserID(),list.get(position).getId(),list.get(position).getGiftName(),list.get(position).getExchangeScore(),getusername()};
						Intent intent = new Intent(context,DeliveryInforActivity.class);
						intent.putExtra("kindinfo", kindinfo);
						intent.putExtra("changeposition", position);
						context.startActivity(intent);
					}
				}
			});
		}else if(list.get(position).getScoreGiftButton().equals("2")){
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_understock);
		}else if(list.get(position).getScoreGiftButton().equals("3")){
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_lack_of_integral);
		}else{
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_change_in_the);
		}
		
		// Tapping the row opens the detail screen with the whole gift and its position.
		vh.shopkind_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntegrationShop.Kind kinddetail = list.get(position);
				Intent intent = new Intent(context,ExChangeDetailsActivity.class);
				intent.putExtra("kinddetail", kinddetail);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		
		// The image view is tagged with the gift image id before the download is requested with
		// img_photo as the fallback.
		String id = list.get(position).getGiftImg();
		vh.kind_img.setTag(id);
		DownData.instance().downImage(context, vh.kind_img, id,R.drawable.img_photo, null);
		return convertView;
	}
	class viewHelp{
		TextView kind_name;
		TextView kind_num;
		TextView kind_needsroce;
		ImageView kind_img;
		Button exchange_btn;
		RelativeLayout shopkind_rel;
	}
	/**
	 * Reads the stored user id from the private "userinfo" preferences and returns an empty string
	 * when none is stored.
	 */
	private String getuserID(){
		SharedPreferences mySharedPreferences= context.getSharedPreferences("userinfo",Activity.MODE_PRIVATE); 
		String userId = mySharedPreferences.getString("userId", "");
		return userId;
	}
	/**
	 * Reads the account name from the same "userinfo" preferences.
	 */
	private String getusername(){
		SharedPreferences mySharedPreferences= context.getSharedPreferences("userinfo",Activity.MODE_PRIVATE); 
		String name = mySharedPreferences.getString("accountName", "");
		return name;
	}
	/**
	 * The null check and reset let both the Back handler and the request callback call this;
	 * whichever runs second does nothing.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
	/**
	 * Each call builds a new dialog and replaces the field, so closeLoadDialog only ever dismisses
	 * the latest one.
	 */
	private void showUpdateLoadDialog() {
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The first Back press cancels the pending request and closes the dialog, and
				// returning false leaves the key to default handling. Every other key, including
				// repeated Back events, is consumed by returning true.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (requestHandle != null) {
						requestHandle.cancel(true);
					}
					closeLoadDialog();
					return false;
				}
				return true;
			}
		});
		loadDialog.show();
	}
}
