package bdjtest.xlet;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The remote interface AppsXlet exports through the IXC registry; each jar holds its own copy. */
public interface AppsRemote extends Remote {
    String call(String text) throws RemoteException;
}
