/*
 * Plain holder for one help article's fields, all stored as strings, the ids and type fields
 * included.
 */
package com.lanvano.health.android3.entity;

public class ProblemBean {
    public String id;
    public String content;
    public String createtime;
    public String title;
    public String contenturl;
    public String code;
    public String type_id;
    public String type_name;
    public String name;
    public String devicetypeid;
}
