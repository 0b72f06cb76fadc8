/*
 * A thread that calls doWork over and over while running is true; start() sets the flag before the
 * thread begins.
 */
package app.worker;

public class LoopThread extends Thread {
    public boolean running = false;

    /**
     * Exceptions from doWork are printed and the loop carries on, and running is checked again
     * before each call.
     */
    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        while (this.running) {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Called repeatedly from run() while running is set.
    public void doWork() {
        throw null;
    }

    @Override // java.lang.Thread
    public final synchronized void start() {
        // Set before super.start() so the loop condition is already true when run() first checks
        // it.
        this.running = true;
        super.start();
    }
}
