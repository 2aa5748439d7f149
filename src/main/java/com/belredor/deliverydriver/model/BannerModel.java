package com.belredor.deliverydriver.model;

/**
 * Every field is a string except index, which is an int.
 */
public class BannerModel {
	public String files;	//图片名称
	public String url;		//链接地址
	public String topicname;	//主题名称
	public String cpid;		//商品id
	public int index;		//下标
}
