/*
 * Drives the whole MIDlet through the user's jobs, one test per job. Before each test a fresh
 * TvServer serves the data from TvServer.defaultData, which a test may change before it calls
 * start. After each test the MIDlet exits and the server stops. Tests press keys through Midlet,
 * wait with await for the screen or stream state they need, read private fields with field, and
 * check both the texts on screen and the requests the server logged.
 */
package wit.mobiletv.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static wit.mobiletv.player.core.Midlet.DOWN;
import static wit.mobiletv.player.core.Midlet.FIRE;
import static wit.mobiletv.player.core.Midlet.LEFT_SOFT;
import static wit.mobiletv.player.core.Midlet.RIGHT;
import static wit.mobiletv.player.core.Midlet.RIGHT_SOFT;
import static wit.mobiletv.player.core.Midlet.UP;
import static wit.mobiletv.player.core.Midlet.await;
import static wit.mobiletv.player.core.Midlet.field;
import static wit.mobiletv.player.core.Midlet.pause;

import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager.StreamPlayer;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.TvServer;
import unnamed.ChannelPlayer;
import unnamed.ChannelStorage;
import unnamed.ListItem;
import unnamed.MainCanvas;
import unnamed.MessageBox;

/** One test a job of JOBS.md, each driving the MIDlet in MicroEmulator against the stand-in server. */
public class JobsTest {
    private Properties data;
    private TvServer server;
    private Midlet midlet;

    @Before
    public void serve() throws Exception {
        data = TvServer.defaultData();
        // Tests that need their own server replace this one through serve(TvServer).
        serve(new TvServer(data));
    }

    private void serve(TvServer server) throws Exception {
        // Stops the server already running, so only one serves at a time.
        if (this.server != null) {
            this.server.stop();
        }
        this.server = server;
        Midlet.serve(server);
    }

    @After
    public void stop() {
        // midlet stays null in a test that never called start.
        if (midlet != null) {
            midlet.exit();
        }
        server.stop();
    }

    private Midlet start(String... args) {
        midlet = Midlet.start(args);
        return midlet;
    }

    private ChannelPlayer player() {
        return midlet.main.getPlayer();
    }

    private StreamPlayer stream() {
        // The player field is null until a stream has been made, so callers check it before
        // calling this.
        return (StreamPlayer) field(player(), "player");
    }

    private int requests(String part) {
        int count = 0;
        // Counts matches by substring under the list's own lock, so counting does not overlap
        // another thread that locks the same list.
        synchronized (server.requests) {
            for (String request : server.requests) {
                count += request.contains(part) ? 1 : 0;
            }
        }
        return count;
    }

    private void awaitScreen(MainCanvas screen) {
        await("screen " + screen, () -> Main.DISPLAY.getCurrent() == screen && Main.currentScreen == screen);
    }

    private MainCanvas screen(String name) {
        return (MainCanvas) field(midlet.main, name);
    }

    /** FIRE on channel number n of the list, whose focus is on the first channel. */
    private void fire(int n) {
        // n - 1 DOWN presses from the first channel reach channel n, so fire(1) only presses FIRE.
        for (int i = 0; i < n - 1; i++) {
            midlet.press(DOWN);
        }
        midlet.press(FIRE);
    }

    /** Plays channel number n from the list, and waits until its stream runs and the wait bar is gone. */
    private void watch(int n) {
        fire(n);
        awaitPlaying(n);
    }

    private void awaitPlaying(int n) {
        // channelIndex is zero-based, so channel n has index n - 1. The stream has to exist and be
        // STARTED.
        await("channel " + n + " plays", () -> Main.DISPLAY.getCurrent() == player() && player().channelIndex == n - 1
                && field(player(), "player") != null && stream().getState() == Player.STARTED);
        awaitWaitBarGone();
    }

    private void awaitWaitBarGone() {
        await("the wait bar hides", () -> field(player(), "dialogVisible").equals(Boolean.FALSE));
    }

