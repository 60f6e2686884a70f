/*
 * Serves a fixed list of ready-made page views to a ViewPager. It adds a page's view to the
 * container when the page is created and removes it when the page is destroyed, and it picks the
 * tab titles from the current user's gender.
 */
package com.zenroro.club.sv.live.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zenroro.club.sv.user.UserManager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    /**
     * Rebuilt on every getPageTitle call. Gender 1 lists the 女神 tabs first and any other value
     * lists the 富豪 tabs first. Both arrays hold nine titles, so a position of 9 or more throws.
     */
    private String[] titles;

    public ViewPagerAdapter(ArrayList<View> views) {
    	this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
   public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
   	    return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	if (UserManager.getInstance().getGender() == 1){
            titles = new String[]{"小时女神","今日女神","新晋女神","本周女神","本月女神","今日富豪","新晋富豪","本周富豪","本月富豪"};
        }else {
            titles = new String[]{"今日富豪","新晋富豪","本周富豪","本月富豪","小时女神","今日女神","新晋女神","本周女神","本月女神"};
        }
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
   	    container.addView(views.get(position));
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return views.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
      
   @Override  
   public boolean isViewFromObject(View view, Object object) {
        return (view == object);  
   }
  
}
