package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The ten best games, ranked by total score (column 0) best first, and ownRecord, which keeps the
 * best value ever stored in each column plus the last name entered. FreeFallCanvas keeps the
 * table in the "FFHighScores" record.
 */
public final class HighScoreTable {

    /** Name of a new record. The language menu replaces it. */
    public static String defaultPlayerName = "Player";

    public int count;

    public ScoreRecord[] records = new ScoreRecord[10];

    public ScoreRecord ownRecord;

    public HighScoreTable() {
        reset();
    }

    private void reset() {
        for (int i = 0; i < records.length; i++) {
            records[i] = null;
        }

        count = 0;
        ownRecord = new ScoreRecord();
        ownRecord.name = defaultPlayerName;
        ownRecord.label = ownRecord.name;
        // Lower is better for the average blocks remaining, so it starts at the "--" value.
        ownRecord.scores[4] = 10100;
    }

    /**
     * Builds the record of a finished game. The columns follow the game over summary, and levels
     * are shown one-based.
     */
    public static ScoreRecord createRecord(FallingBlocksGame g) {
        ScoreRecord r = new ScoreRecord();
        r.name = defaultPlayerName;
        r.label = r.name;
        r.scores[0] = g.totalScore;
        r.scores[1] = g.stage + 1;
        r.scores[2] = g.bestChain;
        r.scores[3] = g.stage - g.baseStage;
        // No level was won, so there is no average to show.
        r.scores[4] = g.stage == g.baseStage ? 10100 : g.avgBlocksLeft;
        r.scores[5] = g.goldCreated;
        r.scores[6] = g.bestScore;
        return r;
    }

    /**
     * With store false this only checks whether r would enter the table. With store true, r itself
     * is inserted after any equal total scores, the eleventh entry drops out and ownRecord takes
     * r's name and any better column values. Returns a message, or null when r does not enter or
     * is already in the table.
     */
    public String addScore(ScoreRecord r, boolean store) {
        // Offering the same object twice returns null, so a stored record is never inserted again.
        for (int i = 0; i < count; i++) {
            if (records[i] == r) {
                return null;
            }
        }

        int pos = 0;

        // Using >= puts r after every equal total, so records already in the table keep their
        // rank.
        while (pos < count && records[pos].scores[0] >= r.scores[0]) {
            pos++;
        }

        // pos reaches 10 only when the table is full and r beats none of the entries.
        if (pos >= records.length) {
            return null;
        }

        if (store) {
            // Once the table is full, count stays at 10 and the shift below overwrites the last
            // entry, which drops out.
            if (count < records.length) {
                count++;
            }

            // The shift runs from the end so that no entry is overwritten before it has moved.
            for (int i = count - 1; i > pos; i--) {
                records[i] = records[i - 1];
            }

            records[pos] = r;
            ownRecord.name = r.name;

            for (int c = 0; c < r.scores.length; c++) {
                int v = r.scores[c];

                // Column 4 is lower-is-better, so it alone keeps the smaller value.
                if (c == 4 ? v < ownRecord.scores[c] : v > ownRecord.scores[c]) {
                    ownRecord.scores[c] = v;
                }
            }
        }

        // This is returned for store false too, so it tells callers that r would enter the table.
        return FreeFallCanvas.newRecordMessage;
    }

    /** Writes count, each record as name and seven ints, then ownRecord the same way. */
    public void saveTo(DataOutputStream out) throws IOException {
        out.writeInt(count);

        for (int i = 0; i < count; i++) {
            writeRecord(out, records[i]);
        }

        writeRecord(out, ownRecord);
    }

    /** Reads what saveTo wrote. The table is emptied first, so a failed read leaves no stale data. */
    public void loadFrom(DataInputStream in) throws IOException {
        reset();
        int n = in.readInt();

        // records has ten slots, so n must not exceed 10.
        for (int i = 0; i < n; i++) {
            ScoreRecord r = readRecord(in);
            records[count] = r;
            count++;
        }

        ownRecord = readRecord(in);
    }

    private static void writeRecord(DataOutputStream out, ScoreRecord r) throws IOException {
        out.writeUTF(r.name);

        for (int c = 0; c < r.scores.length; c++) {
            out.writeInt(r.scores[c]);
        }
    }

    private static ScoreRecord readRecord(DataInputStream in) throws IOException {
        ScoreRecord r = new ScoreRecord();
        r.name = in.readUTF();
        // label is not saved, so it is rebuilt from the name on load.
        r.label = r.name;

        for (int c = 0; c < r.scores.length; c++) {
            r.scores[c] = in.readInt();
        }

        return r;
    }
}
