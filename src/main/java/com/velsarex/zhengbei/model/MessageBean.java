/*
 * Gson maps the get_user_message reply onto these fields by name. MessageFragment reads status
 * first, appends items to its list when status is 1, and otherwise shows msg.
 */
package com.velsarex.zhengbei.model;

import java.util.List;

/**
 * Message list reply (get_user_message): status, msg and items.
 */
public class MessageBean {

    private int status;
    private String msg;
    /**
     * Read only in the status-1 branch of MessageFragment, where the whole list is appended to the
     * rows already shown.
     */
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
     * One message row as drawn by MessageAdapter; the field names must match the JSON keys for
     * Gson to fill them.
     */
    public static class ItemsBean {
        private int id;
        private String title;
        private String msg;
        private String username_from;
        /**
         * Kept as an int rather than a boolean, so Gson reads a numeric JSON value into it.
         */
        private int is_read;
        private String add_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getUsername_from() {
            return username_from;
        }

        public void setUsername_from(String username_from) {
            this.username_from = username_from;
        }

        public int getIs_read() {
            return is_read;
        }

        public void setIs_read(int is_read) {
            this.is_read = is_read;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
