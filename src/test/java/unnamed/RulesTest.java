package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static wit.mobiletv.player.core.Midlet.await;
import static wit.mobiletv.player.core.Midlet.field;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;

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
                if (path.endsWith("/channel.do")) {
                    Midlet.pause(1000);
                }
            }
        };
        Midlet.serve(server);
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
        assertEquals(" \na \nb", Main.parse("a\\nb"));
        assertEquals("\n \nx", Main.parse(" \\nx "));
        assertEquals(" \na \n", Main.parse("a\\n"));
        assertEquals("plain", Main.parse("  plain "));
        assertEquals("a\nb", Main.parse("a\nb"));
    }

    private static List<String> lines(String text, String fit) {
        Font font = MainCanvas.smallFont;
        List<String> lines = new ArrayList<>();
        TextWrapper wrapper = new TextWrapper(font, text, font.stringWidth(fit));
        while (wrapper.hasMoreElements()) {
            lines.add((String) wrapper.nextElement());
        }
        assertEquals(wrapper.lineCount, lines.size());
        return lines;
    }

    @Test
    public void textWrapperBreaksAtTheLastFittingSpaceAndAtNewlines() {
        assertEquals("[one two, three]", lines("one two three", "one two").toString());
        assertEquals("[one, two three]", lines("one\ntwo three", "one two three").toString());
    }

    @Test
    public void storageKeepsImagesIndexesAndTheLastChannel() throws Exception {
        ChannelStorage.saveChannelList(9, png(5));
        assertEquals(5, ChannelStorage.loadChannelImage(9).getWidth());
        assertNull(ChannelStorage.loadChannelImage(8));
        ChannelStorage.saveChannelList(8, png(7));
        assertEquals(7, ChannelStorage.loadChannelImage(8).getWidth());
        assertEquals(5, ChannelStorage.loadChannelImage(9).getWidth());

        Vector<Channel> channels = new Vector<>();
        Channel channel = new Channel();
        channel.channelNumber = 12;
        channel.channelUrl = "http://h/c.do?objectId=321&x=1";
        channels.add(channel);
        ChannelStorage.saveChannelIndex(channels);
        assertEquals(321, ChannelStorage.readChannelIndex(12));
        assertEquals(-1, ChannelStorage.readChannelIndex(40));

        assertEquals(-1, ChannelStorage.loadConfigValue());
        ChannelListLoader.clearCachedImage(4);
        assertEquals(4, ChannelStorage.loadConfigValue());
        ChannelListLoader.clearCachedImage(-1);
        assertEquals(-1, ChannelStorage.loadConfigValue());
    }

    @Test
    public void switchWrapsWhenAskedAndRevertGoesBack() throws Exception {
        ChannelPlayer player = midlet.main.getPlayer();
        player.channelIndex = 1;
        player.switchChannel(8, true);
        assertEquals(2, player.channelIndex);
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
        assertEquals(Boolean.TRUE, field(player, "errorDialogPending"));
        await("three channel requests", () -> count("/channel.do") == 3);
        assertNotNull(field(player, "channelLogo"));
    }

    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private static int count(String part) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains(part)).count();
        }
    }
}
