/*
 * Player's stand-in (host): not part of the platform. Start of the program in place of the player.
 */
package bdjhost;

import com.philips.bluray.application.lifecycle.BDJManager;

/**
 * Calls BDJManager.main as the player does from its own thread, and keeps that thread until the
 * platform's teardown (command 5) interrupts it. With BDJManager itself as the java launcher's main
 * class, the launcher's DestroyJavaVM thread would be left, which the teardown waits for forever.
 */
public class Main {

    public static void main(String[] args) {
        BDJManager.main(args);
        synchronized (Main.class) {
            try {
                Main.class.wait();
            } catch (InterruptedException e) {
                // the platform is going down
            }
        }
    }
}
