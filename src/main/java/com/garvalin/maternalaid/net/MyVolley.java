/*
 * Runs string and image requests through one Volley RequestQueue that the constructor builds with
 * a 20 MB disk cache and starts. The doGetRequest and doPostRequest overloads all narrow to
 * requestStrData, which sends form params and makes the offline and cache choices.
 * doPostRequsetWithBody goes to requestStrDataWithBody for raw byte bodies. Both wrap a
 * StringRequest whose listeners log timing and forward to the caller's DataResponse. Every request
 * is tagged with the construction context so cancelAll can drop them together, and displayImage
 * loads bitmaps through the same queue.
 */
package com.garvalin.maternalaid.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.JETLog;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.Map;

public class MyVolley {
	
	String TAG = MyVolley.class.getSimpleName();
	
	private String networkStatusBad;
	/**
	 * 1024 * 1024 * 20 = 20,971,520 bytes, the size DiskBasedCache is allowed to grow to.
	 */
	private int maxCacheSizeBytes = 1024 * 1024 * 20; // 20M
	
	private Context mContext;
	private RequestQueue mQueue;
	
	/**
	 * Shared by every error callback of this instance; each callback clears it before appending,
	 * so it holds only the latest error.
	 */
	StringBuilder sbErrMsg = new StringBuilder();
	
	public MyVolley(Context ctx){
		if(ctx != null){
			mContext = ctx;
			
			//Put the cache in the maternalaid/Volley directory
			mQueue = new RequestQueue(new DiskBasedCache(StorageUtils.getOwnCacheDirectory(mContext, "maternalaid/Volley"), maxCacheSizeBytes), new BasicNetwork(new HurlStack()));
			// The queue has to be started before it dispatches anything; with a null context no
			// queue is built, and the string request paths then only call onDismissProgressDlg.
			mQueue.start();
			
			// Shown as a toast when an error message mentions UnknownHostException.
			networkStatusBad = mContext.getResources().getString(R.string.networkstatus_bad);
		}
	}
	
	public void doGetRequest(String url, DataResponse dataResponse){
		doGetRequest(url, null, dataResponse, false, false);
	}
	
	public void doGetRequestAuth2(String url, DataResponse dataResponse){
		doGetRequest(url, null, dataResponse, false, true);
	}
	
	/**
	 * All GET and POST overloads end in requestStrData; the short forms pass null params and
	 * readCache false.
	 */
	public void doGetRequest(String url, Map<String, String>params, DataResponse dataResponse, boolean readCache, boolean needAccessToken){
		requestStrData(Method.GET, url, params, dataResponse, readCache, needAccessToken);
	}
	
	public void doPostRequestAuth2(String url, DataResponse dataResponse, boolean readCache){
		doPostRequest(url, null, dataResponse, readCache, true);
	}
	
	public void doPostRequest(String url, DataResponse dataResponse){
		doPostRequest(url, null, dataResponse, false, false);
	}
	
	public void doPostRequest(String url, Map<String, String> params, DataResponse dataResponse){
		doPostRequest(url, params, dataResponse, false, false);
	}
	
	public void doPostRequest(String url, Map<String, String> params, DataResponse dataResponse, boolean readCache, boolean needAccessToken) {
		requestStrData(Method.POST, url, params, dataResponse, readCache, needAccessToken);
	}
	
	/**
	 * The only entry point for raw bodies; the bytes are sent unchanged, labelled as
	 * application/octet-stream.
	 */
	public void doPostRequsetWithBody(String url, byte[] body, DataResponse dataResponse){
		requestStrDataWithBody(Method.POST, url, body, dataResponse);
	}

