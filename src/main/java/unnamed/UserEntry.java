package unnamed;

/**
 * 本类主要用来封装Session中的数据，以便多线程安全
 * 
 *
 */
public final class UserEntry
{

	/**
	 * 当前用户的状态
	 */
	private User store			= null;
    public boolean readOnly	= false;

	/**
	 * @param current 当前的用户
	 * @param update 是否只读
	 */
	public UserEntry( User current, boolean update )
	{
		synchronized (this)
		{
			this.store	= current;
			readOnly	= update;
		}
	}

	/**
	 * Get a store of user status
	 * @return The copied version of the store.
	 */
	public final User getStore()
	{
		User c = null;
        synchronized( this ){
            if( store != null ){
                c = store.copy();
            }
        }
		
		return c;
	}

	/**
	 * 将status的值应用到自己身上来
	 * @param status 最新状态
	 */
	public final void applySnapshot( StatusUpdate status )
	{
		synchronized (this)
		{
			// 如果是自己则不做更新
			String uid = "";
			try {
				uid = Api.getInstance().getUserId();
			} catch (RequestException e) {
				e.printStackTrace();
			}

			if ( store != null && status != null && !store.getUid().equals(uid))	// 自己的资料不能用别人上的
			{
				store.source	= status;
                long time;
				if ((time = status.getTimestamp()) > 0)
				{	
					store.setUpdatedAt(time);				//刷新更新时间			
				}
			}
		}
	}
}
