/*
 * Carries a video-show list reply whose data is a non-static inner class holding one list of
 * VideoShowInfo. The list is null until setList runs, and it is returned by reference rather than
 * copied.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class VideoShowListResponse extends HttpBaseResponse {
    private VideoShowListData data;

    public VideoShowListData getData() {
        return data;
    }

    public void setData(VideoShowListData data) {
        this.data = data;
    }

    public class VideoShowListData{
        private List<VideoShowInfo> list;

        public List<VideoShowInfo> getList() {
            return list;
        }

        public void setList(List<VideoShowInfo> list) {
            this.list = list;
        }
    }
}
