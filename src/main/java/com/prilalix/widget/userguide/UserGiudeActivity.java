/*
 * Shows an onboarding pager. It inflates one page per drawable in a fixed list, sets each page's
 * image, and makes a button visible only on the last page. The pages are then handed to
 * GuidePagerAdapter. Pressing that button returns RESULT_OK to the starting activity and closes
 * this one. The Back key is swallowed. Analytics sessions are paused and resumed along with the
 * activity.
 */
package com.prilalix.widget.userguide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserGiudeActivity extends Activity implements View.OnClickListener{

	private ViewPager viewPager;
	private GuidePagerAdapter adapter;
    private List<View> pageViews;
    private View[] pageViewArray;
    private LayoutInflater inflater;
    ImageView[] pageImages;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_usergiude);
		int[] pageImgsSource={
		        R.drawable.guide_slide_1,
		        R.drawable.guide_slide_2,
		        R.drawable.guide_slide_3
		};
		viewPager = (ViewPager) this.findViewById(R.id.viewpagerLayout);
		
		inflater=getLayoutInflater();
		// Both arrays are sized from the drawable list, so adding an entry there adds a page.
		pageViewArray=new View[pageImgsSource.length];
		pageImages=new ImageView[pageImgsSource.length];
		for(int i=0;i<pageImgsSource.length;i++){
			// Pages are inflated without a parent. The ViewPager attaches each one later, in the
			// adapter's instantiateItem.
			pageViewArray[i]=inflater.inflate(R.layout.framework_usergiude_view_page, null);
		}
		for(int i=0;i<pageImgsSource.length;i++){
			pageImages[i]=(ImageView)pageViewArray[i].findViewById(R.id.paged_view_item);
			pageImages[i].setBackgroundResource(pageImgsSource[i]);
		}
		// Index length-1 picks the last page; with three drawables that is page index 2.
		Button btn=(Button)pageViewArray[pageImgsSource.length-1].findViewById(R.id.btn);
		btn.setOnClickListener(this);
		btn.setVisibility(View.VISIBLE);
		
		adapter=new GuidePagerAdapter();
		pageViews=new ArrayList<View>();
		for(int i=0;i<pageViewArray.length;i++){
			pageViews.add(pageViewArray[i]);
		}
		adapter.setViews(pageViews);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only the last page's button is wired to this listener, so this is the one path that
		// reports a result.
		case R.id.btn:
			setResult(Activity.RESULT_OK, null);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the guide cannot be left with Back, and the caller gets
		// no result from that key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
