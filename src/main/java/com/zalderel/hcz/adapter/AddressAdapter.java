/*
 * Backs the address list screen: each row shows contact, phone and an address made of the area
 * names plus the detail line, with a check image on rows counted as selected. getView marks a row
 * selected in two cases: it is the default address and the screen came from address management, or
 * its id matches UserSession.selectedAddressId. In the second case it also writes that row's
 * contact and address into ConfirmOrderAct's static fields. Edit and delete buttons route to
 * onClick, which opens EditAddressAct or asks the activity to confirm deletion. As the AddressApi
 * callback, response refetches the list after a successful set-default result and replaces the
 * rows when a list arrives.
 */
package com.zalderel.hcz.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.api.AddressApi;
import app.common.JsonUtils;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.AddressAct;
import com.zalderel.hcz.activity.ConfirmOrderAct;
import com.zalderel.hcz.activity.EditAddressAct;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.AddressBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理适配器
 */
public class AddressAdapter extends BaseAdapter implements View.OnClickListener, ResponseListener {

	/**
	 * 上下文
	 */
	private AddressAct activity;
	/**
	 * 地址集合
	 */
	private List<AddressBean> addresses = new ArrayList<AddressBean>();
	// 是否由哪一个页面跳转过来的，true：从地址管理页面跳转过来的；false：从确认订单页面
	// 跳转过来的
	private boolean fromFlag;

	/**
	 * Positions whose check button shows the selected image. getView appends to this on every
	 * qualifying bind, so a position can appear more than once. Only setAddresses and response
	 * empty it.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();

	/**
	 * fromFlag picks the row labels and whether the default address counts as selected; it is
	 * fixed for the adapter's life.
	 */
	public AddressAdapter(AddressAct activity, boolean fromFlag) {
		super();
		this.activity = activity;
		this.fromFlag = fromFlag;
	}

