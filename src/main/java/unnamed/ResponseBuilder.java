/*
 * Turns a parsed API response tree into one of several KeyValueRecord types, chosen by an integer
 * request type. For each type, buildResponse checks the node's name, copies the non-empty child
 * values it wants into a Hashtable under fixed keys, and passes that table to the matching record
 * constructor. The user cases call buildResponse again on the same node to build an embedded
 * StatusUpdate; the synchronized lock is reentrant, so that nested call does not block.
 * mergeResponses and mergeWithUid combine two User records that share a uid. The single instance
 * is created lazily by getInstance.
 */
package unnamed;

import java.util.Hashtable;

public final class ResponseBuilder
{
    private static ResponseBuilder instance;

    /**
     * Creates the instance on first use and returns the same object on every later call.
     */
    public static ResponseBuilder getInstance()
    {
        if (instance == null)
            instance = new ResponseBuilder();
        return instance;
    }

    /**
     * Returns null for any request type without a case, and for most cases when the node is
     * missing, has the wrong name or yields no usable fields. Cases 0, 1, 19, 21 and 22 instead
     * return a record built from empty or null data, and cases 10 and 16 return a record whatever
     * the input.
     */
    public final synchronized KeyValueRecord buildResponse(int requestType, ApiResponse apiResponse)
    {
        KeyValueRecord apiResult = null;
        // Filled by the chosen case and handed to the record constructor, so its keys are what
        // each record type reads.
        Hashtable props = new Hashtable();
        switch (requestType)
        {
            default:
                break;

            // No node name is checked here. Any child whose name matches one of four keys,
            // ignoring case, is kept under the name exactly as received.
            case 7: // '\007'
                if (apiResponse == null)
                    return null;
                for (int i = 0; i < apiResponse.getChildCount(); i++)
                {
                    ApiResponse child = apiResponse.getChildAt(i);
                    if (child != null && child.getValue().length() != 0)
                    {
                        String value = child.getValue();
                        String key = child.getName();
                        if (key.equalsIgnoreCase("body") || key.equalsIgnoreCase("time") || key.equalsIgnoreCase("from") || key.equalsIgnoreCase("pid"))
                            props.put(key, value);
                    }
                }

                // If none of the four keys had a non-empty value, the result stays null.
                if (props.size() > 0)
                    apiResult = new Message(props);
                break;

            // Copies every non-empty child under its own name and tags the table with type "0".
            case 6: // '\006'
            case 20: // '\024'
                if (apiResponse != null && apiResponse.getChildCount() > 0)
                {
                    props.put("type", "0");
                    for (int j = 0; j < apiResponse.getChildCount(); j++)
                    {
                        ApiResponse child = apiResponse.getChildAt(j);
                        if (child != null && child.getValue().length() != 0)
                            props.put(child.getName(), child.getValue());
                    }

                    // Because "type" is always present, size() is never 0 at this point. What
                    // decides the result is the size key: a child size of "0" gives null, while a
                    // missing or any other size gives an Album.
                    if (props.size() > 0 && (!props.containsKey("size") || !props.get("size").equals("0")))
                        apiResult = new Album(props);
                }
                break;

            // Builds an album summary from a list of photos, tagged with type "1".
            case 5: // '\005'
                if (apiResponse != null && apiResponse.getChildCount() > 0)
                {
                    props.put("type", "1");
                    // The size is the number of children, not a field value. For example, a node
                    // with 3 photo children gives size "3".
                    props.put("size", (new StringBuffer()).append("").append(apiResponse.getChildCount()).toString());
                    ApiResponse firstPhoto = apiResponse.getChildAt(0);
                    // Only the first child is checked for cover data. Both created and pid must be
                    // non-empty, otherwise neither modified nor cover_pid is set.
                    if (firstPhoto != null && firstPhoto.getName().equalsIgnoreCase("photo"))
                    {
                        ApiResponse created = firstPhoto.getChild("created");
                        ApiResponse pid = firstPhoto.getChild("pid");
                        if (created != null && created.getValue().length() > 0 && pid != null && pid.getValue().length() > 0)
                        {
                            props.put("modified", created.getValue());
                            props.put("cover_pid", pid.getValue());
                        }
                    }
                    if (props.size() > 0)
                        apiResult = new Album(props);
                }
                break;

            case 3: // '\003'
                // Accepts either an upload response or a bare photo node and keeps every non-empty
                // child as it is.
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("photos_upload_response") || apiResponse != null && apiResponse.getName().equalsIgnoreCase("photo"))
                {
                    for (int k = 0; k < apiResponse.getChildCount(); k++)
                    {
                        ApiResponse child = apiResponse.getChildAt(k);
                        if (child != null && child.getValue().length() > 0)
                            props.put(child.getName(), child.getValue());
                    }

                    if (props.size() > 0)
                        apiResult = new Photo(props);
                }
                break;

            case 0: // '\0'
            case 22: // '\026'
                // A missing node, or a name that does not fit the type (user for 0, profile for
                // 22), gives a StatusUpdate with null data instead of null.
                if (apiResponse == null || requestType == 0 && !apiResponse.getName().equalsIgnoreCase("user") || requestType == 22 && !apiResponse.getName().equalsIgnoreCase("profile"))
                {
                    // The nested calls from the user cases below receive this placeholder when the
                    // node is not the expected kind.
                    apiResult = new StatusUpdate(null);
                } else
                {
                    ApiResponse uid = apiResponse.getChild("uid");
                    ApiResponse name = apiResponse.getChild("name");
                    ApiResponse picSquare = apiResponse.getChild("pic_square");
                    // Without a non-empty uid the result stays null, even though the node name
                    // matched.
                    if (uid != null && uid.getValue().length() > 0)
                    {
                        ApiResponse message = null;
                        ApiResponse time = null;
                        ApiResponse statusId = null;
                        // Status fields are read only for type 0. Type 22 yields just uid, name
                        // and pic_square.
                        if (requestType == 0)
                        {
                            ApiResponse status = apiResponse.getChild("status");
                            if (status != null)
                            {
                                message = status.getChild("message");
                                time = status.getChild("time");
                                statusId = status.getChild("status_id");
                            }
                        }
                        props.put("uid", uid.getValue());
                        if (message != null && message.getValue().length() > 0)
                            props.put("message", message.getValue());
                        if (time != null && time.getValue().length() > 0)
                            props.put("time", time.getValue());
                        if (name != null && name.getValue().length() > 0)
                            props.put("name", name.getValue());
                        if (picSquare != null && picSquare.getValue().length() > 0)
                            props.put("pic_square", picSquare.getValue());
                        if (statusId != null && statusId.getValue().length() > 0)
                            props.put("status_id", statusId.getValue());
                        apiResult = new StatusUpdate(props);
                    }
                }
                break;

            case 1: // '\001'
            case 19: // '\023'
                // Type 1 accepts user or contact_info nodes, and type 19 accepts profile nodes. A
                // mismatch gives a User with an empty table and no status instead of null.
                if (apiResponse == null || requestType == 1 && !apiResponse.getName().equalsIgnoreCase("user") && !apiResponse.getName().equalsIgnoreCase("contact_info") || requestType == 19 && !apiResponse.getName().equalsIgnoreCase("profile"))
                {
                    apiResult = new User(props, null);
                } else
                {
                    // Profiles carry their identifier in an id child, but it is still stored under
                    // the uid key.
                    ApiResponse uid = requestType != 19 ? apiResponse.getChild("uid") : apiResponse.getChild("id");
                    ApiResponse name = apiResponse.getChild("name");
                    ApiResponse picSquare = apiResponse.getChild("pic_square");
                    ApiResponse pic = null;
                    ApiResponse lastName = null;
                    ApiResponse email = null;
                    ApiResponse cell = null;
                    ApiResponse phone = null;
                    ApiResponse address = null;
                    ApiResponse city = null;
                    ApiResponse zip = null;
                    // The contact fields exist only for type 1, so for type 19 they stay null and
                    // are skipped below.
                    if (requestType == 1)
                    {
                        pic = apiResponse.getChild("pic");
                        lastName = apiResponse.getChild("last_name");
                        email = apiResponse.getChild("email");
                        cell = apiResponse.getChild("cell");
                        phone = apiResponse.getChild("phone");
                        address = apiResponse.getChild("address");
                        city = apiResponse.getChild("city");
                        zip = apiResponse.getChild("zip");
                    }
                    if (uid != null && uid.getValue().length() > 0)
                    {
                        props.put("uid", uid.getValue());
                        if (name != null && name.getValue().length() > 0)
                            props.put("name", name.getValue());
                        if (picSquare != null && picSquare.getValue().length() > 0)
                            props.put("pic_square", picSquare.getValue());
                        if (pic != null && pic.getValue().length() > 0)
                            props.put("pic", pic.getValue());
                        if (lastName != null && lastName.getValue().length() > 0)
                            props.put("last_name", lastName.getValue());
                        if (email != null && email.getValue().length() > 0)
                            props.put("email", email.getValue());
                        if (cell != null && cell.getValue().length() > 0)
                            props.put("cell", cell.getValue());
                        if (phone != null && phone.getValue().length() > 0)
                            props.put("phone", phone.getValue());
                        if (address != null && address.getValue().length() > 0)
                            props.put("address", address.getValue());
                        if (city != null && city.getValue().length() > 0)
                            props.put("city", city.getValue());
                        if (zip != null && zip.getValue().length() > 0)
                            props.put("zip", zip.getValue());
                        if (requestType == 1)
                        {
                            // Re-parses the same node as type 0. A contact_info node is not named
                            // user, so for it the nested call returns a StatusUpdate with null
                            // data.
                            StatusUpdate statusUpdate = (StatusUpdate)buildResponse(0, apiResponse);
                            apiResult = new User(props, statusUpdate);
                            ApiResponse profileUpdateTime;
                            // Integer.parseInt throws NumberFormatException if this value is not a
                            // plain integer, and nothing here catches it.
                            if ((profileUpdateTime = apiResponse.getChild("profile_update_time")) != null && profileUpdateTime.getValue().length() > 0)
                                ((User)apiResult).setUpdatedAt(Integer.parseInt(profileUpdateTime.getValue()));
                        } else
                        {
                            // The nested type-22 call reads the uid child, not id. If the profile
                            // has no non-empty uid, the embedded status is null.
                            StatusUpdate statusUpdate = (StatusUpdate)buildResponse(22, apiResponse);
                            apiResult = new User(props, statusUpdate);
                        }
                    }
                }
                break;

            case 21: // '\025'
                // Applies to a bare uid node whose own value is the uid. Anything else gives a
                // UidResult with null data.
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("uid") && apiResponse.getValue().length() > 0)
                {
                    props.put("uid", apiResponse.getValue());
                    apiResult = new UidResult(props);
                } else
                {
                    apiResult = new UidResult(null);
                }
                break;