	private void requestStrDataWithBody(int method, final String url, final byte []body, final DataResponse dataResponse) {
		if(mContext == null){
			dataResponse.onDismissProgressDlg();
		} else {
			boolean networkConnected = AIDApplication.getInstance().isConnectNetwork();
			// Offline, this path only shows a toast; the request is still queued, any failure
			// arrives through errListener, and onNetworkUnavailable is not called.
			if(!networkConnected && mContext != null)
				Toast.makeText(mContext, "没有连接网络", Toast.LENGTH_SHORT).show();
			
			if(body != null) {
				try {
					// The body is decoded as UTF-8 only for the log line; a decoding error is
					// printed and the request goes ahead.
					JETLog.d(TAG, "requestStrData:\r\nUrl:" + url + "\r\n body:" + new String(body, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				JETLog.d(TAG, "requestStrData:\r\nUrl:" + url + "\r\n body: null");
			}
			
			final long beginTime = System.currentTimeMillis();
			Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JETLog.d(TAG, "onResponse: cost " + (System.currentTimeMillis() - beginTime) + " ms to requestStrData");
					JETLog.d(TAG, "onResponse requestStrData:\r\nresponse:" + response);
					dataResponse.onResponse(response);
				}
			};
			
			ErrorListener errListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					JETLog.d(TAG, "onErrorResponse: cost " + (System.currentTimeMillis() - beginTime) + "");
					if(error != null){
						if (sbErrMsg.length() > 0)
							sbErrMsg.delete(0, sbErrMsg.length());
						sbErrMsg.append("onErrorResponse requestStrData:error.getMessage()=" + error.getMessage());
						dataResponse.onErrorResponse(error);
						// There is no 401 check here, unlike requestStrData, so
						// onExpiredAccesstoken is never called for raw-body posts.
						if (error.networkResponse != null) {
							sbErrMsg.append(",NetworkResponse.statusCode=" + error.networkResponse.statusCode);
						}
						if(error.getMessage() != null && error.getMessage().indexOf("UnknownHostException") != -1 && mContext != null)
							Toast.makeText(mContext, networkStatusBad, Toast.LENGTH_SHORT).show();
						JETLog.d(TAG, sbErrMsg.toString());
					}
				}
			};
			
			StringRequest stringRequest = new StringRequest(method, url, listener, errListener){
				@Override
				public byte[] getBody() throws AuthFailureError {
					return body;
				}

				@Override
				public String getBodyContentType() {
					return "application/octet-stream; charset=" + getParamsEncoding();
				}
			};
			
			// 不读取缓存
			stringRequest.setShouldCache(false);
			stringRequest.setTag(mContext);
			mQueue.add(stringRequest);
		}
	}

	private void requestStrData(int method, final String url, final Map<String, String> params, final DataResponse dataResponse, boolean readCache, boolean needAccessToken) {
		if(mContext == null){
			dataResponse.onDismissProgressDlg();
		}else{
			
			boolean networkConnected = AIDApplication.getInstance().isConnectNetwork();
			// Offline with readCache false: toast, onNetworkUnavailable, and return without
			// queuing anything. Offline with readCache true: falls through and the request is
			// queued with caching on.
			if(!networkConnected){
				if(mContext != null)
					Toast.makeText(mContext, "没有连接网络", Toast.LENGTH_SHORT).show();
				// 没有网络并且无需读取缓存的情形
				if(!readCache){
					dataResponse.onNetworkUnavailable();
					return;
				}
			}
			
			JETLog.d(TAG, "requestStrData:\r\nUrl:" + url + "\r\nParams:" + params);
			final long beginTime = System.currentTimeMillis();
			Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JETLog.d(TAG, "onResponse: cost " + (System.currentTimeMillis() - beginTime) + " ms to requestStrData");
					JETLog.d(TAG, "onResponse requestStrData:\r\nresponse:" + response);
					dataResponse.onResponse(response);
				}
			};
			
			ErrorListener errListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					JETLog.d(TAG, "onErrorResponse: cost " + (System.currentTimeMillis() - beginTime) + "");
					if(error != null){
						if (sbErrMsg.length() > 0)
							sbErrMsg.delete(0, sbErrMsg.length());
						sbErrMsg.append("onErrorResponse requestStrData:error.getMessage()=" + error.getMessage());
						// onErrorResponse always comes first; a 401 then also triggers
						// onExpiredAccesstoken, so the caller sees both callbacks.
						dataResponse.onErrorResponse(error);
						if (error.networkResponse != null) {
							sbErrMsg.append(",NetworkResponse.statusCode=" + error.networkResponse.statusCode);
							if(error.networkResponse.statusCode == 401)	//认证失败
								dataResponse.onExpiredAccesstoken();
						}
						if(error.getMessage() != null && error.getMessage().indexOf("UnknownHostException") != -1 && mContext != null)
							Toast.makeText(mContext, networkStatusBad, Toast.LENGTH_SHORT).show();
						JETLog.d(TAG, sbErrMsg.toString());
					}
				}
			};
			
			StringRequest stringRequest = new StringRequest(method, url, listener, errListener){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley form-encodes these into the body for POST; for GET it does not send
					// them, so query values must already be in url.
					return params;
				}
				
			};
			
			// Online, caching follows readCache. Offline, only readCache true reaches here, so
			// caching is switched on and Volley's cache dispatcher can answer from a stored entry.
			if(networkConnected){
				// 有网络时readCache的回复写入缓存, 供没有网络时读取(未过期的缓存也会直接返回)
				stringRequest.setShouldCache(readCache);
			} else {
				if(readCache){
					stringRequest.setShouldCache(true);
				}
			}
			
			// Tagging with mContext is what lets cancelAll drop every request this instance
			// queued.
			stringRequest.setTag(mContext);
			mQueue.add(stringRequest);
		}
	}

	public void stop(){
		// No method here restarts the queue, so requests added after stop are not dispatched.
		if(mQueue != null)
			mQueue.stop();
	}
	
	public void cancelAll(){
		if(mQueue != null && mContext != null)
			mQueue.cancelAll(mContext);
	}
	
	/**
	 * @param uri
	 *            The URL of the image to download.
	 */
	public void displayImage(String uri, final ImageView imageView) {
		// -1 means no placeholder, since the placeholder is set only for values above 0.
		displayImage(uri, imageView, -1);
	}

	/**
	 * @param uri
	 *            The URL of the image to download.
	 */
	public void displayImage(String uri, final ImageView imageView, int defaultDrawable) {
		displayImage(uri, imageView, defaultDrawable, null);
	}

	/**
	 * @param uri
	 *            The URL of the image to download.
	 */
	public void displayImage(String uri, final ImageView imageView, int defaultDrawable, DataResponse dataResponse) {
		
		long start = System.currentTimeMillis();
		
		if(imageView != null && defaultDrawable > 0)
			imageView.setImageResource(defaultDrawable);
		
		Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				imageView.setImageBitmap(response);
				if(dataResponse != null)
					dataResponse.onResponse("");
			}
		};
		
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(dataResponse != null)
					dataResponse.onErrorResponse(error);
			}
		};
		
		// Max width and height of 0 tell Volley not to scale the bitmap; RGB_565 stores 2 bytes
		// per pixel, half of ARGB_8888.
		ImageRequest imgRequest = new ImageRequest(uri, listener, 0, 0, 
				Bitmap.Config.RGB_565, errorListener){};
		
		// Images are always cached, unlike string requests, whose caching depends on readCache.
		imgRequest.setShouldCache(true);
		imgRequest.setTag(mContext);
		mQueue.add(imgRequest);
		
	}
}
