/*
 * Holds a preference name with the values allowed for it, which the manager's filtering read uses
 * to keep only the matching stored values.
 */
package org.dvb.user;

public class Facility {
	
	private String preferenceName;
	private String[] values;
	
	public Facility(String name, String value) {
		this.preferenceName = name;
		this.values = new String[1];
		this.values[0] = value;
	}
	
	public Facility(String name, String [] values) {
		this.preferenceName = name;
		// Counts non-null entries first so the copy is sized exactly; for example, {"a", null,
		// "b"} becomes {"a", "b"}.
		int nonNullCount = 0;
		for(int i=0; i< values.length; i++) {
			if(null != values[i]) {
				nonNullCount++;
			}
		}
		this.values = new String[nonNullCount];
		int k = 0;
		for(int i=0; i<values.length; i++) {
			if(null != values[i]) {
				this.values[k] = values[i];
				k++;
			}
		}
	}
	
	/*package*/ final String getName() {
		return preferenceName;
	}
	
	/*package*/ final String[] getValues() {
		return values;
	}
}
