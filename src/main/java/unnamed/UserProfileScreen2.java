package unnamed;

/**
 * Profile screen whose only item is a button that lists the user's phone numbers.
 */
public final class UserProfileScreen2 extends TransitionScreen implements ItemCallback
{
    private ButtonItem linkButton = null;
    private String userId;
    private String userName = null;
    private String primaryInfo = null;
    private String secondaryInfo = null;
    private int scrollY;

    private SelectableItemGroup scroller;
    private boolean loaded = false;

    public UserProfileScreen2(final String userId, final int headerHeight, final int footerHeight)
    {
       super(headerHeight, footerHeight);

       this.userId = userId;
       // Fixed point with 8 fractional bits, 10 pixels below the header.
       scrollY = (LayoutItem.marginTop + headerHeight + 10) << 8;
    }

    public final void initialize()
    {
       // initialize runs again after onPause. Releasing first keeps a second scroller from being
       // attached.
       releaseScroller();

       final FriendItem item = open(userId);
       // If the lookup fails, the name and numbers keep their earlier values.
       if (item != null)
       {
           userName = item.getDisplayName(true);
           primaryInfo = item.getPhone();
           secondaryInfo = item.getCell();
       }

       scroller = new SelectableItemGroup(getLayer());
       scroller.wrapAround = false;
       addChild(scroller.rootContainer);

       // The button appears only when at least one number is non-empty.
       if ((primaryInfo != null && !primaryInfo.equals("")) || (secondaryInfo != null && !secondaryInfo.equals("")))
       {
          linkButton = new ButtonItem(Localization.getString(139), 180, 180, this);
          linkButton.setSize2(180, 32);
          linkButton.setStatusBar(TitledScreen.getInstance(), Localization.getString(125));
          linkButton.moveUp();
          scroller.addItem(linkButton);
       }
       loaded = true;

       scroller.rootContainer.setPosition(0, scrollY);
       if (selected)
       {
          scroller.setItemEnabled(0, true);
       }
       else
       {
          scroller.reset();
       }
    }

    public final void onPause()
    {
       releaseScroller();
       super.onPause();
    }

    public final void setEnabled2(final boolean enabled)
    {
       super.setEnabled2(enabled);
       if (enabled)
       {
          scroller.setItemEnabled(0, true);
       }
       else
       {
          scroller.reset();
       }
    }

    public final void setHighlighted(final boolean highlighted)
    {

    }

    /**
     * The user's own uid resolves to the session user, and other uids go through the friend cache.
     * Returns null on ApiException or when there is no cache.
     */
    private static FriendItem open(final String uid)
    {
       FriendItem user = null;
       try
       {
          if (SessionHandler.getInstance().getUid().equals(uid))
               {
                      user = SessionHandler.getInstance().getUser();
               }
          else
          {
             final FriendCache cache = SessionHandler.getInstance().getCache();
             if (cache != null)
             {
                user = cache.getItem(uid, false);
             }
          }
       }
       catch (final ApiException e)
       {
       }

       return user;
    }

    public final void onItem(final ButtonItem item)
    {
       if (item == linkButton)
       {
          final AttributeList list = new AttributeList("\u001B<b>" + userName+'\u001B' + "</b>",Localization.getString(139), Localization.getString(106));
          final String phone = primaryInfo;
          final String cell = secondaryInfo;
          // Only non-empty numbers become rows.
          if (phone != null && phone.compareTo("") != 0)
          {
             list.add(Localization.getString(15), phone);
          }
          if (cell != null && cell.compareTo("") != 0)
          {
             list.add(Localization.getString(16), cell);
          }
          list.setSelection(1);
          list.startForward();
       }
    }

    public final boolean handleKeyEvent(final KeyState keyState)
    {
       boolean input = false;

       // The scroller sees the key first. Key 4 pops the secondary screen only when the scroller
       // did not consume it.
       if (!(input = scroller.handleInput(keyState)))
       {
          if (keyState.isHeld(4))
          {
             input = MainController.getInstance().tryPopSecondary(true);
          }
       }
       return input;
    }

    public final boolean isLoading()
    {
       return false;
    }

    public final void onRefresh()
    {

    }

    private void releaseScroller()
    {
       if (scroller != null)
       {
          removeChild(scroller.rootContainer);
          scroller.clearItems();
          scroller = null;
       }
       linkButton = null;
       // Clearing loaded makes isFocusable2 false until initialize rebuilds the scroller.
       loaded = false;
    }

    public final boolean isFocusable2()
    {
       return loaded;
    }
}