            case 4: // '\004'
            case 18: // '\022'
                // Type 18 accepts stream_post or comment nodes, and type 4 accepts only
                // feed_comment nodes.
                if (apiResponse != null && (requestType == 18 && apiResponse.getName().equalsIgnoreCase("stream_post") || requestType == 4 && apiResponse.getName().equalsIgnoreCase("feed_comment") || requestType == 18 && apiResponse.getName().equalsIgnoreCase("comment")))
                {
                    // The two formats name the id and author children differently (cid/from
                    // against id/fromid), but both are stored under cid and from.
                    ApiResponse commentId = requestType != 18 ? apiResponse.getChild("cid") : apiResponse.getChild("id");
                    ApiResponse from = requestType != 18 ? apiResponse.getChild("from") : apiResponse.getChild("fromid");
                    ApiResponse text = apiResponse.getChild("text");
                    ApiResponse time = apiResponse.getChild("time");
                    if (commentId != null && commentId.getValue().length() > 0)
                        props.put("cid", commentId.getValue());
                    if (from != null && from.getValue().length() > 0)
                        props.put("from", from.getValue());
                    if (text != null && text.getValue().length() > 0)
                        props.put("text", text.getValue());
                    if (time != null && time.getValue().length() > 0)
                        props.put("time", time.getValue());
                    // Built even when none of the four fields was present, so the table may be
                    // empty.
                    apiResult = new CommentItem2(props);
                }
                break;

