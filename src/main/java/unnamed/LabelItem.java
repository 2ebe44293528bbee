/*
 * Holds one list entry: its text, tag, owner list and visibility, plus an optional label view and
 * image view, both created disabled. Null or empty text, or a null image, leaves the matching view
 * null. Also provides a helper that replaces the first occurrence of a substring.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LabelItem
{
	public RichTextLabel labelView;
	public FrameSprite imageView;
	public String label;
	public int index;
	public boolean visible;
	public ListView owner;

	public LabelItem(ItemList layout, String text, Image image, int tag, ListView parentList)
	{
		this.label = text;
		this.index = tag;
		this.owner = parentList;
		this.visible = true;

		if ((text == null) || (text.length() == 0))
		{
			this.labelView = null;
		}
		else
		{
			this.labelView = new RichTextLabel(text, layout.focusState, 0);
			this.labelView.setAnchor(20);
			this.labelView.setEnabled(false);
		}

		if (image == null)
		{
			this.imageView = null;
		}
		else
		{
			this.imageView = new FrameSprite(image);
			this.imageView.setAnchor(20);
			this.imageView.setEnabled(false);
		}
	}

	public LabelItem()
	{
	}

	/**
	 * Copies characters until oldValue matches at i, then appends newValue and everything after
	 * the match; ("a-b-c", "-", "+") gives "a+b-c". With no match, or an empty or longer oldValue,
	 * the result equals initial.
	 */
	public static String replaceFirst(String initial, String oldValue, String newValue)
	{
		String result = initial;
		if ((oldValue.length() > 0) && (oldValue.length() <= initial.length()))
		{
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < initial.length(); i++)
			{
				if (initial.startsWith(oldValue, i))
				{
					buf.append(newValue);
					buf.append(initial.substring(i + (oldValue.length() - 1) + 1));
					break;
				}
				buf.append(initial.charAt(i));
			}

			result = buf.toString();
		}

		return result;
	}
}
