package unnamed;

/**
 * Worker that takes queued requests one at a time and fetches each while the queue is started.
 */
final class NetworkThread implements Runnable {

	private DownloadQueue queue;
	
	private StreamUtil result;
	
	NetworkThread(DownloadQueue queue) {
		this.queue = queue;
	}
	
	public void run() {
		result = new StreamUtil();
		
		try {
			while (this.queue.started) {
				while (queue.listeners.isEmpty())
					queue.await();
				
				PendingRequest req;
				if ((req = (PendingRequest)queue.poll(queue.listeners)) == null)
					continue;
				
				String url = req.url;
				int errCode = 0;
				
				try {
					Logger.log("Request HTTP: " + url, Logger.RESOURCE);
					
					result.receive(url);
					
					// queue.timestamp grows by each response's byte count.
					queue.timestamp += result.totalBytes;
					
					if (req.cacheResult) {
						TimestampHolder th = new TimestampHolder();
						th.timestamp = result.lastModified;
						
						RecordCache.getInstance().put(url, th, result.bytes);
					}
				} catch (Exception exc) {
					System.out.println("Network file error:");
					exc.printStackTrace();
					
					errCode = 2;
				}
				
				// Delivered even after a failure, with code 2, so each polled request gets a
				// result.
				DownloadQueue.deliverResult(queue, url, result.bytes, errCode, result.mimeType);
			}
		} catch (Exception exc) {
			System.out.println("Network thread error:");
			exc.printStackTrace();
		}
	}
		
}