            case 8: // '\b'
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("poke"))
                {
                    for (int l = 0; l < apiResponse.getChildCount(); l++)
                    {
                        ApiResponse child = apiResponse.getChildAt(l);
                        if (child != null && child.getValue().length() != 0)
                            props.put(child.getName(), child.getValue());
                    }

                    // Only a poke with at least one non-empty child produces an event, of kind 1.
                    if (props.size() > 0)
                        apiResult = new FacebookEvent(props, 1);
                }
                break;

            case 9: // '\t'
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("messages"))
                {
                    ApiResponse unread = apiResponse.getChild("unread");
                    ApiResponse mostRecent = apiResponse.getChild("most_recent");
                    if (unread != null && mostRecent != null)
                    {
                        // Both values are copied even when empty. Only the two children have to
                        // exist.
                        props.put("text", unread.getValue());
                        props.put("time", mostRecent.getValue());
                        apiResult = new FacebookEvent(props, 3);
                    }
                }
                break;

            case 10: // '\n'
                // Always produces a kind-2 event with no data, without looking at the response.
                apiResult = new FacebookEvent(null, 2);
                break;

            case 2: // '\002'
                // Anything other than a stream_post node leaves the result null.
                if (apiResponse == null || requestType != 2 || !apiResponse.getName().equalsIgnoreCase("stream_post"))
                    break;
                ApiResponse postId = apiResponse.getChild("post_id");
                ApiResponse sourceId = apiResponse.getChild("source_id");
                ApiResponse actorId = apiResponse.getChild("actor_id");
                ApiResponse targetId = apiResponse.getChild("target_id");
                ApiResponse postMessage = apiResponse.getChild("message");
                ApiResponse attachment = apiResponse.getChild("attachment");
                ApiResponse appData = apiResponse.getChild("app_data");
                ApiResponse createdTime = apiResponse.getChild("created_time");
                ApiResponse permalink = apiResponse.getChild("permalink");
                // HTML entities in the message are decoded before it is stored as text.
                if (postMessage != null && postMessage.getValue().length() > 0)
                    props.put("text", TextCodec.decodeHtmlEntities(postMessage.getValue()));
                if (postId != null && postId.getValue().length() > 0)
                    props.put("postid", postId.getValue());
                if (sourceId != null && sourceId.getValue().length() > 0)
                    props.put("sourceid", sourceId.getValue());
                if (actorId != null && actorId.getValue().length() > 0)
                    props.put("actorid", actorId.getValue());
                if (targetId != null && targetId.getValue().length() > 0)
                    props.put("targetid", targetId.getValue());
                // updated_time is used as the time only when created_time is missing or empty.
                if (createdTime != null && createdTime.getValue().length() > 0)
                {
                    props.put("time", createdTime.getValue());
                } else
                {
                    ApiResponse updatedTime;
                    if ((updatedTime = apiResponse.getChild("updated_time")) != null && updatedTime.getValue().length() > 0)
                        props.put("time", updatedTime.getValue());
                }
                // A permalink sets href here, but the stream media href further down overwrites it
                // when present.
                if (permalink != null && permalink.getValue().length() > 0)
                    props.put("href", permalink.getValue());
                if (attachment != null && attachment.getChildCount() > 0)
                {
                    ApiResponse description = null;
                    if ((description = attachment.getChild("description")) != null && description.getValue().length() > 0)
                        props.put("description", TextCodec.stripTags(TextCodec.decodeHtmlEntities(description.getValue())));
                    ApiResponse media = attachment.getChild("media");
                    if (media != null)
                    {
                        ApiResponse streamMedia = media.getChild("stream_media");
                        if (streamMedia != null)
                        {
                            ApiResponse mediaType = streamMedia.getChild("type");
                            ApiResponse mediaSrc = streamMedia.getChild("src");
                            // Images and combined details are collected only for photo, video or
                            // link media. The aid and href lookups below run for any media type.
                            if (mediaType != null && (mediaType.getValue().equalsIgnoreCase("photo") || mediaType.getValue().equalsIgnoreCase("video") || mediaType.getValue().equalsIgnoreCase("link")))
                            {
                                if (mediaSrc != null && mediaSrc.getValue().length() > 0)
                                    props.put((new StringBuffer()).append("image").append(0).toString(), mediaSrc.getValue());
                                // The details are built as name, then caption, then the property
                                // name and text, then the description. Each part is followed by
                                // CRLF, except the property name, which is followed by a space.
                                String details = "";
                                ApiResponse node;
                                if ((node = attachment.getChild("name")) != null && node.getValue().length() > 0)
                                    details = (new StringBuffer()).append(details).append(node.getValue()).append("\r\n").toString();
                                if ((node = attachment.getChild("caption")) != null && node.getValue().length() > 0)
                                    details = (new StringBuffer()).append(details).append(node.getValue()).append("\r\n").toString();
                                node = attachment.getChild("properties");
                                if (node != null)
                                    node = node.getChild("stream_property");
                                else
                                    node = null;
                                if (node != null)
                                {
                                    ApiResponse propertyField;
                                    if ((propertyField = node.getChild("name")) != null && propertyField.getValue().length() > 0)
                                        details = (new StringBuffer()).append(details).append(propertyField.getValue()).append(" ").toString();
                                    if ((propertyField = node.getChild("text")) != null && propertyField.getValue().length() > 0)
                                        details = (new StringBuffer()).append(details).append(propertyField.getValue()).append("\r\n").toString();
                                }
                                if (props.containsKey("description"))
                                    details = (new StringBuffer()).append(details).append(props.get("description").toString()).toString();
                                if (details.length() > 0)
                                {
                                    // Removes only one trailing CRLF. For example, a name "A"
                                    // alone becomes "A\r\n" and is stored as "A".
                                    if (details.endsWith("\r\n"))
                                        details = details.substring(0, details.length() - "\r\n".length());
                                    // When there are details, they replace the earlier
                                    // description, and decoding and tag stripping run over the
                                    // whole combined string.
                                    props.put("description", TextCodec.stripTags(TextCodec.decodeHtmlEntities(details)));
                                }
                            }
                            ApiResponse photo = streamMedia.getChild("photo");
                            if (photo != null)
                            {
                                ApiResponse albumId = photo.getChild("aid");
                                if (albumId != null && albumId.getValue().length() > 0)
                                    props.put("aid", albumId.getValue());
                            }
                            ApiResponse href = streamMedia.getChild("href");
                            // An href from the stream media replaces any permalink href set
                            // earlier.
                            if (href != null && !href.getValue().equals(""))
                                props.put("href", href.getValue());
                        }
                    }
                }
                if (appData != null && appData.getChildCount() > 0)
                {
                    ApiResponse images = appData.getChild("images");
                    if (images != null)
                    {
                        // Numbering starts at 1 if image0 already came from the stream media,
                        // otherwise at 0.
                        int imageCount = props.containsKey("image0") ? 1 : 0;
                        // Entities are decoded and backslash escapes removed before scanning, so
                        // escaped quotes in the markup become plain quotes that can end a src
                        // value.
                        String html = TextCodec.decodeHtmlEntities(images.getValue());
                        html = TextCodec.unescapeBackslashes(html);
                        String imgTag = "<img src=\"";
                        String quote = "\"";
                        // collect the src of every <img> tag as the next free imageN
                        int start = html.indexOf(imgTag);
                        do
                        {
                            if (start == -1)
                                break;
                            // 10 is the length of the img tag prefix, so the remaining text starts
                            // at the first character of the src value.
                            html = html.substring(start + 10);
                            int end;
                            if ((end = html.indexOf(quote)) != -1)
                            {
                                // For example, with image0 already set, the markup <img
                                // src="a.jpg"><img src="b.jpg"> gives image1=a.jpg and
                                // image2=b.jpg. A tag with no closing quote is skipped without
                                // using up a number.
                                props.put((new StringBuffer()).append("image").append(imageCount).toString(), html.substring(0, end));
                                imageCount++;
                            }
                            start = html.indexOf(imgTag);
                        } while (true);
                    }
                }
                // Built for every stream_post node, even one with no recognised children.
                apiResult = new Post(props);
                break;

            case 15: // '\017'
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("message"))
                {
                    ApiResponse author = apiResponse.getChild("author");
                    ApiResponse tid = apiResponse.getChild("tid");
                    ApiResponse mid = apiResponse.getChild("mid");
                    ApiResponse timeSent = apiResponse.getChild("time_sent");
                    ApiResponse body = apiResponse.getChild("body");
                    // All five children must exist and the author must be non-empty. The other
                    // four values are stored even when they are empty.
                    if (author != null && tid != null && mid != null && timeSent != null && body != null && author.getValue().length() > 0)
                    {
                        props.put("author", author.getValue());
                        props.put("tid", tid.getValue());
                        props.put("mid", mid.getValue());
                        props.put("time_sent", timeSent.getValue());
                        props.put("body", body.getValue());
                    }
                }
                // This check runs even when the node name did not match, and in that case props is
                // empty, so the result is null.
                if (props.size() > 0)
                    apiResult = new Message2(props);
                break;

            case 11: // '\013'
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("group"))
                {
                    ApiResponse gid = apiResponse.getChild("gid");
                    ApiResponse groupName = apiResponse.getChild("name");
                    if (gid != null && groupName != null)
                    {
                        // Both values are copied as they are, even when empty, under the generic
                        // id and text keys.
                        props.put("id", gid.getValue());
                        props.put("text", groupName.getValue());
                        apiResult = new FacebookEvent(props, 4);
                    }
                }
                break;

            case 12: // '\f'
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("event"))
                {
                    ApiResponse eid = apiResponse.getChild("eid");
                    ApiResponse eventName = apiResponse.getChild("name");
                    ApiResponse eventType = apiResponse.getChild("event_type");
                    ApiResponse startTime = apiResponse.getChild("start_time");
                    ApiResponse endTime = apiResponse.getChild("end_time");
                    ApiResponse creator = apiResponse.getChild("creator");
                    ApiResponse location = apiResponse.getChild("location");
                    // All seven children must exist, otherwise no event is produced.
                    if (eid != null && eventName != null && eventType != null && startTime != null && endTime != null && creator != null && location != null)
                    {
                        props.put("id", eid.getValue());
                        props.put("text", eventName.getValue());
                        // These three fields are stored under the child node's own name rather
                        // than a fixed key.
                        props.put(eventType.getName(), eventType.getValue());
                        props.put(startTime.getName(), startTime.getValue());
                        props.put(endTime.getName(), endTime.getValue());
                        props.put("uid", creator.getValue());
                        props.put(location.getName(), location.getValue());
                        apiResult = new FacebookEvent(props, 5);
                    }
                }
                break;

            case 13: // '\r'
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("video_upload_response"))
                {
                    for (int k = 0; k < apiResponse.getChildCount(); k++)
                    {
                        ApiResponse child = apiResponse.getChildAt(k);
                        if (child != null && child.getValue().length() > 0)
                            props.put(child.getName(), child.getValue());
                    }

                    // Same rule as a photo upload: keep the non-empty children and return null if
                    // there were none.
                    if (props.size() > 0)
                        apiResult = new Video(props);
                }
                break;

            case 14: // '\016'
                if (apiResponse == null)
                    return null;
                for (int i1 = 0; i1 < apiResponse.getChildCount(); i1++)
                {
                    ApiResponse child = apiResponse.getChildAt(i1);
                    if (child == null)
                        continue;
                    // The list of recent authors is flattened into numbered keys instead of being
                    // stored as a single value.
                    if (child.getName().equals("recent_authors"))
                    {
                        int authorCount = 0;
                        int nodeCount = child.getChildCount();
                        for (int i2 = 0; i2 < nodeCount; i2++)
                        {
                            ApiResponse authorNode = child.getChildAt(i2);
                            // Only children named uid with a non-empty value are counted. For
                            // example, [uid "5", other "x", uid "7"] gives recent_author_0=5,
                            // recent_author_1=7 and a count of 2.
                            if (authorNode != null && authorNode.getName().equals("uid") && authorNode.getValue() != null && authorNode.getValue().length() > 0)
                            {
                                props.put((new StringBuffer()).append("recent_author_").append(authorCount).toString(), authorNode.getValue());
                                authorCount++;
                            }
                        }

                        // The count is stored even when it is 0, so a recent_authors child on its
                        // own is enough to make the result non-null.
                        props.put("recent_author_count", Integer.toString(authorCount));
                        continue;
                    }
                    // Every other non-empty child is stored under its own name.
                    if (child.getValue().length() != 0)
                        props.put(child.getName(), child.getValue());
                }

                if (props.size() > 0)
                    apiResult = new ThreadSummary(props);
                break;

            case 17: // '\021'
                if (apiResponse != null && apiResponse.getName().equalsIgnoreCase("wallpost"))
                {
                    for (int j = 0; j < apiResponse.getChildCount(); j++)
                    {
                        ApiResponse child = apiResponse.getChildAt(j);
                        if (child != null && child.getValue().length() > 0)
                        {
                            String key = child.getName();
                            // Of the recognised keys, only wpid, from, body and time are kept. to
                            // and name are dropped on purpose, and any other key is ignored.
                            if (key.equalsIgnoreCase("wpid"))
                                props.put("wpid", child.getValue());
                            else
                            if (key.equalsIgnoreCase("to")); // do nothing
                            else
                            if (key.equalsIgnoreCase("from"))
                                props.put("from", child.getValue());
                            else
                            if (key.equalsIgnoreCase("name")); // do nothing
                            else
                            if (key.equalsIgnoreCase("body"))
                                props.put("body", child.getValue());
                            else
                            if (key.equalsIgnoreCase("time"))
                                props.put("time", child.getValue());
                        }
                    }

                }
                if (props.size() > 0)
                    apiResult = new ChatMessage(props);
                break;

            case 16: // '\020'
                // Always returns an empty Params, without looking at the response.
                apiResult = new Params();
                break;
            }
        return apiResult;
    }

    public final synchronized KeyValueRecord mergeResponses(KeyValueRecord first, KeyValueRecord second)
    {
        KeyValueRecord merged = null;
        // Either argument being null gives null before any type test is made.
        if (first == null || second == null)
            return null;
        // The first record must be a User that is not also a StatusUpdate. In that case the second
        // is cast to User and throws ClassCastException if it is not one.
        if (!(first instanceof StatusUpdate) && (first instanceof User))
        {
            User user = (User)first;
            User otherUser = (User)second;
            // Records with different uids are not merged, and the result is then null.
            if (user.getUid().equals(otherUser.getUid()))
                merged = new User(user, otherUser);
        }
        return merged;
    }

    /**
     * Wraps the status in a User that holds only the given user's uid, so the uid check in
     * mergeResponses passes and the merge attaches the status to the user.
     */
    public final User mergeWithUid(User user, StatusUpdate statusUpdate)
    {
        Hashtable hashtable = new Hashtable();
        hashtable.put("uid", user.getUid());
        return (User)mergeResponses(user, new User(hashtable, statusUpdate));
    }
}
