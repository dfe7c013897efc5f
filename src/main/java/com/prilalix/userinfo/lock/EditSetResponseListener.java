/*
 * Handles the server reply to saving a new gesture pattern. The reply is parsed as JSON, and its
 * result field decides what happens next: the pattern captured at construction is stored and the
 * screen closed, the input is reset for another try, or the server's description text is shown.
 */
package com.prilalix.userinfo.lock;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

/**
 * The Class EditSetResponseListener.
 * 
 * @ClassName: EditSetResponseListener
 * @Description: 手势密码设置返回处理
 */
class EditSetResponseListener implements Response.Listener<String>
{

	final GestureEditActivity activity;
	final String inputCode;

	/**
	 * Instantiates a new edits the set response listener.
	 * 
	 * @param activity the activity
	 * @param inputCode the input code
	 */
	EditSetResponseListener(GestureEditActivity activity, String inputCode)
	{
		this.activity = activity;
		this.inputCode = inputCode;
	}

	@Override
	public void onResponse(String response)
	{
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("response：" + response);
		// A null reply only closes the progress dialog, and no message is shown.
		if (null != response)
		{
			try
			{
				JSONObject jobj = new JSONObject(response);
				if (jobj.has("结果") && "1".equals(jobj.getString("结果")))
				{
					CommonUtils.logMessage("inputCode = " + inputCode);
					activity.saveGesture(inputCode);
					activity.finish();
				}
				else if (jobj.has("结果") && "0".equals(jobj.getString("结果")))
				{
					activity.resetInput();
					activity.showToast("设置手势密码失败，请重试");
				}
				else
				{
					activity.showToast(jobj.getString("结果描述"));
				}
			}
			catch (Exception e)
			{
				// Malformed JSON, or a missing description field in the last branch, ends here and
				// shows a generic data error.
				e.printStackTrace();
				activity.showToast("数据异常");
			}
		}
	}
}
