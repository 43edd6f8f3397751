/*
 * Declares one hook for turning a view to an angle given in degrees.
 */
package com.lanmevo.emtp.impl.ui.calling;

public interface Orientable {
	public void setOrientation(int degrees);
}
