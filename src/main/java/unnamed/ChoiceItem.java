/*
 * Shows a wrapped label inside a fixed box and lets it scroll line by line or page by page.
 * setLabel asks TextMeasurer how many wrapped lines the label has and how many fit in the box.
 * drawItem uses those counts with scrollOffset to choose which arrows to draw, where the text
 * starts and how large the optional scroll bar thumb is. handleAction moves scrollOffset within
 * those limits and plays scrollSound through HudIcons.current. setLabel must have run before
 * drawing or scrolling, and the constructor makes sure of that.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceItem extends HudIcons
{
    public static boolean active = false;
    public BitmapFont font;
    public TextMeasurer renderer;
    public int trackColor;
    public int fillColor;
    public int borderColor;
    /**
     * Index of the first shown line. handleAction keeps it between 0 and lineCount minus
     * visibleCount, and it stays 0 when every line fits.
     */
    public int scrollOffset;
    public String label;
    public boolean pageScroll;
    public int visibleCount;
    public int lineCount;
    public boolean centered;
    /**
     * The bar is drawn at barX and barY exactly as given, not relative to drawX and drawY, so
     * drawAt does not move it.
     */
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public boolean showProgress;
    public int arrowColor = 0;
    public int textColor;
    public boolean useImage;
    public boolean alwaysShowArrows;
    public int arrowGap = 4;
    public Image arrowImage;
    /**
     * In image mode these pick the source rectangles. In vector mode leftSrcY and rightSrcY are
     * only extra vertical offsets added to the up and down arrow positions.
     */
    public int leftSrcY;
    public int leftSrcX;
    public int rightSrcY;
    public int rightSrcX;
    /**
     * Used as the image region width, and in vector mode half of it is the gap between the box's
     * right edge and the side arrows.
     */
    public int arrowWidth;
    public int arrowHeight;
    /**
     * With useImage, leftFrame is the destination x of both arrow images and leftFrameWidth and
     * rightFrameWidth are their destination y values, anchored top-left (20).
     */
    public int rightFrameWidth;
    public int leftFrameWidth;
    public int leftFrame;
    public boolean centerArrows;
    public boolean fitText;
    public int scrollSound;

    public final void setLabel(String label)
    {
        // A new label always starts at its first line.
        scrollOffset = 0;
        this.label = label;
        // visibleCount is the number of lines that fit in height; both counts are reset together
        // with scrollOffset.
        lineCount = renderer.countLines(font, this.label, width);
        visibleCount = TextMeasurer.visibleLines(font, height, 0);
    }

    public final int getTextHeight()
    {
        return lineCount * font.lineHeight;
    }

    public ChoiceItem(String text, BitmapFont font, TextMeasurer renderer, int x, int y, int width, int height, boolean centered)
    {
        super(x, y, width, height);
        centerArrows = true;
        rightSrcY = 0;
        leftSrcY = 0;
        this.font = font;
        this.renderer = renderer;
        this.centered = centered;
        textColor = -16777216;
        pageScroll = false;
        fitText = true;
        // HudIcons.current is the GameScreen, whose playSound ignores negative ids, so scrolling
        // is silent by default.
        scrollSound = -1;
        // Called last because it reads font, renderer and the width and height set by the
        // superclass constructor.
        setLabel(text);
    }

    public final void drawAt(Graphics graphics, int drawX, int drawY)
    {
        // Kept in fields because drawItem reads the stored position rather than parameters.
        this.drawX = drawX;
        this.drawY = drawY;
        drawItem(graphics);
    }

    public final void drawItem(Graphics graphics)
    {
        if (!visible)
        {
            return;
        }

        int moreAbove = 0;
        int moreBelow = 0;
        font.color = textColor;
        // An up arrow is drawn only when scrolled down, a down arrow only when more lines lie below.
        if (scrollOffset > 0)
        {
            moreAbove = 1;
        }

        if (scrollOffset + visibleCount < lineCount)
        {
            moreBelow = 1;
        }

        if (moreAbove != 0 || alwaysShowArrows)
        {
            if (useImage)
            {
                GameScreen.drawRegion(graphics, arrowImage, leftSrcX, leftSrcY, arrowWidth, arrowHeight, 0, leftFrame, leftFrameWidth, 20);
            }
            else if (centerArrows)
            {
                // The centred up arrow sits 2 * arrowGap above the text, so the default gap of 4
                // puts it 8 pixels above drawY.
                HudIcons.drawIcon(graphics, -23, drawX + (width >> 1), drawY - (arrowGap << 1) + leftSrcY, arrowColor);
            }
            else
            {
                HudIcons.drawIcon(graphics, -23, drawX + width + arrowWidth / 2, drawY + leftSrcY, arrowColor);
            }
        }

        if (moreBelow != 0 || alwaysShowArrows)
        {
            if (useImage)
            {
                GameScreen.drawRegion(graphics, arrowImage, rightSrcX, rightSrcY, arrowWidth, arrowHeight, 0, leftFrame, rightFrameWidth, 20);
            }
            else if (centerArrows)
            {
                // The centred down arrow sits arrowGap below the last visible line. For example, 4
                // lines of 10 pixels at drawY 50 with the default gap put it at 94.
                HudIcons.drawIcon(graphics, -20, drawX + (width >> 1), drawY + visibleCount * font.lineHeight + arrowGap + rightSrcY, arrowColor);
            }
            else
            {
                // Side arrows sit half an arrow width right of the box, with the down arrow on its
                // bottom row.
                HudIcons.drawIcon(graphics, -20, drawX + width + arrowWidth / 2, drawY + height - 1 + rightSrcY, arrowColor);
            }
        }

        int flags = 0;
        // This local copy shadows the field, so centring leaves the stored drawX unchanged for
        // later draws.
        int drawX = this.drawX;
        if (centered)
        {
            drawX += width >> 1;
            // 65536 asks drawText to centre about the midpoint.
            flags = 65536;
        }

        renderer.drawText(graphics, font, label, drawX, drawY, width, height, scrollOffset, flags, fitText);
        if (showProgress)
        {
            graphics.setColor(trackColor);
            graphics.fillRect(barX, barY, barWidth, barHeight);
            graphics.setColor(borderColor);
            graphics.drawRect(barX, barY, barWidth, barHeight);
            // Thumb height is visibleCount/lineCount of the bar, rounded up. With 3 of 12 lines
            // and a bar height of 40 it is 10, clamped to between 2 and the bar height.
            // lineCount must not be 0.
            int indicatorSize = (visibleCount * barHeight + lineCount - 1) / lineCount;
            if (indicatorSize < 2)
            {
                indicatorSize = 2;
            }

            if (indicatorSize > barHeight)
            {
                indicatorSize = barHeight;
            }

            // The thumb top is proportional to scrollOffset. At offset 9 of 12 lines with a 40
            // pixel bar it is 30, so the 10 pixel thumb ends exactly at the bar's bottom.
            int indicatorY = scrollOffset * barHeight / lineCount;
            graphics.setColor(fillColor);
            graphics.fillRect(barX + 1, barY + indicatorY, barWidth - 1, indicatorSize);
        }
    }

    /**
     * Handles up (-23, 619) and down (-20, 601). Returns -3 when scrolled, -2 at a limit, and -1
     * for other actions. pageScroll pages by visibleCount-1 lines, keeping one line of overlap.
     */
    public final int handleAction(int action)
    {
        switch (action)
        {
            case -23:
            case 619:
                if (scrollOffset > 0)
                {
                    if (!pageScroll)
                    {
                        --scrollOffset;
                    }
                    else
                    {
                        // Paging back keeps one line of the old view on screen and stops at the
                        // first line.
                        scrollOffset -= visibleCount - 1;
                        if (scrollOffset < 0)
                        {
                            scrollOffset = 0;
                        }
                    }

                    HudIcons.current.playSound(scrollSound, 1);
                    return -3;
                }

                // Already at the top, so nothing changes and no sound plays.
                return -2;
            case -20:
            case 601:
                if (scrollOffset + visibleCount < lineCount)
                {
                    if (!pageScroll)
                    {
                        ++scrollOffset;
                    }
                    else
                    {
                        // For example, with visibleCount 4 and lineCount 10, offset 5 moves to 8,
                        // then the clamp pulls it back to 6 so the last page is full.
                        scrollOffset += visibleCount - 1;
                        if (scrollOffset + visibleCount > lineCount)
                        {
                            scrollOffset = lineCount - visibleCount;
                        }
                    }

                    HudIcons.current.playSound(scrollSound, 1);
                    return -3;
                }

                return -2;
        }

        return -1;
    }
}
