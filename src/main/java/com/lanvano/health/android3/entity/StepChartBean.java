/*
 * One step chart point: integer totals, an average, a label and a checked flag.
 */
package com.lanvano.health.android3.entity;

public class StepChartBean {
    public int steps;
    public int distances;
    public int calories;
    public String label;
    public int avgStep;
    public boolean isChecked;

}
