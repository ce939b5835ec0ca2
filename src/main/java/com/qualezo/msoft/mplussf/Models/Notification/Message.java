package com.qualezo.msoft.mplussf.Models.Notification;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.Date;

/**
 * A message to the agent, stored in "Messages". MessageRepository reads the columns Id, Title,
 * Body, Date, Is_Opened and Expired_Hour by raw SQL, so the fields keep these names. date is
 * stored as epoch milliseconds and must not be null for that reader.
 */
@Table(name = "Messages")
public class Message extends SugarRecord {
    private String title;
    private String body;
    private int type;
    private boolean notified;
    private Date date;
    private boolean isOpened;
    private int expiredHour;

    public Message() {
    }

    /**
     * id becomes the row id, so saving a loaded message updates its row instead of adding one.
     */
    public Message(long id, String title, String body, int type, boolean notified, Date date, boolean isOpened, int expiredHour) {
        setId(id);
        this.title = title;
        this.body = body;
        this.type = type;
        this.notified = notified;
        this.date = date;
        this.isOpened = isOpened;
        this.expiredHour = expiredHour;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        this.isOpened = opened;
    }
}
