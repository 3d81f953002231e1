package com.daltedex.tark.sp.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.daltedex.tark.sp.api.ClickableCard;
import com.daltedex.tark.sp.SpSdk;
import com.daltedex.tark.sp.wrapper.CardWrapper;

public class AppCard extends LSCardBase {
  public AppCard(Context context, ViewGroup container) {
      super(context, container);

      cardWrapper.setSource("app_ls_card");
  }

  /**
   * The wrapper is reused. It gets a new card only when SpSdk returns a different instance from
   * the one it holds.
   */
  @Override
  public CardWrapper getCardWrapper() {
      ClickableCard card = SpSdk.getAppCard();
      if (card == cardWrapper.getCard()) {
          ; // Bypass;
      } else {
          cardWrapper.setCard(card);
      }

      return cardWrapper;
  }
}
