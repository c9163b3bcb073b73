/*
 * Runs a mobile TV client as a MIDlet: it builds the screens, loads the channel list through
 * ChannelListLoader, hands playback requests to ChannelLoader threads and switches what the
 * Display shows. startApp calls start, which builds the canvases, reads the labels from the loaded
 * config, builds the alerts, shows the splash and loads the list. It then calls run, which builds
 * the channel list, help, player and menus, and may request the saved channel. Every show method
 * reassigns the static currentScreen, and dialogs and parent links are chosen from it. Labels are
 * copied into items when those are built, so initStrings must run before any screen is built.
 */
package wit.mobiletv.player.core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Channel;
import unnamed.ChannelListLoader;
import unnamed.ChannelLoader;
import unnamed.ChannelPlayer;
import unnamed.ImageItem;
import unnamed.MainCanvas;
import unnamed.MenuItem;
import unnamed.MessageBox;
import unnamed.PlayerMenuItem;
import unnamed.ScrollList;
import unnamed.SoftKeyBar;
import unnamed.TextListView;

public class Main extends MIDlet implements Runnable {
	/**
	 * Set once in start from Display.getDisplay and used by every show method and by the static
	 * showDebug.
	 */
	public static Display DISPLAY;

	/**
	 * Resource paths are built by concatenation, for example RESOURCESDIR + LOGO gives
	 * "/resources/logo.gif".
	 */
	public static final String RESOURCESDIR = "/resources/";
	public static final String LOGO = "logo.gif";
	public static final String SPLASH_176x153 = "splash_176x153.gif";
	public static final String SPLASH_176x165 = "splash_176x165.gif";
	public static final String SPLASH_240x265 = "splash_240x265.gif";
	public static final String SPLASH_240x245 = "splash_240x245.gif";
	public static final String SPLASH_240x248 = "splash_240x248.gif";
	public static final String SPLASH_190x190 = "splash_190x190.gif";
	public static final String DEFAULTCHANNELICON = "bullet2.png";
	public static final String DEFAULTICON = "bullet.png";
	public static final String UPICON = "up.png";
	public static final String DOWNICON = "down.png";
	public static final String MOREINFO = "+ info";

	/**
	 * Built-in labels that initStrings replaces with values read from manager.config. Items built
	 * before that call keep the built-in text.
	 */
	public static String EXIT = "Sair";
	public static String BACK = "Voltar";
	public static String CANCEL = "Cancelar";
	public static String YES = "Sim";
	public static String NO = "Não";
	public static String OK = "Ok";

	public static String PLAYER_MENU_FULLSCREEN = "Ecrã Total";
	public static String PLAYER_MENU_LIST = "Lista de Canais";
	public static String PLAYER_MENU_SUBSCRIPTIONS = "Subscrições";
	public static String BROADCAST_PERIOD = "Período de Transmissão";
	public static String PLAYER_MENU_MUTE = "Mute";
	public static String PLAYER_MENU_NEXT = "Seguinte";
	public static String PLAYER_MENU_PREVIOUS = "Anterior";
	public static String PLAYER_MENU_PLAY = "Iniciar";
	public static String PLAYER_MENU_PAUSE = "Pausa";
	public static String PLAYER_MENU_HELP = "Teclas de Navegação";
	public static String PLAYER_MENU_INFO = "Info Programção";
	/**
	 * Stays empty until initStrings fills it from player.help.text plus player.version, passed
	 * through parse.
	 */
	public static String HELP_TEXT = "";
	public static String HELP_TITLE = "";
	public static String PLAYER_MENU = "Menu";
	public static String WAIT_TITLE = "A ligar";
	public static String WAIT_TEXT = "";
	public static String ERROR_TITLE = "Erro";
	public static String ERROR_TEXT = "";
	public static String ERROR_TEXT_NO3G = "Não tem cobertura 3G, por favor tente mais tarde.";
	public static String DISCLAIMER_PROCEED = "Continuar";
	public static String DISCLAIMER_BLOCK = "Bloquear";
	public static String SUCCESS_TITLE = "Sucesso";
	public static String PLAYER_MENU_SOUND = "Som";
	public static String UPDATE_TITLE = "Update";
	public static String UPDATE_MANDATORY = "";
	public static String UPDATE_NOT_MANDATORY = "";
	public static String CHANNELINFO_TITLE = "Programação";
	public static String SPLASH_TITLE = "A carregar...";
	public static String CHANNELLIST_TITLE = "Lista de canais";
	public static String DISCLAIMER_TITLE = "Condições de Acesso";

	/**
	 * Channel positions are 0-based indexes into manager.channels, and -1 means none.
	 * setCurrChannel moves the old current value into previousChannel.
	 */
	private int currChannel = -1;
	private int previousChannel = -1;
	/**
	 * Index returned by loadChannelList in start and reset to -1 if it is past the end of the
	 * list. run requests it automatically when it is not -1.
	 */
	private int initialChannel = -1;
	/**
	 * Set only for request type 6 in processRequest, and read by showSubscriptionLive to pick the
	 * neighbouring channels.
	 */
	private int requestedChannel = -1;

	private Alert errorAlert;
	private static Alert debugAlert;
	private ChannelListLoader manager;

	private MainCanvas updateScreen;
	private MainCanvas channelListScreen;
	private MainCanvas infoScreen;
	private MainCanvas playerMenuScreen;
	private MainCanvas mainMenuScreen;
	private MainCanvas subscriptionsScreen;

	private MainCanvas splashScreen;
	private MainCanvas helpScreen;

	private MainCanvas canvas;
	private ChannelPlayer player;
	public String TITLE = "Mobile TV";
	/**
	 * Cleared by initAndShowUpdateScreen so that start does not call run. run is then started
	 * later from pressedNo.
	 */
	private boolean runAfterStart = true;
	/**
	 * Loader most recently started by processRequest, kept so that cancelProcessRequest can stop
	 * it.
	 */
	private ChannelLoader processRequestTask;
	public static MessageBox defaultErrorAlert;
	public static MessageBox defaultExitErrorAlert;
	public static MessageBox defaultLoadingAlert;
	public static MainCanvas currentScreen;
	/**
	 * True until run has finished its first automatic channel request. While it is true,
	 * processRequest does not take its shortcut of just showing the player.
	 */
	private boolean loading = true;

	/**
	 * Paired like currChannel and previousChannel: setLastChangeSync keeps the prior value, and
	 * revertToPreviousChannel restores it.
	 */
	private boolean lastChangeSync = false;
	private boolean previousChangeSync = false;

	/**
	 * Fixed bar heights in pixels. Content areas get screenHeight minus these, so a 320 pixel
	 * screen leaves 320 - 20 - 15 - 20 = 265 for a list.
	 */
	public int footerHeight = 20;
	public int logoHeight = 20;
	public int titleHeight = 15;
	public int screenHeight = 0;
	public int screenWidth = 0;

