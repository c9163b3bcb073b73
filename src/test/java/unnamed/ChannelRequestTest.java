/*
 * Feeds XML strings through the parser and checks what the program's handlers, or a Recorder of
 * raw callbacks, receive. The parse helper sends UTF-8 bytes to the parser that RequestFactory
 * builds. The decoding test builds ChannelRequest directly for each byte form and for a reader,
 * and expects the same event list from all of them. The other tests cover a document much longer
 * than the 1024-char buffer and four malformed documents.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The XML parser, read into the program's own handlers as the loaders use it. */
public class ChannelRequestTest {

    private static void parse(String xml, NetworkService handler) throws Exception {
        // With no BOM and no XML declaration in front, these bytes are decoded as UTF-8.
        RequestFactory.create().build().parse(new InputHolder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), handler);
    }

    @Test
    public void channelListDocumentGivesNumberedChannelsAndTheListSettings() throws Exception {
        ChannelListParser2 list = new ChannelListParser2();
        // The DOCTYPE has a '>' inside its brackets, but skipDoctype counts '[' and ']', so that
        // '>' does not end it. The comment and the processing instruction between the channels are
        // skipped, and each &amp; in an href comes back as one '&'.
        parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE mobile_tv [<!ELEMENT mobile_tv ANY>]>\n"
                + "<!-- channels --><mobile_tv>\n"
                + "<player_version name=\"1.0.2\" href=\"http://h/get.jad\" mandatory='TRUE'/>\n"
                + "<subscriptions href=\"http://h/subs.do?a=1&amp;b=2\"/>\n"
                + "<disclaimer> Maiores de 18 </disclaimer><block>Bloqueio</block>\n"
                + "<channel_list>\n"
                + "<channel name=\"Um\" href=\"http://h/c.do?objectId=7&amp;x=1\" adult=\"false\">"
                + "<icon href=\"http://h/i7.png\" mime-type=\"image/png\"/><tvguide href=\"http://h/g7\"/></channel>\n"
                + "<?pi ignored?><channel name='Dois' href='http://h/c.do?objectId=8&amp;x=1' adult='true' fastswitch='false'>"
                + "<tvguide href='http://h/g8'/></channel>\n"
                + "</channel_list></mobile_tv>\n", list);
        assertEquals(2, list.channels.size());
        Channel one = (Channel) list.channels.elementAt(0);
        Channel two = (Channel) list.channels.elementAt(1);
        assertEquals(1, one.channelNumber);
        assertEquals("Um", one.getText());
        assertEquals("http://h/c.do?objectId=7&x=1", one.channelUrl);
        // The objectId 7 is read from the channel address.
        assertEquals(7, ChannelListLoader.parseObjectId(one.channelUrl));
        assertFalse(one.adult);
        // The first channel has no fastswitch attribute, yet true is expected.
        assertTrue(one.fastSwitch);
        assertEquals("http://h/i7.png", one.iconUrl);
        assertEquals("http://h/g7", one.tvGuideUrl);
        assertEquals(2, two.channelNumber);
        assertTrue(two.adult);
        assertFalse(two.fastSwitch);
        assertEquals(null, two.iconUrl);
        assertEquals("1.0.2", list.playerVersion);
        assertEquals("http://h/get.jad", list.playerUrl);
        assertTrue(list.playerMandatory);
        assertEquals("http://h/subs.do?a=1&b=2", list.subscriptionsUrl);
        assertEquals("Maiores de 18", list.disclaimer);
        assertEquals("Bloqueio", list.blockText);
        assertFalse(list.noContent);
    }

    @Test
    public void channelAnswerGivesOffersStreamDescriptionAndGuideLines() throws Exception {
        ChannelListParser answer = new ChannelListParser();
        parse("<mobile_tv><name> Cinema </name><description>Filmes &amp; séries</description>"
                + "<option href=\" http://h/buy?o=1 \"><icon name=\"bullet.png\"/><price>0,99 EUR</price></option>"
                + "<option href=\"http://h/buy?o=2\"><icon name=\"bullet.png\"/><price><![CDATA[4,99 <EUR>]]></price></option>"
                + "<stream href=\"rtsp://h/live\"/>"
                + "<data>08:00 Notícias</data><data><b>Hoje</b></data><data><i>Filme</i></data>"
                + "</mobile_tv>", answer);
        assertEquals("Cinema", answer.channelName);
        // The expected description begins with a line break before the decoded text.
        assertEquals("\nFilmes & séries", answer.description);
        assertEquals(2, answer.options.size());
        PlayerMenuItem first = (PlayerMenuItem) answer.options.elementAt(0);
        // The href had spaces around it, and they are expected to be gone.
        assertEquals("http://h/buy?o=1", first.requestUrl);
        assertEquals("0,99 EUR", first.getText());
        assertEquals("4,99 <EUR>", ((PlayerMenuItem) answer.options.elementAt(1)).getText());
        assertEquals("rtsp://h/live", answer.streamUrl);
        assertEquals(3, answer.dataLines.size());
        assertEquals("08:00 Notícias", answer.dataLines.elementAt(0));
        // The parser reports b and i as elements, yet the expected lines hold them as tag text.
        assertEquals("<b>Hoje</b>", answer.dataLines.elementAt(1));
        assertEquals("<i>Filme</i>", answer.dataLines.elementAt(2));
    }

    /** Records the callbacks in order. */
    private static final class Recorder extends NetworkService {
        /**
         * Holds one string per callback, so the list shows both the order of the calls and how
         * character data was split into runs.
         */
        final List<String> events = new ArrayList<>();

        public void startDocument() {
            events.add("startDocument");
        }

        public void endDocument() {
            events.add("endDocument");
        }

        public void startElement(String tag, XmlAttributes attributes) {
            // Only attribute v is shown, with the value that readAttributes decoded into the
            // attributes.
            events.add("<" + tag + (attributes.indexOfName("v") >= 0 ? " v=" + attributes.getValue("v") : "") + ">");
        }

        public void characters(char[] chars, int offset, int length) {
            events.add(new String(chars, offset, length));
        }

        public void endElement(String tag) {
            events.add("</" + tag + ">");
        }
    }

    @Test
    public void referencesAndDecodingsGiveTheSameText() throws Exception {
        // Traced on body: in v, &quot;, &apos;, &lt;, &gt; and &amp; give ", ', <, > and &. In the
        // text, &amp;lt; gives "&lt;", because the chars after a resolved reference are read as
        // plain text. &#65; and &#x42; give A and B, and &nbsp; is not predefined, so it stays as
        // written. The text before <e/> is flushed as one run, and <e/> gives a start followed by
        // an end.
        String expected = "[startDocument, <a v=\"ç'<>&>, ç ã &lt; > \" ' AB &nbsp;, <e>, </e>, </a>, endDocument]";
        String body = "<a v='&quot;ç&apos;&lt;&gt;&amp;'>ç ã &amp;lt; &gt; &quot; &apos; &#65;&#x42; &nbsp;<e/></a>";
        Recorder utf8 = new Recorder();
        parse(body, utf8);
        assertEquals(expected, utf8.events.toString());

        // The declaration names ISO-8859-1, so each byte becomes one char, and the declaration
        // itself is skipped as a processing instruction.
        byte[] latin = ("<?xml version='1.0' encoding='ISO-8859-1'?>" + body).getBytes(StandardCharsets.ISO_8859_1);
        Recorder latin1 = new Recorder();
        new ChannelRequest(false).parse(new ByteArrayInputStream(latin), latin1);
        assertEquals(expected, latin1.events.toString());

        for (String charset : new String[] {"UTF-16BE", "UTF-16LE"}) {
            Recorder utf16 = new Recorder();
            // U+FEFF encodes as FE FF in big-endian and FF FE in little-endian, which selects the
            // UTF-16 reader; those two bytes are left out of its input.
            new ChannelRequest(false).parse(new ByteArrayInputStream(("\uFEFF" + body).getBytes(charset)), utf16);
            assertEquals(charset, expected, utf16.events.toString());
        }

        // With reader set, the parser takes chars from it and chooses no decoding.
        InputHolder holder = new InputHolder();
        holder.reader = new StringReader(body);
        Recorder reader = new Recorder();
        new ChannelRequest(false).parse(holder, reader);
        assertEquals(expected, reader.events.toString());
    }

    @Test
    public void longDocumentsReadAcrossTheBuffer() throws Exception {
        StringBuilder xml = new StringBuilder("<mobile_tv>");
        // Each pass adds about 53 chars, so the document runs past 21,000 chars and the buffer
        // refills many times. A name cut by a refill steps back over the 8 chars kept from the
        // last fill. The comment and the empty CDATA add no text.
        for (int i = 0; i < 400; i++) {
            xml.append("<data>linha ").append(i).append(" &amp; mais</data><!-- c --><![CDATA[]]>");
        }
        ChannelListParser answer = new ChannelListParser();
        parse(xml.append("</mobile_tv>").toString(), answer);
        assertEquals(400, answer.dataLines.size());
        assertEquals("linha 399 & mais", answer.dataLines.elementAt(399));
    }

    @Test
    public void malformedDocumentsFailWithXmlParseException() throws Exception {
        // In order: a mismatched end tag, a document ending inside mobile_tv, an end tag with
        // nothing open, and an unquoted attribute value.
        String[] bad = {"<mobile_tv><error>x</erro></mobile_tv>", "<mobile_tv><error>x</error>", "</mobile_tv>",
            "<mobile_tv><channel name=x/></mobile_tv>"};
        for (String xml : bad) {
            try {
                parse(xml, new Recorder());
                fail("accepted " + xml);
            } catch (XmlParseException expected) {
                assertTrue(expected.getMessage().length() > 0);
            }
        }
    }
}
