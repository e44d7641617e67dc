/*
 * Drives the high-score screen, state 9, through GameDriver. It samples screen pixels for the
 * empty-table message, fills the canvas's table directly with six records, and checks column
 * paging and row scrolling through canvas fields. It ends by round-tripping the table through
 * saveRecord and loadRecord.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The high-score screen says so when the table is empty, pages its seven columns, scrolls
 * its rows, and the table survives the game's own save and load of "FFHighScores".
 */
public class HighScoresTest
{
    @Test
    public void tablePagesColumnsScrollsRowsAndIsKept() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu();
        GameDriver.choose(3);
        GameDriver.waitState(9);
        assertEquals(0, canvas.highScoreCount);
        assertTrue("'No High Scores Recorded' drawn in white across the middle",
                hasWhite(GameDriver.screen(95, SpriteBank.cellPositions[62][1] + 5, 130, 13)));
        GameDriver.key(-7);
        GameDriver.waitState(0);

        HighScoreTable table = canvas.highScoreTable;
        for (int i = 0; i < 6; i++)
        {
            ScoreRecord r = new ScoreRecord();
            r.name = "Name" + i;
            // Totals 0 to 500 are stored highest first, so row i holds Name(5 - i), as checked at
            // the end.
            r.scores[0] = 100 * i;
            assertNotNull(table.addScore(r, true));
        }
        GameDriver.choose(3);
        GameDriver.waitState(9);
        assertEquals(6, canvas.highScoreCount);
        // Key -4 raises the column by one up to 6; the seventh press leaves it at 6 without
        // wrapping.
        for (int column = 1; column <= 7; column++)
        {
            GameDriver.key(-4);
            assertEquals(Math.min(column, 6), canvas.selectedColumn);
        }
        GameDriver.key(-3);
        assertEquals(5, canvas.selectedColumn);

        // The low five bits of board cell 71 give the top shown row: 2 for rank 1, then 3 for rank
        // 2 after one scroll.
        assertEquals("rank 1 in the top row", 2, canvas.game.cells[71] & 0x1f);
        GameDriver.key(-2);
        assertEquals(1, canvas.highScoreScroll);
        assertEquals("rank 2 in the top row", 3, canvas.game.cells[71] & 0x1f);
        GameDriver.key(-2);
        GameDriver.key(-2);
        assertEquals("6 rows: the last page starts at row 3", 2, canvas.highScoreScroll);
        GameDriver.key(-1);
        assertEquals(1, canvas.highScoreScroll);
        GameDriver.key(-7);
        GameDriver.waitState(0);

        // Both calls report success with true; the table is replaced in between, so the rows must
        // come from the store.
        assertTrue(canvas.saveRecord("FFHighScores"));
        canvas.highScoreTable = new HighScoreTable();
        assertTrue(canvas.loadRecord("FFHighScores"));
        assertEquals(6, canvas.highScoreTable.count);
        for (int i = 0; i < 6; i++)
        {
            assertEquals("Name" + (5 - i), canvas.highScoreTable.records[i].name);
            assertEquals(100 * (5 - i), canvas.highScoreTable.records[i].scores[0]);
        }
    }

    /**
     * Looks for a pixel whose three colour bytes are all 0xff, whatever its alpha.
     */
    private static boolean hasWhite(int[] pixels)
    {
        for (int p : pixels)
        {
            if ((p & 0xffffff) == 0xffffff)
            {
                return true;
            }
        }
        return false;
    }
}
