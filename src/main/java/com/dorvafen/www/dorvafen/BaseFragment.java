/*
 * Base for the tab pages: onCreateView inflates the layout from setLayout, then onViewCreated
 * calls initView and initData in that order, so the views exist before data is loaded into them.
 * Its toast and error helpers pass through to the host BaseActivity, which must be the page's
 * host.
 */
package com.dorvafen.www.dorvafen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every tab page: inflates the layout, then finds the views and loads the data once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public abstract int setLayout();

    public abstract void initView();

    public abstract void initData();

    public void toastShort(String msg) {
        // Does nothing while the page is detached; otherwise the host is cast to BaseActivity.
        if (getActivity() != null) ((BaseActivity) getActivity()).toastShort(msg);
    }

    public void handleErrorMsg(String msg, int code) {
        if (getActivity() != null) ((BaseActivity) getActivity()).handleErrorMsg(msg, code);
    }
}
