/*
 * Exercises HighScoreTable without the canvas. It covers addScore with and without storing, the
 * ten-row limit and tie order, the own-record columns, a save and load round trip, a truncated
 * load, and createRecord's mapping from game fields.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The high-score rules that game over and the high-score screen rest on, on a table built directly. */
public class HighScoreTableTest
{
    /**
     * Only the name, column 0 (the ranking total) and column 4 are set; the other columns keep
     * ScoreRecord's starting values.
     */
    private static ScoreRecord record(String name, int total, int average)
    {
        ScoreRecord r = new ScoreRecord();
        r.name = name;
        r.scores[0] = total;
        r.scores[4] = average;
        return r;
    }

    @Test
    public void ranksByTotalKeepsTenAndTracksBestPerColumn()
    {
        HighScoreTable table = new HighScoreTable();
        // Ten distinct totals, added out of order, fill the table.
        int[] totals = {500, 900, 100, 700, 300, 1000, 200, 800, 400, 600};
        for (int i = 0; i < totals.length; i++)
        {
            table.addScore(record("p" + i, totals[i], 5000 + i), true);
        }
        // An eleventh record ties at 500: the 100 drops out, and both 500s stay, the new one at
        // index 6.
        ScoreRecord tie = record("tie", 500, 4000);
        table.addScore(tie, true);
        assertEquals(10, table.count);
        int[] expected = {1000, 900, 800, 700, 600, 500, 500, 400, 300, 200};
        for (int i = 0; i < 10; i++)
        {
            assertEquals(expected[i], table.records[i].scores[0]);
        }
        assertSame("an equal total goes after the one already there", tie, table.records[6]);
        // Full, the tenth total is 200: an equal total gives null and 201 does not, so a score
        // must be strictly above the last row. With false the call only probes.
        assertNull("not above the tenth", table.addScore(record("low", 200, 0), false));
        assertNotNull(table.addScore(record("high", 201, 0), false));

        // ownRecord takes its name from the last stored record, the highest column 0 and the
        // lowest column 4: 4000 is below 5000 to 5009.
        assertEquals("last name entered", "tie", table.ownRecord.name);
        assertEquals(1000, table.ownRecord.scores[0]);
        assertEquals("column 4 keeps the lowest", 4000, table.ownRecord.scores[4]);
    }

    @Test
    public void probeChangesNothingAndStoringTwiceReturnsNull()
    {
        HighScoreTable table = new HighScoreTable();
        ScoreRecord first = record("first", 50, 300);
        table.addScore(first, true);
        ScoreRecord r = record("second", 80, 200);

        // A qualifying probe returns non-null but leaves the count, the rows and ownRecord as they
        // were.
        assertNotNull(table.addScore(r, false));
        assertEquals(1, table.count);
        assertSame(first, table.records[0]);
        assertEquals("first", table.ownRecord.name);
        assertEquals(50, table.ownRecord.scores[0]);

        assertNotNull(table.addScore(r, true));
        assertEquals(2, table.count);
        assertSame(r, table.records[0]);
        // The same object stored a second time is refused.
        assertNull("already in the table", table.addScore(r, true));
        assertEquals(2, table.count);
    }

    @Test
    public void loadReplacesTableAndFailedLoadLeavesItEmpty() throws IOException
    {
        HighScoreTable source = new HighScoreTable();
        source.addScore(record("Anna", 300, 150), true);
        source.addScore(record("Bert", 700, 250), true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        source.saveTo(new DataOutputStream(bytes));

        HighScoreTable target = new HighScoreTable();
        // All five old rows are higher, so their absence after loading shows that loadFrom
        // replaces rather than merges.
        for (int i = 0; i < 5; i++)
        {
            target.addScore(record("old" + i, 1000 + i, 0), true);
        }
        target.loadFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, target.count);
        assertNull(target.records[2]);
        assertEquals("Bert", target.records[0].name);
        // After loading, label holds the name too.
        assertEquals("Anna", target.records[1].label);
        assertEquals(300, target.records[1].scores[0]);
        // ownRecord is rebuilt on load: Bert's name and 700, but column 4 is 150, Anna's lower
        // value.
        assertEquals("Bert", target.ownRecord.name);
        assertEquals(700, target.ownRecord.scores[0]);
        assertEquals(150, target.ownRecord.scores[4]);

        ByteArrayOutputStream corrupt = new ByteArrayOutputStream();
        // A lone int of 3 announces records that never follow, so reading throws IOException; the
        // catch shows the count was still reset.
        new DataOutputStream(corrupt).writeInt(3);
        try
        {
            target.loadFrom(new DataInputStream(new ByteArrayInputStream(corrupt.toByteArray())));
            fail("a truncated record fails");
        }
        catch (IOException expected)
        {
            assertEquals("no stale records", 0, target.count);
        }
    }

    @Test
    public void createRecordTakesColumnsFromFinishedGame()
    {
        FallingBlocksGame game = new FallingBlocksGame(null);
        game.totalScore = 12345;
        game.baseStage = 3;
        game.stage = 5;
        game.bestChain = 17;
        game.avgBlocksLeft = 250;
        game.goldCreated = 4;
        game.bestScore = 6000;
        ScoreRecord r = HighScoreTable.createRecord(game);
        assertEquals(HighScoreTable.defaultPlayerName, r.name);
        // Traced: 12345 is copied; 6 fits stage + 1; 17 is bestChain; 2 fits stage - baseStage (5
        // - 3); then 250, 4 and 6000 are copied.
        assertArrayEquals(new int[] {12345, 6, 17, 2, 250, 4, 6000}, r.scores);

        game.stage = 3;
        // With stage equal to baseStage, column 4 becomes 10100 instead of avgBlocksLeft.
        assertEquals("no level won: no average", 10100, HighScoreTable.createRecord(game).scores[4]);
    }
}
