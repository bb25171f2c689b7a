/*
 * Gson maps the get_project_detail reply onto these fields by name. ProjectDetailActivity reads
 * the single project in items, turns each album entry into a banner slide, and later parses the
 * user_project_link reply into the same class to take the contact fields. Field names are wire
 * keys, so renaming one silently stops Gson from filling it.
 */
package com.velsarex.zhengbei.model;

import java.util.List;

/**
 * Project detail reply (get_project_detail): status, msg and the project in items. The same
 * ItemsBean goes back to the server as the "json" field of user_project_add and
 * user_project_update; is_zj is read and written directly by the edit screen.
 */
public class ProjectDetailBean {

    private int status;
    private String msg;
    /**
     * A single object, not a list as in ProjectBean; Gson throws if the reply sends an array here.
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
        private int id;
        private int userid;
        private String title;
        private String lb;
        /**
         * category_id and category_child_id carry ids, while category below is the display text
         * the detail screen shows after 类别.
         */
        private int category_id;
        private int category_child_id;
        private String category;
        /**
         * The spelling is the JSON key and must stay as it is for Gson to fill it.
         */
        private int provice;
        private int city;
        /**
         * Display text for the region, shown after 地区; provice and city carry the numeric ids.
         */
        private String area;
        /**
         * Passed through Html.fromHtml on the detail screen, so it may hold HTML markup.
         */
        private String msg;
        public int is_zj;
        private int num_topday;
        /**
         * linkperson and linkmobile are taken from the user_project_link reply and shown after 联系人
         * and 联系电话.
         */
        private String linkperson;
        private String linkmobile;
        private String img_url;
        private int num_view;
        private int num_favorite;
        private String add_time;
        /**
         * The detail screen loops over this list directly and uses each original_path as one slide
         * image.
         */
        private List<AlbumsBean> albums;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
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

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public int getCategory_child_id() {
            return category_child_id;
        }

        public void setCategory_child_id(int category_child_id) {
            this.category_child_id = category_child_id;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public int getProvice() {
            return provice;
        }

        public void setProvice(int provice) {
            this.provice = provice;
        }

        public int getCity() {
            return city;
        }

        public void setCity(int city) {
            this.city = city;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getNum_topday() {
            return num_topday;
        }

        public void setNum_topday(int num_topday) {
            this.num_topday = num_topday;
        }

        public String getLinkperson() {
            return linkperson;
        }

        public void setLinkperson(String linkperson) {
            this.linkperson = linkperson;
        }

        public String getLinkmobile() {
            return linkmobile;
        }

        public void setLinkmobile(String linkmobile) {
            this.linkmobile = linkmobile;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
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

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public List<AlbumsBean> getAlbums() {
            return albums;
        }

        public void setAlbums(List<AlbumsBean> albums) {
            this.albums = albums;
        }

        /**
         * One project image; only original_path is used by the detail screen, thumb_path is
         * carried along.
         */
        public static class AlbumsBean {
            private String original_path;
            private String thumb_path;

            public String getOriginal_path() {
                return original_path;
            }

            public void setOriginal_path(String original_path) {
                this.original_path = original_path;
            }

            public String getThumb_path() {
                return thumb_path;
            }

            public void setThumb_path(String thumb_path) {
                this.thumb_path = thumb_path;
            }
        }
    }
}
