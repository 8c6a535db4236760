/*
 * Shows the shopping cart. A logged-in member's cart comes from the server. A guest's cart comes
 * from the local t_shopping_car table, whose product ids and quantities are sent to the server for
 * details. Each load, edit, delete and checkout request carries an action tag, and its reply
 * arrives in response(), which swaps in the returned list, rebuilds the prompt and order headers
 * and recomputes the total. The mode lives in two string tags: editButton's "0"/"1" for normal or
 * editing, and payView's "0"/"1" for checkout or delete; resetEditMode() returns both to "0". The
 * check flags on carList's beans drive totals, checkout and deletion, and messageHandler adjusts
 * the shown total one item at a time.
 */
package com.zalderel.hcz.activity;

import app.api.CartApi;

import app.common.AppConstants;
import app.common.AppDatabaseHelper;
import app.common.AppUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.ShoppingCarAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.AppOrderBean;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.zalderel.hcz.bean.ShoppingCartInfoBean;
import com.zalderel.hcz.widget.MoneyTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 购物车界面 */
public class ShoppingCarAct extends BaseAct implements OnClickListener
{
	private ListView listView;
	private LinearLayout headerContainer;

	/**
	 * Replaced by each successful response with the same list object that is passed to
	 * adapter.setData, so the activity and the adapter are handed one list.
	 */
	private ArrayList<ShoppingCarBean> carList;
	private ShoppingCarAdapter adapter;

	private ImageView backButton;
	private MoneyTextView totalMoneyView;
	private RelativeLayout emptyLayout;
	private LinearLayout contentLayout;
	private CheckBox allCheckBox;
	private Button editButton;
	private TextView payView;

