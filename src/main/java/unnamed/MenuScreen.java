/*
 * Draws a vertical list of text rows and moves a selection through it in response to key codes.
 * Each row holds one or more option strings, copied at construction either whole or as just the
 * language column, and every row and option starts out enabled. drawItems renders the visible
 * window, which starts at firstVisible or, in scroll mode 2, is centred on the selection, and adds
 * the highlight, frame and scroll arrows. onKey changes the selection, the window start and each
 * row's option index, and returns a code that tells the caller what happened. selectedIndex and
 * adjustable are static, so all instances share them, and building a new menu resets the selection
 * to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position and size come from the HudIcons constructor; left, top, width, height, visible,
 * drawIcon, arrowSize and the sounds are inherited from it.
 */
public final class MenuScreen extends HudIcons {

   public BitmapFont font;
   public TextMeasurer renderer;
   public boolean highlightEnabled = true;
   public boolean iconEnabled = false;
   public boolean shadowEnabled = true;
   public int highlightColor;
   public Image icon;
   public int iconX;
   public int iconY;
   public int frameColor = 16777215;
   public boolean framed = false;
   public boolean centered;
   public int scrollMode;
   public static int arrowOffsetTop = 0;
   public static int arrowOffsetBottom = 0;
   public static boolean hasFocus;
   /**
    * Shared by every instance; it indexes items, itemIds and rowEnabled of whichever menu reads
    * it, so it must be below that menu's row count.
    */
   public static int selectedIndex;
   /**
    * Index of the item shown on the first screen row, used when scrollMode is not 2.
    */
   public int firstVisible;
   public int padding = 4;
   public String[][] items;
   /**
    * Per row, the column of items shown and changed by the left and right keys.
    */
   public int[] itemOptionIndex;
   public boolean[][] optionEnabled;
   public int[] itemIds;
   public boolean[] rowEnabled;
   public int visibleRows;
   public boolean showArrows;
   public int arrowColor = 0;
   /**
    * Bit flags read only for scroll-arrow placement: 1 centres the arrows, 8 right-aligns them, 16
    * puts them outside the rows and 32 inside. The default 17 centres them and puts them outside.
    */
   public int alignment = 17;
   public int normalColor;
   public int disabledColor;
   public int selectedColor;
   public int arrowInset;
   public int moveSound;
   public int adjustSound;
   /**
    * Shared by all instances; when set, every enabled row gets side arrows and the left and right
    * keys cycle options.
    */
   public static boolean adjustable;

   public MenuScreen(String[][] labels, int[] ids, BitmapFont font, TextMeasurer labelRenderer, int x, int y, int width, int height, boolean centerText, int mode, int normal, int disabled, int selected) {
      super(x, y, width, height);
      // Builds a menu without a frame, with one row per entry of labels.
      this.initialize(labels.length, labels, ids, font, labelRenderer, centerText, mode, normal, disabled, selected, false, 0);
   }

   /**
    * Sets every row and every option enabled, clears the option indexes and resets the shared
    * selection and the scroll start to 0.
    */
   private void initialize(int count, String[][] labels, int[] ids, BitmapFont font, TextMeasurer labelRenderer, boolean centerText, int mode, int normal, int disabled, int selected, boolean withFrame, int frame) {
      this.font = font;
      this.renderer = labelRenderer;
      this.centered = centerText;
      this.scrollMode = mode;
      this.arrowInset = 0;
      this.normalColor = normal;
      this.disabledColor = disabled;
      this.selectedColor = selected;
      this.firstVisible = 0;
      selectedIndex = 0;
      this.highlightColor = -5592321;
      this.items = new String[count][];

      for(int row = 0; row < count; ++row) {
         this.items[row] = new String[labels[row].length];
         // Without keepAllColumns, only slot 0 of each row is filled, from the column chosen by
         // language; the other slots stay null. If a row has no such column, the exception is
         // printed and slot 0 stays null too.
         if(FreeFallCanvas.keepAllColumns) {
            System.arraycopy(labels[row], 0, this.items[row], 0, labels[row].length);
         } else {
            try {
               this.items[row][0] = labels[row][FreeFallCanvas.language];
            } catch (RuntimeException ex) {
               System.out.println("e==" + ex + " " + row);
            }
         }
      }

      this.itemIds = ids;
      this.itemOptionIndex = new int[count];
      this.optionEnabled = new boolean[count][];
      this.rowEnabled = new boolean[count];

      for(int row = 0; row < count; ++row) {
         this.rowEnabled[row] = true;
         // Sized from the label columns even when only slot 0 of items was filled.
         this.optionEnabled[row] = new boolean[labels[row].length];

         for(int option = 0; option < labels[row].length; ++option) {
            this.optionEnabled[row][option] = true;
         }
      }

      if(withFrame) {
         this.framed = true;
         this.frameColor = frame;
      }

      // The number of rows that fit depends on font, height and padding, so setPadding has to
      // recompute it.
      this.visibleRows = TextMeasurer.visibleLines(this.font, super.height, this.padding);
      this.moveSound = -1;
      this.adjustSound = -1;
   }