    private MessageBox listAlert() {
        MainCanvas list = screen("channelListScreen");
        awaitScreen(list);
        // The loading alert also appears as the list's dialog, so it has to be told apart from a
        // real alert.
        await("an alert over the list", () -> list.dialog != null && list.dialog != Main.defaultLoadingAlert);
        return list.dialog;
    }

    @Test
    public void startLoadsTheChannelListWithIconsKeptInRms() {
        start();
        MainCanvas list = screen("channelListScreen");
        assertSame(list, midlet.screen());
        Vector<ListItem> channels = midlet.entries();
        // The default data has six channels, numbered 1 to 6 in list order.
        assertEquals(6, channels.size());
        assertEquals("Canal Um", channels.get(0).getText());
        assertEquals("Privé", channels.get(5).getText());
        for (int n = 1; n <= 6; n++) {
            assertEquals(n, channels.get(n - 1).getNumber());
            assertNotNull("icon of channel " + n, channels.get(n - 1).getIcon());
            // Each icon is also stored in RMS under its channel number. Six icon.do requests means
            // one request per channel.
            assertNotNull("icon of channel " + n + " in RMS", ChannelStorage.loadChannelImage(n));
        }
        assertEquals(6, requests("/icon.do"));
        assertTrue(midlet.texts().contains("Lista de Canais"));
    }

    @Test
    public void listErrorEndsInTheNonClosableErrorPopupWhoseExitEndsTheMidlet() {
        // The popup is expected to show the list.error text unchanged.
        data.setProperty("list.error", "Serviço indisponível");
        start();
        MessageBox popup = midlet.screen().dialog;
        assertEquals("Serviço indisponível", popup.text);
        // The popup cannot be closed, and its right soft key ends the MIDlet.
        assertFalse(popup.closable);
        midlet.press(RIGHT_SOFT);
        assertTrue(midlet.ended());
    }

    @Test
    public void noContentAnEmptyListOrNoServerEndInTheGenericErrorPopup() throws Exception {
        // Three starts: a no-content answer, an empty channel list, and no server at all. The
        // first two show Main.ERROR_TEXT.
        data.setProperty("list.nocontent", "true");
        assertEquals(Main.ERROR_TEXT, start().screen().dialog.text);
        midlet.exit();
        data.setProperty("list.nocontent", "false");
        data.setProperty("channels", "");
        assertEquals(Main.ERROR_TEXT, start().screen().dialog.text);
        midlet.exit();
        // The server is replaced and stopped before start, so the third start reaches nothing. Its
        // popup cannot be closed and stays over the splash screen.
        server.stop();
        serve(new TvServer(data));
        server.stop();
        assertFalse(start().screen().dialog.closable);
        assertSame(screen("splashScreen"), midlet.screen());
    }

    @Test
    public void updateOfferOptionalGoesOnMandatoryExitsYesOpensTheAddress() {
        // Version name 2.0.0 brings up the update screen before the list.
        data.setProperty("version.name", "2.0.0");
        start();
        assertSame(screen("updateScreen"), midlet.screen());
        assertTrue(midlet.words().contains("Nova versão disponível. Deseja actualizar"));
        // With an optional update, the right soft key moves on to the list with all six channels.
        midlet.press(RIGHT_SOFT);
        await("the list after No", () -> Main.DISPLAY.getCurrent() == field(midlet.main, "channelListScreen"));
        assertEquals(6, midlet.entries().size());
        midlet.exit();

        // mandatory stays true for both later starts. The right soft key then ends the MIDlet, and
        // so does the left soft key.
        data.setProperty("version.mandatory", "true");
        start();
        assertTrue(midlet.words().contains("A actualização é obrigatória"));
        midlet.press(RIGHT_SOFT);
        assertTrue(midlet.ended());

        start().press(LEFT_SOFT);
        assertTrue(midlet.ended());
    }