	/**
	 * Row for the app order, added as a list header only while a reply carries an order bean.
	 */
	private View headerView;
	private TextView orderTitleView, orderPriceView;
	private View tipView;
	private TextView tipTitleView;
	private Button tipConfirmButton, tipCancelButton, tipConfirm1Button;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_car_activity);

		setupActivity(true);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_head_title)).setText(getResources().getString(R.string.s_car_title));

		contentLayout = (LinearLayout) findViewById(R.id.ll_shopping_cart_content);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_shopping_cart_empty);

		carList = new ArrayList<ShoppingCarBean>();
		listView = (ListView) findViewById(R.id.lv_shopping_cart);
		headerView = LayoutInflater.from(this).inflate(R.layout.shopping_car_head_first_single, null);
		initListHeader();
		headerView.setVisibility(View.GONE);
		orderTitleView = (TextView) headerView.findViewById(R.id.tv_order_title);
		orderPriceView = (TextView) headerView.findViewById(R.id.tv_order_price);
		// Built in mode "0", matching the normal (non-editing) tags set below.
		adapter = new ShoppingCarAdapter(this, carList, "0");
		listView.setAdapter(adapter);

		// 结算/删除
		payView = (TextView) findViewById(R.id.btn_goto_pay);
		payView.setOnClickListener(this);
		// 全选
		allCheckBox = (CheckBox) findViewById(R.id.cb_shopping_cart_all_check);
		allCheckBox.setOnClickListener(this);
		// 总金额
		totalMoneyView = (MoneyTextView) findViewById(R.id.tv_shopping_cart_total_money);
		// 编辑
		editButton = (Button) findViewById(R.id.tv_right_button);
		editButton.setOnClickListener(this);
		// The edit button's tag "0" and the pay view's tag "0", set below, mean normal checkout
		// mode. onClick and response() switch on these strings, and "1" marks edit/delete mode.
		editButton.setText("编辑");

		// 默认当前编辑状态
		editButton.setTag("0");

		// 默认当前购买状态
		payView.setTag("0");

		tipView = View.inflate(this, R.layout.shopping_car_tip, null);
		addDialogView(tipView);
		// tipTitleView and the tip buttons are looked up through the activity, not through
		// tipView, so these lookups rely on addDialogView having placed tipView among this
		// activity's views.
		tipTitleView = (TextView) findViewById(R.id.tv_tip_title);
		tipConfirm1Button = (Button) findViewById(R.id.bt_tip_confirm1);
		tipConfirm1Button.setOnClickListener(this);
		tipCancelButton = (Button) findViewById(R.id.bt_tip_cancel);
		tipCancelButton.setOnClickListener(this);
		tipConfirmButton = (Button) findViewById(R.id.bt_tip_confirm);
		tipConfirmButton.setOnClickListener(this);
	}

	/** 初始化listview 的headerview */
	private void initListHeader()
	{
		// Called from onCreate before setAdapter, so headerContainer is the first header and the
		// order header added later in response() sits below it.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerContainer = new LinearLayout(this);
		int p = AppUtils.dpToPx(this, 5);
		headerContainer.setPadding(p, p, p, p);
		headerContainer.setBackgroundColor(getResources().getColor(R.color.c_eeeeee));
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setLayoutParams(params);
		listView.addHeaderView(headerContainer);
	}

	/**
	 * Rebuilds the prompt rows inside headerContainer from the reply. removeAllViews first keeps
	 * repeated loads from stacking rows, a null or empty list leaves the container empty, and null
	 * entries are skipped.
	 */
	private void fillPromptItems(ArrayList<ShoppingCarBean> list)
	{
		headerContainer.removeAllViews();
		if (list != null && list.size() > 0)
		{
			ItemHolder item;
			View itemView;
			for (ShoppingCarBean bean : list)
			{
				if (bean != null)
				{
					itemView = View.inflate(AppConstants.appContext, R.layout.shopping_car_header_item, null);
					item = new ItemHolder();
					item.openLayout = (RelativeLayout) itemView.findViewById(R.id.ll_gz_open);
					item.titleView = (TextView) itemView.findViewById(R.id.tv_car_gz_title);
					item.arrowView = (ImageView) itemView.findViewById(R.id.iv_car_icon);
					item.lineView = itemView.findViewById(R.id.v_car_line);
					item.contentView = (TextView) itemView.findViewById(R.id.tv_car_content);
					// The holder rides on the tap target's tag, so the click listener gets this
					// row's views back from the clicked view.
					item.openLayout.setTag(item);

					item.titleView.setText(bean.getTitle());
					item.contentView.setText(bean.getContent());

					item.openLayout.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							NBSEventTrace.onClickEvent(v);
							ItemHolder holder = (ItemHolder) ((RelativeLayout) v).getTag();
							// Expanded shows the up arrow, the divider and the content. Collapsed
							// shows the down arrow, hides the divider while keeping its space, and
							// removes the content.
							if (holder.expanded)
							{
								holder.arrowView.setImageResource(R.drawable.icon_goods_down);
								holder.lineView.setVisibility(View.INVISIBLE);
								holder.contentView.setVisibility(View.GONE);
								holder.expanded = false;
							}
							else
							{
								holder.arrowView.setImageResource(R.drawable.icon_goods_up);
								holder.lineView.setVisibility(View.VISIBLE);
								holder.contentView.setVisibility(View.VISIBLE);
								holder.expanded = true;
							}

						}
					});

					headerContainer.addView(itemView);
				}
			}
		}
	}

	/**
	 * Views of one prompt row plus its open/closed flag, stored as the tag of openLayout; expanded
	 * starts false.
	 */
	class ItemHolder
	{
		public RelativeLayout openLayout;
		public TextView titleView;
		public ImageView arrowView;
		public View lineView;
		public TextView contentView;
		public boolean expanded = false;
	}

	/**
	 * Hides both the cart and the empty state while a reload runs, so neither stale content nor a
	 * false empty screen shows.
	 */
	private void hideContent()
	{
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Until the load's reply calls setControlsState again, the controls stay disabled and the
		// edit text stays grey.
		hideContent();
		resetState();
		// 默认状态设置控件不可操作
		setControlsState(0, false);

		// Members load from the server and guests read the local table. Both replies reach
		// response() as "get_shopping_login", except that an empty local table sends no request.
		if (UserSession.getInstance().loggedIn)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("member_id", getUserInfo().getMember_id());
			requestTags.add("get_shopping_login");
			CartApi.loadCartGoods(map, "get_shopping_login");
		}
		else
		{
			requestLocalCart("get_shopping_login", false);
		}
	}

	/**
	 * Reads every local cart row and asks the server for details under the given action, so the
	 * reply after a guest delete is handled by the "shopping_delete_login" branch of response().
	 * With no rows it skips the request, re-enables the controls and shows the empty state itself.
	 * Any exception is only printed, and the cursor is closed in every case.
	 */
	private void requestLocalCart(final String action, boolean isDelete)
	{
		Cursor cursor = null;
		try
		{
			if (isDelete)
			{
				// The toast comes before the reload because the caller has already deleted the
				// rows.
				showToast("成功删除商品", true);
			}
			String searchSql = "select * from t_shopping_car";
			cursor = AppDatabaseHelper.query(this, searchSql, null);
			if (cursor != null)
			{
				int total = cursor.getCount();
				if (total > 0)
				{
					// index counts rows so that a comma goes between values but not after the
					// last. Rows (12, 2) and (15, 1) give "12,15" and "2,1", so the two lists stay
					// aligned by position.
					int index = 1;
					int productIdIndex, quantityIndex;
					StringBuilder productId = new StringBuilder();
					StringBuilder quantity = new StringBuilder();
					while (cursor.moveToNext())
					{
						productIdIndex = cursor.getColumnIndex("product_id");
						quantityIndex = cursor.getColumnIndex("quantity");
						productId.append(cursor.getString(productIdIndex));
						quantity.append(cursor.getString(quantityIndex));
						if (index < total)
						{
							productId.append(",");
							quantity.append(",");
						}
						index++;
					}

					Map<String, String> map = new HashMap<String, String>();
					map.put("product_id", productId.toString());
					map.put("quantity", quantity.toString());
					requestTags.add(action);
					CartApi.loadCartGoodsByProduct(map, action);
				}
				else
				{
					// View.GONE is non-zero, so this also restores the edit button colour. total
					// is 0 here, so showCartState shows the empty layout.
					setControlsState(View.GONE, true);
					showCartState(total);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void response(ResponseMessage rm)
	{
		// Checkout reply: the controls come back first. "1" opens order confirmation with the
		// reply data, "-1" and "-2" show the tip dialog with different buttons, and any other code
		// toasts a non-empty message.
		if (rm.action.equals("shopping_pay"))
		{
			setControlsState(View.GONE, true);
			if ("1".equals(rm.code))
			{
				Intent intent = new Intent(this, ConfirmOrderAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", (Serializable) rm.data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if ("-1".equals(rm.code))
			{
				tipTitleView.setText(rm.getMessage());
				updateActionButtons("-1");
				showDialogView(tipView.getId());
			}
			else if ("-2".equals(rm.code))
			{
				tipTitleView.setText(rm.getMessage());
				updateActionButtons("-2");
				showDialogView(tipView.getId());
			}
			else
			{
				if (!TextUtils.isEmpty(rm.getMessage()))
				{
					Toast.makeText(this, rm.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("get_shopping_login".equals(rm.action))
		{
			setControlsState(View.GONE, true);
			// Removing the order header first keeps it from being added twice when the reply
			// carries an order again.
			listView.removeHeaderView(headerView);
			if ("1".equals(rm.code))
			{
				ShoppingCartInfoBean carBean = (ShoppingCartInfoBean) rm.getData();
				ArrayList<ShoppingCarBean> list = carBean.getProducts();

				// fillPromptItems fills headerContainer, which stays in the list even when the
				// order header is removed.
				fillPromptItems(carBean.getPromptMsg());
				AppOrderBean orderBean = carBean.getAppOrder();
				if (orderBean != null)
				{
					listView.addHeaderView(headerView);
					headerView.setVisibility(View.VISIBLE);
					orderTitleView.setText(orderBean.getName());
					orderPriceView.setText(orderBean.getPrice());
				}
				else
				{
					listView.removeHeaderView(headerView);
					headerView.setVisibility(View.GONE);
				}

				// 设置购物车显示状态
				showCartState(list.size());

				// computeCheckedTotal, next, marks every item checked and sums only status "1"
				// items. For example, 10.00 x 2 plus 5.50 x 1 shows "25.50".
				carList = list;
				// 重置总金额
				totalMoneyView.setText(formatMoney(computeCheckedTotal()));

				// If the reply lands while editing, the list stays in mode "1" and every item is
				// unchecked again, undoing the checks computeCheckedTotal just set. Otherwise all
				// items stay checked and the box shows that.
				if ("1".equals(editButton.getTag()))
				{
					adapter.setData(list, "1");
					for (int i = 0; i < carList.size(); i++)
					{
						carList.get(i).setChecked(false);
					}
					allCheckBox.setChecked(false);
				}
				else
				{
					adapter.setData(list, "0");
					allCheckBox.setChecked(true);
				}
			}
			else
			{
				// Any failure code shows the empty cart.
				showCartState(0);
				allCheckBox.setChecked(true);
			}
		}
		else if ("shopping_edit_login".equals(rm.action))
		{
			setControlsState(View.GONE, true);
			if ("1".equals(rm.code))
			{
				// This reply's data is the product list itself, not a ShoppingCartInfoBean, and
				// the header views are left as they are.
				ArrayList<ShoppingCarBean> list = (ArrayList<ShoppingCarBean>) rm.data;
				showCartState(list.size());

				carList = list;
				// 重置总金额
				totalMoneyView.setText(formatMoney(computeCheckedTotal()));
				adapter.setData(list, "0");
				// computeCheckedTotal has checked every item, so the box ends up ticked unless the
				// list is changed in between.
				syncAllCheckBox();
			}
			else
			{
				if (!TextUtils.isEmpty(rm.getMessage()))
				{
					Toast.makeText(this, rm.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("shopping_delete_login".equals(rm.action))
		{
			setControlsState(View.GONE, true);
			listView.removeHeaderView(headerView);
			// Same rebuild as a load reply, used both for member deletes and for the guest reload
			// after a local delete. It then leaves edit mode and toasts the server message.
			if ("1".equals(rm.code))
			{
				ShoppingCartInfoBean carBean = (ShoppingCartInfoBean) rm.getData();
				ArrayList<ShoppingCarBean> list = carBean.getProducts();

				fillPromptItems(carBean.getPromptMsg());
				AppOrderBean orderBean = carBean.getAppOrder();
				if (orderBean != null)
				{
					listView.addHeaderView(headerView);
					headerView.setVisibility(View.VISIBLE);
					orderTitleView.setText(orderBean.getName());
					orderPriceView.setText(orderBean.getPrice());
				}
				else
				{
					listView.removeHeaderView(headerView);
					headerView.setVisibility(View.GONE);
				}

				// 设置购物车显示状态
				showCartState(list.size());

				carList = list;
				// 重置总金额
				totalMoneyView.setText(formatMoney(computeCheckedTotal()));
				adapter.setData(list, "0");
				syncAllCheckBox();
				// 重置编辑状态
				resetEditMode();

				if (!TextUtils.isEmpty(rm.getMessage()))
				{
					showToast(rm.message, true);
				}
			}
			else
			{
				if (!TextUtils.isEmpty(rm.getMessage()))
				{
					Toast.makeText(this, rm.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Code "-2" shows cancel plus a confirm button that opens RealNameAct. Any other code shows
	 * only the single button, which just closes the dialog.
	 */
	private void updateActionButtons(String code)
	{
		if ("-2".equals(code))
		{
			tipCancelButton.setVisibility(View.VISIBLE);
			tipConfirmButton.setVisibility(View.VISIBLE);
			tipConfirm1Button.setVisibility(View.GONE);
		}
		else
		{
			tipCancelButton.setVisibility(View.GONE);
			tipConfirmButton.setVisibility(View.GONE);
			tipConfirm1Button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A count of 0 shows the empty layout and hides the edit button; any other count shows the
	 * cart.
	 */
	private void showCartState(int count)
	{
		if (count == 0)
		{
			contentLayout.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			contentLayout.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * total is only compared with 0: 0 greys the edit button text, and any other value (callers
	 * pass View.GONE) restores its colour. enabled is applied separately to the edit button, the
	 * bottom button and the select-all box.
	 */
	private void setControlsState(int total, boolean enabled)
	{
		if (total == 0)
		{
			editButtonDisable();
		}
		else
		{
			editButtonEnable();
		}
		editButton.setEnabled(enabled);
		payView.setEnabled(enabled);
		allCheckBox.setEnabled(enabled);
	}

	/** 全部设为选中并重新计算有效商品的总价 */
	private float computeCheckedTotal()
	{
		// Each amount is price times quantity, e.g. "12.5" x "3" = 37.5. Only status "1" items add
		// to the sum and get their subtotal xj set, here "37.50"; other items keep their old xj. A
		// price or quantity that does not parse throws NumberFormatException to the caller.
		float price = 0, temp = 0;
		ShoppingCarBean bean;
		for (int i = 0; i < carList.size(); i++)
		{
			bean = carList.get(i);
			bean.setChecked(true);
			temp = Float.parseFloat(bean.getPrice()) * Integer.parseInt(bean.getQuantity());
			if ("1".equals(bean.getStatus()))
			{
				bean.setXj(formatMoney(temp));
				price += temp;
			}
		}

		return price;

	}

	@Override
	public void onClick(View v)
	{
		NBSEventTrace.onClickEvent(v);
		int id = v.getId();
		// In checkout mode (payView tag "0"), members send the checked product ids of status "1"
		// and guests go to login. In delete mode, checked items of any status are removed.
		if (id == R.id.btn_goto_pay)
		{
			// 购物车未进行购物状态
			if (payView.getTag().equals("0"))
			{
				if (UserSession.getInstance().loggedIn)
				{
					StringBuilder idBuilder = new StringBuilder();
					int size = carList.size();
					ShoppingCarBean bean;
					for (int i = 0; i < size; i++)
					{
						bean = carList.get(i);
						if (bean.isChecked() && "1".equals(bean.getStatus()))
						{
							// Each id is followed by a comma and joinIds drops the last one, so
							// ids 12 and 15 become "12,15".
							idBuilder.append(bean.getProduct_id()).append(",");
						}
					}
					String pidString = joinIds(idBuilder);

					if (pidString.length() > 0)
					{
						// 请求服务器时设置控件不可操作，响应后放开
						setControlsState(0, false);
						Map<String, String> map = new HashMap<String, String>();
						map.put("member_id", getUserInfo().getMember_id());
						map.put("product_id", pidString);
						requestTags.add("shopping_pay");
						CartApi.accountCart(map, "shopping_pay");
					}
					else
					{
						showToast("请选择需要结算的商品", false);
					}

				}
				else
				{
					Intent intent = new Intent(this, LoginAct.class);
					startActivity(intent);
				}
			}
			// 购物车进入编辑状态
			else
			{
				StringBuilder pids = new StringBuilder();
				StringBuilder gids = new StringBuilder();
				int size = carList.size();
				ShoppingCarBean bean;
				for (int i = 0; i < size; i++)
				{
					bean = carList.get(i);
					if (bean.isChecked())
					{
						pids.append(bean.getProduct_id());
						gids.append(bean.getGoods_id());
						pids.append(",");
						gids.append(",");
					}
				}
				String pidString = joinIds(pids);
				String gidString = joinIds(gids);

				if (pidString.length() > 0)
				{
					// 删除购物车
					setControlsState(0, false);
					if (UserSession.getInstance().loggedIn)
					{
						Map<String, String> map = new HashMap<String, String>();
						map.put("member_id", getUserInfo().getMember_id());
						map.put("product_id", pidString);
						map.put("goods_id", gidString);
						requestTags.add("shopping_delete_login");
						CartApi.deleteCart(map, "shopping_delete_login");
					}
					else
					{
						// String.split drops the trailing empty piece, so "12,15," yields the two
						// batch arguments 12 and 15. On success the local cart is reloaded under
						// the delete action.
						if (AppDatabaseHelper.executeBatch(this, "delete from t_shopping_car where product_id=?", pids.toString().split(",")))
						{
							requestLocalCart("shopping_delete_login", true);
						}
					}
				}
			}
		}
		else if (id == R.id.cb_shopping_cart_all_check)
		{
			CheckBox box = (CheckBox) v;
			// Only checkout mode touches the total: checking recomputes it over status "1" items,
			// and unchecking shows "0.00". In both modes every item then takes the box's state and
			// the adapter redraws.
			if (payView.getTag().equals("0"))
			{
				if (box.isChecked())
				{
					// 重置总金额
					totalMoneyView.setText(formatMoney(computeCheckedTotal()));
				}
				else
				{
					totalMoneyView.setText("0.00");
				}
			}
			for (int i = 0; i < carList.size(); i++)
			{
				ShoppingCarBean sBean = carList.get(i);
				sBean.setChecked(box.isChecked());
			}

			adapter.notifyDataSetChanged();
		}
		else if (id == R.id.tv_right_button)
		{
			// 当前是非编辑状态
			if (editButton.getTag().equals("0"))
			{
				// Entering edit mode flips both tags to "1", turns the bottom button into a red
				// delete button and starts with nothing checked.
				payView.setTag("1");
				editButton.setTag("1");
				editButton.setText("完成");
				payView.setText("删除");
				payView.setTextColor(getResources().getColor(R.color.c_ed145b));
				payView.setBackgroundResource(R.drawable.btn_red_border);

				// 这里要重新设置一下商品选中状态(编辑模式下都是假的全选)
				for (int i = 0; i < carList.size(); i++)
				{
					carList.get(i).setChecked(false);
				}
				allCheckBox.setChecked(false);
				adapter.setMode("1");

			}
			// 当前是编辑状态
			else
			{
				// Leaving edit mode submits every item, not only the checked ones, as parallel
				// comma lists of product, goods, quantity and biku ids. Members send them to the
				// server; guests write them locally and reload.
				StringBuilder pids = new StringBuilder();
				StringBuilder gids = new StringBuilder();
				StringBuilder quantity = new StringBuilder();
				StringBuilder bikuId = new StringBuilder();
				ShoppingCarBean bean;
				for (int i = 0; i < carList.size(); i++)
				{
					bean = carList.get(i);
					pids.append(bean.getProduct_id());
					gids.append(bean.getGoods_id());
					quantity.append(bean.getQuantity());
					bikuId.append(bean.getBiku_id());
					pids.append(",");
					gids.append(",");
					quantity.append(",");
					bikuId.append(",");
				}
				String pidString = joinIds(pids);
				String gidString = joinIds(gids);
				String quanString = joinIds(quantity);
				String bikuString = joinIds(bikuId);

				if (pidString.length() > 0)
				{
					// 完成编辑状态并提交购物车信息
					setControlsState(0, false);
					if (UserSession.getInstance().loggedIn)
					{

						Map<String, String> map = new HashMap<String, String>();
						map.put("member_id", getUserInfo().getMember_id());
						map.put("product_id", pidString);
						map.put("goods_id", gidString);
						map.put("quantity", quanString);
						requestTags.add("shopping_edit_login");
						CartApi.editCart(map, "shopping_edit_login");
					}
					else
					{
						if (AppDatabaseHelper.addCartItems(this, pidString, gidString, bikuString, quanString))
						{
							requestLocalCart("get_shopping_login", false);
						}
					}
				}
				// Edit mode is left at once, before any reply, and also when the cart is empty and
				// nothing is sent.
				resetEditMode();
			}
		}
		else if (id == R.id.ib_back)
		{
			finish();
		}
		else if (id == R.id.bt_tip_cancel || id == R.id.bt_tip_confirm1)
		{
			dismissDialogView();
		}
		else if (id == R.id.bt_tip_confirm)
		{
			Intent intent = new Intent(this, RealNameAct.class);
			startActivity(intent);
			dismissDialogView();
		}
	}

	/**
	 * Drops the final character when the text is longer than one character, which removes the
	 * trailing comma: "12,15," gives "12,15". An empty builder gives "", which callers treat as
	 * nothing selected.
	 */
	private String joinIds(StringBuilder ids)
	{
		String idString = ids.toString();
		if (idString.length() > 1)
		{
			idString = idString.substring(0, idString.length() - 1);
		}
		return idString;
	}

	/**
	 * Returns both tags to "0" and restores the bottom button's checkout look and the adapter's
	 * normal mode.
	 */
	private void resetEditMode()
	{
		payView.setTag("0");
		editButton.setTag("0");
		editButton.setText("编辑");
		payView.setText("结算");
		payView.setTextColor(getResources().getColor(android.R.color.white));
		payView.setBackgroundResource(R.drawable.bg_frame_corner);
		adapter.setMode("0");
	}

	public void syncAllCheckBox()
	{
		// Ticks the box only when every item is checked; an empty list also counts as all checked.
		boolean allChecked = true;
		for (int i = 0; i < carList.size(); i++)
		{
			if (!carList.get(i).isChecked())
			{
				allChecked = false;
			}
		}
		allCheckBox.setChecked(allChecked);
	}

	/**
	 * Always two decimals after a point, whatever the phone's language: 37.5 becomes "37.50" and 0
	 * becomes "0.00".
	 */
	private String formatMoney(float money)
	{
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		return df.format(money);
	}

	/**
	 * Shifts the shown total by one item's subtotal carried in msg.obj. what 1 subtracts the
	 * bean's xj and clears the select-all box; what 2 adds it and rechecks whether all items are
	 * checked; other codes change nothing. It parses totalMoneyView's own text, which formatMoney
	 * always writes with a point, so "25.50" minus "5.50" shows "20.00".
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			float total = 0.0f;
			switch (msg.what)
			{
			case 1:
				String xj = ((ShoppingCarBean) msg.obj).getXj();
				float sub = Float.parseFloat(xj);
				total = Float.parseFloat(totalMoneyView.getText().toString()) - sub;
				totalMoneyView.setText(formatMoney(total));
				allCheckBox.setChecked(false);
				break;
			case 2:
				String sub1 = ((ShoppingCarBean) msg.obj).getXj();
				float sum = Float.parseFloat(sub1);
				total = sum + Float.parseFloat(totalMoneyView.getText().toString());
				totalMoneyView.setText(formatMoney(total));
				syncAllCheckBox();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 编辑按钮置灰。 */
	private void editButtonDisable()
	{
		editButton.setTextColor(getResources().getColor(R.color.c_999999));
	}

	/** 编辑按钮恢复可用的颜色。 */
	private void editButtonEnable()
	{
		editButton.setTextColor(getResources().getColor(R.color.c_ed145b));
	}
}
