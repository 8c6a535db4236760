/*
 * Builds POST requests to AppConstants.SERVER_URL plus an action path and queues them through
 * VolleyHelper under a caller-supplied tag, so the caller can cancel them together later. When a
 * parameter map is given, it is first passed through ApiSigner.buildSignedParams, and the signed
 * map becomes the form body. Every error listener forwards to the caller's ErrorListener. Most
 * variants first show a network toast on a timeout, posted through a shared Handler. The string
 * variants check connectivity before building anything, and they differ only in how they report
 * being offline.
 */
package com.zalderel.hcz.base;

import app.common.ApiSigner;
import app.common.NetworkUtils;

import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {
	/**
	 * This holder is only ever set here; none of these request methods reads it.
	 */
	protected static ResponseListener responseListener=null;
	/**
	 * A Handler created without a looper argument binds to the thread that loads this class. The
	 * timeout and offline toasts are posted to that thread.
	 */
	private static Handler handler=new Handler();
	
	/**
	 * Lets requestStringWithParamsCallback report being offline in place of an error callback and
	 * a toast.
	 */
	public interface NoNetworkCallback {
		  public void onNoNetwork();
	}
	
	public static void setResponseListener(ResponseListener listener){
		responseListener=listener;
	}
	
	protected static void requestString(String action, 
		String tag,
		Listener<String> listener,
		ErrorListener errorListener) {
		
		requestStringWithParams(action, null, tag, listener, errorListener);
	}
	
	protected static void requestJson(String action, 
			String tag,
			Listener<JSONObject> listener,
			ErrorListener errorListener) {
			
			requestJsonWithParams(action, null, tag, listener, errorListener);
		}
	
	/**
	 * Unlike the string variants, this one does not check connectivity before queuing, so being
	 * offline only shows up as a Volley error.
	 */
	protected static void requestJsonWithParams( final String action, 
			final Map<String, String>params, 
			final String tag,
			final Listener<JSONObject> listener,
			final ErrorListener errorListener ){
		String url = app.common.AppConstants.SERVER_URL + action;	
		JsonObjectRequest request=null;
		if( params == null ){
			request = new JsonObjectRequest( Method.POST, url, null, listener, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					 if(error instanceof TimeoutError){
						 handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MyApplication.appContext, "网络不给力", Toast.LENGTH_SHORT).show();
							}
						});
					 }
					 errorListener.onErrorResponse(error);
				}
			});
		} else {
			// The signed map is built once, here, and the same map serves both getParams and
			// getBody.
			final Map<String, String> signedParams=ApiSigner.buildSignedParams(params);
			request = new JsonObjectRequest( Method.POST, url, null, listener, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					 if(error instanceof TimeoutError){
						 handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MyApplication.appContext, "网络不给力", Toast.LENGTH_SHORT).show();
							}
						});
					 }
					 errorListener.onErrorResponse(error);
				}
			}){
				@Override
				protected Map<String, String> getParams() {
					return signedParams;
				}

				// JsonRequest would send its own (null) JSON body: the signed params go as a form
				// body instead, as requestStringWithParams sends them.
				@Override
				public String getBodyContentType() {
					return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
				}

				@Override
				public byte[] getBody() {
					// Each pair is URL-encoded and ends with '&'. For example, {a=1, b=x y}
					// becomes "a=1&b=x+y&", and an empty map gives an empty body.
					StringBuilder body = new StringBuilder();
					try {
						for (Map.Entry<String, String> entry : signedParams.entrySet()) {
							body.append(URLEncoder.encode(entry.getKey(), getParamsEncoding())).append('=')
									.append(URLEncoder.encode(entry.getValue(), getParamsEncoding())).append('&');
						}
						return body.toString().getBytes(getParamsEncoding());
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
				}
			};
			
			
		}
		// Both branches end here. The request is marked cacheable, then tagged, given the retry
		// policy and queued by VolleyHelper.addRequest.
		request.setShouldCache( true );
		VolleyHelper.addRequest( request, tag );
	}
	
	protected static void requestStringWithParams(final String action, 
		final Map<String, String> params, 
		final String tag,
		final Listener<String> listener,
		final ErrorListener errorListener) {
		
		// When offline, the caller's errorListener is called at once, on the calling thread, with
		// an empty VolleyError, before the toast is posted. No request is queued.
		if(!NetworkUtils.isNetworkAvailable(MyApplication.appContext)){
			errorListener.onErrorResponse(new VolleyError());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MyApplication.appContext, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		
		String url =  app.common.AppConstants.SERVER_URL + action;
		
		StringRequest request =null;
		if( params == null ){
			// The plain string variant sends no body parameters; only the action path is posted.
			request = new StringRequest( Method.POST, url, listener, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					 if(error instanceof TimeoutError){
						 handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MyApplication.appContext, "网络不给力", Toast.LENGTH_SHORT).show();
								}
							});
					 }
					errorListener.onErrorResponse(error);
				}
			} );
		} else {
			final Map<String, String> signedParams=ApiSigner.buildSignedParams(params);
			request = new StringRequest( Method.POST, url, listener, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(error instanceof TimeoutError){
						 handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MyApplication.appContext, "网络不给力", Toast.LENGTH_SHORT).show();
								}
							});
					 }
					errorListener.onErrorResponse(error);
				}
			} ) {
				@Override
				protected Map<String, String> getParams() {
					return signedParams;
				}
			};
		}
		request.setShouldCache( true );
		VolleyHelper.addRequest( request, tag );
	};
	
	
	
	/**
	 * Behaves like requestStringWithParams, except that being offline goes only to `call`. No
	 * errorListener call and no toast are made, and timeouts are forwarded without a toast.
	 */
	protected static void requestStringWithParamsCallback(final String action, 
			final Map<String, String> params, 
			final String tag,
			final Listener<String> listener,
			final ErrorListener errorListener,
			final NoNetworkCallback call) {
			
			if(!NetworkUtils.isNetworkAvailable(MyApplication.appContext)){
				call.onNoNetwork();
				return;
			}
			
			String url =  app.common.AppConstants.SERVER_URL + action;
			
			StringRequest request =null;
			if( params == null ){
				request = new StringRequest( Method.POST, url, listener, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorListener.onErrorResponse(error);
					}
				} );
			} else {
				final Map<String, String> signedParams=ApiSigner.buildSignedParams(params);
				request = new StringRequest( Method.POST, url, listener, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorListener.onErrorResponse(error);
					}
				} ) {
					@Override
					protected Map<String, String> getParams() {
						return signedParams;
					}
				};
			}
			request.setShouldCache( true );
			VolleyHelper.addRequest( request, tag );
		};

}
