/*
 * Host-supplied view with layout params, plus binding, refresh and an Observable that others can
 * subscribe to.
 */
package com.daltedex.tark.funfeed.sdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.Observable;

public interface AdViewProvider {

    public View getView();

    public ViewGroup.LayoutParams getLayoutParams();

    public void bindView(View view, Object options);

    public void refresh();

    public Observable getObservable();
}
