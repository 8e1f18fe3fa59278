/*
 * Plain data holder for one location fix, keeping numeric map coordinates alongside text fields;
 * toString joins some of the text fields with spaces.
 */
package com.lanvano.health.android3.protocol.location;

public class LocationInfo {
    public double mapLatitude;
    public double mapLongitude;
    public String lat;
    public String lon;
    public String elevation;
    public String speed;
    public String direction;
    public String satelliteNum;
    public String time;
    public int locationType;
    public float radius;
    public String addr;
    public String city;

    @Override
    public String toString() {
        // Joins lat, lon, satelliteNum, speed, elevation and direction in that order, each
        // followed by a space, then time; a null field appears as the text null.
        StringBuffer sb = new StringBuffer();
        sb.append(lat).append(" ");
        sb.append(lon).append(" ");
        sb.append(satelliteNum).append(" ");
        sb.append(speed).append(" ");
        sb.append(elevation).append(" ");
        sb.append(direction).append(" ");
        sb.append(time);
        return sb.toString();
    }
}
