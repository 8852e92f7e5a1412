package com.torbenix.fenvevio.utils;

/**
 * Network code and name as NetworkUtil maps them: -2 wifi, a mobile subtype code, or 0 unknown.
 * The name is null for codes NetworkUtil does not map.
 */
public class NetworkType {
    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
