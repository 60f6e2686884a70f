/*
 * Supplies the blank page 0 of RoomMainFragment's ViewPager. It inflates fragment_empty with
 * attachToRoot false, because the fragment manager attaches the returned view itself.
 */
package com.zenroro.club.sv.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.axiaodiao.huacha.R;

public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container,false);
    }
}
