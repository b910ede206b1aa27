/*
 * Pairs a text label with a flag saying whether it is selected.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

public class ChooseItem implements Serializable {
	private static final long serialVersionUID = 1180552483051929387L;

	public String txt;
	public boolean isChoose;
	
	public ChooseItem(String txt, boolean isChoose) {
		this.txt = txt;
		this.isChoose = isChoose;
	}
}
