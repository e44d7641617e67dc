/*
 * Static text tables for the menus, the about screen and the help pages. No code runs here, and
 * the only value taken from elsewhere is the operator row, copied from
 * FreeFallCanvas.operatorMenuText when the class is initialized; later assignments to that field
 * do not reach the table. Each menu is an id array plus a row array of equal length, where a row's
 * position ties its label to its id and each row holds six labels in language order. Titles and
 * texts of the about and help pages are flat six-entry arrays read by language alone, while the
 * difficulty labels are one three-entry array per language. Adding a language means a new column
 * in every menu row, a new entry in every flat array and a new difficulty array.
 */
package unnamed;

/**
 * Menu labels and help texts. Every per-language table is indexed by FreeFallCanvas.language:
 * 0 English, 1 French, 2 Italian, 3 German, 4 Spanish, 5 Portuguese.
 */
public final class MenuStrings {

    /**
     * Set by FreeFallCanvas.execute before anything is loaded.
     */
    public static boolean loaded;

    // ===================
    // language menu (states 19, 21 and 22)
    // ===================
    /**
     * One row per language, each named in its own language. The menu is built with keepAllColumns
     * false, so it shows column language; every column holds the same name, so the list reads
     * the same whatever language is active.
     */
    public static final String[][] languageItems = {
        {"English", "English", "English", "English", "English", "English"},
        {"Français", "Français", "Français", "Français", "Français", "Français"},
        {"Italiano", "Italiano", "Italiano", "Italiano", "Italiano", "Italiano"},
        {"Deutsch", "Deutsch", "Deutsch", "Deutsch", "Deutsch", "Deutsch"},
        {"Español", "Español", "Español", "Español", "Español", "Español"},
        {"Português", "Português", "Português", "Português", "Português", "Português"}
    };
    /**
     * Row ids. handleLanguageChoiceKey sets language to the id, and drawFrame picks the exit
     * soft key from it.
     */
    public static final int[] languageIds = {0, 1, 2, 3, 4, 5};

    // ===================
    // main menu (state 0)
    // ===================
    /**
     * Ids read by handleMainMenuKey: 0 new game, 1 continue, 4 options, 3 high scores, 2 help,
     * 5 about, 8 language, 6 exit. Id 1 must be present, since state 0 enables it by indexOf(1).
     */
    public static final int[] mainMenuIds = {0, 1, 4, 3, 2, 5, 8, 6};
    /**
     * Rows parallel to mainMenuIds, each with one label per language.
     */
    public static final String[][] mainMenuItems = {
        {"New Game", "Nouvelle partie", "Nuova partita", "Neues Spiel", "Nueva partida", "Novo Jogo"},
        {"Continue", "Continuer", "Continua", "Fortsetzen", "Continuar", "Continuar"},
        {"Options", "Options", "Opzioni", "Optionen", "Opciones", "Opções"},
        {"High Scores", "Meilleurs scores", "Classifica", "Bestenliste", "Récords", "Recordes"},
        {"Help", "Aide", "Aiuto", "Hilfe", "Ayuda", "Ajuda"},
        {"About", "À propos", "Informazioni", "Info", "Acerca de", "Sobre"},
        {"Language", "Langue", "Lingua", "Sprache", "Idioma", "Idioma"},
        {"Exit", "Quitter", "Esci", "Ende", "Salir", "Sair"}
    };