   /**
    * Linear search returning the first row whose id matches, or -1. The loop runs over
    * items.length, so itemIds must be at least that long.
    */
   public final int indexOfId(int id) {
      int count = this.items.length;

      for(int row = 0; row < count; ++row) {
         if(this.itemIds[row] == id) {
            return row;
         }
      }

      return -1;
   }

   /**
    * Reads the shared selectedIndex, so this returns the id of this menu's row at that position.
    */
   public final int getSelectedId() {
      return this.itemIds[selectedIndex];
   }

   public final void setPadding(int newPadding) {
      this.padding = newPadding;
      this.visibleRows = TextMeasurer.visibleLines(this.font, super.height, this.padding);
   }

   public final void setHighlight(boolean enabled, int color) {
      this.highlightEnabled = enabled;
      this.highlightColor = color;
   }

   public final void drawItems(Graphics graphics) {
      if(super.visible) {
         if(this.items != null && this.items.length >= 1) {
            int count = this.items.length;
            // Each row takes one text line plus padding. For example, padding 4 and lineHeight 10
            // give 14 pixels per row.
            int rowHeight = this.padding + this.font.lineHeight;
            int textX = this.left;
            if(this.centered) {
               textX += super.width >> 1;
            }

            // This overwrites the field and not just a local value, so visibleRows stays 4 after
            // state 5 ends until setPadding recomputes it.
            if(GameScreen.currentState == 5) {
               this.visibleRows = 4;
            }

            int half = this.visibleRows >> 1;

            for(int row = 0; row < this.visibleRows; ++row) {
               font.color = this.normalColor;
               int flags = 0;
               int index;
               // scroll mode 2 keeps the selection in the middle row and wraps around the list
               if(this.scrollMode == 2) {
                  // Example: with 5 rows, 3 visible (half = 1) and selectedIndex 0, the screen
                  // rows show items 4, 0 and 1. A negative index wraps round the list, also when
                  // the list is shorter than half the rows.
                  index = row - half + selectedIndex;
                  if(index < 0) {
                     index = count + index % count;
                  }

                  if(index >= count) {
                     index %= count;
                  }
               } else {
                  // With firstVisible near the end, index can go past the list; the check below
                  // skips those screen rows.
                  index = row + this.firstVisible;
               }

               if(index < this.items.length) {
                  if(index == selectedIndex) {
                     font.color = this.selectedColor;
                     if(this.shadowEnabled) {
                        flags = 16777216;
                     }

                     if(this.highlightEnabled) {
                        graphics.setColor(this.highlightColor);
                        // The bar is 4 pixels wider than the area on each side and starts half the
                        // padding above the text. With rowHeight 14 and padding 4, screen row 2
                        // starts at top + 26.
                        graphics.fillRect(this.left - 4, this.top + rowHeight * row - (this.padding >> 1), super.width + 8, rowHeight);
                     }

                     if(this.iconEnabled) {
                        graphics.drawImage(this.icon, this.left + this.iconX, this.top + rowHeight * row + this.iconY, 20);
                     }
                  } else if(this.framed) {
                     graphics.setColor(this.frameColor);
                     graphics.fillRect(this.left - 4, this.top + rowHeight * row - (this.padding >> 1), super.width + 8, rowHeight);
                  }

                  if(this.itemOptionIndex[index] < 0) {
                     // A negative option index would break the array access below, so it is
                     // clamped to 0 before drawing.
                     this.itemOptionIndex[index] = 0;
                  }

                  if(this.rowEnabled[index]) {
                     if(adjustable) {
                        drawIcon(graphics, -21, this.left - (this.padding << 1) + this.arrowInset, this.top + rowHeight * row + (this.font.lineHeight >> 1), this.arrowColor);
                        drawIcon(graphics, -22, this.left + super.width + (this.padding << 1) - this.arrowInset, this.top + rowHeight * row + (this.font.lineHeight >> 1), this.arrowColor);
                     }

                     // These arrows are placed beside item 1 on whichever screen row shows it:
                     // screen row 1 when firstVisible is 0, row 0 when it is 1. Any other scroll
                     // start draws none.
                     if(FreeFallCanvas.volumeRowOnly) {
                        if(this.firstVisible == 0) {
                           drawIcon(graphics, -21, this.left - (this.padding << 1) + this.arrowInset, this.top + rowHeight * 1 + (this.font.lineHeight >> 1), this.arrowColor);
                           drawIcon(graphics, -22, this.left + super.width + (this.padding << 1) - this.arrowInset, this.top + rowHeight * 1 + (this.font.lineHeight >> 1), this.arrowColor);
                        } else if(this.firstVisible == 1) {
                           drawIcon(graphics, -21, this.left - (this.padding << 1) + this.arrowInset, this.top + rowHeight * 0 + (this.font.lineHeight >> 1), this.arrowColor);
                           drawIcon(graphics, -22, this.left + super.width + (this.padding << 1) - this.arrowInset, this.top + rowHeight * 0 + (this.font.lineHeight >> 1), this.arrowColor);
                        }
                     }

                     if(this.centered) {
                        this.renderer.drawTextCentered(graphics, font, this.items[index][this.itemOptionIndex[index]], textX, this.top + rowHeight * row, flags);
                     } else {
                        this.renderer.drawText(graphics, font, this.items[index][this.itemOptionIndex[index]], textX, this.top + rowHeight * row, flags);
                     }
                  } else {
                     // Disabled rows get no side arrows and are drawn in disabledColor. A selected
                     // but disabled row keeps its highlight and shadow flag.
                     font.color = this.disabledColor;
                     if(this.centered) {
                        this.renderer.drawTextCentered(graphics, font, this.items[index][this.itemOptionIndex[index]], textX, this.top + rowHeight * row, flags);
                     } else {
                        this.renderer.drawText(graphics, font, this.items[index][this.itemOptionIndex[index]], textX, this.top + rowHeight * row, flags);
                     }
                  }
               }
            }

            font.color = this.normalColor;
            if(this.visibleRows >= count) {
               // When the whole list fits, the scroll start is forced back to 0 and no arrows are
               // drawn.
               this.firstVisible = 0;
            } else {
               int arrowX = this.left;
               int upY = this.top;
               // Bottom of the last visible line of text, used as the base for the lower arrow.
               int downY = this.top + rowHeight * (this.visibleRows - 1) + this.font.lineHeight;
               if((this.alignment & 1) == 1) {
                  arrowX += super.width >> 1;
               } else if((this.alignment & 8) == 8) {
                  arrowX += super.width - arrowSize;
               }

               if((this.alignment & 16) == 16) {
                  // Moves the up arrow above the list by twice the padding less arrowOffsetTop.
                  // With padding 4 and offset 0 it sits 8 pixels above top.
                  upY -= (this.padding << 1) - arrowOffsetTop;
               } else if((this.alignment & 32) == 32) {
                  upY += arrowSize + arrowOffsetTop;
               }

               if((this.alignment & 16) == 16) {
                  downY += (this.padding << 1) - arrowOffsetBottom;
               } else if((this.alignment & 32) == 32) {
                  downY -= arrowSize + arrowOffsetBottom;
               }

               // When scrollMode is not 0 the arrows are always shown, because selection wraps. In
               // mode 0 each arrow appears only when items are hidden in its direction.
               if(this.showArrows && (this.scrollMode != 0 || this.firstVisible > 0)) {
                  drawIcon(graphics, -23, arrowX, upY, this.arrowColor);
               }

               if(this.showArrows && (this.scrollMode != 0 || this.firstVisible + this.visibleRows < count)) {
                  drawIcon(graphics, -20, arrowX, downY, this.arrowColor);
               }
            }

            if(this.framed) {
               graphics.setColor(0, 0, 0);
               // A black outline around the whole window, drawn after the rows so the row fills do
               // not cover it.
               graphics.drawRect(this.left, this.top - (this.padding >> 1), super.width, rowHeight * this.visibleRows);
            }

         }
      }
   }

