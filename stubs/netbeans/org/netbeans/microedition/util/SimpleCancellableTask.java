/*
 * Stand-in for NetBeans' MIDP component org.netbeans.microedition.util.SimpleCancellableTask
 * (not served by any registry here): holds the work that a WaitScreen runs.
 */
package org.netbeans.microedition.util;

public class SimpleCancellableTask implements Executable {
    private Executable executable;

    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    public void execute() throws Exception {
        executable.execute();
    }
}
