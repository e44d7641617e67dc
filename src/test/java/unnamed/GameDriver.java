package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless mode (one per test JVM, as the
 * game keeps its state in statics), presses keys and waits for what they cause.
 */
public final class GameDriver
{
    public static FreeFallCanvas canvas;

    /**
     * Starts the MIDlet with FreeFall.jad plus the given descriptor lines, and waits for the
     * language menu.
     */
    public static FreeFallCanvas start(String... extraProperties) throws Exception
    {
        // The extra lines are appended after the file's text, so FreeFall.jad must end with a
        // newline.
        File jad = File.createTempFile("game", ".jad");
        try (FileWriter out = new FileWriter(jad))
        {
            out.write(new String(java.nio.file.Files.readAllBytes(new File("FreeFall.jad").toPath())));
            for (String line : extraProperties)
            {
                out.write(line + "\n");
            }
        }
        // Record stores live in memory, so each test JVM starts without saved data. The device is
        // 320 by 240.
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "320", "240", "--propertiesjad", jad.getPath(), "uno.FreeFall"}));
        // A daemon thread lets the test JVM exit while the emulator still runs.
        host.setDaemon(true);
        host.start();
        waitFor("MIDlet shown", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof FreeFallCanvas);
        canvas = (FreeFallCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        // State 19 is the language menu.
        waitState(19);
        // The key thread sets state 19 before it builds the language menu.
        waitFor("language menu built", () -> canvas.queueHead == canvas.queueTail && keyThreadIdle());
        return canvas;
    }

    /** Chooses English on the language menu, answers the first-run questions, waits for the main menu. */
    public static void toMainMenu() throws Exception
    {
        // -5 chooses the selected row; toMainMenu(int) selects the language first.
        key(-5);
        while (GameScreen.currentState != 0)
        {
            waitFor("a question or the main menu", () -> canvas.dialogType != -1 || GameScreen.currentState == 0);
            if (canvas.dialogType != -1)
            {
                int dialog = canvas.dialogType;
                // Every first-run question is answered with -6, the left soft key.
                key(-6);
                // Waits for the type to change, since another question may follow at once.
                waitFor("dialog " + dialog + " answered", () -> canvas.dialogType != dialog);
            }
        }
    }

    /** Chooses the language with the given id (0 En .. 5 Pt) on the language menu, then as toMainMenu(). */
    public static void toMainMenu(int language) throws Exception
    {
        select(language);
        toMainMenu();
    }

    /** Starts a new game from the main menu and waits until its level is dealt and shown. */
    public static FallingBlocksGame newGame() throws Exception
    {
        choose(0);
        waitState(4);
        FallingBlocksGame game = canvas.game;
        waitFor("level start shown", () -> game.state == 4 && game.effect == -1);
        return game;
    }

    /** Moves the current menu's selection to the row with the given id and chooses it. */
    public static void choose(int id) throws Exception
    {
        choose(canvas.currentMenu, id);
    }

    /** Moves the given menu's selection (e.g. canvas.pauseMenu, the pause menu) to the id and chooses it. */
    public static void choose(MenuScreen menu, int id) throws Exception
    {
        select(menu, id);
        key(-5);
    }

    /** Moves the current menu's selection, down or up, to the row with the given id. */
    public static void select(int id) throws Exception
    {
        select(canvas.currentMenu, id);
    }

    public static void select(MenuScreen menu, int id) throws Exception
    {
        int row = menu.indexOfId(id);
        // selectedIndex is static and shared by all menus. More than 20 presses means the row is
        // never reached.
        for (int presses = 0; MenuScreen.selectedIndex != row; presses++)
        {
            if (presses > 20)
            {
                throw new AssertionError("menu row " + row + " not reachable");
            }
            // -1 moves the selection up and -2 moves it down.
            key(row < MenuScreen.selectedIndex ? -1 : -2);
        }
    }

    /** Record 1 of the named record store, or null when the store does not exist. */
    public static java.io.DataInputStream record(String name) throws Exception
    {
        if (!GameScreen.recordExists(name))
        {
            return null;
        }
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
        // Only record 1 is read, and its bytes are taken before the store is closed.
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
    }

    /** Reads a field the game keeps private. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name)
    {
        try
        {
            // getDeclaredField sees only fields declared by owner's own class, not inherited ones.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The pixels of a screen area, read from the off-screen buffer the game draws on. */
    public static int[] screen(int x, int y, int w, int h) throws Exception
    {
        // The buffer is a private field of the emulator's GameCanvas. Pixels come back row by row,
        // w per row.
        java.lang.reflect.Field f = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        int[] rgb = new int[w * h];
        ((javax.microedition.lcdui.Image) f.get(canvas)).getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    /** Presses a device key and waits until the game has handled it. */
    public static void key(int keyCode) throws Exception
    {
        canvas.keyPressed(keyCode);
        // Done once the key queue is empty and the key thread is back waiting.
        waitFor("key " + keyCode + " handled", () -> canvas.queueHead == canvas.queueTail && keyThreadIdle());
    }

    /** True while the key thread waits for the next key, i.e. has finished the last one. */
    static boolean keyThreadIdle()
    {
        return threadWaitingIn("processQueue");
    }

    /** True while the thread running the given game method waits on a lock inside it. */
    static boolean threadWaitingIn(String method)
    {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
        {
            StackTraceElement[] stack = e.getValue();
            for (int i = 0; i < stack.length; i++)
            {
                if (stack[i].getMethodName().equals(method))
                {
                    // The method must be within the top four frames, so the thread waits in it and
                    // not deeper down. The first thread found with that method decides.
                    return i <= 3 && e.getKey().getState() == Thread.State.WAITING;
                }
            }
        }
        return false;
    }

    /**
     * Stops the game's frame loop, runs the edit on the engine while no frame runs, then starts
     * the loop again (keys are still handled meanwhile).
     */
    public static void whileStopped(Runnable edit) throws Exception
    {
        // Clearing gameActive ends the frame loop, whose thread then waits in onTask.
        canvas.gameActive = false;
        waitFor("frame loop stopped", () -> threadWaitingIn("onTask"));
        edit.run();
        canvas.gameActive = true;
        // The loop is restarted through the private startGameThread.
        java.lang.reflect.Method start = FreeFallCanvas.class.getDeclaredMethod("startGameThread", int.class);
        start.setAccessible(true);
        start.invoke(canvas, 100);
    }

    /** Number of occupied cells on the board of the running game. */
    public static int blocks()
    {
        int n = 0;
        for (int cell : canvas.game.cells)
        {
            // Any non-zero cell counts, state bits included.
            n += cell != 0 ? 1 : 0;
        }
        return n;
    }

    public static void waitState(int state) throws Exception
    {
        waitFor("state " + state, () -> GameScreen.currentState == state);
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception
    {
        // Polls every 20 ms for up to 20 seconds. The failure names the screen state at that
        // moment.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameScreen.currentState + ")");
            }
            Thread.sleep(20);
        }
    }
}
