/*
 * Lets the user pick a province, then a city, then a district from one list, and reports the
 * choices through OnDestSelectedListener. Region rows are read from T_PROVINCE, T_CITY and
 * T_DISTRICT. When the province table is empty, onCreate asks the server for all three levels, and
 * response stores them before showing provinces. RegionAdapter drives each step: a tap checks the
 * row, then it loads the next table's children or, at district level, returns the result. The
 * three level flags and the saved indexes let the back button step up.
 */
package com.zalderel.hcz.widget;

import app.api.AddressVerifyApi;
import app.common.AppDatabaseHelper;
import app.common.AppUtils;
import app.common.JsonUtils;
import app.common.SqlConstants;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.R;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.DestDialogBean;
import com.zalderel.hcz.bean.DestinationBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DestPickerDialog extends Dialog implements View.OnClickListener, ResponseListener {

	private ImageView loadingIcon;
	private LinearLayout loadingLayout;
	private AnimationDrawable loadingAnimation;
	private FrameLayout backLayout;
	/**
	 * Row positions of the chosen province and city, used by the back button to check the row the
	 * user came from again; both are -1 until a choice is made.
	 */
	public Integer provinceIndex = -1;
	public Integer cityIndex = -1;
	/**
	 * Every call the class makes to setLevelVisibility sets exactly one of these three to true.
	 * They tell selectItem and the back button which level the list is showing.
	 */
	private boolean provinceLevel;
	private boolean cityLevel;
	private boolean districtLevel;
	private Activity activity;
	private ListView listView;
	private LinearLayout contentLayout;
	private ImageView closeButton;
	private Button backButton;
	private RegionAdapter adapter;
	/**
	 * Points at this dialog once onCreate runs, so the delayed Runnable inside RegionAdapter can
	 * dismiss it.
	 */
	private Dialog dialog = null;
	public static final String FLAG = "flag";
	public static final String MSG = "msg";
	public static final String AREA_IDS = "areaIds";
	public static final String AREA_NAMES = "areaNames";
	public static final String AREA_BK_ID = "areaBkId";
	public static final String LIST_PRO = "listpro";
	public static final String LIST_CITY = "listcity";
	public static final String LIST_COUNTY = "listcounty";
	/**
	 * These lists are static and shared by every instance. provinces holds the top level, and
	 * cities holds the children of the last chosen province, which the back button shows again.
	 */
	public static List<DestinationBean> provinces = new ArrayList<DestinationBean>();
	public static List<DestinationBean> cities = new ArrayList<DestinationBean>();
	private OnDestSelectedListener listener;
	/**
	 * These fields are filled step by step as a province and then a city are chosen. They are read
	 * when a district is picked to build the result bean.
	 */
	public String proId; // 区域号
	public String proBkId; // 百科号
	public String provName; // 省份名字
	public String cityBkId; // 市百科号
	public String cityName; // 城市名字
	public String cityId; // 市区域
	public String distName; // 区名
	/**
	 * Used only to delay the next-level step by 100 ms after a tap.
	 */
	private static Handler handler = new Handler();

	public DestPickerDialog(Activity context, OnDestSelectedListener listener) {
		super(context);
		this.activity = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, because window features must be requested before content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_send_to_dest);
		contentLayout = (LinearLayout) findViewById(R.id.ll_dialog_send_to_dest);
		// The panel takes seven eighths of the screen each way; 1080 x 1920 px gives 945 x 1680
		// px.
		int width = (int) (AppUtils.getScreenWidth(activity) * 7.0 / 8.0);
		int height = (int) (AppUtils.getScreenHeight(activity) * 7.0 / 8.0);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		contentLayout.setLayoutParams(layoutParams);
		listView = (ListView) findViewById(R.id.lv_dest);
		closeButton = (ImageView) findViewById(R.id.iv_close_dialog);
		backLayout = (FrameLayout) findViewById(R.id.fl_back_dialog);
		backButton = (Button) findViewById(R.id.bt_back_dialog);
		loadingLayout = (LinearLayout) findViewById(R.id.inc_loading_layout);
		loadingIcon = (ImageView) findViewById(R.id.iv_include_loading);
		// The spinner shows at once. queryDestinations or response hides it when data is ready.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIcon.setBackgroundResource(R.anim.anim_whole_page_loading);
		loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
		loadingAnimation.start();
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		dialog = this;
		// If the province table has rows, the cached rows are used. Otherwise the list starts
		// empty and is filled when response receives the server reply.
		if (AppDatabaseHelper.count(activity, "SELECT * FROM T_PROVINCE", null) > 0) {
			provinces.clear();
			provinces.addAll(queryDestinations("T_PROVINCE", new String[] { "0" }));
		} else {
			requestDeliveryCities(this);
		}
		adapter = new RegionAdapter(activity, listView);
		adapter.setItems(provinces);
		listView.setAdapter(adapter);
		// Starts at province level, which also hides the back bar.
		setLevelVisibility(true, false, false);
	}

	/**
	 * Maps each row that SqlConstants.buildRegionQuery selects from tableName, with column as the
	 * selection arguments, into a DestinationBean in cursor order. Children are fetched with the
	 * chosen row's REGION_ID, so the argument acts as the parent id, and provinces pass "0". It
	 * returns an empty list when nothing matches, and it stops and hides the spinner on every
	 * call.
	 */
	private List<DestinationBean> queryDestinations(String tableName, String[] column) {
		List<DestinationBean> items = new ArrayList<DestinationBean>();
		Cursor cursor = AppDatabaseHelper.query(activity, SqlConstants.buildRegionQuery(tableName), column);
		if (cursor.moveToFirst()) {
			int region_id = cursor.getColumnIndex("REGION_ID");
			int local_name = cursor.getColumnIndex("LOCAL_NAME");
			int p_region_id = cursor.getColumnIndex("P_REGION_ID");
			int bk_id = cursor.getColumnIndex("BK_ID");
			do {
				DestinationBean destinationBean = new DestinationBean();
				destinationBean.setRegion_id(cursor.getString(region_id));
				destinationBean.setLocal_name(cursor.getString(local_name));
				destinationBean.setP_region_id(cursor.getString(p_region_id));
				destinationBean.setBk_id(cursor.getString(bk_id));
				items.add(destinationBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		loadingLayout.setVisibility(View.GONE);
		return items;
	}

	/**
	 * Sends a get_delivery_city request with fixed parameters and registers listener as
	 * AddressVerifyApi's callback. The reply is handled in that listener's response method.
	 */
	public static void requestDeliveryCities(ResponseListener listener) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("longitude", "aaabbbccc");
		params.put("latitude", "aaabbbccc");
		params.put("pro", "aaabbbccc");
		params.put("city", "aaabbbccc");
		params.put("county", "aaabbbccc");
		AddressVerifyApi.setCallback(listener);
		AddressVerifyApi.verifyAdd(params, "get_delivery_city");
	}

	@Override
	public void response(ResponseMessage msg) {
		try {
			// Other actions are ignored. For the delivery-city reply it saves all levels, then
			// reloads provinces from the table, so the list shows exactly what was stored.
			if ("get_delivery_city".equals(msg.action)) {
				saveDestinations(activity, msg);
				provinces.clear();
				provinces.addAll(queryDestinations("T_PROVINCE", new String[] { "0" }));
				adapter.setItems(provinces);
				adapter.notifyDataSetChanged();
				if (loadingAnimation != null) {
					loadingAnimation.stop();
				}
				loadingLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if (loadingAnimation != null) {
				loadingAnimation.stop();
			}
			loadingLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the msg object from the reply and parses its listpro, listcity and listcounty arrays
	 * into DestinationBean lists. Since gson is always a Gson, each instanceof test is true and
	 * parsing always goes through NBSGsonInstrumentation.fromJson. The three tables are written
	 * only when every list has at least one row, so a reply missing any level leaves them as they
	 * were. An empty message writes nothing.
	 */
	public static void saveDestinations(Context ctx, ResponseMessage msg) {
		if (!TextUtils.isEmpty(msg.message)) {
			String msg1 = JsonUtils.getString(msg.message, MSG);
			String listpro = JsonUtils.getString(msg1, LIST_PRO);
			Gson gson = new Gson();
			Type type1 = new TypeToken<ArrayList<DestinationBean>>() {
			}.getType();
			List<DestinationBean> provinceList = !(gson instanceof Gson)
					? gson.fromJson(listpro, type1)
					: NBSGsonInstrumentation.fromJson(gson, listpro, type1);

			String msg2 = JsonUtils.getString(msg.message, MSG);
			String listcity = JsonUtils.getString(msg2, LIST_CITY);
			Type type2 = new TypeToken<ArrayList<DestinationBean>>() {
			}.getType();
			List<DestinationBean> cityList = !(gson instanceof Gson)
					? gson.fromJson(listcity, type2)
					: NBSGsonInstrumentation.fromJson(gson, listcity, type2);

			String msg3 = JsonUtils.getString(msg.message, MSG);
			String listcounty = JsonUtils.getString(msg3, LIST_COUNTY);
			Type type3 = new TypeToken<ArrayList<DestinationBean>>() {
			}.getType();
			List<DestinationBean> countyList = !(gson instanceof Gson)
					? gson.fromJson(listcounty, type3)
					: NBSGsonInstrumentation.fromJson(gson, listcounty, type3);
			if (provinceList.size() > 0 && cityList.size() > 0 && countyList.size() > 0) {
				AppDatabaseHelper.replaceRows(ctx, "T_PROVINCE", toContentValues(provinceList));
				AppDatabaseHelper.replaceRows(ctx, "T_CITY", toContentValues(cityList));
				AppDatabaseHelper.replaceRows(ctx, "T_DISTRICT", toContentValues(countyList));
			}
		}
	}

	/**
	 * Builds one ContentValues per bean, in the same order and length as items, keyed by the
	 * column names queryDestinations reads back. An empty list gives an empty array.
	 */
	public static ContentValues[] toContentValues(List<DestinationBean> items) {
		ContentValues[] contentValues = new ContentValues[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ContentValues value = new ContentValues();
			DestinationBean region = items.get(i);
			value.put("REGION_ID", region.getRegion_id());
			value.put("LOCAL_NAME", region.getLocal_name());
			value.put("P_REGION_ID", region.getP_region_id());
			value.put("BK_ID", region.getBk_id());
			contentValues[i] = value;
		}
		return contentValues;
	}

	/**
	 * Records the current level and shows the back bar only below province level, since nothing
	 * sits above provinces.
	 */
	public void setLevelVisibility(boolean province, boolean city, boolean district) {
		this.provinceLevel = province;
		this.cityLevel = city;
		this.districtLevel = district;
		if (city || district) {
			backLayout.setVisibility(View.VISIBLE);
		} else {
			backLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		NBSEventTrace.onClickEvent(v);

		switch (v.getId()) {
			case R.id.iv_close_dialog:
				dismiss();
				break;
			// Only one branch runs per click, because the first branch sets cityLevel and
			// districtLevel to false, so the second test then fails. From cities the list goes
			// back to provinces with provinceIndex checked; from districts it goes back to the
			// cached cities with cityIndex checked.
			case R.id.bt_back_dialog:
				if (cityLevel) {
					adapter.selectedPositions.clear();
					adapter.selectedPositions.add(provinceIndex);
					adapter.setItems(provinces);
					adapter.notifyDataSetChanged();
					setLevelVisibility(true, false, false);
				}
				if (districtLevel) {
					adapter.selectedPositions.clear();
					adapter.selectedPositions.add(cityIndex);
					adapter.setItems(cities);
					adapter.notifyDataSetChanged();
					setLevelVisibility(false, true, false);
				}
				break;
		}
	}

	/**
	 * Shows the current level's rows, each with a check icon. A tap on either the row or its icon
	 * becomes selectItem, and the constructor registers the adapter as the ListView's item-click
	 * listener.
	 */
	class RegionAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

		private ListView listView;
		private Activity activity;
		private List<DestinationBean> items = new ArrayList<DestinationBean>();
		/**
		 * Holds the positions drawn with the checked icon. Taps add to it, and it is cleared only
		 * when a new level loads or the back button resets it.
		 */
		public List<Integer> selectedPositions = new ArrayList<Integer>();

		public RegionAdapter(Activity activity, ListView listView) {
			super();
			this.activity = activity;
			this.listView = listView;
			this.listView.setOnItemClickListener(this);
		}

		/**
		 * Copies the rows into the adapter's own list. Later clearing of the static provinces or
		 * cities lists therefore changes nothing on screen until setItems runs again.
		 */
		public void setItems(List<DestinationBean> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. The ViewHolder stored in the
			// tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_send_to_dest, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.checkBox = (ImageButton) convertView.findViewById(R.id.ib_select);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if (selectedPositions.contains(position)) {
				viewHolder.checkBox.setImageResource(R.drawable.address_yes);
			} else {
				viewHolder.checkBox.setImageResource(R.drawable.address_no);
			}
			viewHolder.checkBox.setOnClickListener(this);
			// The position is stored on the icon so the shared onClick knows which row was tapped.
			// It is rewritten each time the view is recycled for another row.
			viewHolder.checkBox.setTag(position);
			viewHolder.nameView.setText(items.get(position).getLocal_name());

			return convertView;
		}

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);

			selectItem((Integer) v.getTag());
		}

		/**
		 * Checks the row and redraws at once, then acts on the current level 100 ms later, so the
		 * check is drawn before the list changes. At province or city level it records the row's
		 * ids and name and loads the next level. At district level it hands all nine values to the
		 * listener, closes the dialog and resets the flags to province level.
		 */
		private void selectItem(final Integer position) {
			selectedPositions.add(position);

			notifyDataSetChanged();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (provinceLevel) {
						provinceIndex = position;
						proBkId = items.get(position).getBk_id();
						proId = items.get(position).getRegion_id();
						provName = items.get(position).getLocal_name();
						// The chosen province's REGION_ID selects its cities from T_CITY, and the
						// flags move to city level.
						loadChildren("T_CITY", position, false, true, false);
					} else if (cityLevel) {
						cityIndex = position;
						cityName = items.get(position).getLocal_name();
						cityBkId = items.get(position).getBk_id();
						cityId = items.get(position).getRegion_id();
						loadChildren("T_DISTRICT", position, false, false, true);
					} else if (districtLevel) {
						distName = items.get(position).getLocal_name();
						String distBkId = items.get(position).getBk_id();
						String distId = items.get(position).getRegion_id();

						DestDialogBean bean = new DestDialogBean();
						bean.setProId(proId);
						bean.setProName(provName);
						bean.setProBkId(proBkId);
						bean.setCityId(cityId);
						bean.setCityName(cityName);
						bean.setCityBkId(cityBkId);
						bean.setDistId(distId);
						bean.setDistName(distName);
						bean.setDistBkid(distBkId);
						listener.onSelected(bean);
						dialog.dismiss();
						setLevelVisibility(true, false, false);
					}
				}

				// The flag parameters name the level to switch to and hide the outer fields of the
				// same names. Only a city list is kept in cities, for the back button; districts
				// are not cached. If the chosen row has no children, the dialog closes without
				// calling the listener.
				private void loadChildren(String tableName, Integer position, boolean provinceLevel, boolean cityLevel,
						boolean districtLevel) {
					String[] column = new String[] { items.get(position).getRegion_id() };
					List<DestinationBean> data = queryDestinations(tableName, column);
					if (data != null && data.size() > 0) {
						if (cityLevel) {
							cities.clear();
							cities.addAll(data);
						}
						selectedPositions.clear();
						adapter.setItems(data);
						adapter.notifyDataSetChanged();
						setLevelVisibility(provinceLevel, cityLevel, districtLevel);
					} else {
						dialog.dismiss();
					}
				}
			}, 100);

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}

		class ViewHolder {
			public ImageButton checkBox;
			public TextView nameView;
			public Integer position;
		}

	}

	/**
	 * Receives the chosen province, city and district ids, names and BK_ID values once a district
	 * is picked.
	 */
	public interface OnDestSelectedListener {
		void onSelected(DestDialogBean bean);
	}
}
