/*
 * Plain bean of three strings, os, type and version, each with a getter and setter. All three stay
 * null until they are set.
 */
package com.luck.rent.driver.utils;

/** 设备信息，getInfo() 以 JSON 交给页面 */
public class VerInfoEntity {

	private String os;

	private String type;

	private String version;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
