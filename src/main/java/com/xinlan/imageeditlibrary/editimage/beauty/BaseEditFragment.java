// Stand-in for the image-edit library's BaseEditFragment (com.xinlan.imageeditlibrary, not served): an edit
// panel of EditImageActivity, which it reaches through activity.
package com.xinlan.imageeditlibrary.editimage.beauty;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

public abstract class BaseEditFragment extends Fragment {
    protected EditImageActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditImageActivity) context;
    }
}
