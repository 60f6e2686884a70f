/*
 * Opens the live data screen and checks its two tabs inside the ViewPager: the per-live records
 * page and the monthly summary page. It waits until each list's adapter holds two rows from the
 * fake backend. It then reads the first summary item straight from LiveDataCollectAdapter to check
 * its period and cash value.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.bean.http.LiveRecordCollectResponse;
import com.zenroro.club.sv.my.activity.LiveRoomDataActivity;
import com.zenroro.club.sv.my.adapter.LiveDataCollectAdapter;

import org.junit.Test;

public class LiveDataTest extends SignedInTest {

    @Test
    public void anAnchorSeesEachLiveAndTheMonthsSummedUp() {
        LiveRoomDataActivity screen = open(LiveRoomDataActivity.class, null);
        assertEquals("直播记录", ((TextView) screen.findViewById(R.id.live_room_data_text1)).getText().toString());
        assertEquals("直播汇总", ((TextView) screen.findViewById(R.id.live_room_data_text2)).getText().toString());
        ViewPager pages = screen.findViewById(R.id.live_room_data_viewpager);
        // Pager children 0 and 1 are looked up before any paging, so both pages must already exist
        // as children right after the screen opens.
        RecyclerView records = (RecyclerView) pages.getChildAt(0).findViewById(R.id.live_room_manage_listview);
        RecyclerView months = (RecyclerView) pages.getChildAt(1).findViewById(R.id.live_room_data_collect_listview);
        TestBackend.idleUntil(() -> records.getAdapter().getItemCount() == 2 && months.getAdapter().getItemCount() == 2);

        // The first summary row is checked by its period and cash_num, both compared as strings.
        LiveRecordCollectResponse.LiveRecordCollectData december = ((LiveDataCollectAdapter) months.getAdapter()).getItem(0);
        assertEquals("2026-12", december.getPeriod());
        assertEquals("320", december.getCash_num());
    }
}
