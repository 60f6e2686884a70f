// Stand-in for the MagicIndicator title the app uses (not served): a ScaleTransitionPagerTitleView whose text
// is bold while selected and normal otherwise.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;

public class ScaleBoldNormalTransitionPagerTitleView extends ScaleTransitionPagerTitleView {
    public ScaleBoldNormalTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
