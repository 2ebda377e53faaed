/*
 * Empty activity that takes all of its behaviour from BaseActivity.
 */
package com.qualatec.gxbk.ui;

import com.qualatec.gxbk.ui.base.BaseActivity;

public class MessageActivity extends BaseActivity {

}
