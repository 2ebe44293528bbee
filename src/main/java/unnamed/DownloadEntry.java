package unnamed;

/**
 * One queued download; cacheResult asks for the fetched bytes to go into RecordCache.
 */
final class DownloadEntry {

	String url;
	
	boolean cacheResult;
	
	DownloadEntry(String url, boolean cache) {
		this.url = url;
		cacheResult = cache;
	}
}