   /**
    * Returns the selected row's id on a select key, -3 after the selection moves, -2 when mode 0
    * hits an end, -5 or -4 after an option moves forward or back, and -1 for back, ignored or
    * refused keys.
    */
   public final int onKey(int key) {
      int tries = 0;
      int rowCount = this.items.length;
      // Taken from the row selected before the key is handled. The option keys do not move the
      // selection, so it matches the row they change.
      int optionCount = this.items[selectedIndex].length;
      int previous = selectedIndex;
      switch (key) {
         case 601, -20 -> {
            do {
               selectedIndex++;
               if (selectedIndex >= rowCount) {
                  // In mode 0 the list does not wrap. The selection stays on the last row, or
                  // returns to where it was if that row is disabled, and no sound plays.
                  if (this.scrollMode == 0) {
                     selectedIndex = rowCount - 1;
                     if (!this.rowEnabled[selectedIndex]) {
                        selectedIndex = previous;
                     }
                     return -2;
                  }
                  selectedIndex = 0;
                  // Wrapping to the top also scrolls the window back to the start.
                  this.firstVisible = 0;
               }
               tries++;
            } while (!this.rowEnabled[selectedIndex] && tries <= rowCount);
            if (selectedIndex >= this.visibleRows + this.firstVisible) {
               // Scrolls just enough to show the new row as the last visible one. With 4 visible
               // rows and firstVisible 0, moving to row 4 sets firstVisible to 1.
               this.firstVisible = selectedIndex - this.visibleRows + 1;
            }
            current.playSound(this.moveSound, 1);
            return -3;
         }
         case 606, -24, -1 -> {
            current.playSound(super.selectSound, 1);
            // Plays the select sound and hands the row id back to the caller.
            return this.itemIds[selectedIndex];
         }
         case 607, -22 -> {
            // Options can change only when adjustable is set, or when volumeRowOnly is set and
            // row 1 is selected.
            if (!adjustable && !FreeFallCanvas.volumeRowOnly) {
               return -1;
            }
            do {
               // Checked on every pass, so with volumeRowOnly set only row 1 can change, even when
               // adjustable is also set.
               if (selectedIndex != 1 && FreeFallCanvas.volumeRowOnly) {
                  return -1;
               }
               this.itemOptionIndex[selectedIndex]++;
               if (this.itemOptionIndex[selectedIndex] >= optionCount) {
                  // Options wrap round. With 3 options, moving forward from index 2 goes to 0,
                  // skipping disabled options within optionCount + 1 tries.
                  this.itemOptionIndex[selectedIndex] = 0;
               }
               tries++;
            } while (!this.optionEnabled[selectedIndex][this.itemOptionIndex[selectedIndex]] && tries <= optionCount);
            current.playSound(this.adjustSound, 1);
            return -5;
         }
         case 605, -21 -> {
            if (!adjustable && !FreeFallCanvas.volumeRowOnly) {
               return -1;
            }
            do {
               if (selectedIndex != 1 && FreeFallCanvas.volumeRowOnly) {
                  return -1;
               }
               this.itemOptionIndex[selectedIndex]--;
               if (this.itemOptionIndex[selectedIndex] < 0) {
                  // Moving back from index 0 wraps to the last option.
                  this.itemOptionIndex[selectedIndex] = optionCount - 1;
               }
               tries++;
            } while (!this.optionEnabled[selectedIndex][this.itemOptionIndex[selectedIndex]] && tries <= optionCount);
            current.playSound(this.adjustSound, 1);
            return -4;
         }
         case 619, -23 -> {
            do {
               --selectedIndex;
               if (selectedIndex < 0) {
                  if (this.scrollMode == 0) {
                     selectedIndex = 0;
                     if (!this.rowEnabled[selectedIndex]) {
                        selectedIndex = previous;
                     }
                     // At the top in mode 0, the window is also reset to show the first rows.
                     this.firstVisible = 0;
                     return -2;
                  }
                  selectedIndex = rowCount - 1;
                  // Wrapping to the last row puts it at the bottom of the window. With 6 rows and
                  // 4 visible, firstVisible becomes 2, and it is clamped to 0 when the list is
                  // shorter than the window.
                  this.firstVisible = rowCount - this.visibleRows;
                  if (this.firstVisible < 0) {
                     this.firstVisible = 0;
                  }
               }
               ++tries;
            } while (!this.rowEnabled[selectedIndex] && tries <= rowCount);
            if (selectedIndex < this.firstVisible) {
               // Scrolls up so the new selection becomes the first visible row.
               this.firstVisible = selectedIndex;
            }
            current.playSound(this.moveSound, 1);
            return -3;
         }
         case -3, -2 -> {
            current.playSound(super.backSound, 1);
            // Back keys play the back sound but return the same -1 as an ignored key.
            return -1;
         }
        default ->  {
            return -1;
          }
      }
   }
}
