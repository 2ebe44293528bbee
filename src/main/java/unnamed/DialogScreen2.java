/*
 * Builds a checkbox dialog over a gray background and a framed panel, where each entry pairs a
 * caller-chosen integer id with a CheckBox kept in the entries vector. Callers add entries with
 * addItem, then call show, which hands the softkey bar to a new TitledScreen and sizes the frame
 * for the kind of container in use. Keys go to the container, and handle, called with a CheckBox,
 * keeps one entry checked and starts a fade-out once a choice exists. Closing through
 * setHighlighted shows the shared TitledScreen again, passes the flag once to the StateListener
 * and tears down the container.
 */
package unnamed;

import java.util.Vector;

public abstract class DialogScreen2 extends ScreenBase implements EventHandler {
   private TitledScreen titledScreen;
   private StateListener stateListener;
   private StretchBitmapSprite dialogFrame;
   public ItemContainer   container;
   /**
    * Holds TextFormatter records, each pairing an id with its CheckBox, in insertion order;
    * addItem keeps the ids unique.
    */
   public Vector          entries;
   /**
    * Entry whose box is checked, or null; the dialog fades out only when this is set.
    */
   public TextFormatter selectedEntry;
   
   public abstract void onKey(int index);
   
   /**
    * Needs container assigned beforehand, since the selector sprite is installed as its style;
    * each constructor assigns it before calling here.
    */
   private void initialize(final String someName1) {
      entries       = new Vector();
      stateListener = null;
      selectedEntry = null;
      titledScreen = null;
      
      final GrayBackground bg = new GrayBackground();
      addChild(bg);
      
      dialogFrame = new StretchBitmapSprite(FrameCache.getFrame("DialogFrame"));
      addChild(dialogFrame);
      
      final StretchBitmapSprite someBitmapSprite = new StretchBitmapSprite(FrameCache.getFrame("OptionsMenuSelector"));
      someBitmapSprite.setSize3(194, 20);
      container.setStyle(someBitmapSprite);
      
      addChild(container.getLayer());
      
      this.setPriority(2000);
   }
   
   /**
    * Behaves like the char constructor: the argument value is ignored and a SelectableItemGroup
    * container is built.
    */
   public DialogScreen2(final byte someParam1) {
      this('\0');
   }
   
   public final void onExit() {
      closeSelf();
   }
   
   public DialogScreen2(final char someParam1) {
      container = new SelectableItemGroup(getAnimator());
      initialize((String)null);
   }
   
   /**
    * Without arguments the entries are laid out by a ListLayout instead.
    */
   public DialogScreen2() {
      container = new ListLayout(getAnimator());
      initialize((String)null);
   }
   
   /**
    * Returns false and adds nothing when the id is already present, so adding id 5 twice leaves
    * one entry. A box added checked also becomes selectedEntry, so when several are added checked
    * the last one wins.
    */
   public final boolean addItem(final String someName1, final int someUnknownInt2, final boolean someParam3) {
      final boolean    someUnknownBool1 = someParam3;
      final int        someUnknownInt1 = someUnknownInt2;
      final String     someName2      = someName1;
      final DialogScreen2       someScreen1      = this;
      final DialogScreen2       someScreen2      = this;
      TextFormatter foundEntry       = null;
      int              someUnknownInt3   = 0;
      
      // Check if item exists    
      while (true) {         
         if (someUnknownInt3 >= someScreen2.entries.size()) {             
            foundEntry = null;
            break;
         }
         final TextFormatter someEntry = (TextFormatter)someScreen2.entries.elementAt(someUnknownInt3);
           
         if (someEntry.id == someUnknownInt1) {    
            foundEntry = someEntry;
            break;
         }
                          
         ++someUnknownInt3;
      }
 
      if (foundEntry != null) {              
         return false;
      }
         
      // Add checkbox item
      final CheckBox  someCheckBox    = new CheckBox(someName2, someUnknownBool1, someScreen1);
      someScreen1.container.addItem(someCheckBox);
      
      if (someUnknownBool1) {    
         someScreen1.container.setItemEnabled(someScreen1.container.getFocusIndex() - 1, true);
      }
        
      final TextFormatter someStruct    = new TextFormatter(someUnknownInt1, someCheckBox);
      final boolean someUnkBool2 = someUnknownBool1;
      
      if (someUnkBool2) {    
         someScreen1.selectedEntry = someStruct;
      }
      
      someScreen1.entries.addElement(someStruct);
      
      return true;
   }
   
