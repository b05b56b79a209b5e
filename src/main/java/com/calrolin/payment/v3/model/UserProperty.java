package com.calrolin.payment.v3.model;

public class UserProperty {
	private String name;
	private String val;
	
	/**
	 * 用户属性
	 * @param name 属性名
	 * @param val 属性值
	 */
	public UserProperty(String name, String val) {
		this.name = name;
		this.val = val;
	}
	
	/**
	 * Formats as "name,val". A null part is written as "null".
	 */
	public String toUpdate(){
		return name+","+val;
	}
}
