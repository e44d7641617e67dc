/*
 * Turns key presses into action codes, queues them and handles them on one worker thread, paints
 * frames synchronously, plays sounds on a second thread and saves state in RMS record stores. The
 * constructor starts the worker (task -1), which runs processQueue. keyPressed and other callers
 * add entries with enqueue, and dispatch passes each code to the subclass's handleKey and repaints
 * when that returns true. playSound starts the sound thread (task 2) on first use and afterwards
 * hands it requests through soundLock. shutdown stops both loops by setting stopped and waking
 * their waits.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Base screen that funnels key events through a 16-slot ring queue onto one worker thread, runs a
 * separate sound thread, and serializes painting on screenGraphics.
 */
public abstract class GameScreen extends SoundCanvas implements CommandListener, Runnable
{
    public Graphics screenGraphics = null;
    /**
     * Static so loading code can advance it: loadSounds adds to it, runLoader sets it on failure
     * and showNotify reads it.
     */
    public static int loadProgress;
    public boolean exitPending = false;
    public int screenHeight;
    public int screenWidth;
    public TextMeasurer renderer;
    public int animFrame;
    public int command;
    public BitmapFont[] styles;
    public int loadSteps;
    /**
     * Shared by every instance; the constructor sets it to -1 and setState changes it.
     */
    public static int currentState;
    public int rightSoftKey = -1;
    public int leftSoftKey = -1;
    private int initialState = -2;
    private boolean active = true;
    /**
     * queueHead and queueTail count entries taken and added so far. The slot is the count masked
     * with 15, so entry 17 reuses slot 1.
     */
    public int queueHead = 0;
    public int queueTail;
    public Object queueLock;
    public int[] keyQueue;
    public int[] argQueue;
    /**
     * -2 means the last started thread has already read its task; startThread waits for this
     * value.
     */
    public int startTask = -2;
    public Thread soundThread;	// used for the MIDI thread.
    public Thread loaderThread = null;
    public boolean stopped = false;
    public Object soundLock;						// synchronizes sound requests between callers and the sound thread.
    private Object startLock = new Object();	// handshake between startThread() and the started thread's run().
    private int wakeFlag = 0;					// 1 when a new sound request is pending for the sound thread, else 0.
    public int stepCount = 1;
    public int pendingSound;
    /**
     * True while repaintNow is drawing; dispatch and the -98 path wait on it before handling
     * input.
     */
    public boolean painting = false;
    public static boolean hidden = false;
    public static int lastKeyCode = 0;

    public GameScreen(MIDlet midlet)
    {
        try
        {
            // If the player cannot be built, the failure is ignored and the game runs without
            // music.
            new MidiPlayer(SoundCanvas.soundFiles, SoundCanvas.soundFileSizes);
        }
        catch (Exception e)
        {
        }
        super.midlet = midlet;
        queueTail = 0;
        queueLock = new Object();
        keyQueue = new int[16];
        argQueue = new int[16];
        // processQueue never uses soundLock, so the worker does not need it to exist yet.
        startThread(-1);
        soundLock = new Object();
        screenWidth = getWidth();
        screenHeight = getHeight();
        currentState = -1;
        new Initializer();
        animFrame = 1;
        // Lets code that only knows HudIcons, such as ChoiceItem, reach playSound.
        HudIcons.current = this;
    }

    public final void setState(int state, boolean flag)
    {
        // The old state is left before currentState changes, so leaveState sees the previous value
        // both in its argument and in currentState.
        leaveState(currentState);
        currentState = state;
        onStateChanged(currentState);
    }

    public abstract void onStateChanged(int state);

    public abstract void leaveState(int state);

    public final void applySoftKeys(int left, int right)
    {
        rightSoftKey = right;
        leftSoftKey = left;
    }

    public final void commandAction(Command command, Displayable displayable) {}

    public final void keyPressed(int keyCode)
    {
        // The raw device code is recorded before mapping, even for keys that map to -99 and are
        // then dropped by enqueue.
        lastKeyCode = keyCode;
        try
        {
            enqueue(SoundCanvas.mapKeyCode(keyCode), 0);
        }
        catch (Throwable e)
        {
            ;
        }
    }

