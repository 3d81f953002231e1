/*
 * Contract that returns a list of CardProvider instances, one per card.
 */
package com.daltedex.tark.sp.api;

import java.util.List;

public interface CardListProvider {

    List<CardProvider> getCards();
}
