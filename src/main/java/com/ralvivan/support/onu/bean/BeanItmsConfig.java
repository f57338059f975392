/*
 * Plain holder for TR-069 ACS settings: the device OUI and serial, the ACS URL and login, and a
 * second user/password pair named for requests. Each field is public and also has a getter and
 * setter, so callers may use either. Nothing validates or defaults them, so each field starts as
 * null.
 */
package com.ralvivan.support.onu.bean;

public class BeanItmsConfig {
    /**
     * Public like every field here, so the setters add no checks over direct assignment.
     */
    public String name;
    public String tr069OUI;
    public String tr069Sn;
    public String acsUrl;
    public String acsUser;
    public String acsPwd;
    public String requestUser;
    public String requestPwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTr069OUI() {
        return tr069OUI;
    }

    public void setTr069OUI(String tr069OUI) {
        this.tr069OUI = tr069OUI;
    }

    public String getTr069Sn() {
        return tr069Sn;
    }

    public void setTr069Sn(String tr069Sn) {
        this.tr069Sn = tr069Sn;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public void setAcsUrl(String acsUrl) {
        this.acsUrl = acsUrl;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public String getAcsPwd() {
        return acsPwd;
    }

    public void setAcsPwd(String acsPwd) {
        this.acsPwd = acsPwd;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public String getRequestPwd() {
        return requestPwd;
    }

    public void setRequestPwd(String requestPwd) {
        this.requestPwd = requestPwd;
    }
}
