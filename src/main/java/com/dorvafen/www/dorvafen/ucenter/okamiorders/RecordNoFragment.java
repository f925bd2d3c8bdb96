/*
 * Supplies a fragment whose view is just the record_no layout, with no further logic.
 */
package com.dorvafen.www.dorvafen.ucenter.okamiorders;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvafen.www.dorvafen.R;

/**
 * 记录为空时显示的碎片
 */

public class RecordNoFragment extends Fragment {
    View couponView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        couponView = inflater.inflate(R.layout.record_no,container,false);
        return couponView;
    }
}
