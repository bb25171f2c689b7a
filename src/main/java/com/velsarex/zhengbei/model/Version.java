package com.velsarex.zhengbei.model;

//获取 服务器传来的 json 类
public class Version {
    /**
     * Field names must match the keys of the server's JSON reply.
     */
    public int id;
    public int verCode;
    public String verName;
}
