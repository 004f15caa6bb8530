/*
 * Shows the waybills the user has grabbed in a pull-to-refresh list, starting from cached rows and
 * then loading server pages. Each onResume calls refurbish, which cancels any pending request and
 * starts an automatic pull. The pull resets currentPage to 1 and calls netData, and the footer
 * button requests the next page. handler parses each successful response, replaces or appends to
 * myWayBillListAll, updates the adapter and writes the cache. setState keeps the footer text and
 * clickability in step with currentPage and totalPageNum.
 */
package com.torrelio.asfp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.R;
import com.torrelio.asfp.WayBillMyActivity;
import com.torrelio.asfp.WayBillMyCompanyActivity;
import com.torrelio.asfp.adapter.WaybillMyAdapter;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.MyWayBill;
import com.torrelio.asfp.vo.MyWayBillVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class WaybiMy_fragment extends Fragment {

	private Context context;
	private PtrClassicFrameLayout ptrClassicFrameLayout;

	private ListView pullListView;
	/**
	 * Rows of the most recent page only, before they are merged into myWayBillListAll.
	 */
	private List<MyWayBill> myWayBillList;
	private WaybillMyAdapter adapter;

	private String userId;
	/**
	 * All rows shown and handed to the adapter. On a page-1 result this reference is replaced, not
	 * cleared.
	 */
	private List<MyWayBill> myWayBillListAll = new ArrayList<MyWayBill>();

	/**
	 * Page of the last request. Failures decrement it, so a failed page-1 pull leaves it at 0.
	 */
	private int currentPage = 1;
	private int totalPageNum = 1;

	private View footerView;

	private TextView footer_click;

	private RelativeLayout footer_layout;

	/**
	 * Kept so refurbish can cancel the previous request before a new pull begins.
	 */
	private RequestHandle requestHandle;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_waybi_my, container,
				false);

		context = getActivity();

		ptrClassicFrameLayout = (PtrClassicFrameLayout) view
				.findViewById(R.id.ptrClassicFrameLayout);

		pullListView = (ListView) view.findViewById(R.id.waybi_my_list);
		// Forces addFooterView to build a footer for this newly inflated ListView instead of
		// keeping the one from an earlier view.
		footerView = null;//新视图的列表需重新加页脚

		List<MyWayBill> list = DataBufferUtils.readMyWayBill(context);
		if (list != null) {
			myWayBillListAll.clear();
			myWayBillListAll.addAll(list);
		}

		adapter = new WaybillMyAdapter(context, handler);
		// The footer is added before setAdapter, as older ListView versions require.
		addFooterView();
		adapter.setList(myWayBillListAll);
		pullListView.setAdapter(adapter);

		userId = NetWorkUtils.getuserID(context);

		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull always asks for page 1, which the handler treats as a replacement of the
				// whole list.
				currentPage = 1;

				netData("http://www.freight-host.example:9090/freight-server/"
						+ "order/transport/myGrabWaybill.do?userId="
						+ userId
						+ "&pageNo="
						+ currentPage
						+ "&accessToken=");

			}
		});

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row's position equals the list size, so this check keeps footer
				// clicks from opening a waybill.
				if (position < myWayBillListAll.size()) {
					MyWayBill waybill = myWayBillListAll.get(position);
					// An isStruct of "1" opens WayBillMyActivity under the extra "my". Anything
					// else, null included, opens WayBillMyCompanyActivity under "my_company".
					if ("1".equals(waybill.getIsStruct())) {
						Intent intent = new Intent(context,
								WayBillMyActivity.class);
						intent.putExtra("my", waybill);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								WayBillMyCompanyActivity.class);
						intent.putExtra("my_company", waybill);
						context.startActivity(intent);
					}
				}
			}
		});

		return view;
	}
	/**
	 * Reloading here rather than in onCreateView means that every return to this fragment fetches
	 * page 1 again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refurbish();
	}

	/**
	 * Cancels any request in flight, closes the header, and 10 ms later calls autoRefresh, which
	 * runs onRefreshBegin. When offline it only shows a toast, so the cached rows stay visible.
	 */
	private void refurbish() {
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
		ptrClassicFrameLayout.refreshComplete();

		if (NetWorkUtils.isAvailable(context)) {
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			Toast.makeText(context, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	private void setState() {

		// For example, with totalPageNum 4: currentPage 2 shows the clickable load-more text,
		// while 4 or 0 shows the non-clickable all-loaded text.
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

	private void addFooterView() {
		if (footerView == null) {
			footerView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView
					.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView
					.findViewById(R.id.footer_layout);

			footer_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// footer_layout replaces the text while the page loads. setState or the
					// offline branch of netData swaps them back.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					// Once the last page is reached the click sends nothing, and the footer stays
					// swapped until the next setState.
					if (totalPageNum > currentPage) {
						currentPage++;
						netData("http://www.freight-host.example:9090/freight-server/"
								+ "order/transport/myGrabWaybill.do?userId="
								+ userId + "&pageNo=" + currentPage
								+ "&accessToken=");

					}

				}
			});
			pullListView.addFooterView(footerView);
		}

		footer_click.setVisibility(View.VISIBLE);
		footer_layout.setVisibility(View.GONE);
		setState();

	}

	/**
	 * Requests one page asynchronously. On success the raw body is passed to handler as message 1;
	 * on failure, or with no network, the page number is stepped back and the header is closed.
	 */
	private void netData(String url) {

		if (NetWorkUtils.isAvailable(context)) {
			requestHandle = DownData.instance().downDataGet(url,
					new DownData.onDownListener() {

						@Override
						public void getValue(boolean isSuccess, String value) {
							if (isSuccess) {

								handler.sendMessage(handler.obtainMessage(1,
										value));
							} else {
								// The failure message is shown only when it is not empty.
								if (!"".equals(value)) {

									Toast.makeText(
											context,
											value + "",
											Toast.LENGTH_SHORT).show();

								}
								// 加载失败，回退页码
								currentPage--;
								// With the page rolled back, setState redraws the footer. A failed
								// page 3 returns to 2 and load-more, while a failed page 1 reaches
								// 0 and the all-loaded text.
								setState();

							}
							// Called after both outcomes so the refresh header never stays open.
							ptrClassicFrameLayout.refreshComplete();

						}
					});

		} else {

			Toast.makeText(context, "网络异常,请稍后重试", Toast.LENGTH_SHORT)
					.show();
			// Mirrors the failed-request rollback, but sets the footer views directly instead of
			// calling setState.
			currentPage--;
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();

		}

	}

	/**
	 * Bound to the Looper of the creating thread, so list and adapter changes run there. The
	 * adapter also receives this handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 获取数据
			case 1:

				Gson gson = new Gson();
				String goodsValue = (String) msg.obj;

				MyWayBillVo myWayBillVo = gson.fromJson(goodsValue,
						MyWayBillVo.class);
				if (myWayBillVo != null) {
					if (myWayBillVo.getTotalPageNum() != null) {
						// Parses the page-count string, which throws NumberFormatException if it
						// is not numeric.
						totalPageNum = Integer.parseInt(myWayBillVo
								.getTotalPageNum());
					}
					// Unlike the finished-waybill list, an empty page here shows no toast; a null
					// list simply becomes empty.
					if (myWayBillVo.getWaybills() != null) {
						myWayBillList = myWayBillVo.getWaybills();
					} else {
						myWayBillList = new ArrayList<MyWayBill>();
					}
				} else {
					myWayBillList = new ArrayList<MyWayBill>();
				}
				setState();

				if (currentPage == 1) {
					if (myWayBillList == null) {
						myWayBillList = new ArrayList<MyWayBill>();
					}
					// Page 1 results replace the cached rows entirely, while later pages are
					// appended below.
					myWayBillListAll = myWayBillList;
				} else {
					myWayBillListAll.addAll(myWayBillList);
				}

				if (adapter == null) {
					adapter = new WaybillMyAdapter(context, handler);
					adapter.setList(myWayBillListAll);
					pullListView.setAdapter(adapter);
				} else {
					adapter.setList(myWayBillListAll);
					adapter.notifyDataSetChanged();
				}
				// Only non-empty lists are written, so an empty server result leaves the previous
				// cache on disk.
				if (myWayBillListAll.size() > 0) {
					DataBufferUtils.writeMyWayBill(context, myWayBillListAll);
				}

				break;

			}
		}

	};

}
