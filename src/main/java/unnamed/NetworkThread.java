/*
 * Worker loop for a DownloadManager: it takes each request from finishedDownloads, fetches the url
 * through one reused StreamUtil, stores the bytes with their last-modified time in RecordCache
 * when the request is enabled, and reports the outcome through onDownloaded.
 */
package unnamed;

final class NetworkThread implements Runnable {

	private DownloadManager queue;
	
	private StreamUtil result;
	
	NetworkThread(DownloadManager queue) {
		this.queue = queue;
	}
	
	public void run() {
		result = new StreamUtil();
		
		try {
			// Runs until started turns false; an exception outside the per-request try ends the
			// thread.
			while (this.queue.started) {
				while (queue.finishedDownloads.isEmpty())
					queue.acquire();
				
				NamedFlag req;
				if ((req = (NamedFlag)queue.poll(queue.finishedDownloads)) == null)
					continue;
				
				String url = req.name;
				int errCode = 0;
				
				try {
					Logger.logLevel("Request HTTP: " + url, Logger.RESOURCE);
					
					result.receive(url);
					
					// Each response's byte count goes to the received total that ImageCache records.
					TextUtil.addTime(result.totalBytes);
					
					if (req.enabled) {
						TimestampHolder th = new TimestampHolder();
						th.timestamp = result.lastModified;
						
						RecordCache.getInstance().put(url, th, result.bytes);
					}
				} catch (Exception exc) {
					System.out.println("Network file error:");
					exc.printStackTrace();
					
					// Error code 2 marks a failed fetch, which is still reported to onDownloaded.
					errCode = 2;
				}
				
				DownloadManager.onDownloaded(queue, url, result.bytes, errCode, result.mimeType);
			}
		} catch (Exception exc) {
			System.out.println("Network thread error:");
			exc.printStackTrace();
		}
	}
		
}
