/*
 * A screen that holds one draggable Panel per item category and routes mouse and keyboard input to
 * the panels and to the slots inside their text boxes. A click first goes through handleMouse,
 * which lets slots claim the press and then drags the topmost panel whose header is under the
 * cursor. After that, mouseClicked forwards the click to panels by their bounds and header. The
 * drag anchor, the dragged panel and the dirty flag are shared between these methods, and
 * updateWidgets clears all three. Panels render in list order, so moving a panel to the end puts
 * it on top and makes the reverse scan in handleMouse find it first.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class WidgetPanel extends Screen {
   /**
    * Panels in draw order. It is a copy-on-write list, so the remove-and-add reorder in
    * handleMouse cannot break an iteration running over it, such as the render pass in
    * updateLayout.
    */
   private final List widgets;
   /**
    * The panel being dragged. It keeps following the cursor even after the cursor leaves its
    * header.
    */
   private Panel focused;
   /**
    * Set once a slot claims a press. While it is set, no panel can start or continue a drag.
    */
   private boolean dirty;
   /**
    * Cursor position at the last drag step. Each step moves the panel by the cursor's change since
    * this point.
    */
   private int offsetX;
   private int offsetY;
   // The text field that has the keyboard, shared by all panels; closing the screen lets it go.
   static TextField2 focusedField;
   private static final long seed = Bootstrap3.create(0x6f7c77a8b8ab2bbcL ^ 0x200ee82e75c81fc2L, 0x5a6f860f7999df9cL ^ 0x2510e077c80ad12L, MethodHandles.lookup().lookupClass()).scale(0x786152a10c8acb87L ^ 0x7861cf4248e28b04L);
   public static boolean assertionsDisabled;

   /**
    * Returns its argument as is, and every catch in this class passes the caught exception through
    * it before throwing.
    */
   private static Exception unwrap(Exception exception) {
      return exception;
   }

   // true unless both drag offsets are set
   private boolean isDragUnset() {
      try {
         long mask = seed ^ (0xc113c008c6276846L ^ 0xc113c5cc4e4106dfL);
         offsetCheck: {
            try {
               // An offsetX of 0 jumps straight to the true result, whatever offsetY holds.
               if (this.offsetX == 0) {
                  break offsetCheck;
               }

               if (this.offsetY != 0) {
                  return (int)((long)1552288696 ^ 1552288696) != 0;
               }
            } catch (PayloadException e) {
               throw unwrap(e);
            }

            try {
               if (assertionsDisabled) {
                  throw null;
               }
            } catch (PayloadException e) {
               throw unwrap(e);
            }
         }

         try {
            int result = (int)((long)204366776 ^ 204366777);
            if (assertionsDisabled) {
               throw null;
            }
            return result != 0;
         } catch (PayloadException e) {
            throw unwrap(e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   protected void updateWidgets(int mouseX, int mouseY, int button) {
      long mask = seed ^ (0x432081adfa313c5fL ^ 0x4320ddcf16242f2dL);
      Iterator iterator = this.widgets.iterator();

      while(iterator.hasNext()) {
         Panel panel = (Panel) iterator.next();

         for (TypedTextBox box : (List<TypedTextBox>) panel.getChildren()) {
            // Every slot in every box of every panel gets the cursor and button through
            // notifyElement.
            box.getInner().getSlots().forEach(slot -> notifyElement(mouseX, mouseY, button, (Slot3) slot));
            if (assertionsDisabled) {
               throw null;
            }
         }

         // These resets run once per panel, but the end state is the same: no focused panel, not
         // dirty, and offsets 0,0. Zero offsets make isDragUnset true, so the next press anchors the
         // drag at the cursor instead of jumping.
         this.focused = null;
         this.dirty = (int)((long)911976938 ^ 911976938) != 0;
         this.setOffset((int)((long)-1318159658 ^ -1318159658), (int)((long)1186824856 ^ 1186824856));
         if (assertionsDisabled) {
            throw null;
         }
      }

   }

   private static void layoutPage(int mouseX, int mouseY, float partialTicks, Panel panel) {
      panel.render(mouseX, mouseY, partialTicks);
   }

   @Override
   protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
      try {
         long mask = seed ^ (0xee408715d8bf877cL ^ 0xee409821e96f759dL);
         // handleMouse runs first with a time of 0, so slot claims and dragging are settled before
         // any panel sees the click.
         this.handleMouse(mouseX, mouseY, button, 0xc4ae8aa8f0f6a15dL ^ 0xc4ae8aa8f0f6a15dL);

         for (Panel panel : (List<Panel>) this.widgets) {
            // isInsideBounds spans the whole panel, so a header click both ticks the panel and,
            // with the one button checked below, toggles it.
            if (RenderUtil.isInsideBounds(mouseX, mouseY, panel)) {
               panel.tick(mouseX, mouseY, button);
               if (assertionsDisabled) {
                  throw null;
               }
            }

            boolean insidePage = RenderUtil.isInsidePage(mouseX, mouseY, panel);

            if (insidePage && button == (int)((long)2019164880 ^ 2019164881)) {
               if (assertionsDisabled) {
                  throw null;
               }

               panel.toggleReady();
               if (assertionsDisabled) {
                  throw null;
               }
            }

            if (assertionsDisabled) {
               throw null;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   protected void handleMouse(int mouseX, int mouseY, int button, long time) {
      try {
         long mask = seed ^ (0x2356118b99657d26L ^ 0x235672770ce57d72L);
         // A nonzero flag leaves the slot pass early with a different start index, then skips the
         // header, dirty and button checks and moves the panel at that index directly.
         int flag = Flags.getFlag();
         Iterator panels = this.widgets.iterator();
         int start;

         while(true) {
            if (!panels.hasNext()) {
               boolean active;
               try {
                  active = this.isDragUnset();
               } catch (PayloadException e) {
                  throw unwrap(e);
               }

               if (flag != 0) {
                  start = active ? 1 : 0;
                  break;
               }

               // remember where the drag started
               if (active) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // On a fresh press the anchor becomes the cursor, so the first translate below
                  // moves by 0,0.
                  this.setOffset(mouseX, mouseY);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               // Start from the last panel, the one drawn on top, and work down to the first.
               start = this.widgets.size() - (int)((long)-60600758 ^ -60600757);
               break;
            }

            List children = ((Panel) panels.next()).getChildren();
            if (flag != 0) {
               start = children.size() - (int)((long)-60600758 ^ -60600757);
               break;
            }

            Iterator boxes = children.iterator();
            while(boxes.hasNext()) {
               TypedTextBox box = (TypedTextBox) boxes.next();
               // consumed starts false for each box and turns true after the first slot that
               // accepts, so the later slots in that box are told the press was already taken.
               boolean consumed = (int)((long)-721768843 ^ -721768843) != 0;
               Iterator slots = box.getInner().getSlots().iterator();

               while(slots.hasNext()) {
                  Slot3 slot = (Slot3) slots.next();

                  try {
                     if (slot.accepts(mouseX, mouseY, button, time, consumed)) {
                        if (assertionsDisabled) {
                           throw null;
                        }

                        consumed = (int)((long)1585310053 ^ 1585310052) != 0;
                        // A claimed press drops any drag and sets dirty, which makes the header
                        // scan below skip every panel.
                        this.focused = null;
                        this.dirty = (int)((long)1899382225 ^ 1899382224) != 0;
                     }
                  } catch (PayloadException e) {
                     throw unwrap(e);
                  }
               }
            }
         }

         // drag the topmost panel under the cursor, or the one already being dragged
         for (int index = start; index >= 0; --index) {
            Panel panel = (Panel) this.widgets.get(index);
            boolean inside = RenderUtil.isInsidePage(mouseX, mouseY, panel);

            if (flag == 0) {
               if (!inside) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // A press outside the header still moves the panel that is already being
                  // dragged.
                  if (this.focused != panel) {
                     continue;
                  }
               }

               if (assertionsDisabled) {
                  throw null;
               }

               if (this.dirty) {
                  continue;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               // Only button 0 starts or continues a drag.
               if (button != 0) {
                  continue;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               this.focused = panel;
               // Moving the panel to the end makes it draw last. The method returns right after,
               // so the shifted indices are never used.
               this.widgets.remove(panel);
               this.widgets.add(panel);
               if (assertionsDisabled) {
                  throw null;
               }
            }

            try {
               // Moves by the change since the anchor, then re-anchors: with anchor 100,50 and
               // cursor 110,55 the panel moves by 10,5 and the anchor becomes 110,55.
               panel.translate(mouseX - this.offsetX, mouseY - this.offsetY);
               this.setOffset(mouseX, mouseY);
            } catch (PayloadException e) {
               throw unwrap(e);
            }

            if (flag != 0 && assertionsDisabled) {
               throw null;
            }

            return;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   protected void keyTyped(char typedChar, int keyCode) throws IOException {
      try {
         long mask = seed ^ (0x960dbceb26b50788L ^ 0x960dc3a81029d8deL);
         Iterator iterator = this.widgets.iterator();

         while(iterator.hasNext()) {
            Panel panel = (Panel) iterator.next();

            for (TypedTextBox box : (List<TypedTextBox>) panel.getChildren()) {
               // Every text box in every panel receives every key before the key code is checked.
               box.typeChar(typedChar, keyCode);
               if (assertionsDisabled) {
                  throw null;
               }
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         // Any other key code returns here and never reaches super.keyTyped. This one code first
         // releases the shared focused field.
         if (keyCode != (int)((long)-1900274843 ^ -1900274844)) {
            return;
         }

         if (focusedField != null) {
            if (assertionsDisabled) {
               throw null;
            }

            focusedField.deselect();
            focusedField = null;
            if (assertionsDisabled) {
               throw null;
            }
         }

         super.keyTyped(typedChar, keyCode);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void onClose() {
      try {
         long mask = seed ^ (0xd02b35f2ac31ea9dL ^ 0xd02b6e129e37d2ccL);
         closing: {
            try {
               // deselect is called on the field before the reference is dropped, then the base
               // close logic runs.
               if (focusedField == null) {
                  break closing;
               }

               focusedField.deselect();
               focusedField = null;
            } catch (PayloadException e) {
               throw unwrap(e);
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         super.onClose();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Sets both halves of the anchor together. A 0 in either half is what isDragUnset reads as no
    * anchor.
    */
   private void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   @Override
   public void updateLayout(int mouseX, int mouseY, float partialTicks) {
      refreshing: {
         try {
            // A RuntimeException from refresh is printed and skipped, so the panels still render
            // this frame.
            this.refresh();
         } catch (RuntimeException e) {
            e.printStackTrace();
            break refreshing;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // Rendering follows list order, so the last panel is drawn over the others.
      this.widgets.forEach((Consumer<Panel>) panel -> layoutPage(mouseX, mouseY, partialTicks, panel));
   }

   public WidgetPanel() {
      super();
      this.widgets = new CopyOnWriteArrayList();
      // Zero offsets start the screen with no drag anchor.
      this.offsetX = (int)((long)1590537886 ^ 1590537886);

      try {
         long mask = seed ^ (0xd6eeef1c08f21a2dL ^ 0xd6ee97ea9004af76L);
         this.offsetY = (int)((long)-1205805725 ^ -1205805725);
         // Panels start at a fixed x and y. Each category other than HIDDEN adds one panel and
         // moves x right by 120, while HIDDEN adds none and leaves x alone, so for categories A,
         // HIDDEN, B the panel for B sits 120 right of A's.
         int x = (int)((long)2140229497 ^ 2140229485);
         ItemCategory[] categories = ItemCategory.values();
         int count = categories.length;
         int index = (int)((long)1310333212 ^ 1310333212);

         while(index < count) {
            ItemCategory category = categories[index];
            adding: {
               try {
                  if (category == ItemCategory.HIDDEN) {
                     break adding;
                  }

                  this.widgets.add(new Panel(category, x, (int)((long)-938171367 ^ -938171379)));
                  x += 120;
               } catch (PayloadException e) {
                  throw unwrap(e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            ++index;
            if (assertionsDisabled) {
               throw null;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static void notifyElement(int mouseX, int mouseY, int button, Slot3 slot) {
      slot.onResize(mouseX, mouseY, button);
   }

   /**
    * Casts to the caller-inferred T, so checked exceptions such as IOException pass through
    * without wrapping. The RuntimeException return type lets callers write throw rethrow(...), and
    * the method never actually returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
