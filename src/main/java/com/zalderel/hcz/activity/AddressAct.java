/*
 * Lists the member's addresses in one of two modes, chosen by the "from" extra. When it is true, a
 * tapped row is made the default address on the server; otherwise the tap copies the address into
 * static fields of ConfirmOrderAct and closes. The list reloads in every onResume, including after
 * returning from EditAddressAct, and the replies for loading, setting the default and deleting all
 * arrive through response, keyed by action tag. Deleting takes two steps: showDeleteConfirm stores
 * the id and opens the prompt, then the confirm button sends the delete request with that id.
 */
package com.zalderel.hcz.activity;

import app.api.AddressApi;
import app.api.DefaultAddressApi;

import app.common.AppUtils;
import app.common.JsonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.AddressAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.AddressBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AddressAct extends BaseAct implements View.OnClickListener, AddressAdapter.PositionCallback {
	/**
	 * True when the screen was opened with "from" set to true; passed to the adapter and forwarded
	 * to EditAddressAct.
	 */
	public boolean fromMenu;
	private ImageButton backButton;
	private TextView titleText;
	private Button addButton;
	private ListView addressList;
	private AddressAdapter addressAdapter;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * In selection mode this holds at most one position: it is cleared before each add and again
	 * after a delete rebuilds the list.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	public static final String FROM_EXTRA = "from";
	private Button cancelOrderButton;
	private Button confirmButton;
	private View deleteTipView;
	private TextView deleteTipText;
	private LinearLayout emptyLayout;
	/**
	 * Address id kept between showDeleteConfirm and the confirm tap that deletes it.
	 */
	private String selectedAddressId;
	private AddressAct instance;
	/**
	 * onResume replaces it with a new instance whenever it is already set; the requests themselves
	 * go through static AddressApi methods.
	 */
	private AddressApi addressRequester;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_act);

		// findViewById
		initViews();
		addressList = (ListView) findViewById(R.id.lv_address);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_address);
		emptyLayout.setVisibility(View.GONE);

		instance = this;
		fromMenu = getIntent().getBooleanExtra(FROM_EXTRA, false);

		addressAdapter = new AddressAdapter(instance, fromMenu);
		// 设置地址列表适配器
		addressList.setAdapter(addressAdapter);

		// ########################################################################
		// 添加事件监听
		// 点击addressList列表项时执行
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 根据点击项组装地址信息
				AddressBean rowBean = (AddressBean) parent.getAdapter().getItem(position);

				SelectedAddress selectedAddress = new SelectedAddress();
				selectedAddress.address = rowBean;
				selectedAddress.position = position;
				// The label joins the area names with no separator and then appends the street
				// address, e.g. ["A", "B", "C"] plus "D 1" gives "ABCD 1".
				selectedAddress.label = TextUtils.join("", rowBean.getAreaNames()) + rowBean.getAddr();

				addressList.setTag(selectedAddress);

				if (fromMenu) {
					setDefaultAddress(selectedAddress.address);
				} else {
					selectedPositions.clear();
					selectedPositions.add(selectedAddress.position);
					addressAdapter.refresh();

					// The selection is handed back through static fields on ConfirmOrderAct rather
					// than a result intent. Area ids are read at indexes 0, 1 and 2 as province,
					// city and county, so the address needs at least three ids.
					ConfirmOrderAct.consigneeInfo = selectedAddress.address.getName() + " " + selectedAddress.address.getMobile();

					ConfirmOrderAct.fullAddress = selectedAddress.label;
					ConfirmOrderAct.provinceId = selectedAddress.address.getAreaBk_ids().get(0);
					ConfirmOrderAct.cityId = selectedAddress.address.getAreaBk_ids().get(1);
					ConfirmOrderAct.countryId = selectedAddress.address.getAreaBk_ids().get(2);
					// The chosen address id is stored in UserSession.selectedAddressId before closing.
					UserSession.getInstance().selectedAddressId = selectedAddress.address.getAddr_id();
					finish();
				}

			}
		};

		addressList.setOnItemClickListener(itemClickListener);
		addressList.setEnabled(true);

		// 加载等待框
		setupActivity(true);

		addressRequester = new AddressApi();
	}

	/**
	 * Holder for the tapped row: its list position, its bean and the label built in the click
	 * listener.
	 */
	class SelectedAddress {
		public int position;
		public AddressBean address;
		public String label;
	}

	/**
	 * 显示删除地址确认提示
	 * 
	 * @param addrId
	 *            地址ID
	 */
	public void showDeleteConfirm(String addrId) {
		// 显示弹窗提示
		showDialogView(deleteTipView.getId());

		// 保存地址ID,为执行删除做准备
		selectedAddressId = addrId;
	}

	private void initViews() {
		// backButton
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_head_title);
		titleText.setText("收货地址");

		addButton = (Button) findViewById(R.id.tv_right_button);
		addButton.setVisibility(View.VISIBLE);// 显示添加按钮
		addButton.setText("新建地址");
		addButton.setOnClickListener(this);

		// 初始化弹出框
		deleteTipView = View.inflate(this, R.layout.goods_browsing_history_cancel_tip, null);
		// Registers the delete prompt with BaseAct so showDeleteConfirm can open it by id.
		addDialogView(deleteTipView);
		deleteTipText = (TextView) findViewById(R.id.tv_title);
		deleteTipText.setText("您确定要删除该地址吗？");
		cancelOrderButton = (Button) findViewById(R.id.bt_cancel_order);
		cancelOrderButton.setText("暂不删除");
		cancelOrderButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (addressRequester != null) {
			addressRequester = new AddressApi();
		}
		// Reloads on every resume so that changes made on the edit screen show up.
		resetState();
		loadAddresses();
	}

	@SuppressWarnings("unchecked")
	private void loadAddresses() {

		// Without a logged-in user the screen opens login and closes itself instead of loading.
		if (getUserInfo() == null) { // 尚未登录
			// 跳转到登录界面
			AppUtils.startLoginActivity(AddressAct.this);
			finish();
		} else { // 已经登录
			// 显示加载框
			showLoading();

			LinkedHashMap<String, String> queryParam = new LinkedHashMap<String, String>();
			queryParam.put("member_id", getUserInfo().getMember_id());

			requestTags.add("address_info");
			// AddressApi takes a static callback, so it is pointed at this activity just before
			// each request.
			AddressApi.setCallback(this);
			AddressApi.fetchAddressList(queryParam, "address_info");
		}
	}

	/**
	 * 设置默认地址
	 */
	public void setDefaultAddress(AddressBean addressBean) {
		// 请求服务器设置默认地址
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		// The member id comes straight from UserSession rather than from getUserInfo.
		paramMap.put("member_id", UserSession.getInstance().getUserInfo().getMember_id());
		paramMap.put("addr_id", addressBean.getAddr_id());

		DefaultAddressApi.setCallback(this);
		DefaultAddressApi.loadDefaultAddress(paramMap, "set_default_address");
	}

	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if ("set_default_address".equals(msg.action)) {
			String message = msg.message;
			int res = JsonUtils.getInt(message, "flag");
			// A flag other than 1 returns quietly, before the empty-view check. On success the
			// whole list is fetched again so the new default shows.
			if (res != 1) {
				return;
			}

			showToast("已设置为默认地址", true);
			loadAddresses();
		}
		if ("delete_address".equals(msg.action)) {
			String message = msg.message;
			int res = JsonUtils.getInt(message, "flag");
			if (res != 1) {
				showToast(msg.getMessage(), false);
				return;
			}

			// The delete reply carries the remaining addresses as JSON in "msg", so the list is
			// rebuilt from it without a new fetch. An empty "msg" returns without the toast.
			String dataStr = JsonUtils.getString(message, "msg");
			if (TextUtils.isEmpty(dataStr)) {
				return;
			}
			refreshAddressList(dataStr);

			showToast("成功删除地址", true);
		} else if ("address_info".equals(msg.action) && "1".equals(msg.code)) {
			List<AddressBean> addresses = (List<AddressBean>) msg.data;
			// A null or empty list leaves the adapter untouched, so earlier entries stay; only
			// refreshAddressList clears them.
			if (addresses != null && addresses.size() > 0) {
				addressAdapter.setAddresses(addresses);

				addressAdapter.notifyDataSetChanged();
			}
		}
		// Runs after every reply that does not return early, switching the empty placeholder on
		// the adapter's count.
		if (addressAdapter.getCount() <= 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void refreshAddressList(String data) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<AddressBean>>() {
		}.getType();

		// The TypeToken keeps the generic element type so Gson builds AddressBean entries. A null
		// or empty result clears the adapter.
		ArrayList<AddressBean> addrBeanList = gson.fromJson(data, type);

		// 设置适配器
		if (addrBeanList != null && addrBeanList.size() > 0) {
			addressAdapter.setAddresses(addrBeanList);
		} else {
			addressAdapter.clearAddresses();
		}

		// 清空选择状态
		selectedPositions.clear();
		addressAdapter.notifyDataSetChanged();
	}

	/**
	 * 执行删除地址
	 */
	private void deleteAddress(String aid) {
		// 请求服务器删除地址
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("member_id", UserSession.getInstance().getUserInfo().getMember_id());
		paramMap.put("addr_id", aid);

		AddressApi.setCallback(this);
		AddressApi.deleteAddress(paramMap, "delete_address");
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.bt_cancel_order:
			dismissDialogView();
			break;
		case R.id.bt_confirm:
			// 关闭弹框
			dismissDialogView();
			// 执行删除
			deleteAddress(selectedAddressId);
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_right_button:
			Intent intent = new Intent(this, EditAddressAct.class);
			// Passes the menu mode on to the edit screen.
			intent.putExtra(FROM_EXTRA, fromMenu);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPosition(int count) {
		if (addressAdapter.getCount() <= 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
}
