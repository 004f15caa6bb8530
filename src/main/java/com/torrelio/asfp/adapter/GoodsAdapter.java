/*
 * Binds a list of freight sources to list rows and drives the grab-order button on each row.
 * getView fills a recycled row from its Goods item and attaches a click listener. The listener
 * checks login, then the real-name state, then asks the server how many cars the user has, and
 * only with at least one car posts the grab request in grabSingle. Each outcome is reported to the
 * owning Handler as messages, and the button is disabled on click and re-enabled through recover
 * on every path that ends the attempt. setList must be called before the list is shown, since
 * getCount reads the list directly.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.LoginActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.CarVo;
import com.torrelio.asfp.vo.Goods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* （货源列表）订单适配器 类 */
public class GoodsAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;
	private Handler handler;
	private String type = "";// 外部传入，用于判断是否 推荐货源
	/**
	 * Set in getView from the row's isGrabPublish: "0" gives false, "1" gives true, and any other
	 * value keeps what the previously bound row left; each click listener captures its own copy.
	 */
	private boolean flag = true;
	private boolean isTime = false;// 倒计时状态
	/**
	 * The default 4 lets a click skip the network check. Only 2 lets the car-count request and the
	 * grab go ahead; any other value shows the real-name toast.
	 */
	private int isauth = 4;// 实名认证状态
	/**
	 * Scratch value rewritten from each item in getView; nothing reads it between rows.
	 */
	private String level = "0";

	public GoodsAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public GoodsAdapter(Context context, Handler handler, String type) {
		this.context = context;
		this.handler = handler;
		this.type = type;
	}
	/**
	 * Keeps the caller's list itself; until this is called getCount fails on a null list.
	 */
	public void setList(List<Goods> list) {
		this.list = list;
	}

	public void setTime(boolean flag) {// 倒计时判断
		this.isTime = flag;
	}

	public void setIsauth(int isauth) {// 实名认证
		this.isauth = isauth;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared holder field, reassigned on every getView call. The click listener acts on the
	 * button it was set on, and recover() on the button handed to it, never on this field.
	 */
	Helper helper;

	/**
	 * Builds or reuses a row; the holder is created once per inflated view and stored as its tag,
	 * so recycled views skip the findViewById lookups.
	 */
	@SuppressWarnings("static-access")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_item2, null);
			
			helper.goods_publishtime = (TextView) convertView
					.findViewById(R.id.goods_publishtime);// 订单时间
			helper.goods_departure_place = (TextView) convertView
					.findViewById(R.id.goods_departure_place);// 始发地
			helper.goods_info = (TextView) convertView
					.findViewById(R.id.goods_info);// 运输信息

			helper.goods_person = (TextView) convertView
					.findViewById(R.id.goods_person);// 联系人
			helper.grab_single_icon = (ImageView) convertView
					.findViewById(R.id.grab_single_icon);// 抢单按钮
			helper.goods_icon = (ImageView) convertView
					.findViewById(R.id.goods_icon);// 货物图标
			helper.goods_userGrad = (ImageView) convertView
					.findViewById(R.id.goods_userGrad);// 用户等级
			convertView.setTag(helper);
		}
		helper = (Helper) convertView.getTag();
		ImageResourceUtils.setGoodsImage(helper.goods_icon,list.get(position).getGoodsClass());// 货物图标
		
		// A null or empty destination still shows the origin followed by the arrow, e.g. "A-->".
		if (list.get(position).getToPlace() != null
				&& !"".equals(list.get(position).getToPlace())) {
			helper.goods_departure_place.setText(list.get(position).getFromPlace() + "-->" + list.get(position).getToPlace());// 始发地
		}else{
			helper.goods_departure_place.setText(list.get(position).getFromPlace() + "-->");// 始发地
		}
		helper.goods_info.setText(list.get(position).getInfoContent());// 运输信息
		helper.goods_person.setText(Html.fromHtml("联系人:<font color='#3366FF'>" + list.get(position).getLinkMan() + "</font>"));// 联系人
		
		// Recommended lists hide the time but keep its space, since an INVISIBLE view still takes
		// part in layout.
		if("推荐".equals(type)){
			helper.goods_publishtime.setVisibility(View.INVISIBLE);
		}else{
			helper.goods_publishtime.setText(DateUtils.daysBetween(list.get(position).getPublishTime()));// 时间
		}
		// Values outside "0" to "5" leave the recycled row's previous badge unchanged. "0" sets
		// GONE; every other value shows the badge again.
		level = list.get(position).getUserGrad();//用户等级，0不展示
		// Reset first so a recycled row hidden for grade "0" shows its badge again for the next
		// item.
		helper.goods_userGrad.setVisibility(View.VISIBLE);
		if("0".equals(level)){
			helper.goods_userGrad.setVisibility(View.GONE);//用户等级
		}else if("1".equals(level)){
			helper.goods_userGrad.setImageResource(R.drawable.level_1);//用户等级
		}else if("2".equals(level)){
			helper.goods_userGrad.setImageResource(R.drawable.level_2);//用户等级
		}else if("3".equals(level)){
			helper.goods_userGrad.setImageResource(R.drawable.level_3);//用户等级
		}else if("4".equals(level)){
			helper.goods_userGrad.setImageResource(R.drawable.level_4);//用户等级
		}else if("5".equals(level)){
			helper.goods_userGrad.setImageResource(R.drawable.level_5);//用户等级
		}
		String isGrabPublish = list.get(position).getIsGrabPublish();
		// Only "0" and "1" set the button image; other values leave the recycled row's previous
		// image.
		if("0".equals(isGrabPublish)){//0已抢单
			helper.grab_single_icon.setImageResource(R.drawable.btn_has_seized_the_single);// 抢单按钮
			flag = false;
		}
		if("1".equals(isGrabPublish)){//1未抢单
			helper.grab_single_icon.setImageResource(R.drawable.btn_grab_a_single);// 抢单按钮
			// Only the not-yet-grabbed case re-enables the button; a grabbed row keeps whatever
			// enabled state it had.
			helper.grab_single_icon.setEnabled(true);
			flag = true;
		}
		// Final copy for the listener, so a click uses the grab state the row had when it was
		// bound; when false the click does nothing.
		final boolean flag = this.flag;
		// 抢单点击事件
		helper.grab_single_icon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {// 抢单
				if(flag){
					// Disabled so repeat taps are ignored while the attempt runs; each branch
					// below that ends the attempt calls recover.
					v.setEnabled(false);
					SharedPreferences mySharedPreferences = context.getSharedPreferences("islogin", context.MODE_PRIVATE);
					boolean islogin = mySharedPreferences.getBoolean("is_login", false);
					final String userId = NetWorkUtils.getuserID(context);
					// A missing login flag or an empty user id opens LoginActivity instead of
					// sending anything.
					if (!islogin || userId == null || "".equals(userId)) {//未登录
						recover(v);
						Intent intent = new Intent(context,LoginActivity.class);
						intent.putExtra("isFinish", true);
						context.startActivity(intent);
						return;
					}
					String url = "http://api.freight.example:9090/app-server/user/car/getUserCars.do" + "?userId=" + NetWorkUtils.getuserID(context) + "&accessToken=";
					// Passes with the network available or with isauth still at its default 4;
					// with 4 the inner test then fails and the real-name toast is shown.
					if(NetWorkUtils.isAvailable(context) || isauth == 4){
						if(isauth == 2){//发送请求，判断货源所要求的车辆，是否添加
							handler.sendMessage(handler.obtainMessage(11,0, 0));//请求数据风火轮显示
							DownData.instance().downDataGet(url, new DownData.onDownListener() {
								public void getValue(boolean flag, String value) {
									// This flag is the callback's success argument and hides the
									// captured grab flag.
									if(flag){//加载成功
										Gson gson = new Gson();
										CarVo carVo=gson.fromJson(value, CarVo.class);
										if(carVo !=null){
											String carCount = carVo.getCarCount();
											if(carCount != null){
												// Throws NumberFormatException on a non-numeric
												// count. A null count is a failed request.
												int sum= Integer.parseInt(carCount);
												// At least one car goes on to grabSingle, which
												// sends its own spinner-hide message; zero cars asks
												// the handler to prompt for adding a car.
												if(sum>0){
													// 抢单
													grabSingle(list.get(position).getGoodsSourceId(), list.get(position).getPublishId(), userId,position, v);
												}else{//未添加车辆
													recover(v);
													handler.sendMessage(handler.obtainMessage(11,1, 1));//请求数据风火轮消失
													//提示去添加车辆
													handler.sendMessage(handler.obtainMessage(10));
												}
											}else{
												recover(v);
												handler.sendMessage(handler.obtainMessage(11,1, 1,"请求失败"));//请求数据风火轮消失
											}
										}else{
											recover(v);
											handler.sendMessage(handler.obtainMessage(11,1, 1,"请求失败"));//请求数据风火轮消失
										}
									}else{//请求失败！							
										recover(v);
										handler.sendMessage(handler.obtainMessage(11,1, 1));//请求数据风火轮消失
										// An empty failure text sends only the spinner message.
										if(!"".equals(value)){
											handler.sendMessage(handler.obtainMessage(8,value+""));//请求数据失败
										}
									}
								}
							});
						}else{
							recover(v);
							Toast.makeText(context, "实名认证通过后才可抢单", Toast.LENGTH_SHORT).show();
						}
					}else{
						recover(v);
						Toast.makeText(context, "请求数据失败，请检查您的网络状态", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Re-enabling is posted through the handler so it runs on the handler's looper thread
	 * whichever thread calls recover.
	 */
	private void recover(final View button){
		handler.post(new Runnable() {
			public void run() {
				button.setEnabled(true);
			}
		});
	}
	// 抢单
	private void grabSingle(final String infoId, String publishId, final String userId, final int num, final View v) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("infoId", infoId);
		map.put("publishId", publishId);
		map.put("userId", userId);
		map.put("loginUserName", NetWorkUtils.getusername(context));
		final String url = "http://api.freight.example:9090/app-server/order/transport/grabWaybill.do";
		DownData.instance().downDataPost(url, map, new DownData.onDownListener() {
			@Override
			public void getValue(boolean flag, String value) {
				if (flag == true) {// 加載成功
					//解析value
					Gson gson = new Gson();
					BackVo backVo=gson.fromJson(value, BackVo.class);
					if(("0").equals(backVo.getCode())){
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.arg1 = num;
						handler.sendMessage(msg);
						recover(v);
					}else{
						recover(v);
						handler.sendMessage(handler.obtainMessage(-1, backVo.getMsg()+""));//请求数据失败
						Log.i("value", backVo.getCode()+backVo.getMsg());
					}
					handler.sendMessage(handler.obtainMessage(11,1, 1));//请求数据风火轮消失
				} else {// 加载失败
					recover(v);
					handler.sendMessage(handler.obtainMessage(11,1, 1));//请求数据风火轮消失
				}
			}
		});
	}
	/**
	 * Per-row view holder, kept as the row's tag.
	 */
	class Helper {
		TextView
				goods_publishtime; // 时间

		TextView goods_departure_place; // 始发地

		TextView goods_info; // 运输信息

		TextView goods_person; // 联系人
		ImageView grab_single_icon;// 抢单按钮

		ImageView goods_icon;// 货物图标
		ImageView goods_userGrad;
	}

}
