/*
 * One aggregated sports chart point whose equality depends on its type, comparing only the date
 * fields that type needs.
 */
package com.lanvano.health.android3.entity;

public class SportsChartBean {

    public String sn;
    public int totalStep;
    public int day;
    public int type;
    public int month;
    public int year;
    public String label;
    public long startTime;
    public long endTime;
    public int totalCalorie;
    public int totalDistance;
    public int totalSportsTime;
    public int weekOfYear;
    public boolean isChecked;//控制当前点是否隐藏
    public String date;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SportsChartBean that = (SportsChartBean) o;
        if (year!=that.year){
            return false;
        }
        if(type==3){
            return true;
        }else if(type==1){
            return weekOfYear==that.weekOfYear;
        }
        if (month!=that.month){
            return false;
        }
        if(type==2){
            return true;
        }
        return day==that.day;
    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + month;
        result = 31 * result + day;
        return result;
    }
}
