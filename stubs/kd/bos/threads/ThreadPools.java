// Stand-in of the host platform: runs a task once on a thread of the given name.
package kd.bos.threads;

public class ThreadPools {
    /**
     * A new thread per call, unlike the platform's named pool.
     */
    public static void executeOnce(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
