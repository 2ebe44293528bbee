package unnamed;

/**
 * One queued download; cacheResult asks for the fetched bytes to go into RecordCache.
 */
final class PendingRequest {

	String url;
	
	boolean cacheResult;
	
	PendingRequest(String url, boolean cache) {
		this.url = url;
		cacheResult = cache;
	}
}