   public final void setup() {
   }

   /**
    * Call after all addItem calls, since the frame height is computed from the current entry
    * count.
    */
   public final void show(final StateListener someStateListener) {         
      setFocusable(true);
                                                 
      stateListener = someStateListener;
                                     
      // The shared TitledScreen stays disabled while this dialog holds the softkeys;
      // setHighlighted shows it again.
      TitledScreen.getInstance().setEnabled(false);
                          
      titledScreen = new TitledScreen();
      titledScreen.show2();
      
      // Set softkeys           
      titledScreen.setLabels("", Localization.getString(125), Localization.getString(106));
      
      // Position dialog elements
      final int containerHeight = (int)entries.size();
         
      if (container instanceof SelectableItemGroup) {
         // Size frame to the item count
         dialogFrame.setSize3(206, 30 + (containerHeight * 20));
         // Moves the layer up by half the item block, shifted left 8 bits: with 3 entries the
         // frame is 90 high and y becomes -(60)/2 << 8 = -7680.
         container.getLayer().setPosition(0, -(containerHeight * 0x14) / 2 << 8);
      } else if (container instanceof ListLayout) {         
         // Set size for list layout
         final ListLayout listContainer = (ListLayout)container;         
         final int        newSize       = 30 + listContainer.spacing;
         dialogFrame.setSize3(206, newSize);
      
         final ListLayout      listLayout    = (ListLayout)container;
         
         listLayout.layout.view.setPosition(0, 0);
         
         // Centers the view: its stored position is shifted right 8 bits, moved by half of originX
         // and half of screenHeight, then back by half the item width and half the spacing.
         int idx = (((LayoutItem)listLayout.layout.view).x >> 8) + LayoutItem.originX / 2;         
         int idy = (((LayoutItem)listLayout.layout.view).y >> 8) + LayoutItem.screenHeight / 2;
         idx -= listLayout.itemWidth / 2;
         idy -= listLayout.spacing / 2;

         listLayout.layout.view.setBounds(idx, idy, listLayout.itemWidth, listLayout.spacing);         
      }
      
      show();
   }
   
   /**
    * Closes the dialog: the flag goes to the listener, which is then cleared so it is called at
    * most once, and the container is emptied and released.
    */
   public final void setHighlighted(final boolean someParam1) {
      if (titledScreen != null) {         
         titledScreen.dismiss();
         titledScreen = null;
      }
      
      TitledScreen.getInstance().show2();
      
      if (stateListener != null) {         
         stateListener.setHighlighted(someParam1);
         stateListener = null;
      }
      
      container.clearItems();
      container = null;
      
      dismiss();
      closeSelf();
   }
   
   public final void handleEvent(final KeyState keyState) {
      
      // This key bit cancels the dialog: it is marked released and the key state updated before
      // closing with false; any other input goes to the container.
      if (keyState.isHeld(8388608)) {    
         keyState.markReleased(8388608);
         keyState.update();
         setHighlighted(false);
      } else {     
         container.handleInput(keyState);
      }
   }
   
   /**
    * Picking a different box unchecks the previous selection and checks the new one; picking the
    * box already selected skips that and goes straight to the fade-out.
    */
   public final void handle(final CheckBox someStruct) {        
      if (selectedEntry == null     
          || someStruct != selectedEntry.checkBox) {    
         if (selectedEntry != null) {                
            selectedEntry.checkBox.setChecked(false);
         }
         
         someStruct.setChecked(true);
         
         final CheckBox    someCheckBox  = someStruct;
         final DialogScreen2       someScreen    = this;
                
         TextFormatter foundEntry = null;
         int              someUnknownInt1 = 0;
         
         // Find the entry of this checkbox
         while (true) {    
            if (someUnknownInt1 >= someScreen.entries.size()) {          
               foundEntry = null;
               break;
            }
            final TextFormatter someEntry = (TextFormatter)someScreen.entries.elementAt(someUnknownInt1);
              
            if (someEntry.checkBox == someCheckBox) {     
               foundEntry = someEntry;
               break;
            }
                             
            ++someUnknownInt1;
         }
          
         // Stays null if the box is not in entries, in which case no fade-out starts.
         selectedEntry = foundEntry;
      }
      
      if (selectedEntry != null) {                                              
         // Dismiss dialog
         setFocusable(false);
         
         // Focus is turned off before the fade-out effect is queued on the animator.
         getAnimator().add(new FadeOutEffect(this));
      }
   }
}
