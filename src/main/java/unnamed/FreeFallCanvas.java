/*
 * Runs the game's screens as a numbered state machine: onStateChanged builds what a state needs,
 * drawFrame paints it, handleKey sends keys to that state's handler, and leaveState releases what
 * the state held. One loop thread (task 4 in onTask) calls tickGame and repaintNow every
 * frameMillis, then parks on threadLock until startGameThread wakes it again. execute loads the
 * assets in counted steps and blocks on loadingLock until the intro animation in state 3 notifies
 * it. Dialogs overlay any state, borrowing the soft keys and restoring them on close, while
 * options, the saved game and the high scores pass through writeState and readState under three
 * record names.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import uno.FreeFall;

/**
 * Uses screenGraphics, styles, renderer, animFrame, the soft-key fields and the record helpers
 * without declaring them, so they come from GameScreen. This class supplies the per-state behavior
 * through public hooks such as onStateChanged, leaveState, drawFrame, handleKey, onTask,
 * writeState and readState.
 */
public final class FreeFallCanvas extends GameScreen {

    // =====================
    // localized labels, selected by language
    // =====================
    public static int language;
    /**
     * Six entries, one per value shown in the volume row. The row index is copied to and from
     * SoundCanvas.volume, so entry 0 is the off setting.
     */
    public static String[] soundLabelsEnglish;
    /**
     * The French, Italian, German, Spanish and Portuguese tables keep the English six-entry order.
     * The same volume index therefore picks the matching label in every language.
     */
    public static String[] soundLabelsFrench;
    public static String[] soundLabelsItalian;
    public static String[] soundLabelsGerman;
    public static String[] soundLabelsSpanish;
    public static String[] soundLabelsPortuguese;
    /**
     * Two entries. The menu value is 0 or 1, and the options handler reads 0 as
     * autoResume = true.
     */
    public static final String[] autoResumeOptionsEnglish;
    /**
     * Same two-entry order as the English table, so index 0 is the auto-resume choice in every
     * language.
     */
    public static final String[] autoResumeOptionsFrench;
    public static final String[] autoResumeOptionsItalian;
    public static final String[] autoResumeOptionsGerman;
    public static final String[] autoResumeOptionsSpanish;
    public static final String[] autoResumeOptionsPortuguese;
    /**
     * Two entries. Menu value 0 or 1 maps to soundPromptMode 1 or 2 through soundPromptMode - 1.
     */
    public static final String[] soundPromptOptionsEnglish;
    /**
     * In each language index 0 is the yes answer and index 1 the no answer, matching
     * soundPromptMode 1 and 2.
     */
    public static final String[] soundPromptOptionsFrench;
    public static final String[] soundPromptOptionsItalian;
    public static final String[] soundPromptOptionsGerman;
    public static final String[] soundPromptOptionsSpanish;
    public static final String[] soundPromptOptionsPortuguese;
    /**
     * One-entry arrays, because each menu row is a String[] of choices and a plain action row such
     * as Resume has a single choice. createPauseMenu uses them for its first row, id 0.
     */
    public static final String[] resumeLabelEnglish;
    public static final String[] resumeLabelFrench;
    public static final String[] resumeLabelItalian;
    public static final String[] resumeLabelGerman;
    public static final String[] resumeLabelSpanish;
    public static final String[] resumeLabelPortuguese;
    /**
     * Label of pause-menu row id 3. handlePauseMenuKey answers that row by saving the options and
     * returning to state 0.
     */
    public static final String[] menuLabelEnglish;
    public static final String[] menuLabelFrench;
    public static final String[] menuLabelItalian;
    public static final String[] menuLabelGerman;
    public static final String[] menuLabelSpanish;
    public static final String[] menuLabelPortuguese;
    /**
     * Four one-choice rows in the order Tutorial, Rules, Tips, Controls. handleLanguageChoiceKey
     * copies one of these tables into helpTopics, and state 16 hands that to its MenuScreen.
     */
    public static final String[][] helpTopicsEnglish;
    public static final String[][] helpTopicsFrench;
    public static final String[][] helpTopicsItalian;
    public static final String[][] helpTopicsGerman;
    public static final String[][] helpTopicsSpanish;
    public static final String[][] helpTopicsPortuguese;
    /**
     * Seven headers per language in one fixed column order, so selectedColumn picks the same
     * statistic whatever the language. Column 4, average blocks remaining, holds hundredths and is
     * the only column drawn through drawScore.
     */
    public static final String[] scoreHeadersEnglish;
    public static final String[] scoreHeadersFrench;
    public static final String[] scoreHeadersItalian;
    public static final String[] scoreHeadersGerman;
    public static final String[] scoreHeadersSpanish;
    public static final String[] scoreHeadersPortuguese;
	/**
	 * Mutable statics, unlike the final tables above. handleLanguageChoiceKey overwrites these
	 * four with the chosen language's text, and paintNameEntry, paintHighScores and
	 * handleNameEntryKey read them.
	 */
	public static String newRecordMessage;
    public static String gameTitleLabel;
    public static String nameEntryPrompt;
    public static String nameLengthError;

    /**
     * Label of pause-menu row id 4, which opens the exit confirmation, dialog 1.
     */
    public static final String[] exitLabelEnglish;
    public static final String[] exitLabelItalian;
    public static final String[] exitLabelFrench;
    public static final String[] exitLabelGerman;
    public static final String[] exitLabelSpanish;
    public static final String[] exitLabelPortuguese;
    
	/**
	 * Soft-key captions returned by softKeyLabel for codes 0 to 9. They start in English, and each
	 * branch of handleLanguageChoiceKey replaces them.
	 */
	public String okLabel;
	public String backLabel;
	public String exitLabel;
	public String yesLabel;
	public String noLabel;
	public String cancelLabel;
	public String pauseLabel;
	public String resumeLabel;
	public String detailsLabel;
	public String clearLabel;

	static {
		
		// Index 0 is English. handleLanguageChoiceKey assigns 0 to 5 for English, French, Italian,
		// German, Spanish and Portuguese, and every per-language switch in this class follows that
		// order.
		language = 0;
		
		// Entry 0 is the off label, so a volume of 0 reads as sound off in the volume row.
		soundLabelsEnglish = new String[] {
			"Sound: Off", "Sound: 1", "Sound: 2", "Sound: 3", "Sound: 4", "Sound: 5"
		};
		soundLabelsFrench = new String[] {
			"Son : non", "Son : 1", "Son : 2", "Son : 3", "Son : 4", "Son : 5"
		};
		soundLabelsItalian = new String[] {
			"Sonoro: No", "Sonoro: 1", "Sonoro: 2", "Sonoro: 3", "Sonoro: 4", "Sonoro: 5"
		};
		soundLabelsGerman = new String[] {
			"Ton: aus", "Ton: 1", "Ton: 2", "Ton: 3", "Ton: 4", "Ton: 5"
		};
		soundLabelsSpanish = new String[] {
			"Sonido: no", "Sonido: 1", "Sonido: 2", "Sonido: 3", "Sonido: 4", "Sonido: 5"
		};
		soundLabelsPortuguese = new String[] {
			"Som: Não", "Som: 1", "Som: 2", "Som: 3", "Som: 4", "Som: 5"
		};
		
		
		// Index 0 is the resume choice in each language, because the options handler sets
		// autoResume only when the row value is 0.
		autoResumeOptionsEnglish = new String[] {
			"Auto Resume", "Don't Resume"	
		};
		autoResumeOptionsFrench = new String[] {
			"Reprendre auto", "Ne pas reprendre"	
		};
		autoResumeOptionsItalian = new String[] {
			"Auto-recupero", "Niente recupero"
		};
		autoResumeOptionsGerman = new String[] {
			"Autom. fortsetzen", "Nicht fortsetzen"
		};
		autoResumeOptionsSpanish = new String[] {
			"Autoreanudación", "No reanudar"
		};
		autoResumeOptionsPortuguese = new String[] {
			"Continuar Auto", "Não Continuar"
		};
		
		
		// Index 0 means ask every time (soundPromptMode 1) and index 1 means do not ask
		// (soundPromptMode 2).
		soundPromptOptionsEnglish  = new String[] {
			"Sound Prompt: Yes", "Sound Prompt: No"
		};
		soundPromptOptionsFrench  = new String[] {
			"Confirmer son : O", "Confirmer son : N"
		};
		soundPromptOptionsItalian  = new String[] {
			"Avviso sonoro: Sì", "Avviso sonoro: No"
		};
		soundPromptOptionsGerman  = new String[] {
			"Tonabfrage: ja", "Tonabfrage: nein"
		};
		soundPromptOptionsSpanish   = new String[] {
			"Aviso sonoro: sí", "Aviso sonoro: no"
		};
		soundPromptOptionsPortuguese   = new String[] {
			"Aviso de Som: Sim", "Aviso de Som: Não"
		};
		
		
		// The word for resume in each language, used as the first pause-menu row.
		resumeLabelEnglish = new String[] {
			"Resume"
		};
		resumeLabelFrench = new String[] {
			"Reprendre"
		};
		resumeLabelItalian = new String[] {
			"Recupero"
		};
		resumeLabelGerman = new String[] {
			"Fortsetzen"
		};
		resumeLabelSpanish = new String[] {
			"Retomar"
		};
		resumeLabelPortuguese = new String[] {
			"Continuar"
		};
		
		
		
		menuLabelEnglish = new String[] {
			"Main Menu"
		};
		menuLabelFrench = new String[] {
			"Menu"
		};
		menuLabelItalian = new String[] {
			"Menu"
		};
		menuLabelGerman = new String[] {
			"Hauptmenü"
		};
		menuLabelSpanish = new String[] {
			"Menú ppal."
		};
		menuLabelPortuguese = new String[] {
			"Menu"
		};
		
		
		// Help topic rows per language. A topic keeps the same position in every language, so the
		// selected id means the same topic after any language change.
		helpTopicsEnglish = new String[][] {
			{"Tutorial"}, 
			{"Rules"}, 
			{"Tips"},
			{"Controls"}
		};
		helpTopicsFrench = new String[][] {
			{"Tutoriel"}, 
			{"Règles"}, 
			{"Astuces"},
			{"Commandes"}
		};
		helpTopicsItalian = new String[][] {
			{"Tutorial"},
			{"Regole"},
			{"Consigli"},
			{"Comandi"}
		};
		helpTopicsGerman  = new String[][] {
			{"Tutorial"}, 
			{"Regeln"}, 
			{"Tipps"},
			{"Steuerung"}
		};
		helpTopicsSpanish = new String[][] {
			{"Tutorial"}, 
			{"Normas"}, 
			{"Consejos"},
			{"Controles"}
		};
		helpTopicsPortuguese = new String[][] {
			{"Tutorial"}, 
			{"Regras"}, 
			{"Dicas"},
			{"Controlos"}
		};
		
		
		// Installed into ScoreRecord.columnHeaders by the language choice. paintHighScores shows
		// one header at a time, selected by selectedColumn.
		scoreHeadersEnglish = new String[] {
			"High\nScore", "Level\nReached", "Biggest\nChain", "Levels\nCleared",
			"Average Blocks\nRemaining", "Gold Pieces\nCreated",
			"Most Points\nOn The Level"	
		};
		scoreHeadersFrench = new String[] {
			"Record", "Niveau\natteint", "Plus grande\ncha\u00eene", "Niveaux\nterminés",
			"Moyenne blocs\nrestants", "Blocs dorés\ncréés",
			"Pts max. dans\nun niveau"	
		};
		scoreHeadersItalian = new String[] {
			"Record", "Livello\nraggiunto", "Catena più\ngrande", "Livelli\ncompletati",
			"Media blocchi\nrimasti", "Blocchi d'oro\ncreati",
			"Record punti\nlivello"
		};
		scoreHeadersGerman = new String[] {
			"Rekord", "Level\nerreicht", "Längste\nKette", "Levels\ngeschafft",
			"Durchschn. verbl.\nBlöcke", "Erzeugte\nGoldblöcke",
			"Meisten Punkte\nin Level"	
		};
		scoreHeadersSpanish = new String[] {
			"Puntuación\nmáxima", "Nivel\nalcanzado", "Cadena más\nlarga",
			"Niveles\ncompletados", "Media bloques\nrestantes", 
			"Piezas doradas\ncreadas", "Puntos máximos\nen nivel"
		};
		scoreHeadersPortuguese = new String[] {
			"Recorde", "Nível\natingido", "Maior\nsequência",
			"Níveis\nCompletos", "Média Blocos\nRestantes", 
			"Peças de ouro\ncriadas", "Mais pontos no\nnível"
		};
		
		
		exitLabelEnglish = new String[] {
			"Exit"
		};
		exitLabelItalian = new String[] {
			"Esci"
		};                   
		exitLabelFrench = new String[] {
			"Quitter"
		};
		exitLabelGerman = new String[] {
			"Ende"
		};
		exitLabelSpanish = new String[] {
			"Salir"
		};                   
		exitLabelPortuguese = new String[] {
			"Sair"
		};
		
		// English defaults that stay in effect until handleLanguageChoiceKey replaces them.
		newRecordMessage = "You have a new record!";
		
		// Drawn above the pending score's row in the high score list.
		gameTitleLabel = "This Game";
		nameEntryPrompt = "Name: (4-10 chars)";
		nameLengthError = "Name needs to be between 4-6 characters in length.";
		
		
	}
	
	// ===================
	// operator / platform settings
	// ===================
	public static boolean hasOperatorLink;
	/**
	 * False by its static value. Then the first -5 key in state 3 goes straight to the language
	 * menu. When true, that key only shows the prompt, and a later key press moves on.
	 */
	public static boolean anyKeyPromptEnabled;
    /**
     * Set to true each time drawFrame paints state 9.
     */
    public static boolean highScoreScreenShown;
    /**
     * Loaded on entering state 20 and released in leaveState(20), so it holds memory only while
     * that splash is up.
     */
    public static Image splashImage;
    /**
     * Loaded in the constructor only on MIDP 1 with Operator-Menu and Operator-Logo set. On MIDP 1
     * the main menu offers the operator entry only when this image loaded.
     */
    public static Image operatorLogoImage;
    /**
     * Read from the application descriptor in the constructor. It is null when the property is
     * absent.
     */
    public static String operatorUrl;
    public static String operatorMenuText;
    public static String operatorLogoUrl;
    /**
     * The constructor compares this to "MIDP-2.0". When the property is missing, the resulting
     * exception is caught there, midpVersion keeps 1 and no operator logo is loaded.
     */
    public static String midpProfile;
    public static String cheatsProperty;
	/**
	 * 2 only when MicroEdition-Profile is exactly "MIDP-2.0", otherwise 1. On 2 the operator entry
	 * opens the URL with platformRequest. On 1 it shows the logo screen, state 22.
	 */
	public static int midpVersion;
    
    /**
     * Stage restored into game.baseStage when a paused game is started again in state 4.
     */
    public int savedLevel;
	/**
	 * True while the loop thread in onTask runs frames, false only while it is parked in
	 * threadLock.wait(). startGameThread keeps notifying until it sees this true again.
	 */
	private boolean gameThreadRunning;
	/**
	 * Checked together with stopped before each loop pass and again before parking. When true, the
	 * loop ends and gameThread is cleared. startGameThread resets it to false.
	 */
	public boolean threadStopped;
    /**
     * Raised by requestPause. The frame loop breaks as soon as it sees it, writes the saved game
     * from the loop thread and clears it. hideNotify polls it to learn when that write is done.
     * While it is set, the main menu also enables its continue row.
     */
    public boolean saveRequested;
	/**
	 * Null while no loop thread exists. onTask sets it back to null as the loop ends, so the next
	 * startGameThread starts a new thread instead of notifying one that has finished.
	 */
	public Thread gameThread;
	/**
	 * Monitor the idle loop thread waits on. startGameThread and onShutdown notify it.
	 */
	public Object threadLock;
	/**
	 * Target milliseconds per frame in onTask. The value 100 gives ten frames a second, which is
	 * framesPerSecond.
	 */
	public static int frameMillis;
    /**
     * Derived from frameMillis. With the usual 100 ms it is 10.
     */
    public static int framesPerSecond;
    /**
     * When true, drawFrame first clears the whole physical screen, including the area outside the
     * translated 320x240 playfield. drawFrame resets it to false after every frame.
     */
    public boolean needsRepaint;
    
    /**
     * Set by startGameThread so that when the frame loop ends, the thread starts a new pass at
     * once instead of parking. This covers a state change made from inside the loop itself, where
     * no other thread would notify threadLock.
     */
    private boolean skipWait;
	