	/**
	 * Makes pressedNo handle the update screen only once, however many times No is pressed.
	 */
	private boolean exitRequested = false;
	/**
	 * Stays true until run has built all the screens and shown the channel list.
	 */
	public static boolean ignoreKeys = true;

	public String debugInfo = " ";

	/**
	 * The exit alert cannot be closed, and the loading alert is drawn as a bar, not a popup, and
	 * shows a progress bar.
	 */
	public void initDefaultAlerts() {
		// Built after initStrings, so the titles and texts are the ones loaded from config. The
		// error and exit alerts start with the same text, which is replaced with setText before
		// display.
		defaultErrorAlert = new MessageBox(ERROR_TITLE, ERROR_TEXT, OK);
		defaultExitErrorAlert = new MessageBox(ERROR_TITLE, ERROR_TEXT, OK);
		defaultExitErrorAlert.setClosable(false);

		defaultLoadingAlert = new MessageBox(WAIT_TITLE, WAIT_TEXT, CANCEL);
		defaultLoadingAlert.setShowProgress(true);
		defaultLoadingAlert.setPopup(false);

	}

	/**
	 * The alert has no timeout, so it stays up until it is dismissed.
	 */
	public void initErrorAlert() {
		errorAlert = new Alert(ERROR_TITLE, ERROR_TEXT, null, AlertType.INFO);
		errorAlert.setTimeout(Alert.FOREVER);
	}

	public void initDebugAlert() {
		debugAlert = new Alert("Debug", "", null, AlertType.INFO);
		debugAlert.setTimeout(Alert.FOREVER);
	}

	/**
	 * The soft keys offer YES and NO. pressedYes and pressedNo act only while this screen is
	 * current, following updateManager flags. The body text depends on whether the update is
	 * mandatory.
	 */
	public void initAndShowUpdateScreen(boolean mandatory) {
		runAfterStart = false;
		currentScreen = updateScreen;

		// The content height excludes the logo, title and footer bars.
		int height = screenHeight - logoHeight - titleHeight - footerHeight;
		MenuItem logo = new MenuItem(TITLE, RESOURCESDIR + LOGO, screenWidth,
				logoHeight, updateScreen);
		updateScreen.addItem(logo);

		MenuItem title = new MenuItem(UPDATE_TITLE, null, screenWidth,
				titleHeight, updateScreen);
		title.setBackgroundColor(0x999999);
		title.setTextColor(0x000000);
		updateScreen.addItem(title);

		String options;
		if (mandatory) {
			options = UPDATE_MANDATORY;
		} else {
			options = UPDATE_NOT_MANDATORY;
		}

		TextListView list = new TextListView(options, screenWidth, height,
				updateScreen);
		list.setEnabled(true);
		list.setFocused(true);
		updateScreen.addItem(list);

		SoftKeyBar softKeys = new SoftKeyBar(YES, NO, screenWidth, footerHeight,
				updateScreen);
		updateScreen.addItem(softKeys);

		DISPLAY.setCurrent(updateScreen);
		Main.currentScreen = updateScreen;

	}

	/**
	 * Unlike the help screen, the logo, title and list are registered as the text panel, status
	 * panel and menu. The later show methods change the panel text, status text and list items of
	 * this one canvas, which is reused for channel info, subscriptions, disclaimers and messages.
	 */
	public void initInfoScreen() {
		infoScreen.setActive(true);
		infoScreen.setPrevScreen(channelListScreen);
		infoScreen.setParentScreen(channelListScreen);

		int height = screenHeight - logoHeight - titleHeight - footerHeight;
		// Logo top ---------------------------------------------------
		MenuItem logo = new MenuItem(TITLE, RESOURCESDIR + LOGO, screenWidth,
				logoHeight, infoScreen);
		infoScreen.setTextPanel(logo);
		infoScreen.addItem(logo);

		MenuItem title = new MenuItem(CHANNELINFO_TITLE, null, screenWidth,
				titleHeight, infoScreen);
		title.setBackgroundColor(0x999999);
		title.setTextColor(0x000000);
		infoScreen.setStatusPanel(title);
		infoScreen.addItem(title);

		TextListView list = new TextListView("", screenWidth, height, infoScreen);
		list.setEnabled(true);
		list.setFocused(true);
		infoScreen.setMenu(list);
		infoScreen.addItem(list);

		SoftKeyBar softKeys = new SoftKeyBar(null, BACK, screenWidth, footerHeight,
				infoScreen);
		infoScreen.addItem(softKeys);
	}

	/**
	 * Has no title bar, so the list height subtracts only the logo and footer heights.
	 */
	public void initHelpScreen() {
		helpScreen.setActive(false);
		helpScreen.setParentScreen(channelListScreen);

		int height = screenHeight - logoHeight - footerHeight;
		// Logo top ---------------------------------------------------
		MenuItem logo = new MenuItem(HELP_TITLE, null, screenWidth, logoHeight,
				helpScreen);
		helpScreen.addItem(logo);
		// List ---------------------------------------------------
		TextListView list = new TextListView(HELP_TEXT, screenWidth, height,
				helpScreen);
		list.setEnabled(true);
		list.setFocused(true);
		helpScreen.addItem(list);
		// Footer ------------------------------------------------------
		SoftKeyBar softKeys = new SoftKeyBar(null, BACK, screenWidth, footerHeight,
				helpScreen);
		helpScreen.addItem(softKeys);
	}

	/**
	 * Picks a splash image by screen width and remaining height. For example, a 240x320 screen
	 * leaves 320 - 55 = 265, which selects SPLASH_240x265, and a 176x208 screen leaves 153, which
	 * selects SPLASH_176x153.
	 */
	public void initSplashScreen() {
		splashScreen.setActive(true);
		splashScreen.setPrevScreen(channelListScreen);
		splashScreen.setParentScreen(channelListScreen);

		int height = screenHeight - logoHeight - titleHeight - footerHeight;
		// Logo top ---------------------------------------------------
		MenuItem logo = new MenuItem(TITLE, RESOURCESDIR + LOGO, screenWidth,
				logoHeight, splashScreen);
		splashScreen.setTextPanel(logo);
		splashScreen.addItem(logo);
		// Status bar ------------------------------------------------
		MenuItem title = new MenuItem(SPLASH_TITLE, null, screenWidth,
				titleHeight, splashScreen);
		title.setBackgroundColor(0x999999);
		title.setTextColor(0x000000);
		splashScreen.setStatusPanel(title);
		splashScreen.addItem(title);
		// Splash ------------------------------------------------
		String resourcesDir = RESOURCESDIR;
		if (screenWidth <= 176) {
			if (height <= 153) {
				resourcesDir += SPLASH_176x153;
			} else if (height <= 165) {
				resourcesDir += SPLASH_176x165;
			}
		} else if (screenWidth <= 240) {
			if (height <= 245) {
				resourcesDir += SPLASH_240x245;
			} else if (height <= 265) {
				resourcesDir += SPLASH_240x265;
			}
		} else if (screenWidth <= 320) {
			if (height <= 185) {
				resourcesDir += SPLASH_176x153;
			}
		}
		System.out.println("..Screen size " + screenWidth + "x" + screenHeight);
		System.out.println("..Available image size: " + screenWidth + "x" + height);
		System.out.println("..Using " + resourcesDir);
		ImageItem splash = new ImageItem(resourcesDir, screenWidth, height);
		splashScreen.addItem(splash);
		// Footer ------------------------------------------------------
		SoftKeyBar softKeys = new SoftKeyBar(null, EXIT, screenWidth, footerHeight,
				splashScreen);
		splashScreen.addItem(softKeys);
	}

