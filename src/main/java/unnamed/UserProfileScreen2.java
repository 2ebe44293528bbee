/*
 * Profile screen for one user. onShow looks the user up, either as the current user or from the
 * record cache, and builds a scroller that holds a single button only when a phone or cell number
 * is present. Choosing that button opens an option menu listing the non-empty numbers.
 * releaseScroller tears the scroller down on each onShow and hide2. loaded, which isShowing
 * reports, is true only between a completed onShow and the next release.
 */
package unnamed;

public final class UserProfileScreen2 extends TransitionScreen implements ResultListener
{
    private MenuButton linkButton = null;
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
       // The sum is shifted left 8 bits and later handed unchanged to setPosition as the
       // scroller's y.
       scrollY = (LayoutItem.ALIGN_CENTER + headerHeight + 10) << 8;
    }

    public final void onShow()
    {
       // Drops any scroller left from an earlier show, so repeated onShow calls do not stack
       // children.
       releaseScroller();

       final User item = open(userId);
       if (item != null)
       {
           userName = item.getName(true);
           primaryInfo = item.getPhone();
           secondaryInfo = item.getCell();
       }

       scroller = new SelectableItemGroup(getClock());
       scroller.wrapAround = false;
       addChild(scroller.rootContainer);

       // The button is added only when at least one number is non-empty.
       if ((primaryInfo != null && !primaryInfo.equals("")) || (secondaryInfo != null && !secondaryInfo.equals("")))
       {
          linkButton = new MenuButton(Localizer.getString(146), 180, 180, this);
          linkButton.setSize2(180, 32);
          linkButton.setListener(SoftkeysBar.getInstance(), Localizer.getString(132));
          linkButton.scrollUp();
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

    public final void hide2()
    {
       releaseScroller();
       super.hide2();
    }

    public final void setVisible2(final boolean enabled)
    {
       super.setVisible2(enabled);
       if (enabled)
       {
          scroller.setItemEnabled(0, true);
       }
       else
       {
          scroller.reset();
       }
    }

    public final void setBusy(final boolean highlighted)
    {

    }

    /**
     * Returns null when the uid is not the current user's and the cache is absent or has no
     * record. A RequestException is swallowed and also gives null.
     */
    private static User open(final String uid)
    {
       User user = null;
       try
       {
          if (Api.getInstance().getUserId().equals(uid))
               {
                      user = Api.getInstance().getCurrentUser();
               }
          else
          {
             final RecordCache2 cache = Api.getInstance().getCache();
             if (cache != null)
             {
                user = cache.getRecord(uid, false);
             }
          }
       }
       catch (final RequestException e)
       {
       }

       return user;
    }

    public final void onResult(final MenuButton item)
    {
       if (item == linkButton)
       {
          // Each number gets a row only if it is non-empty, matching the test that created the
          // button.
          final OptionMenu list = new OptionMenu("\u001B<b>" + userName+'\u001B' + "</b>",Localizer.getString(146), Localizer.getString(113));
          final String phone = primaryInfo;
          final String cell = secondaryInfo;
          if (phone != null && phone.compareTo("") != 0)
          {
             list.addItem(Localizer.getString(17), phone);
          }
          if (cell != null && cell.compareTo("") != 0)
          {
             list.addItem(Localizer.getString(18), cell);
          }
          list.setState(1);
          list.startTransitionIn();
       }
    }

    public final boolean handleKey(final KeyState keyState)
    {
       boolean input = false;

       // The scroller sees keys first. Only an unconsumed press of key 4 goes to HomeController's
       // setSoundEnabled(true), whose result becomes the return value.
       if (!(input = scroller.handleInput(keyState)))
       {
          if (keyState.isPressed(4))
          {
             input = HomeController.getInstance().setSoundEnabled(true);
          }
       }
       return input;
    }

    public final boolean isClosed()
    {
       return false;
    }

    public final void show2()
    {

    }

    /**
     * Also clears linkButton and loaded, so isShowing reports false until onShow runs again.
     */
    private void releaseScroller()
    {
       if (scroller != null)
       {
          removeChild(scroller.rootContainer);
          scroller.clearItems();
          scroller = null;
       }
       linkButton = null;
       loaded = false;
    }

    public final boolean isShowing()
    {
       return loaded;
    }
}