	/**
	 * Copies the given elements into the adapter's own list and drops every selected position, but
	 * does not redraw, so call refresh afterwards. A null list makes addAll throw.
	 */
	public void setAddresses(List<AddressBean> addresses) {
		selectedPositions.clear();
		this.addresses.clear();
		this.addresses.addAll(addresses);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Leaves selectedPositions and the rows on screen unchanged until refresh or setAddresses is
	 * called.
	 */
	public void clearAddresses() {
		addresses.clear();
	}

	public int getCount() {
		return addresses.size();
	}

	public Object getItem(int position) {
		return addresses.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder = null;

		AddressBean item = addresses.get(position);
		// 获取的地址信息
		String[] addrs = item.getAreaNames();
		// Area names are joined with no separator, e.g. {"A", "B", "C"} gives "ABC". If
		// getAreaNames returns null, the NullPointerException is swallowed and only the detail
		// address is shown.
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < addrs.length; i++) {
				sb.append(addrs[i].toString());
			}
		} catch (Exception e) {
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.address_item, parent, false);
			holder = new AddressViewHolder();
			holder.setView(convertView);
			convertView.setTag(holder);
		}
		// Read back from the tag on both paths, so a recycled row reuses the child views found in
		// setView.
		holder = (AddressViewHolder) convertView.getTag();
		// 给每一个item的View设置一个数据
		AddressItemTag itemTag = new AddressItemTag();
		itemTag.address = item;
		itemTag.position = position;
		// 加入省市区和详细地址字符串
		itemTag.fullAddress = sb.toString() + item.getAddr();
		holder.checkButton.setVisibility(View.VISIBLE);
		String defaultAddress = item.getDef_addr();
		// defaultAddress 为1时是默认地址
		if ("1".equals(defaultAddress)) {
			// Coming from address management, the default row is checked and labelled as default.
			// Coming from the order screen, it keeps the select label and shows the hint text
			// instead.
			if (fromFlag) {
				selectedPositions.add(position);
				// 说明是从地址管理页面跳转过来的
				holder.defaultText.setTextColor(activity.getResources()
						.getColor(R.color.c_2f2f2f));
				holder.defaultHintText.setVisibility(View.GONE);
				holder.defaultText.setText(activity.getString(R.string.default_address));
			} else {
				holder.defaultText.setTextColor(activity.getResources()
						.getColor(R.color.c_999999));
				holder.defaultHintText.setVisibility(View.VISIBLE);
				holder.defaultText.setText(activity.getString(R.string.select));
				
			}
		} else {
			holder.defaultHintText.setVisibility(View.GONE);
			holder.defaultText.setTextColor(activity.getResources().getColor(
					R.color.c_999999));
			if (fromFlag) {
				holder.defaultText.setText(activity.getString(R.string.set_default_address));
			} else {
				holder.defaultText.setText(activity.getString(R.string.select));
			}
		}
		// 回调给确认订单页返回当前地址
		if (!TextUtils.isEmpty(UserSession.getInstance().selectedAddressId)
				&& UserSession.getInstance().selectedAddressId.equals(item.getAddr_id())) {
			selectedPositions.add(position);
			ConfirmOrderAct.consigneeInfo = itemTag.address.getName() + " " + itemTag.address.getMobile();
			ConfirmOrderAct.fullAddress = itemTag.fullAddress;
			UserSession.getInstance().selectedAddressId = itemTag.address.getAddr_id();
		}

		// The image is set on both branches because a recycled view may still show the other
		// state.
		if (selectedPositions.contains(position)) {
			holder.checkButton.setImageResource(R.drawable.address_yes);
		} else {
			holder.checkButton.setImageResource(R.drawable.address_no);
		}

		holder.editButton.setOnClickListener(this);
		holder.editButton.setTag(itemTag);

		holder.deleteButton.setOnClickListener(this);
		holder.deleteButton.setTag(itemTag);

		holder.nameText.setText(item.getName());
		holder.phoneText.setText(item.getMobile());
		holder.addressText.setText(sb.toString() + item.getAddr());

		return convertView;
	}

	/**
	 * Both buttons carry an AddressItemTag, so the tag is read before dispatching on the view id;
	 * clicks on views with other ids do nothing.
	 */
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		Intent editAddressIntent = null;
		AddressItemTag addressItemTag = (AddressItemTag) v.getTag();
		switch (v.getId()) {
		// 编辑地址
		case R.id.ib_edit:
			editAddressIntent = new Intent(activity, EditAddressAct.class);
			editAddressIntent.putExtra("from", fromFlag);
			fillIntentExtras(addressItemTag, editAddressIntent);
			activity.startActivity(editAddressIntent);
			break;
		// 删除地址
		case R.id.ib_delete:
			// 被删除的地址需在确定订单页面移除
			if (TextUtils.equals(UserSession.getInstance().selectedAddressId, addressItemTag.address.getAddr_id())) {
				ConfirmOrderAct.consigneeInfo = null;
				ConfirmOrderAct.fullAddress = null;
				UserSession.getInstance().selectedAddressId = null;
			}
			if (addressItemTag.address != null) {
				activity.showDeleteConfirm(addressItemTag.address.getAddr_id());
			}
			break;
		}
	}

	/**
	 * 将用户的地址信息作为intent的extra添加
	 * 
	 * @param itemTag
	 *            AddressItemTag：包括用户的地址信息
	 * @param intent
	 *            启动的消息通知
	 */
	private void fillIntentExtras(AddressItemTag itemTag, Intent intent) {
		// 姓名
		intent.putExtra("name", itemTag.address.getName());
		// 联系电话
		intent.putExtra("cellphone", itemTag.address.getMobile());
		// 地址id
		intent.putExtra("addr_id", itemTag.address.getAddr_id());
		intent.putExtra("area", itemTag.address.getArea());
		// 固定电话
		intent.putExtra("landline", itemTag.address.getTel());
		// 是否默认地址
		intent.putExtra("is_default", itemTag.address.getDef_addr());
		// 所在地址地区名称
		String[] addrs = itemTag.address.getAreaNames();
		// Same join as in getView but without the try, so a null area-name array throws here.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < addrs.length; i++) {
			sb.append(addrs[i]);
		}
		intent.putExtra("location", sb.toString());
		// 收货地址
		intent.putExtra("address", itemTag.address.getAddr());
		// The area id list must hold at least three entries; indexes 0, 1 and 2 fill the three
		// area id extras in turn.
		intent.putExtra("pvcId", itemTag.address.getAreaBk_ids().get(0));
		intent.putExtra("localId", itemTag.address.getAreaBk_ids().get(1));
		intent.putExtra("countryId ", itemTag.address.getAreaBk_ids().get(2));
	}

	/**
	 * 地址条目背面的tag
	 * 
	 */
	class AddressItemTag {
		public AddressBean address;
		public int position;
		/**
		 * Area names followed by the detail address, the same text shown in the row.
		 */
		public String fullAddress;
	}

	/***
	 * 地址条目的viewholder类
	 * 
	 * 
	 */
	class AddressViewHolder {
		public ImageButton checkButton;
		public TextView defaultHintText;
		public TextView defaultText;
		public ImageButton editButton;
		public ImageButton deleteButton;
		public TextView nameText;
		public TextView phoneText;
		public TextView addressText;
		public Integer position;

		/**
		 * Runs once per inflated row; the views found here are then reused through the tag.
		 */
		public void setView(View view) {
			checkButton = (ImageButton) view.findViewById(R.id.ib_isdefault);
			defaultText = (TextView) view.findViewById(R.id.tv_default);
			defaultHintText = (TextView) view.findViewById(R.id.tv_txt_default);
			editButton = (ImageButton) view.findViewById(R.id.ib_edit);
			deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
			nameText = (TextView) view
					.findViewById(R.id.tv_name_item_address);
			phoneText = (TextView) view
					.findViewById(R.id.tv_phone_item_address);
			addressText = (TextView) view
					.findViewById(R.id.tv_item_address);
		}
	}

	/**
	 * 处理设置默认地址与获取地址列表的返回结果
	 */
	@Override
	public void response(ResponseMessage responseMessage) {
		// The loading indicator is dismissed for every response, whatever its action.
		activity.dismissLoading();
		if ("set_default_address".equals(responseMessage.action)) {
				// Only flag 1 counts as success and triggers a fresh fetch of the list; any other
				// flag produces no feedback.
				if (JsonUtils.getInt(responseMessage.message, "flag") == 1) {
					activity.showToast("已设置为默认地址", true);
					requestAddressList();
				}
		} else if ("address_info".equals(responseMessage.action)) {
			// Rows are replaced only on code "1" with a non-empty list; an empty result leaves the
			// current rows on screen.
			if ("1".equals(responseMessage.code)) {
				// Unchecked cast: for this action, data must be a List of AddressBean.
				List<AddressBean> addressList = (List<AddressBean>) responseMessage.data;
				if (addressList != null && addressList.size() > 0) {
					selectedPositions.clear();
					setAddresses(addressList);
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Registers this adapter as AddressApi's callback, so the result arrives in response under the
	 * "address_info" action. It needs a logged-in user, since the member id comes from the
	 * session's user info.
	 */
	private void requestAddressList() {
		activity.showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", UserSession.getInstance().getUserInfo().getMember_id());
		AddressApi.setCallback(this);
		AddressApi.fetchAddressList(params, "address_info");
	}

	/**
	 * 设置当前选中条目的回调接口
	 * 
	 */
	public static interface PositionCallback {
		public void onPosition(int position);
	}

}
