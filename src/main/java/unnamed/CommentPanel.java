/*
 * Builds the comment summary bubble for a post from a background bubble and up to two rows. One
 * row has a people icon, a count and a name taken from commentList. The other has a comment icon,
 * a count and the first comment's text. buildBubbles rebuilds all children on each call and gets
 * the people row from buildCommentBlock, which also stores the list and the larger count back into
 * the fields.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

final class CommentPanel extends ViewGroup {
	boolean flag;
	Hashtable nameMap;
	boolean loaded;
	Vector commentList;
	int count;
	Vector comments;
	int extraCount;
	private final PostView owner;
	
	public CommentPanel(PostView owner, boolean loaded, int count, Vector comments,
			Hashtable nameMap, boolean flag, int extraCount, Vector commentList) {
		this.owner = owner;
		this.loaded = loaded;
		this.comments = comments;
		this.count = count;
		this.nameMap = nameMap;
		this.commentList = commentList;
		this.flag = flag;
		this.extraCount = extraCount;
	}

	public final void buildBubbles() {
		// Children from an earlier build are removed first, so repeated calls do not stack bubbles
		// on top of each other.
		boolean flag = children.size() > 0;

		if (flag) {
			clearChildren(true);
		}

		// When both counts are zero or below, the panel is left with no children at all.
		if (this.count <= 0 && extraCount <= 0) {
			return;
		}
		NinePatchView bubble = new NinePatchView(Skin.load("CommentBubble"));
		((Widget) bubble).anchor = 20;
		ViewGroup commentsBlock = null;
		if (comments.size() > 0 || count > 0) {
			// The shown count is the larger of the stored total and the number of loaded comments,
			// and it is written back to the field. For example, count 3 with 5 loaded comments
			// shows "(5)".
			count = count > comments.size() ? count : comments.size();
			ViewGroup block = new ViewGroup();
			Comment first = null;
			if (comments.size() > 0) {
				first = (Comment) comments.elementAt(0);
			}
			String text = "";
			if (first != null) {
				String authorId = first.getAuthorId();
				String authorName = "";
				Buddy author;
				// The author is looked up only when an id and a name map exist. An unknown author
				// leaves the row showing just the comment text.
				if (authorId != "" && nameMap != null
						&& (author = (Buddy) nameMap.get(authorId)) != null) {
					authorName = author.getName(true);
				}
				text = first.getText();
				// With a known author the row reads "Name: text", with the "Name:" prefix
				// recoloured to #515151.
				if (!"".equals(authorName)) {
					text = Markup.highlight(authorName + ": " + text,
							new String[] { authorName + ":" }, "#515151");
				}
			}
			TextLabel textLabel = new TextLabel(text, Fonts.primary, Fonts.secondary, 0x939393);
			// The preview is held to one wrapped line, no wider than the post's text column.
			textLabel.setWrapped(true, true);
			textLabel.setMaxWidth(PostView.getTextWidth(owner));
			textLabel.setMaxLines(1);
			textLabel.setLineSpacing(2);
			((Widget) textLabel).anchor = 20;
			IconView icon = new IconView();
			icon.setImage(Images.commentIcon);
			icon.anchor = 20;
			String countText = "(" + count + ")";
			TextLabel countLabel = new TextLabel(countText, Fonts.primary, Fonts.secondary, 0x939393);
			countLabel.setFormatted(true);
			countLabel.setMaxLines(1);
			((Widget) countLabel).anchor = 20;
			// positions are fixed point with 8 fractional bits
			icon.setPosition(1024, icon.measureHeight() / 4 + 15 << 8);
			// The count starts 4 px past the icon's width. 3840 is 15 px in fixed point.
			countLabel.setPosition(icon.x + (icon.measureWidth() + 4 << 8), 3840);
			textLabel.setPosition(countLabel.x + (countLabel.measureWidth() + 4 << 8), 3840);
			block.addChild(icon);
			block.addChild(countLabel);
			block.addChild(textLabel);
			commentsBlock = block;
		}
		ViewGroup listBlock = buildCommentBlock(extraCount, commentList, nameMap);
		int i = 0;
		if (listBlock != null) {
			i += listBlock.measureHeight();
		}
		if (commentsBlock != null) {
			if (listBlock != null) {
				// A 12 px gap separates the rows, and the comments row is moved down to start
				// below the people row.
				i += 12;
				commentsBlock.setPosition(commentsBlock.x, listBlock.y + (i << 8));
			}
			i += commentsBlock.measureHeight();
		}
		// The width is the screen width minus 23. The height is the rows plus 19 px: a 20 px
		// people row and a 20 px comments row give 20 + 12 + 20 + 19 = 71.
		bubble.setSize(View.screenWidth - 7 - 16, i += 15 + 4);
		// The bubble is added before the rows it frames.
		addChild(bubble);
		if (listBlock != null) {
			addChild(listBlock);
		}
		if (commentsBlock != null) {
			addChild(commentsBlock);
		}
	}

	private ViewGroup buildCommentBlock(int count, Vector commentList, Hashtable nameMap) {
		// Returns null when there are no participants and no count, so buildBubbles lays out only
		// the comments row.
		if ((commentList == null || commentList.size() <= 0) && count <= 0) {
			return null;
		}
		this.commentList = commentList;
		// As with count, the larger of the stored number and the list size is kept in the field.
		int listSize = commentList == null ? 0 : commentList.size();
		extraCount = extraCount > listSize ? extraCount : listSize;
		ViewGroup block = new ViewGroup();
		String text = "(" + extraCount + ")";
		TextLabel label = new TextLabel(text, Fonts.primary, Fonts.secondary, 0x939393);
		label.setFormatted(true);
		label.setMaxLines(1);
		((Widget) label).anchor = 20;
		IconView box = new IconView();
		box.setImage(Images.userIcon);
		box.anchor = 20;
		String logo = "";
		if (commentList != null && commentList.size() > 0) {
			String owner = "";
			try {
				// If the session throws, the own id stays empty.
				owner = Session.getInstance().getUserId();
			} catch (SessionException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < commentList.size(); i++) {
				Participant c = (Participant) commentList.elementAt(i);
				if (c != null && c.getUserId() != null) {
					String authorId = c.getUserId();
					// The loop stops at the first match. A participant who is the current user or
					// has an empty id gives Strings.get(194); otherwise the first participant
					// found in the name map gives the name.
					if (authorId.equals(owner) || authorId.equals("")) {
						logo = Strings.get(194);
						break;
					}
					if (nameMap != null) {
						Buddy bud = (Buddy) nameMap.get(authorId);
						if (bud != null) {
							logo = bud.getName(true);
							break;
						}
					}
				}
			}

		}
		String openingLine = "";
		// With a name, the line is the name followed by Strings.get(43), with the name
		// highlighted; without one, only Strings.get(43) is shown.
		if (logo != null && !logo.equals("")) {
			openingLine = Markup.highlight(logo + " " + Strings.get(43), new String[] { logo },
					"#515151");
		} else {
			openingLine = Markup.highlight(Strings.get(43), new String[] { logo }, "#515151");
		}
		TextLabel commentee = new TextLabel(openingLine, Fonts.primary, Fonts.secondary, 0x939393);
		commentee.setWrapped(true, true);
		commentee.setMaxWidth(PostView.getTextWidth(owner));
		commentee.setMaxLines(1);
		commentee.setLineSpacing(2);
		((Widget) commentee).anchor = 20;
		// This uses the same layout as the comments row, except that the icon is 5 px (1280) from
		// the left.
		box.setPosition(1280, box.measureHeight() / 4 + 15 << 8);
		label.setPosition(box.x + ((box.measureWidth() + 4) << 8), 3840);
		commentee.setPosition(label.x + ((label.measureWidth() + 4) << 8), 3840);
		block.addChild(box);
		block.addChild(label);
		block.addChild(commentee);
		return block;
	}
}
