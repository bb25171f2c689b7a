/*
 * Gson fills these fields by name from the withdrawal reply, with status and msg beside a list of
 * rows.
 */
package com.velsarex.zhengbei.model;

import java.util.List;

/**
 * Withdrawal list reply (get_user_moneyout): status, msg and items.
 */
public class OutBean {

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
     * One withdrawal row.
     */
    public static class ItemsBean {
        /**
         * fee and rate are doubles, so decimal amounts from the JSON keep their fraction.
         */
        private double fee;
        private double rate;
        /**
         * An int flag, read from a numeric JSON value.
         */
        private int is_zx;
        private String add_time;

        public double getFee() {
            return fee;
        }

        public void setFee(double fee) {
            this.fee = fee;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public int getIs_zx() {
            return is_zx;
        }

        public void setIs_zx(int is_zx) {
            this.is_zx = is_zx;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
