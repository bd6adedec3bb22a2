/*
 * Immutable event carrying a changed register number from native code to Status listeners.
 */
package org.bluray.bdplus;

import java.util.EventObject;

class StatusEvent extends java.util.EventObject {
	private final int register;
	
	StatusEvent(Object src, int register) {
		super(src);
		this.register = register;
	}
	
	public int getRegister() {
		return register;
	}
	
}
