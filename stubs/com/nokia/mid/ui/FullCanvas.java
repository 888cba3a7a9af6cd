// Stand-in for the phone's full-screen canvas of the Nokia UI API, which no registry serves:
// a MIDP Canvas that takes the whole screen, so the game gets every key, the soft keys included.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
