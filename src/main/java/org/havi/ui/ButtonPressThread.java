package org.havi.ui;

/**
 * Controls the timed visual feedback for button clicking. All components using
 * the HActionListener on their actions make use of this class to control the
 * clicking action.
 * 
 */
public class ButtonPressThread extends Thread {

    public interface ButtonPresser {
        public void setButtonPressed(boolean pressed);

        public boolean getButtonPressed();
    }

    /**
     * This is the time a button stays shown as pressed after the latest press.
     */
    private static final long clickDelay = 250; // in milliseconds

    // Used for thread sleep implementation
    private boolean carryOnSleeping = false;

    // Used to display button actioned and unactioned display
    private ButtonPresser button = null;
    private HVisible visible = null;

    // Used to indicate when this thread is interrupted
    private boolean threadInterrupted = false;

    /**
     * Used to pass in the title of the button press thread.
     * 
     * @param title
     *            title to add to thread
     */
    public ButtonPressThread(String title) {
        super("ButtonPressThread: " + title);
    }

    /**
     * Used by HVisible triggered display thread to inform waiting thread it is
     * time to change display.
     * 
     * @param visible
     *            the component displaying the button actioned
     * @param button
     *            the button to actioned
     */
    public synchronized void buttonPressed(HVisible visible, ButtonPresser button) {
        // just in case buttonUnActioned() has not been called
        buttonUnActioned();
        // store screen display calling method and button to actioned
        this.visible = visible;
        // The previous button has just been released, so at most one button shows as pressed at a
        // time.
        this.button = button;
        this.button.setButtonPressed(true);
        // wake-up sleeping thread so it can perform button sleep timer
        carryOnSleeping = true;
        // Setting the flag makes a running sleepabit() wait another full delay, so the delay
        // restarts from the latest press. notifyAll() wakes either wait in run().
        notifyAll();
    }

    /**
     * This method executes the complete functionality of this button press
     * thread.
     * <p>
     * This method cycles around waiting for a button to be pressed asynchronous
     * and then sleeps for a set delay and changes the display of the actioned
     * button.
     */
    public synchronized void run() {
        // run() holds the monitor, but wait() releases it. That is what lets buttonPressed()
        // enter.
        while (!threadInterrupted) {
            // waitForNotify will wait until a button is pressed and then return
            waitForNotify();
            // the button has been actioned
            // this provides a visual aid to identify this button click
            // call a fixed delay and inside this delay ensure sleep duration
            sleepabit();
            // now call the unactioned display
            buttonUnActioned();
        }
    }

    private synchronized void waitForNotify() {
        // The loop re-checks after every wake-up. It returns only with a pressed button or after
        // an interrupt.
        while (button == null || !button.getButtonPressed()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The current pass still finishes its delay and release before the loop in run()
                // ends.
                threadInterrupted = true;
                break;
            }
        }
    }

    /**
     * Make current thread wait for {@link #clickDelay} milliseconds.
     */
    private void sleepabit() {
        // Wait again if another button press arrived during the wait
        carryOnSleeping = true;
        // Each pass waits up to clickDelay. A press during the wait sets the flag, so one more
        // full pass follows.
        while (carryOnSleeping) {
            carryOnSleeping = false;

            try {
                wait(clickDelay);
            } catch (InterruptedException e) {
                threadInterrupted = true;
                break;
            }
        }
    }

    /**
     * This is always called with the monitor held, from buttonPressed() or run().
     */
    private void buttonUnActioned() {
        // this is used to unactioned a button to its displayed state

        if (this.visible != null) {
            // set button un actioned
            this.button.setButtonPressed(false);
            // repaint button
            this.visible.repaint();
        }

        // finished actioning button so clear stored display update method
        this.visible = null;
        this.button = null;
    }
}
