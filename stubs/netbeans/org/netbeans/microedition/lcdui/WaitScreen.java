/*
 * Stand-in for NetBeans' MIDP component org.netbeans.microedition.lcdui.WaitScreen
 * (not served by any registry here). Each time it is shown it draws its image and
 * text and runs its task on a thread of its own; when the task ends its listener gets
 * SUCCESS_COMMAND, or FAILURE_COMMAND where the task threw. Where the task put another
 * screen up meanwhile, nothing is fired.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.netbeans.microedition.util.SimpleCancellableTask;

public class WaitScreen extends Canvas implements Runnable {
    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.CANCEL, 0);

    private final Display display;
    private CommandListener listener;
    private Image image;
    private String text;
    private SimpleCancellableTask task;

    public WaitScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    protected void showNotify() {
        new Thread(this).start();
    }

    public void run() {
        Command result = SUCCESS_COMMAND;
        try {
            task.execute();
        } catch (Throwable e) {
            result = FAILURE_COMMAND;
        }
        final Command command = result;
        // queued behind any screen change the task asked for
        display.callSerially(new Runnable() {
            public void run() {
                if (display.getCurrent() == WaitScreen.this && listener != null) {
                    listener.commandAction(command, WaitScreen.this);
                }
            }
        });
    }

    protected void paint(Graphics g) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (text != null) {
            g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