    /**
     * The main menu with the operator entry (id 9) before exit. Used only when the Operator-Menu
     * property is set, so that property's text labels the row.
     */
    public static final int[] operatorMainMenuIds = {0, 1, 4, 3, 2, 5, 8, 9, 6};
    /**
     * Rows parallel to operatorMainMenuIds. The operator row copies FreeFallCanvas.operatorMenuText, which
     * the canvas constructor reads before execute first touches this class.
     */
    public static final String[][] operatorMainMenuItems = {
        {"New Game", "Nouvelle partie", "Nuova partita", "Neues Spiel", "Nueva partida", "Novo Jogo"},
        {"Continue", "Continuer", "Continua", "Fortsetzen", "Continuar", "Continuar"},
        {"Options", "Options", "Opzioni", "Optionen", "Opciones", "Opções"},
        {"High Scores", "Meilleurs scores", "Classifica", "Bestenliste", "Récords", "Recordes"},
        {"Help", "Aide", "Aiuto", "Hilfe", "Ayuda", "Ajuda"},
        {"About", "À propos", "Informazioni", "Info", "Acerca de", "Sobre"},
        {"Language", "Langue", "Lingua", "Sprache", "Idioma", "Idioma"},
        {
            FreeFallCanvas.operatorMenuText, FreeFallCanvas.operatorMenuText,
            FreeFallCanvas.operatorMenuText, FreeFallCanvas.operatorMenuText,
            FreeFallCanvas.operatorMenuText, FreeFallCanvas.operatorMenuText
        },
        {"Exit", "Quitter", "Esci", "Ende", "Salir", "Sair"}
    };

    // ===================
    // help menu (state 16)
    // ===================
    /**
     * Ids for the four rows of FreeFallCanvas.helpTopics: 0 tutorial, 1 rules, 2 tips, 3 controls.
     */
    public static final int[] helpIds = {0, 1, 2, 3};

    // ===================
    // options menu (state 7)
    // ===================
    /**
     * Despite the name, these are the difficulty row (id 3). The option index becomes
     * difficultyLevel, which starts a new game at stage 0, 3 or 7, so there must be exactly three.
     */
    public static final String[] difficultyValuesEn = {
        "Difficulty: Easy", "Difficulty: Medium", "Difficulty: Hard"
    };
    /**
     * French difficulty labels. The option index picks the entry, so slot 0 must stay the easiest
     * setting, 1 the middle and 2 the hardest, in the same order as difficultyValuesEn. Reordering
     * one language alone would show a label that does not match the level actually chosen. Every
     * difficulty array holds exactly three entries, so an index that is valid in one language is
     * valid in all of them.
     */
    public static final String[] difficultyValuesFr = {
        "Difficulté : facile", "Difficulté : moyen", "Difficulté : difficile"
    };
    /**
     * Italian labels, in the same three-slot order. Each entry is a complete label with its prefix
     * already written in, and nothing here joins a prefix to a value. A translation may therefore
     * change word order or wording freely, as long as each label keeps its slot.
     */
    public static final String[] difficultyValuesIt = {
        "Difficoltà: Facile", "Difficoltà: Media", "Difficoltà: Difficile"
    };
    /**
     * German labels. The width of a label follows from the font: BitmapFont.measure adds each
     * character's advance, plus 1 per character when the bold flag 0x2000000 is set. "Stufe:
     * mittel" has 13 characters, so it measures 13 advances, or 13 pixels more when drawn bold.
     * Each label is a single line with no '\n', so the plain measure and the multi-line measure
     * give the same result.
     */
    public static final String[] difficultyValuesDe = {
        "Stufe: leicht", "Stufe: mittel", "Stufe: schwer"
    };
    /**
     * Spanish labels. Accented letters such as those here must exist in the font that draws them.
     * BitmapFont.indexOf returns -1 for a character the font lacks, and drawGlyphs then moves on
     * by spaceAdvance without drawing anything. measureChar counts the same spaceAdvance, so the
     * layout stays consistent, but the letter shows as a blank.
     */
    public static final String[] difficultyValuesEs = {
        "Dificultad: fácil", "Dificultad: media", "Dificultad: difícil"
    };
    /**
     * Portuguese labels, language 5 and the last of the per-language difficulty arrays. Nothing
     * here gathers the six arrays into one table indexed by language, so a seventh language needs
     * a further three-entry array alongside these, in the same Easy, Medium, Hard order.
     */
    public static final String[] difficultyValuesPt = {
        "Dificuldade: Fácil", "Dificuldade: Média", "Dificuldade: Difícil"
    };