	/**
	 * Every canvas except the player is created here, before DISPLAY is obtained. The width of the
	 * blank canvas is read right after it is made current. initSubscriptionsScreen later replaces
	 * subscriptionsScreen with a new canvas each time.
	 */
	public void initCanvas() {
		canvas = new MainCanvas(this);
		updateScreen = new MainCanvas(this);
		infoScreen = new MainCanvas(this);
		helpScreen = new MainCanvas(this);
		splashScreen = new MainCanvas(this);
		channelListScreen = new MainCanvas(this);
		playerMenuScreen = new MainCanvas(this);
		mainMenuScreen = new MainCanvas(this);
		subscriptionsScreen = new MainCanvas(this);
	}

	/**
	 * Needs manager to exist, because every label comes from manager.config. Each assignment
	 * replaces the built-in default with the config value for its key.
	 */
	public void initStrings() {
		EXIT = manager.config.getString("player.global.exit");
		BACK = manager.config.getString("player.global.back");
		CANCEL = manager.config.getString("player.global.cancel");
		YES = manager.config.getString("player.global.yes");
		NO = manager.config.getString("player.global.no");
		OK = manager.config.getString("player.global.ok");

		PLAYER_MENU_FULLSCREEN = manager.config.getString("player.menu.fullscreen");
		PLAYER_MENU_PLAY = manager.config.getString("player.menu.play");
		PLAYER_MENU_PAUSE = manager.config.getString("player.menu.pause");
		PLAYER_MENU_MUTE = manager.config.getString("player.menu.mute");
		PLAYER_MENU_LIST = manager.config.getString("player.menu.list");
		PLAYER_MENU_INFO = manager.config.getString("player.menu.info");
		PLAYER_MENU_HELP = manager.config.getString("player.menu.help");
		PLAYER_MENU_SUBSCRIPTIONS = manager.config.getString("player.menu.subscriptions");
		PLAYER_MENU_NEXT = manager.config.getString("player.menu.next");
		PLAYER_MENU_PREVIOUS = manager.config.getString("player.menu.previous");
		PLAYER_MENU_SOUND = manager.config.getString("player.menu.sound");
		PLAYER_MENU = manager.config.getString("player.menu.title");

		HELP_TITLE = manager.config.getString("player.help.title");
		HELP_TEXT = manager.config.getString("player.help.text")
				+ manager.config.getString("player.version");
		HELP_TEXT = parse(HELP_TEXT);
		WAIT_TITLE = manager.config.getString("player.waitalert.title");
		WAIT_TEXT = manager.config.getString("player.waitalert.text");

		ERROR_TITLE = manager.config.getString("player.error.title");
		ERROR_TEXT = manager.config.getString("player.error.text");
		ERROR_TEXT_NO3G = manager.config.getString("player.error.no3g.text");
		DISCLAIMER_PROCEED = manager.config.getString("player.disclaimer.proceed");
		DISCLAIMER_BLOCK = manager.config.getString("player.disclaimer.block");
		DISCLAIMER_TITLE = manager.config.getString("player.disclaimer.title");

		SUCCESS_TITLE = manager.config.getString("player.success.title");
		UPDATE_TITLE = manager.config.getString("player.update.title");
		UPDATE_MANDATORY = manager.config.getString("player.update.mandatory");
		UPDATE_NOT_MANDATORY = manager.config.getString("player.update.notmandatory");
		CHANNELINFO_TITLE = manager.config.getString("player.channelinfo.title");
		SPLASH_TITLE = manager.config.getString("player.splash.title");
		CHANNELLIST_TITLE = manager.config.getString("player.channellist.title");

		TITLE = manager.config.getString("player.title");
		BROADCAST_PERIOD = manager.config.getString("player.broadcastperiod.title");

	}

	/**
	 * Turns literal backslash-n pairs (two characters) into newlines and trims the pieces around
	 * them. For example, "a\\nb" becomes " \na \nb", with a space and newline before every piece
	 * after the first cut. Text without the pair is only trimmed.
	 */
	public static String parse(String text) {
		String result = "";
		int ind = text.indexOf("\\n");
		if (ind != -1) {
			String left = text.trim();
			// index into the trimmed text that is actually cut below
			ind = left.indexOf("\\n");
			while (ind != -1) {
				// A pair at the start of the remaining text adds a bare newline with no leading
				// space. For example, "\\nx" yields "\n" followed by " \nx".
				if (ind == 0) {
					left = left.substring(2);
					result += "\n";
					ind = left.indexOf("\\n");
					continue;
				}

				String aux = left.substring(0, ind);
				aux = aux.trim();
				result += " \n" + aux;
				if (ind + 2 > left.length()) {
					break;
				}

				left = left.substring(ind + 2);
				ind = left.indexOf("\\n");
			}

			// The last piece after the final pair is appended with the same " \n" prefix.
			return result + " \n" + left.trim();
		} else {
			return text.trim();
		}
	}

	/**
	 * Uses manager.channels as the list items directly and gives each Channel a back-reference to
	 * this MIDlet. It selects initialChannel when one was loaded, otherwise the first row.
	 */
	public void initChannelListScreen() {
		// Main canvas ------------------------------------------------------
		channelListScreen.setActive(true);
		// Before any channel plays, the left soft key shows PLAYER_MENU. showChannelList and
		// showErrorAndGoBackToMain switch it between PLAYER_MENU and BACK.
		channelListScreen.setNextScreen(infoScreen);

		int height = screenHeight - logoHeight - titleHeight - footerHeight;
		MenuItem logo = new MenuItem(TITLE, RESOURCESDIR + LOGO, screenWidth,
				logoHeight, channelListScreen);
		channelListScreen.addItem(logo);

		MenuItem title = new MenuItem(CHANNELLIST_TITLE, null, screenWidth,
				titleHeight, channelListScreen);
		title.setBackgroundColor(0x999999);
		title.setTextColor(0x000000);
		channelListScreen.addItem(title);

		ScrollList channels = new ScrollList(screenWidth, height, channelListScreen);
		channels.setFocused(true);
		channels.setShowNumbers(true);
		Vector vc = manager.channels;
		for (int i = 0; i < vc.size(); i++) {
			Channel item = ((Channel) vc.elementAt(i));
			item.main = this;
			channels.addItem(item);
		}

		if (initialChannel != -1) {
			channels.setSelectedIndex(initialChannel);
		} else {
			channels.setSelectedIndex(0);
		}
		channelListScreen.setScrollList(channels);
		channelListScreen.addItem(channels);

		SoftKeyBar softKeys = new SoftKeyBar(PLAYER_MENU, EXIT, screenWidth,
				footerHeight, channelListScreen);
		channelListScreen.addItem(softKeys);
	}

