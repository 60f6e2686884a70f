/*
 * Shows the current room's red bags as swipeable pages and lets the user snatch one. Creating the
 * dialog builds its window, wires the pager and close button, and posts a request for the room's
 * bag list right away. On success it fills a RedBagPagerAdapter whose pages are
 * RedBagListItemLayout views, and a row of dots follows the selected page. A page's snatch tap
 * calls snatchRedBag, which posts a snatch request guarded by the snatching flag, then shows a
 * RedBagResultDialog and forwards a chat message to the RoomEventListener. The listener is cleared
 * on dismiss, and the code that uses it checks for null first.
 */
package com.zenroro.club.sv.room.view.redbag;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.bean.http.RedBagListResponse;
import com.zenroro.club.sv.bean.http.RoomBoxResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;

public class RedBagListDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the chat message after a snatch and the gift-clearing request from a task tip. It
     * is null after dismiss, so both uses check it first.
     */
    private RoomEventListener listener;

    private Context context;
    private ViewPager pager;
    private LinearLayout pointLayout;
    private View closeView;

    /**
     * Number of bags in the last loaded list. The page-change listener reads it to redraw the
     * dots, and it stays zero until a non-empty list arrives.
     */
    private int pageCount;

    public RedBagListDialog(Context context, RoomEventListener l) {
        super(context, R.style.msDialogTheme);
        listener = l;
        this.context = context;
        // The window is built, and the bag list requested, inside the constructor, so loading
        // starts as soon as the dialog is created, even before show().
        initWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the listener after dismiss means later callbacks from the pages skip the room
        // calls.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the close view is registered with this handler.
        if (v.getId() == R.id.dialog_red_bag_close) {
            dismiss();
        }
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // The content view has to be set before the findViewById calls below, because they
            // search this window's content.
            window.setContentView(R.layout.dialog_red_bag_list_layout);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            pager = findViewById(R.id.dialog_red_bag_viewpager);
            // The listener reads pageCount and pointLayout when a page is selected. pointLayout is
            // assigned just below, and pages exist only after the list loads and the adapter is
            // set.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    updatePageIndicator(pointLayout, pageCount, i);
                }
            });
            pointLayout = findViewById(R.id.dialog_red_bag_point);
            closeView = findViewById(R.id.dialog_red_bag_close);
            closeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

            loadRedBags();
        }

        // Back presses and outside touches do not close the dialog. It closes only through the
        // close button, the task tip, or a snatch result of 1 or 4.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Posts the auth parameters plus the room id. A null or empty bag list leaves the pager
     * without an adapter and the dots untouched, so only the static layout shows.
     */
    private void loadRedBags() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/redbag/get"), new RequestParams(params)
                , new ApiResponseHandler(RedBagListResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure only shows a toast, and the dialog stays open with no
                        // pages.
                        CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            RedBagListResponse redBagListResponse = (RedBagListResponse) response;
                            if (redBagListResponse.getData() != null && redBagListResponse.getData().size() > 0) {
                                pageCount = redBagListResponse.getData().size();
                                RedBagPagerAdapter adapter = new RedBagPagerAdapter(redBagListResponse.getData());
                                // The offscreen limit equals the bag count, so every page is
                                // instantiated up front and kept while swiping. For example, 3
                                // bags create all three item layouts at once.
                                pager.setOffscreenPageLimit(pageCount);
                                // The dots are drawn with page 0 selected, matching the pager's
                                // starting position once the adapter is set on the next line.
                                updatePageIndicator(pointLayout, pageCount, 0);
                                pager.setAdapter(adapter);
                            }
                        } else {
                            // Any result other than 1 shows the server's message.
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Rebuilds every dot on each call instead of restyling the existing ones. With count 3 and
     * selectedPos 1 it adds three 5dp dots, gives the second and third a 12dp left margin, and
     * makes only the middle one white. With a count of 0 or 1 the row is made INVISIBLE, so it
     * still keeps its space in the layout.
     */
    private void updatePageIndicator(ViewGroup pointView, int count, int selectedPos) {
        pointView.removeAllViews();
        if (count <= 1) {
            pointView.setVisibility(View.INVISIBLE);
        } else {
            pointView.setVisibility(View.VISIBLE);
            for (int index = 0; index < count; index++) {
                ImageView view = new ImageView(pointView.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(5), ScreenUtil.dip2px(5));
                if (index != 0)
                    lp.leftMargin = ScreenUtil.dip2px(12);
                view.setLayoutParams(lp);
                // Dot ids are simply their indexes, 0 to count-1.
                view.setId(index);
                if (index == selectedPos)
                    view.setBackgroundResource(R.drawable.shape_oval_white);
                else
                    view.setBackgroundResource(R.drawable.shape_oval_88ffffff);
                pointView.addView(view);
            }
        }
    }

    /**
     * Set while a snatch request is in flight, so repeated taps send one request. It is reset on
     * network failure and on unhandled results. Results 1 and 4 leave it set because both paths
     * dismiss the dialog.
     */
    private boolean snatching;

    private void snatchRedBag(int bagId) {
        if (snatching) {
            return;
        }
        snatching = true;

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        // The bag id is sent as a decimal string.
        params.put("id", bagId + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/redbag/snatch"), new RequestParams(params)
                , new ApiResponseHandler(RoomBoxResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        snatching = false;
                        CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            RoomBoxResponse boxResponse = (RoomBoxResponse) response;
                            if (boxResponse.getData() != null) {
                                // The coin amount is used twice: as the number that picks the
                                // result icon, and inside the congratulation text.
                                RedBagResultDialog dialog = new RedBagResultDialog(context, boxResponse.getData().getCoin(), "恭喜抢到" + boxResponse.getData().getCoin() + "能量");
                                dialog.show();

                                // Posts the server-returned sender fields as a normal chat message
                                // under the current user's id. The trailing 0, null and 0 are
                                // fixed arguments.
                                if (listener != null)
                                    listener.addChatMessage(RoomMsgType.Normal, UserManager.getInstance().getUserId() + "", boxResponse.getData().getNickname(), boxResponse.getData().getAppface(), boxResponse.getData().getLevel(), boxResponse.getData().getCostlevel(), boxResponse.getData().getRcostlevel(), boxResponse.getData().getSex(), boxResponse.getData().getMsg(), boxResponse.getData().getHonor(), boxResponse.getData().getMystery(), 0, null, 0);
                            }
                            // A result of 1 dismisses the list even when the response carries no
                            // data.
                            dismiss();
                        } else if (response.getResult() == 4) {
                            dismiss();
                            // On result 4 the list closes first. A result dialog with coin 0, so
                            // with the empty icon, then shows the server message.
                            new RedBagResultDialog(context, 0, response.getMsg()).show();
                        } else {
                            // Other results re-enable snatching so the user can tap again.
                            snatching = false;
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Builds one RedBagListItemLayout per bag. The page view is its own key object, so
     * isViewFromObject compares by identity.
     */
    private class RedBagPagerAdapter extends PagerAdapter {

        private List<RedBagListResponse.RedBag> bags;

        public RedBagPagerAdapter(List<RedBagListResponse.RedBag> list) {
            bags = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return bags == null ? 0 : bags.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position passed to bind decides whether the item runs a live countdown (position
            // 0) or shows a fixed remaining time.
            RedBagListItemLayout itemLayout = new RedBagListItemLayout(context);
            itemLayout.bind(bags.get(position), position, new RedBagListItemLayout.ItemActionListener() {
                @Override
                public void onSnatchClick(int bagId) {
                    snatchRedBag(bagId);
                }

                @Override
                public void onTaskTipClick() {
                    // Tapping the task tip asks the room to clear gifts and closes this dialog.
                    if(listener != null)
                        listener.clearGifts();
                    // The qualified this targets the outer dialog, because the adapter itself has
                    // no dismiss.
                    RedBagListDialog.this.dismiss();
                }
            });
            container.addView(itemLayout);
            return itemLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