    @Test
    public void watchAChannelStartsItsStreamInThePlayer() {
        start();
        // FIRE on the first channel, and the loading alert takes the channel name as its title.
        midlet.press(FIRE);
        assertEquals("Canal Um", Main.defaultLoadingAlert.title);
        awaitScreen(player());
        await("the stream starts", () -> field(player(), "player") != null && stream().getState() == Player.STARTED);
        assertEquals("rtsp://media.example/live/101.3gp", stream().locator);
        assertTrue(stream().visible);
        assertEquals(0, midlet.main.getCurrChannel());
        assertEquals("1", field(player(), "channelLabel"));
        assertEquals("Canal Um", field(player(), "channelName"));
        assertNotNull(field(player(), "channelLogo"));
        // The wait bar is still shown right after the stream starts.
        assertEquals(Boolean.TRUE, field(player(), "dialogVisible"));
        // The first play of a channel asks with sync=first.
        assertEquals(1, requests("channel.do?objectId=101&interfaceCode=MOBILETV_VCML&sync=first"));
    }

    @Test
    public void programmeGuideFromTheListAndTheMainMenu() {
        start();
        // RIGHT on the list opens the guide of the focused channel, objectId 101.
        midlet.press(RIGHT);
        MainCanvas info = screen("infoScreen");
        awaitScreen(info);
        String texts = midlet.texts();
        // The expected guide keeps the b and i tags as text.
        assertTrue(texts, texts.contains("<b>Hoje</b>\n08:00 Notícias\n09:30 Desporto\n<i>21:00 Filme da noite</i>"));
        assertTrue(texts.contains("Programação\n"));
        assertEquals(1, requests("tvguide.do?objectId=101"));
        midlet.press(RIGHT_SOFT);
        awaitScreen(screen("channelListScreen"));

        // Opens the guide of channel 2 through the main menu. Channel 2 has no guide, and back
        // returns to the main menu it was opened from.
        midlet.press(DOWN);
        midlet.press(LEFT_SOFT);
        awaitScreen(screen("mainMenuScreen"));
        midlet.choose("Info Programação");
        awaitScreen(info);
        assertTrue(midlet.texts().contains("Canal Dois"));
        assertTrue(midlet.texts(), midlet.words().contains("Não existe programação disponível para este canal."));
        assertEquals(1, requests("tvguide.do?objectId=102"));
        midlet.press(RIGHT_SOFT);
        awaitScreen(screen("mainMenuScreen"));
    }

    @Test
    public void zapByDigitsAndByBrowsingWithWrapping() {
        start();
        watch(1);
        // A single digit shows as "2-" while more digits may follow. Channel 2 is then requested
        // without the sync parameter.
        midlet.press('2');
        await("the typed digit shows", () -> "2-".equals(field(player(), "channelLabel")));
        await("channel 2 requested", () -> requests("channel.do?objectId=102") == 1);
        assertEquals(1, requests("channel.do?objectId=102&interfaceCode=MOBILETV_VCML"));
        assertEquals(0, requests("objectId=102&interfaceCode=MOBILETV_VCML&sync"));
        assertEquals(1, player().channelIndex);
        assertEquals("Canal Dois", field(player(), "channelName"));
        assertEquals(1, midlet.main.getCurrChannel());
        awaitWaitBarGone();

        int before = server.requests.size();
        // Typing 1 then 2 leaves the label at "2", sends no request within two seconds and keeps
        // channel index 1.
        midlet.press('1');
        midlet.press('2');
        assertEquals("2", field(player(), "channelLabel"));
        pause(2000);
        assertEquals(before, server.requests.size());
        assertEquals(1, player().channelIndex);

        // UP twice then 3 shows label "4", and four DOWN presses show "6". Only channel 6 is then
        // requested, with sync=first, and channel 104 never is, so the labels passed on the way
        // send no request.
        midlet.press(UP);
        midlet.press(UP);
        midlet.press('3');
        assertEquals("4", field(player(), "channelLabel"));
        midlet.press(DOWN);
        midlet.press(DOWN);
        midlet.press(DOWN);
        midlet.press(DOWN);
        assertEquals("6", field(player(), "channelLabel"));
        awaitPlaying(6);
        assertEquals("rtsp://media.example/live/106.3gp", stream().locator);
        assertEquals(1, requests("channel.do?objectId=106&interfaceCode=MOBILETV_VCML&sync=first"));
        assertEquals(0, requests("channel.do?objectId=104"));
    }

