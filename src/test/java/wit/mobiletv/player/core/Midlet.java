package wit.mobiletv.player.core;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import standin.TvServer;
import unnamed.ListItem;
import unnamed.MainCanvas;

/**
 * Test helper: runs the MIDlet inside MicroEmulator headless in this JVM, its HTTP going through
 * the stand-in server as proxy, and presses keys on the current screen as the emulator would.
 */
public final class Midlet {
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public final Main main;

    private Midlet(Main main) {
        this.main = main;
    }

    /** Points the MIDlet's HTTP at the given port on this machine. */
    public static void proxy(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    public static int serve(TvServer server) throws Exception {
        int port = server.start(0);
        proxy(port);
        return port;
    }

    /** Starts the MIDlet (extra emulator arguments first) and waits until start-up has ended. */
    public static Midlet start(String... args) {
        final String[] all = new String[args.length + 3];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "--appclassloader";
        all[args.length + 1] = "system";
        all[args.length + 2] = Main.class.getName();
        Object before = MIDletBridge.getCurrentMIDlet();
        Main.currentScreen = null;
        new Thread(() -> Headless.main(all)).start();
        await("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof Main
                && MIDletBridge.getCurrentMIDlet() != before);
        Midlet midlet = new Midlet((Main) MIDletBridge.getCurrentMIDlet());
        await("start-up ends", () -> midlet.started());
        return midlet;
    }

    /** Start-up has ended on the error popup, the update screen or the channel list. */
    private boolean started() {
        Displayable current = Main.DISPLAY == null ? null : Main.DISPLAY.getCurrent();
        return current != null && current == Main.currentScreen
                && (Main.currentScreen.dialog != null && Main.currentScreen.dialog == Main.defaultExitErrorAlert || current == field(main, "updateScreen")
                        || field(main, "loading").equals(Boolean.FALSE));
    }

    /** Empties MicroEmulator's file record stores (under user.home, which the build points at target/). */
    public static void clearFileRms() {
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        file.delete();
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            pause(50);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen on display, once the display shows the MIDlet's current screen. */
    public MainCanvas screen() {
        await("the display settles", () -> Main.DISPLAY.getCurrent() == Main.currentScreen);
        return (MainCanvas) Main.DISPLAY.getCurrent();
    }

    /**
     * A key pressed and let go on the current screen, as the emulator hands it on. The screen is
     * painted first, as between a person's key presses: the lists act on what they last painted.
     */
    public void press(int key) {
        MainCanvas screen = screen();
        screen.serviceRepaints();
        screen.keyReleased(key);
    }

    public void press(char key) {
        press((int) key);
    }

    public void hold(int key) {
        ((unnamed.ChannelPlayer) screen()).keyRepeated(key);
        press(key);
    }

    public boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != main;
    }

    public void exit() {
        if (!ended()) {
            main.exit();
        }
    }

    /** Every text the screen holds: its rows, lines, list items and soft key labels. */
    public static String texts(MainCanvas screen) {
        StringBuilder all = new StringBuilder();
        for (Object item : (Vector<?>) field(screen, "items")) {
            for (String name : new String[] {"text", "tag", "leftLabel", "rightLabel"}) {
                Object value = fieldOrNull(item, name);
                if (value != null) {
                    all.append(value).append('\n');
                }
            }
            Vector<?> lines = rows(item);
            if (lines != null) {
                for (Object line : lines) {
                    all.append(line instanceof ListItem ? ((ListItem) line).getText() : line).append('\n');
                }
            }
        }
        return all.toString();
    }

    public String texts() {
        return texts(screen());
    }

    /** The texts as one run of words, wrapped lines joined again. */
    public String words() {
        return texts().replace('\n', ' ');
    }

    /** The selectable entries of the current screen's list, in order. */
    public Vector<ListItem> entries() {
        Vector<ListItem> entries = new Vector<>();
        for (Object item : (Vector<?>) field(screen(), "items")) {
            Vector<?> lines = rows(item);
            if (lines != null) {
                for (Object line : lines) {
                    if (line instanceof ListItem) {
                        entries.add((ListItem) line);
                    }
                }
            }
        }
        return entries;
    }

    /** Moves down the current list until the entry whose text holds label is focused, then FIRE. */
    public void choose(String label) {
        for (int i = 0; i < 40; i++) {
            Object list = focusedList();
            Object index = fieldOrNull(list, "currentItem");
            index = index == null ? field(list, "selected") : index;
            Vector<?> lines = rows(list);
            int at = (Integer) index;
            if (at >= 0 && lines.get(at) instanceof ListItem && ((ListItem) lines.get(at)).getText().contains(label)) {
                press(FIRE);
                return;
            }
            press(DOWN);
            pause(100);
        }
        fail("no entry " + label + " in " + texts());
    }

    /** The rows of a TextListView or a ScrollList; null for any other component. */
    private static Vector<?> rows(Object component) {
        Object rows = fieldOrNull(component, "items");
        return (Vector<?>) (rows != null ? rows : fieldOrNull(component, "listItems"));
    }

    private Object focusedList() {
        for (Object item : (Vector<?>) field(screen(), "items")) {
            if (((unnamed.UiComponent) item).isFocused()) {
                return item;
            }
        }
        throw new AssertionError("no focused list");
    }

    public static Object field(Object target, String name) {
        Object value = fieldOrNull(target, name);
        if (value == null && find(target.getClass(), name) == null) {
            throw new AssertionError("no field " + name + " in " + target.getClass());
        }
        return value;
    }

    private static Object fieldOrNull(Object target, String name) {
        Field field = find(target.getClass(), name);
        try {
            return field == null ? null : field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field find(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Canvas.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
