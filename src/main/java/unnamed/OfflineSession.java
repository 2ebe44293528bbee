/*
 * Builds a CommentView on side 1 from a comment item, a message or a chat message, clearing the
 * poster's profile id when it is the current user, the user id is unavailable, or, for comments,
 * profiles are hidden. Name, picture, text and times then go to setup with baseOffset.
 * layoutContent stacks the avatar, comment text and date label for a given width.
 */
package unnamed;

import java.util.Hashtable;

public final class OfflineSession extends CommentView {

	private static int baseOffset;

	static {
		baseOffset = LayoutItem.ANCHOR_FILL - 20 - 15;
	}

	public OfflineSession(CommentItem2 item, boolean displayLikes, long time, Hashtable users, boolean displayProfiles) {
		super(displayLikes);
		side = 1;
		release();

		String name = "";
		String photoSmall = "";
		profileId = item.getFrom();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		// equals is called on profileId directly, so the comment's sender id must be non-null
		// here.
		profileId = profileId.equals(currentUid) || currentUid == null || !displayProfiles ? null : profileId;

		if (users != null) {
			User u = (User) users.get(item.getFrom());

			if (u != null) {
				photoSmall = u.getPicSquare();
				name = u.getName(true);
			}
		}

		try {
			// Both stay identical to the initial literal only when users gave no match; then the
			// current user is used if they wrote the comment.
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

		setup(name, photoSmall, item.getText(), item.getTimestamp(), time, displayLikes, baseOffset, null);
	}

	public OfflineSession(Message message, boolean includeOwn, long currentTime) {
		super(includeOwn);
		side = 1;
		release();
		mode2 = 1;
		profileId = message.user.getUid();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		profileId = profileId.equals(currentUid) || currentUid == null ? null : profileId;

		setup(message.user.getName(true), message.user.getPicSquare(), message.getBody(), message.getTimestamp(), currentTime, includeOwn, baseOffset, null);
	}

	public OfflineSession(ChatMessage message, boolean includeOwn, long currentTime) {
		super(includeOwn);
		side = 1;
		release();
		mode2 = 2;
		profileId = message.sender.getUid();
		String currentUid = null;

		try {
			currentUid = Api.getInstance().getUserId();
		} catch (RequestException e) {
			e.printStackTrace();
		}

		profileId = profileId.equals(currentUid) || currentUid == null ? null : profileId;

		setup(message.sender.getName(true), message.sender.getPicSquare(), message.getBody(), message.getTimestamp(), currentTime, includeOwn, baseOffset, null);
	}

	/**
	 * Positions are passed scaled by 256, and + binds tighter than <<, so yOffset + 4 << 8 is
	 * (yOffset + 4) << 8. With width 40, yOffset starts at -14, the avatar sits at -10 and, after
	 * the increment, the text at -9.
	 */
	public final void layoutContent(int width) {
		int tmpWidth = LayoutItem.ANCHOR_DEFAULT + 20 - 1;
		int yOffset = -width / 2 + 1 + 5;

		if (avatar != null) {
			avatar.setAlignment(17);
			avatar.setSize(((LayoutItem) avatar).width, yOffset + 4 << 8);
		}

		yOffset++;

		if (commentText != null) {
			((AnimatedSprite) commentText).anchor = 20;
			commentText.setSize(tmpWidth << 8, yOffset + 4 << 8);
		}

		if (dateLabel != null) {
			int yy = 0;
			// With textHeight 30 and yOffset -13 the date sits at 21, textHeight below the text's
			// top at -9; with no text height it sits at -13.
			if (textHeight != 0) {
				yy += textHeight + 4;
			}

			((AnimatedSprite) dateLabel).anchor = 20;
			dateLabel.setSize(tmpWidth << 8, yOffset + yy << 8);
		}

		commentText.setMaxLines(getMaxLines(width));
	}

}
