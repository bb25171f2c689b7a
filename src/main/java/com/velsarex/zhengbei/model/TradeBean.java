/*
 * Gson maps the trade record reply onto these fields by name: status, msg and one entry per trade.
 */
package com.velsarex.zhengbei.model;

import java.util.List;

/**
 * Trade list reply (get_usertrade): status, msg and items.
 */
public class TradeBean {

    private int status;
    private String msg;
    private List<ItemsBean> items;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One trade row; the field names are the JSON keys.
     */
    public static class ItemsBean {
        private String trade_no;
        private String remark;
        /**
         * A double, so a decimal amount keeps its fraction.
         */
        private double fee;
        /**
         * Upper-case because the JSON key is, and Gson matches the name exactly.
         */
        private String ZFPS;
        private String add_time;

        public String getTrade_no() {
            return trade_no;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public double getFee() {
            return fee;
        }

        public void setFee(double fee) {
            this.fee = fee;
        }

        public String getZFPS() {
            return ZFPS;
        }

        public void setZFPS(String ZFPS) {
            this.ZFPS = ZFPS;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
