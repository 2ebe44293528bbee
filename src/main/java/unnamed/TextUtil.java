package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TextUtil
{	
	/**
	 * A null path, or any exception thrown by createImage, yields null instead of propagating.
	 */
	public static Image loadImage( String filepath )
	{
		if( filepath != null )
		{
			try
			{
				return Image.createImage( filepath );
			}
			catch (Exception e){ }
		}
		return null;
	}
	
	/**
	 * @param string String to be split.
	 * @param ch Char as a divider.
	 * @return String[]
	 */
	public static String[] splitString(String string, char ch)
	{
		// Null input gives null. A string without the divider gives a one-element array holding
		// the whole string, trimmed.
		if( string == null )
			return null;
		
		int index = string.indexOf( ch );
		int lastIndex = 0;
		
		final ObjectList items = new ObjectList((byte) 0);
		
		// Example with ',' on "a, b,,c": pieces "a", " b", "" and "c" are trimmed to
		// ["a","b","","c"]. Because the piece after the last divider is always added, a trailing
		// divider produces a trailing empty string.
		while( index >= 0 )
		{
			items.add(string.substring(lastIndex, index).trim() );
			lastIndex = index + 1;
			index = string.indexOf( ch, lastIndex );
		}
		items.add(string.substring(lastIndex).trim() );
		
		String[] result = new String[items.size];
		// Only the first size entries of the list's backing array are copied into the result.
		System.arraycopy(items.items, 0, result, 0, items.size);
		return result;
	}

	/**
	 * Unescape \ in a string. Unknown escapes keep the backslash.
	 * @param str String to unescape.
	 * @return The unescaped string.
	 */
	public static String unescape( String str )
	{
		// str must not be null. Each escape reads two characters and writes at most two, so the
		// output can never outgrow an array of the input length.
		final int inlen = str.length();
		final char[] outstr = new char[inlen];

		int outlen = 0;

		for (int i = 0; i < inlen; i++)
		{
			final char c = str.charAt(i);

			// A backslash that is the last character has nothing to escape and is copied through
			// unchanged.
			if (c == '\\' && i < inlen - 1)
			{
				i++;

				char d = str.charAt(i);

				switch (d)
				{
					case 'b':
						d = '\b';
						break;
					case 'f':
						d = '\f';
						break;
					case 'n':
						d = '\n';
						break;
					case 'r':
						d = '\r';
						break;
					case 't':
						d = '\t';
						break;
					case 'v':
						// Java char literals have no \v or \a escapes, so vertical tab and bell
						// are written as code points.
						d = 0x0b;
						break;
					case 'a':
						d = 0x07;
						break;
					// For an unknown escape, the backslash is written here and the following
					// character is written after the switch, so "\q" stays "\q". The same happens
					// to an escaped backslash: two backslashes stay two.
					default:
						outstr[outlen++] = c;
						break;
				}

				outstr[outlen++] = d;
			}
			else
			{
				outstr[outlen++] = c;
			}
		}

		return String.valueOf(outstr, 0, outlen);
	}

    /**
     * Return the first index of any character from chars in buf, starting from ofs.
     * @param buf
     * @param chars
     * @param ofs
     * @return -1 to indicate no position is found.
     */
    private static int indexOfAny( String buf, String chars, int ofs )
    {
        // Linear scan that tests each character of buf against the whole set. An ofs at or past
        // the end of buf returns -1 at once.
        for( int i = ofs; i < buf.length(); i++ )
            if( chars.indexOf( buf.charAt( i ) ) >= 0 )
                return i;
        return -1;
    }

    /**
     * Extract "href" content from a href tag, without the quotes.
     * The start and end are the range to search in.
     * @param buf
     * @param start Start position.
     * @param end End position.
     * @return The href string, or null to indicate no href is found.
     */
    private static String extractHref( String buf, int start, int end )
    {
        // The search begins at start but is not bounded by end, so an href found past end is
        // rejected by the checks below. contStart is the length of href=" (6), or of href=\" (7)
        // when the quote is escaped.
        int hrefOfs = buf.indexOf( "href=", start );
        int contStart = 0;
        if( hrefOfs >= start )
        {
            if( buf.charAt( hrefOfs + 5 ) == '\"' )
                contStart = 6;
            else if( buf.startsWith( "\\\"", hrefOfs + 5 ) )
                contStart = 7;
        }
        // Requires room for at least the first content character before end.
        if( hrefOfs < start || contStart <= 0 || hrefOfs + contStart + 1 > end )
            return null;
        int contEnd = buf.indexOf( '\"', hrefOfs + contStart );
        if( contEnd <= hrefOfs || contEnd > end )
            return null;

        // Handles the escaped form. Example: for href=\"x\" at offset h, contStart is 7, content
        // begins at h+7, and the quote is found at h+9. The backslash at h+8 moves contEnd back to
        // h+8, which gives "x".
        if( buf.charAt( contEnd - 1 ) == '\\' )
            --contEnd;

        return buf.substring( hrefOfs + contStart, contEnd );
    }

	/**
	 * 将内容中的一些词句加粗并染色, 每个词句只处理第一处不紧跟在'>'之后的位置.
	 * @param content 内容
	 * @param keyValues 染色的词句
	 * @param color 染色的颜色
	 * @return 染色之后返回的string
	 */
	public static  String highlightWords(String content, String[] keyValues, String color)
	{
		// The opening sequence is ESC<b>ESC<font color="color">, and the closing one is
		// ESC</font>ESC</b>, in the reverse order of the opening tags.
		StringBuffer titleValueBuffer1 = new StringBuffer(30);
		StringBuffer titleValueBuffer2 = new StringBuffer(15);

		titleValueBuffer1.append('\u001b');
		titleValueBuffer1.append("<b>");
		titleValueBuffer1.append('\u001b');
		titleValueBuffer1.append("<font color=\"");
		titleValueBuffer1.append(color);
		titleValueBuffer1.append("\">");

		titleValueBuffer2.append('\u001b');
		titleValueBuffer2.append("</font>");
		titleValueBuffer2.append('\u001b');
		titleValueBuffer2.append("</b>");

		// keyValues must not be null. Null or empty keys are skipped.
		int len = keyValues.length;

		for (int i = 0; i < len; i++)
		{
			if (keyValues[i] != null && keyValues[i].length() != 0)
			{
				int index = content.indexOf(keyValues[i]);
				// A match directly after '>' is skipped and the search resumes one character
				// later, so overlapping occurrences are also tried. A match at offset 0 is always
				// accepted.
				while (index != -1)
				{
					if ((index <= 0) || (content.charAt(index - 1) != '>'))
						break;
					index = content.indexOf(keyValues[i], index + 1);
				}
				if (index == -1)
				{
					continue;
				}
				else
				{
					// The capacity equals the exact length of the rewritten content.
					StringBuffer newContentBuf = new StringBuffer(index
							+ titleValueBuffer1.length()
							+ keyValues[i].length()
							+ titleValueBuffer2.length()
							+ content.length() - (index + keyValues[i].length()));
					newContentBuf.append(content.substring(0, index));
					newContentBuf.append(titleValueBuffer1);
					newContentBuf.append(keyValues[i]);
					newContentBuf.append(titleValueBuffer2);
					newContentBuf.append(content.substring(index
							+ keyValues[i].length()));
					// Keys are applied in order to the already rewritten content, so later keys
					// are searched in text that includes earlier inserted markup.
					content = newContentBuf.toString();
				}
			}
		}

		return content;
	}

    /**
     * Wrap text with a font and link color into a vector of ItemInfo.
     *
     * @param text Text to wrap
     * @param clipWidth Clip width for breaking one line, -1 for no breaking
     * @param font TextFont
     * @param linkColor Initial color
     * @param crop Crop mode; 3 ignores maxLines, 0 and 3 never append "...",
     * 2 does not break the last line at spaces.
     * @param withmarkup With markup or not, supported markup is
     * <b>, <i>, <u>, <a href>, <font color>, <br> and closing tags.
     * @param defaultMarkupFlag If true, a tag must be preceded by the
     * escaping character \u001b.
     * @param maxLines Maximum lines, -1 for no limit
     * @return Vector<ItemInfo>, or null for null or empty text
     */
    public static final Vector wrapText( String text,
        int clipWidth, TextFont font, int linkColor,
        int crop, boolean withmarkup, boolean defaultMarkupFlag, int maxLines )
    {
        // Null or empty text returns null, not an empty Vector.
        if( text == null || text.length() == 0 )
            return null;

        final int inLen = text.length();

        // segBeginOfs is the current source offset, lineBegin is the y offset summed from font
        // heights, lineWidth is the x already used on the current line, and lineNo counts lines.
        int segBeginOfs = 0, lineBegin = 0, lineWidth = 0, lineNo = 0;
        // Starts at -1 so that the first link gets id 0.
        int curLinkId = -1;
        String curLink = null;
        boolean end = false;

        // binding.target is the current font and binding.slot the current color. states holds the
        // bindings pushed by opening tags.
        Binding binding = new Binding();
        Vector states = new Vector();

        Vector outList = new Vector();

        binding.target = font;
        binding.slot = linkColor;

        // Stops at the end of the text, when end is set, or once lineNo reaches maxLines. maxLines
        // of -1 and crop mode 3 both lift that limit.
        while( !end && segBeginOfs < inLen &&
               ( maxLines == -1 || crop == 3 || lineNo < maxLines ) )
        {
            // True only on the final permitted line, and only when a line limit applies.
            final boolean lastLine =
                (crop != 3 &&
                 maxLines != -1 && lineNo ==  maxLines - 1);

            // Search next line break or tag
            int segEndOfs;
            if( withmarkup )
            {
                if( defaultMarkupFlag )
                    segEndOfs = indexOfAny( text, "\u001b\r\n", segBeginOfs );
                else
                    segEndOfs = indexOfAny( text, "<\r\n", segBeginOfs );
            }
            else
                segEndOfs = indexOfAny( text, "\r\n", segBeginOfs );
            // segEndOfs becomes a length relative to segBeginOfs. With no delimiter left, it
            // covers the rest of the text.
            if( segEndOfs < 0 )
                segEndOfs = inLen - segBeginOfs;
            else
                segEndOfs -= segBeginOfs;

            // A zero length means the current character is itself a break or the start of a tag.
            if( segEndOfs == 0 )
            {
                // At a line break or a tag
                if( withmarkup && defaultMarkupFlag &&
                    text.charAt( segBeginOfs ) == '\u001b' && ++segBeginOfs >= inLen )
                    break;
                final int remainLen = inLen - segBeginOfs;
                if( text.charAt( segBeginOfs ) == '\n' ||
                    ( withmarkup &&
                      remainLen >= 3 &&
                      text.regionMatches( true, segBeginOfs, "<br", 0, 3 ) ) )
                {
                    // Encounter a line break
                    lineNo++;
                    // The line advance uses the height of the font active at the break.
                    lineBegin += binding.target.getHeight();
                    lineWidth = 0;

                    if( text.charAt( segBeginOfs ) == '\n' )
                    {
                        segBeginOfs++;
                    }
                    else
                    {
                        // Skips past the closing '>' of the br tag. A missing '>' ends wrapping.
                        int closingOfs = text.indexOf( '>', segBeginOfs + 3 );
                        if( closingOfs >= 0 )
                            segBeginOfs = closingOfs + 1;
                        else
                            end = true;
                    }
                }
                else if ( text.charAt( segBeginOfs ) == '\r' )
                {
                    lineNo++;
                    lineBegin += binding.target.getHeight();
                    lineWidth = 0;

                    // "\r\n" counts as a single break.
                    if( ++segBeginOfs < inLen && text.charAt( segBeginOfs ) == '\n' )
                        segBeginOfs++;
                }
                else if( withmarkup )
                {
                    // Here "</" is matched case-sensitively. Any closing tag other than </a pops
                    // the most recent state, whatever tag it names. An empty stack leaves the
                    // state unchanged.
                    if( remainLen >= 2 &&
                        text.regionMatches( false, segBeginOfs, "</", 0, 2 ) )
                    {
                        // Pop font state
                        final boolean closingLink = remainLen > 2 &&
                            Character.toUpperCase( text.charAt( segBeginOfs + 2 ) ) == 'A';
                        if( !closingLink && !states.isEmpty() )
                        {
                            binding = (Binding)states.lastElement();
                            states.removeElementAt( states.size() - 1 );
                        }
                        int closingOfs = text.indexOf( '>', segBeginOfs + 2 );
                        if( closingOfs >= 0 )
                        {
                            // Closing a link also advances the id. Example: -1, then <a href>
                            // makes it 0, </a> makes it 1, and the next <a href> makes it 2, so
                            // ids on links here are even.
                            if( Character.toUpperCase( text.charAt( segBeginOfs + 2 ) ) == 'A' )
                            {
                                // Pop link
                                curLinkId++;
                                curLink = null;
                            }
                            segBeginOfs = closingOfs + 1;
                        }
                        else
                            end = true;
                    }
                    else if ( remainLen >= 3 &&
                              text.regionMatches( true, segBeginOfs, "<b>", 0, 3 ) )
                    {
                        // Push font state
                        Binding top = binding;
                        // Pushes the current state, then derives a bold font that keeps the italic
                        // and underline flags and the color. The tag must be exactly "<b>".
                        states.addElement( top );

                        binding = new Binding();
                        binding.slot = top.slot;
                        binding.target =
                                top.target.deriveFont( true,
                                                       top.target.isItalic(),
                                                       top.target.isUnderlined() );

                        segBeginOfs += 3;
                    }
                    else if ( remainLen >= 3 &&
                              text.regionMatches( true, segBeginOfs, "<i>", 0, 3 ) )
                    {
                        // Push font state
                        Binding top = binding;
                        // Same as <b>, but only italic is turned on.
                        states.addElement( top );

                        binding = new Binding();
                        binding.slot = top.slot;
                        binding.target =
                                top.target.deriveFont( top.target.isBold(),
                                                       true,
                                                       top.target.isUnderlined() );

                        segBeginOfs += 3;
                    }
                    else if ( remainLen >= 3 &&
                              text.regionMatches( true, segBeginOfs, "<u>", 0, 3 ) )
                    {
                        // Push font state
                        Binding top = binding;
                        // Same as <b>, but only underline is turned on.
                        states.addElement( top );

                        binding = new Binding();
                        binding.slot = top.slot;
                        binding.target =
                                top.target.deriveFont( top.target.isBold(),
                                                       top.target.isItalic(),
                                                       true );

                        segBeginOfs += 3;
                    }
                    else if ( remainLen >= 3 &&
                              text.regionMatches( true, segBeginOfs, "<a ", 0, 3 ) )
                    {
                        // Link
                        int closingOfs = text.indexOf( '>', segBeginOfs + 3 );
                        if( closingOfs >= 0 )
                        {
                            // The href is searched only inside this tag. A tag without a usable
                            // href leaves curLink null and does not change the id.
                            curLink = extractHref( text, segBeginOfs + 3, closingOfs );
                            if( curLink != null )
                                curLinkId++;
                            segBeginOfs = closingOfs + 1;
                        }
                        else
                            end = true;
                    }
                    else if ( remainLen >= 5 &&
                              text.regionMatches( true, segBeginOfs, "<font", 0, 5 ) )
                    {
                        // Font
                        int closingOfs = text.indexOf( '>', segBeginOfs + 5 );
                        if( closingOfs >= 0 )
                        {
                            // Push font state
                            Binding top = binding;
                            // A state is pushed even when no color is parsed, so the matching
                            // close tag still pops exactly one state.
                            states.addElement( top );

                            binding = new Binding();
                            binding.slot = top.slot;
                            binding.target =
                                    top.target;

                            // Extract the color property
                            int propBegin, propEnd;
                            propBegin = closingOfs;
                            int curOfs = segBeginOfs + 5;
                            // The tag must hold ` color="#` followed by six hex digits and a
                            // quote, ending at least 16 characters before '>'. Example: for <font
                            // color="#FF8000"> at 0, propEnd is 5, the digits run from 14 to 19,
                            // and '>' is at 21, which is propEnd+16. The parsed values 255, 128
                            // and 0 give slot 0xFF8000.
                            if( curOfs + 16 <= propBegin &&
                                   (propEnd = text.indexOf( " color=\"#", curOfs ) ) >= curOfs &&
                                   propEnd + 16 <= propBegin )
                            {
                                final int red, green, blue;
                                try
                                {
                                    red = Integer.parseInt( text.substring( propEnd + 9, propEnd + 11 ), 16 );
                                    green = Integer.parseInt( text.substring( propEnd + 11, propEnd + 13 ), 16 );
                                    blue = Integer.parseInt( text.substring( propEnd + 13, propEnd + 15 ), 16 );
                                    binding.slot = (red<<16)|(green<<8)|blue;
                                }
                                catch( NumberFormatException e ) { }
                            }
                            segBeginOfs = closingOfs + 1;
                        }
                        else
                            end = true;
                    }
                    else
                    {
                        // An unrecognised tag ends wrapping. Items collected so far are still
                        // returned.
                        end = true;
                    }
                }
            }
			else
			{
                // Break at spaces, except on the last line with crop mode 2
                final boolean breakWord = !lastLine || crop != 2;

				// Width of the "..." appended when the last line is cropped
				int clipw = 0;
				// Width is reserved for "..." only on the last line, and only for crop modes other
				// than 0 and 3.
				if ( lastLine && crop != 0 && crop != 3 )
				{
					clipw = binding.target.stringWidth( "..." );
				}

                // Width for line breaking
                int linebreakw;
                if( clipWidth == -1 ){
                    // With clipWidth -1 the whole segment is placed without measuring, so neither
                    // cropping nor "..." can occur.
                    linebreakw = -1; // without this width, crop will be ineffect
                }else{
                    linebreakw = clipWidth - lineWidth;
                }

				int chars;
				boolean atSpaceBreak = false;
				// Get the largest possible with could be fit in the line
				if ( linebreakw == -1 )
				{
					chars = segEndOfs;
				}
				else
				{
					// The result is used as the number of leading segment characters to place on
					// this line.
					chars = binding.target.wrapString( linebreakw, text,
                                                    segBeginOfs, segEndOfs );
					// Line break position is in the middle, but we have to clip the text ...
					if (chars < segEndOfs && clipw > 0 )
					{
						while ( chars > 0 && binding.target.substringWidth( text,
                                                    segBeginOfs, chars ) + clipw > linebreakw )
							--chars;
					}
					// Line break position is in the middle, but we want to break by words
					if ( chars < segEndOfs && breakWord )
					{
						// Backs up to the last space in the kept part, excluding it. With no space
						// found, chars is unchanged and atSpaceBreak stays false. A space at
						// position 0 gives 0, which is handled as nothing fitting.
						for (int j = chars - 1; j >= 0; --j)
						{
							if (text.charAt( segBeginOfs + j ) == ' ')
							{
								chars = j;
								atSpaceBreak = true;
								break;
							}
						}
					}
				}

				// If nothing fits on an empty line, nothing ever will, so the loop stops instead
				// of spinning. Otherwise leading spaces are skipped and wrapping moves to the next
				// line.
				if ( chars <= 0 )
				{
					// No character could be fit in the rest of the line
                    if( lineWidth <= 0 )
                        break;

					// Jump to next line
					while (segBeginOfs < inLen && text.charAt( segBeginOfs ) == ' ')
                        segBeginOfs++;

					lineNo++;
					lineBegin += binding.target.getHeight();
					lineWidth = 0;

					// Append "..." if crop the last line
					if (lastLine && outList.size() > 0 && clipw > 0
							&& segBeginOfs < inLen )
					{
						// If the line does not fit in, then we remove the item.
						while (outList.size() > 1)
						{
							ItemInfo prevItem = (ItemInfo)outList.lastElement();

							if ( prevItem.index + clipw > clipWidth)
								outList.removeElementAt( outList.size() - 1 );
							else
								break;
						}

						if ( outList.size() > 0 )
						{

							ItemInfo prevItem = (ItemInfo)outList.lastElement();

							int cutoff = prevItem.title.length();

							while ( cutoff > 0 &&
								prevItem.index + binding.target.substringWidth(
                                        text, prevItem.column, cutoff ) + clipw > clipWidth )
							{
								--cutoff;
							}

							// Maybe we should break the line with words.
							if ( breakWord && cutoff < prevItem.title.length() )
							{
								for (int j = cutoff - 1; j >= 0; --j)
								{
									if (text.charAt( prevItem.column + j ) == ' ')
									{
										cutoff = j;
										break;
									}
								}
							}

							// Width is recomputed with the item's own font.
							prevItem.title = (text.substring( prevItem.column,
								prevItem.column + cutoff ) + "...");
							prevItem.kind = prevItem.avatar.target
                                    .stringWidth( prevItem.title );
						}
					}

					continue;
				}

				// The segment does not fit and could not be broken at a space
				if (chars < segEndOfs && breakWord && !atSpaceBreak && lineWidth > 0)
				{
                    if( lastLine )
                    {
                        end = true;

                        // On the last line, wrapping stops. A standalone "..." item is added at
                        // the current x when the remaining room computed here is no more than the
                        // ellipsis width.
                        if( clipw > 0 && linebreakw - lineWidth <= clipw )
                        {
                            // If we have no more room to draw the ..., we just show it in the next line
                            ItemInfo newItem = new ItemInfo();
                            newItem.index = lineWidth;
                            newItem.row = lineBegin;
                            newItem.column = segBeginOfs;

                            newItem.title = "...";
                            newItem.kind = clipw;
                            newItem.avatar = binding;
                            newItem.body = null;
                            // A timestamp of -1 marks an item that is not part of a link.
                            newItem.timestamp = -1;

                            outList.addElement( newItem );
                        }
                    }
                    else
                    {
                        lineWidth = 0;
                        ++lineNo;
                        lineBegin += binding.target.getHeight();
                    }

                    continue;
				}

                {
                    // index is the x offset, row the y offset, column the source offset, title the
                    // text, kind the pixel width, avatar the font and color binding, body the
                    // href, and timestamp the link id.
                    ItemInfo newItem = new ItemInfo();
                    newItem.index = lineWidth;
                    newItem.row = lineBegin;
                    newItem.column = segBeginOfs;

                    newItem.title = text.substring( segBeginOfs, segBeginOfs + chars );

                    // Write "..." if crop the last line
                    if (chars < segEndOfs && clipw > 0 )
                    {
                        newItem.title += "...";
                    }

                    newItem.kind = binding.target.stringWidth( newItem.title );

                    newItem.avatar = binding;
                    newItem.body = curLink;
                    newItem.timestamp = ( curLink == null ? -1 : curLinkId );

                    outList.addElement( newItem );
                }

				if ( chars <= 0 )
				{
					end = true;
				}
				else if( chars < segEndOfs )
				{
					// Partial fit: advance past the placed text and the spaces after it, then
					// start a new line. Example: for "hello world" with room for "hello wor", the
					// text backs up to the space at 5, places "hello", and the next line begins at
					// "world".
					segBeginOfs += chars;
					while (segBeginOfs < inLen && text.charAt( segBeginOfs ) == ' ')
						++segBeginOfs;
					// Jump to next line
					lineWidth = 0;
					++lineNo;
					lineBegin += binding.target.getHeight();
				}
				else
				{
					// The whole segment fit, so the line continues and the next segment after a
					// tag starts at the added width.
					segBeginOfs += segEndOfs;
					lineWidth += ((ItemInfo)outList.lastElement()).kind;
				}

			}

		}

        return outList;
    }

	/**
	 * 填充矩形.
	 */
	public static void fillRect(int color, int[] buffer, int bufferWidth, int bufferHeight, int x, int y, int width, int height)
	{
		// Negative origins shrink the size and clamp to 0, then the far edges are clamped.
		// Example: x -3, width 10 and bufferWidth 5 give width 7 at x 0, then width 5. A size of 0
		// or less writes nothing.
		if (x < 0)
        {
            width += x;
            x = 0;
        }

		if (y < 0)
        {
			height += y;
			y = 0;
        }

		if (x + width > bufferWidth)
		{
			width = bufferWidth - x;
		}

		if (y + height > bufferHeight)
		{
			height = bufferHeight - y;
		}

		// ox is the row-major start index, and skip jumps from the end of one span to the start of
		// the next row.
		int ox = x + y * bufferWidth;
		final int skip = bufferWidth - width;
		for (int row = 0; row < height; row++)
		{
			for (int col = 0; col < width; col++)
				buffer[ox++] = color;
			ox += skip;
		}
	}


	/**
	 * 填充横向线段.
	 */
	public static void fillHLine(int color, int[] buffer, int bufferWidth, int bufferHeight, int x, int y, int length)
    {
        // Rows outside the buffer are ignored. x is clipped like in fillRect, and a resulting
        // length of 0 or less writes nothing.
        if( y < 0 || y >= bufferHeight )
            return;

		if (x < 0)
		{
			length += x;
			x = 0;
		}

		if (x + length > bufferWidth)
		{
			length = bufferWidth - x;
		}

        int ox = x + y * bufferWidth;

        for( int i = 0; i < length; i++ )
            buffer[ox++] = color;
    }


	/**
	 * 填充纵向线段.
	 */
	private static void fillVLine(int color, int[] buffer, int bufferWidth, int bufferHeight, int x, int y, int length)
	{
		if (x < 0 ||  x >= bufferWidth)
        	return;

		if (y < 0)
        {
			length += y;
			y = 0;
        }

		if ( y + length > bufferHeight )
		{
			length = bufferHeight - y;
		}

		int ox = x + y * bufferWidth;
		// Moves down one row per step by adding bufferWidth.
		for (int i = 0; i < length; i++, ox += bufferWidth)
			buffer[ox] = color;
	}

	/**
	 * The outline is drawn as two rows and two columns, each clipped separately, so the corners
	 * are written twice.
	 */
	public static void drawRect(int color, int[] buffer, int bufferWidth, int bufferHeight, int x, int y, int width, int height)
    {
		fillHLine(color, buffer, bufferWidth, bufferHeight, x, y, width);
        fillHLine(color, buffer, bufferWidth, bufferHeight, x,y+height-1, width);
		fillVLine(color, buffer, bufferWidth, bufferHeight, x, y, height);
        fillVLine(color, buffer, bufferWidth, bufferHeight, x+width-1, y, height);
    }

	/**
	 * Time accumulator shared under the class lock by addTime and takeTime.
	 */
	private static long totalTime=0;
	public synchronized static long getPeakValue( ){
		return 0;
	}
	
	public synchronized static void addTime( long timeAdd ){
		totalTime += timeAdd;
	}

	public synchronized static long takeTime( ){
		// Reading and resetting under one lock means time added concurrently is never lost between
		// the two steps.
		long ret = totalTime;
		totalTime = 0;
		return ret;
	}
}
