/*
 * Runs in the background to prefetch data at startup and to route API responses to the right
 * place. onCreate sets the static mService, which the static API classes use as their callback,
 * and then asks for the splash image and, when the province table is empty, for the delivery
 * cities. response() dispatches on msg.action. The splash URL goes to a waiting SplashAct or into
 * preferences. Main goods and banner results are parked in msgMap, with HandoverMap recording
 * whether saleFragment has received each one. Cart counts are drawn into the TextView that
 * setCartCount last stored.
 */
package com.zalderel.hcz.base;

import app.api.AddressVerifyApi;
import app.api.BannerApi;
import app.api.CartCountApi;
import app.api.MainGoodsApi;
import app.api.ScreenApi;

import app.common.AppConstants;
import app.common.AppDatabaseHelper;
import app.common.LogUtils;
import app.common.PreferenceHelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.SplashAct;
import com.zalderel.hcz.fragment.MainBaseFragment;
import com.zalderel.hcz.widget.DestPickerDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MainService extends Service implements ResponseListener {
	private static final String TAG = "MainService";
	/**
	 * Set in onCreate. The static request methods pass it as the callback, so they must run after
	 * the service has been created.
	 */
	private static MainService mService;
	/**
	 * A detached view that only serves as the target when the splash image is fetched through
	 * Volley's ImageLoader.
	 */
	private ImageView image;
	public static MainBaseFragment saleFragment;
	public static boolean isRunOfService = false;
	/**
	 * Holds the last response for each of "getmain" and "bannerfindAll". isGetData reads it
	 * together with HandoverMap.
	 */
	public static HashMap<String, ResponseMessage> msgMap=null;
	/**
	 * For each action key, false means a response may be waiting that has not yet reached
	 * saleFragment, and true means it was pushed. The request methods reset the entry to false
	 * before sending.
	 */
	public static HashMap<String, Boolean> HandoverMap=null;
	/**
	 * The count view and colour from the latest setCartCount call, kept so the asynchronous
	 * "goods_cart_count" response knows what to update.
	 */
	private static TextView cartView;
	private static boolean isRed;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		isRunOfService = true;
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		if(image==null){
			image=new ImageView(AppConstants.appContext);
		}
		if(msgMap==null){
			msgMap=new HashMap<String, ResponseMessage>();
		}
		if(HandoverMap==null){
			HandoverMap=new HashMap<String, Boolean>();
		}
		
		getImage();
		// Delivery cities are fetched only when T_PROVINCE has no rows, so a populated table skips
		// the network call.
		if (AppDatabaseHelper.count(getApplicationContext(),
				"SELECT * FROM T_PROVINCE", null) <= 0) {
			getDestFromWeb();
		}
	}

	// 获取配送地址
	private static void getDestFromWeb() {
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
		maps.put("longitude", "aaabbbccc");
		maps.put("latitude", "aaabbbccc");
		maps.put("pro", "aaabbbccc");
		maps.put("city", "aaabbbccc");
		maps.put("county", "aaabbbccc");
		// The callback is set just before the call, and the callback is the static mService.
		AddressVerifyApi.setCallback(mService);
		AddressVerifyApi.verifyAdd(maps, "get_delivery_city");
	}
	
	//推送getmain请求
	private void getmainRequest(){
		HandoverMap.put("getmain", false);
		Map<String, String> maps= new LinkedHashMap<String, String>();
		maps.put("PageNum", "1");
		new MainGoodsApi(this).loadMainGoods(maps, "getmain");
	}
	
	//推送bannerfindAll请求
	public void loadBannerData(){
		HandoverMap.put("bannerfindAll", false);
		Map<String, String> maps= new LinkedHashMap<String, String>();
		maps.put("flag", "1");
		new BannerApi(this).fetchBanners(maps, "bannerfindAll");
	}
	
	/**
	 * 设置购物车数量
	 */
	public static void setCartCount(BaseAct act, TextView countView, boolean isRed) {
		cartView=countView;
		MainService.isRed=isRed;
		if (UserSession.getInstance().loggedIn) {
			Map<String, String> maps = new LinkedHashMap<String, String>();
			maps.put("member_id", UserSession.getInstance().getUserInfo()
					.getMember_id());
			act.requestTags.add("goods_cart_count");
			CartCountApi.setCallback(mService);
			CartCountApi.loadCartCount(maps, "goods_cart_count");
		} else {
			showCartCount(
					AppDatabaseHelper
							.getCartTotal(AppConstants.appContext), cartView, MainService.isRed);
		}
	}

	private static void getImage() {
		Map<String, String> maps = new LinkedHashMap<String, String>();
		maps.put("appos", "android");
		maps.put("size", "1");
		ScreenApi.setCallback(mService);
		ScreenApi.loadScreen(maps, "splash_images");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunOfService = false;
	}

	@Override
	public void response(ResponseMessage msg) {
		if ("splash_images".equals(msg.action)) {
			SplashAct act = (SplashAct) MyApplication
					.findActivity(SplashAct.class.getName());
			String splashUrl = msg.data == null ? "" : msg.data.toString();
			// The image URL goes straight to the splash screen only once, and only when that
			// screen is open. Otherwise the URL is saved under "splashImagePath" and the image is
			// fetched, with the splash drawable shown as the default and on error.
			if (act != null && !SplashAct.adShown) {
				SplashAct.adShown = true;
				act.onSplashImageReady(splashUrl);
			} else {
				PreferenceHelper.getInstance()
						.putString("splashImagePath", splashUrl);
				VolleyHelper.getImageLoader().get(
						splashUrl,
						ImageLoader.getImageListener(image,
								R.drawable.splash, R.drawable.splash));
			}
		} else if ("get_delivery_city".equals(msg.action)) {
			DestPickerDialog.saveDestinations(getApplicationContext(), msg);
		}else if (("getmain".equals(msg.action))) {
			msgMap.put("getmain", msg);
			// The response is always stored first. It is pushed to saleFragment only if the
			// fragment exists and has not already been handed this key, and the flag is then set
			// to true so it is not pushed twice.
			if(saleFragment!=null && !HandoverMap.get("getmain")){
				HandoverMap.put("getmain", true);
				LogUtils.info(TAG, "service===主动推送");
				saleFragment.response(msg);
			}
		}else if("bannerfindAll".equals(msg.action)){
			msgMap.put("bannerfindAll", msg);
			if(saleFragment!=null && !HandoverMap.get("bannerfindAll")){
				HandoverMap.put("bannerfindAll", true);
				LogUtils.info(TAG, "service===主动推送");
				saleFragment.response(msg);
			}
		} else if ("goods_cart_count".equals(msg.action)&&"1".equals(msg.code)) {
			int total = msg.data == null ? 0 : Integer.parseInt(msg.data
					.toString());
			showCartCount(total, cartView, isRed);
		}
	}
	
	//判断是否获取到数据
	public static boolean isGetData(String key){
		// Returns true only while the service runs and a response for `key` is stored but has not
		// yet been handed to saleFragment.
		boolean b=false;
		if(isRunOfService && msgMap!=null && HandoverMap!=null){
			if(msgMap.get(key)!=null && !HandoverMap.get(key)){
				b=true;
			}
		}
		return b;
	}
	
	public static void showCartCount(int total,TextView textView,boolean isRed){
		if(total>0){
			textView.setVisibility(View.VISIBLE);
			// The view's tag records whether the "99+" background is showing, and a missing tag
			// counts as "false". For example, a total of 150 clears the text, sets the max
			// background and sets the tag to "true". A later total of 5 sets the text "5",
			// restores the normal background and sets the tag to "false". Backgrounds change only
			// on these transitions.
			String tag=textView.getTag()==null ?"false":textView.getTag().toString();
			if(total>99){
				if("false".equals(tag)){
					textView.setText("");
					if(isRed){
						textView.setBackgroundResource(R.drawable.shoping_hint_red_max);
					}else{
						textView.setBackgroundResource(R.drawable.shoping_hint_pink_max);
					}
					textView.setTag("true");
				}
			}else{
				textView.setText(total + "");
				if("true".equals(tag)){
					if(isRed){
						textView.setBackgroundResource(R.drawable.shoping_hint_red);
					}else{
						textView.setBackgroundResource(R.drawable.shoping_hint_pink);
					}			
					textView.setTag("false");
				}
			}
		}else{
			textView.setVisibility(View.GONE);
		}
	}

}
