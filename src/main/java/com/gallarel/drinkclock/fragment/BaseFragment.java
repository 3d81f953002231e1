/*
 * Keeps a flag that is true only between onAttach and onDetach, set after the parent's attach and
 * cleared after the parent's detach.
 */
package com.gallarel.drinkclock.fragment;

import android.content.Context;

import com.daltedex.business.base.BBaseFragment;

public class BaseFragment extends BBaseFragment {
    protected boolean attached = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    protected boolean isAttached() {
        return attached;
    }
}
