/*
 * Stand-in for JSR-135's javax.microedition.media.control.VideoControl, which MicroEmulator 2.0.4
 * does not ship: only the members the MIDlet calls. The stand-in Manager's players hand one out.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();
}
