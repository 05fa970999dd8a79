/*
 * Mutable data holder pairing an int id with two free-form strings, read and written through plain
 * getters and setters with no validation; unset fields stay zero or null.
 */
package com.dallalix.ryan.mydatealarm.vo;

public class ChufangVO {

    private int id;
    /**
     * Kept as a String; nothing here parses or checks its format.
     */
    private String cutdowntime;
    private String selring;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCutdowntime() {
        return cutdowntime;
    }

    public void setCutdowntime(String cutdowntime) {
        this.cutdowntime = cutdowntime;
    }

    public String getSelring() {
        return selring;
    }

    public void setSelring(String selring) {
        this.selring = selring;
    }
}
