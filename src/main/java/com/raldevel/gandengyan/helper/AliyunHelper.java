/*
 * Carries requests from Lua to Alibaba Cloud OSS storage: openEvnet receives a JSON argument
 * string and moves the work to the UI thread, where its "flag" picks setup, upload or download. An
 * init request (flag 1) must come first, because it builds the OSSClient that upload and download
 * requests then use. Uploads and downloads run asynchronously and report back through
 * Bridge.executeScriptHandler as JSON {"errorCode": n}, where 0 means success, -1 means a
 * client-side or file error, and any other value is the service's HTTP status. Only one helper
 * instance exists per process until onDestroy clears it, and that instance keeps the Activity it
 * was first created with.
 */
package com.raldevel.gandengyan.helper;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import common.Bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunHelper {
	/**
	 * Each instance computes this, and for this class it is "AliyunHelper".
	 */
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Stays null until an init request is handled, so an upload or download needs an earlier flag
	 * 1 call.
	 */
	private OSSClient ossClient;
	private Activity mActivty;
	/**
	 * Static so that every getClient call shares one helper; onDestroy resets it, and the next
	 * getClient then builds a new helper bound to the Activity passed at that time.
	 */
	private static AliyunHelper mAliyunHelper;
	//回调函数ID
	private int mCallbackId;
	/**
	 * These values match the "flag" field in the JSON arguments; the byte constants widen to int
	 * in the switch.
	 */
	private final byte ACTION_INIT = 1;
	private final byte ACTION_UPLOAD = 2;
	private final byte ACTION_DOWNLOAD = 3;
	
	public AliyunHelper() {
		
	}
	
	/**
	 * 通过activity参数获取AliyunHelper的实例
	 * @param activty 上下文
	 */
	public static AliyunHelper getClient(Activity activty) {
		// Double-checked creation: only the first caller's Activity is stored, and an Activity
		// passed to later calls is ignored until onDestroy clears the instance.
		if (mAliyunHelper == null) {
			synchronized (AliyunHelper.class) {
				if (mAliyunHelper == null) {
					mAliyunHelper = new AliyunHelper();
					mAliyunHelper.init(activty);
				}
			}
		}
		return mAliyunHelper;
	}
	
	//初始化
	private void init(Activity activty) {
		mActivty = activty;
	}
	
	/**
	 * Activity onDestroy
	 */
	public void onDestroy() {
		// Only the static reference is dropped, so callbacks still in flight keep using this
		// instance and its client.
		mAliyunHelper = null;
	}
	
	//#########################################回调lua################################
	/**
	 * 回调lua
	 * @param callbackId 回调函数ID
	 * @param errorCode	错误代码
	 */
	private void callLua(int callbackId, int errorCode) {		
		try {
			// For example, a successful upload sends the string {"errorCode":0} to the Lua
			// handler.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("errorCode", errorCode);
			String jsonStr = jsonObject.toString();
			//执行脚本
			Bridge.executeScriptHandler(callbackId, jsonStr);
		} catch (JSONException e) {
			Log.e("TAG", "callLua error: " + e.toString());
		}
	}
	//#################################触发入口########################################
	/**
	 * 统一触发入口，通过args参数判断执行哪部分逻辑
	 * @param callbackId 回调函数ID
	 * @param args 参数集，JSON格式
	 */
	public void openEvnet(final int callbackId, final String args) {
		// Callers may be on any thread; posting to the UI thread means mCallbackId and ossClient
		// are only changed on that one thread.
		mActivty.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				openEvnet_p(callbackId, args);
			}
		});	
	}
	
	private void openEvnet_p(int callbackId, String args) {
		// Upload and download keep the callback id of their own request for its result.
		mCallbackId = callbackId;
		try {
			JSONObject jsonObject = new JSONObject(args);
			// optInt gives 0 when "flag" is missing or not a number, so that case takes the
			// default branch and Lua gets no callback; malformed JSON is caught below and also
			// gets no callback.
			int flag = jsonObject.optInt("flag");
			switch (flag) {
			//阿里云 初始化
			case ACTION_INIT :
				// optString returns "" for a missing key, so an absent field reaches the SDK as an
				// empty string.
				sdkInit(jsonObject.optString("endpoint"), jsonObject.optString("securityToken"), jsonObject.optString("accessKeySecret"), jsonObject.optString("accessKeyId"));
				break;
			//阿里云 上传文件
			case ACTION_UPLOAD :
				sdkUpload(jsonObject.optString("bucketName"), jsonObject.optString("objectKey"), jsonObject.optString("path"));
				break;
			//阿里云 下载文件
			case ACTION_DOWNLOAD :
				sdkDownload(jsonObject.optString("bucketName"), jsonObject.optString("objectKey"), jsonObject.optString("path"));
				break;
			default :
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//##########################################################################
	/**
	 * 初始化阿里云STS凭证
	 * @param endpoint	endpoint地址
	 * @param securityToken 临时授权的token
	 * @param accessKeySecret 临时授权的keySecret
	 * @param accessKeyId 临时授权的keyId
	 */
	private void sdkInit(String endpoint, String securityToken, String accessKeySecret, String accessKeyId) {
		// The provider takes its arguments as key id, secret, token, an order that differs from
		// this method's parameters.
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
		ossClient = new OSSClient(mActivty.getApplicationContext(), endpoint, credentialProvider);
	}
	
	/**
	 * 上传阿里云
	 * @param bucketName 文件存储空间
	 * @param objectKey	上传的服务器url
	 * @param path 本地文件路径
	 */
	private void sdkUpload(String bucketName, String objectKey, String path) {
		// Read once, before the asynchronous call starts, so the result goes to this request's
		// handler.
		final int callbackId = mCallbackId;
		final PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, path);		
		// The check is case-sensitive, so "voice.amr" gets the audio/amr content type but
		// "voice.AMR" keeps the SDK's default metadata.
		if (path.endsWith(".amr")) {
			ObjectMetadata objectMetadata = new ObjectMetadata();
			objectMetadata.setContentType("audio/amr");
			put.setMetadata(objectMetadata);
		}
		
		ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.e(TAG, "PutObject UploadSuccess");
				Log.e(TAG, "ETag: " + result.getETag());
				Log.e(TAG, "RequestId: " + result.getRequestId());
				callLua(callbackId, 0);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// A client exception, such as a network or local error, is reported to Lua as -1.
				if (clientExcepion !=null) {
					Log.e(TAG, "sdkUpload clientExcepion: " + clientExcepion.toString());
					callLua(callbackId, -1);
				}
				
				if (serviceException != null) {
					Log.e(TAG, "sdkUpload ErrorCode：" + serviceException.getErrorCode());
					Log.e(TAG, "sdkUpload RequestId：" + serviceException.getRequestId());
					Log.e(TAG, "sdkUpload HostId：" + serviceException.getHostId());
					Log.e(TAG, "sdkUpload RawMessage：" + serviceException.getRawMessage());
					// A service exception reports its HTTP status, for example 403, as the error
					// code.
					callLua(callbackId, serviceException.getStatusCode());
				}
			}
		});
	}
	
	/**
	 * 下载文件流
	 * @param bucketName 文件存储空间
	 * @param objectKey 下载的服务器url
	 * @param path 下载到本地路径
	 */
	private void sdkDownload(String bucketName, String objectKey, final String path) {
		// Captured before the asynchronous request, for the same reason as in sdkUpload.
		final int callbackId = mCallbackId;
		//构造下载文件请求
		GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
		//发起异步下载请求
		ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				// Each download has its own streams, so downloads finishing together share none.
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					File file = new File(path);
					File filePath = file.getParentFile();
					//如果文件夹不存在，则创建
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					//如果文件不存在，则创建
					if (!file.exists()) {
						file.createNewFile();
					}

					inputStream = result.getObjectContent();
					outputStream = new FileOutputStream(path);
					// Only len bytes are written on each pass; for example, a 5000-byte object is
					// copied in chunks of 2048, 2048 and 904 bytes.
					byte[] buffer = new byte[2048];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.flush();
					// Reached only when the copy succeeds; a failed write is reported as -1.
					callLua(callbackId, 0);
				} catch (IOException e) {
					e.printStackTrace();
					callLua(callbackId, -1);
				} finally {
					// The two streams are closed separately so that an error closing the input
					// still lets the output close; close errors are ignored because Lua has
					// already been told the result.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {

					}
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {

					}
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

				if (clientExcepion != null) {
					Log.e(TAG, "sdkDownload clientExcepion: " + clientExcepion.toString());
					callLua(callbackId, -1);
				}
				
				if (serviceException != null) {
					Log.e(TAG, "sdkDownload ErrorCode: " + serviceException.getErrorCode());
					Log.e(TAG, "sdkDownload RequestId: " + serviceException.getRequestId());
					Log.e(TAG, "sdkDownload HostId: " + serviceException.getHostId());
					Log.e(TAG, "sdkDownload RawMessage: " + serviceException.getRawMessage());
					callLua(callbackId, serviceException.getStatusCode());
				}
			}
		});
	}
}
