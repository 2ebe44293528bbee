package unnamed;

import java.util.Hashtable;

public final class PublishRequest extends ApiRequest
{
	private long templateBundleId;
	private String templateData;

	public PublishRequest(
			TaskListener callback, long bundleId, String data
	)
	{
		super.listener = callback;
		templateBundleId = bundleId;
		templateData = data;
	}

	public void start()
	{
		Hashtable params = new Hashtable();
		params.put("method", "facebook.feed.publishUserAction");
		params.put("template_bundle_id", Long.toString(templateBundleId));
		params.put("template_data", templateData);

		ApiResponse node = new ApiResponse();
		progress = callApi(params, node, 3);

		// Inside a response named feed_publishUserAction_response, anything other than exactly one
		// child with text "1" sets progress 1.
		if (progress == 0 && 
				node.getName().equalsIgnoreCase(
						"feed_publishUserAction_response"))
		{
			if (node.getChildCount() != 1 || 
					!node.getChildAt(0).getValue().
				equalsIgnoreCase("1")
			)
			{
				progress = 1;
				Logger2.error("Could not publish story");
			}
		}

		// The callback runs through onComplete whether or not publishing succeeded, so the listener
		// must check progress.
		if (super.listener != null)
			super.listener.onComplete(this);
	}
}
