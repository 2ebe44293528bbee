/*
 * Abstract screen item that plays enter and exit animations. startTransitionIn and
 * startTransitionOut first cancel any running Job, record the current position as the rest
 * position, and schedule on the clock a Job chosen by transitionType or nextTransitionType. Other
 * type values finish at once through endTransition or resetTransition. The state field drives
 * cancelTransition, which completes the pending phase at the rest position, and paint, which clips
 * drawing while a phase is active. Items start hidden and disabled: the forward phase shows the
 * item and endTransition enables it, while the reverse phase disables it and resetTransition hides
 * it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 带有切换动画的界面项.
 * 通过startTransitionIn播放前进动画, 通过startTransitionOut播放撤销动画.
 */
public abstract class TransitionView extends ScreenItem
{
	// 等待状态
    private static final int TRANSITION_IDLE	= 0;
	// 前进状态
    private static final int TRANSITION_FORWARD	= 1;
	// 撤销状态
    private static final int TRANSITION_REVERSE	= 2;

	/**
	 * 撤销切换结束后是否调用hide().
	 */
	public boolean autoRestart	= false;
    public boolean running	= false;

	public boolean finished;
    /**
     * 切换时间.
     */
    public int duration			= 300;

    /**
     * 前进切换的特效种类: 1为FadeShowAction, 2、3为横向移动, 4、5为纵向移动, 其它值不播放动画.
     */
    public int transitionType    = 0;
    /**
     * 撤销切换的特效种类, 取值同transitionType.
     */
    public int nextTransitionType= 0;

    /**
     * Set by beginTransition or beginReverseTransition, and cleared by endTransition or
     * resetTransition.
     */
    private int state			= TRANSITION_IDLE;
    /**
     * savedX and savedY hold the rest position captured when a phase begins. Animations move
     * between it and an offset, and cancellation or reset snaps back to it.
     */
    private int savedX;
    private int savedY;

    private Vector listeners			= new Vector();
    /**
     * The currently scheduled animation, or null.
     */
    Job transition	= null;

    public TransitionView( byte marker )
    {
        this();
    }

    public TransitionView()
    {
        // Stays hidden and disabled until a forward transition shows it.
        setEnabled(false);
        setVisible(false);
    }

    /**
     * 当切换效果开始后，该函数会被执行.
     */
    public void onBegin(){}
    
    /**
     * 调用onBegin并启用该项.
     */
    public void finish(){
        onBegin();
        setEnabled(true);
    }
    
    public void onTick(){}
    
    public void onHide() {
    	clear();
    }
    
    public boolean canSkip(){
        return false;
    }
    
    // 开始前进动画模式
	public void startTransitionIn()
	{
		// Cancelling first completes any running animation at its rest position, so the position
		// saved next is not a mid-animation offset.
		cancelTransition();
		beginTransition();

		switch (transitionType)
		{
            case 1:
                transition = new FadeShowAction(this, duration);
                getClock().addTask(transition);
                break;
			case 2:
			case 3: {
				int savedx		= savedX;
				// Positions carry 8 fractional bits. Type 2 starts left of the rest x and type 3
				// starts right of it, then slides back to savedX.
				final int toX2	= transitionType == 2 ? savedx - (LayoutItem.ALIGN_LEFT << 8) : savedx + (LayoutItem.ALIGN_LEFT << 8);
				setPosition( toX2, y );
				transition	= new ProfileBackAction( this, toX2, savedX, duration );

				getClock().addTask(transition);
				break;
			}
			case 4:
			case 5:{
				int savedY		= this.savedY;
				// Type 4 starts below the rest y and type 5 above it, then moves back to savedY.
				final int toY2	= (transitionType == 4) ? savedY + (LayoutItem.ALIGN_RIGHT << 8) : savedY - (LayoutItem.ALIGN_RIGHT << 8);
				setPosition( x, toY2 );
				transition	= new ProfileCloseAction( this, toY2, savedY, duration );
				getClock().addTask(transition);
				break;
                }
			default:
			{
				// Any other type completes immediately, with no animation.
				endTransition();

				break;
			}
		}
	}

