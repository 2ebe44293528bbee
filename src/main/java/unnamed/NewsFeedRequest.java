/*
 * Requests the news feed and turns each story into a NewsItem. start builds the call parameters
 * and calls execute. On the streaming path, execute feeds response bytes to XmlParser with this
 * object as listener. The element callbacks build a subtree for each rootTag element at depth 2
 * and, when it closes, parse it and pass it to onItemLoaded. User ids from stories and comments
 * are split into loadedImages (found in the friend cache) and missingImages. loadImages fetches
 * the missing ids, and then onDataLoaded delivers the table. Every parse callback checks
 * cancellation, which throws after reporting code 2004.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NewsFeedRequest extends ApiRequest implements RequestListener2 {
   protected int limit;
   protected int commentCount;
   private Vector items = new Vector();
   private Hashtable missingImages = new Hashtable();
   private Hashtable loadedImages = new Hashtable();
   private int depth = 0;
   private XmlNode rootItem = null;
   private XmlNode currentItem = null;
   /**
    * Chooses the streaming path in execute; the other path reads a fully built result tree.
    */
   private boolean offline = true;
   private int format = 2;
   private String rootTag = "feed_story";

   /**
    * limit is always 10, the smaller of 50 and 10; the argument becomes the comment count.
    */
   public NewsFeedRequest(DataCallback callback, int i) {
      super.callback = callback;
      this.limit = Math.min(50, 10);
      this.commentCount = i;
   }

   public void start() {
      Hashtable params = new Hashtable();
      params.put("method", "facebook.newsfeed.get");
      params.put("limit", String.valueOf(this.limit));
      // A negative count asks for comments without a count, zero asks for none, and a positive
      // value asks for that many. Example: 2 sends show_comments=1 and comment_count=2.
      if(this.commentCount < 0) {
         params.put("show_comments", "1");
      } else if(this.commentCount == 0) {
         params.put("show_comments", "0");
      } else {
         params.put("show_comments", "1");
         params.put("comment_count", String.valueOf(this.commentCount));
      }

      this.execute(params, "newsfeed_get_response", 2, "feed_story");
   }

   /**
    * With no buffered bytes the call runs now; otherwise the buffered response is replayed with
    * cancelled cleared and the code set to 0.
    */
   public final void execute(Hashtable params, String parseTag, int itemFormat, String rootNode) {
      this.format = itemFormat;
      this.rootTag = rootNode;
      XmlNode result = new XmlNode();
      if(this.responseBytes == null) {
         this.errorCode = super.executeCall(params, result, -1, null, this, 100, !this.offline);
      } else {
         this.cancelled = false;
         this.errorCode = 0;
      }

      int i;
      if(this.offline) {
         byte parsed = 0;
         if(this.errorCode == 0 && this.responseBytes != null) {
            try {
               XmlParser parser = new XmlParser();
               ByteArrayInputStream input = new ByteArrayInputStream(this.responseBytes);
               parser.parse(input, this);
               this.loadImages();
               this.checkCancelled();
               parsed = 1;
            } catch (Exception e) {
               // The cancel thrown by checkCancelled returns before the onAttach call below: that
               // path has already called onAttach. Any other exception still reaches it.
               if(this.errorCode == 2004) {
                  return;
               }
            } finally {
               // Missing ids are cleared in every case; bytes are kept only for special priority
               // codes, so a later execute can replay them without a new call.
               this.missingImages.clear();
               if(!MidpFont.isSpecialCode(this.getPriority())) {
                  this.responseBytes = null;
               }

            }

            // onDataLoaded fires only after both the full parse and the profile fetch have
            // succeeded.
            if(parsed != 0 && super.callback instanceof DataCallback) {
               ((DataCallback)super.callback).onDataLoaded(this, this.loadedImages);
            }
         }
      } else if(this.errorCode == 0 && result.getName().equalsIgnoreCase(parseTag)) {
         // Tree path. Each item is inserted before the first stored item with an older time, which
         // keeps the list newest first with ties placed after existing items. Example: times [9,
         // 5] plus 7 give [9, 7, 5].
         for(i = 0; i < result.getChildCount(); ++i) {
            NewsItem item;
            if((item = this.parseItem(result.getChildAt(i))) == null) {
               // One failure stops the loop, and the items parsed so far are kept.
               Logger2.error("Could not create news item data. Aborting.");
               break;
            }

            boolean inserted = false;
            if(this.items.size() > 0) {
               for(int j = 0; !inserted && j < this.items.size(); ++j) {
                  if(((NewsItem)this.items.elementAt(j)).time < item.time) {
                     this.items.insertElementAt(item, j);
                     inserted = true;
                  }
               }
            }

            if(!inserted) {
               this.items.addElement(item);
            }
         }

         try {
            this.loadImages();
         } catch (Exception e) {
            if(this.errorCode == 2004) {
               return;
            }
         }
      }

      // Completion notice on both paths, including after a failed call or an empty result.
      if(super.callback != null) {
         super.callback.onAttach(this);
      }

   }

   /**
    * Once cancelled is set, it records 2004, notifies the callback, and throws an undeclared
    * checked exception that unwinds both the parser and execute's try block.
    */
   private void checkCancelled() {
      if(this.cancelled) {
         this.errorCode = 2004;
         if(super.callback != null) {
            super.callback.onAttach(this);
         }

         throw sneakyThrow(new Exception("Request has been cancelled"));
      }
   }

   /**
    * Returns null if the factory throws or returns null. Each comment raises the item's time to at
    * least that comment's time, so commented stories sort by their latest activity.
    */
   private NewsItem parseItem(XmlNode params) {
      NewsItem item;
      try {
         item = (NewsItem)ItemDataFactory.getInstance().createItem2(this.format, params);
      } catch (Exception e) {
         Logger2.error("Caught exception in parse newsfeed items. Aborting. e =" + e.toString());
         return null;
      }

      if(item == null) {
         return item;
      } else {
         XmlNode commentInfo = params.getChild("comment_info");
         if(commentInfo != null) {
            Vector comments = new Vector();
            XmlNode canPost = commentInfo.getChild("can_post");
            XmlNode commentNodes = commentInfo.getChild("comments");

            for(int i = 0; commentNodes != null && i < commentNodes.getChildCount(); ++i) {
               XmlNode node = commentNodes.getChildAt(i);
               CommentData data;
               if((data = (CommentData)ItemDataFactory.getInstance().createItem2(4, node)) != null) {
                  // Example: an item at 100 with comments at 90 and 150 ends with time 150.
                  item.time = Math.max(data.getTime(), item.time);
                  comments.addElement(data);
                  String uid;
                  // Empty sender ids are skipped; other ids go to loadedImages if the cache holds
                  // them, otherwise to missingImages for the later fetch.
                  if (!"".equals(uid = data.getFrom())) {
                     FriendItem friend = null;
                     FriendCache friendCache;
                     if((friendCache = SessionHandler.getInstance().getCache()) != null) {
                        friend = friendCache == null?null:friendCache.getItem(uid, false);
                     }
                     if(friend != null) {
                        this.loadedImages.put(uid, friend);
                     } else {
                        this.missingImages.put(uid, uid);
                     }
                  }
               }
            }


            // Posting is allowed when can_post has non-empty text other than 0.
            if(canPost != null && canPost.getText().length() > 0 && !canPost.getText().equalsIgnoreCase("0")) {
               item.setComments(comments, true);
            } else {
               item.setComments(comments, false);
            }
         }

         this.cacheImages(item);
         return item;
      }
   }

   /**
    * Applies the same cached-or-missing split to each uid the item exposes; a repeated uid just
    * overwrites its own entry.
    */
   private void cacheImages(NewsItem item) {
      int count = item.getUidCount();

      for(int i = 0; i < count; ++i) {
         String uid;
         if (!"".equals(uid = item.getUid(i))) {
            FriendItem friend = null;
            FriendCache friendCache;
            if((friendCache = SessionHandler.getInstance().getCache()) != null) {
               friend = friendCache == null?null:friendCache.getItem(uid, false);
            }
            if(friend != null) {
               this.loadedImages.put(uid, friend);
            } else {
               this.missingImages.put(uid, uid);
            }
         }
      }

   }

   /**
    * Checks cancellation first, then fetches all missing ids in one call and stores that call's
    * result as errorCode.
    */
   private void loadImages() {
      this.checkCancelled();
      if(this.missingImages.size() > 0) {
         StringList uids = new StringList();
         Enumeration keys = this.missingImages.keys();

         while(keys.hasMoreElements()) {
            uids.add(this.missingImages.get(keys.nextElement()).toString());
         }

         this.errorCode = this.fetchUserProfiles(uids, this.loadedImages);
      }

   }

   public final void onFinish() {
      this.depth = 0;
   }

   /**
    * Acts as the element-end handler and moves depth and the current node back up. When the root
    * tag closes and depth returns to 1, the subtree is parsed and sent to onItemLoaded at once, so
    * items reach the listener while parsing continues. Example: the response element sits at depth
    * 1 and a story at depth 2.
    */
   public final void onError(String label) {
      this.checkCancelled();
      --this.depth;
      if(this.currentItem != null) {
         this.currentItem = this.currentItem.parent;
      }

      if(this.depth == 1 && label != null && label.equalsIgnoreCase(this.rootTag) && this.rootItem != null) {
         try {
            NewsItem item;
            if((item = this.parseItem(this.rootItem)) != null && super.callback instanceof DataCallback) {
               ((DataCallback)super.callback).onItemLoaded(this, item);
            }
         } catch (Exception e) {
            // A failure on one story is logged, and parsing goes on with the next.
            Logger2.error("Caught exception in FbGetNewsfeedRequest.endElement(): " + e.toString());
         }

         this.rootItem = null;
         this.currentItem = null;
      }

   }

   public final void onStart() {
      this.depth = 0;
   }

   /**
    * Element-start handler. A rootTag element at depth 2 opens a detached subtree, and deeper
    * elements are appended only while a subtree is open, so content outside stories is ignored.
    */
   public final void onResponse(String tagName, Hashtable attributes) {
      this.checkCancelled();
      ++this.depth;
      if(this.depth == 2 && tagName.equals(this.rootTag)) {
         this.rootItem = new XmlNode(tagName, (XmlNode)null);
         this.rootItem.attributes = attributes;
         this.currentItem = this.rootItem;
      } else if(this.depth > 2 && this.currentItem != null) {
         XmlNode child;
         (child = new XmlNode(tagName, this.currentItem)).attributes = attributes;
         this.currentItem.appendChild(child);
         this.currentItem = child;
      }

   }

   /**
    * Text handler: stores the given string on the current node, replacing any earlier text; it is
    * ignored outside a story.
    */
   public final void onCancel(String tagName) {
      this.checkCancelled();
      if(this.currentItem != null) {
         this.currentItem.text = tagName;
      }

   }

   // Throws a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the exception is thrown unchanged; the return type only lets
      // callers write throw.
      throw (T)thrown;
   }
}
