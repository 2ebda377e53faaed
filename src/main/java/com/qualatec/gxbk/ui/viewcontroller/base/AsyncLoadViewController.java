package com.qualatec.gxbk.ui.viewcontroller.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holds a view inflated from a layout; loadView fetches its data off the UI thread and then shows
 * it on the UI thread.
 */
public abstract class AsyncLoadViewController {

	private Context context;
	private View view;

	public AsyncLoadViewController(Context context, int layoutId) {
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(layoutId, null);
	}

	public View getView() {
		return view;
	}

	public Context getContext() {
		return context;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public void loadView(Bundle bundle) {
		new AsyncTask<Bundle, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Bundle... params) {
				loadViewData(params[0]);
				return params[0];
			}

			@Override
			protected void onPostExecute(Bundle result) {
				sendDataToView(result);
			}
		}.execute(bundle);
	}

	protected abstract void loadViewData(Bundle bundle);

	protected abstract void sendDataToView(Bundle bundle);
}
