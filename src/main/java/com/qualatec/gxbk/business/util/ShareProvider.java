/*
 * Shows a share dialog whose six buttons all use one click listener, and a click on any of them
 * closes the dialog. The listener also holds a helper that sets up a Tencent session from the QQ
 * entry in Cache.shareToken when its expiry lies ahead, then runs a network check through NetUtil.
 */
package com.qualatec.gxbk.business.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.cache.Cache;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class ShareProvider{

    public void showShareDialog(Context context) {
        Dialog shareDialog = new AlertDialog.Builder(context)
        .create();

        View.OnClickListener shareListener = new ShareOnClickListener(
                context, shareDialog);

        // An AlertDialog installs its own layout when it is shown, so the layout follows show().
        shareDialog.show();
        shareDialog.setContentView(R.layout.sharedialog);
        // These lookups must follow setContentView, since before it the dialog holds no
        // sharedialog views to find.
        shareDialog.findViewById(R.id.qq_share).setOnClickListener(
                shareListener);
        shareDialog.findViewById(R.id.sina_share)
                .setOnClickListener(shareListener);
        shareDialog.findViewById(R.id.weixin_share)
                .setOnClickListener(shareListener);
        shareDialog.findViewById(R.id.pengyou_share)
                .setOnClickListener(shareListener);
        shareDialog.findViewById(R.id.sms_share)
                .setOnClickListener(shareListener);
        shareDialog.findViewById(R.id.copy).setOnClickListener(
                shareListener);
    }

    /**
     * Keeps the context and the dialog passed in by showShareDialog, so a click can close the
     * dialog it came from.
     */
    class ShareOnClickListener implements View.OnClickListener {
        private Dialog shareDialog;
        private static final String qq_appId="YOUR_QQ_APP_ID";
        private static final String QQ_SCOPE = "get_user_info,add_t,add_pic_t";
        private Context context;

        ShareOnClickListener(Context context, Dialog shareDialog) {
            this.context = context;
            this.shareDialog = shareDialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.qq_share:

                break;

            case R.id.sina_share:

                break;

            case R.id.weixin_share:

                break;

            case R.id.pengyou_share:

                break;

            case R.id.sms_share:

                break;

            case R.id.copy:

                break;
            }

            // Runs after the switch, so every button closes the dialog; the field is then cleared
            // to drop the reference.
            shareDialog.dismiss();
            shareDialog = null;
        }
        private void tencentMicroBlogShare() {
            JSONObject qqObject = Cache.shareToken.optJSONObject("qq");
            Tencent mTencent = Tencent.createInstance(qq_appId, context);
            if (qqObject != null) {
                // expires_in is read as an absolute expiry in epoch milliseconds: a value 60000
                // above now gives time 60000, which goes to setAccessToken as a string. A
                // non-numeric value throws NumberFormatException.
                long time = Long.parseLong(qqObject.optString("expires_in")) - System.currentTimeMillis();
                if (time > 0) {
                    mTencent.setOpenId(qqObject.optString("openid"));
                    mTencent.setAccessToken(qqObject
                            .optString("access_token"),
                            String.valueOf(time));
                    NetUtil.haveInternet(context,true);
                }
            } else {
                // With no cached QQ entry the network check runs without setting a session; an
                // expired entry skips both.
                NetUtil.haveInternet(context,true);
            }
        }
    }

}
