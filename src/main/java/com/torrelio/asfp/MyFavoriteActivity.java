/*
 * Shows the user's saved goods entries in a pull-to-refresh list, first from a local cache and
 * then from a paged server query that can be filtered by departure and destination region codes.
 * Pull-to-refresh, the swap button and city picks reset currentPage to 1 and reach netData, while
 * the list footer asks for the next page as long as totalPageNum exceeds currentPage. Server
 * replies come back through handler as message 1, which parses the JSON, replaces or extends
 * favoriteListAll, and rewrites the cache only while no filter has been chosen. Message 0 drops
 * the entry at arg1 from the list and rewrites the cache.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.FavoriteAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.vo.FavoriteInfos;
import com.torrelio.asfp.vo.Goods;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 *我的收藏
 */
public class MyFavoriteActivity extends Activity implements View.OnClickListener {

	private ListView goods_list;
	/**
	 * Backing list for the adapter. Page 1 replaces the whole object and later pages append to it,
	 * so the adapter must be handed it again after each replacement.
	 */
	private List<Goods> favoriteListAll = new ArrayList<Goods>();
    private View footerView;
	private RelativeLayout footer_layout;
	private TextView footer_click;
	/**
	 * 1-based page of the current or next request. The footer raises it before a request, and
	 * failures step it back.
	 */
	private int currentPage = 1;
	private int totalPageNum = 1;
	/**
	 * Set to true once a filter is picked or swapped, and nothing here sets it back to false.
	 * While it is true, server results are no longer written to the favorites cache.
	 */
	private boolean isHasTerm;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
    private FavoriteAdapter adapter;
    /**
     * Latest page as parsed from the server, before it is merged into favoriteListAll.
     */
    private List<Goods> favoriteList;
    
    /**
     * Handle of the last request, kept so refurbish can cancel it before starting another.
     */
    private RequestHandle requestHandle;
    
    //筛选处
    RelativeLayout departure_place,displace_place,aim_place,goods_back;
    TextView aim_place_name,departure_place_name;
    ImageView departure_place_icon,aim_place_icon;
    
