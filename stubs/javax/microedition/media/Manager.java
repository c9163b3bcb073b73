/*
 * Stand-in for the phone's video engine behind JSR-135's javax.microedition.media.Manager.
 * MicroEmulator's own Manager returns no player for a stream locator; this one comes first on the
 * class path and returns a Player that keeps the JSR-135 states and hands out a VolumeControl and
 * a VideoControl. Nothing is decoded or drawn: it prints one line when a stream starts or closes.
 */
package javax.microedition.media;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class Manager {

    public static Player createPlayer(String locator) throws MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator");
        }
        return new StreamPlayer(locator);
    }

    /** A stream player: states, a volume and a video control. */
    public static final class StreamPlayer implements Player, VolumeControl, VideoControl {
        public final String locator;
        private int state = UNREALIZED;
        private int level = 100;
        private boolean muted;
        public int x, y, width, height;
        public boolean visible;

        StreamPlayer(String locator) {
            this.locator = locator;
        }

        public void realize() throws MediaException {
            check();
            if (state == UNREALIZED) state = REALIZED;
        }

        /** Buffers the stream for a moment, as a phone's engine does before it can start. */
        public void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new MediaException("interrupted");
                }
                state = PREFETCHED;
            }
        }

        public void start() throws MediaException {
            prefetch();
            if (state != STARTED) {
                state = STARTED;
                System.out.println("[media] stream started " + locator);
            }
        }

        public void stop() throws MediaException {
            check();
            if (state == STARTED) state = PREFETCHED;
        }

        /**
         * Unlike JSR-135, which stops a STARTED player first and throws IllegalStateException once
         * it is closed, this only moves PREFETCHED back to REALIZED and leaves every other state
         * as it is.
         */
        public void deallocate() {
            if (state == PREFETCHED) state = REALIZED;
        }

        public void close() {
            if (state != CLOSED) {
                state = CLOSED;
                System.out.println("[media] stream closed " + locator);
            }
        }

        private void check() {
            if (state == CLOSED) throw new IllegalStateException("player closed");
        }

        public int getState() {
            return state;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String type) {
            check();
            if (state == UNREALIZED) throw new IllegalStateException("player unrealized");
            if (type.endsWith("VolumeControl")) return (VolumeControl) this;
            if (type.endsWith("VideoControl")) return (VideoControl) this;
            return null;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "video/3gpp";
        }

        public void setLoopCount(int count) {
        }

        /**
         * The listener is dropped, so none of the state events a JSR-135 player delivers, such as
         * STARTED or STOPPED, ever reach the MIDlet.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setDisplaySize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * A fixed 176 by 144, where a JSR-135 player reports the size of the stream's video.
         */
        public int getSourceWidth() {
            return 176;
        }

        public int getSourceHeight() {
            return 144;
        }
    }
}
