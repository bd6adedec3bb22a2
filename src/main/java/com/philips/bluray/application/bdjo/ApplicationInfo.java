/*
 * Parses one application record from a BD-J object stream. The first byte is the control code and
 * the high nibble of the second byte is the type. A signed 32-bit organization id and a 16-bit
 * application id follow. The rest of the stream is handed to an ApplicationDescriptor that this
 * class creates and then owns. size() depends on read having run first, and isSupported is a later
 * check on the values that were read.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.IOException;

public class ApplicationInfo {

	private byte applicationType;

	private short applicationControlCode;

	private int organizationId;

	private int applicationId;

	private ApplicationDescriptor appDescriptor;

	// Save ENTNAME
	private final String ENTNAME = this.getClass().getName();

	public void read(UnsignedByteEnabledInputStream dataInput) throws IOException,
			BDJOParseException {

		applicationControlCode = dataInput.readUnsignedByte();

		int temp = dataInput.readUnsignedByte();
		
		// Only the upper four bits carry the type, so 0x1F >> 4 gives 1, the only type that
		// isSupported accepts.
		applicationType = Check.convertUnsignedIntToByte(temp >> 4);

		organizationId = dataInput.readSignedInt32();
		applicationId = dataInput.readUnsignedInt16();

		// The descriptor is built through a public, overridable factory, and it reads from the
		// stream position just after the eight fixed bytes.
		appDescriptor = this.createApplicationDescriptor();
		appDescriptor.read(dataInput);

		if (!isValid())
			throw new BDJOParseException("Format or parse error in ApplicationInfo");
	}

	public ApplicationDescriptor createApplicationDescriptor() {
		return new ApplicationDescriptor();
	}

	/**
	 * The fixed part is 8 bytes: a 4-byte organization id, a 2-byte application id and one byte
	 * each for the control code and the type. appDescriptor is null until read has run.
	 */
	public int size() throws BDJOParseException {
		// size of organization_id, application_id, control code and type
		int size = 4 + 2 + 2;

		size += appDescriptor.size();

		return size;
	}

	public boolean isValid() {

		// TODO : check if appType is only for internet
		return true;
	}

	public short getApplicationControlCode() {
		return applicationControlCode;
	}

	public short getApplicationType() {
		return applicationType;
	}

	public int getOrganizationId() {
		return organizationId;
	}

	public int getApplicationId() {
		return applicationId;
	}
	
    public ApplicationDescriptor getAppDescriptor() {
        return appDescriptor;
    }

    /**
     * Only control codes 1 and 2 are accepted, and only together with type 1.
     */
    public boolean isSupported() {
        if ((applicationControlCode < 0x01) || (applicationControlCode > 0x02) ||
            (applicationType != 0x01)){
            Log.debug(ENTNAME, "applicationControlCode or applicationType invalid");
            return false;
        }

        if(applicationId < 0) {
            Log.debug(ENTNAME, "applicationId invalid");
            return false;
        }

        return true;
    }
}
