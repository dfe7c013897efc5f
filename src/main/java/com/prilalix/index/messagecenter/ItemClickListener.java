package com.prilalix.index.messagecenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.webview.WebViewActivity;
import com.prilalix.index.messagecenter.model.ServiceMessage;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final MessageCenterActivity activity;

	ItemClickListener(MessageCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, // 当点击加载更多的时候返回-1
			                View view, 
			                int position, 
			                long id) {
		
		if (id != -1) {
			
			// -1：点击加载更多的时候 
			ServiceMessage msg = activity.messages.get(position);
			msg.setStatus("1");
			
			activity.markMessageRead(msg.getCode());

			Intent intent = new Intent(activity.getContext(),WebViewActivity.class);
			intent.putExtra("url", msg.getRemark());
			intent.putExtra("title", "详细");
			activity.startActivity(intent);
		}
	}
}
