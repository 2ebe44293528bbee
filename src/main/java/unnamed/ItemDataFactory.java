/*
 * Turns one parsed XML node into an Entity chosen by an integer type code. Each case checks the
 * node's tag name, copies the non-empty texts of the expected children into a fresh Hashtable of
 * string fields, and passes that table to a type-specific item constructor. A failed check usually
 * leaves the result null, though a few codes build default items instead. Case 1 runs case 0 on
 * the same node to attach the friend's status. mergeItems and mergeWithUid combine two FriendItems
 * that share a uid. Creation and merging both synchronize on the single lazily created instance.
 */
package unnamed;

import java.util.Hashtable;

public final class ItemDataFactory {
	/**
	 * Holds the single instance, created on the first getInstance call.
	 */
	private static ItemDataFactory instance = null;

	public static ItemDataFactory getInstance() {
		if (instance == null)
			instance = new ItemDataFactory();
		return instance;
	}

	/**
	 * Returns null for an unknown code, a null or mismatched node, or missing required children.
	 * Each call gets its own field table, so items share no fields.
	 */
	public final synchronized Entity createItem2(int type, XmlNode node) {
		Entity item = null;
		Hashtable fields = new Hashtable();
		switch (type) {
			case 2:
			case 18:
				// Codes 2 and 18 share one parser, but the tag must match the code: feed_story for
				// 2, minifeed_story for 18.
				if (node != null && (type == 2 && node.getName().equalsIgnoreCase("feed_story") || type == 18 && node.getName().equalsIgnoreCase("minifeed_story"))) {
					XmlNode typeNode = node.getChild("type");
					XmlNode text = node.getChild("text");
					XmlNode hrefNode = node.getChild("href");
					XmlNode icon = node.getChild("icon");
					XmlNode time = node.getChild("time");
					XmlNode participants = node.getChild("participants");
					XmlNode images = node.getChild("images");
					XmlNode commentInfo = node.getChild("comment_info");
					// A non-empty type child is required; without it no item is built.
					if (typeNode != null && typeNode.getText().length() > 0) {
						fields.put("type", typeNode.getText());
						if (text != null && text.getText().length() > 0)
							fields.put("text", TextCodec.decodeHtmlEntities(text.getText()));
						// Uids are numbered uid0, uid1, ... in this order: the one from href, then
						// the comment target, then participants. The counter must carry across
						// these blocks.
						int uidIndex = 0;
						int imageIndex = 0;
						String uid = "";
						if (hrefNode != null && hrefNode.getText().length() > 0) {
							String href = hrefNode.getText();
							fields.put("href", href);
							// take the digits after the first "id=" that starts a query parameter
							int pos = 0;
							// Example: in "xid=5?id=7" the match at index 1 follows 'x' and is
							// skipped. The next match, at 6, follows '?', so the digits "7" become
							// uid0.
							while (pos >= 0) {
								pos = href.indexOf("id=", pos);
								if (pos < 0) {
									break;
								}
								// A match at index 0 has no separator before it, so it never
								// counts as a parameter.
								if (pos == 0) {
									pos += 3;
									continue;
								}
								char before = href.charAt(pos - 1);
								if (before != '?' && before != ';' && before != '&') {
									pos += 3;
									continue;
								}
								int start = pos + 3;
								int end = start;
								int hrefLen = href.length();
								while (end < hrefLen) {
									char ch = href.charAt(end);
									if (ch < '0' || ch > '9')
										break;
									end++;
								}
								uid = href.substring(start, end);
								// "id=abc" yields an empty string, so no field is stored. The loop
								// still ends, and uid stays empty.
								if (uid.length() > 0) {
									fields.put("uid" + uidIndex, uid);
									uidIndex++;
								}
								// Only the first qualifying parameter is used.
								pos = -1;
							}
						}
						if (icon != null && icon.getText().length() > 0)
							fields.put("icon", icon.getText());
						if (time != null && time.getText().length() > 0)
							fields.put("time", time.getText());
						if (images != null) {
							int imagesLen = images.getChildCount();
							for (int k = 0; k < imagesLen; k++) {
								XmlNode child;
								// Only non-empty images_elt children count, numbered image0,
								// image1, ... without gaps.
								if ((child = images.getChildAt(k)) != null && child.getName().equals("images_elt") && child.getText().length() > 0) {
									fields.put("image" + imageIndex, child.getText());
									imageIndex++;
								}
							}
						}
						String targetUid = "";
						if (commentInfo != null) {
							XmlNode fbid;
							if ((fbid = commentInfo.getChild("fbid")) != null && fbid.getText().length() > 0)
								fields.put("fbid", fbid.getText());
							XmlNode target;
							if ((target = commentInfo.getChild("target")) != null && target.getText().length() > 0) {
								String otherUid = target.getText();
								targetUid = otherUid;
								fields.put("target", targetUid);
								// This branch never stores a plain "uid" key, so the target is
								// added whenever it differs from the href uid.
								if (fields.get("uid") == null && !targetUid.equals(uid)) {
									fields.put("uid" + uidIndex, targetUid);
									uidIndex++;
								}
							}
						}
						if (participants != null) {
							int participantsLen = participants.getChildCount();
							for (int k = 0; k < participantsLen; k++) {
								XmlNode child;
								if ((child = participants.getChildAt(k)) != null && child.getName().equals("uid") && child.getText().length() > 0) {
									// Participants equal to the href uid or the target are
									// skipped. Repeats among the participants themselves are all
									// kept.
									if (!child.getText().equals(uid) && !child.getText().equals(targetUid)) {
										fields.put("uid" + uidIndex, child.getText());
										uidIndex++;
									}
								}
							}
						}
						if (type == 18) {
							item = new MinistoryStoryItem(fields);
						} else if (type == 2) {
							item = new NewsItem(fields);
						}
					}
				}
				break;
			case 3:
				// Either tag is accepted. Each non-empty child is stored under its own tag name,
				// and a later child with the same name replaces an earlier one. An item is built
				// only if something was stored.
				if (node != null && node.getName().equalsIgnoreCase("photos_upload_response") || node != null && node.getName().equalsIgnoreCase("photo")) {
					for (int i = 0; i < node.getChildCount(); i++) {
						XmlNode child;
						if ((child = node.getChildAt(i)) != null && child.getText().length() > 0)
							fields.put(child.getName(), child.getText());
					}
					if (fields.size() > 0)
						item = new PhotoItem(fields);
				}
				break;
			case 13:
				if (node != null && node.getName().equalsIgnoreCase("video_upload_response")) {
					for (int i = 0; i < node.getChildCount(); i++) {
						XmlNode child;
						if ((child = node.getChildAt(i)) != null && child.getText().length() > 0)
							fields.put(child.getName(), child.getText());
					}
					if (fields.size() > 0)
						item = new VideoItem(fields);
				}
				break;
			case 15:
				// All five children must exist and the author must be non-empty; the others may be
				// empty strings. On failure the error is logged and fields stay empty, so the
				// check below leaves the item null.
				if (node != null && node.getName().equalsIgnoreCase("message")) {
					XmlNode author = node.getChild("author");
					XmlNode tid = node.getChild("tid");
					XmlNode mid = node.getChild("mid");
					XmlNode timeSent = node.getChild("time_sent");
					XmlNode body = node.getChild("body");
					if (author == null || tid == null || mid == null || timeSent == null || body == null || author.getText().length() <= 0)
						Logger2.error("FbItemDataFactory::createItem(Message): some child tag of message is null or we could not get author id. Skipping.");
					else {
						fields.put("author", author.getText());
						fields.put("tid", tid.getText());
						fields.put("mid", mid.getText());
						fields.put("time_sent", timeSent.getText());
						fields.put("body", body.getText());
					}
				} else
					Logger2.error("FbItemDataFactory::createItem(Message): tag is null or not \"message\". Skipping.");
				if (fields.size() > 0)
					item = new MessageItemData(fields);
				break;
			case 17:
				// Tag names match case-insensitively but are stored under fixed lowercase keys.
				// Only wpid, from, body and time are kept.
				if (node != null && node.getName().equalsIgnoreCase("wallpost")) {
					for (int i = 0; i < node.getChildCount(); i++) {
						XmlNode child;
						if ((child = node.getChildAt(i)) != null && child.getText().length() > 0) {
							String tagName;
							if ((tagName = child.getName()).equalsIgnoreCase("wpid"))
								fields.put("wpid", child.getText());
							else if (tagName.equalsIgnoreCase("to"))
								Logger2.info("FbItemDataFactory::createItem(WallPost): Skipping tag \"to\"");
							else if (tagName.equalsIgnoreCase("from"))
								fields.put("from", child.getText());
							else if (tagName.equalsIgnoreCase("name"))
								Logger2.info("FbItemDataFactory::createItem(WallPost): Skipping tag \"name\"");
							else if (tagName.equalsIgnoreCase("body"))
								fields.put("body", child.getText());
							else if (tagName.equalsIgnoreCase("time"))
								fields.put("time", child.getText());
							else
								Logger2.info("FbItemDataFactory::createItem(WallPost): Skipping unknown tag \"" + tagName + "\"");
						}
					}
				} else
					Logger2.info("FbItemDataFactory::createItem(WallPost): Could not find \"wallpost\" tag.");
				if (fields.size() > 0)
					item = new WallPostItemData(fields);
				break;
			case 8:
				// A poke becomes NotificationItem kind 1 holding every non-empty child.
				if (node != null && node.getName().equalsIgnoreCase("poke")) {
					for (int i = 0; i < node.getChildCount(); i++) {
						XmlNode child;
						if ((child = node.getChildAt(i)) == null || child.getText().length() == 0)
							Logger2.info("FbItemDataFactory::createItem(): failed to get child or child text.\r\n");
						else
							fields.put(child.getName(), child.getText());
					}
					if (fields.size() > 0)
						item = new NotificationItem(fields, 1);
				}
				break;
			case 14:
				// This case checks no tag name. Example: recent_authors with uid children "5", ""
				// and "9" gives recent_author_0 = 5, recent_author_1 = 9 and recent_author_count =
				// "2". The count is stored even when it is zero.
				if (node == null)
					return null;
				for (int i = 0; i < node.getChildCount(); i++) {
					XmlNode child;
					if ((child = node.getChildAt(i)) == null)
						Logger2.info("FbItemDataFactory::createItem(): failed to get child.\r\n");
					else if (child.getName().equals("recent_authors")) {
						int authorCount = 0;
						int childCount = child.getChildCount();
						for (int j = 0; j < childCount; j++) {
							XmlNode rauid;
							if ((rauid = child.getChildAt(j)) != null && rauid.getName().equals("uid"))
								if (rauid.getText() != null && rauid.getText().length() > 0) {
									fields.put("recent_author_" + authorCount, rauid.getText());
									authorCount++;
								}
						}
						fields.put("recent_author_count", Integer.toString(authorCount));
					} else if (child.getText().length() == 0)
						Logger2.info("FbItemDataFactory::createItem(): failed to get child text.\r\n");
					else
						fields.put(child.getName(), child.getText());
				}
				if (fields.size() > 0)
					item = new MessageThreadPreviewItem(fields);
				break;
			case 5:
				// Summarises an album from its photo list. size is the child count; modified and
				// cover_pid come from the first child, and only if it is a photo with both created
				// and pid. Since type and size are always stored, any node with children yields an
				// item.
				if (node != null && node.getChildCount() > 0) {
					fields.put("type", "1");
					fields.put("size", "" + node.getChildCount());
					XmlNode photo;
					if ((photo = node.getChildAt(0)) != null && photo.getName().equalsIgnoreCase("photo")) {
						XmlNode created = photo.getChild("created");
						XmlNode pid = photo.getChild("pid");
						if (created != null && created.getText().length() > 0 && pid != null && pid.getText().length() > 0) {
							fields.put("modified", created.getText());
							fields.put("cover_pid", pid.getText());
						}
					}
					if (fields.size() > 0)
						item = new PhotoAlbumItem(fields);
				}
				break;
			case 0:
				// A null or non-user node gives a StatusItemData with null fields rather than
				// null. A user node missing uid or status gives null.
				if (node != null && node.getName().equalsIgnoreCase("user")) {
					XmlNode uid = node.getChild("uid");
					XmlNode status = node.getChild("status");
					if (uid != null && uid.getText().length() > 0 && status != null) {
						XmlNode message = status.getChild("message");
						XmlNode time = status.getChild("time");
						XmlNode name = node.getChild("name");
						XmlNode picSquare = node.getChild("pic_square");
						XmlNode statusId = status.getChild("status_id");
						fields.put("uid", uid.getText());
						if (message != null && message.getText().length() > 0)
							fields.put("message", message.getText());
						if (time != null && time.getText().length() > 0)
							fields.put("time", time.getText());
						if (name != null && name.getText().length() > 0)
							fields.put("name", name.getText());
						if (picSquare != null && picSquare.getText().length() > 0)
							fields.put("pic_square", picSquare.getText());
						if (statusId != null && statusId.getText().length() > 0)
							fields.put("status_id", statusId.getText());
						item = new StatusItemData(fields);
					}
				} else
					item = new StatusItemData(null);
				break;
			case 1:
				// Only a non-empty uid is required. A node with another tag gets a FriendItem with
				// empty fields and no status.
				if (node != null && node.getName().equalsIgnoreCase("user") || node != null && node.getName().equalsIgnoreCase("contact_info")) {
					XmlNode uid = node.getChild("uid");
					XmlNode name = node.getChild("name");
					XmlNode picSquare = node.getChild("pic_square");
					XmlNode pic = node.getChild("pic");
					XmlNode lastName = node.getChild("last_name");
					XmlNode email = node.getChild("email");
					XmlNode cell = node.getChild("cell");
					XmlNode phone = node.getChild("phone");
					XmlNode address = node.getChild("address");
					XmlNode city = node.getChild("city");
					XmlNode zip = node.getChild("zip");
					if (uid != null && uid.getText().length() > 0) {
						fields.put("uid", uid.getText());
						if (name != null && name.getText().length() > 0)
							fields.put("name", name.getText());
						if (picSquare != null && picSquare.getText().length() > 0)
							fields.put("pic_square", picSquare.getText());
						if (pic != null && pic.getText().length() > 0)
							fields.put("pic", pic.getText());
						if (lastName != null && lastName.getText().length() > 0)
							fields.put("last_name", lastName.getText());
						if (email != null && email.getText().length() > 0)
							fields.put("email", email.getText());
						if (cell != null && cell.getText().length() > 0)
							fields.put("cell", cell.getText());
						if (phone != null && phone.getText().length() > 0)
							fields.put("phone", phone.getText());
						if (address != null && address.getText().length() > 0)
							fields.put("address", address.getText());
						if (city != null && city.getText().length() > 0)
							fields.put("city", city.getText());
						if (zip != null && zip.getText().length() > 0)
							fields.put("zip", zip.getText());
						// Re-enters createItem2 with the same node as code 0, which works because
						// the lock is reentrant. For a contact_info node this yields a status
						// built from null fields.
						StatusItemData status = (StatusItemData) createItem2(0, node);
						item = new FriendItem(fields, status);
						XmlNode profile_update_time;
						// parseInt throws NumberFormatException on non-numeric text, and that
						// exception propagates to the caller.
						if ((profile_update_time = node.getChild("profile_update_time")) != null && profile_update_time.getText().length() > 0)
							((FriendItem) item).setTimestamp(Integer.parseInt(profile_update_time.getText()));
					}
				} else
					item = new FriendItem(fields, null);
				break;
			case 6:
				// "type" is stored before the copy, so a child named type would replace it. Fields
				// are never empty here, so any node with children yields an album.
				if (node != null && node.getChildCount() > 0) {
					fields.put("type", "0");
					for (int i = 0; i < node.getChildCount(); i++) {
						XmlNode albumChild;
						if ((albumChild = node.getChildAt(i)) == null || albumChild.getText().length() == 0) {
							Logger2.info("FbItemDataFactory::createItem(): failed to get albumChild or albumChild text.\r\n");
						} else {
							fields.put(albumChild.getName(), albumChild.getText());
						}
					}
					if (fields.size() > 0)
						item = new PhotoAlbumItem(fields);
				}
				break;
			case 4:
				// A CommentData is built even when none of the four children is present.
				if (node != null && node.getName().equalsIgnoreCase("feed_comment")) {
					XmlNode cid = node.getChild("cid");
					XmlNode from = node.getChild("from");
					XmlNode text = node.getChild("text");
					XmlNode time = node.getChild("time");
					if (cid != null && cid.getText().length() > 0)
						fields.put("cid", cid.getText());
					if (from != null && from.getText().length() > 0)
						fields.put("from", from.getText());
					if (text != null && text.getText().length() > 0)
						fields.put("text", text.getText());
					if (time != null && time.getText().length() > 0)
						fields.put("time", time.getText());
					item = new CommentData(fields);
				}
				break;
			case 7:
				// Only body, time, from and pid are kept, under the spelling the node used.
				if (node == null)
					return null;
				for (int i = 0; i < node.getChildCount(); i++) {
					XmlNode pcChild;
					if ((pcChild = node.getChildAt(i)) == null || pcChild.getText().length() == 0) {
						Logger2.error("FbItemDataFactory::createItem(): Skipping unknown photo_comment child tag.");
					} else {
						String pcValue = pcChild.getText();
						String pcTag;
						if ((pcTag = pcChild.getName()).equalsIgnoreCase("body") || pcTag.equalsIgnoreCase("time") || pcTag.equalsIgnoreCase("from") || pcTag.equalsIgnoreCase("pid"))
							fields.put(pcTag, pcValue);
						else
							Logger2.info("FbItemDataFactory::createItem(PhotoComment): Skipping tag: " + pcTag);
					}
				}
				if (fields.size() > 0)
					item = new PhotoComment(fields);
				break;
			case 16:
				// Ignores the node.
				item = new EmptyItem();
				break;
			case 9:
				// Both children must exist but may be empty; unread goes to text and most_recent
				// to time.
				if (node != null && node.getName().equalsIgnoreCase("messages")) {
					XmlNode unread = node.getChild("unread");
					XmlNode mostRecent = node.getChild("most_recent");
					if (unread != null && mostRecent != null) {
						fields.put("text", unread.getText());
						fields.put("time", mostRecent.getText());
						item = new NotificationItem(fields, 3);
					}
				}
				break;
			case 10:
				// Ignores the node and carries no fields.
				item = new NotificationItem(null, 2);
				break;
			case 11:
				if (node != null && node.getName().equalsIgnoreCase("group")) {
					XmlNode gid = node.getChild("gid");
					XmlNode name = node.getChild("name");
					if (gid != null && name != null) {
						// The group id and name are stored as id and text in a kind 4
						// notification.
						fields.put("id", gid.getText());
						fields.put("text", name.getText());
						item = new NotificationItem(fields, 4);
					}
				}
				break;
			case 12:
				if (node != null && node.getName().equalsIgnoreCase("event")) {
					XmlNode eid = node.getChild("eid");
					XmlNode name = node.getChild("name");
					XmlNode eventType = node.getChild("event_type");
					XmlNode startTime = node.getChild("start_time");
					XmlNode endTime = node.getChild("end_time");
					XmlNode creator = node.getChild("creator");
					XmlNode location = node.getChild("location");
					// All seven children are required. Event type, start and end times and
					// location keep their own tag names, while the creator is stored as uid.
					if (eid != null && name != null && eventType != null && startTime != null && endTime != null && creator != null && location != null) {
						fields.put("id", eid.getText());
						fields.put("text", name.getText());
						fields.put(eventType.getName(), eventType.getText());
						fields.put(startTime.getName(), startTime.getText());
						fields.put(endTime.getName(), endTime.getText());
						fields.put("uid", creator.getText());
						fields.put(location.getName(), location.getText());
						item = new NotificationItem(fields, 5);
					}
				}
				break;
		}
		// Unknown codes reach here with item still null.
		return item;
	}

	/**
	 * Returns null if either argument is null, if o1 is a StatusItemData, or if the uids differ.
	 * Otherwise the two-item FriendItem constructor combines them. o2 is cast without a check, so
	 * it must be a FriendItem whenever o1 is.
	 */
	public final synchronized Entity mergeItems(Entity o1, Entity o2) {
		if (o1 == null || o2 == null)
			return null;
		FriendItem merged = null;
		if (o1 instanceof StatusItemData)
			;
		else if (o1 instanceof FriendItem) {
			FriendItem item1;
			FriendItem item2;
			if ((item1 = (FriendItem) o1).getUid().equals((item2 = (FriendItem) o2).getUid()))
				merged = new FriendItem(item1, item2);
		}
		return merged;
	}

	/**
	 * Wraps statusItem in a FriendItem that carries only friendItem's uid, so the uids always
	 * match and the merge goes through.
	 */
	public final FriendItem mergeWithUid(FriendItem friendItem, StatusItemData statusItem) {
		Hashtable fields = new Hashtable();
		fields.put("uid", friendItem.getUid());
		return (FriendItem) mergeItems(friendItem, new FriendItem(fields, statusItem));
	}
}
