/*
 * Gson maps the profile reply onto these fields by name. Unlike the list replies, items is one
 * object holding the member's profile, balance and counters.
 */
package com.velsarex.zhengbei.model;

/**
 * Profile reply (get_profile): status, msg and the member in items.
 */
public class UserBean {

    private int status;
    private String msg;
    /**
     * A single object; Gson throws if the reply sends an array here.
     */
    private ItemsBean items;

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

    public ItemsBean getItems() {
        return items;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {
        private String nick_name;
        private String sex;
        private String avatar;
        private String cardno;
        private String khh;
        /**
         * A double so the balance keeps its decimal part.
         */
        private double amount;
        /**
         * The four counters are ints that stay 0 when the reply leaves them out.
         */
        private int num_link;
        private int num_message;
        private int num_add;
        private int num_top;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCardno() {
            return cardno;
        }

        public void setCardno(String cardno) {
            this.cardno = cardno;
        }

        public String getKhh() {
            return khh;
        }

        public void setKhh(String khh) {
            this.khh = khh;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public int getNum_link() {
            return num_link;
        }

        public void setNum_link(int num_link) {
            this.num_link = num_link;
        }

        public int getNum_message() {
            return num_message;
        }

        public void setNum_message(int num_message) {
            this.num_message = num_message;
        }

        public int getNum_add() {
            return num_add;
        }

        public void setNum_add(int num_add) {
            this.num_add = num_add;
        }

        public int getNum_top() {
            return num_top;
        }

        public void setNum_top(int num_top) {
            this.num_top = num_top;
        }
    }
}
