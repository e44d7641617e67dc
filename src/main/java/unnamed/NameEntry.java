/*
 * Runs a name field from key codes: codes 600 to 625 type the letters A to Z, some other codes
 * delete, confirm or cancel, and paint draws a filled box with the text and a cursor line.
 * handleKey changes text, lastKey and letterIndex, and paint reads them on the next repaint. When
 * timerEnabled is set, letter and delete keys restart a one-shot CursorBlinkTask one second ahead
 * on a fresh Timer. handleKey returns -1 when unfocused or for an unknown code, and -2 or -3 for
 * the codes it handles.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class NameEntry extends InputField {

    /**
     * Typed characters so far; a letter key adds at most one character, and a repeated key
     * replaces the last one instead.
     */
    public String text;

    public BitmapFont font;

    public TextMeasurer measurer;

    public int fillColor;

    public int borderColor;

    public int textColor;

    public int cursorColor;

    public int textX;

    public int textY;

    public int textWidth;

    /**
     * Field initializers run after super(...) returns and before the rest of the constructor body,
     * so this is already 4 when textX and textWidth are derived.
     */
    public int padding = 4;

    public int minLength;

    public int maxLength;

    public int inputMode;

    /**
     * Letter index (code minus 600) of the key being cycled, or -99 when none, so the next letter
     * key appends rather than replaces.
     */
    public int lastKey;

    /**
     * Position inside the key's letterGroups entry; every group holds one letter, so any wrap
     * lands back on 0.
     */
    public int letterIndex;

    /**
     * Each restart cancels this Timer and builds a new Timer and task, because java.util.Timer
     * rejects new schedules once cancelled and a TimerTask cannot be scheduled twice.
     */
    public Timer cycleTimer;

    public CursorBlinkTask cycleTask;

    /**
     * Static, so one value is shared by every NameEntry.
     */
    public static boolean blinkOn;

    public int feedbackSound;

    public boolean cursorVisible = true;

    public boolean timerEnabled = true;

    /**
     * Indexed by key code minus 600: 600 gives 'A' and 625 gives 'Z'.
     */
    public static final char[][] letterGroups = {
        {'A'},
        {'B'},
        {'C'},
        {'D'},
        {'E'},
        {'F'},
        {'G'},
        {'H'},
        {'I'},
        {'J'},
        {'K'},
        {'L'},
        {'M'},
        {'N'},
        {'O'},
        {'P'},
        {'Q'},
        {'R'},
        {'S'},
        {'T'},
        {'U'},
        {'V'},
        {'W'},
        {'X'},
        {'Y'},
        {'Z'}
    };

    public NameEntry(int mode, int minLength, int maxLength, BitmapFont font, TextMeasurer measurer, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.text = "";
        this.font = font;
        this.measurer = measurer;
        this.borderColor = 0;
        this.fillColor = 16777215;
        this.textColor = -16777216;
        this.cursorColor = -10066330;
        // Text starts padding px in from x and is centred vertically: y 100, height 30 and font
        // height 10 give textY 100 + 15 - 5 = 110.
        this.textX = super.x + this.padding;
        this.textWidth = super.width - this.padding;
        this.textY = super.y + (super.height >> 1) - (this.font.height >> 1);
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.inputMode = mode;
        this.lastKey = -99;
        // The Timer is created here, but nothing is scheduled until a letter or delete key
        // arrives.
        this.cycleTimer = new Timer();
        this.cycleTask = new CursorBlinkTask(this);
        this.feedbackSound = -1;
    }

    @Override
    public void paint(Graphics g) {
        if (!super.visible) {
            return;
        }

        // Layers go fill, border, text, then cursor, so each one paints over the one before.
        g.setColor(this.fillColor);
        g.fillRect(super.x, super.y, super.width, super.height);
        g.setColor(this.borderColor);
        g.drawRect(super.x, super.y, super.width, super.height);
        this.font.color = this.textColor;

        if (this.text.length() > 0) {
            // Text is drawn one pixel below textY, bounded by textWidth.
            measurer.drawText(g, this.font, text, this.textX, this.textY + 1, 0, this.textWidth);
        }

        if (cursorVisible) {
            // The cursor sits just past the measured width of the whole text, and is drawn only
            // while focused and left of x + textWidth.
            int x = this.textX;
            if (lastKey == -99 && text.length() != maxLength) {
                x += font.measure(text, 0);
            } else {
                x += font.measure(text, 0);
            }

            if (x < (super.x + textWidth) && focused) {
                g.setColor(cursorColor);
                g.drawLine(x, super.y + 2, x, super.y + super.height - 2);
            }
        }
    }

    @Override
    public int handleKey(int code) {

        // An unfocused field takes no key and reports -1, the same result as an unknown code.
        if (!focused) {
            return -1;
        }

        int length = text.length();

        switch (code) {

            // Deletes the last character, then falls through, so this key also restarts the timer,
            // ends cycling and returns -3 like -22.
            case -21: {
                if (length > 0) {
                    text = text.substring(0, length - 1);
                }
            }
            // falls through

            case -22: {
                if (timerEnabled) {
                    cycleTask = null;
                    cycleTimer.cancel();
                    cycleTimer = null;
                    cycleTimer = new Timer();
                    cycleTask = new CursorBlinkTask(this);
                    cycleTimer.schedule(cycleTask, 1000);
                }

                this.lastKey = -99;
                this.letterIndex = 0;
                screen.playSound(feedbackSound, 1);
                return -3;
            }

            case -24:
            // Cycling is cleared first, so even a rejected confirm ends the current letter; text
            // shorter than minLength returns -2 with no sound.
            case -1: {
                this.lastKey = -99;
                this.letterIndex = 0;

                if (length < minLength) {
                    return -2;
                }

                screen.playSound(confirmSound, 1);
                return -3;
            }

            case -3: {
                if (timerEnabled) {
                    cycleTask = null;
                    cycleTimer.cancel();
                    cycleTimer = null;
                    cycleTimer = new Timer();
                    cycleTask = new CursorBlinkTask(this);
                    cycleTimer.schedule(cycleTask, 1000);
                }

                this.lastKey = -99;
                this.letterIndex = 0;

                // Deletes one character and returns -2; on empty text it plays cancelSound and
                // returns -3 instead.
                if (length > 0) {
                    text = text.substring(0, length - 1);
                    screen.playSound(feedbackSound, 1);
                    return -2;
                } else {
                    screen.playSound(cancelSound, 1);
                    return -3;
                }
            }

            case -2: {
                screen.playSound(cancelSound, 1);
                return -3;
            }

            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610:
            case 611:
            case 612:
            case 613:
            case 614:
            case 615:
            case 616:
            case 617:
            case 618:
            case 619:
            case 620:
            case 621:
            case 622:
            case 623:
            case 624:
            case 625: {

                // Maps codes 600 to 625 onto indexes 0 to 25 in letterGroups.
                code -= 600;

                if (timerEnabled) {
                    cycleTask = null;
                    cycleTimer.cancel();
                    cycleTimer = null;
                    cycleTimer = new Timer();
                    cycleTask = new CursorBlinkTask(this);
                    cycleTimer.schedule(cycleTask, 1000);
                }

                char outputChar;

                // Mode 1 always appends, using the last letter of the group; other modes append on
                // a new key and replace the last character when the same key repeats.
                if (inputMode == 1) {
                    if (length >= maxLength) {
                        return -2;
                    }

                    letterIndex = letterGroups[code].length - 1;
                } else if (lastKey != code) {
                    // Only appending checks maxLength; a repeat replaces a character and keeps the
                    // length.
                    if (length >= maxLength) {
                        return -2;
                    }

                    lastKey = code;
                    letterIndex = 0;
                } else {
                    // Repeated key cycles through the group, replacing the last character
                    letterIndex++;
                    if (letterIndex >= letterGroups[code].length) {
                        letterIndex = 0;
                    }

                    text = text.substring(0, length - 1);
                }

                outputChar = letterGroups[code][letterIndex];

                // In mode 2, letters after the first become lowercase by adding 32 to the ASCII
                // code, and length is the length before this key. Typing 600 then 601 gives "A"
                // then "Ab", while repeating 600 on "A" trims the text to empty and keeps 'A'.
                if ((outputChar >= 'A' && outputChar <= 'Z') && inputMode == 2 && (length > 1 || (length == 1 && text.length() == 1))) {
                    outputChar += 32;
                }

                StringBuffer buffer = new StringBuffer(text);
                buffer.append(outputChar);
                text = buffer.toString();
                screen.playSound(feedbackSound, 1);
                return -3;
            }

            default:
                return -1;
        }
    }

}
