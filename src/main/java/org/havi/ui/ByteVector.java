package org.havi.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Vector that holds only byte elements. Saving byte elements in this
 * implementation will be more memory efficient than using the normal vector.
 * 
 */
class ByteVector {

    /**
     * The array holding the elements to be saved.
     */
    private byte array[];

    /**
     * The number of elements currently being held in the array.
     */
    private int count;

    /**
     * Details of the statistics of the memory manager
     */
    private int allocs;

    /**
     * This is the first array size, and also the smallest size growth starts from.
     */
    private static final int INITIALSIZE = 8;

    /**
     * Growth never leaves more than this many spare bytes beyond the requested capacity.
     */
    private static final int MAXCHUNKALLOC = 10240; // 10K

    /**
     * Constructs a new ByteVector that starts with no array. The array is
     * created on first save.
     */
    ByteVector() {
        array = null;
        count = 0;
        allocs = 0;
    }

    /**
     * Constructs a new ByteVector with the initial size provided.
     * 
     * @param size
     *            of the initial array
     */
    ByteVector(int size) {
        array = new byte[size];
        count = 0;
        allocs = 1;
    }

    /**
     * Returns the number of components in this vector.
     * 
     * @return The number of components in this vector.
     */
    public int size() {
        return count;
    }

    /**
     * Tests if this vector has no components.
     * 
     * @return <code>true</code> if and only if this vector has no components,
     *         that is, its size is zero; <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Adds some elements to the end of this vector.
     * 
     * @param elements
     *            to be added
     */
    public void addElements(byte elements[]) {
        if (elements != null) {
            int size = elements.length;

            // add new array of bytes on to the end of this one and increase
            // the vector array size to suit
            if (array == null || count + size >= array.length)
                ensureCapacity(count + size);

            // A null array adds nothing, and so does an empty one.
            System.arraycopy(elements, 0, array, count, size);
            count = count + size;
        }
    }

    /**
     * Adds some elements from an InputStream to the end of this vector. This
     * method reads the InputStream into the array 2048 elements at a time
     * until the stream returns no more data.
     * 
     * @param stream
     *            The byte InputStream to be added.
     */
    public void addElements(InputStream stream) throws IOException {
        int size;
        do {
            // Each read gets at least 2048 free bytes. The loop stops when read() returns 0 or -1.
            if (array == null || array.length < count + 2048)
                ensureCapacity(count + 2048);

            size = stream.read(array, count, 2048);
            if (size > 0)
                count = count + size;
        } while (size > 0);
    }

    /**
     * Return the backing byte array of data.
     * 
     * @return The backing array of data
     */
    public byte[] elementArray() {
        // This is the live array. It is usually longer than size(), with only the first size()
        // bytes valid, and it is null before the first add.
        return array;
    }

    /**
     * Ensures that this vector can hold at least <code>minCapacity</code>
     * components without having to grow the array. The vector will start
     * growing from <code>INITIALSIZE</code>(8) elements and doubling its size
     * until it is >= <code>minCapacity</code>.
     * 
     * @param minCapacity
     *            the desired minimum capacity
     */
    private synchronized void ensureCapacity(int minCapacity) {
        // When the array was null and more than 8 bytes are needed, allocs rises by two. For
        // example, a first add of 100 bytes makes an 8-byte array, then a 128-byte one.
        if (array == null) {
            array = new byte[INITIALSIZE];
            allocs++;
        }

        if (minCapacity > array.length) {
            byte oldData[] = array;
            int newCapacity = 0;

            if (oldData.length < INITIALSIZE)
                newCapacity = INITIALSIZE;
            else
                newCapacity = oldData.length;

            // keep doubling the size of the array until the minCapacity is
            // utilised
            while (newCapacity < minCapacity)
                newCapacity = newCapacity * 2;

            // if the array is over MAXCHUNKALLOC greater than the minimum,
            // then reduce the size of this array to MAXCHUNKALLOC greater than
            // minimum
            if (newCapacity - minCapacity > MAXCHUNKALLOC)
                newCapacity = minCapacity + MAXCHUNKALLOC;

            // create the new array and copy only the elements in use
            array = new byte[newCapacity];
            // Only the first count bytes are copied; the rest of the old array is discarded.
            System.arraycopy(oldData, 0, array, 0, count);
            allocs++;
        }
    }

    /**
     * Removes all components from this vector and sets its size to zero.
     */
    public void removeAllElements() {
        // The array is dropped and the next add allocates a new one. allocs is not reset.
        count = 0;
        array = null;
    }

    /**
     * Returns the number of times the array was allocated in order to
     * accommodate the data held inside
     * 
     * @return number of times the array was allocated
     */
    public int numOfAllocs() {
        return allocs;
    }
}
