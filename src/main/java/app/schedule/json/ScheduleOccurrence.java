/*
 * Serializable bean for one computed occurrence of a schedule, holding its Date and its start and
 * end instants in milliseconds. ScheduleData.getOccurrenceDates reads only the date.
 */
package app.schedule.json;

import java.io.Serializable;
import java.util.Date;

public class ScheduleOccurrence implements Serializable {
    public Date date;
    public long startMillis;
    public long endMillis;

    public Date getDate(){
        return date;
    }

    public long getStartMillis(){
        return startMillis;
    }

    public long getEndMillis(){
        return endMillis;
    }

    public void setDate(Date date){
        this.date = date;
    }

    public void setStartMillis(long startMillis){
        this.startMillis = startMillis;
    }

    public void setEndMillis(long endMillis){
        this.endMillis = endMillis;
    }
}