    public final void processQueue()
    {
        queueHead = 0;
        while (!stopped)
        {
            try
            {
                while (!stopped)
                {
                    boolean hasKey;
                    synchronized (queueLock)
                    {
                        // Waits only when the queue is empty. hasKey is checked again afterwards
                        // because shutdown's notify also ends the wait without adding anything.
                        if (queueHead == queueTail)
                        {
                            try
                            {
                                queueLock.wait();
                            }
                            catch (InterruptedException e)
                            {
                                ;
                            }
                        }

                        hasKey = queueHead < queueTail;
                    }

                    if (hasKey)
                    {
                        int key;
                        // The -4 argument is read before queueHead advances, since both arrays
                        // share the slot index; command then stays set for dispatch.
                        if ((key = keyQueue[queueHead & 15]) == -4)
                        {
                            command = argQueue[queueHead & 15];
                        }

                        ++queueHead;
                        if (key != -99)
                        {
                            dispatch(key);
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                // A failing handler only ends the inner loop, and the outer loop starts it again,
                // so the worker keeps serving the queue until stopped.
                ;
            }
        }
    }

    public final void enqueue(int keyCode, int arg) {
      if(keyCode == -99) return;
      
      synchronized(this.queueLock) {
        // put the key into the queue.
        this.keyQueue[this.queueTail & 0xf] = keyCode;
        this.argQueue[this.queueTail & 0xf] = arg;
        // The tail advances only after both arrays are written inside the lock, so the worker
        // never reads a half-written entry.
        this.queueTail++;
        // Wakes the worker if it is waiting on an empty queue.
        this.queueLock.notify();
      }
    }

    public final void dispatch(int key)
    {
    	int attempts = 0;

        // Waits at most two 300 ms rounds for a paint to finish, so a stuck painting flag delays
        // input by about 600 ms instead of blocking it. screenGraphics must be set before the first
        // entry arrives or this synchronized block fails.
        synchronized (screenGraphics)
        {
            while (painting && attempts++ < 2)
            {
                try
                {
                    if (painting)
                    {
                        screenGraphics.wait(300L);
                    }
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }

        // -4 carries a command in argQueue: 1 runs garbage collection, 3 forces a repaint while
        // shown, and any other value falls through to handleKey(-4).
        if (key == -4)
        {
            if (command == 1)
            {
                System.gc();
                return;
            }

            if (command == 3)
            {
                if (isShown())
                {
                    // Clears painting first so that repaintNow neither waits nor skips this frame.
                    painting = false;
                    repaintNow();
                }

                return;
            }
        }
        else if (key == -98)
        {
            // Unlike the bounded wait above, this polls every 50 ms for as long as painting stays
            // set. showNotify is what queues -98.
            while (painting)
            {
                try
                {
                    Thread.sleep(50L);
                }
                catch (InterruptedException e)
                {
                    ;
                }
            }

            repaintNow();
            return;
        }

        // Every other code goes to the subclass, including -5 from runLoader and the action codes
        // from keys; true means the screen changed.
        if (handleKey(key))
        {
            repaintNow();
        }
    }

    public abstract boolean handleKey(int key);

    /**
     * Starts a thread running this object's run() with the given task code and returns only after
     * that thread has copied the code, so startTask cannot be overwritten by a second caller
     * first.
     */
    public final Thread startThread(int task)
    {
        Thread thread;
        synchronized (startLock)
        {
            thread = new Thread(this);
            startTask = task;
            thread.start();

            // wait releases startLock, letting the new thread enter run's block, take the task and
            // reset startTask to -2.
            while (startTask != -2)
            {
                try
                {
                    startLock.wait();
                }
                catch (Exception e)
                {
                    System.out.println("EXCEPTION: m_ThreadStarterLock.wait();");
                }
            }
        }
        return thread;
    }

    public final void run()
    {
        int task;
        synchronized (startLock)
        {
            task = startTask;
            startTask = -2;
            // Wakes the thread blocked in startThread, which may return only after this point.
            startLock.notifyAll();
        }
        switch (task)
        {
            case -1:
                processQueue();
                break;
            // Tasks 0 and 1 do nothing, so that thread ends at once.
            case 0:
                break;
            case 1:
                break;
            case 2:
                runSoundLoop();
                break;
            case 3:
                // One frame is painted before loading starts, then runLoader runs on this same
                // thread.
                repaintNow();
                runLoader();
                break;
            default:
                onTask(task);
        }
    }

    public abstract void onTask(int task);
    
    /**
     * This thread is used for playing MIDI files in background.
     */
    public final void runSoundLoop()
    {
        while (!stopped)
        {
            int sound;
            // Taken and cleared under the lock, so a request is handled once and one made while
            // this one plays is kept for the next turn.
            synchronized (soundLock)
            {
                sound = pendingSound;
                pendingSound = -1;
            }

            // -2 stops playback and -1 means no request. While hidden, a request is taken but not
            // played, so it is dropped rather than kept for later.
            if (sound == -2)
            {
                SoundCanvas.stopSound();
            }
            else if (sound != -1 && !hidden)
            {
                SoundCanvas.playSound(sound);
            }

            synchronized (soundLock)
            {
                // If playSound set wakeFlag after the request was taken, the wait is skipped, so a
                // request made during playback is not missed. Otherwise the thread sleeps until
                // playSound or shutdown notifies.
                if (wakeFlag == 0)
                {
                    try
                    {
                        soundLock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        ;
                    }
                }

                wakeFlag = 0;
            }
        }
    }

    /**
     * Sends a sound request to the sound thread, starting that thread on first use. Ignored if
     * sounds are not loaded, soundId is negative, steps is 0, or volume is not positive.
     */
    public final void playSound(int soundId, int steps)
    {
        if (!SoundCanvas.soundsLoaded)
        {
            return;
        }
        else
        {
            try
            {
                if (soundId < 0)
                {
                    return;
                }
                else
                {
                    if (steps == 0)
                    {
                        return;
                    }

                    if (volume <= 0)
                    {
                        return;
                    }

                    if (soundThread == null)
                    {
                        // On the first request the fields are set before the thread exists, and
                        // its first pass picks them up, so no notify is needed.
                        pendingSound = soundId;
                        stepCount = steps;
                        soundThread = startThread(2);
                    }
                    else
                    {
                        synchronized (soundLock)
                        {
                            pendingSound = soundId;
                            stepCount = steps;
                            wakeFlag = 1;
                            soundLock.notifyAll();
                        }

                        // Gives the sound thread a chance to run soon after the notify.
                        Thread.yield();
                    }

                }
            }
            catch (Throwable e)
            {
                ;
            }
        }
    }

    /**
     * Runs the subclass loader, sets loadProgress to loadSteps only when it throws, then queues -5
     * so the worker thread sees completion.
     */
    public final void runLoader()
    {
        try
        {
            execute();
        }
        catch (Throwable e)
        {
            loadProgress = loadSteps;
        }

        enqueue(-5, 0);
        loaderThread = null;
    }

    public abstract void execute() throws Throwable;

    public final void shutdown(boolean force)
    {
        if (stopped)
        {
            return;
        }
        else
        {
            if (force || exitPending)
            {
                // stopped ends processQueue and runSoundLoop, and the notifies below wake each one
                // from its wait so it sees the change.
                stopped = true;
                synchronized (soundLock)
                {
                    soundLock.notify();
                }

                soundThread = null;
                synchronized (queueLock)
                {
                    queueLock.notify();
                }

                onShutdown();
                return;
            }

            // Without force, the first call only marks an exit as pending; the next call of either
            // kind then shuts down.
            exitPending = true;
        }
    }

    public abstract void onShutdown();

    public static void sleepQuietly(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            ;
        }
    }

    /**
     * Paints synchronously on screenGraphics; if a paint is already running it waits 250 ms once and
     * skips this frame when still busy.
     */
    public final void repaintNow()
    {
        if (screenGraphics == null)
        {
            return;
        }
        else
        {
            if (painting)
            {
                sleepQuietly(250);
                if (painting)
                {
                    return;
                }
            }

            // painting is set and cleared under the screenGraphics lock, and the notify wakes
            // dispatch if it waits for this paint. An Exception from drawFrame or flushGraphics is
            // swallowed, so painting still returns to false.
            synchronized (screenGraphics)
            {
                painting = true;

                try
                {
                    drawFrame();
                    flushGraphics();
                }
                catch (Exception e)
                {
                    ;
                }

                painting = false;
                screenGraphics.notify();
            }
        }
    }

    // The host's flushGraphics shows the off-screen buffer through paint, so paint must draw it.
    public final void paint(Graphics graphics) 
    {
        super.paint(graphics);
    }

    public abstract void drawFrame();

    public void showNotify()
    {
        hidden = false;
        // A positive loadProgress queues a forced repaint when the screen is shown again.
        if (loadProgress > 0)
        {
            enqueue(-98, 0);
            return;
        }
    }

    public void hideNotify()
    {
        hidden = true;
        try
        {
            SoundCanvas.stopSound();
        }
        catch (Throwable e)
        {
            ;
        }
    }

    public static final String urlEncode(String text)
    {
        int length = text.length();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < length; ++i)
        {
            char ch;
            // Letters and digits pass through and a space becomes '+'. Every other char becomes
            // '%' plus lowercase hex, padded below 16: '/' (47) gives "%2f", a tab (9) gives
            // "%09", and 0x20AC gives "%20ac".
            if (!Character.isDigit(ch = text.charAt(i)) && !Character.isLowerCase(ch) && !Character.isUpperCase(ch))
            {
                if (ch == 32)
                {
                    buffer.append('+');
                }
                else
                {
                    buffer.append('%');
                    if (ch < 16)
                    {
                        buffer.append('0');
                    }

                    buffer.append(Integer.toHexString(ch));
                }
            }
            else
            {
                buffer.append(ch);
            }
        }

        return buffer.toString();
    }

    public static void drawRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) 
    {
          SoundCanvas.drawRegion(g, img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    /**
     * Subclasses override this to write their data; returning false makes saveRecord store
     * nothing.
     */
    public boolean writeState(String name, DataOutputStream out) throws Exception
    {
        return false;
    }

    /**
     * Subclasses override this to read what writeState wrote; loadRecord ignores the result.
     */
    public boolean readState(String name, DataInputStream in) throws Exception
    {
        return false;
    }

    public final synchronized boolean saveRecord(String name)
    {
        RecordStore store = null;

        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            boolean hasData = writeState(name, out);
            out.close();
            // When writeState returns false, no store is opened and saveRecord still returns true.
            if (hasData)
            {
                store = RecordStore.openRecordStore(name, true);
                byte[] data = bytes.toByteArray();
                // The data lives in record 1: the first addRecord in a new store gets id 1, and
                // later saves overwrite it.
                if (store.getNumRecords() == 0)
                {
                    store.addRecord(data, 0, data.length);
                }
                else
                {
                    store.setRecord(1, data, 0, data.length);
                }

                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            // Any failure, including one thrown by writeState, closes the store if it was opened
            // and reports false.
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            }
            catch (Exception e1)
            {
                ;
            }

            return false;
        }

        return true;
    }

    public final synchronized boolean loadRecord(String name)
    {
        RecordStore store = null;

        try
        {
            // A missing store or a missing record 1 throws, so the method returns false.
            store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data, 0, data.length);
            DataInputStream in = new DataInputStream(bytes);
            readState(name, in);
            in.close();
            // Returns true once readState finishes without throwing, whatever it returned.
            return true;
        }
        catch (Exception e)
        {
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            }
            catch (Exception e1)
            {
                ;
            }

            return false;
        }
    }

    /**
     * Static synchronized, so it locks on the class, apart from the instance lock that saveRecord
     * and loadRecord hold.
     */
    public static synchronized boolean deleteRecord(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
            return true;
        }
        catch (RecordStoreNotFoundException e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static synchronized boolean recordExists(String name)
    {
        try
        {
            // Opening without create and closing again tests existence; any failure counts as
            // absent.
            RecordStore store = RecordStore.openRecordStore(name, false);
            store.closeRecordStore();
            return true;
        }
        catch (RecordStoreNotFoundException e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final void keyReleased(int keyCode)
    {
    }

	public final void sizeChanged(int w, int h)
   {
   }
}
