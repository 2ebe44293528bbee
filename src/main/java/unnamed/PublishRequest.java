package unnamed;

import java.util.Hashtable;

public final class PublishRequest extends ApiRequest
{
	private long templateBundleId;
	private String templateData;
	private String message = null;
	private String actionLinks = null;
	private String attachment = null;

	public PublishRequest(
			TaskListener callback, long bundleId, String data
	)
	{
		super.listener = callback;
		templateBundleId = bundleId;
		templateData = data;
	}

	/**
	 * Publishes a story on the user's own wall through facebook.stream.publish; empty parts are
	 * left out.
	 */
	public PublishRequest(
			TaskListener callback, String message, String actionLinks, String attachment
	)
	{
		super.listener = callback;
		this.message = message;
		this.actionLinks = actionLinks;
		this.attachment = attachment;
	}

	public void start()
	{
		if (attachment != null)
		{
			publishStream();
			return;
		}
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

	// A stream_publish_response carries the new post's id; an empty one sets progress 1.
	private void publishStream()
	{
		Hashtable params = new Hashtable();
		params.put("method", "facebook.stream.publish");
		if (message.length() > 0)
			params.put("message", TextCodec.utf8Encode(message));
		if (actionLinks.length() > 0)
			params.put("action_links", TextCodec.utf8Encode(actionLinks));
		if (attachment.length() > 0)
			params.put("attachment", TextCodec.utf8Encode(attachment));

		ApiResponse node = new ApiResponse();
		progress = callApi(params, node, 3);

		if (progress == 0 &&
				node.getName().equalsIgnoreCase("stream_publish_response") &&
				node.getValue().length() == 0)
		{
			progress = 1;
			Logger2.error("Could not publish story");
		}

		if (super.listener != null)
			super.listener.onComplete(this);
	}
}
