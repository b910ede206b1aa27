/*
 * Holds a game's id, package name and picture URL.
 */
package com.dalravel.tv.bean;

public class GameBean {
	public int id;
	public String pkg;
	public String pic;

	public GameBean(int id, String pkg, String pic) {
		super();
		this.id = id;
		this.pkg = pkg;
		this.pic = pic;
	}
	
}
