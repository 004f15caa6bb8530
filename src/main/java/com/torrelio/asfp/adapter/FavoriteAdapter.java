/*
 * Lists favourited goods, showing each item's route, content, contact, user-grade icon and goods
 * image. Tapping a row's favourite icon cancels that favourite. The cancel flow reports progress
 * through the caller's Handler. It sends what 11 with args 0,0 before the request and 11 with 1,1
 * on each failure path. On success it sends what 0 with arg1 as the row position. If the server
 * returns an error code, it also sends what -1 carrying a message.
 */
package com.torrelio.asfp.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.R;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.Goods;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter{
	private List<Goods> list;
	private Activity context;

	/**
	 * Only a scratch value, overwritten with the current item's grade on every bind.
	 */
	private String level="0";
	public void setList(List<Goods> list) {
		this.list = list;
	}
	
	private Handler handler;
	
	public FavoriteAdapter(Activity context,Handler handler){
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Helper helper;
		if (convertView==null) {
			helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
			helper.favorite_departure_place = (TextView)convertView.findViewById(R.id.favorite_departure_place);
			helper.favorite_info = (TextView)convertView.findViewById(R.id.favorite_info);
			helper.favorite_person = (TextView)convertView.findViewById(R.id.favorite_person);
			helper.favorite_icon = (ImageView)convertView.findViewById(R.id.favorite_img);
			helper.favorite_img = (ImageView)convertView.findViewById(R.id.goods_icon);
			helper.favorite_userGrad=(ImageView) convertView.findViewById(R.id.favorite_userGrad);
			convertView.setTag(helper);
			
			
		}else{
			helper = (Helper) convertView.getTag();
		}
		
		
		// A null or empty destination shows just the origin followed by "-->".
		if(list.get(position).getToPlace()==null||"".equals(list.get(position).getToPlace())){
			helper.favorite_departure_place.setText(list.get(position).getFromPlace()+"-->");		
		}else{
			helper.favorite_departure_place.setText(list.get(position).getFromPlace()+"-->"+list.get(position).getToPlace());		}
		helper.favorite_info.setText(list.get(position).getInfoContent());
		// The contact name is placed inside the HTML markup as-is and shown in blue.
		helper.favorite_person.setText(Html.fromHtml("联系人:"+"<font color='#3366FF'>"+list.get(position).getLinkMan()+"</font>"));
		 level =list.get(position).getUserGrad(); 
		// 复用的视图可能之前被隐藏
		helper.favorite_userGrad.setVisibility(View.VISIBLE);
		// Grades "0" to "5" are handled. Any other value leaves the icon visible with whatever
		// image the recycled view last had.
		if ("0".equals(level) ) {
			helper.favorite_userGrad.setVisibility(View.GONE);			
		}else if("1".equals(level)){
			helper.favorite_userGrad.setImageResource(R.drawable.level_1);
		}else if("2".equals(level)){
			helper.favorite_userGrad.setImageResource(R.drawable.level_2);		    
		}else if("3".equals(level)){
			helper.favorite_userGrad.setImageResource(R.drawable.level_3);
		}else if("4".equals(level)){
			helper.favorite_userGrad.setImageResource(R.drawable.level_4);
		}else if("5".equals(level)){
			helper.favorite_userGrad.setImageResource(R.drawable.level_5);
		}
		ImageResourceUtils.setGoodsImage(helper.favorite_img, list.get(position).getGoodsClass());
		
		// A new listener is attached on every bind and captures this call's final position, so a
		// tap always acts on the item now shown in the row.
		helper.favorite_icon.setOnClickListener(new View.OnClickListener() {//取消收藏
			
			@Override
			public void onClick(View v) {
				if(NetWorkUtils.isAvailable(context)){
					handler.sendMessage(handler.obtainMessage(11,0,0));
					
					String userId = NetWorkUtils.getuserID(context);
					// A missing user id ends the cancel flow before any request is made.
					if(userId == null || "".equals(userId)){
						handler.sendMessage(handler.obtainMessage(11,1,1));
						Toast.makeText(context, "用户信息读取错误", Toast.LENGTH_SHORT).show();
					}else{
						// A favoriteId of "0" is treated as nothing to cancel, so only the failure
						// message is sent.
						if(!"0".equals(list.get(position).getFavoriteId())) {
							String url="http://api.freight.example:9090/server/user/favorite/cancelFavorite.do?userId="+userId+"&favoriteId="+list.get(position).getFavoriteId()+"&accessToken=";
							DownData.instance().downDataGet(url, new DownData.onDownListener() {
								
								@Override
								public void getValue(boolean isSuccess, String value) {
									if(isSuccess) {
									// Code "0" in the parsed BackVo means success. The id the
									// server returns replaces the item's favoriteId, so the next
									// tap on this row uses it.
									Gson gson=new Gson();
									BackVo bv=gson.fromJson(value,BackVo.class);
									if(("0").equals(bv.getCode())) {
										list.get(position).setFavoriteId(bv.getFavoriteId());
										handler.sendMessage(handler.obtainMessage(0,position,1));
									}else {
										handler.sendMessage(handler.obtainMessage(11,1,1));
										// A second message, what -1, carries the text for the
										// caller to display.
										Message msg=handler.obtainMessage();
										msg.what=-1;
										msg.obj="对不起，取消收藏失败";
										handler.sendMessage(msg);
									}
									}else {
										handler.sendMessage(handler.obtainMessage(11,1,1));
										// On a failed request, value is shown as a toast unless it
										// is empty.
										if(!"".equals(value)){
											Toast.makeText(context, value+"", Toast.LENGTH_SHORT).show();
										}
									}

								}
							});
						}else{
							handler.sendMessage(handler.obtainMessage(11,1,1));
						}
					}

				}else{
					// When offline, only a toast appears and no message reaches the handler.
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return convertView;
	}

	class Helper{
		TextView favorite_departure_place;
		TextView favorite_info;
		TextView favorite_person;
		ImageView favorite_icon;
		ImageView favorite_img;
		ImageView favorite_userGrad;
	}
	
}