	/**
	 * Menu shown from the channel list. Its option ids are 1 to 4 for info, help, subscriptions
	 * and exit, which are not the ids the player menu gives the same labels (info is 1 here but 4
	 * there).
	 */
	public void initMainMenuScreen() {
		mainMenuScreen.setActive(false);
		mainMenuScreen.setParentScreen(channelListScreen);

		int height = screenHeight - logoHeight - footerHeight;
		// Header ---------------------------------------------------
		MenuItem header = new MenuItem(PLAYER_MENU, null, screenWidth, logoHeight,
				mainMenuScreen);
		mainMenuScreen.addItem(header);

		// List ------------------------------------------------------------
		ScrollList list = new ScrollList(screenWidth, height, mainMenuScreen);
		list.setShowNumbers(true);
		list.setShowInfo(false);
		list.setFocused(true);

		PlayerMenuItem infoItem = new PlayerMenuItem(PLAYER_MENU_INFO, null, null,
				this);
		infoItem.setOptionId(1);
		list.addItem(infoItem);

		PlayerMenuItem helpItem = new PlayerMenuItem(PLAYER_MENU_HELP, null, null,
				this);
		helpItem.setOptionId(2);
		list.addItem(helpItem);

		PlayerMenuItem subsItem = new PlayerMenuItem(PLAYER_MENU_SUBSCRIPTIONS,
				null, manager.subscriptionUrl, this);
		subsItem.setOptionId(3);
		list.addItem(subsItem);

		PlayerMenuItem exitItem = new PlayerMenuItem(EXIT, null, null, this);
		exitItem.setOptionId(4);
		list.addItem(exitItem);

		list.setSelectedIndex(0);
		mainMenuScreen.addItem(list);

		// Footer ------------------------------------------------------
		SoftKeyBar softKeys = new SoftKeyBar(null, BACK, screenWidth, footerHeight,
				mainMenuScreen);
		mainMenuScreen.addItem(softKeys);
	}

	/**
	 * Must run after initPlayer, because the player is set as this menu's parent. Option ids 0 to
	 * 7 follow the display order from full screen to exit.
	 */
	public void initPlayerMenuScreen() {
		playerMenuScreen.setActive(false);
		playerMenuScreen.setParentScreen(player);

		int height = screenHeight - logoHeight - footerHeight;
		// Header ---------------------------------------------------
		MenuItem header = new MenuItem(PLAYER_MENU, null, screenWidth, logoHeight,
				playerMenuScreen);
		playerMenuScreen.addItem(header);

		// List ------------------------------------------------------------
		ScrollList list = new ScrollList(screenWidth, height, playerMenuScreen);
		list.setShowNumbers(true);
		list.setShowInfo(false);
		list.setFocused(true);

		PlayerMenuItem fullScreenItem = new PlayerMenuItem(PLAYER_MENU_FULLSCREEN,
				null, null, this);
		fullScreenItem.setOptionId(0);
		list.addItem(fullScreenItem);

		PlayerMenuItem pauseItem = new PlayerMenuItem(PLAYER_MENU_PAUSE, null,
				null, this);
		pauseItem.setOptionId(1);
		list.addItem(pauseItem, true);

		PlayerMenuItem muteItem = new PlayerMenuItem(PLAYER_MENU_MUTE, null, null,
				this);
		muteItem.setOptionId(2);
		list.addItem(muteItem);

		PlayerMenuItem listItem = new PlayerMenuItem(PLAYER_MENU_LIST, null, null,
				this);
		listItem.setOptionId(3);
		list.addItem(listItem);

		PlayerMenuItem infoItem = new PlayerMenuItem(PLAYER_MENU_INFO, null, null,
				this);
		infoItem.setOptionId(4);
		list.addItem(infoItem);

		PlayerMenuItem helpItem = new PlayerMenuItem(PLAYER_MENU_HELP, null, null,
				this);
		helpItem.setOptionId(5);
		list.addItem(helpItem);

		PlayerMenuItem subsItem = new PlayerMenuItem(PLAYER_MENU_SUBSCRIPTIONS,
				null, manager.subscriptionUrl, this);
		subsItem.setOptionId(6);
		list.addItem(subsItem);

		PlayerMenuItem exitItem = new PlayerMenuItem(EXIT, null, null, this);
		exitItem.setOptionId(7);
		list.addItem(exitItem);

		list.setSelectedIndex(0);
		playerMenuScreen.setScrollList(list);
		playerMenuScreen.addItem(list);

		// Footer ------------------------------------------------------
		SoftKeyBar softKeys = new SoftKeyBar(null, BACK, screenWidth, footerHeight,
				playerMenuScreen);
		softKeys.setShowIndicator(true);
		playerMenuScreen.addItem(softKeys);
	}

	private void initPlayer() {
		player = new ChannelPlayer(manager.channels, this);
	}

	/**
	 * Builds the screens that need the loaded channel list, shows the list and then unlocks keys.
	 * It runs directly from start, or through DISPLAY.callSerially after the user declines an
	 * optional update.
	 */
	public void run() {
		try {
			System.out.println(".Checking channel images");
			manager.loadChannelImages();

			System.out.println(".Initializing channel list screen");
			initChannelListScreen();

			System.out.println(".Initializing help");
			initHelpScreen();

			// The player must exist before initPlayerMenuScreen, which links the menu back to it.
			System.out.println(".Initializing player");
			initPlayer();

			System.out.println(".Initializing menus");
			initPlayerMenuScreen();
			initMainMenuScreen();

			showChannelList();

			ignoreKeys = false;

			// The saved channel is requested with type 2 while loading is still true, so
			// processRequest always starts a loader here instead of just showing the player.
			if (initialChannel > -1) {
				Channel item = (Channel) manager.channels.elementAt(initialChannel);
				processRequest(item, item.channelUrl, 2);
			}

			loading = false;
		} catch (Exception ex) {
			String msg = ex.getMessage();
			// A null, blank or dash-prefixed message, or one containing "-18", "-34", "javax" or
			// any "0", is replaced by the configured ERROR_TEXT.
			if (msg == null || msg.startsWith("-") || msg.trim().equals("")
					|| msg.indexOf("-18") != -1 || msg.indexOf("-34") != -1
					|| msg.indexOf("javax") != -1 || msg.indexOf("0") != -1) {
				msg = ERROR_TEXT;
			}
			// The message goes into the text of the non-closable exit alert.
			defaultExitErrorAlert.setText(msg);
			showErrorAndExit(defaultExitErrorAlert);
		}
	}

