/*
 * Checks connectivity on the device and sends HTTP requests through Apache HttpClient, returning
 * parsed JSON or null. haveInternet inspects the active network and sets the shared static proxy
 * fields. getHttpClient reads those fields when building each client, so a haveInternet call must
 * come before requests for a proxy to be applied. Every request method builds its own client and
 * shuts down its connection manager once the request ends. The file also has helpers for
 * downloading an image to a file, multipart upload, and checks for GPS, Wi-Fi, mobile data and the
 * image-display setting.
 */
package com.qualatec.gxbk.ability.network;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.setting.Setting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * Android 联网辅助类 (GET 、 POST)
 * 
 */
public class NetUtil{
	/**
	 * Process-wide proxy settings; haveInternet overwrites them and getHttpClient reads them.
	 */
	public static String proxyHost = "10.0.0.172";
	public static int proxyPort = 80;
	public static boolean isMd5 = false;
	/**
	 * Set only by haveInternet; while false, getHttpClient adds no proxy.
	 */
	public static boolean useProxy = false;
	
	/**
	 * 判断是否存在可用连接网络
	 * 
	 * @param context
	 * @param isShowNetDialog
	 *            是否在检测不到连接时弹出连网对话框
	 * @return
	 */
	public static boolean haveInternet(Context context, boolean isShowNetDialog) {
		// Stays false unless an active, connected network is found.
		boolean bRet = false;

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// With no active network, the only feedback is a toast; the settings dialog is reserved
		// for the branch below.
		if (info == null || !info.isConnected()) {

			if (isShowNetDialog) {
				Toast.makeText(context, "哎呀，网络好像出了点问题", Toast.LENGTH_SHORT).show();
			}
		} else {
			bRet = true;
			String typeName = info.getTypeName();
			typeName = typeName.toLowerCase(Locale.getDefault());
			String extraName = info.getExtraInfo();

			Log.d("debug", "typeName: " + typeName + "  extraName: "
					+ extraName);

			if (typeName == null) {
				bRet = false;
				if (isShowNetDialog) {
					DialogUtil.showNetErrorDialog(context);
				}
			} else {
				// Reset on each call, so a proxy from an earlier mobile connection does not carry
				// over to Wi-Fi or other networks.
				useProxy = false;
				// Only a mobile connection whose extra info matches one of the four listed names,
				// compared in lower case, turns the proxy on; any other value leaves useProxy
				// false.
				if (typeName.equals("mobile") && extraName != null) {
					extraName = extraName.toLowerCase(Locale.getDefault());
					if (extraName.equals("cmwap")) 
					{
						proxyHost = "10.0.0.172";
						proxyPort = 80;
						useProxy = true;
					} 
					else if (extraName.equals("uniwap")) 
					{
						proxyHost = "10.0.0.172";
						proxyPort = 80;
						useProxy = true;
					} 
					else if (extraName.equals("ctwap")) 
					{
						proxyHost = "10.0.0.200";
						proxyPort = 80;
						useProxy = true;
					} 
					else if (extraName.equals("3gwap")) 
					{
						proxyHost = "10.0.0.172";
						proxyPort = 80;
						useProxy = true;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * 创建HTTP客户端
	 * 
	 * @return
	 */
	public static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// Uses the proxy state left by the most recent haveInternet call.
		if (useProxy) 
		{
			HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// Allows 10 s to connect and 30 s of socket inactivity; a timeout surfaces as an
		// exception, which callers catch and turn into a null or false result.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		HttpClientParams.setRedirecting(httpParams, true);

		// USER_AGENT
		String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.14) Gecko/20110218 Firefox/3.6.14";
		HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);

		// 设置 http version
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		// 设置 cookies 规范
		HttpClientParams.setCookiePolicy(httpParams,
				CookiePolicy.BROWSER_COMPATIBILITY);

		// With Expect: 100-continue turned off, the body is sent at once instead of waiting for an
		// interim reply from the server.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);

		HttpClient httpClient = new DefaultHttpClient(httpParams);

		return httpClient;
	}

	/**
	 * POST 请求
	 * 
	 * @param requestData
	 *            输入数据
	 * @param isMd5
	 *            是否进行MD5校验加密
	 * @return
	 */
	public static JSONObject sendMessage(JSONObject requestData, boolean isMd5) {
		Log.d("debug", "zc======="+ requestData.toString());
		HttpClient httpClient = getHttpClient();
		// When isMd5 is set, the body is the MD5 prefix followed by the JSON text (see
		// makeQueryString); otherwise it is the plain JSON text.
		String req_str="";
		
			// 进行MD5 校验加密
			if (isMd5)
				req_str = makeQueryString(requestData);
			else
				req_str = requestData.toString();

		HttpPost httpPost = new HttpPost("http://ugc.service.example/ugc-interface-platform/servlet/ugc/postService");
		try {
			httpPost.setEntity(new StringEntity(req_str, "UTF-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		// Any status other than 200 returns null. A 200 body that is not valid JSON is caught
		// below and also gives null.
		HttpResponse httpResponse = null;
		try {
			// 发送请求
			httpResponse = httpClient.execute(httpPost);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				System.err.println("HttpMethod failed: "
						+ httpResponse.getStatusLine());
				return null;
			} else {
				// 获得响应
				String responseData = getStreamAsString(httpResponse
						.getEntity().getContent(), "UTF-8");
				Log.d("debug", "zc========responseData="+responseData);
				return new JSONObject(responseData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns, so the client's connections are
			// released.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * POST 请求
	 * 
	 * @param url
	 * @param requestData
	 * @param isMd5
	 * @return
	 */
	public static JSONObject sendMessage_post(Boolean isUpload,String url, JSONObject requestData,
			boolean isMd5) {
		HttpClient httpClient = getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			
			HttpEntity reqEntity = null;
			// Upload mode sends each JSON key as a text part plus a "pic" file part taken from a
			// fixed path on external storage. Otherwise the body is form-encoded.
			if(isUpload){
				reqEntity = new MultipartEntity();
				
				@SuppressWarnings("unchecked")
				Iterator<String> iterKey = requestData.keys();
				while (iterKey.hasNext()) {
					String key = iterKey.next();
					((MultipartEntity)reqEntity).addPart(key,new StringBody(requestData.optString(key)));
		        }
				//上传图片
				File sdCardDir = Environment.getExternalStorageDirectory();
				// Always this single file name, so the caller must have written the image there
				// before the call.
				File saveFile = new File(sdCardDir+"/gxbk","upload.jpg");
				FileBody  bin = new FileBody(saveFile);
				((MultipartEntity)reqEntity).addPart("pic", bin);
			}else{
				// Example: {"a":"1","b":"x"} becomes "a=1&b=x&" (key order as returned by keys()),
				// keeping the trailing ampersand. Values are appended without URL encoding.
				String req_str="";
				@SuppressWarnings("unchecked")
				Iterator<String> iterKey = requestData.keys();
				while (iterKey.hasNext()) {
					String key = iterKey.next();
					req_str += key + "=" + requestData.optString(key) + "&";
		        }
				reqEntity = new StringEntity(req_str, "UTF-8");
				((StringEntity)reqEntity).setContentType("application/x-www-form-urlencoded");
			}
			// The status code is not checked here: any response body that parses as JSON is
			// returned.
			httpPost.setEntity(reqEntity);
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 获得响应
			String responseData = getStreamAsString(httpResponse
					.getEntity().getContent(), "UTF-8");
			Log.d("debug", "zc========responseData="+responseData);
			return new JSONObject(responseData);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * GET 请求
	 * @param url
	 * @return
	 */
	public static JSONObject sendMessage_get(String url, boolean isMd5) {
		Log.d("debug", "zc======="+ url);
		HttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = null;
		try {
			// 发送请求
			httpResponse = httpClient.execute(httpGet);

			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				System.err.println("HttpMethod failed: "
						+ httpResponse.getStatusLine());
				return null;
			} else {
				// 获得响应
				String responseData = getStreamAsString(httpResponse
						.getEntity().getContent(), "UTF-8");
				Log.d("debug", "zc========responseData="+responseData);
				return new JSONObject(responseData);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	// 数据串前面MD5加密，后面原文
	private static String makeQueryString(JSONObject requestData) {

		// Example: for JSON text J, the result is MD5.MD5Encode(J + key) followed by J, so the
		// receiver can split off the prefix and recompute it.
		String url = requestData.toString();

		// 密钥
		String key = "YOUR_MD5_SECRET_KEY";
		String md5 = MD5.MD5Encode(url + key);
		String retUrl = md5 + url;

		return retUrl;
	}

	// 读取输入流为字符串，结束后关闭流
	private static String getStreamAsString(InputStream stream,
		String charset) throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
			charset), 8192);
			StringWriter writer = new StringWriter();
			
			char[] chars = new char[8192];
			int count = 0;
			// Reads in 8192-character chunks until read reports the end of input. The finally
			// block closes the caller's stream even if decoding fails.
			while ((count = reader.read(chars)) > 0) {
				writer.write(chars, 0, count);
			}
			
			return writer.toString();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * @param fileName
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public static synchronized void saveImageFromUrl(Context context,
			String url, String fileName) throws IllegalStateException,
			ClientProtocolException, IOException, IllegalArgumentException {
		// 文件是否存在，存在则删除，准备下载
		File file = new File(fileName);
		// Deletes any earlier copy first, so a failed download never leaves an old file under this
		// name.
		if (file.exists()) {
			file.delete();
		}

		HttpClient httpClient = getHttpClient();
		HttpGet hg = new HttpGet(url);

		HttpResponse hr = httpClient.execute(hg);
		// Responses other than 200 write nothing and change no preference. Exceptions from execute
		// go straight to the caller.
		if (hr.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = hr.getEntity();

			FileOutputStream outFile = null;
			BufferedOutputStream bos = null;
			BufferedInputStream bin = null;
			InputStream in = null;

			if (entity != null) {
				in = entity.getContent();
				bin = new BufferedInputStream(in, 8192);
				outFile = new FileOutputStream(file);
				bos = new BufferedOutputStream(outFile);
				
				byte[] buf = new byte[8192];
				int len = -1;
				while ((len = bin.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				
				bos.flush();
				bos.close();
				outFile.close();
				bin.close();
				in.close();
			}
			
			System.out.println(entity.getContentLength()+"[debug]"+file.length());
			// A known length (0 or more) that differs from the bytes written counts as a truncated
			// download: the stored value is cleared and the file removed. An unknown length (-1)
			// is accepted and the URL is saved.
			if(entity.getContentLength()>=0 && entity.getContentLength()!=file.length()){
				Setting.saveLoadPreferences(context, "") ;
				file.delete();
			}else{
				Setting.saveLoadPreferences(context, url) ;
			}
			
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 上传文件
	 * 
	 * @param urlStr
	 * @param uploadFile
	 * @return
	 */
	public static boolean uploadFileClient(String urlStr,
			HashMap<String, String> uploadFile) {

		HttpClient dhc = NetUtil.getHttpClient();
		try {
			final HttpPost httpPost = new HttpPost(urlStr);

			final MultipartEntity reqEntity = new MultipartEntity();

			Set<String> keys = uploadFile.keySet();
			for (String key : keys) {
				// Only the key "file" is treated as a local path. If that file does not exist, its
				// part is left out and the remaining fields are still sent.
				if (key.equals("file")) {
					final File tFile = new File(uploadFile.get(key));

					if (tFile.exists()) {
						final FileBody file = new FileBody(tFile);
						reqEntity.addPart("file", file);
					}
				} else {
					StringBody content = new StringBody(uploadFile.get(key),
							Charset.forName("UTF-8"));
					reqEntity.addPart(key, content);
				}
			}
			httpPost.setEntity(reqEntity);
			HttpResponse hr = dhc.execute(httpPost);
			int responseCode = hr.getStatusLine().getStatusCode();
			System.out.println(responseCode);
			// Success means status 200 only. Any exception also gives false.
			if (responseCode != 200) {
				System.out.println("上传失败！");
				return false;
			}
			System.out.println("上传成功！");
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dhc.getConnectionManager().shutdown();
		}
		return false;
	}

	public static boolean isGpsEnabled(Context context){
		LocationManager locationManager 
    	     = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> accessibleProviders = locationManager.getProviders(true);
		// True when at least one location provider is enabled. A null or empty list gives false.
		return accessibleProviders == null || accessibleProviders.size() <= 0 ? false : true ;
    }  
	
	public static boolean isWifiEnabled(Context context){
		ConnectivityManager mgrConn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    TelephonyManager mgrTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    // True when the active network is connected, whatever its type, or when the telephony
	    // network type is UMTS, even with no active connection.
	    return ((mgrConn.getActiveNetworkInfo() != null && mgrConn.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) || (mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS ));
	}
	
	/**
	   * 网络类型是否为 WI-FI 
	   */
	  public static boolean isWifi(Context context) {
	    NetworkInfo networkInfo = null;
	   ConnectivityManager connectivityManager
	          =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      networkInfo = connectivityManager.getActiveNetworkInfo();
	      return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	  }
	  
	  public static boolean isSettingShowImage(){
		  // Images are shown unless the cached setting equals "1". A null value also counts as
		  // showing.
		  return "1".equals(Cache.getImageDisplaySettingValue()) ? false : true;
	  }

	  public static boolean is3G(Context context) {
	    NetworkInfo networkInfo = null;
	   ConnectivityManager connectivityManager
	       =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      networkInfo = connectivityManager.getActiveNetworkInfo();
	      // Checks only the type of the active network, not whether it is connected. With no
	      // active network the result is false.
	      return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	  }
}
