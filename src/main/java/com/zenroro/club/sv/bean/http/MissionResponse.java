package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Response model whose data is a MissionData record, with a second inner type, MissionGirlFace,
 * used for the girl_face entries. MissionData holds a face string, two int flags, two int arrays,
 * tips and two text strings. Both inner types implement Serializable and expose every field
 * through plain getters and setters.
 */
public class MissionResponse extends HttpBaseResponse {
    private MissionData data;

    public MissionData getData() {
        return data;
    }

    public void setData(MissionData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing MissionResponse.
     */
    public class MissionData implements Serializable{
        private String appface;
        /**
         * A list of the MissionGirlFace type declared below, each entry holding an appface, a city
         * and an intro string.
         */
        private List<MissionGirlFace> girl_face;
        /**
         * novideo and novoice are primitive ints, so each reads 0 until set.
         */
        private int novideo;
        private int novoice;
        /**
         * A raw int array, stored and returned as the same array reference, so changes made by a
         * caller show up in this record.
         */
        private int[] online;
        private String tips;
        /**
         * Handled like online: the getter returns the stored array itself rather than a copy.
         */
        private int[] type;
        private String video_txt;
        private String voice_txt;

        public String getAppface() {
            return appface;
        }

        public List<MissionGirlFace> getGirl_face() {
            return girl_face;
        }

        public int getNovideo() {
            return novideo;
        }

        public int getNovoice() {
            return novoice;
        }

        public int[] getOnline() {
            return online;
        }

        public String getTips() {
            return tips;
        }

        public int[] getType() {
            return type;
        }

        public String getVideo_txt() {
            return video_txt;
        }

        public String getVoice_txt() {
            return voice_txt;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setGirl_face(List<MissionGirlFace> girl_face) {
            this.girl_face = girl_face;
        }

        public void setNovideo(int novideo) {
            this.novideo = novideo;
        }

        public void setNovoice(int novoice) {
            this.novoice = novoice;
        }

        public void setOnline(int[] online) {
            this.online = online;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setType(int[] type) {
            this.type = type;
        }

        public void setVideo_txt(String video_txt) {
            this.video_txt = video_txt;
        }

        public void setVoice_txt(String voice_txt) {
            this.voice_txt = voice_txt;
        }
    }

    /**
     * Declared at the response level rather than inside MissionData, so each instance is tied to
     * an enclosing MissionResponse.
     */
    public class MissionGirlFace implements Serializable {
        private String appface;
        private String city;
        private String intro;

        public String getAppface() {
            return appface;
        }

        public String getCity() {
            return city;
        }

        public String getIntro() {
            return intro;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
