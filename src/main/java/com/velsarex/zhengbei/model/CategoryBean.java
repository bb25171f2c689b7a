package com.velsarex.zhengbei.model;

/**
 * One category (get_category, or get_area with channel_id 7), also used for the fixed picker
 * choices, where msg carries the chosen value. pid 0 marks a top category.
 */
public class CategoryBean {

    private int id;
    private int pid;
    private String title;
    private String msg;

    public CategoryBean(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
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

    //选择器显示的文字
    public String getPickerViewText() {
        return title;
    }
}