    @Test
    public void volumeMutePausePlayAndFullScreenByKeys() {
        start();
        watch(1);
        // Twelve '#' presses stop at 100; steps are 10 points, as one '#' from 0 later gives 10.
        for (int i = 0; i < 12; i++) {
            midlet.press('#');
        }
        assertEquals(100, stream().getLevel());
        assertEquals(Boolean.TRUE, field(player(), "volumeBarShown"));
        // Holding 2 mutes to 0, and holding it again restores the earlier level of 100.
        midlet.hold(Canvas.KEY_NUM2);
        assertEquals(0, stream().getLevel());
        midlet.hold(Canvas.KEY_NUM2);
        assertEquals(100, stream().getLevel());
        for (int i = 0; i < 12; i++) {
            // Both '*' and LEFT lower the level, and twelve presses reach 0.
            midlet.press(i % 2 == 0 ? '*' : Midlet.LEFT);
        }
        assertEquals(0, stream().getLevel());
        midlet.press('#');
        assertEquals(10, stream().getLevel());

        midlet.hold(Canvas.KEY_NUM0);
        assertEquals(Boolean.TRUE, field(player(), "fullscreen"));
        midlet.hold(Canvas.KEY_NUM0);
        assertEquals(Boolean.FALSE, field(player(), "fullscreen"));

        StreamPlayer first = stream();
        // Holding 1 closes the stream and focuses the menu's play entry. Holding it again makes a
        // new StreamPlayer, hence the comparison with first, and requests the channel a second
        // time.
        midlet.hold(Canvas.KEY_NUM1);
        assertEquals(Player.CLOSED, first.getState());
        assertEquals(Main.PLAYER_MENU_PLAY, screen("playerMenuScreen").getScrollList().getFocusedItem().getText());
        midlet.hold(Canvas.KEY_NUM1);
        await("the channel plays again", () -> stream() != first && stream().getState() == Player.STARTED);
        assertEquals(2, requests("channel.do?objectId=101"));
    }

    @Test
    public void playerMenuItemsAndBack() {
        start();
        watch(1);
        midlet.press(LEFT_SOFT);
        MainCanvas menu = screen("playerMenuScreen");
        awaitScreen(menu);
        Vector<ListItem> items = midlet.entries();
        // Eight entries in this order, with showIndicator set on the menu's soft keys.
        assertEquals(8, items.size());
        String[] labels = {"Ecrã Total", "Pausa", "Mute", "Lista de Canais", "Info Programação", "Teclas de Navegação",
            "Subscrições", "Sair"};
        for (int i = 0; i < 8; i++) {
            assertEquals(labels[i], items.get(i).getText());
        }
        assertTrue(menu.getSoftKeys().showIndicator);
        // '#' pressed on the menu still raises the player volume, to 20.
        midlet.press('#');
        assertEquals(20, stream().getLevel());

        midlet.choose("Pausa");
        awaitScreen(player());
        assertEquals(Player.CLOSED, stream().getState());
        midlet.press(LEFT_SOFT);
        awaitScreen(menu);
        StreamPlayer paused = stream();
        // After Pausa, the same entry reads Iniciar, and choosing it requests the channel again
        // with a new stream.
        midlet.choose("Iniciar");
        await("Play requests the channel again", () -> stream() != paused && stream().getState() == Player.STARTED);
        awaitScreen(player());
        awaitWaitBarGone();

        midlet.press(LEFT_SOFT);
        awaitScreen(menu);
        midlet.choose("Ecrã Total");
        awaitScreen(player());
        assertEquals(Boolean.TRUE, field(player(), "fullscreen"));

        midlet.press(LEFT_SOFT);
        awaitScreen(menu);
        midlet.choose("Info Programação");
        awaitScreen(screen("infoScreen"));
        assertTrue(midlet.texts().contains("08:00 Notícias"));
        // Back from the guide returns to the player menu, and back again returns to the player.
        midlet.press(RIGHT_SOFT);
        awaitScreen(menu);
        midlet.press(RIGHT_SOFT);
        awaitScreen(player());
    }

