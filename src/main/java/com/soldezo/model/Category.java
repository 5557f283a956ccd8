/*
 * Serializable holder for a category's id, name and preload flag. The flag is true only when
 * preloadFlag is "1", and preloadFlag must not be null.
 */
package com.soldezo.model;

import java.io.Serializable;

public class Category  implements Serializable {
	public String id;
	public String name;
	public boolean preload;
	private static final long serialVersionUID = -3638611819480625618L;

	public Category(String id, String name, String preloadFlag) {
		this.id = id;
		this.name = name;
		if (preloadFlag.equalsIgnoreCase("1")) {
			this.preload = true;
		} else {
			this.preload = false;
		}

	}

}
