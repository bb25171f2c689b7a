package com.velsarex.zhengbei.model;

/**
 * One banner or album slide: img is the image path under imgurl, type tells the banner adapter
 * what val (an id) opens.
 */
public class CouselBean {

    private String id;
    private String name;
    private String img;
    private String val;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
