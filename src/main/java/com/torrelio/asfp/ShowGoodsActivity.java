/*
 * Shows a paged, pull-to-refresh list of recommended goods sources, filtered by optional departure
 * and destination codes plus the saved current province and city. onCreate first fills the list
 * from the DataBufferUtils cache, then triggers an auto-refresh whose PtrHandler calls netData for
 * page 1. DownData results are posted to the Handler, which parses a GoodsVo, replaces or extends
 * goodsListAll and updates the footer through setState. City popups, the swap button and
 * broadcasts from other screens change the filter codes or single items, then reload or redraw the
 * shared adapter.
 */
package com.torrelio.asfp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.GoodsAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.util.down.DownData.onDownListener;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.view.CityPopupWindow.BackCity;
import com.torrelio.asfp.vo.Goods;
import com.torrelio.asfp.vo.GoodsVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so the back button, both city blocks and the swap block all
 * route through onClick.
 */
@SuppressLint("NewApi")
public class ShowGoodsActivity extends Activity implements OnClickListener {
	/** 加载栏 */
	private TextView footer_click;
	/**
	 * Loading layout in the list footer; it is shown in place of footer_click while the next page
	 * is being fetched.
	 */
	private RelativeLayout footer_layout;
	/** 列表控件 */
	ListView goods_list;
	/** 刷新控件 */
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/** 用户ID */
	private String userId = "";
	/** 脚标 */
	private View footerView;
	/**
	 * List shown by the adapter. After a page-1 response it becomes the same object as goodsList,
	 * and later pages are appended to it with addAll.
	 */
	private List<Goods> goodsListAll = new ArrayList<Goods>();
	/**
	 * Items parsed from the latest response only. It is never null after message 1 runs.
	 */
	private List<Goods> goodsList;
	/** 当前加载的页面 */
	private int currentPage = 1;
	/** 共有多少页 */
	private int totalPageNum = 1;
	/** 当前的城市值 */
	private String currentCityCode = "";
	/** 当前的省份值 */
	private String currentProvinceCode = "";
	/** 出发地 拼接码 */
	private BackCity fromBackCity = new CityPopupWindow.BackCity();
	/** 目的地 拼接码 */
	private BackCity toBackCity = new CityPopupWindow.BackCity();
	/** 出发地 */
	private RelativeLayout departure_place;
	private ImageView departure_place_icon;
	private TextView departure_place_name;
	private String fromName = "";
	/** 目的地 */
	private RelativeLayout aim_place;
	private ImageView aim_place_icon;
	private TextView aim_place_name;
	private String toName = "";
	/** 匹配块 */
	private RelativeLayout displace_place;
	/** 出发地的3个值 */
	private String fromPCode = "";
	private String fromCCode = "";
	private String fromTCode = "";
	/** 目的地的3个值 */
	private String toPCode = "";
	private String toCCode = "";
	private String toTCode = "";
	/**
	 * Becomes true once a city is picked or the swap runs, and nothing sets it back. While true,
	 * results are no longer written to the cache.
	 */
	private boolean isHasTerm;
	private TextView title_name;
	private RelativeLayout goods_back;
	/** 网络请求句柄 */
	private RequestHandle requestHandle;
	/** 当前的状态,是否认证过用户 */
	private int authStatus;
	private GoodsAdapter adapter;
	/** 抢单,收藏,投诉的广播 */
	private GrabSingleReceiver singleReceiver;
	/** 加载时等待遮盖 */
	private LoadDialog loadDialog;

