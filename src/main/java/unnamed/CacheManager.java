/*
 * Keeps a disk cache of ".db" files in the device's private directory, holding either raw bytes or
 * an ApiResponse tree written as text lines. toCachePath maps a key such as a URL to a file path.
 * loadTree and loadBytes read an entry unless it is older than 90 days or dated in the future; in
 * that case they delete it after closing. Saving is handed to FileSaveTask and CacheSaveTask,
 * which reach the private path and writer through resolveCachePath and writeTree. A thread started
 * by start() removes expired files one per second until stop() clears running and waits for it to
 * end.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class CacheManager implements Runnable
{
  /**
   * Directory URL read from the JSR-75 "fileconn.dir.private" property; run and clearAll append
   * file names straight after it, while toCachePath inserts a "/" first.
   */
  private String cacheDir;
  /**
   * Set in start() and cleared only in run's finally, which is what stop() polls for.
   */
  private Thread worker = null;
  /**
   * Checked by run between directory entries and between files; stop() sets it false so the sweep
   * ends at the next check.
   */
  private boolean running = false;
  /**
   * Monitor that run waits on between files, so stop() can wake it at once instead of after the
   * full second.
   */
  private Object lock = new Object();
  
  private static final byte[] plusBytes = "+".getBytes();
  private static final byte[] newlineBytes = "\n".getBytes();
  private static final byte[] spaceBytes = " ".getBytes();
  
  private static CacheManager instance;

  
  private CacheManager()
  {
    this.cacheDir = System.getProperty("fileconn.dir.private");
  }
  
  /* 获取实例 */
  public static CacheManager getInstance() {
	  // Created on the first call and reused afterwards.
	  if (instance == null) {
		  instance = new CacheManager();
	  }
	  return instance;
  }
  
  public final void start() {
	  // A running sweep is stopped and waited for before a new thread replaces it.
	  if (worker != null) { stop(); }
	  running = true;
	  worker = new Thread(this);
	  worker.start();
  }
  
  public final void stop() {
	  running = false; // 通知工作线程结束，并等待其退出
	  // worker becomes null only in run's finally, so this loop returns once the thread has ended;
	  // if no thread was started it returns at once. Notifying every 100 ms also wakes a thread
	  // that reached its wait after an earlier notify.
	  while (worker != null) {
		  try {
			  synchronized(lock) {
				  lock.notify();
			  }
		  } catch (Exception e) {
		  }
		  
		  try {
			  Thread.sleep(100L);
		  } catch(Exception e) {
		  }
	  }
  }
  
  public final void run()
  {
    try
    {
      Thread.yield();
      
      FileConnection fileConn = null;
      try
      {
        // Mode 1 is Connector.READ; any failure leaves fileConn null and the sweep does nothing.
        fileConn = (FileConnection)Connector.open(this.cacheDir, 1);
      }
      catch (Exception e) {}
      if (fileConn != null)
      {
        try
        {
          Vector fileNames = new Vector();
          
          try
          {
            if (fileConn.exists())
            {
              Enumeration entries = fileConn.list();
              while ((running) && (entries.hasMoreElements()))
              {
                String fileName;
                // Only entries ending in ".db" are collected, and the listing connection is closed
                // before any file is opened.
                if (((fileName = (String)entries.nextElement()) != null) && (fileName.endsWith(".db"))) {
                  fileNames.addElement(fileName);
                }
              }
            }
          }
          finally
          {
            ((Connection)fileConn).close();
          }
          for (int i = 0; (running) && (i < fileNames.size()); i++)
          {
            long lastModified = -1L;
            
            fileConn = null;
            int expired = 0;
            try
            {
              String fileName = (String)fileNames.elementAt(i);
              String pathName = cacheDir;
              String filePath = new StringBuffer().append(pathName).append(fileName).toString();
              fileConn = (FileConnection)Connector.open(filePath, 1);
              // Set before lastModified is read, so if that call throws the file is still treated
              // as expired and deleted with lastModified -1, which skips the time check; if open
              // itself throws, expired stays 0 and the file is kept.
              expired =1;
              lastModified = fileConn == null ? -1L : fileConn.lastModified();
              if (!isExpired(lastModified)) { expired = 0; }
            }
            catch (Exception fileExcetption)
            {
            
            }
            if (fileConn != null) {
              try
              {
                ((Connection)fileConn).close();
              }
              catch (Exception e) {}
            }
            // Deletion waits until the read connection is closed, because deleteIfUnchanged opens
            // its own read-write connection.
            if (expired != 0)
            {
              String fileName = (String)fileNames.elementAt(i);
              String pathName = cacheDir;
              String filePath = new StringBuffer().append(pathName).append(fileName).toString();
              deleteIfUnchanged(filePath, lastModified);
            }
            synchronized (this.lock)
            {
              try
              {
                /* 每个文件之间等待1秒，stop() 通过 lock.notify() 唤醒 */
                this.lock.wait(1000L);
              }
              catch (InterruptedException e) {}
              catch (Exception e) {}
            }
          }
        }
        catch (Exception e) {}
      }
    }
    finally
    {
    	worker = null; // 线程结束，清空引用
    }
  }
  
  /**
   * Opens read-write (mode 3) and deletes only when the modification time still equals
   * lastModified; a value of 0 or below skips that check. Example: a file read at time T but
   * rewritten at T2 is kept. Returns true only if delete() ran; every failure yields false.
   */
  private static boolean deleteIfUnchanged(String filePath, long lastModified)
  {
    FileConnection fileConn = null;
    try
    {
      
      if (((fileConn = (FileConnection)Connector.open(filePath, 3)) != null) && (fileConn.exists()))
      {
        int unchanged = 1;
        
        if ((lastModified > 0L) && (fileConn.lastModified() != lastModified)) {
          unchanged = 0;
        }
        if (unchanged != 0)
        {
          /* 修改时间未变（或不检查时间）时删除文件 */
          fileConn.delete();
          return true;
        }
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (fileConn != null) {
        try
        {
          ((Connection)fileConn).close();
        }
        catch (Exception e) {}
      }
    }
    return false;
  }
  
  /* 从输入流读取一行 */
  private static String readLine(InputStream in)
    throws IOException
  {
    int c;
    // Null is returned only when the stream is already at its end; an empty line gives "".
    if ((c = in.read()) == -1) {
      return null;
    }
    StringBuffer line = new StringBuffer(128);
    // Stops at '\n' (10) or '\r' (13) and drops it, so "\r\n" yields an extra empty line, which
    // parseTree skips. Each byte becomes one char with no decoding.
    while ((c != -1) && (c != 10) && (c != 13))
    {
      line.append((char)c);
      c = in.read();
    }
    return line.toString();
  }
  
  /* 将某个节点写到输出流OutputStream */
  private void writeNode(ApiResponse node, OutputStream out, int depth)
    throws IOException
  {
    // Example: a grandchild "id" with value "7" is written "++id 7"; the root gets no '+'.
    // Children follow their parent in order, which parseTree needs to rebuild the tree.
    for (int i = 0; i < depth; i++) {
      out.write(plusBytes); /* 行首+号的个数即节点的深度 */
    }
    out.write(node.getName().getBytes());
    // A node with an empty value writes only its name, and parseTree then leaves the value unset.
    if (node.getValue().length() > 0)
    {
      out.write(spaceBytes);
      out.write(node.getValue().getBytes());
    }
    out.write(newlineBytes);
    for (int i = 0; i < node.getChildCount(); i++) {
      writeNode(node.getChildAt(i), out, depth + 1);
    }
  }
  
  /* 从cache缓存中加载树 */
  public final boolean loadTree(String filePath, ApiResponse apiResp)
  {
    boolean parsed = false;
    String path = toCachePath(filePath);/* 转化成实际的, 临时缓存的真实路径 */
    FileConnection fileConn = null;
    InputStream in = null;
    int expired = 0;
    
    long lastModified = -1L;
    try
    {
    	/* 缓存过期则标记删除，否则打开输入流 */
    	if ((fileConn = (FileConnection)Connector.open(path, 1)) != null )
		{
    		if (fileConn.exists()) {
    			// An expired file is not read; it is marked and deleted below, after all
    			// connections are closed.
    			if (isExpired(lastModified = fileConn.lastModified())) {
    				expired = 1;
    			} else if ((in = fileConn.openInputStream()) != null) {
    				in = new ReadAheadInputStream(in, (byte)0);
    			}
    		}
		}
    }
    catch (Exception e) {}
    if (in != null) {
      /* 从输入流解析树 */
    	parsed = parseTree(in, apiResp);
    	try {
    		in.close(); 
    	} catch (Exception e) {}
    }
    if (fileConn != null) {
      try {
    	  fileConn.close();
      } catch (Exception e) {}
    }
    // Passing the time read above keeps a file that was rewritten since then.
    if (expired != 0) { deleteIfUnchanged(path, lastModified); }
    return parsed;
  }
  
  public final byte[] loadBytes(String key)
  {
    byte[] data = null;
    String path = toCachePath(key);
    FileConnection fileConn = null;
    InputStream in = null;
    int expired = 0;
    long lastModified = -1L;
    try
    {
      // Read-only open; a missing file leaves in null and the method returns null.
      if (((fileConn = (FileConnection)Connector.open(path, 1)) != null) && 
        (fileConn.exists()))
      {
        if (isExpired(lastModified = fileConn.lastModified())) {
          expired = 1;
        } else {
          in = new ReadAheadInputStream(fileConn.openInputStream(), (byte)0);
        }
      }
    }
    catch (Exception e) {}
    if (in != null)
    {
      data = readFully(fileConn, in);
      try
      {
        in.close();
      }
      catch (Exception e) {}
    }
    if (fileConn != null) {
      try
      {
        ((Connection)fileConn).close();
      }
      catch (Exception e) {}
    }
    if (expired != 0) {
      deleteIfUnchanged(path, lastModified);
    }
    return data;
  }
  
  public final boolean remove(String filePath)
  {
    // A limit of 0 disables the time check, so the entry is deleted whatever its age.
    return deleteIfUnchanged(toCachePath(filePath), 0L);
  }
  
  /* 将缓存临时文件的树解析成程序可用的树结构
   * InputStream是缓存的临时文件输入流
   * ApiResponse是输出的树，程序可用的树 */
  private static boolean parseTree(InputStream in, ApiResponse apiResp)
  {
    boolean ok = true;
    
    new EmptyHolder();
    System.currentTimeMillis();
    
    // Maps each depth to the nodes seen at that depth in reading order; the last node at depth d-1
    // is the parent of the next line at depth d.
    Hashtable levels = new Hashtable();
    
    Vector rootLevel = new Vector();
    rootLevel.addElement(apiResp);
    levels.put(new Integer(0), rootLevel); /* 第0层只有一个， apiResponse树的root节点 */
    try
    {
      String line;
      while ((line = readLine(in)) != null) /* 按照行循环读取in输入流 */
      {
        if (line.length() != 0)
        {
          /* 前导+号的个数即层级深度 */
          int depth = 0;
          // A line made only of '+' runs past its end here; the exception ends parsing with false.
          while (line.charAt(depth) == '+') /* +号个数 */
          {
            depth++;
          }
          Integer depthKey = new Integer(depth);
          if (!levels.containsKey(depthKey)) {
            levels.put(depthKey, new Vector());
          }
          String value = null;
          int spaceAt;
          String name;
          /* indexOf(int ch) 方法返回字符 ch在此字符串中第一次出现处的索引。如果未出现该字符，则返回-1。
           * 用来测试line是否为key/value对，还是单独的key. */
          if ((spaceAt = line.indexOf(' ')) == -1)
          {
            name = line.substring(depth);  /* 直接截取字符串，返回Key */
          }
          else /* 以' ' 空格作为key/value分隔符*/
          {
            // Example: "++photo 12 x" gives depth 2, name "photo" and value "12 x", since only the
            // first space splits.
            name = line.substring(depth, spaceAt);  /* name是key */
            value = line.substring(spaceAt + 1); /* value是value */
          }
          
          /* 深度为0，即根节点 */
          if (depth == 0)
          {
        	// The depth-0 line renames the supplied root instead of creating a node, so the
        	// caller's object becomes the tree.
        	apiResp.name = name;
            if (value != null) {
              apiResp.value = value;
            }
            continue; /* 跳过, 进行下一次while */
          }
          
          // If no node exists yet at depth-1, such as a "++" line right after the root, the lookup
          // or lastElement throws and the parse returns false.
          ApiResponse child;
          ApiResponse parent;
          /* 父节点是上一层最后加入的节点 */
          if ((parent = (ApiResponse)((Vector)levels.get(new Integer(depth - 1))).lastElement()) != null)
          {
            child = new ApiResponse(name, parent);
            parent.addChild(child);
            if (value != null) {
              child.value = value;
            }
            ((Vector)levels.get(depthKey)).addElement(child); /* 加入深度depth的列表 */
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any error, a read failure included, marks the load as failed, but nodes added before it
      // stay attached to apiResp.
      ok = false;
    }
    System.currentTimeMillis();
    return ok;
  }
  
  private static byte[] readFully(FileConnection fileConn, InputStream in)
  {
    byte[] data = null;
    
    new EmptyHolder();
    System.currentTimeMillis();
    
    int size = -1;
    try
    {
      // The declared file size sets the buffer; a size of 0, or failure to read it, returns null.
      size = (int)fileConn.fileSize();
    }
    catch (Exception e) {}
    if (size > 0)
    {
      data = new byte[size];
      int offset = 0;
      while (offset < size)
      {
        try
        {
          int count;
          // read may return fewer bytes, so the loop resumes at offset; an early end of stream or
          // any exception discards the data and returns null.
          if ((count = in.read(data, offset, size - offset)) < 0)
          {
            data = null;
            break;
          }
          offset += count;
        }
        catch (Exception e)
        {
          data = null;
          break;
        }
      }
    }
    return data;
  }
  
  public final void saveTree(String key, ApiResponse apiResp)
  {
    // Writing is handed to a task, so this returns before the file is written.
    new FileSaveTask(this, key, apiResp).saveAsync();
  }
  
  public final void saveBytes(String key, byte[] data)
  {
    new CacheSaveTask(this, key, data).saveAsync();
  }
  
  public final void clearAll()
  {
    FileConnection fileConn = null;
    try
    {
      fileConn = (FileConnection)Connector.open(this.cacheDir, 1);
    }
    catch (Exception e) {}
    if (fileConn != null) {
      try
      {
        Vector fileNames = new Vector();
        try
        {
          if (fileConn.exists())
          {
            Enumeration entries = fileConn.list();
            while (entries.hasMoreElements())
            {
              String fileName;
              if (((fileName = (String)entries.nextElement()) != null) && (fileName.endsWith(".db"))) {
                fileNames.addElement(fileName);
              }
            }
          }
        }
        finally
        {
          ((Connection)fileConn).close();
        }
        // Unlike run, this deletes every ".db" entry regardless of age or the running flag, with
        // no pause.
        for (int i = 0; i < fileNames.size(); i++)
        {
          String filePath = this.cacheDir + (String)fileNames.elementAt(i);
          fileConn = null;
          try
          {
            if (((fileConn = (FileConnection)Connector.open(filePath, 3)) != null) && (fileConn.exists())) {
              fileConn.delete();
            }
          }
          catch (Exception e) {}
          if (fileConn != null) {
            try
            {
              ((Connection)fileConn).close();
            }
            catch (Exception e) {}
          }
        }
        return;
      }
      catch (Exception e) {}
    }
  }
  
  private String toCachePath(String key)
  {
    String name = key;
    if (key.indexOf("http://") == -1)
    {
      if (key.indexOf("https://") != -1) {
        name = key.substring(8);
      }
    }
    else {
      name = key.substring(7);
    }
    name = name.replace('/', '-').replace('\\', '-').replace('?', '-').replace(':', '-').replace('@', '-');
    return new StringBuffer().append(this.cacheDir).append("/").append(name).append(".db").toString();
  }
  
  private static boolean isExpired(long paramLong)
  {
    // A time of 0 or less, which FileConnection returns when the time is unknown, counts as
    // expired.
    if (paramLong <= 0L) {
      return true;
    }
    // Example: a file modified 91 days ago gives now > time + 7776000000 (90 × 86400000 ms) and is
    // expired; one dated ahead of the clock is expired too.
    long l;
    /* 修改时间在将来或超过90天，则视为过期 */
    return ((l = System.currentTimeMillis()) < paramLong) || (l > paramLong + 7776000000L);
  }
  
  /**
   * Lets other classes in the package compute the same file path the loaders use.
   */
  static String resolveCachePath(CacheManager manager, String key)
  {
    return manager.toCachePath(key);
  }
  
  /**
   * Writes the whole tree from depth 0, in the line format parseTree reads.
   */
  static void writeTree(CacheManager manager, ApiResponse apiResp, OutputStream out) throws IOException
  {
    manager.writeNode(apiResp, out, 0);
  }
}