	/**
	 * Board model passed to SpriteBank for drawing. It also serves as the backdrop grid of the
	 * high score list, where updateHighScoreCells writes into its cells.
	 */
	public FallingBlocksGame game;
	/**
	 * Menu of the current menu-like state. onStateChanged rebuilds it for states 0, 7, 16, 19, 21
	 * and 22.
	 */
	public MenuScreen currentMenu;
    /**
     * Panel for tutorial messages taken from game.message, drawn by paintMessagePanel.
     */
    public ChoiceItem infoPanel;
    /**
     * Holds the open dialog's text. It is placed to sit inside the panel drawn by
     * paintDialogPanel.
     */
    public ChoiceItem messagePanel;
    /**
     * Body of the help (17) and about (18) screens. Its 188-pixel height is the figure used to
     * center short text vertically.
     */
    public ChoiceItem textPanel;
    /**
     * Top y of the help or about body, set on entering states 17 and 18. paintHelpText draws the
     * title 14 px above it and the panel 10 px below it.
     */
    public int textTop;
    public String currentHelpText;
    public String currentHelpTitle;
    /**
     * Kept apart from currentMenu and built by createPauseMenu when a language is chosen. Entering
     * state 5 therefore only refreshes its values instead of rebuilding it.
     */
    public MenuScreen pauseMenu;
    /**
     * Draws the framed panels behind dialogs, status text and name entry. execute builds it from
     * spriteSheet.
     */
    public PanelPainter panelBackground;
    public Image spriteSheet;
    public Image buttonImage;
    public Image pauseButtonImage;
    public Image pausedImage;
    public Image highscoreImage;
    public Image introImage;
    public Image titleLogoImage;
    /**
     * Record name of the saved game. writeState and readState compare against it. Whether the
     * record exists decides if New Game asks first and if Continue is enabled.
     */
    public String savedGameKey;
    public SpriteBank spriteBank;
    /**
     * -1 while no dialog is open, otherwise the number of the open dialog, which handleDialogKey
     * switches on. While it is not -1, handleKey sends every key to the dialog and setSoftKeys
     * defers non-forced changes.
     */
    public int dialogType;
    /**
     * Set by requestPause and cleared on the main menu. While it is set, entering state 4 keeps
     * the game in memory instead of starting or loading one.
     */
    public static boolean resumingFromPause;
    /**
     * execute waits on it after entering state 20. tickGame notifies it when the intro animation
     * in state 3 reaches frame 17.
     */
    public Object loadingLock;
    /**
     * Stays null when its images fail to load. drawFrame then shows a plain "Loading..." text in
     * state 2.
     */
    public SplashScreen splashScreen;
    /**
     * Stored in the options record. When true, choosing a language or answering the sound dialog
     * leads to the pause menu, state 5, instead of the main menu.
     */
    public boolean autoResume;
    /**
     * Index 0 to 2 into startStageByDifficulty, set from the options row with id 3.
     */
    public int difficultyLevel;
    /**
     * Copy of difficultyLevel taken on entering the options screen. leaveState(7) compares the two
     * to warn that a change only applies to new games.
     */
    public int lastDifficultyLevel;
    /**
     * Set by a -5 key in states 3 and 20 and cleared by the next other key. paintIntro shows the
     * "Press any key" line only while it is set.
     */
    public boolean anyKeyPromptShown;
    /**
     * Set by the first -5 key in states 3 and 20. Only after that does a following key move on.
     */
    public boolean loadingFinished;
    
    /**
     * Starting stage of a new game by difficulty, {0, 3, 7}. Difficulty 1 therefore starts state 4
     * with game.baseStage 3.
     */
    private static final int[] startStageByDifficulty;
    /**
     * 0 until the player has answered the sound questions, 1 for asking every time, 2 for not
     * asking again. It is saved as a byte in the options record, and the options row shows it as
     * soundPromptMode - 1.
     */
    private byte soundPromptMode;
    
    // ===================
    // runtime state
    // ===================
    public boolean gameActive;
    /**
     * Soft keys to restore when the dialog closes. showDialog copies the current keys here as the
     * first dialog opens, and setSoftKeys stores non-forced changes here while a dialog stays
     * open.
     */
    public int pendingLeftSoftkey;
    public int pendingRightSoftkey;
    /**
     * Text of the open dialog. showDialog takes it from its language switch or from the caller.
     */
    private String dialogMessage;
    /**
     * Flag bits ORed into board cells to color high-score rows. The rank cycles through the four
     * entries with rank % 4.
     */
    public int[] tileFlags;
    
    // =====================
    // high score state
    // =====================
    public int highScoreScroll;
    /**
     * Set to 1 when the list has rows. paintHighScores uses it as an offset into
     * SpriteBank.cellPositions to place the pending score's name.
     */
    public int highScoreRowIndex;
    /**
     * Row count copied from the table when the list opens. It bounds scrolling, the arrows and the
     * cell coloring.
     */
    public int highScoreCount;
    /**
     * Score column shown, 0 to ScoreRecord.columnHeaders.length - 1. It is reset to 0 each time
     * the list opens.
     */
    public int selectedColumn;
    public HighScoreTable highScoreTable;
    /**
     * Rebuilt on every entry to state 8, with its text preset to the stored own-record name.
     * leaveState(8) cancels its cycleTimer.
     */
    private NameEntry nameEntryField;
    /**
     * False while state 8 shows the end-of-game status. It is set once the finished game's score
     * qualifies, after which keys go to the name field.
     */
    private boolean enteringName;
    /**
     * Set when a name is accepted. After that the name panel is no longer drawn and OK keys in
     * state 8 do nothing more.
     */
    private boolean nameConfirmed;
    /**
     * Record built from the finished game. handleNameEntryKey passes it to addScore with false
     * first and with true once the name is confirmed. While it is non-null, paintHighScores adds
     * its row.
     */
    private ScoreRecord pendingScore;
    /**
     * Text returned by addScore and shown in dialog 14. Null means there is no further message.
     */
    private String newRecordText;
    
    /**
     * Help menu rows for the current language. The static block starts it with English titles, and
     * handleLanguageChoiceKey replaces it.
     */
    public static String[][] helpTopics;
    
    /**
     * True while the pause menu is up: it is set on entering state 5 and after dialogs that return
     * there. It is set false whenever another menu is built or drawn.
     */
    public static boolean volumeRowOnly;
    /**
     * Set true for the help, options and pause menus, and false for the main menu.
     */
    public static boolean keepAllColumns;
    
    /**
     * Shown as "V: ..." at the end of the about text. It stays "1.0" when the descriptor has no
     * MIDlet-Version.
     */
    private String midletVersion;

    /**
     * Sets up the initial fields, positions the playfield, reads the descriptor properties and
     * enters state 2. Painting from then on uses 320x240 playfield coordinates on screenGraphics.
     */
    public FreeFallCanvas(MIDlet midlet) {
    	super(midlet);
    	this.gameActive = false;
    	this.midletVersion = "1.0";
        this.savedLevel = 0;
        this.midlet = midlet;
        this.highScoreTable = new HighScoreTable();
        this.skipWait = false;
        this.gameThreadRunning = false;
        this.threadStopped = false;
        this.saveRequested = false;
        this.gameThread = null;
        this.needsRepaint = true;
        this.currentMenu = null;
        this.savedGameKey = "FreeFallGame";
        this.dialogType = -1;
        this.loadingLock = new Object();
        this.anyKeyPromptShown = false;
        this.loadingFinished = false;
        this.pendingLeftSoftkey = -1;
        this.pendingRightSoftkey = -1;
		this.dialogMessage = null;
		// Four cell flags, cycled by rank % 4 in updateHighScoreCells, so neighboring rows get
		// different flags.
		this.tileFlags = new int[] { 32, 64, 256, 128 };
		this.highScoreScroll = 0;
		this.selectedColumn = 0;
		this.highScoreCount = 0;
		this.enteringName = false;
		this.nameConfirmed = false;
		this.okLabel = "OK";
		this.backLabel = "BACK";
		this.exitLabel = "EXIT";
		this.yesLabel = "YES";
		this.noLabel = "NO";
		this.cancelLabel = "CANCEL";
		this.pauseLabel = "PAUSE";
		this.resumeLabel = "RESUME";
		this.detailsLabel = "DETAILS";
		this.clearLabel = "CLEAR";
        
        // Cleared to black before the translate below, so the whole physical screen starts dark,
        // including any border the playfield does not cover.
        this.screenGraphics = this.getGraphics();
        this.screenGraphics.setColor(0x000000);
        this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int dx, dy;
        // center the 320x240 playfield horizontally and align it to the bottom
        if (this.screenHeight - 240 > 0) {
            // Shift binds looser than subtraction, so this is (screenWidth - 320) / 2. On a
            // 352x288 screen dx = 16 and dy = 48, which puts playfield (0,0) at screen (16,48).
            dx = this.screenWidth - 320 >> 1;
            dy = this.screenHeight - 240;
            this.screenGraphics.translate(dx, dy);
        } else {
            // Screens shorter than 240 px keep the playfield's top edge at y 0, and its lower part
            // then lies off screen.
            dx = this.screenWidth - 320 >> 1;
            dy = 0;
            this.screenGraphics.translate(dx, dy);
        }
        // Given in translated coordinates, so later drawing is confined to the playfield
        // rectangle.
        this.screenGraphics.setClip(0, 0, 320, 240);
        try {
            // getAppProperty returns null for properties the descriptor does not define.
            operatorUrl = midlet.getAppProperty("Operator-Url");
            operatorMenuText = midlet.getAppProperty("Operator-Menu");
            operatorLogoUrl = midlet.getAppProperty("Operator-Logo");
            midpProfile = midlet.getAppProperty("MicroEdition-Profile");
            cheatsProperty = midlet.getAppProperty("Cheats"); 

            if (midpProfile.equals("MIDP-2.0")) {
                midpVersion = 2;
            } else { midpVersion = 1;}
        
            	// The MIDP 1 operator entry shows a logo screen, so the image is needed up front.
            	// On MIDP 2 the URL is opened directly and no image is loaded.
            	if (operatorMenuText != null && operatorLogoUrl != null && midpVersion == 1)
            		operatorLogoImage = Image.createImage(operatorLogoUrl);    

        } catch (Exception ex) { System.out.println("exception "+ ex); }
        
        try {
            // Any failure keeps the "1.0" set earlier in the constructor.
            this.midletVersion = midlet.getAppProperty( "MIDlet-Version" );
        } catch (Exception e){}
        
        // Must exist before state 2 is entered, because that state's setup in onStateChanged
        // starts the loop thread, which parks on this lock.
        this.threadLock = new Object();
        this.setState(2, false);
        
        // Console output only; nothing reads these lines.
        System.out.println("[ = "+ GameScreen.urlEncode("["));
        System.out.println("] = "+ GameScreen.urlEncode("]"));
    }

	/**
	 * Loads every asset in order and advances loadProgress after each group, so the bar in paintIntro
	 * can show progress. Any exception abandons loading silently.
	 */
	public final void execute() throws Throwable {
		
		// The whole load runs inside one try, so the catch at the end also swallows an interrupted
		// wait.
		try {
		// These four flags are set just before the test below, so its early return does not fire
		// here.
		MenuStrings.loaded = true;
		MenuScreen.loaded = true;
		ChoiceItem.active = true;
		NameEntry.loaded = true;
        MenuScreen.pendingIndex = -1;
        if (!MenuStrings.loaded || !MenuScreen.loaded || !ChoiceItem.active || !NameEntry.loaded)
            return;
        // Loaded before the wait, because the splash-to-intro sequence in states 20 and 3 paints
        // these two images while the rest is still to come.
        this.titleLogoImage = ImageLoader.loadImage(7, 2);
        this.introImage = ImageLoader.loadImage(7, 4);
        // loadSteps is the bar's full-scale count. With loadProgress = 4 the bar is 140 * 4 / 20 =
        // 28 px wide.
        loadSteps = 20;
        loadProgress = 0;
        // setState runs while loadingLock is held. tickGame's notify also synchronizes on
        // loadingLock, so it cannot run before wait() has released the lock, and the wake-up
        // cannot be missed.
        synchronized (this.loadingLock) {
            setState(20, false);
            this.loadingLock.wait();
        }
        repaintNow();
        // From here the order matters: SpriteBank and FallingBlocksGame are created only after
        // spriteSheet, pauseButtonImage and buttonImage are loaded.
        this.spriteSheet = ImageLoader.loadImage(7, 1);
        this.pauseButtonImage = ImageLoader.loadImage(7, 3);
        this.buttonImage = ImageLoader.loadImage(7, 0);
        this.spriteBank = new SpriteBank(this);
        this.game = new FallingBlocksGame(this);
        // Each step widens the bar by 140 / 20 = 7 px. This method has eight steps, so the bar
        // reaches 140 * 8 / 20 = 56 px.
        ++loadProgress;
        repaintNow();
        this.spriteBank.backgroundImage = ImageLoader.loadImage(0, 0);
        ++loadProgress;
        repaintNow();
        this.spriteBank.blockSheet = ImageLoader.loadImage(0, 1);
        this.spriteBank.digitSheet = ImageLoader.loadImage(1, 7);
        ++loadProgress;
        repaintNow();
        // A single style. styles[0] is the only font the rest of this class uses.
        styles = new BitmapFont[1];
        for (int i = 0; i < 1; ++i) {
            styles[i] = new BitmapFont(2, i);
        }
        this.renderer = new TextMeasurer(this.getWidth(), this.getHeight(), this.getWidth(), 32);
        this.spriteBank.progressBar = ImageLoader.loadImage(1, 2);
        
    	this.spriteBank.unoLabel = ImageLoader.loadImage(1, 10);
        
        ++loadProgress;
        repaintNow();
        this.spriteBank.chainLabel = ImageLoader.loadImage(1, 1);
        this.pausedImage = ImageLoader.loadImage(1, 8);
        ++loadProgress;
        repaintNow();
        this.spriteBank.awesomeImage = ImageLoader.loadImage(1, 0);
        ++loadProgress;
        repaintNow();
        // Must be loaded before timeCounter is built from it a few lines below.
        this.spriteBank.rowDigitSheet = ImageLoader.loadImage(1, 9);
        this.highscoreImage = ImageLoader.loadImage(1, 3);
        ++loadProgress;
        repaintNow();
        this.spriteBank.linesLabel = ImageLoader.loadImage(1, 5);
        this.spriteBank.levelLabel = ImageLoader.loadImage(1, 4);
        this.spriteBank.scoreLabel = ImageLoader.loadImage(1, 6);
        this.spriteBank.timeCounter = new ScoreCounter(this.spriteBank.rowDigitSheet, 17, 17, 0);
        // Needs spriteSheet, loaded at the start of this group.
        this.panelBackground = new PanelPainter(this.spriteSheet, 9, -242, -1);
        // Uses digitSheet, loaded together with blockSheet above.
        this.spriteBank.scoreCounter = new ScoreCounter(this.spriteBank.digitSheet, 6, 8, 1);
        this.spriteBank.buildGridImage();
        ++loadProgress;
        repaintNow();
        loadSounds(6, SoundCanvas.soundFiles.length, ".mid");
        repaintNow();
        // Resets the options to their defaults and reads the high scores. The stored options
        // record, when present, then overrides those defaults.
        loadSettings();
        if (recordExists("FreeFallOptions")) {
            this.loadRecord("FreeFallOptions");
        }
        // Runs last, because the panels need styles[0] and renderer, both created above, and
        // dialogs and help screens use them from now on.
        this.createPanels();
	}
		catch(Exception e){
	    }
	}
	