    private String userId;
    //出发地
	private String fromPCode = "";
    private String fromCCode = "";
    private String fromTCode = "";
    //目的地 
    private String toPCode = "";
    private String toCCode = "";
    private String toTCode = "";
    /**
     * Selection state handed back to the popup so it reopens on the current choice. Only its codes
     * are updated after a pick.
     */
    private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
    private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
	@Override
	protected void onResume() {
		super.onResume();
		// Starts a server reload each time the activity comes to the foreground, which includes
		// right after onCreate.
		refurbish();   //最后再执行
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		LocationApplication application = (LocationApplication) getApplication();  
		application.addActivity(this);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		goods_list = (ListView)findViewById(R.id.goods_list);
		
	
		departure_place = (RelativeLayout)findViewById(R.id.departure_place);
		displace_place  = (RelativeLayout)findViewById(R.id.displace_place);
		aim_place = (RelativeLayout)findViewById(R.id.aim_place);
		goods_back = (RelativeLayout)findViewById(R.id.goods_back);
		aim_place_name = (TextView)findViewById(R.id.aim_place_name);
		departure_place_name = (TextView)findViewById(R.id.departure_place_name);
	    departure_place_icon = (ImageView)findViewById(R.id.departure_place_icon);
		aim_place_icon = (ImageView)findViewById(R.id.aim_place_icon);
		departure_place.setOnClickListener(this);
		displace_place.setOnClickListener(this);
		aim_place.setOnClickListener(this);
		goods_back.setOnClickListener(this);
		
		// userId is only assigned for a logged-in user.
		if(NetWorkUtils.isLogin(MyFavoriteActivity.this))
		   userId = NetWorkUtils.getuserID(MyFavoriteActivity.this);   //用户ID
		
		// 本地数据读入
		List<Goods> list = DataBufferUtils.readFavoriteGoods(MyFavoriteActivity.this);
		if(list != null)
		   favoriteListAll = list;
		// The adapter receives the handler, so it can post messages to it.
		adapter=new FavoriteAdapter(MyFavoriteActivity.this,handler);
		adapter.setList(favoriteListAll);
		addFooterView();   //添加下页  listview必须在setAdapter之前加  否则无法加上
		goods_list.setAdapter(adapter);
		
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		// checkCanDoRefresh lets a pull start only when the list can't scroll further up.
		// onRefreshBegin always restarts from page 1.
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				currentPage = 1;
				netData();
			}
		});
		refurbish();   //最后再执行
        goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //跳转详情
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
  			         // Positions at or past the list size belong to the footer row, so those
  			         // clicks are ignored.
  			         if (position < favoriteListAll.size()) {     //货单 挂单
    					// An isStruct of "0" opens DetailGoods2Activity and any other value opens
    					// DetailGoodsActivity. Both receive the item, position-1 and the favorite
    					// flag.
    					if ("0".equals(favoriteListAll.get(position).getIsStruct())) {    //货单
    						Intent intent=new Intent(MyFavoriteActivity.this,DetailGoods2Activity.class);
    						Bundle bundle=new Bundle();
    						bundle.putSerializable("info", favoriteListAll.get(position));
    						bundle.putInt("position", position-1);
    						bundle.putBoolean("isFavorite", true);
    						intent.putExtras(bundle);
    						startActivity(intent);
    					}else{                                                                              //挂单
    						Intent intent=new Intent(MyFavoriteActivity.this,DetailGoodsActivity.class);
    						Bundle bundle=new Bundle();
    						bundle.putSerializable("info", favoriteListAll.get(position));
    						bundle.putInt("position", position-1);
    						bundle.putBoolean("isFavorite", true);
    						intent.putExtras(bundle);
    						startActivity(intent);
    					}
  			        }
  			}
  		 });
	}
	/**
	 * 刷新
	 */
	private void refurbish(){
		
		// Cancels the previous request so its reply isn't handled alongside the new one.
		if(requestHandle != null)
	       requestHandle.cancel(true);

		// 刷新
		ptrClassicFrameLayout.refreshComplete();
		if (NetWorkUtils.isAvailable(MyFavoriteActivity.this)) {
			// autoRefresh is posted to the view's queue rather than called directly. It fires
			// onRefreshBegin, which resets the page and calls netData.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		}else {
			Toast.makeText(MyFavoriteActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 设置是否显示footer
	 */
	private void setState() {
		// Example: totalPageNum 3 with currentPage 1 gives the clickable "more" text, and
		// currentPage 3 gives the non-clickable end text. Both branches hide the loading layout.
		if (totalPageNum > currentPage && currentPage > 0) {   
			footer_click.setText(R.string.footer_click);
			footer_click.setClickable(true);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		} else {
			footer_click.setText(R.string.footer_all);
			footer_click.setClickable(false);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}
	}

	private void addFooterView(){

		// The footer view is inflated and attached to the list only once.
		if (footerView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
			footerView = inflater.inflate(R.layout.item_footer, null);   
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the text for the loading layout, then requests the next page only if
					// one remains.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if (totalPageNum > currentPage) {
					currentPage++;   //请求下页  currentPage增1
					netData();    //请求数据
					}
				}
			});
			goods_list.addFooterView(footerView);
		}
		footer_click.setVisibility(View.VISIBLE);
		footer_layout.setVisibility(View.GONE);
		setState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_back:  //返回
			this.finish();
			break;
		case R.id.departure_place:  //出发地
			departure_place_icon.setImageResource(R.drawable.select_city_c);
			opencity(departure_place_name,true);
		   break;
		// The placeholder texts mark an unset end. Example: departure set and destination showing
		// its placeholder moves the name and codes to the destination and clears the departure.
		case R.id.displace_place:   //位置互换
		   String depaname = departure_place_name.getText().toString();
		   String aimname = aim_place_name.getText().toString();
		   // With both ends unset there is nothing to swap, so it returns without reloading.
		   if("出发地".equals(depaname) && "目的地".equals(aimname))
			   return;
		   else if("出发地".equals(depaname)){    //出发地没有 目的地有
			   departure_place_name.setText(aimname);
			   fromPCode = toPCode;
			   fromCCode = toCCode;
			   fromTCode = toTCode;
			   aim_place_name.setText("目的地");
			   toPCode = "";
			   toCCode = "";
			   toTCode = "";
		   }else if("目的地".equals(aimname)){   //目的地没有 出发地有
			   aim_place_name.setText(depaname);
			   toPCode = fromPCode;
			   toCCode = fromCCode;
			   toTCode = fromTCode;
			   departure_place_name.setText("出发地");
			   fromPCode = "";
			   fromCCode = "";
			   fromTCode = "";
		   }else {    //出发地和目的地都有
			   departure_place_name.setText(aimname);
			   aim_place_name.setText(depaname);
			   String tpcode = fromPCode;
			   String tccode = fromCCode;
			   String tTcode = fromTCode;
			   fromPCode = toPCode;
			   fromCCode = toCCode;
			   fromTCode = toTCode;
			   toPCode = tpcode;
			   toCCode = tccode;
			   toTCode = tTcode;
		   }
		   // The BackCity objects are swapped too, so each popup reopens on the choice now shown
		   // at its end.
		   CityPopupWindow.BackCity backCity = fromBackCity;
		   fromBackCity = toBackCity;
		   toBackCity = backCity;
		   currentPage = 1;
		   isHasTerm = true;
		    // The filter changed, so the list reloads from page 1 through autoRefresh.
		    refurbish();
			break;
		case R.id.aim_place:   //目的地
			aim_place_icon.setImageResource(R.drawable.select_city_c);
			opencity(aim_place_name,false);
		    break;
		}		
	}
	
	/**
	 * 网络数据取得
	 */
	private void netData(){
		if (NetWorkUtils.isAvailable(MyFavoriteActivity.this)) {
			// The query carries the user, all six filter codes (empty when unset) and the page
			// number.
			String url = "http://freight.example:9090/app-server/user/favorite/getFavoriteInfos.do?" + "userId=" + userId + "&fromPCode=" + fromPCode
        		+ "&fromCCode=" + fromCCode + "&fromTCode=" + fromTCode
        		+ "&toPCode=" + toPCode + "&toCCode=" + toCCode 
        		+ "&toTCode=" + toTCode + "&pageNo=" + currentPage + "&accessToken="; 
			
			 // On success the body goes to handler as message 1, so parsing and list changes run
			 // in handleMessage. On failure a non-empty message is shown, the page is stepped back
			 // and the footer is redrawn. Either way the pull indicator is closed.
			 requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {						
						@Override
						public void getValue(boolean isSuccess, String value) {				
							if(isSuccess){
							  handler.sendMessage(handler.obtainMessage(1,value));
							}else{
 							  if(!"".equals(value))
 							     Toast.makeText(MyFavoriteActivity.this, value +"" , Toast.LENGTH_SHORT).show();  
								  currentPage--;
							      setState();
							}
							ptrClassicFrameLayout.refreshComplete();
						}
			});
		}else {
			Toast.makeText(MyFavoriteActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			// Stepping back only above 1 keeps the page at 1 or higher on this path.
			if (currentPage > 1) currentPage--;   //未请求 页数还原
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();
		}
	}	
	
	/**
	 * Created with the activity on the UI thread, so every case here may touch views and the
	 * adapter.
	 */
	Handler handler = new Handler() {    
		 public void handleMessage(Message msg) {
			  switch (msg.what) {
				case -1:   //提示信息
					String message = (String) msg.obj;
					Toast.makeText(MyFavoriteActivity.this,message, Toast.LENGTH_SHORT).show();
					break;
				case 0:   //取消收藏
					Toast.makeText(MyFavoriteActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					// arg1 of -1 removes nothing, but the cache and the list are still rewritten.
					int position = msg.arg1;   //position  
					if(position != -1)
					  favoriteListAll.remove(position);
					DataBufferUtils.writeFavoriteGoods(MyFavoriteActivity.this,favoriteListAll); //缓存
					adapter.setList(favoriteListAll);
					adapter.notifyDataSetChanged();
					break;
				case 8:		//错误取得	
					String error8 = (String) msg.obj;
					Toast.makeText(MyFavoriteActivity.this,error8, Toast.LENGTH_SHORT).show();
					break;
				case 1:   //填充数据 网络访问成功
					Gson gson =new Gson();
					String goodsValue = (String) msg.obj;
					// A null parse result counts as an empty page. A missing total page count
					// leaves totalPageNum at its last value.
					FavoriteInfos vo = gson.fromJson(goodsValue,FavoriteInfos.class);
					if(vo == null){
						favoriteList = new ArrayList<Goods>();
					}else{
						favoriteList = vo.getFavorites(); 
						String totalNum = vo.getTotalPageNum();
						if (totalNum != null){
							totalPageNum = Integer.parseInt(totalNum);
						}
						// Only unfiltered results are cached, so the cache written here shows the
						// full favorites list.
						if(!isHasTerm)
						   DataBufferUtils.writeFavoriteGoods(MyFavoriteActivity.this,favoriteList); //缓存
						if(favoriteList == null)
						   favoriteList = new ArrayList<Goods>();
					}
					// Runs after totalPageNum is updated, so the footer reflects the new page
					// count.
					setState();
					// Page 1 replaces everything, so a refresh drops earlier pages. Example: page
					// 2 of 3 with 10 items appends them after the first 10, giving 20 rows and a
					// clickable footer.
					if (currentPage == 1) {                //如果没有下 请求 则全部赋值
						if(favoriteList == null)
						   favoriteList = new ArrayList<Goods>();
						favoriteListAll = favoriteList;
					} else {								//如果有下页  则listadd
						favoriteListAll.addAll(favoriteList);   //货单add
					}
					if (adapter == null){
					    adapter = new FavoriteAdapter(MyFavoriteActivity.this,handler);
					    adapter.setList(favoriteListAll);
					    goods_list.setAdapter(adapter);
					}else{
						adapter.setList(favoriteListAll);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			  }
	     }
	};
	
	
	/**
	 * 起始地弹窗
	 * @param view
	 */
	private void opencity(TextView view,final boolean flag){
	    //获取当前view的位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
		// Bottom edge of the text view in window coordinates, used as the popup's position.
		// Example: a top of 200 and a height of 48 give 248.
		int  seat = location[1]+view.getHeight();
		CityPopupWindow.BackCity backCity;
		if(flag){
		   backCity = fromBackCity;
		}else{
		   backCity = toBackCity;
		}
	    // The callback uses the deepest non-empty name level. Example: with name3 empty and name2
	    // set, it shows name2, takes codes 1 and 2, and clears the third code. A null city or
	    // all-empty names restore the placeholder and clear every code.
	    CityPopupWindow window = CityPopupWindow.instance(this).showAllWindow(seat, backCity, new CityPopupWindow.onBackCityListener() {		
		@Override
		public void setCityInfo(CityPopupWindow.BackCity city) {
			if(flag){
		       if(city != null){
		    	   if(city.getCityName3() != null && !"".equals(city.getCityName3())){
		    	      departure_place_name.setText(city.getCityName3());
			          fromPCode = city.getCityCode1();
				      fromCCode = city.getCityCode2();
				      fromTCode = city.getCityCode3();
		    	   }else if(city.getCityName2() != null && !"".equals(city.getCityName2())){
		    		  departure_place_name.setText(city.getCityName2());
				      fromPCode = city.getCityCode1();
				      fromCCode = city.getCityCode2();
				      fromTCode = "";
		    	   }else if(city.getCityName1() != null && !"".equals(city.getCityName1())){
		    		  departure_place_name.setText(city.getCityName1());
				      fromPCode = city.getCityCode1();
				      fromCCode = "";
				      fromTCode = "";
		    	   }else{
		    		  departure_place_name.setText("出发地");
		    		  fromPCode = "";
				      fromCCode = "";
				      fromTCode = "";
		    	   }
		       }else{
			      departure_place_name.setText("出发地");
			      fromPCode = "";
			      fromCCode = "";
			      fromTCode = "";
		       }
				  // Writes the chosen codes back into the BackCity object so the next popup starts
				  // from them.
				  fromBackCity.setCityCode1(fromPCode);
				  fromBackCity.setCityCode2(fromCCode);
				  fromBackCity.setCityCode3(fromTCode);
			}else{
			  if(city != null){
				  if(city.getCityName3() != null && !"".equals(city.getCityName3())){
					  aim_place_name.setText(city.getCityName3());
				      toPCode = city.getCityCode1();
					  toCCode = city.getCityCode2();
					  toTCode = city.getCityCode3();
				  }else if(city.getCityName2() != null && !"".equals(city.getCityName2())){
					  aim_place_name.setText(city.getCityName2());
					  toPCode = city.getCityCode1();
					  toCCode = city.getCityCode2();
					  toTCode = "";
				  }else if(city.getCityName1() != null && !"".equals(city.getCityName1())){
					  aim_place_name.setText(city.getCityName1());
					  toPCode = city.getCityCode1();
					  toCCode = "";
					  toTCode = "";
				  }else{
					  aim_place_name.setText("目的地");
				      toPCode = "";
					  toCCode = "";
					  toTCode = "";
				  }
			  }else{
				  aim_place_name.setText("目的地");
                  toPCode = "";
                  toCCode = "";
                  toTCode = "";
			  }
				  toBackCity.setCityCode1(toPCode);
				  toBackCity.setCityCode2(toCCode);
				  toBackCity.setCityCode3(toTCode);
			}
		   // Calls netData directly from page 1 with the filter flag set, so the new results are
		   // not cached.
		   currentPage = 1;
		   isHasTerm = true;
		   netData();
		}});
		// On dismiss the window's alpha goes back to 1 and both arrow icons return to their
		// unselected image.
		window.setOnDismissListener(new poponDismissListener());  
		window.showAsDropDown(view);
	}
	/**
	 * Undoes the popup's visual changes when it closes: it restores the window's full opacity and
	 * resets both city icons set when the popup opened.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.alpha = 1f;
			getWindow().setAttributes(layoutParams);
			departure_place_icon.setImageResource(R.drawable.select_city_black);
			aim_place_icon.setImageResource(R.drawable.select_city_black);
		}
	}	
}