    // ===================
    // about screen (state 18)
    // ===================
    public static final String[] aboutTitles = {
        "About", "À propos", "Informazioni", "Info", "Acerca de", "Sobre"
    };
    /**
     * The about screen appends "\nV: " and the MIDlet version.
     */
    public static final String[] aboutTexts = {
        // English
        "A puzzle game of falling numbered blocks.\n"
        + "Clear groups of blocks of the same color or number.",
        // French
        "Un jeu de réflexion avec des blocs numérotés qui tombent.\n"
        + "Effacez des groupes de blocs de même couleur ou valeur.",
        // Italian
        "Un rompicapo con blocchi numerati che cadono.\n"
        + "Elimina gruppi di blocchi dello stesso colore o numero.",
        // German
        "Ein Puzzlespiel mit fallenden Zahlenblöcken.\n"
        + "Entferne Gruppen von Blöcken mit gleicher Farbe oder Zahl.",
        // Spanish
        "Un juego de puzle con bloques numerados que caen.\n"
        + "Elimina grupos de bloques del mismo color o número.",
        // Portuguese
        "Um jogo de puzzle com blocos numerados que caem.\n"
        + "Elimina grupos de blocos da mesma cor ou número."
    };

    // ===================
    // help texts (state 17)
    // ===================
    public static final String[] rulesTitles = {
        "Rules", "Règles", "Regole", "Regeln", "Normas", "Regras"
    };
    /**
     * Rules page text, one entry per language, matched to rulesTitles by index and keeping the
     * same three paragraphs in the same order. Paragraphs are separated by "\n\n".
     * BitmapFont.measure with multiLine true splits on every '\n', so "A\n\nB" is measured as the
     * lines "A", "" and "B": the empty line measures 0, and the widest real line decides the
     * result. Quotes inside the text are escaped as \" and appear on screen as plain quote marks.
     */
    public static final String[] rulesTexts = {
        // English
        "Adjacent blocks of the same color or the same number form a group. "
        + "Move the cursor onto a group and press OK to clear it: the bigger the group, the more points. "
        + "Groups linked by blocks of matching color or number are cleared together as one chain.\n\n"
        + "New blocks fill a row at the top of the screen, and the row falls when it is full; "
        + "get through all the falling rows to complete a level. "
        + "If the top of the board is blocked when a new row is ready, the level is lost and the game is over. "
        + "After the last row a timer starts, and when the level ends every block left on the board costs points.\n\n"
        + "Special blocks: \"Reverse\" blocks flip the board, \"Scrambler\" blocks shuffle the blocks "
        + "and \"Wild\" blocks link with all adjacent blocks. "
        + "If a group, or linked groups, surround a \"Wild\" block, it becomes a \"Gold\" block; "
        + "clearing it clears every group on the board.",
        // French
        "Les blocs adjacents de même couleur ou de même valeur forment un groupe. "
        + "Placez le curseur sur un groupe et appuyez sur OK pour l'effacer : plus le groupe est grand, plus vous marquez de points. "
        + "Les groupes reliés par des blocs de même couleur ou valeur s'effacent ensemble, en une seule chaîne.\n\n"
        + "De nouveaux blocs remplissent une rangée en haut de l'écran, et la rangée tombe quand elle est pleine ; "
        + "pour finir un niveau, survivez à toutes les rangées qui tombent. "
        + "Si le haut du tableau est bloqué quand une nouvelle rangée est prête, le niveau est perdu et la partie est terminée. "
        + "Après la dernière rangée, un décompte commence, et à la fin du niveau chaque bloc resté sur le tableau vous coûte des points.\n\n"
        + "Blocs spéciaux : les blocs de \"rotation\" font pivoter le tableau, les blocs de \"mélange\" placent les blocs aléatoirement "
        + "et les blocs \"sauvages\" se lient à tous les blocs adjacents. "
        + "Si un groupe, ou des groupes reliés, entourent un bloc \"sauvage\", il devient un bloc \"doré\" ; "
        + "en l'effaçant, vous effacez tous les groupes du tableau.",
        // Italian
        "I blocchi adiacenti dello stesso colore o con lo stesso numero formano un gruppo. "
        + "Sposta il cursore su un gruppo e premi OK per eliminarlo: più grande è il gruppo, più punti ottieni. "
        + "I gruppi uniti da blocchi dello stesso colore o numero vengono eliminati insieme, in un'unica sequenza.\n\n"
        + "I nuovi blocchi riempiono una riga in alto sullo schermo, e la riga cade quando è piena; "
        + "supera tutte le righe che cadono per completare un livello. "
        + "Se la parte alta del tabellone è occupata quando una nuova riga è pronta, perdi il livello e la partita finisce. "
        + "Dopo l'ultima riga parte un conto alla rovescia e, alla fine del livello, ogni blocco rimasto sul tabellone ti costa punti.\n\n"
        + "Blocchi speciali: i blocchi \"invertiti\" ribaltano il tabellone, i blocchi \"caotici\" spostano casualmente gli altri blocchi "
        + "e i blocchi \"matti\" si collegano a tutti i blocchi adiacenti. "
        + "Se un gruppo, o dei gruppi uniti, circondano un blocco \"matto\", questo diventa un blocco d'oro; "
        + "eliminandolo, elimini tutti i gruppi del tabellone.",
        // German
        "Angrenzende Blöcke mit gleicher Farbe oder gleicher Zahl bilden eine Gruppe. "
        + "Bewege den Cursor auf eine Gruppe und drücke OK, um sie zu entfernen: Je größer die Gruppe, desto mehr Punkte. "
        + "Gruppen, die über Blöcke gleicher Farbe oder Zahl verknüpft sind, werden zusammen als eine Kette entfernt.\n\n"
        + "Neue Blöcke füllen oben auf dem Bildschirm eine Reihe, und die Reihe fällt herunter, wenn sie voll ist; "
        + "schaffe alle fallenden Reihen, um ein Level abzuschließen. "
        + "Ist der obere Rand des Spielfelds belegt, wenn eine neue Reihe bereit ist, ist das Level verloren und das Spiel zu Ende. "
        + "Nach der letzten Reihe läuft ein Zeitlimit, und am Ende des Levels kostet jeder verbliebene Block auf dem Spielfeld Punkte.\n\n"
        + "Spezialblöcke: \"Umkehr\"-Blöcke drehen das Spielfeld, \"Stör\"-Blöcke ordnen die Blöcke zufällig an "
        + "und \"wilde\" Blöcke verbinden sich mit allen angrenzenden Blöcken. "
        + "Wird ein \"wilder\" Block von einer Gruppe oder verknüpften Gruppen umgeben, wird er zum \"Gold\"-Block; "
        + "entfernst du ihn, werden alle Gruppen auf dem Spielfeld entfernt.",
        // Spanish
        "Los bloques adyacentes del mismo color o del mismo número forman un grupo. "
        + "Coloca el cursor sobre un grupo y pulsa OK para eliminarlo: cuanto mayor sea el grupo, más puntos recibirás. "
        + "Los grupos unidos por bloques del mismo color o número se eliminan juntos, en una sola cadena.\n\n"
        + "Los bloques nuevos llenan una fila en la parte superior de la pantalla, y la fila cae cuando está completa; "
        + "supera todas las filas que caen para completar un nivel. "
        + "Si la parte superior del tablero está ocupada cuando una fila nueva está lista, pierdes el nivel y la partida termina. "
        + "Tras la última fila empieza una cuenta atrás y, al acabar el nivel, cada bloque que quede en el tablero te resta puntos.\n\n"
        + "Bloques especiales: los de \"cambio\" le dan la vuelta al tablero, los de \"interferencia\" colocan los bloques de manera aleatoria "
        + "y los \"comodines\" se unen a todos los bloques adyacentes. "
        + "Si un grupo, o varios grupos unidos, rodean un bloque comodín, este se convierte en un bloque \"dorado\"; "
        + "al eliminarlo, eliminas todos los grupos del tablero.",
        // Portuguese
        "Os blocos adjacentes da mesma cor ou com o mesmo número formam um grupo. "
        + "Coloca o cursor sobre um grupo e prime OK para o eliminar: quanto maior for o grupo, mais pontos ganhas. "
        + "Os grupos unidos por blocos da mesma cor ou número são eliminados juntos, numa única sequência.\n\n"
        + "Os blocos novos enchem uma fila no topo do ecrã, e a fila cai quando fica completa; "
        + "supera todas as filas que caem para completares um nível. "
        + "Se o topo do quadro estiver ocupado quando uma nova fila estiver pronta, perdes o nível e o jogo acaba. "
        + "Após a última fila começa uma contagem decrescente e, no fim do nível, cada bloco que fique no quadro custa-te pontos.\n\n"
        + "Blocos especiais: os \"Invertidos\" viram o quadro, os de \"Desorganização\" colocam os blocos aleatoriamente "
        + "e os \"Selvagens\" ligam-se a todos os blocos adjacentes. "
        + "Se um grupo ou grupos unidos rodearem um bloco \"Selvagem\", este torna-se um bloco \"Dourado\"; "
        + "ao eliminá-lo, eliminas todos os grupos do quadro."
    };

