/*
 * Plain user record with public fields that are assigned and read directly.
 */
package com.velsarex.zhengbei.model;

//用户类
public class Users {
    public int userid;
    public int status;
    public String msg;
    public String mobile;
    public String appkey;
    public int is_ver;//是否认证为机构或个人的字段：1 是，0 否
}