	/**
	 * Builds a new subscriptions canvas each call. The text view holds the intro text, a blank
	 * line, every datasource item, a blank line, and then for each unsubscribe entry its name and
	 * button, each followed by a blank line. Hashtable key order is unspecified, so the
	 * unsubscribe entries may appear in any order. Exceptions are swallowed, so a failure leaves a
	 * partly built or empty canvas.
	 */
	public void initSubscriptionsScreen(String text, Vector datasource, Hashtable unsubscribeItems) {
		try {
			subscriptionsScreen = new MainCanvas(this);
			subscriptionsScreen.setActive(false);

			int height = screenHeight - logoHeight - titleHeight - footerHeight;
			// Header ---------------------------------------------------
			MenuItem header = new MenuItem(TITLE, RESOURCESDIR + LOGO, screenWidth,
					logoHeight, subscriptionsScreen);
			subscriptionsScreen.setTextPanel(header);
			subscriptionsScreen.addItem(header);
			// Title --------------------------------------------------
			MenuItem title = new MenuItem(PLAYER_MENU_SUBSCRIPTIONS, null,
					screenWidth, titleHeight, subscriptionsScreen);
			title.setBackgroundColor(0x999999);
			title.setTextColor(0x000000);
			subscriptionsScreen.setStatusPanel(title);
			subscriptionsScreen.addItem(title);

			// List with paginated text -----------------------------------------------
			TextListView txt = new TextListView("", screenWidth, height,
					subscriptionsScreen);
			txt.addText(text);
			txt.setEnabled(true);
			txt.setFocused(true);
			txt.addBlankLine();
			for (int i = 0; i < datasource.size(); i++) {
				PlayerMenuItem item = (PlayerMenuItem) datasource.elementAt(i);
				txt.addItem(item);
			}
			txt.addBlankLine();
			Enumeration enumt = unsubscribeItems.keys();
			while (enumt.hasMoreElements()) {
				String name = (String) enumt.nextElement();
				PlayerMenuItem btn = (PlayerMenuItem) unsubscribeItems.get(name);
				txt.addText(name);
				txt.addBlankLine();
				txt.addItem(btn);
				txt.addBlankLine();

			}
			subscriptionsScreen.addItem(txt);

			// Softkeys --------------------------------------------------
			SoftKeyBar softKeys = new SoftKeyBar(null, BACK, screenWidth,
					footerHeight, subscriptionsScreen);
			subscriptionsScreen.addItem(softKeys);

		} catch (Exception e) {
		}
	}

	/**
	 * Shows the alert over whatever screen is current and makes that screen current again.
	 */
	public void showErrorAndExit(MessageBox alert) {
		currentScreen.showDialog(alert);
		DISPLAY.setCurrent(currentScreen);
	}

	public void showErrorAndGoBackToMain(MessageBox alert, String text) {
		showErrorAndGoBackToMain(alert, text, false);
	}

	/**
	 * When the player is on display and doNotTryPlayer is false, the player reverts its channel
	 * and no alert is shown. Otherwise the alert appears over the channel list, which becomes
	 * current.
	 */
	public void showErrorAndGoBackToMain(MessageBox alert, String text,
			boolean doNotTryPlayer) {
		if (currentScreen == player && !doNotTryPlayer) {
			player.revertChannel();
			return;
		}

		currentScreen.closeDialog();
		channelListScreen.closeDialog();

		// A null text keeps the alert's existing message.
		if (text != null) {
			alert.setText(text);
		}
		channelListScreen.showDialog(alert);

		// With no channel playing, the channel list loses its link back to the player and its left
		// key goes back to the menu label.
		if (getCurrChannel() == -1) {
			channelListScreen.setParentScreen(null);
			channelListScreen.getSoftKeys().setLeftLabel(PLAYER_MENU);
			if (currentScreen == player) {
				player.pausePlayback();
			}
		}
		currentScreen = channelListScreen;
		DISPLAY.setCurrent(channelListScreen);
	}

	/**
	 * Offers proceed, back and, when the list gives a block text, block items that all carry the
	 * channel URL. Mode 6 is set on each item when the request came from a subscription. The
	 * channel logo is shown only if the channel has an icon URL.
	 */
	public void showDisclaimer(Channel channel, boolean fromSubscription) {
		currentScreen.closeDialog();

		Vector v = new Vector();

		PlayerMenuItem item = new PlayerMenuItem(DISCLAIMER_PROCEED, null,
				channel.channelUrl, this);
		if (fromSubscription) {
			item.setMode(6);
		}
		item.setChannelNumber(channel.channelNumber);
		item.setChannelName(channel.name);

		v.addElement(item);

		PlayerMenuItem back = new PlayerMenuItem(BACK, null, channel.channelUrl,
				this);
		if (fromSubscription) {
			back.setMode(6);
		}
		v.addElement(back);

		// Block is offered only when the list gave a block text that is not blank.
		if (manager.blockText != null && !manager.blockText.trim().equals("")) {
			PlayerMenuItem block = new PlayerMenuItem(DISCLAIMER_BLOCK, null,
					channel.channelUrl, this);
			if (fromSubscription) {
				block.setMode(6);
			}
			v.addElement(block);
		}

		infoScreen.setStatusText(DISCLAIMER_TITLE);
		if (channel.iconUrl != null) {
			showMessage(manager.disclaimer, v, true, channel.name,
					channel.channelNumber + "", channel.logo);
		} else {
			showMessage(manager.disclaimer, v, true, channel.name,
					channel.channelNumber + "", null);
		}
		// The current channel is moved back to its previous value right after the disclaimer is
		// shown.
		revertToPreviousChannel();
	}

	public void showBlock(boolean fromSubscription) {
		infoScreen.setStatusText(DISCLAIMER_TITLE);
		showMessageWithTarget(manager.blockText, null, false, null, null, null,
				fromSubscription);
	}

	/**
	 * Coming from the player menu, the list is reset and its left key becomes BACK so it returns
	 * to the player. The row of the current channel is then selected.
	 */
	public void showChannelList() {
		currentScreen.closeDialog();

		if (currentScreen == playerMenuScreen) {
			channelListScreen.getScrollList().reset();
			channelListScreen.getSoftKeys().setLeftLabel(BACK);
			channelListScreen.setParentScreen(player);
		}
		if (currChannel != -1) {
			channelListScreen.setSelectedIndex(currChannel);
		}

		DISPLAY.setCurrent(channelListScreen);
		// When the canvas width differs from the stored screenWidth, the canvas is told the stored
		// size before it repaints.
		if (channelListScreen.getWidth() != screenWidth) {
			channelListScreen.sizeChanged(screenWidth, screenHeight);
		}
		channelListScreen.repaint();
		currentScreen = channelListScreen;

	}

