package unnamed;

import java.util.Hashtable;

public final class PublishStoryTask extends ApiRequest
{
	private long templateBundleId;
	private String templateData;

	public PublishStoryTask(
			CallbackListener callback, long bundleId, String data
	)
	{
		super.callback = callback;
		templateBundleId = bundleId;
		templateData = data;
	}

	public void start()
	{
		Hashtable params = new Hashtable();
		params.put("method", "facebook.feed.publishUserAction");
		params.put("template_bundle_id", Long.toString(templateBundleId));
		params.put("template_data", templateData);

		XmlNode node = new XmlNode();
		errorCode = callMethod(params, node);

		// Inside a response named feed_publishUserAction_response, anything other than exactly one
		// child with text "1" sets errorCode 1.
		if (errorCode == 0 && 
				node.getName().equalsIgnoreCase(
						"feed_publishUserAction_response"))
		{
			if (node.getChildCount() != 1 || 
					!node.getChildAt(0).getText().
				equalsIgnoreCase("1")
			)
			{
				errorCode = 1;
				Logger2.error("Could not publish story");
			}
		}

		// The callback runs through onAttach whether or not publishing succeeded, so the listener
		// must check errorCode.
		if (super.callback != null)
			super.callback.onAttach(this);
	}
}
