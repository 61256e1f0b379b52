/*
 * Holds the logged-in driver's profile as read from the login reply. Every field is a String,
 * including flags such as is_work and is_verify, so any check on them compares text. The public
 * no-arg constructor and matching getter and setter pairs let a JSON library build the object and
 * write it back out by its bean properties.
 */
package com.elrivo.taxi.driver.entity;

/**
 * The logged-in driver, read from the login reply's "data" and stored as JSON by UserUtil (fastjson).
 */
public class User {
    private String driver_id;
    private String username;
    private String nickname;
    /**
     * is_work and is_verify keep whatever text the server sends; no parsing or checking happens
     * here.
     */
    private String is_work;
    private String is_verify;
    private String car_id;
    private String car_type_id;
    private String avatar;
    private String sex;

    /**
     * Bean-style deserialization needs this: it creates the object empty and then fills it through
     * the setters.
     */
    public User() {
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIs_work() {
        return is_work;
    }

    public void setIs_work(String is_work) {
        this.is_work = is_work;
    }

    public String getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(String is_verify) {
        this.is_verify = is_verify;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getCar_type_id() {
        return car_type_id;
    }

    public void setCar_type_id(String car_type_id) {
        this.car_type_id = car_type_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
