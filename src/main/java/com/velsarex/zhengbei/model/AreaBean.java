package com.velsarex.zhengbei.model;

/**
 * One area of the flat get_area list (channel_id 8): pid 0 marks a province, otherwise pid is the
 * province's id.
 */
public class AreaBean {

    private int id;
    private int pid;
    private String title;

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

    //选择器显示的文字
    public String getPickerViewText() {
        return title;
    }
}