    @Test
    public void mainMenuItemsAndBack() {
        start();
        midlet.press(LEFT_SOFT);
        awaitScreen(screen("mainMenuScreen"));
        Vector<ListItem> items = midlet.entries();
        // Four entries, without the ones that only the player menu has.
        assertEquals(4, items.size());
        assertEquals("Info Programação", items.get(0).getText());
        assertEquals("Teclas de Navegação", items.get(1).getText());
        assertEquals("Subscrições", items.get(2).getText());
        assertEquals("Sair", items.get(3).getText());
        midlet.press(RIGHT_SOFT);
        awaitScreen(screen("channelListScreen"));
    }

    @Test
    public void helpFromEitherMenu() {
        start();
        midlet.press(LEFT_SOFT);
        midlet.choose("Teclas de Navegação");
        awaitScreen(screen("helpScreen"));
        String texts = midlet.texts();
        // The help text keeps markers such as (u)(d) and the b tags as text.
        assertTrue(texts, texts.contains("Mudar de Canal: teclas (u)(d) ou"));
        assertTrue(texts.contains("Ecrã Total: tecla <b>'0'</b>"));
        assertTrue(texts.contains("Mobile TV v1.0.1"));
        midlet.press(RIGHT_SOFT);
        awaitScreen(screen("mainMenuScreen"));
        midlet.press(RIGHT_SOFT);
        awaitScreen(screen("channelListScreen"));

        // Help opened from the player menu goes back to the player menu.
        watch(1);
        midlet.press(LEFT_SOFT);
        midlet.choose("Teclas de Navegação");
        awaitScreen(screen("helpScreen"));
        midlet.press(RIGHT_SOFT);
        awaitScreen(screen("playerMenuScreen"));
    }

    @Test
    public void subscriptionsOffersAnUnpaidPurchaseAndAnUnsubscribe() {
        start();
        midlet.press(LEFT_SOFT);
        midlet.choose("Subscrições");
        await("the subscriptions screen", () -> Main.currentScreen == field(midlet.main, "subscriptionsScreen")
                && Main.DISPLAY.getCurrent() == Main.currentScreen);
        String texts = midlet.texts();
        assertTrue(texts, midlet.words().startsWith("Mobile TV Subscrições Subscreva os canais premium do Mobile TV."));
        // All four offers are listed, and a cancel entry appears only for Privé, which starts out
        // subscribed.
        assertTrue(texts.contains("Cinema Premium - Dia: 0,99 EUR/dia\nCinema Premium - Mês: 4,99 EUR/mês\n"
                + "Noite Adulto - Semana: 2,99 EUR/semana\nPrivé - Mês: 9,99 EUR/mês"));
        assertTrue(texts.contains("Cancelar subscrição Privé\n\nTerminar subscrição"));
        assertFalse(texts.contains("Noite Adulto\n"));

        midlet.choose("Noite Adulto - Semana");
        // The purchase ends in an alert over the list. Channel 104 stays unsubscribed and no
        // channel is current.
        assertEquals("O pagamento não foi efectuado. Por favor tente mais tarde.", listAlert().text);
        // offer=0 is the zero-based index of the chosen offer among the channel's offers.
        assertEquals(1, requests("buy.do?objectId=104&offer=0"));
        assertFalse(server.isSubscribed("104"));
        assertEquals(-1, midlet.main.getCurrChannel());

        midlet.press(RIGHT_SOFT);
        midlet.press(LEFT_SOFT);
        midlet.choose("Subscrições");
        await("the subscriptions screen", () -> Main.DISPLAY.getCurrent() == field(midlet.main, "subscriptionsScreen"));
        // Terminar subscrição ends the subscription of 106 and shows success on the info screen.
        midlet.choose("Terminar subscrição");
        awaitScreen(screen("infoScreen"));
        assertTrue(midlet.texts().contains("A subscrição foi terminada."));
        assertTrue(midlet.texts().contains("Sucesso"));
        assertFalse(server.isSubscribed("106"));
    }