	public void showPlayerMenu() {
		if (playerMenuScreen.getWidth() != screenWidth) {
			playerMenuScreen.sizeChanged(screenWidth, screenHeight);
		}
		DISPLAY.setCurrent(playerMenuScreen);
		currentScreen = playerMenuScreen;
	}

	public void showMainMenu() {
		if (mainMenuScreen.getWidth() != screenWidth) {
			mainMenuScreen.sizeChanged(screenWidth, screenHeight);
		}
		DISPLAY.setCurrent(mainMenuScreen);
		currentScreen = mainMenuScreen;
	}

	/**
	 * Closes any dialog on the player and makes its video visible before it becomes the current
	 * display.
	 */
	public void showPlayer() {
		player.closeDialog();

		player.setVideoVisible(true);
		currentScreen = player;
		DISPLAY.setCurrent(player);
	}

	public void showSplash() {
		DISPLAY.setCurrent(splashScreen);
		splashScreen.repaint();
		currentScreen = splashScreen;
	}

	/**
	 * Clears any dialog and puts the given text in the status bar. Back from the splash leads to
	 * the channel list.
	 */
	public void showSplash(String status) {
		splashScreen.enableSoftKeys();
		splashScreen.setActive(true);

		splashScreen.setStatusText(status);
		splashScreen.setParentScreen(channelListScreen);

		DISPLAY.setCurrent(splashScreen);

		splashScreen.closeDialog();

		splashScreen.repaint();
		currentScreen = splashScreen;
	}

	/**
	 * Stops playback and sets the current channel to -1. The list then shows the menu label
	 * instead of BACK and no longer leads back to the player. The message appears on the info
	 * screen, whose parent is the channel list.
	 */
	public void showSuccess(String status, String title) {
		currentScreen.closeDialog();

		player.pausePlayback();
		channelListScreen.setParentScreen(null);
		channelListScreen.getSoftKeys().setLeftLabel(PLAYER_MENU);

		// setCurrChannel also moves the old channel into previousChannel, so a later revert can
		// restore it.
		setCurrChannel(-1);

		infoScreen.enableSoftKeys();
		infoScreen.setActive(false);

		infoScreen.setStatusText(status);
		infoScreen.setHint(null);
		infoScreen.setMenuTitle(title);
		infoScreen.setParentScreen(channelListScreen);

		DISPLAY.setCurrent(infoScreen);

		infoScreen.closeDialog();

		infoScreen.repaint();
		currentScreen = infoScreen;
	}

	/**
	 * On success the soft keys are disabled. It adds up and down shortcut items for the channels
	 * before and after requestedChannel, skipping the current channel. Neighbours are added only
	 * when the list has more than two channels.
	 */
	public void showSubscriptionLive(String text, Vector items, boolean success,
			String title, String hintTxt, Image hintImg) {
		currentScreen.closeDialog();

		if (success) {
			infoScreen.disableSoftKeys();
		} else {
			infoScreen.enableSoftKeys();
		}
		infoScreen.setActive(false);

		infoScreen.setStatusText(PLAYER_MENU_SUBSCRIPTIONS);
		infoScreen.setHint(null);
		if (title != null) {
			infoScreen.setPanelText(title);
		}
		if (hintTxt != null) {
			infoScreen.setHint(hintTxt);
		}
		if (hintImg != null) {
			infoScreen.setImage(hintImg);
		}

		Channel prev = null;
		Channel next = null;
		// Worked example with 5 channels: requested 0 and current 4 give prev 3 and next 1.
		// Requested 2 and current 1 give prev 0, since the current channel is skipped. Both ends
		// wrap around the list.
		if (manager.channels.size() > 2) {
			if (requestedChannel - 1 < 0) {
				if (currChannel == (manager.channels.size() - 1)) {
					prev = (Channel) manager.channels.elementAt(manager.channels
							.size() - 2);
				} else {
					prev = (Channel) manager.channels.elementAt(manager.channels
							.size() - 1);
				}
			} else if ((requestedChannel - 1) == currChannel) {
				if ((requestedChannel - 2) < 0) {
					prev = (Channel) manager.channels.elementAt(manager.channels
							.size() - 1);
				} else {
					prev = (Channel) manager.channels.elementAt(requestedChannel - 2);
				}
			} else {
				prev = (Channel) manager.channels.elementAt(requestedChannel - 1);
			}

			if ((requestedChannel + 1) >= manager.channels.size()) {
				if (currChannel == 0) {
					next = (Channel) manager.channels.elementAt(1);
				} else {
					next = (Channel) manager.channels.elementAt(0);
				}
			} else if ((requestedChannel + 1) == currChannel) {
				if ((requestedChannel + 2) >= manager.channels.size()) {
					next = (Channel) manager.channels.elementAt(0);
				} else {
					next = (Channel) manager.channels.elementAt(requestedChannel + 2);
				}
			} else {
				next = (Channel) manager.channels.elementAt(requestedChannel + 1);
			}
		}

		if (prev != null) {
			PlayerMenuItem item = new PlayerMenuItem(prev.channelNumber + " "
					+ prev.name, ChannelListLoader.loadImage(RESOURCESDIR + UPICON),
					prev.channelUrl, this);
			item.setMode(6);
			item.setChannelNumber(prev.channelNumber);
			item.setChannelName(prev.name);

			items.addElement(item);
		}

		if (next != null) {
			PlayerMenuItem item = new PlayerMenuItem(next.channelNumber + " "
					+ next.name, ChannelListLoader.loadImage(RESOURCESDIR + DOWNICON),
					next.channelUrl, this);
			item.setMode(6);
			item.setChannelNumber(next.channelNumber);
			item.setChannelName(next.name);

			items.addElement(item);
		}
		// The neighbour items are appended to the caller's vector, so the vector passed in is
		// modified.
		infoScreen.showList(text, items);
		infoScreen.setParentScreen(player);

		DISPLAY.setCurrent(infoScreen);

		infoScreen.closeDialog();

		infoScreen.repaint();
		currentScreen = infoScreen;
	}

	/**
	 * The parent and previous screen are chosen from the screen showing before this call. That is
	 * why the checks come before currentScreen is reassigned at the end.
	 */
	public void showChannelInfo(Vector items, String title, String hintTxt,
			Image hintImg) {
		currentScreen.closeDialog();

		infoScreen.enableSoftKeys();
		infoScreen.setActive(true);
		infoScreen.setStatusText(CHANNELINFO_TITLE);
		infoScreen.setPanelText(title);
		infoScreen.setHint(hintTxt);
		if (hintImg != null) {
			infoScreen.setImage(hintImg);
		}
		infoScreen.setListItems(items);

		if (currentScreen == mainMenuScreen) {
			infoScreen.setParentScreen(mainMenuScreen);
			infoScreen.setPrevScreen(null);
		}

		if (currentScreen == channelListScreen) {
			infoScreen.setParentScreen(channelListScreen);
			infoScreen.setPrevScreen(channelListScreen);
		}

		DISPLAY.setCurrent(infoScreen);
		infoScreen.repaint();
		currentScreen = infoScreen;
	}

