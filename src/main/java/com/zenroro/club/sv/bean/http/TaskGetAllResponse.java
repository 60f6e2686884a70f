/*
 * Carries a task reply: TaskLightData holds a list of Integer icon values and eight TaskLight
 * slots, each a msg string paired with an int type. Every slot is its own field with its own
 * getter and setter, and no state is shared between them. TaskLightData and TaskLight are
 * non-static inner classes, so each is tied to an enclosing TaskGetAllResponse.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class TaskGetAllResponse extends HttpBaseResponse {
    private TaskLightData data;

    public TaskLightData getData() {
        return data;
    }

    public void setData(TaskLightData data) {
        this.data = data;
    }

    /**
     * Each TaskLight getter returns null for a slot that was never set, so check it before reading
     * msg or type.
     */
    public class TaskLightData{
        /**
         * Boxed Integer list, so elements can be null, and unboxing a null element into an int
         * throws NullPointerException.
         */
        private List<Integer> icon;
        /**
         * 钱包气泡
         */
        private TaskLight wallet;
        /**
         * 申请男用户气泡
         */
        private TaskLight boy_make;

        /**
         * 签没签到气泡
         */
        private TaskLight signgirl;
        /**
         * 任务气泡
         */
        private TaskLight task;
        /**
         * 女用户数量气泡
         */
        private TaskLight invite;
        /**
         * 申请女用户气泡
         */
        private TaskLight make;

        /**
         * 本周Top1气泡
         */
        private TaskLight week_top1;

        /**
         * 去打招呼气泡
         */
        private TaskLight autosayhi;

        public TaskLight getAutosayhi() {
            return autosayhi;
        }

        public TaskLight getBoy_make() {
            return boy_make;
        }

        public List<Integer> getIcon() {
            return icon;
        }

        public TaskLight getInvite() {
            return invite;
        }

        public TaskLight getMake() {
            return make;
        }

        public TaskLight getSigngirl() {
            return signgirl;
        }

        public TaskLight getTask() {
            return task;
        }

        public TaskLight getWallet() {
            return wallet;
        }

        public TaskLight getWeek_top1() {
            return week_top1;
        }

        public void setAutosayhi(TaskLight autosayhi) {
            this.autosayhi = autosayhi;
        }

        public void setBoy_make(TaskLight boy_make) {
            this.boy_make = boy_make;
        }

        public void setIcon(List<Integer> icon) {
            this.icon = icon;
        }

        public void setInvite(TaskLight invite) {
            this.invite = invite;
        }

        public void setMake(TaskLight make) {
            this.make = make;
        }

        public void setSigngirl(TaskLight signgirl) {
            this.signgirl = signgirl;
        }

        public void setTask(TaskLight task) {
            this.task = task;
        }

        public void setWallet(TaskLight wallet) {
            this.wallet = wallet;
        }

        public void setWeek_top1(TaskLight week_top1) {
            this.week_top1 = week_top1;
        }
    }

    /**
     * One shape is shared by all eight slots, which are told apart only by which field holds the
     * instance.
     */
    public class TaskLight{
        private String msg;
        /**
         * Plain int, 0 when never set, with no range check.
         */
        private int type;

        public String getMsg() {
            return msg;
        }

        public int getType() {
            return type;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