    @Test
    public void paidChannelShowsItsOffersAndFromThePlayerTheNeighbours() {
        start();
        fire(3);
        MainCanvas info = screen("infoScreen");
        awaitScreen(info);
        String texts = midlet.texts();
        // Channel 3 is paid. Its info screen starts with name, number and Subscrições, then shows
        // the offers and an image.
        assertTrue(texts, texts.startsWith("Cinema Premium\n3\nSubscrições\n"));
        assertTrue(midlet.words().contains("Cinema Premium: os melhores filmes, 24 horas por dia."));
        assertTrue(texts.contains("\n\nDia: 0,99 EUR/dia\nMês: 4,99 EUR/mês\n"));
        assertNotNull(info.textPanel.image);
        // Choosing the second offer sends offer=1.
        midlet.choose("Mês: 4,99");
        listAlert();
        assertEquals(1, requests("buy.do?objectId=103&offer=1"));
        midlet.press(RIGHT_SOFT);

        // Focus is still on channel 3 once the alert is closed, so two UP presses reach channel 1.
        midlet.press(UP);
        midlet.press(UP);
        watch(1);
        // Typing 3 in the player opens the same offers, followed by neighbouring channels 2 and 4,
        // while channel 1 stays current.
        midlet.press('3');
        awaitScreen(info);
        texts = midlet.texts();
        assertTrue(texts, texts.contains("Dia: 0,99 EUR/dia\nMês: 4,99 EUR/mês\n2 Canal Dois\n4 Noite Adulto\n"));
        assertEquals(0, midlet.main.getCurrChannel());
        midlet.choose("4 Noite Adulto");
        await("channel 4 requested from the player", () -> requests("channel.do?objectId=104") == 1);
    }

    @Test
    public void adultChannelDisclaimerContinueBackAndBlock() {
        start();
        fire(4);
        awaitScreen(screen("infoScreen"));
        String texts = midlet.texts();
        assertTrue(texts, midlet.words().contains("Este canal tem conteúdos para adultos. Ao continuar declara ter mais de 18 anos."));
        assertTrue(texts.contains("Condições de Acesso"));
        assertTrue(texts.contains("Continuar\nVoltar\nBloquear\n"));
        // Bloquear shows the block text with no entries, and back returns to the list.
        midlet.choose("Bloquear");
        assertTrue(midlet.words().contains("Para bloquear o acesso a canais para adultos ligue para o apoio ao cliente."));
        assertTrue(midlet.entries().isEmpty());
        midlet.press(RIGHT_SOFT);
        awaitScreen(screen("channelListScreen"));

        // Focus stays on channel 4, and each FIRE shows the disclaimer again.
        midlet.press(FIRE);
        await("the disclaimer again", () -> midlet.texts().contains("Continuar\nVoltar"));
        midlet.choose("Voltar");
        awaitScreen(screen("channelListScreen"));

        midlet.press(FIRE);
        await("the disclaimer again", () -> midlet.texts().contains("Continuar\nVoltar"));
        midlet.choose("Continuar");
        await("the offers", () -> midlet.texts().contains("Semana: 2,99 EUR/semana"));
        assertTrue(midlet.texts().startsWith("Noite Adulto\n4\n"));
        midlet.exit();

        // An empty block text leaves Bloquear out of the disclaimer.
        data.setProperty("block", "");
        start();
        fire(4);
        await("the disclaimer", () -> midlet.texts().contains("Continuar\nVoltar\n"));
        assertFalse(midlet.texts().contains("Bloquear"));
    }

    @Test
    public void offAirChannelShowsItsBroadcastPeriod() {
        start();
        // Channel 5 shows its broadcast period, and no channel becomes current.
        fire(5);
        awaitScreen(screen("infoScreen"));
        String texts = midlet.texts();
        assertTrue(texts, texts.startsWith("Desporto Live\n5\nPeríodo de Transmissão\n"));
        assertTrue(texts.contains("Emissão das 18:00 às 24:00."));
        assertEquals(-1, midlet.main.getCurrChannel());
    }

