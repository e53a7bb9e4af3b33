/*
 * Holds a wireless network's SSID, security type and password as strings, filled through the
 * setters after the empty constructor.
 */
package com.zenvovio.afmass.data.model;

public class WiFi {

    private String ssid;
    private String type;
    private String password;

    public WiFi() {
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
