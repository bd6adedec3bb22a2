/*
 * Parses the application table: a 4-byte length, a count byte and a skipped byte, followed by that
 * many ApplicationInfo records read one after another from the same stream. Once reading is done,
 * isValid recomputes the size from the parsed records. The stored length must equal that size
 * minus 4, so it covers everything after the length field itself.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

class ApplicationManagementTable {

	private static final int NUM_BYTES_HEADER = 6;

	private static final int NUM_APPLICATIONS = 255;

	private long length;
	private int numberOfApplications;
	private Vector listOfApplications;

	void read(UnsignedByteEnabledInputStream dataInput) throws IOException,
			BDJOParseException {

		length = dataInput.readUnsignedInt32();
		numberOfApplications = dataInput.readUnsignedByte();
		dataInput.readUnsignedByte();

		// initialize listOfApplications
		listOfApplications = new Vector(numberOfApplications);

		for (int i = 0; i < numberOfApplications; i++) {
			ApplicationInfo appInfo = createApplicationInfo();
			appInfo.read(dataInput);
			listOfApplications.add(appInfo);
		}

		// A length mismatch throws. For example, two records of 40 bytes each give size 6 + 80 =
		// 86, so the stored length must be 82.
		if (!isValid())
			throw new BDJOParseException("Format or parse error in Application Management Table");
	}

	ApplicationInfo createApplicationInfo() {
		return new ApplicationInfo();
	}

	/**
	 * listOfApplications is created in read, so size can only be used after read.
	 */
	int size() throws BDJOParseException {
		int size = NUM_BYTES_HEADER;
		Iterator itr = listOfApplications.iterator();
		while (itr.hasNext()) {
			ApplicationInfo appInfo = (ApplicationInfo) itr.next();
			size += appInfo.size();
		}

		return size;
	}

	boolean isValid() throws BDJOParseException {
		if (length != (size() - 4))
			return false;

		if (listOfApplications != null) {
			// check if listOfApplications length is 0
		}

		return true;
	}

	Vector getListOfApplications() {
		return listOfApplications;
	}

	int getNumberOfApplications() {
		return numberOfApplications;
	}

}
