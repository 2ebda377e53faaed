// Stand-in for the QQ (Tencent) SDK's error, which is not served here.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorDetail;

	public UiError(int errorCode, String errorDetail) {
		this.errorCode = errorCode;
		this.errorDetail = errorDetail;
	}
}
