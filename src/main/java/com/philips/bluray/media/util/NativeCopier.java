package com.philips.bluray.media.util;

import com.philips.bluray.media.content.audio.pcm.SoundClipInfo;

import java.io.IOException;

/**
 * Hi-Level class for copying Java byte array to native memory.
 */

public class NativeCopier {

    /** Allocation type for sound */
    public static final int SOUND = 0;
    /** Allocation type for dripfeed */
    public static final int DRIPFEED = 1;
    /**
     * Must be positive: each pass of copyToNative advances by at most this many bytes, so a value
     * of zero or less would stop the copy from making progress.
     */
    private static final int NATIVE_COPY_BUFFER_SIZE = MediaProperties.getIntProperty("nativeCopier_NATIVE_COPY_BUFFER_SIZE");

    /**
     * Allocates the native memory
     * 
     * @param type
     *            - Allocation type (SOUND or DRIPFEED)
     * @param size
     *            - size needed to be allocated
     * @return address of the allocated native memory
     */
    public static long allocate(int type, int size) {
	return nAllocate(type, size);
    }

    /**
     * Allocates the native memory and copies the sound data for the given id
     * 
     * @param id
     *            - Id of the sound
     * @return soundClipInfo describing the copied sound
     */
    public static SoundClipInfo allocateAndCopy(int id) throws IOException{
	return nAllocateAndCopy(id);
    }

    /**
     * Frees the native memory
     * 
     * @param address
     *            - Address which needed to be freed
     */
    public static int free(long address) {
	return nFree(address);
    }
    
    /**
     * Copies specific buffer of Java byte array to native address.
     * 
     * @param buffer
     *            - Java byte array to be copied
     * @param offset
     *            - Offset of first element in source byte array to be copied to
     *            native address
     * @param count
     *            - Number of bytes in source byte array to be copied to native
     *            address
     * @param nativeAddress
     *            - Target native address
     */
    public static void copyToNative(byte[] buffer, int offset, int count, long nativeAddress) {
	int startIndex = offset;
	int numBytesCopied = 0;
	int totalBytesCopied = 0;
	
	// A count of zero or less copies nothing and makes no native call.
	while (totalBytesCopied < count) {
	    // Take the smaller of the bytes left and the chunk size. For example, with a count of
	    // 10000 and a size of 4096, the chunks are 4096, 4096 and 1808.
	    numBytesCopied = count - totalBytesCopied < NATIVE_COPY_BUFFER_SIZE ? count - totalBytesCopied : NATIVE_COPY_BUFFER_SIZE;
	    // The running total is passed as the destination index, so each chunk lands straight after
	    // the previous one at nativeAddress.
	    nCopyToNative(buffer, startIndex, numBytesCopied, nativeAddress, totalBytesCopied);
	    startIndex += numBytesCopied;
	    totalBytesCopied += numBytesCopied;
	}
    }

    /**
     * Copies Java byte array to native address.
     * 
     * @param buffer
     *            - Java byte array to be copied
     * @param nativeAddress
     *            - Target native address
     */
    public static void copyToNative(byte[] buffer, long nativeAddress) {
	// A null buffer fails here with NullPointerException before any native call.
	copyToNative(buffer, 0, buffer.length, nativeAddress);
    }

    private static native long nAllocate(int type, int size);
    
    private static native SoundClipInfo nAllocateAndCopy(int id) throws IOException;

    private static native int nFree(long address);

    private static native void nCopyToNative(byte[] byteArray, int jbufferIndex, int bytesCopied, long nativeAddress, int nBufferIndex);

}
