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
  private String cacheDir;
  private Thread worker = null;
  private boolean running = false;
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
	  if (instance == null) {
		  instance = new CacheManager();
	  }
	  return instance;
  }
  
  public final void start() {
	  if (worker != null) { stop(); }
	  running = true;
	  worker = new Thread(this);
	  worker.start();
  }
  
  public final void stop() {
	  running = false; // 通知工作线程结束，并等待其退出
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
      
      FileConnection localFileConnection = null;
      try
      {
        localFileConnection = (FileConnection)Connector.open(this.cacheDir, 1);
      }
      catch (Exception localException1) {}
      if (localFileConnection != null)
      {
        try
        {
          Vector localVector = new Vector();
          
          try
          {
            if (localFileConnection.exists())
            {
              Enumeration localEnumeration = localFileConnection.list();
              while ((running) && (localEnumeration.hasMoreElements()))
              {
                String str;
                if (((str = (String)localEnumeration.nextElement()) != null) && (str.endsWith(".db"))) {
                  localVector.addElement(str);
                }
              }
            }
          }
          finally
          {
            ((Connection)localFileConnection).close();
          }
          for (int i = 0; (running) && (i < localVector.size()); i++)
          {
            long l = -1L;
            
            localFileConnection = null;
            int j = 0;
            try
            {
              String fileName = (String)localVector.elementAt(i);
              String pathName = cacheDir;
              String filePath = new StringBuffer().append(pathName).append(fileName).toString();
              localFileConnection = (FileConnection)Connector.open(filePath, 1);
              j =1;
              l = localFileConnection == null ? -1L : localFileConnection.lastModified();
              if (!isExpired(l)) { j = 0; }
            }
            catch (Exception fileExcetption)
            {
            
            }
            if (localFileConnection != null) {
              try
              {
                ((Connection)localFileConnection).close();
              }
              catch (Exception localException4) {}
            }
            if (j != 0)
            {
              String fileName = (String)localVector.elementAt(i);
              String pathName = cacheDir;
              String filePath = new StringBuffer().append(pathName).append(fileName).toString();
              deleteIfUnchanged(filePath, l);
            }
            synchronized (this.lock)
            {
              try
              {
                /* 每个文件之间等待1秒，stop() 通过 lock.notify() 唤醒 */
                this.lock.wait(1000L);
              }
              catch (InterruptedException localInterruptedException1) {}
              catch (Exception localException8) {}
            }
          }
        }
        catch (Exception localException7) {}
      }
    }
    finally
    {
    	worker = null; // 线程结束，清空引用
    }
  }
  
  private static boolean deleteIfUnchanged(String filePath, long paramLong)
  {
    FileConnection localFileConnection = null;
    try
    {
      
      if (((localFileConnection = (FileConnection)Connector.open(filePath, 3)) != null) && (localFileConnection.exists()))
      {
        int i = 1;
        
        if ((paramLong > 0L) && (localFileConnection.lastModified() != paramLong)) {
          i = 0;
        }
        if (i != 0)
        {
          /* 修改时间未变（或不检查时间）时删除文件 */
          localFileConnection.delete();
          return true;
        }
      }
    }
    catch (Exception localException2)
    {
    }
    finally
    {
      if (localFileConnection != null) {
        try
        {
          ((Connection)localFileConnection).close();
        }
        catch (Exception localException3) {}
      }
    }
    return false;
  }
  
  /* 从输入流读取一行 */
  private static String readLine(InputStream paramInputStream)
    throws IOException
  {
    int i;
    if ((i = paramInputStream.read()) == -1) {
      return null;
    }
    StringBuffer localStringBuilder = new StringBuffer(128);
    while ((i != -1) && (i != 10) && (i != 13))
    {
      localStringBuilder.append((char)i);
      i = paramInputStream.read();
    }
    return localStringBuilder.toString();
  }
  
  /* 将某个节点写到输出流OutputStream */
  private void writeNode(ApiResponse paramApiResponse, OutputStream paramOutputStream, int paramInt)
    throws IOException
  {
    for (int i = 0; i < paramInt; i++) {
      paramOutputStream.write(plusBytes); /* 行首+号的个数即节点的深度 */
    }
    paramOutputStream.write(paramApiResponse.getName().getBytes());
    if (paramApiResponse.getValue().length() > 0)
    {
      paramOutputStream.write(spaceBytes);
      paramOutputStream.write(paramApiResponse.getValue().getBytes());
    }
    paramOutputStream.write(newlineBytes);
    for (int i = 0; i < paramApiResponse.getChildCount(); i++) {
      writeNode(paramApiResponse.getChildAt(i), paramOutputStream, paramInt + 1);
    }
  }
  
  /* 从cache缓存中加载树 */
  public final boolean loadTree(String filePath, ApiResponse apiResp)
  {
    boolean bool = false;
    String path = toCachePath(filePath);/* 转化成实际的, 临时缓存的真实路径 */
    FileConnection localFileConnection = null;
    InputStream localInputStream = null;
    int i = 0;
    
    long l = -1L;
    try
    {
    	/* 缓存过期则标记删除，否则打开输入流 */
    	if ((localFileConnection = (FileConnection)Connector.open(path, 1)) != null )
		{
    		if (localFileConnection.exists()) {
    			if (isExpired(l = localFileConnection.lastModified())) {
    				i = 1;
    			} else if ((localInputStream = localFileConnection.openInputStream()) != null) {
    				localInputStream = new ReadAheadInputStream(localInputStream, (byte)0);
    			}
    		}
		}
    }
    catch (Exception localException2) {}
    if (localInputStream != null) {
      /* 从输入流解析树 */
    	bool = parseTree(localInputStream, apiResp);
    	try {
    		localInputStream.close(); 
    	} catch (Exception localException3) {}
    }
    if (localFileConnection != null) {
      try {
    	  localFileConnection.close();
      } catch (Exception localException4) {}
    }
    if (i != 0) { deleteIfUnchanged(path, l); }
    return bool;
  }
  
  public final byte[] loadBytes(String paramString)
  {
    byte[] arrayOfByte = null;
    String str = toCachePath(paramString);
    FileConnection localFileConnection = null;
    InputStream localInputStream = null;
    int i = 0;
    long l = -1L;
    try
    {
      if (((localFileConnection = (FileConnection)Connector.open(str, 1)) != null) && 
        (localFileConnection.exists()))
      {
        if (isExpired(l = localFileConnection.lastModified())) {
          i = 1;
        } else {
          localInputStream = new ReadAheadInputStream(localFileConnection.openInputStream(), (byte)0);
        }
      }
    }
    catch (Exception localException2) {}
    if (localInputStream != null)
    {
      arrayOfByte = readFully(localFileConnection, localInputStream);
      try
      {
        localInputStream.close();
      }
      catch (Exception localException3) {}
    }
    if (localFileConnection != null) {
      try
      {
        ((Connection)localFileConnection).close();
      }
      catch (Exception localException4) {}
    }
    if (i != 0) {
      deleteIfUnchanged(str, l);
    }
    return arrayOfByte;
  }
  
  public final boolean remove(String filePath)
  {
    return deleteIfUnchanged(toCachePath(filePath), 0L);
  }
  
  /* 将缓存临时文件的树解析成程序可用的树结构
   * InputStream是缓存的临时文件输入流
   * ApiResponse是输出的树，程序可用的树 */
  private static boolean parseTree(InputStream localInputStream, ApiResponse apiResp)
  {
    boolean bool = true;
    
    new EmptyHolder();
    System.currentTimeMillis();
    
    Hashtable hashtable = new Hashtable();
    
    Vector localVector = new Vector();
    localVector.addElement(apiResp);
    hashtable.put(new Integer(0), localVector); /* 第0层只有一个， apiResponse树的root节点 */
    try
    {
      String str;
      while ((str = readLine(localInputStream)) != null) /* 按照行循环读取localInputStream输入流 */
      {
        if (str.length() != 0)
        {
          /* 前导+号的个数即层级深度 */
          int i = 0;
          while (str.charAt(i) == '+') /* +号个数 */
          {
            i++;
          }
          Integer localInteger = new Integer(i);
          if (!hashtable.containsKey(localInteger)) {
            hashtable.put(localInteger, new Vector());
          }
          String str3 = null;
          int j;
          String str1;
          /* indexOf(int ch) 方法返回字符 ch在此字符串中第一次出现处的索引。如果未出现该字符，则返回-1。
           * 用来测试str是否为key/value对，还是单独的key. */
          if ((j = str.indexOf(' ')) == -1)
          {
            str1 = str.substring(i);  /* 直接截取字符串，返回Key */
          }
          else /* 以' ' 空格作为key/value分隔符*/
          {
            str1 = str.substring(i, j);  /* str1是key */
            str3 = str.substring(j + 1); /* str3是value */
          }
          
          /* 深度为0，即根节点 */
          if (i == 0)
          {
        	apiResp.name = str1;
            if (str3 != null) {
              apiResp.value = str3;
            }
            continue; /* 跳过, 进行下一次while */
          }
          
          ApiResponse localApiResp2;
          ApiResponse localApiResp1;
          /* 父节点是上一层最后加入的节点 */
          if ((localApiResp1 = (ApiResponse)((Vector)hashtable.get(new Integer(i - 1))).lastElement()) != null)
          {
            localApiResp2 = new ApiResponse(str1, localApiResp1);
            localApiResp1.addChild(localApiResp2);
            if (str3 != null) {
              localApiResp2.value = str3;
            }
            ((Vector)hashtable.get(localInteger)).addElement(localApiResp2); /* 加入深度i的列表 */
          }
        }
      }
    }
    catch (Exception localException3)
    {
      bool = false;
    }
    System.currentTimeMillis();
    return bool;
  }
  
  private static byte[] readFully(FileConnection fileConn, InputStream localObject)
  {
    byte[] arrayOfByte = null;
    
    new EmptyHolder();
    System.currentTimeMillis();
    
    int i = -1;
    try
    {
      i = (int)fileConn.fileSize();
    }
    catch (Exception localException1) {}
    if (i > 0)
    {
      arrayOfByte = new byte[i];
      int m = 0;
      while (m < i)
      {
        try
        {
          int j;
          if ((j = localObject.read(arrayOfByte, m, i - m)) < 0)
          {
            arrayOfByte = null;
            break;
          }
          m += j;
        }
        catch (Exception localException2)
        {
          arrayOfByte = null;
          break;
        }
      }
    }
    return arrayOfByte;
  }
  
  public final void saveTree(String paramString, ApiResponse paramApiResponse)
  {
    new FileSaveTask(this, paramString, paramApiResponse).saveAsync();
  }
  
  public final void saveBytes(String paramString, byte[] paramArrayOfByte)
  {
    new CacheSaveTask(this, paramString, paramArrayOfByte).saveAsync();
  }
  
  public final void clearAll()
  {
    FileConnection localFileConnection = null;
    try
    {
      localFileConnection = (FileConnection)Connector.open(this.cacheDir, 1);
    }
    catch (Exception localException1) {}
    if (localFileConnection != null) {
      try
      {
        Vector localVector = new Vector();
        try
        {
          if (localFileConnection.exists())
          {
            Enumeration localEnumeration = localFileConnection.list();
            while (localEnumeration.hasMoreElements())
            {
              String str;
              if (((str = (String)localEnumeration.nextElement()) != null) && (str.endsWith(".db"))) {
                localVector.addElement(str);
              }
            }
          }
        }
        finally
        {
          ((Connection)localFileConnection).close();
        }
        for (int i = 0; i < localVector.size(); i++)
        {
          String str = this.cacheDir + (String)localVector.elementAt(i);
          localFileConnection = null;
          try
          {
            if (((localFileConnection = (FileConnection)Connector.open(str, 3)) != null) && (localFileConnection.exists())) {
              localFileConnection.delete();
            }
          }
          catch (Exception localException2) {}
          if (localFileConnection != null) {
            try
            {
              ((Connection)localFileConnection).close();
            }
            catch (Exception localException3) {}
          }
        }
        return;
      }
      catch (Exception localException4) {}
    }
  }
  
  private String toCachePath(String paramString)
  {
    String str = paramString;
    if (paramString.indexOf("http://") == -1)
    {
      if (paramString.indexOf("https://") != -1) {
        str = paramString.substring(8);
      }
    }
    else {
      str = paramString.substring(7);
    }
    str = str.replace('/', '-').replace('\\', '-').replace('?', '-').replace(':', '-').replace('@', '-');
    return new StringBuffer().append(this.cacheDir).append("/").append(str).append(".db").toString();
  }
  
  private static boolean isExpired(long paramLong)
  {
    if (paramLong <= 0L) {
      return true;
    }
    long l;
    /* 修改时间在将来或超过90天，则视为过期 */
    return ((l = System.currentTimeMillis()) < paramLong) || (l > paramLong + 7776000000L);
  }
  
  static String resolveCachePath(CacheManager paramCacheManager, String paramString)
  {
    return paramCacheManager.toCachePath(paramString);
  }
  
  static void writeTree(CacheManager paramCacheManager, ApiResponse paramApiResponse, OutputStream paramOutputStream) throws IOException
  {
    paramCacheManager.writeNode(paramApiResponse, paramOutputStream, 0);
  }
}
