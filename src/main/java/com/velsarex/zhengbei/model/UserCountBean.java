/*
 * Holds a counters reply with the shape shown in the Javadoc below: a status code, a message and a
 * nested items object. The items object carries eight integer counters, each behind a getter and
 * setter. Field names match the sample's keys one for one, so renaming a field breaks that match.
 */
package com.velsarex.zhengbei.model;

public class UserCountBean {


    /**
     * status : 1
     * msg : ok
     * items : {"num_message":0,"num_view":0,"num_myview":0,"num_favorite":0,"num_myfavorite":0,"num_mylink":0,"num_link":0,"num_my":0}
     */

    private int status;
    private String msg;
    /**
     * Null until setItems is called or a reply containing items fills it, so callers of getItems
     * must handle null.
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

    /**
     * Static so it can be created without an outer instance; each counter stays 0 unless it is
     * set.
     */
    public static class ItemsBean {
        /**
         * num_message : 0
         * num_view : 0
         * num_myview : 0
         * num_favorite : 0
         * num_myfavorite : 0
         * num_mylink : 0
         * num_link : 0
         * num_my : 0
         */

        private int num_message;
        private int num_view;
        private int num_myview;
        private int num_favorite;
        private int num_myfavorite;
        private int num_mylink;
        private int num_link;
        private int num_my;

        public int getNum_my() {
            return num_my;
        }

        public void setNum_my(int num_my) {
            this.num_my = num_my;
        }

        public int getNum_message() {
            return num_message;
        }

        public void setNum_message(int num_message) {
            this.num_message = num_message;
        }

        public int getNum_view() {
            return num_view;
        }

        public void setNum_view(int num_view) {
            this.num_view = num_view;
        }

        public int getNum_myview() {
            return num_myview;
        }

        public void setNum_myview(int num_myview) {
            this.num_myview = num_myview;
        }

        public int getNum_favorite() {
            return num_favorite;
        }

        public void setNum_favorite(int num_favorite) {
            this.num_favorite = num_favorite;
        }

        public int getNum_myfavorite() {
            return num_myfavorite;
        }

        public void setNum_myfavorite(int num_myfavorite) {
            this.num_myfavorite = num_myfavorite;
        }

        public int getNum_mylink() {
            return num_mylink;
        }

        public void setNum_mylink(int num_mylink) {
            this.num_mylink = num_mylink;
        }

        public int getNum_link() {
            return num_link;
        }

        public void setNum_link(int num_link) {
            this.num_link = num_link;
        }
    }
}