    /**
     * Tips page titles by language. The entry at an index belongs with tipsTexts at the same
     * index. Both arrays hold exactly six entries, like rulesTitles and rulesTexts, so every
     * language index from 0 to 5 falls inside them.
     */
    public static final String[] tipsTitles = {
        "Tips", "Astuces", "Consigli", "Tipps", "Consejos", "Dicas"
    };
    /**
     * Eight tips per language, in the same order in every translation and separated by blank
     * lines. The figures quoted (8 and 40 blocks, 1000 and 5000 points) are plain prose, and
     * nothing in this class links them to any scoring code. A change to those rules must be copied
     * by hand into all six entries.
     */
    public static final String[] tipsTexts = {
        // English
        "Each block scores more the farther it lies from the block you select, so start a clear at one end of a long group.\n\n"
        + "Every link between groups adds a bonus to the blocks beyond it.\n\n"
        + "Clearing more than 8 blocks at once earns a chain bonus, up to 1000 points for more than 40 blocks.\n\n"
        + "Watch the next row building up at the top of the screen, and keep the top of the board clear.\n\n"
        + "In later levels new blocks arrive faster and there are more rows to get through.\n\n"
        + "Clear the whole board to complete the level at once and earn 1000 points for every row still to come, plus 5000 points.\n\n"
        + "Blocks left at the end of a level cost points, special blocks most of all.\n\n"
        + "A higher difficulty in Options starts the game at a later level.",
        // French
        "Plus un bloc est éloigné du bloc choisi, plus il rapporte de points : commencez donc un long groupe par une extrémité.\n\n"
        + "Chaque lien entre groupes ajoute un bonus aux blocs qui suivent.\n\n"
        + "Effacer plus de 8 blocs d'un coup rapporte un bonus de chaîne, jusqu'à 1000 points pour plus de 40 blocs.\n\n"
        + "Surveillez la rangée qui se forme en haut de l'écran et gardez le haut du tableau dégagé.\n\n"
        + "Dans les niveaux suivants, les nouveaux blocs arrivent plus vite et il y a plus de rangées à passer.\n\n"
        + "Effacez tout le tableau pour finir le niveau aussitôt et gagner 1000 points par rangée encore à venir, plus 5000 points.\n\n"
        + "Les blocs restants à la fin d'un niveau coûtent des points, surtout les blocs spéciaux.\n\n"
        + "Une difficulté plus élevée dans les Options fait commencer la partie à un niveau plus avancé.",
        // Italian
        "Più un blocco è lontano dal blocco scelto, più punti vale: inizia a eliminare un gruppo lungo da un'estremità.\n\n"
        + "Ogni collegamento tra gruppi aggiunge un bonus ai blocchi successivi.\n\n"
        + "Eliminare più di 8 blocchi in una volta dà un bonus sequenza, fino a 1000 punti per più di 40 blocchi.\n\n"
        + "Tieni d'occhio la riga che si forma in alto sullo schermo e mantieni libera la parte alta del tabellone.\n\n"
        + "Nei livelli successivi i nuovi blocchi arrivano più in fretta e ci sono più righe da superare.\n\n"
        + "Elimina tutti i blocchi del tabellone per completare subito il livello e ottenere 1000 punti per ogni riga ancora da cadere, più 5000 punti.\n\n"
        + "I blocchi rimasti alla fine di un livello costano punti, soprattutto quelli speciali.\n\n"
        + "Una difficoltà più alta nelle Opzioni fa iniziare la partita da un livello più avanzato.",
        // German
        "Je weiter ein Block vom gewählten Block entfernt ist, desto mehr Punkte bringt er: Beginne eine lange Gruppe also an einem Ende.\n\n"
        + "Jede Verknüpfung zwischen Gruppen gibt den folgenden Blöcken einen Bonus.\n\n"
        + "Entfernst du mehr als 8 Blöcke auf einmal, erhältst du einen Kettenbonus, bis zu 1000 Punkte für mehr als 40 Blöcke.\n\n"
        + "Behalte die Reihe im Auge, die sich oben auf dem Bildschirm aufbaut, und halte den oberen Rand des Spielfelds frei.\n\n"
        + "In späteren Levels kommen neue Blöcke schneller, und es gibt mehr Reihen zu schaffen.\n\n"
        + "Leere das ganze Spielfeld, um das Level sofort abzuschließen und 1000 Punkte für jede noch ausstehende Reihe plus 5000 Punkte zu erhalten.\n\n"
        + "Blöcke, die am Ende eines Levels übrig sind, kosten Punkte, Spezialblöcke am meisten.\n\n"
        + "Ein höherer Schwierigkeitsgrad in den Optionen lässt das Spiel in einem späteren Level beginnen.",
        // Spanish
        "Cuanto más lejos esté un bloque del bloque elegido, más puntos vale: empieza a eliminar un grupo largo por un extremo.\n\n"
        + "Cada unión entre grupos añade un bonus a los bloques que vienen detrás.\n\n"
        + "Eliminar más de 8 bloques de una vez da un bonus de cadena, de hasta 1000 puntos por más de 40 bloques.\n\n"
        + "Vigila la fila que se forma en la parte superior de la pantalla y mantén libre la parte superior del tablero.\n\n"
        + "En los niveles posteriores, los bloques nuevos llegan más rápido y hay más filas que superar.\n\n"
        + "Elimina todos los bloques del tablero para completar el nivel al instante y ganar 1000 puntos por cada fila que aún no ha caído, más 5000 puntos.\n\n"
        + "Los bloques que quedan al final de un nivel restan puntos, sobre todo los especiales.\n\n"
        + "Una dificultad mayor en Opciones hace que la partida empiece en un nivel más avanzado.",
        // Portuguese
        "Quanto mais longe um bloco estiver do bloco escolhido, mais pontos vale: começa a eliminar um grupo comprido por uma das pontas.\n\n"
        + "Cada ligação entre grupos dá um bónus aos blocos seguintes.\n\n"
        + "Eliminar mais de 8 blocos de uma vez dá um bónus de sequência, até 1000 pontos por mais de 40 blocos.\n\n"
        + "Vigia a fila que se forma no topo do ecrã e mantém o topo do quadro livre.\n\n"
        + "Nos níveis seguintes, os blocos novos chegam mais depressa e há mais filas para superar.\n\n"
        + "Elimina todos os blocos do quadro para completares o nível de imediato e ganhares 1000 pontos por cada fila que ainda falta cair, mais 5000 pontos.\n\n"
        + "Os blocos que restam no fim de um nível custam pontos, sobretudo os especiais.\n\n"
        + "Uma dificuldade mais alta nas Opções faz o jogo começar num nível mais avançado."
    };