	// 开始撤销动画模式
	public void startTransitionOut()
	{
		cancelTransition();
		beginReverseTransition();

		switch (nextTransitionType)
		{
            case 1:
                transition = new ProfileDismissTask(this, duration);
                getClock().addTask(transition);
                break;
			case 2:
			case 3: {
				int savedx		= savedX;
				// Exit directions mirror the entry ones: type 2 leaves toward higher x, type 3
				// toward lower x.
				final int toX2	= nextTransitionType == 2 ? savedx + (LayoutItem.ALIGN_LEFT << 8) : savedx - (LayoutItem.ALIGN_LEFT << 8);
				transition		= new ProfileBackButtonAction( this, savedX, toX2, duration );

				getClock().addTask(transition);
				break;
			}
			case 4:
			case 5:{
				int savedY		= this.savedY;
				final int toY2	= nextTransitionType == 4 ? savedY - (LayoutItem.ALIGN_RIGHT << 8) : savedY + (LayoutItem.ALIGN_RIGHT << 8);
				transition		= new ProfileNextAction( this, savedY, toY2, duration );
				getClock().addTask(transition);
				break;
                }
			default:
			{
				// With no animation, the item is hidden and restored at once.
				resetTransition();

				break;
			}
		}
	}

	public final void cancelTransition()
	{
		if (null != transition)
        {
			((Job)transition).cancelled = true;
			((Job)transition).finished = true;
            this.transition = null;
        }
		

		// A forward phase is finished at the rest position and enabled. A reverse phase is
		// finished by hiding the item. When idle, nothing more happens.
		switch (state)
		{
			case TRANSITION_FORWARD:
			{
				setPosition( savedX, savedY );
				endTransition();

				break;
			}
			case TRANSITION_REVERSE:
			{
                resetTransition();

				break;
			}
		}
	}

	/**
	 * 当切换效果开始时执行.
	 */
	protected void beginTransition()
	{
		state = TRANSITION_FORWARD;

		running = true;
        
		setVisible(true);
        
		onBegin();
		// The position is saved after onBegin, so a move made inside onBegin becomes the rest
		// position.
		savedX = x;
		savedY = y;

		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.elementAt(i);
			}
		}
	}

	/**
     * 当切换效果结束时执行.
     */
	public void endTransition()
	{
		// Leaves running and visibility as they are. running stays true until resetTransition.
		state = TRANSITION_IDLE;

		setEnabled(true);

     
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.elementAt(i);
			}
		}
	}

	/**
	 * 当切换效果撤销模式开始时执行.
	 */
	protected void beginReverseTransition()
	{
		state = TRANSITION_REVERSE;

		// Disabled for the whole exit phase.
		setEnabled(false);

		savedX = x;
		savedY = y;

		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.elementAt(i);
			}
		}
	}

	/**
	 * 当切换撤销模式结束时执行.
	 */
	public void resetTransition()
	{
		state = TRANSITION_IDLE;

		running = false;
		setVisible(false);

		// Restoring the rest position makes the next show start from it rather than from the exit
		// end point.
		setPosition( savedX, savedY );
        

		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.elementAt(i);
			}
		}
        
        // hide() runs last, after state, visibility and position have been reset.
        if( autoRestart ){
            hide();
		}

	}

	public void paint(Graphics g)
	{
        if( isActive2() ){
            //Setup clip to avoid drawing on other regions
    		final int oclipx	= g.getClipX();
    		final int oclipy	= g.getClipY();
    		final int oclipw	= g.getClipWidth();
    		final int ocliph	= g.getClipHeight();
    		// While a phase is active, drawing is limited to a fixed area at the item's pixel
    		// origin. The absolute coordinates are shifted right by 8 to get pixels, and the old
    		// clip is restored afterwards.
    		g.clipRect( getAbsoluteX()>>8, getAbsoluteY()>>8, LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT );
            
            super.paint(g);

    		//Recover clip region
    		g.setClip( oclipx, oclipy, oclipw, ocliph );
        }else{
            super.paint(g);
        }
	}

	public boolean isActive2()
	{
		return state != TRANSITION_IDLE;
	}

    public void setVisible2( boolean visible ){
	}
}
