/*
 * Character-by-character state machine that reads a UTF-8 XML stream. It either reports events to
 * a StatusListener2 handler or builds a tree of ApiResponse nodes. parse drives the handler path,
 * while parseLimited builds the tree, returns its top node and can call an IoAction every few
 * events. Both reset the shared fields and call parseDocument, which repeats parseNext until it
 * returns false and then releases buffers. Each parseNext call consumes characters until one event
 * is complete: an element opened or closed, or text or CDATA delivered. A stack of states records
 * where to resume after tags, comments and entity references. All parse state lives in the one
 * shared instance, so one parse must end before the next begins.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlParser
{
    /**
     * Each constant names one lexer state; parseNext switches on them and saves them on
     * stateStack.
     */
    private static final int STATE_TEXT                   = 1;
    private static final int STATE_NAME                   = 3;
    private static final int STATE_CLOSE_NAME             = 4;
    private static final int STATE_BRACKET_OPEN           = 5;
    private static final int STATE_AFTER_NAME             = 10;
    private static final int STATE_ATTR_NAME              = 6;
    private static final int STATE_AFTER_ATTR_NAME        = 7;
    private static final int STATE_AFTER_ATTR_EQUALS      = 8;
    private static final int STATE_ATTR_VALUE_OPEN        = 9;
    private static final int STATE_EMPTY_ELEMENT          = 11;
    private static final int STATE_COMMENT                = 12;
    private static final int STATE_END_OF_DOC             = 13;
    private static final int STATE_IGNORE_UNTIL_BRACE_CLOSE = 14;
    private static final int STATE_IGNORE_UNTIL_TEXT      = 15;
    private static final int STATE_CDATA                  = 16;
    private static final int STATE_CHARACTER_ENTITY_OPEN  = 2;

    private static XmlParser instance = null;

    /**
     * textBuffer collects text, tag names, attribute names and values, and comment and CDATA
     * content, depending on the state. entityBuffer collects the characters between '&' and ';'.
     */
    private StringBuffer textBuffer;
    private StringBuffer entityBuffer;
    private int          state;
    /**
     * Holds the states to resume after a nested construct ends; a state is pushed on '<' or '&'
     * and popped when that construct closes.
     */
    private IntStack     stateStack;
    private String       elementName;
    private String       attributeName;
    private String       attributeValue;
    private Hashtable    attributes;
    private int          quoteChar;
    /**
     * Element names are added on each start tag and the last one is removed on each end tag; the
     * closing name is taken from the end tag itself, not from this list.
     */
    private Vector       openElements;

    private StatusListener2 handler    = null;
    /**
     * In tree mode, root is the node being filled and parent is the node that encloses it. On an
     * end tag, root is attached to parent and both move up one level.
     */
    private ApiResponse              root       = null;
    private ApiResponse              parent     = null;
    /**
     * Counts open elements; when an end tag brings it back to 0, parsing stops.
     */
    private int                  depth;
    private int                  lineNumber;
    private int                  columnNumber;
    /**
     * Set after a '\r' so that a '\n' directly after it is dropped, which counts CRLF as one line
     * break.
     */
    private boolean              pendingCarriageReturn;
    private Reader               reader;
    /**
     * limit and listener drive the periodic callback in parseDocument, and a limit of 0 or less
     * turns it off.
     */
    private int                  limit;
    private IoAction        listener   = null;
    /**
     * parseLimited sets maxSkipDepth to -1, which keeps the early-stop branches after end tags
     * from running.
     */
    private int                  maxSkipDepth;
    private int                  skippedCount;

    /**
     * Created on the first call; later calls return the same parser.
     */
    public static XmlParser getInstance()
    {
        if (instance == null)
        {
            instance = new XmlParser();
        }

        return instance;
    }

    /**
     * Starts in STATE_IGNORE_UNTIL_TEXT, so anything before the first '<', such as whitespace, is
     * discarded. The handler's onClose runs before any character is read, and listener is cleared,
     * so this mode makes no periodic callback.
     */
    public final void parse(final InputStream stream, final StatusListener2 handler)
        throws IOException, XmlParseException
    {
        lineNumber   = 1;
        columnNumber = 0;
        state        = STATE_IGNORE_UNTIL_TEXT;
        quoteChar    = '"';

        this.handler = handler;
        this.listener = null;
        reader = new BufferedTextReader(new InputStreamReader(stream, "UTF-8"), (byte) 0);
        textBuffer   = new StringBuffer(512);
        entityBuffer = new StringBuffer(64);
        stateStack   = new IntStack();
        handler.onClose();
        openElements = new Vector();

        parseDocument();
    }

    /**
     * Tree mode: handler is null, so every event builds or links ApiResponse nodes. Afterwards
     * root holds the top element, which is returned, or null if no element was read. root and
     * parent are then cleared so the next tree starts empty.
     */
    public final ApiResponse parseLimited(InputStream stream, int limit, IoAction listener)
        throws IOException, XmlParseException
    {
        maxSkipDepth  = -1;
        lineNumber    = 1;
        columnNumber  = 0;
        state         = STATE_IGNORE_UNTIL_TEXT;
        quoteChar     = '"';
        this.limit    = limit;
        this.listener = listener;
        this.handler  = null;

        reader       = new BufferedTextReader(new InputStreamReader(stream, "UTF-8"), (byte) 0);
        textBuffer   = new StringBuffer(512);
        entityBuffer = new StringBuffer(64);
        stateStack   = new IntStack();
        openElements = new Vector();

        parseDocument();

        ApiResponse result = root;
        root   = null;
        parent = null;

        return result;
    }

    /**
     * With a listener and a positive limit, execute runs once every limit+1 events. With limit 2,
     * counter reaches 3 on the third event, execute runs and counter restarts at 0. An exception
     * from parseNext propagates without reaching release.
     */
    private void parseDocument()
        throws IOException, XmlParseException
    {
        int counter = 0;

        skippedCount = 0;
        while (parseNext() == true)
        {
            if (this.listener != null && this.limit > 0)
            {
                counter++;
                if (counter > this.limit)
                {
                    this.listener.execute();
                    counter = 0;
                }
            }
        }

        release();
    }

    /**
     * Reads characters until an event sets breakLoop, then returns true. It returns false at end
     * of input, once the end-of-document state is reached, or when a self-closing top element
     * ends. Line and column counters advance with each character.
     */
    private boolean parseNext()
        throws IOException
    {
        boolean breakLoop = false;

        do
        {
            int read;
            read = reader.read();
            // End of input returns false from any state, so parseDocument stops.
            if (read == -1) return false;

            // not an entity reference: put the '&' and the collected letters back as text
            if (state == STATE_CHARACTER_ENTITY_OPEN
                && read != ';' && read != '#'
                && (read < 'a' || read > 'z')
                && (read < '0' || read > '9'))
            {
                // The state is restored before the switch below, so the same character is then
                // handled by that state. In text AT&T, the 'T' after '&' ends the reference; '&'
                // goes back into the text and the 'T' is appended as ordinary text.
                textBuffer.append('&');
                textBuffer.append(entityBuffer);
                state = stateStack.pop();
            }

            // CR, LF and CRLF each count as one line break: a '\r' is turned into '\n' and sets
            // pendingCarriageReturn, and a '\n' right after it skips the rest of the loop body.
            if (read == '\n')
            {
                if (pendingCarriageReturn == true)
                {
                    pendingCarriageReturn = false;
                    continue;
                }

                lineNumber++;
                columnNumber = 0;
            }
            else if (pendingCarriageReturn == true)
            {
                pendingCarriageReturn = false;
            }
            else if (read == '\r')
            {
                pendingCarriageReturn = true;
                read = '\n';

                lineNumber++;
                columnNumber = 0;
            }
            else columnNumber++;

            switch (state)
            {
                case STATE_TEXT:
                    if (read == '<')
                    {
                        stateStack.push(state);
                        state = STATE_BRACKET_OPEN;

                        // Text gathered since the last tag is delivered only if it holds a
                        // non-whitespace character, and delivery ends this call. Whitespace-only
                        // text is dropped. The buffer is cleared either way, and the move to
                        // STATE_BRACKET_OPEN above still stands after the inner break.
                        if (textBuffer.length() > 0)
                        {
                            for (int i = 0; i < textBuffer.length(); i++)
                            {
                                if (isWhitespace(textBuffer.charAt(i)) == false)
                                {
                                    if (handler != null) handler.onError(textBuffer.toString());
                                    else if (root != null) root.appendText(textBuffer.toString());
                                    breakLoop = true;
                                    break;
                                }
                            }

                            textBuffer.setLength(0);
                        }
                    }
                    else if (read == '&')
                    {
                        // An entity reference in text: TEXT is pushed and then restored when ';'
                        // or a character outside the accepted set ends the reference.
                        stateStack.push(state);
                        state = STATE_CHARACTER_ENTITY_OPEN;
                        entityBuffer.setLength(0);
                    }
                    else
                    {
                        textBuffer.append((char)read);
                    }

                    break;

                // Collects the tag name. Comments, CDATA and DOCTYPE are recognized by checking
                // the buffer before the current character is added. For '<!--' the buffer is '!-'
                // when the second '-' arrives, and for '<![CDATA[' it is '![CDATA' when the last
                // '[' arrives.
                case STATE_NAME:
                    if (read == '>')
                    {
                        // For a plain tag such as <item>, no whitespace came after the name, so
                        // elementName is still null and the name is taken from the buffer.
                        if (elementName == null)
                        {
                            elementName = textBuffer.toString();
                        }
                        textBuffer.setLength(0);
                        breakLoop = true;
                        openElements.addElement(elementName);
                        // Handler mode reports the start through onResponse. Tree mode creates a
                        // node whose parent is the previous root but does not attach it;
                        // attachment happens at its end tag.
                        if (handler != null) handler.onResponse(elementName, attributes);
                        else
                        {
                            parent = root;
                            root = new ApiResponse(elementName, parent);
                            root.setAttributes(attributes);
                        }
                        depth++;
                        elementName = null;
                        // A new table is made for the next tag, so the table just passed on is not
                        // reused.
                        attributes = new Hashtable();
                        state = stateStack.pop();
                    }
                    else if (read == '/')
                    {
                        // A '/' in the name, as in <br/>, moves to the empty-element state, which
                        // requires '>' next.
                        state = STATE_EMPTY_ELEMENT;
                    }
                    else if (read == '-' && textBuffer.toString().equals("!-"))
                    {
                        state = STATE_COMMENT;
                    }
                    else if (read == '[' && textBuffer.toString().equals("![CDATA"))
                    {
                        state = STATE_CDATA;
                        textBuffer.setLength(0);
                    }
                    else if (read == 'E' && textBuffer.toString().equals("!DOCTYP"))
                    {
                        textBuffer.setLength(0);
                        state = STATE_IGNORE_UNTIL_BRACE_CLOSE;
                    }
                    else if (isWhitespace(read) == true)
                    {
                        // Whitespace ends the name and moves on to attributes.
                        elementName = textBuffer.toString();
                        textBuffer.setLength(0);
                        state = STATE_AFTER_NAME;
                    }
                    else
                    {
                        textBuffer.append((char)read);
                    }
                    break;

                // The name in an end tag is taken as written and not compared with the start tag;
                // any end tag closes the innermost open element.
                case STATE_CLOSE_NAME:
                    if (read == '>')
                    {
                        breakLoop = true;

                        state = stateStack.pop();
                        elementName = textBuffer.toString();
                        textBuffer.setLength(0);

                        depth--;
                        // When an end tag brings depth back to 0, the state becomes
                        // STATE_END_OF_DOC, so parseNext returns false after this event and
                        // nothing after it is read.
                        if (depth == 0) state = STATE_END_OF_DOC;

                        openElements.removeElementAt(openElements.size() - 1);
                        // Handler mode reports the end through onText. In tree mode the finished
                        // node is attached to its parent, which becomes the current node. The top
                        // element has no parent, so it stays in root for parseLimited to return.
                        if (handler != null) handler.onText(elementName);
                        else if (parent != null)
                        {
                            parent.addChild(root);
                            root = parent;
                            parent = parent.getParent();
                            if (maxSkipDepth >= 0 && elementName.equals(null) == true)
                            {
                                skippedCount++;
                                if (skippedCount >= maxSkipDepth)
                                {
                                    while (parent != null)
                                    {
                                        root = parent;
                                        parent = parent.getParent();
                                        depth--;
                                    }
                                    state = STATE_END_OF_DOC;
                                }
                            }
                        }
                    }
                    else
                    {
                        textBuffer.append((char)read);
                    }

                    break;

                case STATE_BRACKET_OPEN:
                    // The state pushed at '<' is popped and pushed straight back, so the stack is
                    // unchanged. This one character picks the kind of tag: '/' starts an end tag,
                    // '?' a processing instruction skipped up to '>', and anything else a name.
                    state = stateStack.pop();
                    if (read == '/')
                    {
                        stateStack.push(state);
                        state = STATE_CLOSE_NAME;
                    }
                    else if (read == '?')
                    {
                        stateStack.push(state);
                        state = STATE_IGNORE_UNTIL_BRACE_CLOSE;
                    }
                    else
                    {
                        stateStack.push(state);
                        state = STATE_NAME;

                        elementName = null;
                        attributes = new Hashtable();
                        // The first name character is stored here, so STATE_NAME starts with one
                        // character already in the buffer.
                        textBuffer.append((char)read);
                    }
                    break;

                // Between attributes: whitespace is skipped, '>' opens the element with the
                // attributes gathered so far, '/' begins a self-closing end, and any other
                // character starts an attribute name.
                case STATE_AFTER_NAME:
                    if (read == '>')
                    {
                        breakLoop = true;

                        state = stateStack.pop();
                        openElements.addElement(elementName);
                        if (handler != null) handler.onResponse(elementName, attributes);
                        else
                        {
                            parent = root;
                            root = new ApiResponse(elementName, parent);
                            root.setAttributes(attributes);
                        }
                        depth++;
                        elementName = null;
                        attributes = new Hashtable();
                    }
                    else if (read == '/')
                    {
                        state = STATE_EMPTY_ELEMENT;
                    }
                    else if (isWhitespace(read) == false)
                    {
                        state = STATE_ATTR_NAME;
                        textBuffer.append((char)read);
                    }
                    break;

                case STATE_ATTR_NAME:
                    // An attribute name ends at whitespace or '='; in id = "x" the space leads to
                    // STATE_AFTER_ATTR_NAME, which waits for the '='.
                    if (isWhitespace(read) == true)
                    {
                        attributeName = textBuffer.toString();
                        textBuffer.setLength(0);
                        state = STATE_AFTER_ATTR_NAME;
                    }
                    else if (read == '=')
                    {
                        attributeName = textBuffer.toString();
                        textBuffer.setLength(0);
                        state = STATE_AFTER_ATTR_EQUALS;
                    }
                    else
                    {
                        textBuffer.append((char)read);
                    }
                    break;

                case STATE_AFTER_ATTR_NAME:
                    if (read == '=')
                    {
                        state = STATE_AFTER_ATTR_EQUALS;
                    }
                    break;

                case STATE_AFTER_ATTR_EQUALS:
                    // Anything before the opening quote is skipped, and the quote found, single or
                    // double, is the only character that can end the value.
                    if (read == '\"' || read == '\'')
                    {
                        quoteChar = read;
                        state = STATE_ATTR_VALUE_OPEN;
                    }
                    break;

                case STATE_ATTR_VALUE_OPEN:
                    if (read == quoteChar)
                    {
                        attributeValue = textBuffer.toString();
                        textBuffer.setLength(0);
                        attributes.put(attributeName, attributeValue);
                        state = STATE_AFTER_NAME;
                    }
                    else if (" \r\n\t".indexOf(read) >= 0)
                    {
                        // Spaces, tabs and line breaks inside a value each become one space.
                        textBuffer.append(' ');
                    }
                    else if (read == '&')
                    {
                        // Entity references in values use the same entity state and return here
                        // when done.
                        stateStack.push(state);
                        state = STATE_CHARACTER_ENTITY_OPEN;
                        entityBuffer.setLength(0);
                    }
                    else
                    {
                        textBuffer.append((char)read);
                    }

                    break;

                case STATE_EMPTY_ELEMENT:
                    // '/' seen inside a tag: open and close the element at once
                    if (elementName == null)
                    {
                        // For <br/>, no whitespace came before the '/', so the name is still in
                        // the buffer and is taken from it here.
                        elementName = textBuffer.toString();
                    }
                    if (read != '>')
                    {
                        // Any character other than '>' right after the '/' raises an IOException
                        // that names the tag.
                        throw new IOException(new StringBuffer().append("Expected > for tag: <").append(elementName).append("/>").toString());
                    }
                    // The start and end reports, or the node creation and attachment, happen
                    // together in this one step, so depth never changes for this element.
                    openElements.addElement(elementName);
                    if (handler != null) handler.onResponse(elementName, attributes);
                    else
                    {
                        parent = root;
                        root = new ApiResponse(elementName, parent);
                        root.setAttributes(attributes);
                    }

                    openElements.removeElementAt(openElements.size() - 1);
                    if (handler != null) handler.onText(elementName);
                    else if (parent != null)
                    {
                        parent.addChild(root);
                        root = parent;
                        parent = parent.getParent();
                        if (maxSkipDepth >= 0 && elementName.equals(null) == true)
                        {
                            skippedCount++;
                            if (skippedCount >= maxSkipDepth)
                            {
                                while (parent != null)
                                {
                                    root = parent;
                                    parent = parent.getParent();
                                    depth--;
                                }
                                state = STATE_END_OF_DOC;
                            }
                        }
                    }

                    // depth 0 here means the self-closing element is the top element, as in a
                    // whole document of <root/>. Handler mode gets onConnected and the parse ends.
                    if (depth == 0)
                    {
                        if (handler != null) handler.onConnected();

                        return false;
                    }

                    breakLoop = true;
                    textBuffer.setLength(0);
                    attributes = new Hashtable();
                    elementName = null;
                    // Otherwise the state saved at '<' is restored and this event ends the call.
                    state = stateStack.pop();
                    break;

                case STATE_IGNORE_UNTIL_BRACE_CLOSE:
                    // Used for <?...?> and DOCTYPE: characters are ignored up to the first '>'. If
                    // the state to resume is TEXT, it becomes STATE_IGNORE_UNTIL_TEXT instead, so
                    // text after the declaration is dropped up to the next '<'.
                    if (read == '>')
                    {
                        state = stateStack.pop();
                        if (state == STATE_TEXT) state = STATE_IGNORE_UNTIL_TEXT;
                    }
                    break;

                case STATE_IGNORE_UNTIL_TEXT:
                    // Initial state: every character before the first '<' is discarded. On '<',
                    // TEXT is pushed so that later content is read as normal text.
                    if (read == '<')
                    {
                        state = STATE_TEXT;
                        stateStack.push(state);
                        state = STATE_BRACKET_OPEN;
                    }
                    break;

                case STATE_COMMENT:
                    // Comment characters build up in the buffer, and the comment ends at the first
                    // '>' whose buffer ends in "--". Nothing is reported for it, and the state
                    // saved at '<' resumes.
                    if (read == '>' && textBuffer.toString().endsWith("--"))
                    {
                        textBuffer.setLength(0);
                        state = stateStack.pop();
                    }
                    else
                    {
                        textBuffer.append((char)read);
                    }
                    break;

                case STATE_CDATA:
                    // CDATA content is collected unchanged. At ']]>' the two trailing ']' are cut
                    // off and the text is delivered like ordinary text, except that
                    // whitespace-only content is kept.
                    if (read == '>' && textBuffer.toString().endsWith("]]"))
                    {
                        breakLoop = true;

                        textBuffer.setLength(textBuffer.length() - 2);
                        if (handler != null) handler.onError(textBuffer.toString());
                        else if (root != null) root.appendText(textBuffer.toString());

                        textBuffer.setLength(0);
                        state = stateStack.pop();
                    }
                    else
                    {
                        textBuffer.append((char)read);
                    }
                    break;

                case STATE_CHARACTER_ENTITY_OPEN:
                    // At ';' the name is interned so it can be compared with == against the
                    // literal names. &#65; appends 'A' from decimal 65, and &#x41; does the same
                    // from hex 41. An empty or malformed number, as in &#;, makes Integer.parseInt
                    // throw NumberFormatException, and any other name throws an IOException.
                    if (read == ';')
                    {
                        // The state active before the '&', text or an attribute value, is
                        // restored, and the decoded character goes into the textBuffer that state
                        // is collecting.
                        state = stateStack.pop();

                        String entityName = entityBuffer.toString().intern();
                        entityBuffer.setLength(0);
                        if      (entityName == "lt")    textBuffer.append('<');
                        else if (entityName == "gt")    textBuffer.append('>');
                        else if (entityName == "amp")   textBuffer.append('&');
                        else if (entityName == "quot")  textBuffer.append('"');
                        else if (entityName == "apos")  textBuffer.append('\'');
                        else if (entityName == "trade") textBuffer.append('™');
                        else if (entityName == "ordf")  textBuffer.append('ª');
                        else if (entityName.startsWith("#x") == true)
                        {
                            textBuffer.append((char)Integer.parseInt(entityName.substring(2), 16));
                        }
                        else if (entityName.startsWith("#") == true)
                        {
                            textBuffer.append((char)Integer.parseInt(entityName.substring(1)));
                        }
                        else throw new IOException(new StringBuffer().append("Unknown entity: &").append(entityName).append(";").toString());
                    }
                    else entityBuffer.append((char)read);

                    break;

                default:
                    break;
            }
        }
        while (breakLoop == false);

        // Once the top element has closed, handler mode gets onConnected, and returning false
        // stops parseDocument.
        if (state == STATE_END_OF_DOC)
        {
            if (this.handler != null) handler.onConnected();

            return false;
        }

        return true;
    }

    /**
     * Drops references to the handler, reader, buffers, state stack and open-element list once the
     * parse loop ends.
     */
    private synchronized void release()
    {
        handler      = null;
        reader       = null;
        textBuffer   = null;
        entityBuffer = null;
        stateStack   = null;
        openElements = null;
    }

    /**
     * Any character code of 0x20 or below counts as whitespace, which covers space, tab, CR, LF
     * and every other control character.
     */
    private static boolean isWhitespace(final int value)
    {
        return value <= 0x20;
    }
}