	/**
	 * Used from the player path. Back leads to the player menu, and the hint image is set even
	 * when it is null.
	 */
	public void showChannelInfoLive(Vector items, String title, String hintTxt,
			Image hintImg) {
		currentScreen.closeDialog();

		infoScreen.enableSoftKeys();
		infoScreen.setActive(false);
		infoScreen.setStatusText(CHANNELINFO_TITLE);
		infoScreen.setPanelText(title);
		infoScreen.setHint(hintTxt);
		infoScreen.setImage(hintImg);
		infoScreen.setListItems(items);

		infoScreen.setParentScreen(playerMenuScreen);

		DISPLAY.setCurrent(infoScreen);
		infoScreen.repaint();
		currentScreen = infoScreen;
	}

	public void showBroadcast(String text, String title, String hintTxt,
			Image hintImg, boolean fromSubscription) {
		infoScreen.setStatusText(BROADCAST_PERIOD);

		showMessageWithTarget(text, null, false, title, hintTxt, hintImg,
				fromSubscription);
	}

	public void showSubscription(String text, Vector items, boolean success,
			String title, String hintTxt, Image hintImg) {
		infoScreen.setStatusText(PLAYER_MENU_SUBSCRIPTIONS);
		showMessage(text, items, success, title, hintTxt, hintImg);
	}

	private void showMessage(String text, Vector items, boolean success,
			String title, String hintTxt, Image hintImg) {
		showMessageWithTarget(text, items, success, title, hintTxt, hintImg, false);
	}

	/**
	 * Shared by the message, disclaimer, block and broadcast views. Back goes to the player when
	 * fromSubscription is true, otherwise to the channel list. A null title, hint text or hint
	 * image leaves the previous value on the info screen.
	 */
	private void showMessageWithTarget(String text, Vector items, boolean success,
			String title, String hintTxt, Image hintImg, boolean fromSubscription) {

		currentScreen.closeDialog();

		if (success) {
			infoScreen.disableSoftKeys();
		} else {
			infoScreen.enableSoftKeys();
		}

		infoScreen.setActive(false);
		infoScreen.showList(text, items);
		if (fromSubscription) {
			infoScreen.setParentScreen(player);
		} else {
			infoScreen.setParentScreen(channelListScreen);
		}

		infoScreen.setStatusText(null);

		if (title != null) {
			infoScreen.setPanelText(title);
		}
		if (hintTxt != null) {
			infoScreen.setHint(hintTxt);
		}
		if (hintImg != null) {
			infoScreen.setImage(hintImg);
		}

		DISPLAY.setCurrent(infoScreen);

		infoScreen.closeDialog();

		infoScreen.repaint();
		currentScreen = infoScreen;
	}

	/**
	 * Chooses the parent from the Display's current screen, not from currentScreen. From any
	 * screen other than the two menus, no parent is set on the new canvas. Exceptions are
	 * swallowed.
	 */
	public void showSubscriptions(String text, Vector datasource, Hashtable unsubscribeItems) {
		try {
			currentScreen.closeDialog();
			initSubscriptionsScreen(text, datasource, unsubscribeItems);

			if (DISPLAY.getCurrent() == mainMenuScreen) {
				subscriptionsScreen.setParentScreen(mainMenuScreen);
			}
			if (DISPLAY.getCurrent() == playerMenuScreen) {
				subscriptionsScreen.setParentScreen(playerMenuScreen);
			}
			DISPLAY.setCurrent(subscriptionsScreen);
			subscriptionsScreen.repaint();
			currentScreen = subscriptionsScreen;
		} catch (Exception e) {
		}
	}

	/**
	 * Back from help returns to whichever menu opened it. From any other screen the parent set in
	 * initHelpScreen, the channel list, is kept.
	 */
	public void showHelp() {
		currentScreen.closeDialog();

		if (currentScreen == mainMenuScreen) {
			helpScreen.setParentScreen(mainMenuScreen);
		}

		if (currentScreen == playerMenuScreen) {
			helpScreen.setParentScreen(playerMenuScreen);
		}

		if (helpScreen.getWidth() != screenWidth) {
			helpScreen.sizeChanged(screenWidth, screenHeight);
		}
		DISPLAY.setCurrent(helpScreen);
		currentScreen = helpScreen;
	}

	/**
	 * Going back to the player makes the video visible again and reselects the current channel
	 * before the display switches.
	 */
	public void showScreen(MainCanvas background) {
		currentScreen = background;
		if (currentScreen == player) {
			player.setVideoVisible(true);
			player.selectChannel(getCurrChannel());
		}
		DISPLAY.setCurrent(background);
	}

