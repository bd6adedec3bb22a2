package org.bluray.storage;

/**
 * The amount of storage of a data area, in bytes.
 */
public interface DataAreaInfo
{
    public long getFreeSpace();

    public long getTotalSpace();
}
