/*
 * Click listener whose kind picks the handler: kind 0 forwards to
 * AUIVideoListViewHolder.handleClick, and any other kind treats target as a ProductListAdapter and
 * reports an agreement click on the recharge popup.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import app.recharge.RechargeReport;

import android.view.View;

import adapter.ProductListAdapter;

import state.AdStatus;

public final class ProductAgreementClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;


    public ProductAgreementClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AUIVideoListViewHolder.handleClick((AUIVideoListViewHolder) this.target, view);
                return;
            default:
                ProductListAdapter productListAdapter = (ProductListAdapter) this.target;
                // The ad status comes from retryAction when one is set and is null otherwise; the
                // adapter's entrance and first product are sent with the event.
                RechargeReport.instance.reportRechargePopupClick(productListAdapter.entrance, productListAdapter.firstProduct(), "click_agreement", (AdStatus) (productListAdapter.retryAction != null ? productListAdapter.retryAction.invoke() : null));
                return;
        }
    }
}
