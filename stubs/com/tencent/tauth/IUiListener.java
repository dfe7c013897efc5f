// Stand-in for the QQ sharing SDK's IUiListener (com.tencent.tauth.IUiListener).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
