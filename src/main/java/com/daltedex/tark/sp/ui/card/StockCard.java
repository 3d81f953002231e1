package com.daltedex.tark.sp.ui.card;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Card type 4, the stock card. It holds no card, so it is never ready.
 */
public class StockCard extends LSCardBase {

    public StockCard(Context context, ViewGroup container) {
        super(context, container);

        cardWrapper.setSource("stock_ls_card");
    }
}
