/*
 * Base for share channels. share hands the bundle to a fresh AsyncTask, whose background thread
 * calls executeShare and whose completion on the UI thread calls callBackHandler with the same
 * bundle.
 */
package com.qualatec.gxbk.business.share;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * 分享操作的执行内容
 */
public abstract class AbstractShareTask {
	/**
	 * 分享对外接口
	 * @param shareParam 分享消息参数
	 */
	public void share(Bundle shareParam) {
	     // Creates a new task on every call, because an AsyncTask instance can be executed only
	     // once.
	     AsyncShareTask shareTask = new AsyncShareTask();
	     shareTask.execute(shareParam);
	}
	
	/**
	 * 具体分享操作执行代码
	 * 
	 * @param shareParamer 分享消息参数
	 */
	protected abstract void executeShare(Bundle shareParamer);
	
	/**
	 * 分享操作完成后的回调函数
	 * 
	 * @param callBackParamer
	 */
	protected abstract void callBackHandler(Bundle callBackParamer);
	
	/**
	 * 异步分享操作实现
	 */
	class AsyncShareTask extends AsyncTask<Bundle, Integer, Bundle> {
		@Override
		protected Bundle doInBackground(Bundle... params) {
			// Returns the input bundle, so any values executeShare puts into it reach
			// callBackHandler.
			executeShare(params[0]);
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
			callBackHandler(result);
		}
	}
}
