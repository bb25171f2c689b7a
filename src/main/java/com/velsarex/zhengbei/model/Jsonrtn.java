package com.velsarex.zhengbei.model;

//获取 服务器传来的 json 类
public class Jsonrtn {
    /**
     * Field names must match the keys of the server's JSON reply.
     */
    public int status;
    public String msg;
    public String info;//信息
    public String guid;
}
