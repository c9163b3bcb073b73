/*
 * Checks single rules of the MIDlet's parts. One MIDlet is started for the whole class, against
 * one TvServer that holds every channel.do answer back for a second. The text, wrapping and list
 * tests call the parts directly with the MIDlet's fonts and screen. The storage test writes to the
 * file RMS, which start clears first. The switch test drives the running player and waits on the
 * server's request log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static wit.mobiletv.player.core.Midlet.await;
import static wit.mobiletv.player.core.Midlet.field;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.TvServer;
import wit.mobiletv.player.core.Main;
import wit.mobiletv.player.core.Midlet;

/**
 * Rules the jobs rest on, run inside MicroEmulator headless (fonts, RMS) with the MIDlet started. RMS
 * is the file store, as in the window: the memory store does not count nested opens of a store.
 */
public class RulesTest {
    private static TvServer server;
    private static Midlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        server = new TvServer(TvServer.defaultData()) {
            @Override
            protected void received(String path) {
                // This delay covers every channel.do request in the class, including the ones
                // switchChannel causes.
                if (path.endsWith("/channel.do")) {
                    Midlet.pause(1000);
                }
            }
        };
        Midlet.serve(server);
        // Clearing the store first means the storage test finds no last channel left over from an
        // earlier run.
        Midlet.clearFileRms();
        midlet = Midlet.start("--rms", "file");
    }

    @AfterClass
    public static void stop() {
        midlet.exit();
        server.stop();
    }

    @Test
    public void parseTurnsLiteralLineMarkersIntoBreaks() {
        // The expected values show a literal backslash-n marker turned into a line break with
        // spaces around it. Text with no marker is trimmed, and a real newline is kept as it is.
        assertEquals(" \na \nb", Main.parse("a\\nb"));
        assertEquals("\n \nx", Main.parse(" \\nx "));
        assertEquals(" \na \n", Main.parse("a\\n"));
        assertEquals("plain", Main.parse("  plain "));
        assertEquals("a\nb", Main.parse("a\nb"));
    }

    private static List<String> lines(String text, String fit) {
        Font font = MainCanvas.smallFont;
        List<String> lines = new ArrayList<>();
        // The width is the pixel width of fit in the small font, so fit is the longest text that
        // one line may hold.
        TextWrapper wrapper = new TextWrapper(font, text, font.stringWidth(fit));
        while (wrapper.hasMoreElements()) {
            lines.add((String) wrapper.nextElement());
        }
        // lineCount has to agree with the number of lines the enumeration yields.
        assertEquals(wrapper.lineCount, lines.size());
        return lines;
    }

    @Test
    public void textWrapperBreaksAtTheLastFittingSpaceAndAtNewlines() {
        // At the width of "one two", "three" goes to a second line. A newline forces a break even
        // when the whole text would fit.
        assertEquals("[one two, three]", lines("one two three", "one two").toString());
        assertEquals("[one, two three]", lines("one\ntwo three", "one two three").toString());
        assertEquals("[x]", lines("x", "x").toString());
        assertEquals("[one two, x]", lines("one two x", "one two").toString());
    }

    private static final String TWO_LINES = "Cinema Premium - Mês: 4,99 EUR/mês, renovação automática";

    private static Channel row(String text, Image icon) {
        Channel row = new Channel();
        row.setName(text);
        row.logo = icon;
        return row;
    }

    /** The last row index a 100 px high text list shows of the given rows (strings are wrapped first). */
    private static int lastVisible(Object... rows) {
        // The list is 176 by 100 px, so the height of each row decides how many rows fit.
        TextListView list = new TextListView("", 176, 100, midlet.screen());
        list.setY(0);
        for (Object row : rows) {
            if (row instanceof String) {
                list.addItems(new Vector<>(Arrays.asList(row)));
            } else {
                list.addItem((ListItem) row);
            }
        }
        // One paint into an offscreen image lays the rows out and sets lastVisible.
        list.paint(Image.createImage(176, 100).getGraphics());
        return (Integer) field(list, "lastVisible");
    }

    @Test
    public void textListGivesEachRowItsOwnHeightAndPaintsTagsInEitherOrder() {
        assertEquals(2, new TextWrapper(MainCanvas.smallFont, TWO_LINES, 170).lineCount);
        Object[] rows = new Object[12];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row("Canal", null);
        }
        int plain = lastVisible(rows);
        rows[0] = row(TWO_LINES, null);
        // A wrapped two-line row at the top leaves room for one row fewer.
        assertEquals(plain - 1, lastVisible(rows));
        // An icon twice baselineOffset plus 6 px high is taller than one text row and gives the
        // same result.
        rows[0] = row("Canal", Image.createImage(16, 2 * MainCanvas.baselineOffset + 6));
        assertEquals(plain - 1, lastVisible(rows));
        // A string row of "Canais" and two newlines is expected to let one more row be seen than
        // twelve plain rows do.
        rows[0] = "Canais\n\n";
        assertEquals(plain + 1, lastVisible(rows));
        // A closing tag that comes before its opening one, across two rows, keeps the plain count.
        rows[0] = "Notícias</b> e <b>Filme";
        rows[1] = "Tarde</i> e <i>Noite";
        assertEquals(plain, lastVisible(rows));
    }

    @Test
    public void scrollListShowsARowTallerThanTheListAloneAndMovesPastIt() {
        ScrollList list = new ScrollList(176, 40, midlet.screen());
        list.setY(0);
        list.addItem(row("Canal Um", null));
        list.addItem(row(TWO_LINES, null));
        list.addItem(row("Canal Três", null));
        // With the two-line row selected in a 40 px list, DOWN after one paint has to move on to
        // the third row.
        list.setSelectedIndex(1);
        list.paint(Image.createImage(176, 40).getGraphics());
        list.keyPressed(Midlet.DOWN);
        list.paint(Image.createImage(176, 40).getGraphics());
        assertEquals(2, list.currentItem);
    }

    @Test
    public void storageKeepsImagesIndexesAndTheLastChannel() throws Exception {
        // Images are keyed by channel number. Saving 8 leaves 9 in place, and a number with no
        // saved image loads null.
        ChannelStorage.saveChannelImage(9, png(5));
        assertEquals(5, ChannelStorage.loadChannelImage(9).getWidth());
        assertNull(ChannelStorage.loadChannelImage(8));
        ChannelStorage.saveChannelImage(8, png(7));
        assertEquals(7, ChannelStorage.loadChannelImage(8).getWidth());
        assertEquals(5, ChannelStorage.loadChannelImage(9).getWidth());

        Vector<Channel> channels = new Vector<>();
        Channel channel = new Channel();
        channel.channelNumber = 12;
        channel.channelUrl = "http://h/c.do?objectId=321&x=1";
        channels.add(channel);
        // The index maps channel number 12 to the objectId 321 in its address. An unknown number
        // gives -1.
        ChannelStorage.saveChannelIndex(channels);
        assertEquals(321, ChannelStorage.readChannelIndex(12));
        assertEquals(-1, ChannelStorage.readChannelIndex(40));

        // -1 means no last channel, and saving -1 returns to that state.
        assertEquals(-1, ChannelStorage.loadLastChannel());
        ChannelListLoader.saveLastChannel(4);
        assertEquals(4, ChannelStorage.loadLastChannel());
        ChannelListLoader.saveLastChannel(-1);
        assertEquals(-1, ChannelStorage.loadLastChannel());
    }

    @Test
    public void switchWrapsWhenAskedAndRevertGoesBack() throws Exception {
        ChannelPlayer player = midlet.main.getPlayer();
        // Setting channelIndex by hand gives the switches a known start. The expected values show
        // that wrapping depends on the flag, and that revertChannel returns to the index held
        // before the last switch.
        player.channelIndex = 1;
        player.switchChannel(8, true);
        assertEquals(2, player.channelIndex);
        assertEquals(2, midlet.main.getCurrChannel());
        assertEquals("3", field(player, "channelLabel"));
        player.switchChannel(-2, true);
        assertEquals(4, player.channelIndex);
        assertEquals("Desporto Live", field(player, "channelName"));
        player.switchChannel(9, false);
        assertEquals(4, player.channelIndex);
        assertEquals("5", field(player, "channelLabel"));
        player.switchChannel(2, false);
        assertEquals(2, player.channelIndex);
        player.revertChannel();
        assertEquals(4, player.channelIndex);
        assertEquals(4, midlet.main.getCurrChannel());
        // Each channel.do answer is held back a second, and the test waits until three such
        // requests have arrived.
        assertEquals(Boolean.TRUE, field(player, "errorDialogPending"));
        await("three channel requests", () -> count("/channel.do") == 3);
        assertNotNull(field(player, "channelLogo"));
    }

    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Writes a black PNG that is width by 3 px; the tests tell images apart by their width.
        ImageIO.write(new BufferedImage(width, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private static int count(String part) {
        // Holds the lock of server.requests while streaming it, so the count does not overlap
        // another thread that locks the list.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains(part)).count();
        }
    }
}
