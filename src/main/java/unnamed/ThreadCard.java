/*
 * Shows one message thread as an expandable card: a title with the thread's message count and,
 * once focused, up to five message rows. The constructor builds the title and fixes the card
 * height. onStateChange enqueues a MessagesRequest the first time the card is focused, and the
 * session then calls onLoad, which fills the RowList. The select key opens the full thread with
 * whatever messages were loaded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ThreadCard extends ListCell implements ListEntry, RequestListener {

	private RowList list;
	private MessagesRequest clickHandler;
	private int rowHeight;
	private int maxItems;
	private int titleHeight;
	private MessageThread item;
	private boolean focused;
	private LineView frame;
	private TextLabel titleLabel;
	private Vector entries;
	private int height;
	private boolean loading;

	public ThreadCard(MessageThread mtd, String userId, int i, boolean flag) {
		super(flag);
		clickHandler = null;
		maxItems = 5;
		loading = false;
		focused = false;
		frame = new LineView(-1, 1, 1);
		frame.setInsets(View.inset >> 8, 0);
		addChild(frame);
		String title = mtd.getTitle();
		// A type 1 thread is titled with Strings.get(5), the participant's name and the count,
		// with the name highlighted. Other types use their own title and count.
		if (mtd.type == 1) {
			String name = "";
			if (userId != "") {
				Buddy buddy = Session.getInstance().getBuddyList().findBuddy(userId, false);
				if (buddy != null) {
					name = buddy.getName(true);
				}
			}
			try {
				// If the id is not in the buddy list but equals the user's own id, the user's own
				// name is used.
				if (name != null && name == "") {
					Buddy ownBud = Session.getInstance().getSelf();
					if (ownBud != null && userId != "") {
						String ownBudId = ownBud.getId();
						if (ownBudId.equals(userId)) {
							name = ownBud.getName(true);
						}
					}
				}
			} catch (SessionException e) {
				e.printStackTrace();
			}
			title = Markup.highlight(Strings.get(5) + " " + name + " (" + mtd.getCount() + ")",
					new String[] { name }, "#515151");
		} else {
			title = Markup.highlight(title + " (" + mtd.getCount() + ")", new String[] { title },
					"#515151");
		}
		titleLabel = new TextLabel(title, Fonts.primary, Fonts.secondary, 0x999999);
		titleLabel.setWrapped(true, true);
		((Widget) titleLabel).anchor = 20;
		titleLabel.setMaxWidth(View.screenWidth - 24 - 7);
		titleLabel.setMaxLines(2);
		titleHeight = titleLabel.measureHeight();
		addChild(titleLabel);
		maxItems = 5;
		item = mtd;
		rowHeight = 36;
		// The height is 12, plus the title height and 4, plus the 36 px row height and 4, and
		// never below 50. A 20 px title gives 12 + 24 + 40 = 76.
		height = 12;
		if (titleHeight != 0) {
			height += titleHeight + 4;
		}
		if (rowHeight != 0) {
			height += rowHeight + 4;
		}
		height = Math.max(height, 50);
		frame.setSize(0, height);
		setSize(View.screenWidth, height);
	}

	public final void onTick(int i) {
	}

	public final void onEvent(Request request) {
	}

	public final void onLoad(Request request) {
		// Rows are added only for status 0. The request reference is dropped in every case.
		if (request.getStatus() == 0) {
			entries = clickHandler.messages;
			for (Enumeration enumeration = entries.elements(); enumeration
					.hasMoreElements();) {
				Message message = (Message) enumeration.nextElement();
				// At most maxItems (5) rows are shown, while entries keeps every loaded message.
				if (list != null && ((ViewGroup) list.content).children.size() < maxItems) {
					MessageRow threadCardRow = new MessageRow(message, 0, list, focused,
							rowHeight, rowHeight);
					threadCardRow.setAnchor(20);
					list.addRow(threadCardRow);
				}
			}

		}
		clickHandler = null;
	}

	public final boolean onKey(InputEvent in) {
		// Key 16 opens the thread. entries is still null if the first load has not finished.
		if (in.hasKey(16) && item != null) {
			Navigator.getInstance().openThread(item, entries);
			return true;
		} else {
			return super.onKey(in);
		}
	}

	public final void onFocusChange(boolean flag) {
		super.onFocusChange(flag);
		SoftKeys.getInstance().setLabels(Strings.get(128), Strings.get(140), Strings.get(113));
	}

	public final void onStateChange(int state) {
		// State 0 means focused, and every state is passed on to the row list.
		focused = state == 0;
		if (list != null) {
			list.setState(state);
		}
		// the message rows are requested the first time the card gets focus
		if (focused && !loading) {
			// loading is never reset, so each card sends its request at most once.
			loading = true;
			if (list == null) {
				list = new RowList((byte) 0);
				list.setWrapAround(false);
				addChild(list);
			}
			setSize(View.screenWidth, height);
			clickHandler = new MessagesRequest(this, item);
			Session.getInstance().enqueue(clickHandler);
		}
		// State 2 rewinds the title's scroll.
		if (state == 2 && titleLabel != null) {
			titleLabel.resetScroll();
		}
	}

	public final void setOffset(int i) {
		// x is 7 minus half the screen width, and y is 7 minus half of i. For example, i = 76
		// gives -31. The list sits titleHeight + 7 below the title.
		int row = 7 - View.screenWidth / 2;
		int top = -i / 2 + 6;
		++top;
		if (titleLabel != null) {
			titleLabel.setPosition(row << 8, top << 8);
		}
		if (list != null) {
			int offset = 0;
			if (titleHeight != 0) {
				offset += titleHeight + 7;
			}
			list.setPosition(row << 8, top + offset << 8);
		}
	}

	@Override
	public final boolean isExpandable() {
		return true;
	}

	public final int getHeight() {
		return height;
	}
}
