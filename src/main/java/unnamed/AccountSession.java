/*
 * Builds a CommentView on side 0 from a comment item, a mailbox entry, a message, a chat message
 * or a status update. Each constructor takes the poster's id and clears it when it equals the
 * current user id from Api or that id is unavailable. It then picks a name and picture and hands
 * them with baseOffset to setup. mode2 records the source kind, and setStatus can later switch it
 * to 4 or 0.
 */
package unnamed;

import java.util.Hashtable;

public final class AccountSession extends CommentView {

	/**
	 * Left offset shared by every instance and passed to setup, set once at class load to
	 * ANCHOR_DEFAULT + 25.
	 */
	private static int baseOffset;

	private String label;

	static {
		baseOffset = LayoutItem.ANCHOR_DEFAULT + 25;
	}

	public AccountSession(CommentItem2 item, long time, Hashtable users, boolean displayLikes, boolean displayProfiles) {
		super(displayLikes);
		side = 0;
		release();
		mode2 = 1;
		profileId = item.getFrom();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		// The id is kept only when it is non-null, differs from the current user, profiles are
		// shown and the user id could be read; a RequestException above leaves currentUid null and
		// so clears it.
		profileId = (profileId == null || profileId.equals(currentUid) || !displayProfiles || currentUid == null) ? null : profileId;

		String name = "";
		String photoSmall = "";

		if (users != null) {
			User u = (User) users.get(item.getFrom());

			if (u != null) {
				photoSmall = u.getPicSquare();
				name = u.getName(true);
			}
		}

		try {
			// Both still hold their initial literal only when users was null or had no entry for
			// the sender, so the current user is then tried as the sender.
			if (name == "" && photoSmall == "") {
				User u = Api.getInstance().getCurrentUser();

				if (u != null && item.getFrom().equals(u.getUid())) {
					photoSmall = u.getPicSquare();
					name = u.getName(true);
				}
			}
		} catch (RequestException exc) {
			exc.printStackTrace();
		}

		setup(name, photoSmall, item.getText(), item.getTimestamp(), time, displayLikes, baseOffset, users);
	}

	public AccountSession(MailboxInfo ext, Hashtable users, boolean includeOwn) {
		super(includeOwn);
		side = 0;
		release();
		mode2 = 0;
		profileId = ext.getSnippet();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		profileId = (profileId == null || profileId.equals(currentUid) || currentUid == null) ? null : profileId;
		name = "";
		photoUrl = ext.getSender();
		formattedText = ext.getTitle();
		photoUrls = ext.getRecipients();
		friends = ext.getChildren();
		friendCount = ext.getCount2();
		profileUrl = ext.getLink();
		// This is ALIGN_LEFT less 99 in total (50 + 17 + 7 + 15 + 10).
		textWidth = LayoutItem.ALIGN_LEFT - 50 - 17 - 7 - 15 - 10;

		// Unlike the other sources, the time passed is 0, the name is empty and the picture
		// argument is the mailbox sender.
		setup("", ext.getSender(), ext.getTitle(), ext.getTimestamp(), 0, includeOwn, baseOffset, users);
	}

	public AccountSession(Message message, long time, boolean displayLikes) {
		super(displayLikes);
		side = 0;
		release();
		mode2 = 1;
		profileId = message.user.getUid();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		profileId = (profileId == null || profileId.equals(currentUid) || currentUid == null) ? null : profileId;

		// Message and chat sources pass null instead of a users table.
		setup(message.user.getName(true), message.user.getPicSquare(), message.getBody(), message.getTimestamp(), time, displayLikes, baseOffset, null);
	}

	public AccountSession(ChatMessage message, boolean includeOwn, long time) {
		super(includeOwn);
		side = 0;
		release();
		mode2 = 2;
		profileId = message.sender.getUid();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		profileId = (profileId == null || profileId.equals(currentUid) || currentUid == null) ? null : profileId;

		setup(message.sender.getName(true), message.sender.getPicSquare(), message.getBody(), message.getTimestamp(), time, includeOwn, baseOffset, null);
	}

	public AccountSession(StatusUpdate status, long time, boolean displayLikes, boolean displayProfiles) {
		super(displayLikes);

		side = 0;
		mode2 = 3;
		friends = status.comments;
		profileId = status.getUid();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		profileId = (profileId == null || profileId.equals(currentUid) || !displayProfiles || currentUid == null) ? null : profileId;

		String text = status.getMessage();
		long yyy = status.getTimestamp();

		// Empty or null text swaps the timestamp for -1, the value formatElapsed in DeviceFont
		// also treats as no time.
		if (text == null || text.equals("")) {
			yyy = -1;
		}

		setup(status.getName(), status.getPicSquare(), text, yyy, time, displayLikes, baseOffset, status.extraData);
	}

	/**
	 * Stores a label and album; mode2 becomes 4 when either is set and 0 when both are null.
	 */
	public final void setStatus(String text, Album album) {
		label = text;
		pokeTarget = album;
		if (pokeTarget == null && label == null) {
			mode2 = 0;
		} else {
			mode2 = 4;
		}
	}

}
