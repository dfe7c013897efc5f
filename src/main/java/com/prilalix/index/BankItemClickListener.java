/*
 * Click listener for one ad page: it keeps the page position fixed when it is created and passes
 * it to the fragment's onAdItemClick through the adapter's fragment field.
 */
package com.prilalix.index;

import android.view.View;

class BankItemClickListener implements View.OnClickListener {
    final HomeFragment.AdPagerAdapter holder;
    final int position;

    BankItemClickListener(HomeFragment.AdPagerAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.onAdItemClick(position);
    }
}
