/*
 * Downloads one image over HTTP on its own thread, feeds it to an image/jpeg media processor that
 * scales it down to fit the request's id by count box, and hands the encoded result to the owning
 * ImageCache. run does its setup steps in a fixed order and checks aborted between them:
 * connection, input stream, data source, output buffer, processor, input and output, transform
 * control, start. The result then arrives through mediaProcessorUpdate. closeResources,
 * synchronized with abort, releases the processor, then the output, then the data source or input,
 * then the connection. Failures report onLoadFinished with true, while an abort reports it once
 * with false from abort itself.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.MediaProcessorListener;
import javax.microedition.amms.control.EffectControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;

final class ImageDownloader implements Runnable, MediaProcessorListener
{
	private final ImageCache owner;
	/**
	 * request.name is used as the URL, while request.id and request.count are the largest width
	 * and height kept when scaling.
	 */
	ItemEntry request;

	Thread thread;
	private boolean aborted;

	private HttpConnection connection;
	private InputStream input;
	private StreamDataSource dataSource;
	private ByteArrayOutputStream output;
	private MediaProcessor processor;
	private ImageTransformControl transformControl;

	public ImageDownloader(ImageCache owner, ItemEntry request)
	{
		this.owner = owner;
		this.request = request;

		this.connection = null;
		this.input = null;
		this.dataSource = null;
		this.output = null;
		this.processor = null;
		this.transformControl = null;

		this.thread = null;
		this.aborted = false;
	}

	public final synchronized void abort()
	{
		Logger2.info("Aborting threaded download of: " + this.request.name);
		// The abort is reported with false before the flag is set; the paths in run that see
		// aborted only release resources and never report again.
		ImageCache.onLoadFinished(this.owner, this.request, false);
		this.aborted = true;
		// With no thread recorded an AbortThread is started on this downloader; otherwise the
		// running thread sees aborted at its next check.
		if (this.thread == null)
		{
			new AbortThread(this).start();
		}
	}

	synchronized final void closeResources()
	{
		// The processor is aborted first, and only once it reports UNREALIZED or REALIZED are its
		// listener and field dropped so the rest of the cleanup can run.
		if (processor != null)
		{
			try
			{
				processor.abort();
			}
			catch (Exception e)
			{
				Logger2.error(
					"Failed to abort media processor for url: " + this.request.name + ": " +
					e.getMessage());
			}
			// Everything stays open while the processor is in any other state.
			switch (processor.getState())
			{
			case MediaProcessor.UNREALIZED:
			case MediaProcessor.REALIZED:
				processor.removeMediaProcessorListener(this);
				this.processor = null;
				break;
			default:
				return;
			}
		}

		if (output != null)
		{
			try
			{
				output.close();
			}
			catch (Exception e)
			{
				Logger2.error(
					"Failed to close output stream for url: " + this.request.name + ": " +
					e.getMessage());
			}
			this.output = null;
		}

		if (dataSource != null)
		{
			try
			{
				dataSource.close();
			}
			catch (Exception e)
			{
				Logger2.error(
					"Failed to close input stream for url: " + this.request.name + ": " +
					e.getMessage());
			}
			// input is cleared along with the data source built on it, so the input branch below
			// does not close that stream a second time.
			dataSource = null;
			input = null;
		}

		if (this.input != null)
		{
			try
			{
				this.input.close();
			}
			catch (Exception e)
			{
				Logger2.error(
					"Failed to close input stream for url: " + this.request.name + ": " +
					e.getMessage());
			}
			this.input = null;
		}

		if (this.connection != null)
		{
			try
			{
				this.connection.close();
			}
			catch (Exception e)
			{
				Logger2.error(
					"Failed to close HTTP connection for url: " + this.request.name + ": " +
					e.getMessage());
			}
			this.connection = null;
		}

		// Reached only after full cleanup, so a processor still in another state leaves thread
		// set.
		this.thread = null;
	}

	public final void run()
	{
		// Checked on entry and after every step; an aborted run releases what it opened and leaves
		// reporting to abort.
		if (this.aborted)
		{
			closeResources();
			return;
		}

		Logger2.info("Starting thread for image processing: " + this.request.name);

		// Create a connection and try to open it
		try
		{
			// The true flag asks Connector for timeout exceptions; any exception leaves connection
			// null for the check below.
			this.connection = (HttpConnection)Connector.open(
				this.request.name, Connector.READ_WRITE, true);
		}
		catch (Exception e)
		{
			Logger2.error(
				"Exception when trying to open HTTP connection: " +
				this.request.name + ": " + e.getMessage());
		}

		if (this.connection == null)
		{
			Logger2.error("Failed to open HTTP connection for: " + this.request.name);
			closeResources();
			ImageCache.onLoadFinished(this.owner, this.request, true);
			return;
		}

		// If the download was aborted, don't do anything here.
		if (this.aborted)
		{
			closeResources();
			return;
		}

		// Open the input stream
		try
		{
			this.input = this.connection.openInputStream();
		}
		catch (Exception e)
		{
			Logger2.error(
				"Exception when trying to open input stream: " +
				this.request.name + ": " + e.getMessage());
		}

		if (this.input == null)
		{
			Logger2.error("Failed to open input stream for: " + this.request.name);
			closeResources();
			ImageCache.onLoadFinished(this.owner, this.request, true);
			return;
		}

		// If the download was aborted, don't do anything here.
		if (this.aborted)
		{
			closeResources();
			return;
		}

		// Create the data source that the media processor will read from.
		this.dataSource = new StreamDataSource(this.input);

		// Create the buffer where the media processor will write to.
		this.output = new ByteArrayOutputStream();

		// Start the transformation process
		this.processor = null;
		try
		{
			this.processor = GlobalManager.createMediaProcessor("image/jpeg");
		}
		catch (Exception e)
		{
			Logger2.error(
				"Failed to create image/jpeg media proccessor: " + e.getMessage());
		}

		if (this.processor == null)
		{
			Logger2.error(
				"Failed to create media processor for: " + this.request.name);
			closeResources();
			ImageCache.onLoadFinished(this.owner, this.request, true);
			return;
		}

		// If the download was aborted, don't do anything here.
		if (this.aborted)
		{
			closeResources();
			return;
		}

		try
		{
			processor.addMediaProcessorListener(this);
			// -1 gives the input length as unknown.
			processor.setInput(this.dataSource, -1);
			processor.setOutput(this.output);
		}
		catch (Exception e)
		{
			Logger2.error(
				"Failed to set input/output for media processor for: " +
				this.request.name + ": " + e.getMessage());
			closeResources();
			ImageCache.onLoadFinished(this.owner, this.request, true);
			return;
		}

		// If the download was aborted, don't do anything here.
		if (this.aborted)
		{
			closeResources();
			return;
		}

		int width = 0;
		int height = 0;
		try
		{
			transformControl = (ImageTransformControl)((Controllable)processor)
				.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
			width = transformControl.getSourceWidth();
			height = transformControl.getSourceHeight();
		}
		catch (Exception e)
		{
			Logger2.error(
				"Failed to get image dimensions for: " +
				this.request.name + ": " + e.getMessage());
		}

		// A missing control and a zero or negative size both count as failure.
		if (transformControl == null || width <= 0 || height <= 0)
		{
			Logger2.error("Failed to get image dimensions for: " + this.request.name);
			closeResources();
			ImageCache.onLoadFinished(this.owner, this.request, true);
			return;
		}

		if (this.aborted)
		{
			closeResources();
			return;
		}

		// Fits the image inside request.id by request.count keeping its aspect ratio. For a 100 by
		// 100 box, 800x600 gives width 100 and height 600*100/800 = 75. A 600x800 image first
		// gives height 133, which is too tall, so height becomes 100 and width 600*100/800 = 75.
		// Images within both bounds keep their source size.
		if (width > this.request.id || height > this.request.count)
		{
			int targetW = request.id;
			int targetH = height * targetW / width;

			if (targetH > request.count)
			{
				targetH = request.count;
				targetW = width * targetH / height;
			}

			Logger2.info("Rescale image: " + request.name + ": (" + 
				width + " x " + height + ") => (" + targetW + " x " + targetH + ")");

			try
			{
				// The third argument, 0, is the rotation.
				transformControl.setTargetSize(targetW, targetH, 0);
				((EffectControl)transformControl).setEnabled(true);
				((EffectControl)transformControl).setEnforced(true);
			}
			catch (Exception e)
			{
				Logger2.error(
					"Failed to set image dimensions for: " +
					this.request.name + ": " + e.getMessage());
				closeResources();
				ImageCache.onLoadFinished(this.owner, this.request, true);
				return;
			}
		}

		if (this.aborted)
		{
			closeResources();
			return;
		}

		try
		{
			// The result is delivered through mediaProcessorUpdate, not by this thread.
			this.processor.start();
		}
		catch (Exception e)
		{
			Logger2.error(
				"Failed to start media processing for: " +
				this.request.name + ": " + e.getMessage());
			closeResources();
			ImageCache.onLoadFinished(this.owner, this.request, true);
			return;
		}

		// This thread's work ends here; an abort that came in during start is handled by closing
		// at once.
		this.thread = null;

		if (aborted)
			closeResources();
	}

	public final void mediaProcessorUpdate(MediaProcessor processor, String event, Object eventData)
	{
		Logger2.info("Media processor event: " + event + ", " + this.request.name);

		if (event.equals(MediaProcessorListener.PROCESSING_COMPLETED))
		{
			ImageCache cache = this.owner;
			ItemEntry entry = this.request;
			byte[] data = this.output.toByteArray();

			// Only the cache's current download delivers its result.
			boolean current = true;
			synchronized (cache.lock)
			{
				// Clearing currentDownload under the cache lock means only one delivery happens; a
				// downloader that is no longer current skips the image but still triggers the next
				// download.
				if (cache.currentDownload != null && cache.currentDownload.request == entry)
					cache.currentDownload = null;
				else
					current = false;
			}

			if (current)
			{
				boolean loaded = true;
				try
				{
					// A decode failure sets loaded false, so nothing is stored and the listener
					// gets onImageFailed.
					Image image = Image.createImage(data, 0, data.length);
					entry.target.setImage(image);
				}
				catch (Exception e)
				{
					Logger2.error(
						"Failed to create image for url: " + entry.name + ": " +
						e.getMessage());
					loaded = false;
				}

				// Only bytes that decoded are kept, stored under the URL.
				if (loaded)
					cache.store.put(entry.name, null, data);

				if (entry.listener != null)
				{
					if (loaded)
						entry.listener.onImageLoaded(entry.name);
					else
						entry.listener.onImageFailed(entry.name);
				}
			}

			// Runs for current and stale downloads alike, after which this downloader releases its
			// own resources.
			cache.startNextDownload();
			cache.listener.onCacheUpdated(cache);
			closeResources();
		}
		else if (event.equals(MediaProcessorListener.PROCESSING_ABORTED) ||
			event.equals(MediaProcessorListener.PROCESSING_ERROR))
		{
			// Aborted or failed processing is reported to the cache as a failure.
			closeResources();
			ImageCache.onLoadFinished(this.owner, this.request, true);
		}
	}
}
