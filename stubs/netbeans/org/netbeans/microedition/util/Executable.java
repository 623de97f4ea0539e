/*
 * Stand-in for NetBeans' MIDP component org.netbeans.microedition.util.Executable
 * (not served by any registry here): only what RensaVio_2 uses.
 */
package org.netbeans.microedition.util;

public interface Executable {
    void execute() throws Exception;
}
