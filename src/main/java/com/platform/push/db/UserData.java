/*
 * Carries the connection settings read from usertable by PushDB.getUserData and getUserDataList.
 * Any field can be null or zero when the row was created by only one of PushDB's two write
 * methods.
 */
package com.platform.push.db;

/**
 * 类说明     ：用户长连接信息实体类
 */

public class UserData {
    private String appid;
    private String userid;
    private String ip; //IP地址
    private int tickTime;
    private short port; //端口号

    public String getAppid() {
        return appid;
    }

    public String getIp() {
        return ip;
    }

    public short getPort() {
        return port;
    }

    public int getTickTime() {
        return tickTime;
    }

    public String getUserid() {
        return userid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public void setTickTime(int tickTime) {
        this.tickTime = tickTime;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // Fields are joined with no separators between them, and the string is wrapped in
        // newlines.
        return "\nport:=" + port + "tickTime:=" + tickTime + "ip:=" + ip + "userid:=" + userid + "appid:=" + appid + "\n";
    }

}
