/*
 * A background thread that works through a DownloadManager's request queues for as long as the
 * manager's started flag is set. Each pass moves one pending request either to the active queue
 * (if it is cached or not an http name) or to the finished queue. It then takes one active
 * request, loads its bytes from the RecordCache or else from a classpath resource, and reports the
 * outcome through DownloadManager.onDownloaded. The queues, the acquire/release calls and the log
 * all belong to the owner.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class LoadWorker extends Thread
{
    public final void run()
    {
        try
        {
            while (owner.started)
            {
                // Keeps calling owner.acquire while both the pending and the active queues are
                // empty, and checks both again after each return.
                while (owner.pendingDownloads.isEmpty() && owner.activeDownloads.isEmpty())
                    owner.acquire();

                // dispatch a pending request
                NamedFlag networkRequest;
                if ((networkRequest = (NamedFlag)owner.poll(owner.pendingDownloads)) != null)
                {
                    RecordCache cache = RecordCache.getInstance();
                    String requestName = networkRequest.name;

                    // if not network request, or if already cached, execute immediately
                    boolean found = cache.buffer.contains(requestName) || cache.entries.containsKey(requestName);
                    // An uncached http name goes to finishedDownloads instead of activeDownloads,
                    // so the local read below never sees it. Every other name is queued for that
                    // read.
                    if (found || !networkRequest.name.startsWith("http://"))
                        owner.insertRequest(networkRequest, owner.activeDownloads);
                    else
                        owner.insertRequest(networkRequest, owner.finishedDownloads);
                    // release is called once for each request taken from the pending queue, after
                    // it has been placed in its new queue.
                    owner.release();
                }

                // check active download
                NamedFlag localRequest;
                if ((localRequest = (NamedFlag)owner.poll(owner.activeDownloads)) != null)
                {
                    int error = 0;
                    String inFilename = localRequest.name;
                    byte fileBuffer[] = null;
                    try
                    {
                        Logger.logLevel((new StringBuffer()).append("Request cache/local: ").append(inFilename).toString(), Logger.RESOURCE);
                        // The cache is tried first. Only a null result falls through to the
                        // classpath resource with the same name.
                        if ((fileBuffer = RecordCache.getInstance().loadRecord(inFilename)) == null)
                        {
                            InputStream inputstream;
                            if ((inputstream = getClass().getResourceAsStream(inFilename)) != null)
                            {
                                try
                                {
                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    byte chunk[] = new byte[1024];
                                    int count;
                                    // Copies in 1024-byte chunks until read returns -1. The
                                    // finally block closes the stream even if a read throws, and
                                    // the outer catch then sets error to 1.
                                    while ((count = inputstream.read(chunk)) != -1)
                                        bytes.write(chunk, 0, count);
                                    fileBuffer = bytes.toByteArray();
                                }
                                finally
                                {
                                    inputstream.close();
                                }
                            } else
                            {
                                error = 1; // not found neither in cache nor local filesystem
                                owner.addLog((new StringBuffer()).append("Cannot open local file: ").append(inFilename).toString());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        error = 1;
                        owner.addLog((new StringBuffer()).append("Cannot read local file: ").append(inFilename).append(", ").append(e).append(", ").append(e.getMessage()).toString());
                    }
                    // Called on success and on failure alike. error is 0 when bytes were obtained
                    // and 1 when nothing could be opened or reading threw.
                    DownloadManager.onDownloaded(owner, inFilename, fileBuffer, error, null);
                }
            }
        }
        catch (Exception e)
        {
            // An exception that escapes the loop ends this thread once its trace is printed, and
            // the started flag is never checked again.
            e.printStackTrace();
        }
    }

    private final DownloadManager owner;

    LoadWorker(DownloadManager manager)
    {
        super();
        owner = manager;
    }
}