    /**
     * Titles for the controls page. Of the four helpIds, rules, tips and controls each have a
     * title and text pair in this class, while the tutorial (id 0) has none here. In every
     * language, controlsTexts below keeps the menu keys as its last paragraph, after the in-game
     * and tutorial keys.
     */
    public static final String[] controlsTitles = {
        "Controls", "Commandes", "Comandi", "Steuerung", "Controles", "Controlos"
    };
    /**
     * Matches SoundCanvas.mapKeyCode and FallingBlocksGame.handleKey.
     */
    public static final String[] controlsTexts = {
        // English
        "2, 4, 6, 8 or arrow keys: move the cursor. The cursor wraps around from one edge of the board to the other.\n\n"
        + "5 or OK: clear the group or special block under the cursor, continue after a level ends, "
        + "or skip the count of blocks left at the end of a level.\n\n"
        + "Right soft key: pause menu.\n\n"
        + "In the tutorial, the right soft key returns to the Help menu.\n\n"
        + "In menus: 2 and 8 move, 4 and 6 change a setting, 5 or OK selects, and the right soft key goes back.",
        // French
        "2, 4, 6, 8 ou touches directionnelles : déplacer le curseur. Le curseur passe d'un bord du tableau à l'autre.\n\n"
        + "5 ou OK : effacer le groupe ou le bloc spécial sous le curseur, continuer après la fin d'un niveau "
        + "ou passer le décompte des blocs restants à la fin d'un niveau.\n\n"
        + "Touche programmable droite : menu pause.\n\n"
        + "Dans le tutoriel, la touche programmable droite ramène au menu Aide.\n\n"
        + "Dans les menus : 2 et 8 pour se déplacer, 4 et 6 pour modifier un réglage, 5 ou OK pour valider, "
        + "touche programmable droite pour revenir.",
        // Italian
        "2, 4, 6, 8 o tasti direzionali: sposta il cursore. Il cursore passa da un bordo all'altro del tabellone.\n\n"
        + "5 o OK: elimina il gruppo o il blocco speciale sotto il cursore, continua dopo la fine di un livello "
        + "o salta il conteggio dei blocchi rimasti alla fine di un livello.\n\n"
        + "Tasto funzione destro: menu di pausa.\n\n"
        + "Nel tutorial, il tasto funzione destro riporta al menu Aiuto.\n\n"
        + "Nei menu: 2 e 8 per spostarti, 4 e 6 per cambiare un'impostazione, 5 o OK per confermare, "
        + "tasto funzione destro per tornare indietro.",
        // German
        "2, 4, 6, 8 oder Richtungstasten: Cursor bewegen. Der Cursor springt vom einen Rand des Spielfelds zum anderen.\n\n"
        + "5 oder OK: Gruppe oder Spezialblock unter dem Cursor entfernen, nach dem Ende eines Levels weiterspielen "
        + "oder das Zählen der übrigen Blöcke am Ende eines Levels überspringen.\n\n"
        + "Rechter Softkey: Pausenmenü.\n\n"
        + "Im Tutorial führt der rechte Softkey zurück zum Hilfemenü.\n\n"
        + "In Menüs: 2 und 8 zum Auswählen, 4 und 6 zum Ändern einer Einstellung, 5 oder OK zum Bestätigen, "
        + "rechter Softkey zum Zurückgehen.",
        // Spanish
        "2, 4, 6, 8 o teclas de dirección: mover el cursor. El cursor pasa de un borde del tablero al otro.\n\n"
        + "5 u OK: eliminar el grupo o el bloque especial bajo el cursor, seguir al terminar un nivel "
        + "o saltar el recuento de bloques restantes al final de un nivel.\n\n"
        + "Tecla de función derecha: menú de pausa.\n\n"
        + "En el tutorial, la tecla de función derecha vuelve al menú Ayuda.\n\n"
        + "En los menús: 2 y 8 para moverte, 4 y 6 para cambiar un ajuste, 5 u OK para aceptar "
        + "y la tecla de función derecha para volver.",
        // Portuguese
        "2, 4, 6, 8 ou teclas de direcção: mover o cursor. O cursor passa de um lado do quadro para o outro.\n\n"
        + "5 ou OK: eliminar o grupo ou bloco especial sob o cursor, continuar depois do fim de um nível "
        + "ou saltar a contagem dos blocos restantes no fim de um nível.\n\n"
        + "Tecla de função direita: menu de pausa.\n\n"
        + "No tutorial, a tecla de função direita volta ao menu Ajuda.\n\n"
        + "Nos menus: 2 e 8 para mover, 4 e 6 para mudar uma opção, 5 ou OK para confirmar "
        + "e a tecla de função direita para voltar."
    };
}
