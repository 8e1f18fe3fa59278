/*
 * Shared result header holding page, a message and retCode, which stays -1 until a response sets
 * it.
 */
package com.lanvano.health.android3.entity;

/**
 * 基础bean类
 */
public class BaseBean {
    public String page;
    public int retCode = -1;
    public String message;
}
