/*
 * Gson maps a paged project list reply onto these fields by name. Each entry of items is one
 * summary row with counters and a cover image path, not the full project; the full record comes
 * from get_project_detail as ProjectDetailBean.
 */
package com.velsarex.zhengbei.model;

import java.util.List;

/**
 * Project list reply (get_project_list and the member lists): status, msg and one page of items.
 */
public class ProjectBean {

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
     * A project summary row; the fields are named as the JSON keys so Gson can fill them.
     */
    public static class ItemsBean {
        private int id;
        private String title;
        /**
         * Kept as a string while the flags beside it are ints, so it has to arrive as a JSON
         * string or a bare token Gson can read as one.
         */
        private String lb;
        private int is_jie;
        private int is_hot;
        /**
         * The three counters default to 0 when the reply leaves them out.
         */
        private int num_view;
        private int num_favorite;
        private int num_link;
        /**
         * A per-project status, separate from the reply-level status above.
         */
        private int status;
        private String add_time;
        private String img_url;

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

        public String getLb() {
            return lb;
        }

        public void setLb(String lb) {
            this.lb = lb;
        }

        public int getIs_jie() {
            return is_jie;
        }

        public void setIs_jie(int is_jie) {
            this.is_jie = is_jie;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public void setIs_hot(int is_hot) {
            this.is_hot = is_hot;
        }

        public int getNum_view() {
            return num_view;
        }

        public void setNum_view(int num_view) {
            this.num_view = num_view;
        }

        public int getNum_favorite() {
            return num_favorite;
        }

        public void setNum_favorite(int num_favorite) {
            this.num_favorite = num_favorite;
        }

        public int getNum_link() {
            return num_link;
        }

        public void setNum_link(int num_link) {
            this.num_link = num_link;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
