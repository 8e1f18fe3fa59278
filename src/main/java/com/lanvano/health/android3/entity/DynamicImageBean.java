package com.lanvano.health.android3.entity;

/**
 * An image that can live locally, remotely, or in a temporary file.
 */
public class DynamicImageBean {
    public String localPath;//本地图片路径
    public String url;//网络图片路径
    public boolean state;//图片状态
    public String type;//图片格式
    public String localTmpPath;//本地临时图片路径
}
