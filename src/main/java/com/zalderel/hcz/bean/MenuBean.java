/*
 * Bundles an id, text and an ic value set once by the constructor; the fields are public and not
 * final, so any holder can change them later.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

public class MenuBean implements Serializable {

	private static final long serialVersionUID = 931458941004418629L;
	public Integer id;
	public String txt;
	public Integer ic;
	public MenuBean(Integer id, String txt, Integer ic) {
		this.id = id;
		this.txt = txt;
		this.ic = ic;
	}
}
