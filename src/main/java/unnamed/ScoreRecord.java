package unnamed;

/**
 * One high score entry: a player name and seven values, one per column of the high score screen.
 */
public final class ScoreRecord {

    /** The seven column titles in the current language. The language menu swaps the array. */
    public static String[] columnHeaders = FreeFallCanvas.scoreHeadersEnglish;

    /**
     * The full name; label is only a shortened display copy and can differ from it.
     */
    public String name;

    /** Display copy of name, shortened by FreeFallCanvas to fit its row. */
    public String label;

    /**
     * Column c matches columnHeaders[c]. Column 4 is in hundredths, and 10100 means no value
     * ("--").
     */
    public int[] scores = new int[7];
}
