/*
 * Gson fills these fields from the reply JSON by matching their names, so each field name has to
 * equal its JSON key exactly. The detail screen treats status 1 as success and reads only the
 * first entry of items.
 */
package com.velsarex.zhengbei.model;

import java.util.List;

/**
 * Article list reply (get_article, and get_article_detail with one item): status, msg and items.
 */
public class ArticleBean {

    /**
     * The value NewsDetailActivity compares with 1 before it touches items.
     */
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
     * One article; the detail screen shows title, add_time and content, and passes content through
     * Html.fromHtml, so it may hold HTML markup.
     */
    public static class ItemsBean {
        private int id;
        private String title;
        private String img_url;
        private String link_url;
        private String call_index;
        /**
         * Kept as the server's raw string; the detail screen formats it with
         * Utils.getTimeShortStr.
         */
        private String add_time;
        private String content;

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

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getLink_url() {
            return link_url;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }

        public String getCall_index() {
            return call_index;
        }

        public void setCall_index(String call_index) {
            this.call_index = call_index;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
