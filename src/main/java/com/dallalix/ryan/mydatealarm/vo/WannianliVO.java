/*
 * Holds one alarm. Screens pass it, or lists of it, as a Serializable extra, and ScheduleDAO maps
 * it to and from a table row.
 */
package com.dallalix.ryan.mydatealarm.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * One stored alarm: row id, date and time, content, system ringtone URI and recording path.
 */
public class WannianliVO implements Serializable {

    /**
     * Stays zero until ScheduleDAO.saveWanli stores the row id SQLite assigns. Update and delete
     * both match rows on this id.
     */
    private int scheduleID;
    /**
     * Stored in the table to the millisecond and must be set before saving.
     */
    private Date scheduleDate;
    private String scheduleContent;
    private String systemring;
    private String myaudio;

    public int getScheduleID() {
        return scheduleID;
    }

    public void setScheduleID(int scheduleID) {
        this.scheduleID = scheduleID;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getScheduleContent() {
        return scheduleContent;
    }

    public void setScheduleContent(String scheduleContent) {
        this.scheduleContent = scheduleContent;
    }

    public String getSystemring() {
        return systemring;
    }

    public void setSystemring(String systemring) {
        this.systemring = systemring;
    }

    public String getMyaudio() {
        return myaudio;
    }

    public void setMyaudio(String myaudio) {
        this.myaudio = myaudio;
    }
}