	/**
	 * Shows a one-second alert, after which the Display returns to currentScreen.
	 */
	public static void showDebug(String message) {
		debugAlert = new Alert("Debug", message, null, AlertType.INFO);
		debugAlert.setTimeout(1000);
		DISPLAY.setCurrent(debugAlert, currentScreen);

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void startApp() {
		start();
	}

	/**
	 * Step order matters: the canvas must be current before its width is read, manager must exist
	 * before initStrings, and the alerts are built after initStrings so they get the loaded texts.
	 * The splash and info screens come before the list load, so progress is visible while it runs.
	 */
	public void start() {
		try {
			System.out.println("Starting Mobile TV Client");
			System.out.println(".Initializing canvas");
			initCanvas();
			DISPLAY = Display.getDisplay(this);
			DISPLAY.setCurrent(canvas);

			screenWidth = canvas.getWidth();

			System.out.println(".Initializing debug alert");
			initDebugAlert();

			System.out.println(".Starting Manager");
			manager = new ChannelListLoader();

			System.out.println(".Initializing strings");
			initStrings();

			System.out.println(".Initializing default alerts");
			initDefaultAlerts();

			// The height comes from the canvas's own screenHeight field rather than getHeight.
			screenHeight = canvas.screenHeight;

			System.out.println(".Display size: " + screenWidth + "x" + screenHeight);
			System.out.println(".Initializing splash screen");
			initSplashScreen();
			showSplash(SPLASH_TITLE);

			System.out.println(".Initializing info screen");
			initInfoScreen();

			System.out.println(".Loading channels");
			infoScreen.repaint();

			System.out.println(".Checking for updates");
			initialChannel = manager
					.loadChannelList(getAppProperty("server.channelslist.url"));
			// A saved index past the end of the loaded list is dropped, so run does not request
			// it.
			if (initialChannel > -1 && initialChannel >= manager.channels.size()) {
				initialChannel = -1;
			}
			// The list says whether the update is mandatory. Either way, the update screen clears
			// runAfterStart and run() waits for the user's answer.
			if (manager.isUpdateRequired()) {
				if (manager.updateMandatory) {
					System.out.println("..Mandatory update available");
					initAndShowUpdateScreen(true);
				} else {
					System.out.println("..Non mandatory update available");
					initAndShowUpdateScreen(false);
				}
			}
			if (runAfterStart) {
				run();
			}
		} catch (Exception ex) {
			String msg = ex.getMessage();
			if (msg == null || msg.startsWith("-") || msg.trim().equals("")
					|| msg.indexOf("-18") != -1 || msg.indexOf("-34") != -1
					|| msg.indexOf("javax") != -1 || msg.indexOf("0") != -1) {
				msg = ERROR_TEXT;
			}
			defaultExitErrorAlert.setText(msg);
			showErrorAndExit(defaultExitErrorAlert);
		}
	}

	/**
	 * Saves the current channel for the next start, then destroys the app. Any failure during
	 * destroy is ignored.
	 */
	public void exit() {
		if (getCurrChannel() != -1) {
			try {
				Channel chnl = ((Channel) manager.channels.elementAt(getCurrChannel()));
				// The current channel is saved for the next start unless it is adult. Otherwise, or
				// on any failure, -1 is saved.
				if (!chnl.adult) {
					ChannelListLoader.saveLastChannel(getCurrChannel());
				} else {
					ChannelListLoader.saveLastChannel(-1);
				}
			} catch (Exception e) {
				ChannelListLoader.saveLastChannel(-1);
			}
		}

		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (Exception ex) {
		}
	}

	/**
	 * Cancels the loader most recently started by processRequest.
	 */
	public void cancelProcessRequest() {
		processRequestTask.cancel();
	}

	public void pressedYes() {
		// Acts only while the update screen is on display. It opens manager.updateUrl through
		// the platform and then exits.
		if (DISPLAY.getCurrent() == updateScreen) {
			try {
				platformRequest(manager.updateUrl);
				exit();
			} catch (Exception e) {
				updateScreen.showDialog(defaultErrorAlert);
			}
		}
	}

	/**
	 * A declined optional update shows the splash and queues run on the event thread through
	 * callSerially. A declined mandatory update exits.
	 */
	public void pressedNo() {
		if (currentScreen == updateScreen && !exitRequested) {
			exitRequested = true;
			// An optional update: the splash is shown and run() is queued on the event thread. A
			// mandatory one: No means exiting.
			if (manager.updateMandatory == false) {
				showSplash();
				DISPLAY.callSerially(this);
			} else {
				exit();
			}
		}
	}

	public void processRequest(Channel channel, String url, int requestType) {
		processRequest(channel, url, requestType, true, true);
	}

	/**
	 * Shows a loading dialog, then runs a ChannelLoader on a new thread. Re-requesting the channel
	 * that is already current (channelNumber is 1-based, so number 3 matches index 2) only shows
	 * the player, unless loading is true or the type is 4, 5 or 6. Any exception is swallowed.
	 */
	public void processRequest(Channel channel, String url, int requestType,
			boolean useLoadingDialog, boolean syncing) {
		System.out.println(".Processing request url " + url);
		System.out.println("..Request type " + requestType);
		System.out
				.println("..Channel " + channel.channelNumber + " " + channel.name);
		try {
			if (channel.name != null) {
				defaultLoadingAlert.setTitle(channel.name);
			} else {
				defaultLoadingAlert.setTitle(WAIT_TITLE);
			}

			if (channel.channelNumber != 0
					&& (channel.channelNumber - 1) == getCurrChannel() && !loading
					&& requestType != 4
					&& requestType != 5
					&& requestType != 6) {
				showPlayer();
				return;
			}

			if (requestType == 6) {
				requestedChannel = channel.channelNumber - 1;
			}

			// For type 1 the dialog is shown here without hiding the video, and useLoadingDialog
			// is cleared, so the loader is told no loading dialog is in use.
			if (requestType == 1) {
				currentScreen.showDialog(defaultLoadingAlert);
				useLoadingDialog = false;
			}
			if (useLoadingDialog && requestType != 1) {
				player.setVideoVisible(false);

				currentScreen.showDialog(defaultLoadingAlert);
			}
			processRequestTask = new ChannelLoader(channel, this, url, requestType,
					useLoadingDialog, syncing);
			Thread t = new Thread(processRequestTask);
			t.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Re-requests the current channel with type 6. This bypasses the already-current shortcut in
	 * processRequest and sets requestedChannel to currChannel.
	 */
	public void restartPlayer() {
		playerMenuScreen.showDialog(defaultLoadingAlert);
		Channel channel = (Channel) manager.channels.elementAt(currChannel);
		processRequest(channel, channel.channelUrl, 6);
	}

	/**
	 * Pauses any playback before switching. The channel list is pointed at the player so Back from
	 * it returns there. The index is passed to the player unchanged.
	 */
	public void launchPlayer(int progIndex) {
		try {
			player.pausePlayback();

			if (currentScreen != player) {
				currentScreen.closeDialog();
				showPlayer();
			}
			channelListScreen.setParentScreen(player);
			System.out.println(".Launching player");
			player.playChannel(progIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ChannelListLoader getManager() {
		return manager;
	}

	public int getCurrChannel() {
		return currChannel;
	}

	/**
	 * Updates the list selection, then shifts the old value into previousChannel. For example,
	 * current 3 set to 5 leaves previous 3 and current 5.
	 */
	public void setCurrChannel(int currChannel) {
		channelListScreen.setSelectedIndex(currChannel);
		previousChannel = this.currChannel;
		this.currChannel = currChannel;
	}

	/**
	 * Restores previousChannel in the list and the player but leaves previousChannel unchanged.
	 * The sync flag is restored even when there is no previous channel.
	 */
	public void revertToPreviousChannel() {
		if (previousChannel != -1) {
			currChannel = previousChannel;
			channelListScreen.setSelectedIndex(currChannel);

			player.selectChannel(currChannel);
		}
		lastChangeSync = previousChangeSync;
	}

	public ChannelPlayer getPlayer() {
		return player;
	}

	public MainCanvas getPlayerMenu() {
		return playerMenuScreen;
	}

	public boolean isLastChangeSync() {
		return lastChangeSync;
	}

	/**
	 * Keeps the old flag so that revertToPreviousChannel can restore it together with the channel.
	 */
	public void setLastChangeSync(boolean lastChangeSync) {
		previousChangeSync = this.lastChangeSync;
		this.lastChangeSync = lastChangeSync;
	}

	public int getSelectedIndexFromChannelList() {
		return channelListScreen.getSelectedIndex();
	}

	public boolean isCurrentScreenMainMenu() {
		if (currentScreen == mainMenuScreen) {
			return true;
		} else {
			return false;
		}
	}
}