	/**
	 * Builds the screen for a state when it is entered. Cases 1, 10 to 13 and 15 need no setup.
	 */
	public final void onStateChanged(final int state) {
	    switch (state) {
	        // Splash screen. If either image fails, splashScreen stays null and drawFrame shows a
	        // plain "Loading..." text instead.
	        case 2: {
	            try {
	                final Image logo = ImageLoader.loadImage(3, 0);
	                final Image webAddress = ImageLoader.loadImage(3, 1);
	                this.splashScreen = new SplashScreen(logo, webAddress, 320, 240);
	            }
	            catch (Exception ex) {}
	            // The loop runs so that tickGame can start the loading thread once the splash has
	            // been shown long enough.
	            this.startGameThread(100);
	            break;
	        }
	        case 19: {
	            // Language menu. States 19, 21 and 22 build the same menu and differ only in soft
	            // keys: 19 has OK and EXIT, 21 has OK and BACK, and 22 has only BACK.
	            this.currentMenu = new MenuScreen(MenuStrings.languageItems, MenuStrings.languageIds, this.styles[0], this.renderer, 104, 149, 112, 69, true, 0, -1, -7237231, -16777216);
	            this.currentMenu.setHighlight(true, -3314);
	            this.currentMenu.setPadding(4);
	            this.currentMenu.showArrows = true;
	            MenuScreen.adjustable = false;
	            FreeFallCanvas.volumeRowOnly = false;
	            this.setSoftKeys(0, 2, false);
	            break;
	        }
	        case 20: {
	            try {
	                // If this fails, paintSplashImage catches the resulting exception and the
	                // screen stays plain white.
	                splashImage = Image.createImage("/efigsp/PX.png");
	            }
	            catch (Exception ex2) {}
	            // animFrame counts animation frames. tickGame in state 20 stops the loop when it
	            // reaches 17.
	            this.animFrame = 0;
	            this.startGameThread(100);
	            break;
	        }
	        case 21: {
	            this.currentMenu = new MenuScreen(MenuStrings.languageItems, MenuStrings.languageIds, this.styles[0], this.renderer, 104, 149, 112, 69, true, 0, -1, -7237231, -16777216);
	            this.currentMenu.setHighlight(true, -3314);
	            this.currentMenu.setPadding(4);
	            this.currentMenu.showArrows = true;
	            MenuScreen.adjustable = false;
	            FreeFallCanvas.volumeRowOnly = false;
	            this.setSoftKeys(0, 1, false);
	            break;
	        }
	        case 22: {
	            this.currentMenu = new MenuScreen(MenuStrings.languageItems, MenuStrings.languageIds, this.styles[0], this.renderer, 104, 149, 112, 69, true, 0, -1, -7237231, -16777216);
	            this.currentMenu.setHighlight(true, -3314);
	            this.currentMenu.setPadding(4);
	            this.currentMenu.showArrows = true;
	            MenuScreen.adjustable = false;
	            FreeFallCanvas.volumeRowOnly = false;
	            this.setSoftKeys(-1, 1, false);
	            break;
	        }
	        case 0: {
	            int[] menuIds;
	            String[][] menuItems;
	            // the operator menu entry is shown only when the operator link can be used
	            if ((FreeFallCanvas.operatorUrl != null && FreeFallCanvas.operatorMenuText != null && FreeFallCanvas.midpVersion == 2) || (FreeFallCanvas.operatorLogoUrl != null && FreeFallCanvas.operatorMenuText != null && FreeFallCanvas.midpVersion == 1 && FreeFallCanvas.operatorLogoImage != null)) {
	                // MIDP 2 needs the URL and the menu text. MIDP 1 needs the logo URL, the menu
	                // text and the logo image loaded in the constructor.
	                menuIds = MenuStrings.operatorMainMenuIds;
	                menuItems = MenuStrings.operatorMainMenuItems;
	            }
	            else {
	                menuIds = MenuStrings.mainMenuIds;
	                menuItems = MenuStrings.mainMenuItems;
	            }
	            // Reaching the main menu ends any paused session, so the next state 4 starts or
	            // loads a game instead of keeping the one in memory.
	            FreeFallCanvas.resumingFromPause = false;
	            FreeFallCanvas.keepAllColumns = false;
	            this.currentMenu = new MenuScreen(menuItems, menuIds, this.styles[0], this.renderer, 104, 149, 112, 69, true, 0, -1, -7237231, -16777216);
	            this.currentMenu.setHighlight(true, -3314);
	            this.currentMenu.setPadding(4);
	            this.currentMenu.showArrows = true;
	            if (state == 0) {
	                // The continue row (id 1) is enabled when a saved game record exists or a save
	                // is still pending, and it is then preselected.
	                final int continueRow = this.currentMenu.indexOfId(1);
	                this.currentMenu.rowEnabled[continueRow] = (GameScreen.recordExists(this.savedGameKey) || this.saveRequested);
	                if (this.currentMenu.rowEnabled[continueRow]) {
	                    MenuScreen.selectedIndex = continueRow;
	                }
	            }
	            MenuScreen.adjustable = false;
	            FreeFallCanvas.volumeRowOnly = false;
	            this.setSoftKeys(0, 2, false);
	            if (SoundCanvas.soundsLoaded) {
	                SoundCanvas.stopSound();
	            }
	            // soundPromptMode 0 means the sound question is still pending, so the menu music waits
	            // until it is answered.
	            if (this.soundPromptMode != 0) {
	                // Sound 9 starts only after the sound prompt has been answered.
	                this.playSound(9, 1);
	                break;
	            }
	            break;
	        }
	        case 17: {
	            // Help text is left-aligned, while the about text in state 18 is centered.
	            this.textPanel.centered = false;
	            this.textPanel.setLabel(this.currentHelpText);
        
	            // Short text is centered vertically in the 188-px panel: a text 100 px high gives
	            // textTop = 15 + 88 / 2 = 59. Text 188 px or taller starts at 15.
	            final int pixelWidth = this.textPanel.getTextHeight();
	            if (pixelWidth < 188) {
	                this.textTop = 15 + (188 - pixelWidth) / 2;
	            }
	            else {
	                this.textTop = 15;
	            }
	            this.setSoftKeys(0, -1, false);
	            break;
	        }
	        case 18: {
	            // Title and text for the current language, with the version line appended to the
	            // text.
	            this.currentHelpTitle = MenuStrings.aboutTitles[FreeFallCanvas.language];
	            this.textPanel.centered = true;
	            this.textPanel.setLabel(MenuStrings.aboutTexts[FreeFallCanvas.language] + "\nV: " + this.midletVersion);
        
	            final int pixelWidth = this.textPanel.getTextHeight();
	            if (pixelWidth < 188) {
	                this.textTop = 15 + (188 - pixelWidth) / 2;
	            }
	            else {
	                this.textTop = 15;
	            }
	            this.setSoftKeys(0, -1, false);
	            break;
	        }
	        case 16: {
	            // Help topic menu, with rows taken from helpTopics as set by the language choice.
	            FreeFallCanvas.keepAllColumns = true;
	            this.currentMenu = new MenuScreen(FreeFallCanvas.helpTopics, MenuStrings.helpIds, this.styles[0], this.renderer, 104, 149, 112, 69, true, 0, -1, -7237231, -16777216);
	            this.currentMenu.setHighlight(true, -3314);
	            this.currentMenu.setPadding(4);
	            this.currentMenu.showArrows = true;
	            MenuScreen.adjustable = false;
	            FreeFallCanvas.volumeRowOnly = false;
	            this.setSoftKeys(0, 1, false);
	            break;
	        }
	        case 3: {
	            // Restarts the intro animation from frame 0, together with the loop that advances
	            // it.
	            this.animFrame = 0;
	            this.startGameThread(100);
	            break;
	        }
	        case 4: {
	            SoundCanvas.stopSound();
	            this.game.redrawBoard = true;
	            this.needsRepaint = true;
	            this.saveRequested = false;
	            this.gameActive = true;
	            // resumingFromPause set means the game is returning from the pause menu, so the board in
	            // memory is kept as is.
	            if (!FreeFallCanvas.resumingFromPause) {
	                // Three cases decide where the game comes from. A paused game restarts at
	                // savedLevel. A tutorial, or a player with no saved record, starts at the
	                // difficulty's stage, so difficulty 2 gives stage 7. Otherwise the saved
	                // record is loaded.
	                if (this.game.paused || this.game.tutorialMode || !GameScreen.recordExists(this.savedGameKey)) {
	                    if (this.game.paused) {
	                        this.game.baseStage = this.savedLevel;
	                    }
	                    else {
	                        this.game.baseStage = FreeFallCanvas.startStageByDifficulty[this.difficultyLevel];
	                    }
	                    this.game.startGame();
	                    FreeFallCanvas.resumingFromPause = false;
	                    this.game.update();
	                }
	                else {
	                    this.loadRecord(this.savedGameKey);
	                }
	            }
	            // No left key. Right key 6 is drawn as the pause icon by paintSoftKeys.
	            this.setSoftKeys(-1, 6, false);
	            this.startGameThread(100);
	            break;
	        }
	        // Pause menu. The volume row, when present, mirrors the current
	        // SoundCanvas.volume.
	        case 5: {
	            if (SoundCanvas.soundsLoaded) {
	                // The volume row is id 1 in the pause menu. This picks up volume changes made
	                // elsewhere, for example on the options screen.
	                this.pauseMenu.itemOptionIndex[this.pauseMenu.indexOfId(1)] = SoundCanvas.volume;
	            }
	            // The selection always starts on Resume, the first row.
	            MenuScreen.selectedIndex = 0;
	            this.pauseMenu.arrowColor = -1;
	            this.setSoftKeys(0, 5, false);
	            this.animFrame = 0;
	            FreeFallCanvas.volumeRowOnly = true;
	            break;
	        }
	        case 8: {
	            // The saved game is written on entering name entry. State 8 is not one of the
	            // cases in which writeState refuses.
	            this.saveRecord(this.savedGameKey);
	            this.needsRepaint = true;
	            this.setSoftKeys(0, -1, false);
	            // Both flags are reset, so the end-of-game status panel shows first and the next
	            // OK tests the score.
	            this.enteringName = false;
	            this.nameConfirmed = false;
	            this.pendingScore = null;
	            (this.nameEntryField = new NameEntry(2, 4, 6, this.styles[0], this.renderer, 130, 60 + this.styles[0].lineHeight * 3, 70, 15)).text = this.highScoreTable.ownRecord.name;
	            this.nameEntryField.visible = true;
	            this.playSound(1, 1);
	            break;
	        }
	        case 9: {
	            // Row labels and board cells are rebuilt from the table each time the list opens.
	            this.setupHighScoreList(this.highScoreTable);
	            this.setSoftKeys(-1, 6, false);
	            break;
	        }
	        case 7: {
	            // Two rows always exist, auto resume and difficulty, and two more, volume and
	            // sound prompt, when sounds are loaded. With sounds the ids are 0, 1, 2, 3;
	            // without them only 2 and 3.
	            int rowCount = 2;
	            if (SoundCanvas.soundsLoaded) {
	                rowCount += 2;
	            }
	            final int[] rowIds = new int[rowCount];
	            final String[][] rowLabels = new String[rowCount][];
	            int row = 0;
	            if (SoundCanvas.soundsLoaded) {
	                rowIds[0] = 0;
	                switch (FreeFallCanvas.language) {
	                    case 0: {
	                        rowLabels[0] = FreeFallCanvas.soundLabelsEnglish;
	                        break;
	                    }
	                    case 1: {
	                        rowLabels[0] = FreeFallCanvas.soundLabelsFrench;
	                        break;
	                    }
	                    case 2: {
	                        rowLabels[0] = FreeFallCanvas.soundLabelsItalian;
	                        break;
	                    }
	                    case 3: {
	                        rowLabels[0] = FreeFallCanvas.soundLabelsGerman;
	                        break;
	                    }
	                    case 4: {
	                        rowLabels[0] = FreeFallCanvas.soundLabelsSpanish;
	                        break;
	                    }
	                    case 5: {
	                        rowLabels[0] = FreeFallCanvas.soundLabelsPortuguese;
	                        break;
	                    }
	                }
	                ++row;
	                rowIds[1] = 1;
	                switch (FreeFallCanvas.language) {
	                    case 0: {
	                        rowLabels[1] = FreeFallCanvas.soundPromptOptionsEnglish;
	                        break;
	                    }
	                    case 1: {
	                        rowLabels[1] = FreeFallCanvas.soundPromptOptionsFrench;
	                        break;
	                    }
	                    case 2: {
	                        rowLabels[1] = FreeFallCanvas.soundPromptOptionsItalian;
	                        break;
	                    }
	                    case 3: {
	                        rowLabels[1] = FreeFallCanvas.soundPromptOptionsGerman;
	                        break;
	                    }
	                    case 4: {
	                        rowLabels[1] = FreeFallCanvas.soundPromptOptionsSpanish;
	                        break;
	                    }
	                    case 5: {
	                        rowLabels[1] = FreeFallCanvas.soundPromptOptionsPortuguese;
	                        break;
	                    }
	                }
	                ++row;
	            }
	            // row is 0 without sound rows and 2 with them. The auto-resume row then takes row,
	            // and the difficulty row takes row + 1.
	            rowIds[row] = 2;
	            switch (FreeFallCanvas.language) {
	                case 0: {
	                    rowLabels[row++] = FreeFallCanvas.autoResumeOptionsEnglish;
	                    rowIds[row] = 3;
	                    rowLabels[row] = MenuStrings.difficultyValuesEn;
	                    break;
	                }
	                case 1: {
	                    rowLabels[row++] = FreeFallCanvas.autoResumeOptionsFrench;
	                    rowIds[row] = 3;
	                    rowLabels[row] = MenuStrings.difficultyValuesFr;
	                    break;
	                }
	                case 2: {
	                    rowLabels[row++] = FreeFallCanvas.autoResumeOptionsItalian;
	                    rowIds[row] = 3;
	                    rowLabels[row] = MenuStrings.difficultyValuesIt;
	                    break;
	                }
	                case 3: {
	                    rowLabels[row++] = FreeFallCanvas.autoResumeOptionsGerman;
	                    rowIds[row] = 3;
	                    rowLabels[row] = MenuStrings.difficultyValuesDe;
	                    break;
	                }
	                case 4: {
	                    rowLabels[row++] = FreeFallCanvas.autoResumeOptionsSpanish;
	                    rowIds[row] = 3;
	                    rowLabels[row] = MenuStrings.difficultyValuesEs;
	                    break;
	                }
	                case 5: {
	                    rowLabels[row++] = FreeFallCanvas.autoResumeOptionsPortuguese;
	                    rowIds[row] = 3;
	                    rowLabels[row] = MenuStrings.difficultyValuesPt;
	                    break;
	                }
	            }
	            FreeFallCanvas.keepAllColumns = true;
	            this.currentMenu = new MenuScreen(rowLabels, rowIds, this.styles[0], this.renderer, 104, 149, 112, 69, true, 0, -1, -7237231, -16777216);
	            this.currentMenu.setHighlight(true, -3314);
	
	            this.currentMenu.setPadding(4);
	            this.currentMenu.showArrows = true;
	            // Options rows change value with the keys, unlike the other menus built here,
	            // which set adjustable to false.
	            MenuScreen.adjustable = true;
	            FreeFallCanvas.volumeRowOnly = false;
	            this.setSoftKeys(0, 5, false);
	            if (SoundCanvas.soundsLoaded) {
	                SoundCanvas.stopSound();
	                // Values are written by id, so each lands on the right row whether or not the
	                // sound rows exist.
	                this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(0)] = SoundCanvas.volume;
	                // soundPromptMode 1 or 2 maps to menu value 0 or 1. soundPromptMode 0 would give -1 here.
	                this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(1)] = this.soundPromptMode - 1;
	            }
	            // Row value 0 is the auto-resume choice.
	            this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(2)] = (this.autoResume ? 0 : 1);
	            this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(3)] = this.difficultyLevel;
	            // Snapshot compared in leaveState(7) to detect a difficulty change.
	            this.lastDifficultyLevel = this.difficultyLevel;
	            this.currentMenu.arrowInset = -11;
	            break;
	        }
	        case 1:
	        case 10:
	        case 11:
	        case 12:
	        case 13:
	        case 15: {}
	    }
	}
	
    
    /**
     * Runs the work for a task number: 4 is the frame loop, 6 writes the saved game and 5 does
     * nothing.
     */
    public final void onTask(final int task) {
        switch (task) {
            case 4: {
                // The outer loop keeps one thread alive across states. Each pass runs frames until
                // tickGame returns false, and the thread then parks on threadLock until
                // startGameThread or onShutdown wakes it.
                while (!this.threadStopped && !this.stopped) {
                    this.gameThreadRunning = true;
                    boolean running = true;
                    while (running && !this.stopped) {
                        try {
                            final long frameStart = System.currentTimeMillis();
                            running = this.tickGame();
                            // Painting follows each tick on this same thread, so a frame always
                            // shows the state after its update.
                            this.repaintNow();
                            // Remaining frame time. A frame that took 30 ms sleeps 70 ms. A
                            // negative or implausibly long value (2 * frameMillis or more, such as
                            // after a clock jump) skips the sleep.
                            final long sleepMillis = FreeFallCanvas.frameMillis - (System.currentTimeMillis() - frameStart);
                            if (sleepMillis > 0L && sleepMillis < FreeFallCanvas.frameMillis << 1) {
                                try {
                                    Thread.sleep(sleepMillis);
                                }
                                catch (Exception ex) {}
                            }
                        }
                        catch (Exception ex2) {
                            // Any exception in a frame stops the frames and switches to the pause
                            // state, so a failing update does not repeat every frame.
                            System.out.println("exception in main thread " + ex2);
                            running = false;
                            this.setState(5, false);
                        }
                        // A pending save breaks out at once, so it is written here between frames
                        // rather than during a game update.
                        if (this.saveRequested) {
                            break;
                        }
                    }
                    if (this.saveRequested) {
                        this.saveRecord(this.savedGameKey);
                        this.saveRequested = false;
                    }
                    // skipWait is consumed once: a pass asked for by startGameThread starts again
                    // at once without waiting.
                    if (this.skipWait) {
                        this.skipWait = false;
                    }
                    else {
                        // gameThreadRunning turns false under the lock, so startGameThread keeps
                        // notifying until this thread has actually reached or passed its wait. The
                        // stop flags are checked again under the lock, so the thread does not park
                        // after a shutdown has already notified.
                        synchronized (this.threadLock) {
                            this.gameThreadRunning = false;
                            if (!this.threadStopped && !this.stopped) {
                                try {
                                    this.threadLock.wait();
                                }
                                catch (Exception ex3) {}
                            }
                            this.gameThreadRunning = true;
                        }
                    }
                }
                // Cleared so that the next startGameThread creates a new thread.
                this.gameThread = null;
                break;
            }
            case 6: {
                this.saveRecord(this.savedGameKey);
                break;
            }
            case 5: {
                break;
            }
        }
    }
    
    /**
     * Releases resources held by a state as it is left.
     */
    public final void leaveState(final int state) {
        switch (state) {
            case 2: {
                this.splashScreen.dispose();
                break;
            }
            case 3: {
                // Only paintIntro uses the intro image, so it is released once state 3 ends.
                this.introImage = null;
                break;
            }
            case 20: {
                // Released because only state 20 draws it.
                FreeFallCanvas.splashImage = null;
                break;
            }
            case 4: {
                // Stops game updates in tickGame, so state 4's frame loop ends on its next tick.
                this.gameActive = false;
                break;
            }
            case 8: {
                // The name field is made anew on each entry, so its timer thread ends here.
                this.nameEntryField.cycleTimer.cancel();
                break;
            }
            case 17:
            case 18: {
                // Text and panel label are cleared so that the next help or about screen starts
                // empty.
                this.currentHelpText = null;
                this.textPanel.setLabel("");
                break;
            }
            case 7: {
                // A saved game keeps its own stage, because state 4 loads it instead of using the
                // difficulty. The notice, dialog 15, therefore appears only when such a game
                // exists and the difficulty was changed.
                if (GameScreen.recordExists(this.savedGameKey) && this.lastDifficultyLevel != this.difficultyLevel) {
                    this.showDialog(15, null);
                    break;
                }
                break;
            }
            case 11: {
                break;
            }
        }
    }
    
    /**
     * Starts a fresh game at the current difficulty. Deleting the saved record makes state 4 take
     * its difficulty branch, since neither paused nor tutorialMode is set.
     */
    private void startNewGame() {
        this.game.paused = false;
        this.game.tutorialMode = false;
        this.game.bonusUnlocked = true;
        GameScreen.deleteRecord(this.savedGameKey);
        this.game.reset();
        this.setState(4, false);
    }
    
    /**
     * Sets the soft keys at once unless a dialog is open and force is false. In that case they are
     * stored and applied when the dialog closes.
     */
    private void setSoftKeys(final int left, final int right, final boolean force) {
        // Forced calls come from showDialog, which must set a dialog's own keys while dialogType
        // still holds the old value.
        if (force || this.dialogType == -1) {
            this.applySoftKeys(left, right);
        }
        else {
            this.pendingLeftSoftkey = left;
            this.pendingRightSoftkey = right;
        }
    }
    
    /**
     * Opens dialog dialogType with localized text, or closes it with -1. The text argument supplies the
     * text for types 13 and 14.
     */
    private void showDialog(final int dialogType, final String text) {
        // Closing restores the soft keys saved when the first dialog opened, including any
        // non-forced change stored while it was open.
        if (dialogType == -1) {
            if (this.dialogType != -1) {
                this.setSoftKeys(this.pendingLeftSoftkey, this.pendingRightSoftkey, true);
            }
            this.dialogType = -1;
            return;
        }
        // Saved only when no dialog was open. Chaining one dialog into another, such as the sound
        // question into "Ask every time?", still restores the keys from before the first one.
        if (this.dialogType == -1) {
            this.pendingLeftSoftkey = this.leftSoftKey;
            this.pendingRightSoftkey = this.rightSoftKey;
        }
        switch (dialogType) {
            // Difficulty notice. It gets only an OK key, so handleDialogKey keeps it open on back
            // keys.
            case 15: {
                switch (FreeFallCanvas.language) {
                    case 0: {
                        this.dialogMessage = "New difficulty setting will be applied to your next new game.";
                        break;
                    }
                    case 1: {
                        this.dialogMessage = "La nouvelle difficulté sera appliquée au prochain lancement du jeu.";
                        break;
                    }
                    case 2: {
                        this.dialogMessage = "La nuova impostazione della difficoltà verrà applicata alla prossima partita.";
                        break;
                    }
                    case 3: {
                        this.dialogMessage = "Der neue Schwier.-Grad gilt für das nächste neue Spiel.";
                        break;
                    }
                    case 4: {
                        this.dialogMessage = "Se aplicará el nuevo nivel de dificultad a tu próxima partida.";
                        break;
                    }
                    case 5: {
                        this.dialogMessage = "A nova opção de dificuldade será aplicada no próximo jogo.";
                        break;
                    }
                }
                this.setSoftKeys(0, -1, true);
                break;
            }
            // Exit confirmation. Soft keys 3 and 4 are the YES and NO captions.
            case 1: {
                switch (FreeFallCanvas.language) {
                    case 0: {
                        this.dialogMessage = "Are you sure you want to exit?";
                        break;
                    }
                    case 1: {
                        this.dialogMessage = "Voulez-vous vraiment quitter ?";
                        break;
                    }
                    case 2: {
                        this.dialogMessage = "Vuoi davvero uscire?";
                        break;
                    }
                    case 3: {
                        this.dialogMessage = "Möchtest du wirklich beenden?";
                        break;
                    }
                    case 4: {
                        this.dialogMessage = "¿Seguro que quieres salir?";
                        break;
                    }
                    case 5: {
                        this.dialogMessage = "Queres mesmo sair?";
                        break;
                    }
                }
                this.setSoftKeys(3, 4, true);
                break;
            }
            // Sound question, asked after the language choice unless soundPromptMode is 2.
            case 0: {
                switch (FreeFallCanvas.language) {
                    case 0: {
                        this.dialogMessage = "Do you want sounds on?";
                        break;
                    }
                    case 1: {
                        this.dialogMessage = "Activer le son ?";
                        break;
                    }
                    case 2: {
                        this.dialogMessage = "Vuoi il sonoro?";
                        break;
                    }
                    case 3: {
                        this.dialogMessage = "Möchtest du Ton?";
                        break;
                    }
                    case 4: {
                        this.dialogMessage = "¿Activar sonido?";
                        break;
                    }
                    case 5: {
                        this.dialogMessage = "Activar sons?";
                        break;
                    }
                }
                this.setSoftKeys(3, 4, true);
                break;
            }
            // Follow-up question, reached only while soundPromptMode is 0. Yes sets 1 and no sets
            // 2.
            case 3: {
                switch (FreeFallCanvas.language) {
                    case 0: {
                        this.dialogMessage = "Ask every time?";
                        break;
                    }
                    case 1: {
                        this.dialogMessage = "Toujours demander?";
                        break;
                    }
                    case 2: {
                        this.dialogMessage = "Chiedere sempre?";
                        break;
                    }
                    case 3: {
                        this.dialogMessage = "Jedes Mal fragen?";
                        break;
                    }
                    case 4: {
                        this.dialogMessage = "¿Preguntar siempre?";
                        break;
                    }
                    case 5: {
                        this.dialogMessage = "Perguntar sempre?";
                        break;
                    }
                }
                this.setSoftKeys(3, 4, true);
                break;
            }
            // New-game warning, opened from the main menu when a saved game exists.
            case 2: {
                switch (FreeFallCanvas.language) {
                    case 0: {
                        this.dialogMessage = "Starting a new game will overwrite your current game. Continue?";
                        break;
                    }
                    case 1: {
                        this.dialogMessage = "Si vous démarrez un nouveau jeu, celui en cours sera perdu. Ok ?";
                        break;
                    }
                    case 2: {
                        this.dialogMessage = "Una nuova partita sovrascriverà quella attuale. Vuoi continuare?";
                        break;
                    }
                    case 3: {
                        this.dialogMessage = "Start eines neuen Spiels überschreibt das aktuelle Spiel. Weiter?";
                        break;
                    }
                    case 4: {
                        this.dialogMessage = "Si empiezas una partida nueva, sobrescribirás la actual. ¿Seguir?";
                        break;
                    }
                    case 5: {
                        this.dialogMessage = "Se começares um novo jogo eliminas o anterior. Continuar?";
                        break;
                    }
                }
                this.setSoftKeys(3, 4, true);
                break;
            }
            // Caller-supplied text with OK and CANCEL, used for the name-length error.
            case 13: {
                this.dialogMessage = text;
                this.setSoftKeys(0, 5, true);
                break;
            }
            // Caller-supplied text with OK only, used for the messages returned by addScore.
            case 14: {
                this.needsRepaint = true;
                this.dialogMessage = text;
                this.setSoftKeys(0, -1, true);
                break;
            }
            // Operator link notice, opened from the main menu when hasOperatorLink is set on MIDP
            // 2.
            case 18: {
            	
                switch (FreeFallCanvas.language) {
                    case 0: {
                        this.dialogMessage = "The game will close while you look for more games. Continue?";
                        break;
                    }
                    case 1: {
                        this.dialogMessage = "La partie s'arrêtera pendant que vous chercherez d'autres jeux. Voulez-vous vraiment continuer?";
                        break;
                    }
                    case 2: {
                        this.dialogMessage = "Avviando la ricerca di altri giochi, la partita si chiuderà. Continuare?";
                        break;
                    }
                    case 3: {
                        this.dialogMessage = "Das Spiel wird beendet, während du nach weiteren Spielen suchst. Fortsetzen?";
                        break;
                    }
                    case 4: {
                        this.dialogMessage = "Es necesario salir del juego para consultar la lista de títulos disponibles. ¿Continuar?";
                        break;
                    }
                    case 5: {
                        this.dialogMessage = "O jogo vai ser encerrado enquanto procuras mais jogos. Continuar?";
                        break;
                    }
                
                }
                this.setSoftKeys(3, 4, true);
                
                break;
            }
        }
        // A type with no case keeps the previous dialogMessage. The panel is relabelled either
        // way.
        this.dialogType = dialogType;
        this.messagePanel.setLabel(this.dialogMessage);
    }
    
    /**
     * The 168x68 panel at (76,86) is centered on the 320x240 playfield (76 + 84 = 160, 86 + 34 =
     * 120). messagePanel, 150x50 at (85,95), is centered inside it.
     */
    private void paintDialogPanel() {
        this.panelBackground.drawPanel(this.screenGraphics, 76, 86, 168, 68);
        this.messagePanel.drawItem(this.screenGraphics);
    }
    
    /**
     * Keys -1 and -24 answer yes or OK, with 606 counted as -24. Keys -2 and -3 answer no or back,
     * and the up and down codes scroll the text. Any other key returns false and leaves the dialog
     * open.
     */
    private boolean handleDialogKey(int key) {
        int mapped = (key == 606) ? -24 : key;
        // up/down keys scroll the dialog text
        if (mapped == -23 || mapped == -20 || mapped == 619 || mapped == 601) {
            this.messagePanel.handleAction(mapped);
            return true;
        }
        int accept;
        if (mapped == -1 || mapped == -24) {
            accept = 1;
        }
        else {
            accept = 0;
        }
        boolean decline;
        if (mapped == -2 || mapped == -3) {
            decline = true;
        }
        else {
            decline = false;
        }
        if (decline || accept != 0) {
            switch (this.dialogType) {
                case 1: {
                	
                    // Options are always saved. The game is written as well only when exiting from
                    // the pause state.
                    if (accept != 0) {

                        this.saveRecord("FreeFallOptions");
                    
                        if (GameScreen.currentState == 5) {
                            this.saveRecord(this.savedGameKey);
                        }

                        this.shutdown(true);
                        return false;
                        
                    }
                    	
                    // Declining from the pause menu restores the flag that was cleared when its
                    // exit row was chosen.
                    if (GameScreen.currentState == 5) {
                        FreeFallCanvas.volumeRowOnly = true;
                    }
                    this.showDialog(-1, null);
                    return true;
                }
                case 0: {
                    if (accept != 0) {
                        // Yes sets volume 5, the top entry of the six-entry volume row. No sets 0,
                        // the off entry.
                        SoundCanvas.volume = 5;
                    }
                    else {
                        SoundCanvas.volume = 0;
                    }
                    // On the first answer, the "Ask every time?" question is chained in before
                    // anything is saved.
                    if (this.soundPromptMode == 0) {
                        this.showDialog(3, null);
                        break;
                    }
                    this.saveRecord("FreeFallOptions");
                    this.showDialog(-1, null);
                    // Otherwise the next screen follows the same rule as after the language
                    // choice: pause menu with autoResume, else returnToMainMenu.
                    if (this.autoResume) {
                        this.setState(5, false);
                        break;
                    }
                    this.returnToMainMenu();
                    break;
                }
                case 3: {
                    if (accept != 0) {
                        this.soundPromptMode = 1;
                    }
                    else {
                        this.soundPromptMode = 2;
                    }
                    this.saveRecord("FreeFallOptions");
                    this.showDialog(-1, null);
                    this.returnToMainMenu();
                    break;
                }
                case 2: {
                    if (accept != 0) {
                        this.showDialog(-1, null);
                        this.startNewGame();
                    }
                    else {
                        // Declining keeps the saved game and moves the main menu selection to
                        // index 1.
                        MenuScreen.selectedIndex = 1;
                        this.showDialog(-1, null);
                    }
                    break;
                }
                case 14: {
                    if (accept != 0) {
                        // OK inserts the score. Each non-null text is shown in a new dialog 14,
                        // whose OK calls addScore again. Once it returns null, the scores are
                        // saved, the saved game is deleted and the list, state 9, opens.
                        this.newRecordText = this.highScoreTable.addScore(this.pendingScore, true);
                        if (this.newRecordText == null) {
                            this.saveRecord("FFHighScores");
                            GameScreen.deleteRecord(this.savedGameKey);
                            this.setState(9, false);
                            this.showDialog(-1, null);
                        }
                        else {
                            this.showDialog(14, this.newRecordText);
                        }
                    }
                    break;
                }
                case 13: {
                    // OK closes the error and returns to the name field. CANCEL abandons the entry
                    // and goes to the main menu.
                    if (accept != 0) {
                        this.showDialog(-1, null);
                        this.needsRepaint = true;
                    }
                    else {
                        this.setState(0, false);
                        this.showDialog(-1, null);
                    }
                    break;
                }
                case 15: {
                    if (accept != 0) {
                        this.showDialog(-1, null);
                        break;
                    }
                    // Non-OK keys keep the notice open, since it offers only an OK key.
                    return false;
                }
                case 18: {
                    if (accept != 0) {
                        try {
                            // A failed request is ignored, and the flow continues the same way.
                            this.midlet.platformRequest(FreeFallCanvas.operatorUrl);
                        }
                        catch (Exception ex) {}
                        if (hasOperatorLink){
                            if (GameScreen.currentState == 5) {
                                this.saveRecord(this.savedGameKey);
                            }
                            this.shutdown(true);
                            return false;
                        }
                        
                    }
                    // Declining, or accepting while hasOperatorLink is false, returns to the
                    // pause-menu volume row flag and closes the dialog.
                    FreeFallCanvas.volumeRowOnly = true;
                    this.showDialog(-1, null);
                    return true;
                }
                default: {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public final void drawFrame() 
    {
        if (this.needsRepaint) 
        {
            // The translate is undone through the clip and fill origin: with dx = 16 the fill
            // starts at x -16, the physical screen's left edge.
            this.screenGraphics.setClip(-this.screenGraphics.getTranslateX(), -this.screenGraphics.getTranslateY(), this.screenWidth, this.screenHeight);
            this.screenGraphics.setColor(0x000000);
            this.screenGraphics.fillRect(-this.screenGraphics.getTranslateX(), -this.screenGraphics.getTranslateY(), this.screenWidth, this.screenHeight);
        }
        
        // Back to the playfield clip for state painting.
        this.screenGraphics.setClip(0, 0, 320, 240);
        switch (GameScreen.currentState) 
        {
            case 0:
            case 1:
            case 7:
            case 10:
            case 12:
            case 13:
            case 15:
            case 16: 
            {
                // Menu-like states share one painter. None of them is the pause menu, so the
                // volume row flag is cleared.
                FreeFallCanvas.volumeRowOnly = false;
                this.paintMenuScene();
                break;
            }
            
            case 2: 
            {
                if (this.splashScreen == null) 
                {
                    this.screenGraphics.setColor(0);
                    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.screenGraphics.setColor(0xFFFFFF);
                    this.screenGraphics.drawString("Loading...", this.screenWidth >> 1, this.screenHeight >> 1, 0);
                } 
                else 
                    this.splashScreen.draw(this.screenGraphics);
                
                break;
            }
            
            case 3: 
            {
                this.paintIntro();
                break;
            }
            case 20: 
            {
                // White backdrop for the splash image, which paintSplashImage draws over it.
                this.screenGraphics.setColor(0xFFFFFF);
                this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.screenGraphics.setColor(0xFFFFFF);
            
                try 
                {
                    this.paintSplashImage();
                } 
                catch (Exception ex) {}
                
                break;
            }
            
            case 22: 
            {
                this.screenGraphics.setColor(0xFFFFFF);
                this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.screenGraphics.setColor(0xFFFFFF);
            
                try 
                {
                    this.paintOperatorLogo();
                } 
                catch (Exception ex) {}
                
                break;
            }
            
            case 21: 
            {
                // State 21 gets only a white fill and no other drawing.
                this.screenGraphics.setColor(0xFFFFFF);
                this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.screenGraphics.setColor(0xFFFFFF);
            
                break;
            }
            
            case 4: 
            {
                this.paintGame();
                break;
            }
            case 9: 
            {
                FreeFallCanvas.highScoreScreenShown = true;
                this.paintHighScores();
                break;
            }
            case 8: 
            {
                this.paintNameEntry();
                break;
            }
            case 5: 
            {
                this.paintPauseMenu();
                break;
            }
            case 17:
            case 18: 
            {
                this.paintHelpText();
                break;
            }
            case 19: 
            {
                this.paintMenuScene();
                // While a language is chosen, the soft keys follow the highlighted row, so each
                // caption appears in that row's language. Ids 1 to 5 use the fixed captions 15 to
                // 24 in softKeyLabel. The calls are non-forced, so an open dialog defers them.
                switch (this.currentMenu.getSelectedId()) {
                    case 0: 
                    {
                        this.setSoftKeys(0, 2, false);
                        break;
                    }
                    case 1: 
                    {
                        this.setSoftKeys(15, 20, false);
                        break;
                    }
                    case 2: 
                    {
                        this.setSoftKeys(16, 21, false);
                        break;
                    }
                    case 3: 
                    {
                        this.setSoftKeys(17, 22, false);
                        break;
                    }
                    case 4: 
                    {
                        this.setSoftKeys(18, 23, false);
                        break;
                    }
                    case 5: 
                    {
                        this.setSoftKeys(19, 24, false);
                        break;
                    }
                    default: 
                    {
                        break;
                    }
                }
                break;
            }
            default: 
            {
                break;
            }
        }
        
        // The dialog panel comes after the state's content and the soft keys come last, so both
        // sit on top.
        if (this.dialogType != -1) 
            this.paintDialogPanel();
        
        this.needsRepaint = false;
        this.paintSoftKeys();
    }
    
    /**
     * Intro animation driven by animFrame. With a dialog open, step 1000 freezes it in its final
     * position.
     */
    private void paintIntro() 
    {
        this.screenGraphics.setColor(0xD51E32);
        this.screenGraphics.fillRect(0, 0, 320, 240);
        // animFrame is copied so that an open dialog can freeze the picture without touching the
        // counter.
        int step = this.animFrame;
        if (this.dialogType != -1)
            step = 1000;
        
        // the logo slides in during the first 9 frames
        final int logoY = (step <= 9) ? (-125 + 145 * step / 9) : 20;
        // Step 0 gives y -125, fully above the top. Step 9 gives -125 + 145 = 20, the resting y
        // that paintBackgroundFill also uses.
        drawSprite(this.screenGraphics, this.titleLogoImage, 0, 0, 145, 125, 0, 87, logoY, 0);
        if (step > 9 && this.introImage != null) 
        {
            int introX = 0;
            int introY = 0;
            // The intro image slides in from the lower left to (0,188). At step 10, elapsed is -7,
            // so x = 74 * -7 / 8 = -64 and the y offset is 364 / 8 = 45, which draws it at
            // (-64,233). From step 17 on it rests at (0,188).
            final int elapsed = step - 17;
            if (step < 17) 
            {
                introX = 74 * elapsed / 8;
                introY = -(52 * elapsed) / 8;
            }
            drawSprite(this.screenGraphics, this.introImage, 0, 0, 74, 52, 0, introX, 188 + introY, 0);
        }
        if (this.dialogType == -1) {
            if (step > 17) {
                this.screenGraphics.setColor(0xFFFFF0E);
                this.screenGraphics.drawRect(90, 156, 140, 20);
                // Progress bar scaled to 140 px by loadProgress / loadSteps.
                this.screenGraphics.fillRect(90, 156, 140 * GameScreen.loadProgress / this.loadSteps, 20);
            }
            
            // The prompt shows when (step - 17) / 5 is even. Once the loop stops at animFrame 18,
            // that value is 1 / 5 = 0, so the prompt stays visible.
            if (this.anyKeyPromptShown && FreeFallCanvas.anyKeyPromptEnabled && (step - 17) / 5 % 2 == 0) {
                this.styles[0].color = 0x000000;
                this.renderer.drawTextCentered(this.screenGraphics, this.styles[0], "Press any key to continue", 160, 158, 0);
            }
        }
    }
    
    /**
     * Centers the logo on the playfield: a 100x60 logo is drawn at (160 - 50 - 1, 120 - 30) =
     * (109,90).
     */
    private void paintOperatorLogo() 
    {
        this.screenGraphics.setColor(0xFFFFFF);
        this.screenGraphics.fillRect(0, 0, 320, 240);
        try
        {
        	if( operatorLogoImage != null )
        	{
        		this.screenGraphics.drawImage(operatorLogoImage,  160 - operatorLogoImage.getWidth()/2 -1 , 120 - operatorLogoImage.getHeight() /2, Graphics.TOP | Graphics.LEFT);
        		this.screenGraphics.setClip(160 - operatorLogoImage.getWidth()/2 -1 , 120 - operatorLogoImage.getHeight() /2, operatorLogoImage.getWidth(), operatorLogoImage.getHeight());
        	}
        	
        	}catch (Exception e  )
        	{
        		
        	}
       
        // The full playfield clip is restored for the soft keys drawn after this.
        this.screenGraphics.setClip(0, 0, 320, 240);
    }
    
    /**
     * Draws the splash image centered like the operator logo, clipped to its own bounds, and moves
     * on to the intro after frame 17.
     */
    private void paintSplashImage() 
    {
        this.screenGraphics.setColor(0xFFFFFF);
        this.screenGraphics.fillRect(0, 0, 320, 240);
        int step = this.animFrame;
        if (this.dialogType != -1)
            step = 1000;
           
        try
        {
            
            this.screenGraphics.setClip(160 - splashImage.getWidth()/2 -1 , 120 - splashImage.getHeight() /2, splashImage.getWidth(), splashImage.getHeight());
            this.screenGraphics.drawImage(splashImage,  160 - splashImage.getWidth()/2 -1 , 120 - splashImage.getHeight() /2, Graphics.TOP | Graphics.LEFT);
        	
        	}catch (Exception e  )
        	{
        		System.out.println("exce "+e);
        	}
       
        // Fires once: after setState(3) the state test fails, and onStateChanged(3) resets
        // animFrame to 0.
        if  (this.dialogType == -1 && step > 17 && GameScreen.currentState == 20 ) {
        	 this.setState(3, false);
        	}
    }
    
    public final boolean handleKey(int key) {
        // Key 606 becomes -24 everywhere except while a name is typed or in state 8, where the
        // name field gets the raw code.
        final int mapped = (key == 606 && !this.enteringName && GameScreen.currentState != 8) ? -24 : key;
        // A raw 606 survives only in those name cases, and in tutorial mode it is still turned
        // into -24.
        if (mapped == 606 && this.game.tutorialMode) {
            key = -24;
        }
        else {
            key = mapped;
        }
        // An open dialog takes every key, whatever the state.
        if (this.dialogType != -1) {
            return this.handleDialogKey(key);
        }
        switch (GameScreen.currentState) {
            case 1: {
                return false;
            }
            case 2: {
                return false;
            }
            case 4: {
                return this.game.handleKey(key);
            }
            case 9: {
                return this.handleHighScoreListKey(key);
            }
            case 8: {
                return this.handleNameEntryKey(key);
            }
            case 5: {
                return this.handlePauseMenuKey(key);
            }
            case 0: {
                return this.handleMainMenuKey(key);
            }
            case 16: {
                return this.handleHelpTopicKey(key);
            }
            case 17: {
                return this.handleTextPanelKey(key);
            }
            case 18: {
                return this.handleTextPanelKey(key);
            }
            case 7: {
                return this.handleOptionsKey(key);
            }
            case 19: {
                return this.handleLanguageChoiceKey(key);
            }
            case 22: {
                return this.handleOperatorLogoKey(key);
            }
            case 3: {
                // With anyKeyPromptEnabled false, -5 goes straight to state 19. With it true, -5
                // shows the prompt, and the next key that is not -5 opens state 19 and hides the
                // prompt.
                if( key == -5 ) {
                    if ( !FreeFallCanvas.anyKeyPromptEnabled )
                        this.setState(19, false);

                    this.loadingFinished = true;
                    this.anyKeyPromptShown = true;
                }
                else if (this.loadingFinished) {
                    if( FreeFallCanvas.anyKeyPromptEnabled )
                        this.setState(19, false);
                    this.anyKeyPromptShown = false;
                }
            return true;
            }
            case 20: {
                if( key == -5 ) {
                    this.loadingFinished = true;
                    this.anyKeyPromptShown = true;
                }
                else if (this.loadingFinished) {  // handle key release
                    this.anyKeyPromptShown = false;
                    this.returnToMainMenu();
                }
            return false;
            }
            case 21: {
                return this.handleNameEntryKey(key);
            }
            default: {
                return true;
            }
        }
    }

    private void paintMenuScene() {
        this.paintBackgroundFill();
        this.currentMenu.drawItems(this.screenGraphics);
    }
    
    /**
     * Same fill color and logo position as the last intro frame, so menus appear over an unchanged
     * backdrop.
     */
    private void paintBackgroundFill() {
        this.screenGraphics.setColor(0xD51E32);
        this.screenGraphics.fillRect(0, 0, 320, 240);
        drawSprite(this.screenGraphics, this.titleLogoImage, 0, 0, 145, 125, 0, 87, 20, 0);
    }
    
    /**
     * Acts on OK (-1 or -24) according to the selected row id, and opens the exit dialog on back
     * (-2 or -3).
     */
    private boolean handleMainMenuKey(int key) {
        if (key == 606) {
            key = -24;
        }
        // A -3 result means the menu used the key itself, for example to move the selection.
        if (this.currentMenu.onKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -24:
            case -1: {
                switch (this.currentMenu.getSelectedId()) {
                    case 0: {
                        // An existing saved game needs confirmation, dialog 2, before it is
                        // replaced.
                        if (GameScreen.recordExists(this.savedGameKey)) {
                            this.showDialog(2, null);
                            return true;
                        }
                        this.startNewGame();
                        return false;
                    }
                    case 1: {
                        // With paused and tutorialMode cleared, state 4 loads the saved record
                        // when it exists.
                        this.game.paused = false;
                        this.game.tutorialMode = false;
                        this.game.reset();
                        this.setState(4, false);
                        return false;
                    }
                    case 2: {
                        this.setSoftKeys(0, 1, false);
                        this.setState(16, false);
                        break;
                    }
                    case 3: {
                        this.setState(9, false);
                        break;
                    }
                    case 4: {
                        this.setState(7, false);
                        break;
                    }
                    case 5: {
                        this.setState(18, false);
                        break;
                    }
                    case 6: {
                        this.showDialog(1, null);
                        return true;
                    }
                    case 9: {
                        // Sound stops before the operator link is followed. MIDP 1 shows the logo
                        // screen. MIDP 2 asks first when hasOperatorLink is set, and otherwise
                        // opens the URL at once.
                        SoundCanvas.stopSound();
                        if (midpVersion == 1) { 
                            this.setState(22, false);
                            break;
                        }
                        else if (hasOperatorLink) {
                            this.showDialog(18, null);
                            break;
                        }
                        try {
                            this.midlet.platformRequest(FreeFallCanvas.operatorUrl);
                        }
                        catch (Exception ex) {}
                        break;
                    }
                    case 7: {
                        return false;
                    }
                    case 8: {
                        this.setState(19, false);
                        break;
                    }
                }
                return true;
            }
            case -3:
            case -2: {
                this.showDialog(1, null);
                return true;
            }
            default: {
                return true;
            }
        }
    }
    
    private boolean handleOptionsKey(int key) {
        if (key == 606) {
            key = -24;
        }
        final int result = this.currentMenu.onKey(key);
        if (result == -3) {
            return true;
        }
        // Results -4 and -5 skip to the copying below. Any other result is treated as a confirm or
        // back key: OK saves the options, and back reloads them, undoing values copied in while
        // the rows changed.
        if (result != -4 && result != -5) {
            switch (key) {
                case -24:
                case -1: {
                    this.saveRecord("FreeFallOptions");
                    this.setState(0, false);
                    break;
                }
                case -3:
                case -2: {
                    this.loadRecord("FreeFallOptions");
                    this.setState(0, false);
                    break;
                }
            }
            return true;
        }
        // Row values go into the live settings at once, so a volume change takes effect while the
        // screen is still open.
        if (SoundCanvas.soundsLoaded) {
            SoundCanvas.volume = this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(0)];
            // Menu value 0 or 1 becomes soundPromptMode 1 or 2.
            this.soundPromptMode = (byte)(this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(1)] + 1);
        }
        this.autoResume = (this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(2)] == 0);
        this.difficultyLevel = this.currentMenu.itemOptionIndex[this.currentMenu.indexOfId(3)];
        return true;
    }
    
    /**
     * Moves between columns with left and right, scrolls one row with up and down, and returns to
     * the main menu on back. Every move recolors the board cells.
     */
    private boolean handleHighScoreListKey(final int key) {
        switch (key) {
            case -21:
            case 605: {
                --this.selectedColumn;
                if (this.selectedColumn < 0) {
                    this.selectedColumn = 0;
                }
                this.updateHighScoreCells();
                break;
            }
            case -22:
            case 607: {
                ++this.selectedColumn;
                if (this.selectedColumn >= ScoreRecord.columnHeaders.length) {
                    this.selectedColumn = ScoreRecord.columnHeaders.length - 1;
                }
                this.updateHighScoreCells();
                break;
            }
            case -20:
            case 601: {
                // Scrolling stops when the last row reaches the bottom of the 4-row page. With 10
                // rows, scroll never passes 6; with 3 rows, 3 - 4 = -1 is raised to 0.
                ++this.highScoreScroll;
                if (this.highScoreScroll + 4 >= this.highScoreTable.count) {
                    this.highScoreScroll = this.highScoreTable.count - 4;
                }
                if (this.highScoreScroll < 0) {
                    this.highScoreScroll = 0;
                }
                this.updateHighScoreCells();
                break;
            }
            case -23:
            case 619: {
                --this.highScoreScroll;
                if (this.highScoreScroll < 0) {
                    this.highScoreScroll = 0;
                }
                this.updateHighScoreCells();
                break;
            }
            case -2:
            case -3: {
                this.setState(0, false);
                break;
            }
        }
        return true;
    }
    
    // draws a value as "whole.hundredths", or "--" for the 10100 placeholder
    private void drawScore(final int x, final int y, final int hundredths) {
        // Worked example for 1234: "12" is drawn at x, the fraction offset grows to 12 for two
        // whole digits, "34" goes at x + 17, and the point sits at x + 14 and x + 15.
        if (hundredths == 10100) {
            this.renderer.drawText(this.screenGraphics, this.styles[0], "--", x, y, 0, -1);
            return;
        }
        this.spriteBank.scoreCounter.draw(this.screenGraphics, x, y, hundredths / 100);
        int fractionOffset = 6;
        if (hundredths / 100 > 9) {
            fractionOffset += 6;
        }
        this.spriteBank.scoreCounter.draw(this.screenGraphics, x + fractionOffset + 5, y, hundredths % 100);
        // Two 2x2 squares make the decimal point, the first one pixel lower and to the right of
        // the second.
        this.screenGraphics.setColor(-16777216);
        this.screenGraphics.fillRect(x + fractionOffset + 3, y + 8 - 1, 2, 2);
        this.screenGraphics.setColor(-1);
        this.screenGraphics.fillRect(x + fractionOffset + 2, y + 8 - 2, 2, 2);
    }
    
    private void paintHighScores() {
        // The board is drawn first as the list's backdrop, using the cells set by
        // updateHighScoreCells.
        this.spriteBank.render(this.screenGraphics, this.game, true);
        this.screenGraphics.drawImage(this.highscoreImage, 65, 13, 0);
        drawSprite(this.screenGraphics, this.spriteBank.backgroundImage, 0, 213, 320, 27, 0, 0, 213, 20);
        final int shadowFlag = 16777216;
        final int headerY = SpriteBank.cellPositions[92][1] + 5;
        final int headerWidth = this.styles[0].measure(ScoreRecord.columnHeaders[this.selectedColumn], shadowFlag, true);
        // Side arrows appear only where another column exists in that direction.
        if (this.selectedColumn > 0) {
            HudIcons.drawIcon(this.screenGraphics, -21, 160 - headerWidth / 2 - 8 - 2, headerY + this.styles[0].lineHeight / 2 + HudIcons.arrowSize / 2, -1);
        }
        if (this.selectedColumn < ScoreRecord.columnHeaders.length - 1) {
            HudIcons.drawIcon(this.screenGraphics, -22, 160 + headerWidth / 2 + 8, headerY + this.styles[0].lineHeight / 2 + HudIcons.arrowSize / 2, -1);
        }
        final int arrowX = SpriteBank.cellPositions[80][0] + 25;
        // Up arrow when rows are hidden above, down arrow when more than one page remains below.
        if (this.highScoreScroll > 0) {
            HudIcons.drawIcon(this.screenGraphics, -23, arrowX - 2, SpriteBank.cellPositions[80][1] + 18 - HudIcons.arrowSize - 2 + 4, -1);
        }
        if (this.highScoreScroll < this.highScoreCount - 4) {
            HudIcons.drawIcon(this.screenGraphics, -20, arrowX - 2, SpriteBank.cellPositions[30][1] + 4 + 6, -1);
        }
        this.styles[0].color = -1;
        this.renderer.drawAligned(this.screenGraphics, this.styles[0], ScoreRecord.columnHeaders[this.selectedColumn], 160, headerY, 320, 0, 2, 0x10000 | shadowFlag | 0x2000000);
        // rowEnd is the smaller of scroll + 4 and the row count, so at most four rows show.
        final int pageEnd = this.highScoreScroll + 4;
        int rowEnd;
        if (pageEnd > this.highScoreCount) {
            rowEnd = this.highScoreCount;
        }
        else {
            rowEnd = pageEnd;
        }
        if (rowEnd == 0) {
            int n6 = 0;
            final int emptyTextY = SpriteBank.cellPositions[62][1];
            switch (FreeFallCanvas.language) {
                case 0: {
                    this.renderer.drawText(this.screenGraphics, this.styles[0], "No High Scores Recorded", 160, emptyTextY + 5, 250, 240, n6, 65536, false);
                    break;
                }
                case 1: {
                    this.renderer.drawText(this.screenGraphics, this.styles[0], "Aucun record enregistré", 160, emptyTextY + 5, 250, 240, n6, 65536, false);
                    break;
                }
                case 2: {
                    this.renderer.drawText(this.screenGraphics, this.styles[0], "Nessun record registrato", 160, emptyTextY + 5, 250, 240, n6, 65536, false);
                    break;
                }
                case 3: {
                    this.renderer.drawText(this.screenGraphics, this.styles[0], "Keine Rekorde", 160, emptyTextY + 5, 250, 240, n6, 65536, false);
                    break;
                }
                case 4: {
                    this.renderer.drawText(this.screenGraphics, this.styles[0], "No hay p. máximas", 160, emptyTextY + 5, 250, 240, n6, 65536, false);
                    break;
                }
                case 5: {
                    this.renderer.drawText(this.screenGraphics, this.styles[0], "Sem recordes", 160, emptyTextY + 5, 250, 240, n6, 65536, false);
                    break;
                }
            }
            return;
        }
        this.spriteBank.scoreCounter.styleRow = 1;
        for (int i = this.highScoreScroll; i < rowEnd; ++i) {
            // Page positions 0 to 3 go to board cells 72, 62, 52 and 42. These are next to cells
            // 71, 61, 51 and 41, which updateHighScoreCells colors.
            final int cell = 10 * (7 - (i - this.highScoreScroll)) + 2;
            final int rowY = SpriteBank.cellPositions[cell][1];
            this.renderer.drawText(this.screenGraphics, this.styles[0], this.highScoreTable.records[i].label, 87, rowY + 5, 0, -1);
            final int score = this.highScoreTable.records[i].scores[this.selectedColumn];
            // Column 4 holds hundredths and goes through drawScore. The other columns are whole
            // numbers.
            if (this.selectedColumn == 4) {
                this.drawScore(235, rowY + 5, score);
            }
            else {
                this.spriteBank.scoreCounter.draw(this.screenGraphics, 235, rowY + 5 + 5, score);
            }
        }
        // English, French and Italian keep "Record". The three tests below override it for the
        // other languages.
        String s = "Record";
        if (FreeFallCanvas.language == 5) {
            s = "Recorde";
        }
        if (FreeFallCanvas.language == 4) {
            s = "Récord";
        }
        if (FreeFallCanvas.language == 3) {
            s = "Rekord";
        }
        final int recordLabelY = SpriteBank.cellPositions[30][1];
        this.renderer.drawText(this.screenGraphics, this.styles[0], s, 160, recordLabelY + 5, 50397184, -1);
        // The own record is drawn in the row of cell 20, below the "Record" label in the row of
        // cell 30.
        final int recordY = SpriteBank.cellPositions[20][1];
        if (this.selectedColumn == 4) {
            this.drawScore(235, recordY + 5, this.highScoreTable.ownRecord.scores[this.selectedColumn]);
        }
        else {
            this.spriteBank.scoreCounter.draw(this.screenGraphics, 235, recordY + 5, this.highScoreTable.ownRecord.scores[this.selectedColumn]);
        }
        // While a new score is pending, its name and value are drawn in the rows of cells 10 and
        // 0, under the game title label.
        if (this.pendingScore != null) {
            final int titleY = SpriteBank.cellPositions[10][1];
            this.renderer.drawText(this.screenGraphics, this.styles[0], FreeFallCanvas.gameTitleLabel, 160, titleY + 5, 50397184, -1);
            final int pendingY = SpriteBank.cellPositions[0][1];
            this.renderer.drawText(this.screenGraphics, this.styles[0], this.pendingScore.label, SpriteBank.cellPositions[0 + this.highScoreRowIndex][0] + 2, pendingY + 5 - 5, 0, -1);
            if (this.selectedColumn == 4) {
                this.drawScore(235, pendingY + 5, this.pendingScore.scores[this.selectedColumn]);
                return;
            }
            this.spriteBank.scoreCounter.draw(this.screenGraphics, 235, pendingY + 5, this.pendingScore.scores[this.selectedColumn]);
        }
    }
    
    /**
     * Colors the board cells behind the four visible rows. Each cell holds a tile flag ORed with
     * rank + 2.
     */
    private void updateHighScoreCells() {
        // Example with scroll 0 and 5 rows: cell 71 = 32 | 2, cell 61 = 64 | 3, cell 51 = 256 | 4,
        // cell 41 = 128 | 5, and cell 40 is cleared.
        int rank = this.highScoreScroll;
        if (rank < this.highScoreCount) {
            this.game.cells[71] = (this.tileFlags[rank % 4] | rank++ + 2);
        }
        if (rank < this.highScoreCount) {
            this.game.cells[61] = (this.tileFlags[rank % 4] | rank++ + 2);
        }
        if (rank < this.highScoreCount) {
            this.game.cells[51] = (this.tileFlags[rank % 4] | rank++ + 2);
        }
        if (rank < this.highScoreCount) {
            final int tileFlag = this.tileFlags[rank % 4];
            // At rank 9 the number is spread over two cells, with 2 in cell 40 and 1 in cell 41.
            // Other ranks use cell 41 alone and clear cell 40.
            if (rank == 9) {
                this.game.cells[40] = (tileFlag | 0x2);
                this.game.cells[41] = (tileFlag | 0x1);
            }
            else {
                this.game.cells[40] = 0;
                this.game.cells[41] = (tileFlag | rank + 2);
            }
        }
    }
    
    private void setupHighScoreList(final HighScoreTable highScoreTable) {
        // The game board is reset and reused as the list's backdrop, so this must run before
        // updateHighScoreCells writes its cells.
        this.game.reset();
        this.game.effect = 11;
        this.game.rowsLeft = 1;
        this.highScoreScroll = 0;
        this.highScoreCount = highScoreTable.count;
        this.selectedColumn = 0;
        this.updateHighScoreCells();
        for (int i = 0; i < highScoreTable.count; ++i) {
            // Names are shortened with ".." to fit 146 px. The own record's name gets 171 px.
            highScoreTable.records[i].label = truncateText(highScoreTable.records[i].name, 146, this.styles[0], 0);
        }
        if (highScoreTable.count > 0) {
            this.highScoreRowIndex = 1;
            highScoreTable.ownRecord.label = truncateText(highScoreTable.ownRecord.name, 171, this.styles[0], 0);
        }
    }
    
    private void paintNameEntry() {
        this.spriteBank.render(this.screenGraphics, this.game, this.needsRepaint);
        // Before the score has been tested, the panel shows the game's status text instead.
        if (!this.enteringName) {
            this.paintStatusPanel();
            return;
        }
        if (!this.nameConfirmed) {
            this.panelBackground.drawPanel(this.screenGraphics, 1, 51, 318, this.styles[0].lineHeight * 5 + 18);
            this.styles[0].color = -16777216;
            this.renderer.drawText(this.screenGraphics, this.styles[0], FreeFallCanvas.newRecordMessage, 160, 60, 318, 240, 0, 65536, false);
            // promptShift moves the prompt left of the field by a per-language number of pixels.
            // English uses 12.
            int promptShift = 0;
            switch (FreeFallCanvas.language) {
                case 0: {
                    promptShift = 12;
                    break;
                }
                case 1: {
                    promptShift = 15;
                    break;
                }
                case 2: {
                    promptShift = 15;
                    break;
                }
                case 3: {
                    promptShift = 19;
                    break;
                }
                case 4: {
                    promptShift = 10;
                    break;
                }
                case 5: {
                    promptShift = 7;
                    break;
                }
            }
            this.renderer.drawText(this.screenGraphics, this.styles[0], FreeFallCanvas.nameEntryPrompt, this.nameEntryField.x - promptShift, this.nameEntryField.y - this.styles[0].lineHeight, 0);
            this.nameEntryField.paint(this.screenGraphics);
        }
    }
    
    private boolean handleNameEntryKey(int keyCode) {
        int key = keyCode;
        if (keyCode == 606 && !this.enteringName) {
            key = -24;
        }
        // Until a name is being typed, or once it has been confirmed, only OK matters, and only
        // its first use does anything.
        if (!this.enteringName || this.nameConfirmed) {
            switch (key) {
                case -24:
                case -1: {
                    if (!this.enteringName) {
                        // addScore is first called with false. A non-null result opens the name
                        // field; null deletes the saved game and returns to the main menu.
                        this.pendingScore = HighScoreTable.createRecord(this.game);
						if (this.highScoreTable.addScore(this.pendingScore, false) != null) {
                            this.enteringName = true;
                            this.nameEntryField.focused = true;
                            this.needsRepaint = true;
                            break;
                        }
                        GameScreen.deleteRecord(this.savedGameKey);
                        this.setState(0, false);
                        break;
                    }
                    break;
                }
            }
            return true;
        }
        // A -3 result with OK accepts the typed name. OK with any other result shows the length
        // error, dialog 13, whose OK returns to the field.
        if (this.nameEntryField.handleKey(key) == -3) {
            if (key == -24 || key == -1) {
                this.nameConfirmed = true;
                this.pendingScore.name = this.nameEntryField.text;
                this.newRecordText = this.highScoreTable.addScore(this.pendingScore, true);
                this.needsRepaint = true;
                this.showDialog(14, this.newRecordText);
            }
        }
        else if (key == -24 || key == -1) {
            this.showDialog(13, FreeFallCanvas.nameLengthError);
        }
        return true;
    }
    
    private boolean handlePauseMenuKey(int key) {
        if (key == 606) {
            key = -24;
        }
        final int result = this.pauseMenu.onKey(key);
        if (result == -3) {
            return true;
        }
        if (result != -4 && result != -5) {
        	
            switch (key) {
            
                case -24:
                case -1: {
                	
                	 // Resume saves the options first, so volume changes made here are kept.
                	 switch (this.pauseMenu.getSelectedId()) {  
                     case 0: 
                     {

                    	 this.saveRecord("FreeFallOptions");
                       
                    	 resumeGame();
                    	 FreeFallCanvas.volumeRowOnly = false;
                         return false;
                         
                     }
                     case 3:
                     {
                    	 
                    	 this.saveRecord("FreeFallOptions");
                         this.setState(0, false);
                         FreeFallCanvas.volumeRowOnly = false;
                         return true;
                     }
                     
                     case 4:
                     {
                    	 FreeFallCanvas.volumeRowOnly = false;
                    	 this.showDialog(1, null);
                    	 return true;
                     }
                     
                    
                     default:
                     {
                         return true;
                     }
                  }
                }
                // Back reloads the stored options, undoing volume changes, puts the reloaded
                // volume into the row and resumes.
                case -3:
                case -2: {
                    this.loadRecord("FreeFallOptions");
                    if (SoundCanvas.soundsLoaded) {
                        this.pauseMenu.itemOptionIndex[this.pauseMenu.indexOfId(1)] = SoundCanvas.volume;
                    }
                    this.resumeGame();
                    FreeFallCanvas.volumeRowOnly = true;
                    return false;
                }
            }
        }else {
	        // Changes on the volume row take effect at once.
	        SoundCanvas.volume = this.pauseMenu.itemOptionIndex[this.pauseMenu.indexOfId(1)];
	    }
        return true;
    }
    
    /**
     * The title goes 14 px above textTop, and the body panel 10 px below it.
     */
    private void paintHelpText() {
        this.screenGraphics.setColor(0xD51E32);
        this.screenGraphics.fillRect(0, 0, 320, 240);
        this.styles[0].color = -1;
        this.renderer.drawTextCentered(this.screenGraphics, this.styles[0], this.currentHelpTitle, 160, this.textTop - 14, 50331648);
        this.textPanel.drawAt(this.screenGraphics, 3, this.textTop + 10);
    }
    
    /**
     * An about screen (18) leads back to the main menu and a help text (17) back to the help
     * topics. The panel may use a key first and report -3.
     */
    private boolean handleTextPanelKey(int key) {
        if (key == 606) {
            key = -24;
        }
        if (this.textPanel.handleAction(key) == -3) {
            return true;
        }
        switch (key) {
            case -24:
            case -3:
            case -1: {
                if (GameScreen.currentState == 18) {
                    this.setState(0, false);
                    return true;
                }
                this.setState(16, false);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private boolean handleHelpTopicKey(int key) {
        if (key == 606) {
            key = -24;
        }
        if (this.currentMenu.onKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -3:
            case -2: {
                this.setState(0, false);
                return true;
            }
            case -24:
            case -1: {
                switch (this.currentMenu.getSelectedId()) {
                    case 0: {
                        // The tutorial is a game started with tutorialMode set. writeState
                        // refuses to save it, and state 4 skips loading the stored game.
                        this.game.paused = false;
                        this.game.tutorialMode = true;
                        this.game.tutorialStep = 0;
                        this.game.redrawBoard = true;
                        this.game.reset();
                        this.setState(4, false);
                        
                        break;
                    }
                    case 1: {
                        // Rules, tips and controls share state 17. They differ only in the title
                        // and text set before entering it.
                        this.currentHelpTitle = MenuStrings.rulesTitles[FreeFallCanvas.language];
                        this.currentHelpText = MenuStrings.rulesTexts[FreeFallCanvas.language];
                        this.setState(17, false);
                        break;
                    }
                    case 2: {
                        this.currentHelpTitle = MenuStrings.tipsTitles[FreeFallCanvas.language];
                        this.currentHelpText = MenuStrings.tipsTexts[FreeFallCanvas.language];
                        this.setState(17, false);
                        break;
                    }
                    case 3: {
                        this.currentHelpTitle = MenuStrings.controlsTitles[FreeFallCanvas.language];
                        this.currentHelpText = MenuStrings.controlsTexts[FreeFallCanvas.language];
                        this.setState(17, false);
                        break;
                    }
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * In state 22 currentMenu is the language menu built on entry, so keys reach it first. Back
     * returns to the main menu.
     */
    private boolean handleOperatorLogoKey(final int key) {
        if (this.currentMenu.onKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -3:
            case -2: {
                this.setState(0, false);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private boolean handleLanguageChoiceKey(int key) {
        if (this.currentMenu.onKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -24:
            case -1: {
                // Each branch sets the same group for its language: the language index, help rows,
                // score headers, texts, default player name, soft-key captions, label images and
                // their widths. It then opens the sound question unless soundPromptMode is 2, else
                // the pause menu with autoResume, else the main menu.
                switch (this.currentMenu.getSelectedId()) {
                    case 1: {
                        FreeFallCanvas.language = 1;
                        FreeFallCanvas.helpTopics = FreeFallCanvas.helpTopicsFrench;
                        ScoreRecord.columnHeaders = FreeFallCanvas.scoreHeadersFrench;
                        FreeFallCanvas.newRecordMessage = "Nouveau record !";
                        FreeFallCanvas.gameTitleLabel = "Ce jeu";
                        FreeFallCanvas.nameEntryPrompt = "Nom : (4-6 caract.)";
                        FreeFallCanvas.nameLengthError = "Le nom doit contenir entre 4 et 6 caractères.";
                        HighScoreTable.defaultPlayerName = "Joueur";
                        this.okLabel = "OK";
                        this.backLabel = "RETOUR";
                        this.exitLabel = "SORTIE";
                        this.yesLabel = "OUI";
                        this.noLabel = "NON";
                        this.cancelLabel = "ANNUL.";
                        this.pauseLabel = "PAUSE";
                        this.resumeLabel = "Reprendre";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        // Label images come from per-language resources. If a load fails, the
                        // images not yet replaced stay as they were.
                        try {
                            this.spriteBank.awesomeImage = Image.createImage("/efigsp/awesomeFR.png");
                            this.highscoreImage = Image.createImage("/efigsp/highscoreFR.png");
                            this.spriteBank.levelLabel = Image.createImage("/efigsp/levelFR.png");
                            this.spriteBank.linesLabel = Image.createImage("/efigsp/rowsFR.png");
                            this.spriteBank.scoreLabel = Image.createImage("/efigsp/scoreFR.png");
                            this.spriteBank.progressBar = Image.createImage("/efigsp/chainsFR.png");
                            this.spriteBank.chainLabel = Image.createImage("/efigsp/chainLabelFR.png");
                            this.pausedImage = Image.createImage("/efigsp/pausedFR.png");
                            System.gc();
                        }
                        catch (IOException io) {
                            io.printStackTrace();
                        }
                        // Label widths are stored on SpriteBank together with the images just
                        // loaded.
                        SpriteBank.linesLabelWidth = 28;
						SpriteBank.scoreLabelWidth = 24;
						SpriteBank.levelLabelWidth = 29;
                        // Asks about sound unless the player chose not to be asked again (soundPromptMode
                        // 2).
                        if (SoundCanvas.soundsLoaded && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.autoResume) {
                            createPauseMenu();
                            this.setState(5, false);
                            break;
                        }
                        this.setState(0, false);
                        break;
                    }
                    case 0: {
                        FreeFallCanvas.language = 0;
                        FreeFallCanvas.helpTopics = FreeFallCanvas.helpTopicsEnglish;
                        ScoreRecord.columnHeaders = FreeFallCanvas.scoreHeadersEnglish;
                        FreeFallCanvas.newRecordMessage = "You have a new record!";
                        FreeFallCanvas.gameTitleLabel = "This Game";
                        FreeFallCanvas.nameEntryPrompt = "Name: (4-6 chars)";
                        FreeFallCanvas.nameLengthError = "Name needs to be between 4-6 characters in length.";
                        HighScoreTable.defaultPlayerName = "Player";
                        this.okLabel = "OK";
                        this.backLabel = "BACK";
                        this.exitLabel = "EXIT";
                        this.yesLabel = "YES";
                        this.noLabel = "NO";
                        this.cancelLabel = "CANCEL";
                        this.pauseLabel = "PAUSE";
                        this.resumeLabel = "RESUME";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        // Back to the English label images and widths after another language.
                        try {
                            // English reloads the images that execute loaded, replacing those of
                            // any language chosen before.
                            this.spriteBank.awesomeImage = ImageLoader.loadImage(1, 0);
                            this.highscoreImage = ImageLoader.loadImage(1, 3);
                            this.spriteBank.levelLabel = ImageLoader.loadImage(1, 4);
                            this.spriteBank.linesLabel = ImageLoader.loadImage(1, 5);
                            this.spriteBank.scoreLabel = ImageLoader.loadImage(1, 6);
                            this.spriteBank.progressBar = ImageLoader.loadImage(1, 2);
                            this.spriteBank.chainLabel = ImageLoader.loadImage(1, 1);
                            this.pausedImage = ImageLoader.loadImage(1, 8);
                        }
                        catch (IOException io) {
                            io.printStackTrace();
                        }
                        SpriteBank.linesLabelWidth = 24;
                        SpriteBank.scoreLabelWidth = 28;
                        SpriteBank.levelLabelWidth = 29;
                        if (SoundCanvas.soundsLoaded && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.autoResume) {
                            createPauseMenu();
                            this.setState(5, false);
                            break;
                        }
                        this.setState(0, false);
                        break;
                    }
                    case 2: {
                        FreeFallCanvas.language = 2;
                        FreeFallCanvas.helpTopics = FreeFallCanvas.helpTopicsItalian;
                        ScoreRecord.columnHeaders = FreeFallCanvas.scoreHeadersItalian;
                        FreeFallCanvas.newRecordMessage = "Hai un nuovo record!";
                        FreeFallCanvas.gameTitleLabel = "Partita";
                        FreeFallCanvas.nameEntryPrompt = "Nome: (4-6 lettere)";
                        FreeFallCanvas.nameLengthError = "Il nome deve essere lungo da 4 a 6 caratteri.";
                        HighScoreTable.defaultPlayerName = "Giocatore";
                        this.okLabel = "OK";
                        this.backLabel = "TORNA";
                        this.exitLabel = "ESCI";
                        this.yesLabel = "SÌ";
                        this.noLabel = "NO";
                        this.cancelLabel = "ANN.";
                        this.pauseLabel = "PAUSA";
                        this.resumeLabel = "Recupero";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        try {
                            this.spriteBank.awesomeImage = Image.createImage("/efigsp/awesomeIT.png");
                            this.highscoreImage = Image.createImage("/efigsp/highscoreIT.png");
                            this.spriteBank.levelLabel = Image.createImage("/efigsp/levelIT.png");
                            this.spriteBank.linesLabel = Image.createImage("/efigsp/rowsIT.png");
                            this.spriteBank.scoreLabel = Image.createImage("/efigsp/scoreIT.png");
                            this.spriteBank.progressBar = Image.createImage("/efigsp/chainsIT.png");
                            this.spriteBank.chainLabel = Image.createImage("/efigsp/chainLabelIT.png");
                            this.pausedImage = Image.createImage("/efigsp/pausedIT.png");
                            System.gc();
                        }
                        catch (IOException io) {
                            io.printStackTrace();
                        }
                        SpriteBank.linesLabelWidth = 28;
						SpriteBank.scoreLabelWidth = 24;
						SpriteBank.levelLabelWidth = 29;
                        if (SoundCanvas.soundsLoaded && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.autoResume) {
                            createPauseMenu();
                            this.setState(5, false);
                            break;
                        }
                        this.setState(0, false);
                        break;
                    }
                    case 3: {
                        FreeFallCanvas.language = 3;
                        FreeFallCanvas.helpTopics = FreeFallCanvas.helpTopicsGerman;
                        ScoreRecord.columnHeaders = FreeFallCanvas.scoreHeadersGerman;
                        FreeFallCanvas.newRecordMessage = "Neuer Rekord!";
                        FreeFallCanvas.gameTitleLabel = "Akt. Spiel";
                        FreeFallCanvas.nameEntryPrompt = "Name: (4-6 Zeichen)";
                        FreeFallCanvas.nameLengthError = "Name muss zwischen 4 und 6 Zeichen lang sein.";
                        HighScoreTable.defaultPlayerName = "Spieler";
                        this.okLabel = "OK";
                        this.backLabel = "ZURÜCK";
                        this.exitLabel = "ENDE";
                        this.yesLabel = "JA";
                        this.noLabel = "NEIN";
                        this.cancelLabel = "ABBR.";
                        this.pauseLabel = "PAUSE";
                        this.resumeLabel = "Fortsetzen";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        try {
                            this.spriteBank.awesomeImage = Image.createImage("/efigsp/awesomeDE.png");
                            this.highscoreImage = Image.createImage("/efigsp/highscoreDE.png");
                            this.spriteBank.levelLabel = Image.createImage("/efigsp/levelDE.png");
                            this.spriteBank.linesLabel = Image.createImage("/efigsp/rowsDE.png");
                            this.spriteBank.scoreLabel = Image.createImage("/efigsp/scoreDE.png");
                            this.spriteBank.progressBar = Image.createImage("/efigsp/chainsDE.png");
                            this.spriteBank.chainLabel = Image.createImage("/efigsp/chainLabelDE.png");
                            this.pausedImage = Image.createImage("/efigsp/pausedDE.png");
                            System.gc();
                        }
                        catch (IOException io) {
                            io.printStackTrace();
                        }
                        SpriteBank.linesLabelWidth = 28;
						SpriteBank.scoreLabelWidth = 24;
						SpriteBank.levelLabelWidth = 29;
                        if (SoundCanvas.soundsLoaded && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.autoResume) {
                            createPauseMenu();
                            this.setState(5, false);
                            break;
                        }
                        this.setState(0, false);
                        break;
                    }
                    case 4: {
                        FreeFallCanvas.language = 4;
                        FreeFallCanvas.helpTopics = FreeFallCanvas.helpTopicsSpanish;
                        ScoreRecord.columnHeaders = FreeFallCanvas.scoreHeadersSpanish;
                        FreeFallCanvas.newRecordMessage = "¡Tienes un récord nuevo!";
                        FreeFallCanvas.gameTitleLabel = "Partida";
                        FreeFallCanvas.nameEntryPrompt = "Nombre: (4-6 let.)";
                        FreeFallCanvas.nameLengthError = "El nombre debe tener entre 4 y 6 letras.";
                        HighScoreTable.defaultPlayerName = "Jugador";
                        this.okLabel = "OK";
                        this.backLabel = "ATRÁS";
                        this.exitLabel = "SALIR";
                        this.yesLabel = "SÍ";
                        this.noLabel = "NO";
                        this.cancelLabel = "ANULAR";
                        this.pauseLabel = "PAUSA";
                        this.resumeLabel = "Retomar";
                        this.detailsLabel = "DETAILSES";
                        this.clearLabel = "CLEARES";
                        try {
                            this.spriteBank.awesomeImage = Image.createImage("/efigsp/awesomeES.png");
                            this.highscoreImage = Image.createImage("/efigsp/highscoreES.png");
                            this.spriteBank.levelLabel = Image.createImage("/efigsp/levelES.png");
                            this.spriteBank.linesLabel = Image.createImage("/efigsp/rowsES.png");
                            this.spriteBank.scoreLabel = Image.createImage("/efigsp/scoreES.png");
                            this.spriteBank.progressBar = Image.createImage("/efigsp/chainsES.png");
                            this.spriteBank.chainLabel = Image.createImage("/efigsp/chainLabelES.png");
                            this.pausedImage = Image.createImage("/efigsp/pausedES.png");
                            System.gc();
                        }
                        catch (IOException io) {
                            io.printStackTrace();
                        }
                        SpriteBank.linesLabelWidth = 28;
						SpriteBank.scoreLabelWidth = 24;
						SpriteBank.levelLabelWidth = 29;
                        if (SoundCanvas.soundsLoaded && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.autoResume) {
                            createPauseMenu();
                            this.setState(5, false);
                            break;
                        }
                        this.setState(0, false);
                        break;
                    }
                    case 5: {
                        FreeFallCanvas.language = 5;
                        FreeFallCanvas.helpTopics = FreeFallCanvas.helpTopicsPortuguese;
                        ScoreRecord.columnHeaders = FreeFallCanvas.scoreHeadersPortuguese;
                        FreeFallCanvas.newRecordMessage = "Tens um novo recorde!";
                        FreeFallCanvas.gameTitleLabel = "Este Jogo";
                        FreeFallCanvas.nameEntryPrompt = "Nome: (4-6 car.)";
                        FreeFallCanvas.nameLengthError = "O nome tem de ter entre 4 a 6 caracteres.";
                        HighScoreTable.defaultPlayerName = "Jogador";
                        this.okLabel = "OK";
                        this.backLabel = "VOLTAR";
                        this.exitLabel = "SAIR";
                        this.yesLabel = "SIM";
                        this.noLabel = "NÃO";
                        this.cancelLabel = "CANCE.";
                        this.pauseLabel = "PAUSA";
                        this.resumeLabel = "Continuar";
                        this.detailsLabel = "DETAILSDE";
                        this.clearLabel = "CLEARDE";
                        try {
                        	this.spriteBank.awesomeImage = Image.createImage("/efigsp/awesomePO.png");
                            this.highscoreImage = Image.createImage("/efigsp/highscorePO.png");
                            this.spriteBank.levelLabel = Image.createImage("/efigsp/levelPO.png");
                            this.spriteBank.linesLabel = Image.createImage("/efigsp/rowsPO.png");
                            this.spriteBank.scoreLabel = Image.createImage("/efigsp/scorePO.png");
                            this.spriteBank.progressBar = Image.createImage("/efigsp/chainsPO.png");
                            this.spriteBank.chainLabel = Image.createImage("/efigsp/chainLabelPO.png");
                            this.pausedImage = Image.createImage("/efigsp/pausedPO.png");
                            System.gc();
                        }
                        catch (Exception io) {
							System.out.println("error---"+io);
                        	io.printStackTrace();
						}
                        SpriteBank.linesLabelWidth = 28;
						SpriteBank.scoreLabelWidth = 24;
                        
                        // Portuguese is the only language with a 45-px level label.
                        SpriteBank.levelLabelWidth = 45;
                        if (SoundCanvas.soundsLoaded && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.autoResume) {
                            createPauseMenu();
                            this.setState(5, false);
                            break;
                        }
                        this.setState(0, false);
                        break;
                    }
                }
                // After any branch, the pause menu is rebuilt in the new language and the options
                // are read again, so its volume row shows the stored volume.
                this.createPauseMenu();
                this.loadRecord("FreeFallOptions");
                if (SoundCanvas.soundsLoaded) {
                    this.pauseMenu.itemOptionIndex[this.pauseMenu.indexOfId(1)] = SoundCanvas.volume;
                }
                // With autoResume the pause menu is not adjustable. The volume row flag is raised
                // only when no sound question is pending, that is soundPromptMode 2.
                if (this.autoResume) {
                    MenuScreen.adjustable = false;
                    if (this.soundPromptMode == 2) {
                        FreeFallCanvas.volumeRowOnly = true;
                    }
                    
                }
                return true;
            }
            case -2:
            case -3: {
                this.showDialog(1, null);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * messagePanel sits inside the dialog panel, textPanel fills 314x188 from (3,15) for help and
     * about, and infoPanel holds tutorial messages. Each starts with the placeholder label "0".
     */
    private void createPanels() {
        (this.messagePanel = new ChoiceItem("0", this.styles[0], this.renderer, 85, 95, 150, 50, false)).textColor = -16777216;
        this.messagePanel.centerArrows = true;
        this.messagePanel.rightSrcY = 3;
        (this.textPanel = new ChoiceItem("0", this.styles[0], this.renderer, 3, 15, 314, 188, false)).textColor = -1;
        this.textPanel.centerArrows = true;
        this.textPanel.arrowColor = -1;
        this.textPanel.leftSrcY = 3;
        (this.infoPanel = new ChoiceItem("0", this.styles[0], this.renderer, 10, 42, 300, 240, false)).textColor = -16777216;
    }
    
    /**
     * Rows are Resume (id 0), volume (id 1) when sounds are loaded, Main Menu (id 3) and Exit (id
     * 4). Without sounds that makes 3 rows with ids 0, 3 and 4; with sounds it makes 4 rows.
     */
    private void createPauseMenu() {
        int rowCount = 3;
        if (SoundCanvas.soundsLoaded) {
            ++rowCount;
        }
        final int[] ids = new int[rowCount];
        final String[][] labels = new String[rowCount][];
        int row = 0;
        ids[row] = 0;
        switch (FreeFallCanvas.language) {
            case 0: {
                labels[row++] = FreeFallCanvas.resumeLabelEnglish;
                break;
            }
            case 1: {
                labels[row++] = FreeFallCanvas.resumeLabelFrench;
                break;
            }
            case 2: {
                labels[row++] = FreeFallCanvas.resumeLabelItalian;
                break;
            }
            case 3: {
                labels[row++] = FreeFallCanvas.resumeLabelGerman;
                break;
            }
            case 4: {
                labels[row++] = FreeFallCanvas.resumeLabelSpanish;
                break;
            }
            case 5: {
                labels[row++] = FreeFallCanvas.resumeLabelPortuguese;
                break;
            }
        }
        if (SoundCanvas.soundsLoaded) {
            ids[row] = 1;
            switch (FreeFallCanvas.language) {
                case 0: {
                    labels[row] = FreeFallCanvas.soundLabelsEnglish;
                    break;
                }
                case 1: {
                    labels[row] = FreeFallCanvas.soundLabelsFrench;
                    break;
                }
                case 2: {
                    labels[row] = FreeFallCanvas.soundLabelsItalian;
                    break;
                }
                case 3: {
                    labels[row] = FreeFallCanvas.soundLabelsGerman;
                    break;
                }
                case 4: {
                    labels[row] = FreeFallCanvas.soundLabelsSpanish;
                    break;
                }
                case 5: {
                    labels[row] = FreeFallCanvas.soundLabelsPortuguese;
                    break;
                }
            }
            ++row;
        }
        ids[row] = 3;
        switch (FreeFallCanvas.language) {
            case 0: {
                labels[row++] = FreeFallCanvas.menuLabelEnglish;
                ids[row] = 4;
                labels[row] = FreeFallCanvas.exitLabelEnglish;
                break;
            }
            case 1: {
                labels[row++] = FreeFallCanvas.menuLabelFrench;
                ids[row] = 4;
                labels[row] = FreeFallCanvas.exitLabelFrench;
                break;
            }
            case 2: {
                labels[row++] = FreeFallCanvas.menuLabelItalian;
                ids[row] = 4;
                labels[row] = FreeFallCanvas.exitLabelItalian;
                break;
            }
            case 3: {
                labels[row++] = FreeFallCanvas.menuLabelGerman;
                ids[row] = 4;
                labels[row] = FreeFallCanvas.exitLabelGerman;
                break;
            }
            case 4: {
                labels[row++] = FreeFallCanvas.menuLabelSpanish;
                ids[row] = 4;
                labels[row] = FreeFallCanvas.exitLabelSpanish;
                break;
            }
            case 5: {
                labels[row++] = FreeFallCanvas.menuLabelPortuguese;
                ids[row] = 4;
                labels[row] = FreeFallCanvas.exitLabelPortuguese;
                break;
            }
        }

        FreeFallCanvas.keepAllColumns = true;
        // Placed at y 75, below the 17-px paused label drawn at y 53.
        this.pauseMenu = new MenuScreen(labels, ids, this.styles[0], this.renderer, 104, 75, 112, 56, true, 0, -1, -7237231, -1);
        this.pauseMenu.setHighlight(true, -59854);
        this.pauseMenu.setPadding(4); 
        this.pauseMenu.arrowColor = -16777216;
        this.pauseMenu.arrowInset = 10;
        MenuScreen.adjustable = false;
        FreeFallCanvas.volumeRowOnly = false;
    }
    
    /**
     * Panel height follows the font: a 12-px line height gives 12 * 5 + 18 = 78 px.
     */
    private void paintStatusPanel() {
        this.panelBackground.drawPanel(this.screenGraphics, 1, 51, 318, this.styles[0].lineHeight * 5 + 18);
        this.styles[0].color = -16777216;
        this.renderer.drawText(this.screenGraphics, this.styles[0], this.game.getStatusText(), 160, 60, 318, 240, 0, 65536, false);
    }
    
    /**
     * Height is the text height plus 18, at least 54. A 20-px text gives 54; a 50-px text gives
     * 68.
     */
    private void paintMessagePanel() {
        if (this.game.message != null) {
            this.infoPanel.setLabel(this.game.message);
            int height;
            if ((height = this.infoPanel.getTextHeight() + 18) < 54) {
                height = 54;
            }
            this.spriteBank.markDirty(1, 33, 318, height);
            // The 35-px background strips at both sides are redrawn at full height before the
            // panel is drawn over them.
            drawSprite(this.screenGraphics, this.spriteBank.backgroundImage, 0, 0, 35, 213, 0, 0, 0, 20);
            drawSprite(this.screenGraphics, this.spriteBank.backgroundImage, 285, 0, 35, 213, 0, 285, 0, 20);
            this.panelBackground.drawPanel(this.screenGraphics, 1, 33, 318, height);
            this.infoPanel.drawItem(this.screenGraphics);
        }
    }
    
    /**
     * Adds the status panel while game.state is 3 and finishCounter is above 0, and the tutorial
     * message while tutorialMode is set and a message exists.
     */
    private void paintGame() {
        this.spriteBank.render(this.screenGraphics, this.game, this.needsRepaint);
        if (this.game.state == 3 && this.game.finishCounter > 0) {
            this.paintStatusPanel();
        }
        if (this.game.tutorialMode && this.game.message != null) {
            this.paintMessagePanel();
        }
    }
    
    /**
     * The 70-px paused label at x 125 is centered on x 160.
     */
    private void paintPauseMenu() {
        this.spriteBank.drawBackground(this.screenGraphics);
        drawSprite(this.screenGraphics, this.pausedImage, 0, 0, 70, 17, 0, 125, 53, 20);
        this.pauseMenu.drawItems(this.screenGraphics);
    }
    
    private void paintSoftKeys() {
        // Nothing is drawn until execute has created the fonts.
        if (this.styles != null && this.styles[0] != null) {
            this.styles[0].color = -16777216;
            // In the pause state, the left key is hidden while selection index 1 is highlighted.
            if (this.leftSoftKey != -1 && (GameScreen.currentState != 5 || MenuScreen.selectedIndex != 1)) {
                drawSprite(this.screenGraphics, this.buttonImage, 0, 0, 70, 22, 0, 0, 218, 0);
                this.renderer.drawText(this.screenGraphics, this.styles[0], softKeyLabel(this.leftSoftKey), 35, 222, 16842752);
            }
            if (this.rightSoftKey != -1) {
                // Right key 6 is drawn as an icon, with no caption.
                if (this.rightSoftKey == 6) {
                    drawSprite(this.screenGraphics, this.pauseButtonImage, 0, 0, 15, 13, 0, 305, 227, 0);
                    return;
                }
                // Captions are centered on the 70-px buttons: x 35 for the left button at 0, x 285
                // for the right button at 250.
                drawSprite(this.screenGraphics, this.buttonImage, 0, 0, 70, 22, 0, 250, 218, 0);
                this.renderer.drawText(this.screenGraphics, this.styles[0], softKeyLabel(this.rightSoftKey), 285, 222, 16842752);
            }
        }
    }
    
    /**
     * Codes 0 to 9 use the per-language instance fields. Codes 15 to 24 are fixed captions for the
     * language menu. Any other code gives a single space.
     */
    private String softKeyLabel(final int softKey) {
        switch (softKey) {
            case 2: {
                return this.exitLabel;
            }
            case 1: {
                return this.backLabel;
            }
            case 0: {
                return this.okLabel;
            }
            case 3: {
                return this.yesLabel;
            }
            case 4: {
                return this.noLabel;
            }
            case 6: {
                return this.pauseLabel;
            }
            case 7: {
                return this.resumeLabel;
            }
            case 5: {
                return this.cancelLabel;
            }
            case 8: {
                return this.detailsLabel;
            }
            case 9: {
                return this.clearLabel;
            }
            case 15: {
                return "OK";
            }
            case 16:
            case 17:
            case 18:
            case 19: {
                return "OK";
            }
            case 20: {
                return "SORTIE";
            }
            case 21: {
                return "ESCI";
            }
            case 22: {
                return "ENDE";
            }
            case 23: {
                return "SALIR";
            }
            case 24: {
                return "SAIR";
            }
            default: {
                return " ";
            }
        }
    }
    
    // shortens a string so it fits into the given pixel width, appending ".."
    private static String truncateText(final String str, int pixels, final BitmapFont font, final int flags) {
        // Example with a 146-px limit and ".." 6 px wide: the budget becomes 140, characters are
        // copied while the running width plus the next character stays below 140, and ".." is
        // appended. A string that already fits is returned unchanged.
        if (font.measure(str, flags) > pixels) {
            final int ellipsisWidth = font.measure("..", flags);
            int width = 0;
            int index = 0;
            pixels -= ellipsisWidth;
            final StringBuffer buffer = new StringBuffer(10);
            while (true) {
                final int charWidth = font.measureChar(str.charAt(index), flags);
                if (width + charWidth >= pixels) {
                    break;
                }
                buffer.append(str.charAt(index++));
                width += charWidth;
            }
            return buffer.append("..").toString();
        }
        return str;
    }
    
    /**
     * Wakes a parked loop thread before quitting the MIDlet through FreeFall.quit.
     */
    public final void onShutdown() {
        synchronized (this.threadLock) {
            try {
                this.threadLock.notifyAll();
            }
            catch (Exception ex) {
            }
        }
        ((FreeFall) this.midlet).quit();
    }

    /**
     * From state 20 this goes on to the intro. From the language menu it opens the pause menu when
     * a saved game exists and autoResume is set, else the main menu. Other states stay where they
     * are.
     */
    private void returnToMainMenu() {
        if (GameScreen.currentState == 20) {
            this.setState(3, false);
        }
        else if (GameScreen.recordExists(this.savedGameKey) && this.autoResume && GameScreen.currentState == 19) {
            this.setState(5, false);
        }
        else if (GameScreen.currentState == 19) {
            this.setState(0, false);
        }
    }
    
    /**
     * Defaults are volume 0, no auto resume, difficulty 0 and the sound prompt unanswered. Only
     * the high scores record is read here.
     */
    private void loadSettings() {
        SoundCanvas.volume = 0;
        this.autoResume = false;
        this.difficultyLevel = 0;
        this.soundPromptMode = 0;
        this.loadRecord("FFHighScores");
    }
    
    /**
     * Options field order must match readState: int volume, boolean autoResume, int difficulty,
     * byte soundPromptMode.
     */
    public final boolean writeState(final String name, final DataOutputStream out) throws Exception {
        if ("FreeFallOptions".equals(name)) {
            out.writeInt(SoundCanvas.volume);
            out.writeBoolean(this.autoResume);
            out.writeInt(this.difficultyLevel);
            out.writeByte(this.soundPromptMode);
            return true;
        }
        if (this.savedGameKey.equals(name)) {
            // The saved game is refused with false during a paused or tutorial game and while the
            // high score list is shown.
            if (this.game.paused || this.game.tutorialMode || GameScreen.currentState == 9) {
                return false;
            }
            this.game.saveState(out);
            return true;
        }
        else {
            if ("FFHighScores".equals(name)) {
                this.highScoreTable.saveTo(out);
                return true;
            }
            return false;
        }
    }
    
    /**
     * Reads the options in the order writeState writes them. Any change to one side must be made
     * to the other, or every later field shifts.
     */
    public final boolean readState(final String name, final DataInputStream in) throws Exception {
        if ("FreeFallOptions".equals(name)) {
            SoundCanvas.volume = in.readInt();
            this.autoResume = in.readBoolean();
            this.difficultyLevel = in.readInt();
            this.soundPromptMode = in.readByte();
            return true;
        }
        if (this.savedGameKey.equals(name)) {
            this.game.loadState(in);
            return true;
        }
        if ("FFHighScores".equals(name)) {
            this.highScoreTable.loadFrom(in);
            return true;
        }
        return false;
    }
    
    public final void hideNotify() {
        // Acts only once per hide and only while playing in state 4.
        if (!GameScreen.hidden && GameScreen.currentState == 4) {
            GameScreen.hidden = true;
            // With the loop running, requestPause hands the save to the loop thread, and this
            // waits while saveRequested is set, at most 4 rounds of a yield plus a 50 ms sleep.
            // Without the loop, the game is saved directly here.
            if (this.gameThreadRunning) {
                this.requestPause();
                for (int n = 0; this.saveRequested && n++ < 4; Thread.yield(), GameScreen.sleepQuietly(50)) {}
            }
            else {
                this.saveRecord(this.savedGameKey);
            }
        }
        super.hideNotify();
    }
    
    public final void showNotify() {
        this.needsRepaint = true;
        if (GameScreen.hidden) {
            // Always true at this point; it keeps the value across super.showNotify.
            final boolean hidden = GameScreen.hidden;
            super.showNotify();
            // States 3, 20 and 2 are animated by the loop, so it is restarted for them.
            if (GameScreen.currentState == 3) {
                this.startGameThread(100);
            }
            else if (GameScreen.currentState == 20) {
                this.startGameThread(100);
            }
            else if (GameScreen.currentState == 2) {
                this.startGameThread(100);
            }
            if (hidden && GameScreen.currentState == 0) {
                this.playSound(9, 1);
            }
        }
    }
    
    /**
     * Starts the loop with period periodMillis, or wakes the existing thread. It keeps notifying until that
     * thread has actually left its wait.
     */
    private void startGameThread(final int periodMillis) {
        // Every call resets the frame period, so all the states that call it with 100 run at 10
        // frames a second.
        FreeFallCanvas.frameMillis = periodMillis;
        // With periodMillis = 100 this is 1000 / 100 = 10.
        FreeFallCanvas.framesPerSecond = 1000 / FreeFallCanvas.frameMillis;
        this.threadStopped = false;
        this.skipWait = true;
        if (this.gameThread == null) {
            this.gameThread = this.startThread(4);
        }
        else {
            // Busy loop: notifyAll repeats until the parked thread has passed its wait and set
            // gameThreadRunning.
            while (!this.gameThreadRunning) {
                synchronized (this.threadLock) {
                    this.threadLock.notifyAll();
                }
            }
        }
    }
    
    /**
     * Acts only in state 4. saveRequested makes the loop write the game, resumingFromPause lets
     * state 4 keep the game on resume, and clearing gameActive stops updates.
     */
    public final void requestPause() {
        if (GameScreen.currentState == 4) {
            this.saveRequested = true;
            FreeFallCanvas.resumingFromPause = true;
            this.gameActive = false;
            this.setState(5, false);
        }
    }
    
    /**
     * Acts only in the pause state while visible. resumingFromPause is still set, so state 4 keeps
     * the game in memory.
     */
    private void resumeGame() {
        if (GameScreen.currentState == 5 && !GameScreen.hidden) {
            this.saveRequested = false;
            this.setState(4, false);
        }
    }
    
    /**
     * Returns whether the frame loop should go on. A hidden screen always stops it.
     */
    private boolean tickGame() {
        if (GameScreen.hidden) {
        	return false; 
        }
        switch (GameScreen.currentState) {
            case 20: {
                // Post-increment: the tick that sees 17 returns false and leaves animFrame at 18.
                // paintSplashImage needs a value above 17 to move on.
                if (this.animFrame++ == 17) { 
                    return false; 
                }
                return true;
            }
            case 2: {
                // The loader starts once, after the splash has been shown long enough.
                if (this.splashScreen.shownLongEnough && this.loaderThread == null) {
                    this.loaderThread = this.startThread(3);
                }
                return true;
            }
            case 3: {
                // Same count as state 20. At the end, the loading that waits in execute is
                // released.
                if (this.animFrame++ == 17) {
                    synchronized (this.loadingLock) {
                        this.loadingLock.notify();
                    }
                    return false;
                }
                return true;
            }
            case 4: {
                // Updates run only while gameActive; once it is cleared, the loop ends on this
                // tick.
                if (this.gameActive) {
                    this.game.update();
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Static helper that forwards its arguments unchanged to SoundCanvas.drawRegion.
     */
    public static void drawSprite(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        SoundCanvas.drawRegion(graphics, image, srcX, srcY, width, height, transform, x, y, anchor);
    }
    
    static {
    	
    	int[] sizes;
		// Default used until the constructor reads the profile.
		midpVersion = 1;
		
		// False here, so the MIDP 2 operator entry opens the URL without dialog 18.
		FreeFallCanvas.hasOperatorLink = false; 
		
		FreeFallCanvas.anyKeyPromptEnabled = false;
		FreeFallCanvas.highScoreScreenShown = false;
		FreeFallCanvas.splashImage = null;
		FreeFallCanvas.operatorLogoImage = null;
		sizes = new int[] { 50, 75, 100, 111, 125, 142, 166, 200, 250 };
		frameMillis = 100;
		framesPerSecond = 1000 / FreeFallCanvas.frameMillis;
		FreeFallCanvas.resumingFromPause = false;
		// Starting stages indexed by difficultyLevel 0 to 2.
		startStageByDifficulty = new int[] { 0, 3, 7 };
		// English help rows, used until a language is chosen.
		helpTopics = new String[][] { { "Tutorial" }, { "Rules" }, { "Tips" }, { "Controls" } };
    }
}
