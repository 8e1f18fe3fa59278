package com.lanvofen.commcenter.entity;

/**
 * 登录返回实体类
 */
public class LoginInfo {
	public int userId;	//用户ID
	public String nickName;	//昵称
	public String iconPhoto;	//头像的ID
	public int sex;	//用户性别
	public int carId; //车的ID
	public String carPhoto;//车的照片ID
	public String email;//邮箱
	public String mobileNo;	//手机号码
	public int cityId;	//城市ID
	/**
	 * This is the only field given a default, so it is empty rather than null when the server
	 * leaves it out.
	 */
	public String activeDate = "";	//激活日期
	public int isActive;	//是否激活
	public String photoId;	//照片ID
	public String signature;	//签名
}
