package com.velsarex.zhengbei.model;

/**
 * Upload reply (upload_file): status, msg and src, the stored file's path under imgurl.
 */
public class PhotoBean {

    private int status;
    private String msg;
    private String src;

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

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
