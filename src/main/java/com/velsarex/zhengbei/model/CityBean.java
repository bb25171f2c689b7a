package com.velsarex.zhengbei.model;

/**
 * A city as the second picker column: its name and its area id.
 */
public class CityBean {

    private String title;
    private int id;

    public CityBean(String title, int id) {
        this.title = title;
        this.id = id;
    }

    //选择器显示的文字
    public String getPickerViewText() {
        return title;
    }

    public int getPickerViewId() {
        return id;
    }
}
