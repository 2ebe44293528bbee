/*
 * A worker loop over a DownloadQueue that runs while the queue is started and blocks in await
 * until the queue or the waiting list has entries. On each pass it takes one queued request and
 * routes it to the listeners list or the waiting list, then signals. It then serves one waiting
 * request from RecordCache or from the application's bundled resources and hands the bytes and an
 * error flag to deliverResult. An exception outside the per-request handling ends the thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class ResourceLoaderThread extends Thread {
	private final DownloadQueue loader;

	ResourceLoaderThread(DownloadQueue loader) {
		this.loader = loader;
	}

	public final void run() {
		try {
			while (loader.started) {
				// The loop rechecks after each wakeup, so a spurious signal does not proceed with
				// both lists empty.
				while (loader.queue.isEmpty() && loader.waiting.isEmpty()) {
					loader.await();
				}
				PendingRequest request;
				if ((request = (PendingRequest) loader.poll(loader.queue)) != null) {
					RecordCache cache = RecordCache.getInstance();
					String url = request.url;
					// uncached http requests go to the network queue, everything else is read locally
					if (!(cache.index.contains(url) || cache.entries.containsKey(url)) && request.url.startsWith("http://")) {
						DownloadQueue.insertSorted(request, loader.listeners);
					} else {
						DownloadQueue.insertSorted(request, loader.waiting);
					}
					loader.signal();
				}
				PendingRequest localRequest;
				if ((localRequest = (PendingRequest) loader.poll(loader.waiting)) != null) {
					byte[] data = null;
					int error = 0;
					String path = localRequest.url;
					try {
						Logger.log("Request cache/local: " + path,
								Logger.RESOURCE);
						// The cache is tried first, then the bundled resource. If both are
						// missing, data stays null and error becomes 1.
						if ((data = RecordCache.getInstance().readEntry(path)) == null) {
							InputStream inputStream;
							if ((inputStream = getClass().getResourceAsStream(
									path)) != null) {
								try {
									ByteArrayOutputStream bytes = new ByteArrayOutputStream();
									// Reads in 1024-byte chunks until read returns -1.
									byte[] chunk = new byte[1024];
									int count;
									while ((count = inputStream.read(chunk)) != -1)
										bytes.write(chunk, 0, count);
									data = bytes.toByteArray();
								} finally {
									try {
										inputStream.close();
									} catch (Exception closeError) {
									}
								}
							} else
								error = 1;
						}
					} catch (Exception e) {
						System.out.println("Cache/local file error:");
						e.printStackTrace();
						error = 1;
					}
					// The result is delivered on failure too, with error 0 meaning success.
					DownloadQueue.deliverResult(loader, path, data, error, null);
				}
			}
		} catch (Exception e) {
			System.out.println("Cache/local thread error:");
			e.printStackTrace();
		}
	}
}