    @Test
    public void lastChannelResumesAtTheNextStartButNoAdultOne() {
        // The file store is cleared so the run starts with no last channel.
        Midlet.clearFileRms();
        start("--rms", "file");
        watch(2);
        midlet.press(RIGHT_SOFT);
        assertTrue(midlet.ended());

        int icons = requests("/icon.do");
        // The restart plays channel 2 again, selects it in the list and sends no new icon.do
        // request.
        start("--rms", "file");
        awaitPlaying(2);
        assertEquals(1, screen("channelListScreen").getSelectedIndex());
        assertEquals(icons, requests("/icon.do"));
        // Two DOWN presses in the player reach channel 6, which is the channel playing at the next
        // exit.
        midlet.press(DOWN);
        midlet.press(DOWN);
        awaitPlaying(6);
        midlet.press(RIGHT_SOFT);
        assertTrue(midlet.ended());

        int requests = server.requests.size();
        // After channel 6, the next start stays on the list with no channel current and sends
        // exactly one request.
        start("--rms", "file");
        pause(500);
        assertSame(screen("channelListScreen"), midlet.screen());
        assertEquals(-1, midlet.main.getCurrChannel());
        assertEquals(requests + 1, server.requests.size());
    }

    @Test
    public void serverErrorOnAChannelCancelledLoadAndOkOnAnAlert() throws Exception {
        // channel.do answers are held back 1.5 s whenever slow is set.
        serve(new TvServer(data) {
            @Override
            protected void received(String path) {
                if (path.endsWith("channel.do") && data.getProperty("slow") != null) {
                    pause(1500);
                }
            }
        });
        start();
        // With only 101 listed, FIRE on channel 2 gives "Canal inexistente." in a closable alert.
        data.setProperty("channels", "101");
        midlet.press(DOWN);
        midlet.press(FIRE);
        assertEquals("Canal inexistente.", listAlert().text);
        assertEquals(-1, midlet.main.getCurrChannel());
        assertTrue(listAlert().closable);
        midlet.press(RIGHT_SOFT);
        assertNull(screen("channelListScreen").dialog);

        data.setProperty("channels", "101,102");
        data.setProperty("slow", "yes");
        // The right soft key cancels the slow load. Once the late answer is in, the list stays up
        // with no stream, and the two requests for 102 are this one and the earlier one.
        midlet.press(FIRE);
        assertSame(Main.defaultLoadingAlert, midlet.screen().dialog);
        midlet.press(RIGHT_SOFT);
        assertNull(midlet.screen().dialog);
        pause(2500);
        assertSame(screen("channelListScreen"), midlet.screen());
        assertEquals(2, requests("channel.do?objectId=102"));
        assertNull(field(player(), "player"));

        data.setProperty("channels", "101,102,103,104");
        // DOWN twice from channel 2 reaches channel 4, whose disclaimer keeps the soft keys off.
        midlet.press(DOWN);
        midlet.press(DOWN);
        midlet.press(FIRE);
        await("the disclaimer", () -> midlet.texts().contains("Continuar\nVoltar"));
        MainCanvas info = midlet.screen();
        assertFalse(info.softKeysEnabled);
        midlet.choose("Continuar");
        // Continuar shows the loading alert over the info screen, and cancelling it leaves the
        // soft keys off.
        assertSame(Main.defaultLoadingAlert, info.dialog);
        midlet.press(RIGHT_SOFT);
        assertNull(info.dialog);
        assertFalse(info.softKeysEnabled);
    }

    @Test
    public void exitFromTheListThePlayerAndAMenu() {
        // The right soft key ends the MIDlet from the list and from the player; from the main
        // menu, Sair does.
        start().press(RIGHT_SOFT);
        assertTrue(midlet.ended());
        start();
        watch(1);
        midlet.press(RIGHT_SOFT);
        assertTrue(midlet.ended());
        start().press(LEFT_SOFT);
        midlet.choose("Sair");
        assertTrue(midlet.ended());
    }
}
