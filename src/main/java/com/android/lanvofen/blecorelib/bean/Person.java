/*
 * Carries the user's sex, age, step length, height and weight as plain mutable fields, so they can
 * be sent to the band together. Setters store any value without checks.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SexMode;

/**
 * The user's body data sent to the band; walkUnit is the step length in cm.
 */
public class Person {
    /**
     * Stays null until set; the int fields default to 0, so an unfilled Person reports zero for
     * its height, weight, age and step length.
     */
    private SexMode sex;
    private int age;
    private int walkUnit;
    private int height;
    private int weight;

    public SexMode getSex() {
        return sex;
    }

    public void setSex(SexMode sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWalkUnit() {
        return walkUnit;
    }

    public void setWalkUnit(int walkUnit) {
        this.walkUnit = walkUnit;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