	/**
	 * Runs on the main thread for messages from netData, the broadcast receiver and the adapter,
	 * which is handed this handler. Codes: 1 parses a JSON page, -1, 8 and 9 show a toast, 5 opens
	 * login, 6 reloads page 1, 7 redraws, 0 marks a grab at arg1, 10 asks to add a car, 11 shows
	 * or closes the loading dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Gson gson = new Gson();
				String message = (String) msg.obj;
				// Gson returns null for a null or empty string, which is why the null branch below
				// still yields an empty list.
				GoodsVo goodsVo = gson.fromJson(message, GoodsVo.class);
				String countGoods = "0";
				if (goodsVo != null) {
					authStatus = goodsVo.getAuthStatus();
					countGoods = goodsVo.getGoodsSourcesCount();
					// 页数有变化，重新赋值
					if (goodsVo.getTotalPageNum() != null) {
						// parseInt throws NumberFormatException if the server sends a non-numeric
						// page count.
						totalPageNum = Integer.parseInt(goodsVo.getTotalPageNum());
					}
					if (goodsVo.getRecommendGoodsSources() != null) {
						goodsList = goodsVo.getRecommendGoodsSources();
					} else {
						goodsList = new ArrayList<Goods>();
					}
				} else {
					goodsList = new ArrayList<Goods>();
				}
				// Runs after totalPageNum is updated so the footer reflects the new count. For
				// example, total 3 with currentPage 1 gives a clickable "more" footer, while
				// currentPage 3 gives the "all loaded" text.
				setState();
				if (currentPage == 1) {
					if (goodsList == null) {
						goodsList = new ArrayList<Goods>();
					}
					// Page 1 replaces the whole list instead of appending, so a pull-to-refresh or
					// filter change drops all earlier pages.
					goodsListAll = goodsList;
				} else {
					goodsListAll.addAll(goodsList);
				}

				// onCreate already builds the adapter, so the else branch is the usual one.
				// setList is still needed because page 1 may have swapped in a new list object.
				if (adapter == null) {
					adapter = new GoodsAdapter(ShowGoodsActivity.this, handler, "推荐");
					adapter.setIsauth(authStatus);
					adapter.setList(goodsListAll);
					goods_list.setAdapter(adapter);
				} else {
					adapter.setIsauth(authStatus);
					adapter.setList(goodsListAll);
					adapter.notifyDataSetChanged();
				}
				// getGoodsSourcesCount may be null, in which case the title is shown without a
				// count.
				if (countGoods != null) {
					title_name.setText("感兴趣的货源（" + countGoods + "）");
				} else {
					title_name.setText("感兴趣的货源");
				}
				/** 如果不存在筛选 并且取出信息大于0条，那么把这次结果存储 */
				if (!isHasTerm && goodsListAll.size() > 0) {
					// 存储上条数据
					DataBufferUtils.writeRecommendGoods(ShowGoodsActivity.this, goodsListAll);
				}
				break;
			case -1:
				closeLoadDialog();
				String result = (String) msg.obj;
				Toast.makeText(ShowGoodsActivity.this, result + "", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				startActivity(new Intent(ShowGoodsActivity.this, LoginActivity.class));
				break;
			case 6:
				// Sent after login or after a car is added, so the list reloads from the first
				// page with the new user state.
				currentPage = 1;
				netData(getUrl() + "&pageNo=" + currentPage + "&accessToken=");
				break;
			case 7:
				// Redraws rows after an item in goodsListAll was changed in place.
				adapter.setList(goodsListAll);
				adapter.notifyDataSetChanged();
				break;
			case 8:
				closeLoadDialog();
				String result1 = (String) msg.obj;
				Toast.makeText(ShowGoodsActivity.this, result1 + "", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 抢单成功
				closeLoadDialog();
				Toast.makeText(ShowGoodsActivity.this, "抢单成功", Toast.LENGTH_SHORT).show();
				// arg1 is the row index, with -1 meaning none. Any other value must lie within
				// goodsListAll, or get throws IndexOutOfBoundsException.
				int position = msg.arg1;
				if (position != -1) {
					goodsListAll.get(position).setIsGrabPublish("0");
					handler.sendMessage(handler.obtainMessage(7));
				}
				adapter.setList(goodsListAll);
				adapter.notifyDataSetChanged();
				break;
			case 9:
				String text = (String) msg.obj;
				Toast.makeText(ShowGoodsActivity.this, text + "", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				showDialog();
				break;
			case 11:
				// 加载中的
				if (msg.arg1 == 0) {
					showLoadDialog();
				}
				if (msg.arg1 == 1) {
					closeLoadDialog();
					String result2 = (String) msg.obj;
					if (result2 != null) {
						Toast.makeText(ShowGoodsActivity.this, result2, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationApplication myApplication = (LocationApplication) getApplication();
		// 记录下创建的Activity
		myApplication.addActivity(this);
		setContentView(R.layout.activity_goods_show);
		// Saved location codes default to empty strings when nothing was stored, and they are sent
		// with every list request.
		SharedPreferences preferences = getSharedPreferences("address", Context.MODE_PRIVATE);
		currentCityCode = preferences.getString("cityCCode", "");
		currentProvinceCode = preferences.getString("cityPCode", "");
		// 注册登录成功的返回
		singleReceiver = new GrabSingleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torrelio.login.back");
		filter.addAction("com.torrelio.car.back");
		filter.addAction("com.torrelio.loot.back");
		filter.addAction("com.torrelio.collect.back");
		filter.addAction("com.torrelio.complain.success");
		// Paired with unregisterReceiver in onDestroy. Registering a second time without
		// unregistering would leak the receiver.
		registerReceiver(singleReceiver, filter);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		goods_list = (ListView) findViewById(R.id.goods_list);
		departure_place = (RelativeLayout) findViewById(R.id.departure_place);
		displace_place = (RelativeLayout) findViewById(R.id.displace_place);
		aim_place = (RelativeLayout) findViewById(R.id.aim_place);
		goods_back = (RelativeLayout) findViewById(R.id.goods_back);
		departure_place_icon = (ImageView) findViewById(R.id.departure_place_icon);
		aim_place_icon = (ImageView) findViewById(R.id.aim_place_icon);
		aim_place_name = (TextView) findViewById(R.id.aim_place_name);
		departure_place_name = (TextView) findViewById(R.id.departure_place_name);
		title_name = (TextView) findViewById(R.id.title_name);
		departure_place.setOnClickListener(this);
		displace_place.setOnClickListener(this);
		aim_place.setOnClickListener(this);
		goods_back.setOnClickListener(this);
		// The cached list is shown at once, so the screen is not empty before the network answers.
		List<Goods> buffers = DataBufferUtils.readRecommendGoods(ShowGoodsActivity.this);
		if (buffers != null) {
			goodsListAll.addAll(buffers);
		}
		adapter = new GoodsAdapter(ShowGoodsActivity.this, handler, "推荐");
		adapter.setList(goodsListAll);
		// Before API 19, ListView requires addFooterView to be called before setAdapter.
		// addFooterView also needs footer_click to exist before setState can touch it.
		addFooterView();
		goods_list.setAdapter(adapter);
		title_name.setText("感兴趣的货源");

		// When not logged in, userId stays empty and the URL carries an empty userId.
		if (NetWorkUtils.isLogin(ShowGoodsActivity.this)) {
			userId = NetWorkUtils.getuserID(ShowGoodsActivity.this);
		}
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Every pull or auto-refresh restarts from page 1, which the handler treats as a
				// full replacement.
				currentPage = 1;
				netData(getUrl() + "&pageNo=" + currentPage + "&accessToken=");
			}
		});
		// Starts the first network load: refurbish calls autoRefresh, which leads to
		// onRefreshBegin.
		refurbish();
		goods_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row has index goodsListAll.size(), so this check ignores clicks on
				// it.
				if (position < goodsListAll.size()) {
					if (NetWorkUtils.isLogin(ShowGoodsActivity.this)) {
						// authStatus comes from the last successful response. It is 0 until one
						// arrives.
						if (authStatus == 2) {
							if (NetWorkUtils.isAvailable(ShowGoodsActivity.this)) {
								// Records a browse with a fire-and-forget request; its result is
								// ignored and it does not delay opening the detail screen.
								String url = "http://www.cargo-board.example:9090/asfp-server/goodsSource/addGoodsSourceBrowses.do?"
										+ "&userId=" + NetWorkUtils.getuserID(ShowGoodsActivity.this) + "&infoId=" + goodsListAll.get(position).getGoodsSourceId() + "&browseTerminal=" + "02" + "&accessToken=";
								DownData.instance().downDataGet(url, new onDownListener() {
									@Override
									public void getValue(boolean flag, String result) {
									}
								});
							}
							// isStruct "0" opens DetailGoods2Activity, and any other value opens
							// DetailGoodsActivity. Both receive the item and its position, and
							// that position comes back in the loot, collect and complain
							// broadcasts.
							if ("0".equals(goodsListAll.get(position).getIsStruct())) {
								Intent detailIntent = new Intent(ShowGoodsActivity.this, DetailGoods2Activity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("info", goodsListAll.get(position));
								bundle.putInt("position", position);
								detailIntent.putExtras(bundle);
								startActivity(detailIntent);
							} else {
								Intent detailIntent = new Intent(ShowGoodsActivity.this, DetailGoodsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("info", goodsListAll.get(position));
								bundle.putInt("position", position);
								detailIntent.putExtras(bundle);
								startActivity(detailIntent);
							}
						} else {
							Toast.makeText(ShowGoodsActivity.this, "实名认证通过后才可查看详细信息", Toast.LENGTH_SHORT).show();
						}

					} else {
						Intent intent = new Intent(ShowGoodsActivity.this, LoginActivity.class);
						// Passes isFinish to LoginActivity. This differs from message 5, which
						// starts login without the extra.
						intent.putExtra("isFinish", true);
						startActivity(intent);
					}
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any loading dialog before the window goes away, then removes the receiver
		// registered in onCreate.
		closeLoadDialog();
		unregisterReceiver(singleReceiver);
	}

	/**
	 * Cancels any request still in flight so an old page cannot land after the filter changes. It
	 * then resets the header so autoRefresh can start again, and the 10 ms post lets the view
	 * settle first.
	 */
	private void refurbish() {
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
		ptrClassicFrameLayout.refreshComplete();
		if (NetWorkUtils.isAvailable(ShowGoodsActivity.this)) {
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			Toast.makeText(ShowGoodsActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置脚标的状态
	 */
	private void setState() {
		// currentPage can be 0 after a failed page-1 request in netData. That case falls to the
		// non-clickable "all loaded" footer.
		if (totalPageNum > currentPage && currentPage != 0) {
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

	/**
	 * 添加脚标
	 */
	private void addFooterView() {
		// Inflates and attaches the footer only once; later calls just reset its visibility and
		// state.
		if (footerView == null) {
			footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					// 如果总页数大于当前页数
					if (totalPageNum > currentPage) {
						currentPage++;
						// 加载下一页数据
						netData(getUrl() + "&pageNo=" + currentPage + "&accessToken=");
					}
				}
			});
			goods_list.addFooterView(footerView);
		}
		footer_click.setVisibility(View.VISIBLE);
		footer_layout.setVisibility(View.GONE);
		setState();

	}

	/**
	 * Builds the base query from userId, the saved location codes and all six filter codes; unset
	 * codes are sent as empty values. Callers append pageNo and accessToken.
	 */
	private String getUrl() {
		return "http://www.cargo-board.example:9090/asfp-server/goodsSource/getRecommendGoodsSources.do?" + "userId=" + userId + "&currentProvinceCode=" + currentProvinceCode + "&currentCityCode="
				+ currentCityCode + "&fromPCode=" + fromPCode + "&toPCode=" + toPCode + "&fromCCode=" + fromCCode + "&toCCode=" + toCCode + "&fromTCode=" + fromTCode + "&toTCode=" + toTCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_back:
			finish();
			break;
		case R.id.departure_place:
			departure_place_icon.setImageResource(R.drawable.select_city_c);
			openPopupWindow(true, departure_place_name);
			break;
		case R.id.displace_place:
			String aimStr = aim_place_name.getText() + "";
			String depStr = departure_place_name.getText() + "";
			// Swaps only when at least one side shows a chosen city, not its placeholder. For
			// example, departure set and destination on its placeholder: the codes swap, departure
			// shows the departure placeholder and destination shows the old departure name.
			if (!"目的地".equals(aimStr) || !"出发地".equals(depStr)) {
				// 进行城市替换
				String strT = fromPCode;
				fromPCode = toPCode;
				toPCode = strT;
				strT = fromCCode;
				fromCCode = toCCode;
				toCCode = strT;
				strT = fromTCode;
				fromTCode = toTCode;
				toTCode = strT;
				// The BackCity objects are swapped too, so each popup later opens on the selection
				// now shown on its side.
				BackCity backCity = fromBackCity;
				fromBackCity = toBackCity;
				toBackCity = backCity;
				if ("目的地".equals(aimStr)) {
					aimStr = "出发地";
				}
				if ("出发地".equals(depStr)) {
					depStr = "目的地";
				}
				departure_place_name.setText(aimStr);
				aim_place_name.setText(depStr);
				isHasTerm = true;
				refurbish();
			}
			break;
		case R.id.aim_place:
			aim_place_icon.setImageResource(R.drawable.select_city_c);
			openPopupWindow(false, aim_place_name);
			break;
		default:
			break;
		}
	}

	/**
	 * On success the raw JSON goes to message 1 so parsing and list updates happen in the handler.
	 * On failure currentPage is decremented even on page 1, giving 0, which setState shows as no
	 * more pages.
	 */
	private void netData(String url) {
		if (NetWorkUtils.isAvailable(ShowGoodsActivity.this)) {
			requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {

				@Override
				public void getValue(boolean flag, String result) {
					if (flag) {
						handler.sendMessage(handler.obtainMessage(1, result));
					} else {
						if (!"".equals(result)) {
							Toast.makeText(ShowGoodsActivity.this, result + "", Toast.LENGTH_SHORT).show();
						}
						// 页数由增加测在减，保持页数不变
						currentPage--;
						setState();
						closeLoadDialog();
					}
					ptrClassicFrameLayout.refreshComplete();
				}
			});
		} else {
			Toast.makeText(ShowGoodsActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			// Offline, the page is stepped back only above 1, so a failed page 1 stays at 1 here.
			if (currentPage > 1) {
				currentPage--;
			}
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	/**
	 * 弹窗
	 * 
	 * @param flag true 为出发地，false 为目的地
	 * @param view 弹窗依附的控件
	 */
	private void openPopupWindow(final boolean flag, TextView view) {
		int[] location = new int[2];
		// The label's window position plus its height gives the popup's top offset, so the popup
		// sits just below the label.
		view.getLocationInWindow(location);
		int height = location[1] + view.getHeight();
		BackCity currentCity;
		if (flag) {
			currentCity = fromBackCity;
		} else {
			currentCity = toBackCity;
		}
		// The current BackCity is passed in as the starting selection for the popup.
		CityPopupWindow popupWindow = CityPopupWindow.instance(this).showAllWindow(height, currentCity, new CityPopupWindow.onBackCityListener() {
			@Override
			public void setCityInfo(BackCity backCity) {
				if (flag) {
					// 出发地
					if (backCity != null) {
						// The most specific non-empty name wins. With a third-level name, all
						// three codes are kept; with only a second-level name, the third code is
						// cleared; with only a first-level name, the second and third are cleared.
						// If there is none, or backCity is null, the side resets to its
						// placeholder label with empty codes.
						if (backCity.getCityName3() != null && !"".equals(backCity.getCityName3())) {
							fromName = backCity.getCityName3();
							fromPCode = backCity.getCityCode1();
							fromCCode = backCity.getCityCode2();
							fromTCode = backCity.getCityCode3();
						} else if (backCity.getCityName2() != null && !"".equals(backCity.getCityName2())) {
							fromName = backCity.getCityName2();
							fromPCode = backCity.getCityCode1();
							fromCCode = backCity.getCityCode2();
							fromTCode = "";
						} else if (backCity.getCityName1() != null && !"".equals(backCity.getCityName1())) {
							fromName = backCity.getCityName1();
							fromPCode = backCity.getCityCode1();
							fromCCode = "";
							fromTCode = "";
						} else {
							fromName = "出发地";
							fromPCode = "";
							fromCCode = "";
							fromTCode = "";
						}
					} else {
						fromName = "出发地";
						fromPCode = "";
						fromCCode = "";
						fromTCode = "";
					}
					departure_place_name.setText(fromName);
					// Only the codes are stored back into fromBackCity, so the next popup for this
					// side starts from this selection.
					fromBackCity.setCityCode1(fromPCode);
					fromBackCity.setCityCode2(fromCCode);
					fromBackCity.setCityCode3(fromTCode);

				} else {
					// 目的地
					if (backCity != null) {
						if (backCity.getCityName3() != null && !"".equals(backCity.getCityName3())) {
							toName = backCity.getCityName3();
							toPCode = backCity.getCityCode1();
							toCCode = backCity.getCityCode2();
							toTCode = backCity.getCityCode3();

						} else if (backCity.getCityName2() != null && !"".equals(backCity.getCityName2())) {
							toName = backCity.getCityName2();
							toPCode = backCity.getCityCode1();
							toCCode = backCity.getCityCode2();
							toTCode = "";
						} else if (backCity.getCityName1() != null && !"".equals(backCity.getCityName1())) {
							toName = backCity.getCityName1();
							toPCode = backCity.getCityCode1();
							toCCode = "";
							toTCode = "";
						} else {
							toName = "目的地";
							toPCode = "";
							toCCode = "";
							toTCode = "";
						}
					} else {
						toName = "目的地";
						toPCode = "";
						toCCode = "";
						toTCode = "";
					}
					aim_place_name.setText(toName);
					toBackCity.setCityCode1(toPCode);
					toBackCity.setCityCode2(toCCode);
					toBackCity.setCityCode3(toTCode);
				}
				// Any callback, even one that resets a side to its placeholder, marks the list as
				// filtered and reloads it.
				isHasTerm = true;
				refurbish();
			}
		});
		// On dismiss, the window alpha and both arrow icons are restored.
		popupWindow.setOnDismissListener(new poponDismissListener());
		popupWindow.showAsDropDown(view);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Resets the alpha to 1 and sets both icons back to black, whichever side had opened
			// the popup.
			LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			departure_place_icon.setImageResource(R.drawable.select_city_black);
			aim_place_icon.setImageResource(R.drawable.select_city_black);
		}
	}

	/**
	 * 显示弹窗
	 */
	private void showDialog() {
		// Dims the activity to 0.8 alpha while the add-car prompt is shown; DialogDismissListener
		// restores it to 1 on any dismissal.
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		TextView tv_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView dialog_cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		tv_message.setText("亲，抱歉，\n请先添加车辆再抢单！");
		dialog_confirm.setText("确定");
		dialog_cancal.setText("取消");
		// A new dialog is built on each call, with its confirm button opening AddCarActivity
		// before dismissing.
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogDismissListener());
		dialog_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowGoodsActivity.this, AddCarActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog_cancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	class DialogDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	}

	/*********************************************** 登录,添加车辆,抢单,收藏,投诉的广播接收 ************************************************************/
	public class GrabSingleReceiver extends BroadcastReceiver {
		/**
		 * Actions are tested one by one, and the extras carry the row index passed to the detail
		 * screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.torrelio.login.back".equals(intent.getAction())) {
				// userId is read again after login, then page 1 is reloaded through message 6.
				userId = NetWorkUtils.getuserID(ShowGoodsActivity.this);
				handler.sendMessage(handler.obtainMessage(6));
			}
			if ("com.torrelio.car.back".equals(intent.getAction())) {
				handler.sendMessage(handler.obtainMessage(6));
			}
			if ("com.torrelio.loot.back".equals(intent.getAction())) {
				// The default of -1 makes a missing position fall outside the range check, so
				// nothing is changed.
				int position = intent.getIntExtra("position", -1);
				if (position >= 0 && position < goodsListAll.size()) {
					goodsListAll.get(position).setIsGrabPublish("0");
					handler.sendMessage(handler.obtainMessage(7));
				}
			}
			if ("com.torrelio.collect.back".equals(intent.getAction())) {
				// Here the default is 0, so a missing position updates the first row. This branch
				// only changes the item, and the row shows it on the next adapter redraw.
				int position = intent.getIntExtra("position", 0);
				String favoriteId = intent.getStringExtra("favoriteId");
				if (position < 0 || position >= goodsListAll.size()) {
					return;
				}
				// A null or empty favoriteId is stored as "0".
				if (favoriteId != null && !"".equals(favoriteId)) {
					goodsListAll.get(position).setFavoriteId(favoriteId);
				} else {
					goodsListAll.get(position).setFavoriteId("0");
				}
			}
			if ("com.torrelio.complain.success".equals(intent.getAction())) {// 投诉成功的回调
				int position = intent.getIntExtra("position", -1);
				if (position >= 0 && position < goodsListAll.size()) {
					Goods goods = goodsListAll.get(position);
					goods.setIsComplain("1");
					goodsListAll.set(position, goods);
					adapter.setList(goodsListAll);
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * 关闭等待动画
	 */
	private void closeLoadDialog() {
		// loadDialog is null until showLoadDialog first runs.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * 显示等待动画
	 */
	private void showLoadDialog() {
		// Creates a fresh dialog each time and keeps only the newest in loadDialog, which is the
		// one closeLoadDialog dismisses.
		loadDialog = new LoadDialog(ShowGoodsActivity.this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The first back press cancels the pending request and stops the refresh header.
				// It returns false so the dialog's normal back handling dismisses it; every other
				// key, including repeated back events, is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					// 取消网络请求
					if (requestHandle != null) {
						requestHandle.cancel(true);
					}
					ptrClassicFrameLayout.refreshComplete();
					return false;
				} else {
					return true;
				}
			}
		});
		loadDialog.show();
	}
}
