package org.bluray.storage;

/**
** The StorageManager defines a singleton object that can be obtained
** to gather information about the amount of storage in the data areas
** where persistent information can be stored.
**/
public class StorageManager
{
    /**
     * Created when the class loads; getInstance always returns this one object, even though
     * subclasses can exist through the protected constructor.
     */
    private static final StorageManager manager = new StorageManager();

    /**
     * Protected constructor; use getInstance().
     */
    protected StorageManager()
    {
    }

    /**
    ** Get the instance of StorageManager.
    **/
    public static StorageManager getInstance()
    {
       return manager;
    }

    /**
    * Return the storage information for the binding unit data area.
    * @return the binding unit data area information
    */
    public DataAreaInfo getBindingunitDataAreaInfo()
    {
        // Each call returns a new object, and its natively backed getters query storage on every
        // call, so the figures are never cached.
        return new Bindingunit();
    }

    /**
    * Return the storage information for the persistent data area.
    * @return the persistent data area information
    */
    public DataAreaInfo getPersistentDataAreaInfo()
    {
        return new Persistent();
    }

    /**
     * Both area types are final and reachable only through the getters above.
     */
    static final class Persistent implements DataAreaInfo
    {
        public native long getTotalSpace();
        public native long getFreeSpace();
    }

    static final class Bindingunit implements DataAreaInfo
    {
        public native long getTotalSpace();
        public native long getFreeSpace();
    }
}
