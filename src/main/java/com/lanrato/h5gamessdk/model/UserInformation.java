/*
 * Lazily created singleton holding three string fields for the signed-in user. Each field starts
 * as an empty string rather than null, so readers never see null until a setter stores one.
 */
package com.lanrato.h5gamessdk.model;

/**
 * 当前登录用户的数据
 */
public class UserInformation {
    private static UserInformation instance;
    private String data_package_name = "";
    private String data_c_game_id = "";
    private String data_fx_c_game_id = "";

    /**
     * synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized UserInformation getInstance() {
        if (instance == null) {
            instance = new UserInformation();
        }
        return instance;
    }

    public String getData_package_name() {
        return data_package_name;
    }

    /**
     * Setters store whatever they are given, null included, replacing the empty default.
     */
    public void setData_package_name(String data_package_name) {
        this.data_package_name = data_package_name;
    }

    public String getData_c_game_id() {
        return data_c_game_id;
    }

    public void setData_c_game_id(String data_c_game_id) {
        this.data_c_game_id = data_c_game_id;
    }

    public String getData_fx_c_game_id() {
        return data_fx_c_game_id;
    }

    public void setData_fx_c_game_id(String data_fx_c_game_id) {
        this.data_fx_c_game_id = data_fx_c_game_id;
    }
}
