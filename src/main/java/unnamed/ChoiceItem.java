package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceItem extends HudIcons
{
    public static boolean active = false;
    public BitmapFont style;
    public TextMeasurer renderer;
    public int trackColor;
    public int fillColor;
    public int borderColor;
    public int scrollOffset;
    public String label;
    public boolean wrap;
    public int visibleCount;
    public int totalLength;
    public boolean centered;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public boolean showProgress;
    public int anchor = 0;
    public int backColor;
    public boolean useImage;
    public boolean alwaysShowArrows;
    public int arrowGap = 4;
    public Image arrowImage;
    public int leftSrcY;
    public int leftSrcX;
    public int rightSrcY;
    public int rightSrcX;
    public int arrowWidth;
    public int arrowHeight;
    public int rightFrameWidth;
    public int leftFrameWidth;
    public int leftFrame;
    public boolean centerArrows;
    public boolean fitText;
    public int itemIndex;

    public final void setLabel(String label)
    {
        scrollOffset = 0;
        this.label = label;
        // totalLength is the label's line count at this width and visibleCount the number of lines
        // that fit in height; both are reset together with scrollOffset.
        totalLength = renderer.measure(style, this.label, width);
        visibleCount = TextMeasurer.visibleLines(style, height, 0);
    }

    public final int getPixelWidth()
    {
        // Lines times line height gives the full text height in pixels.
        return totalLength * style.lineHeight;
    }

    public ChoiceItem(String text, BitmapFont style, TextMeasurer renderer, int x, int y, int width, int height, boolean centered)
    {
        super(x, y, width, height);
        centerArrows = true;
        rightSrcY = 0;
        leftSrcY = 0;
        this.style = style;
        this.renderer = renderer;
        this.centered = centered;
        backColor = -16777216;
        wrap = false;
        fitText = true;
        itemIndex = -1;
        setLabel(text);
    }

    public final void drawAt(Graphics graphics, int drawX, int drawY)
    {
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

        int numArrows = 0;
        int baseColor = 0;
        style.color = backColor;
        // An up arrow is drawn only when scrolled down; the flag named baseColor marks that more
        // lines lie below.
        if (scrollOffset > 0)
        {
            numArrows = 1;
        }

        if (scrollOffset + visibleCount < totalLength)
        {
            baseColor = 1;
        }

        if (numArrows != 0 || alwaysShowArrows)
        {
            if (useImage)
            {
                GameScreen.drawRegion(graphics, arrowImage, leftSrcX, leftSrcY, arrowWidth, arrowHeight, 0, leftFrame, leftFrameWidth, 20);
            }
            else if (centerArrows)
            {
                HudIcons.drawIcon(graphics, -23, drawX + (width >> 1), drawY - (arrowGap << 1) + leftSrcY, anchor);
            }
            else
            {
                HudIcons.drawIcon(graphics, -23, drawX + width + arrowWidth / 2, drawY + leftSrcY, anchor);
            }
        }

        if (baseColor != 0 || alwaysShowArrows)
        {
            if (useImage)
            {
                GameScreen.drawRegion(graphics, arrowImage, rightSrcX, rightSrcY, arrowWidth, arrowHeight, 0, leftFrame, rightFrameWidth, 20);
            }
            else if (centerArrows)
            {
                HudIcons.drawIcon(graphics, -20, drawX + (width >> 1), drawY + visibleCount * style.lineHeight + arrowGap + rightSrcY, anchor);
            }
            else
            {
                HudIcons.drawIcon(graphics, -20, drawX + width + arrowWidth / 2, drawY + height - 1 + rightSrcY, anchor);
            }
        }

        int anchor = 0;
        int drawX = this.drawX;
        if (centered)
        {
            drawX += width >> 1;
            // 65536 is passed to drawText as the anchor when centering about the midpoint.
            anchor = 65536;
        }

        renderer.drawText(graphics, style, label, drawX, drawY, width, height, scrollOffset, anchor, fitText);
        if (showProgress)
        {
            graphics.setColor(trackColor);
            graphics.fillRect(barX, barY, barWidth, barHeight);
            graphics.setColor(borderColor);
            graphics.drawRect(barX, barY, barWidth, barHeight);
            // Thumb height is visibleCount/totalLength of the bar, rounded up. With 3 of 12 lines
            // and a bar height of 40 it is 10, clamped to between 2 and the bar height.
            // totalLength must not be 0.
            int indicatorSize = (visibleCount * barHeight + totalLength - 1) / totalLength;
            if (indicatorSize < 2)
            {
                indicatorSize = 2;
            }

            if (indicatorSize > barHeight)
            {
                indicatorSize = barHeight;
            }

            int indicatorY = scrollOffset * barHeight / totalLength;
            graphics.setColor(fillColor);
            graphics.fillRect(barX + 1, barY + indicatorY, barWidth - 1, indicatorSize);
        }
    }

    /**
     * Handles up (-23, 619) and down (-20, 601). Returns -3 when scrolled, -2 at a limit, and -1
     * for other actions. wrap pages by visibleCount-1 lines, keeping one line of overlap.
     */
    public final int handleAction(int action)
    {
        switch (action)
        {
            case -23:
            case 619:
                if (scrollOffset > 0)
                {
                    if (!wrap)
                    {
                        --scrollOffset;
                    }
                    else
                    {
                        scrollOffset -= visibleCount - 1;
                        if (scrollOffset < 0)
                        {
                            scrollOffset = 0;
                        }
                    }

                    HudIcons.current.playSound(itemIndex, 1);
                    return -3;
                }

                return -2;
            case -20:
            case 601:
                if (scrollOffset + visibleCount < totalLength)
                {
                    if (!wrap)
                    {
                        ++scrollOffset;
                    }
                    else
                    {
                        scrollOffset += visibleCount - 1;
                        if (scrollOffset + visibleCount > totalLength)
                        {
                            // Clamps so the last page is full rather than running past the end.
                            scrollOffset = totalLength - visibleCount;
                        }
                    }

                    HudIcons.current.playSound(itemIndex, 1);
                    return -3;
                }

                return -2;
        }

        return -1;
    }
}
