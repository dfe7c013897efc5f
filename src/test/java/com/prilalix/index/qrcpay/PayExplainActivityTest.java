package com.prilalix.index.qrcpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayExplainActivityTest {

    private int shownFor(String payType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayExplainActivity.class)
                .putExtra(Constants.typePayKey, payType);
        PayExplainActivity activity = Robolectric.buildActivity(PayExplainActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.ig_explain);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheGuideOfThePaymentChosen() {
        assertEquals(R.drawable.jdpay_explain, shownFor(Constants.jdPayKey));
        assertEquals(R.drawable.weixinpay_explain, shownFor(Constants.weixinPayKey));
    }
}
