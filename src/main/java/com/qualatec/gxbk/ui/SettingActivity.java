/*
 * The switch starts from NetUtil.isSettingShowImage. Each change is written both to the database
 * through SettingDao and to Cache, so the stored value and the in-memory value stay in step.
 */
package com.qualatec.gxbk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.dao.SettingDao;
import com.qualatec.gxbk.ui.base.BaseActivity;
import com.qualatec.gxbk.ui.base.SlidingButton;

/**
 * The picture switch ("1" stored means pictures are not shown), feedback and the version.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, SlidingButton.OnChangedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		((TextView) findViewById(R.id.version)).setText(Cache.versionId);
		SlidingButton imageSwitch = (SlidingButton) findViewById(R.id.connsetswitch);
		imageSwitch.setChecked(NetUtil.isSettingShowImage());
		imageSwitch.SetOnChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		}
	}

	@Override
	public void OnChanged(boolean CheckState) {
		// The value is inverted: checked, meaning pictures are shown, stores "0", and unchecked
		// stores "1".
		String value = CheckState ? "0" : "1";
		SettingDao settingDao = new SettingDao(this);
		settingDao.replaceImageDisplayValue(value);
		// A DAO is opened for each change and closed right after the write.
		settingDao.close();
		Cache.putImageDisplaySettingValue(value);
	}
}
