/*
 * Capability flags a bracelet driver hands back from CmdSend.getAvailableFunctions: one boolean
 * per optional feature, plus whether alarms may be added or deleted and the largest number of
 * alarms allowed.
 */
package com.android.lanvofen.blecorelib.cmd;

public interface AvailableFunctions {

    boolean availableWeather();

    boolean availableTimeStyle();

    boolean availableTakaotalk();

    boolean availableSportsUnit();

    boolean availableSports();

    boolean availableLongSit();

    boolean availableNotRemind();

    boolean availableHourMode();

    boolean availableDinkWater();

    boolean availableGearBox();

    boolean availableInitiativeCheckHeart();

    boolean availableAllDayCheckHeart();

    boolean availableWechatSports();

    boolean availableGmailSnapchat();

    boolean availableBloodPress();

    boolean availableBloodOxygen();

    boolean availableDisplayList();

    boolean availableUIupdate();


    boolean canAddOrDelClock();

    int maxClockCount();
}
