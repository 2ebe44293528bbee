/*
 * Builds an XML tree where each node holds a name, text, an attribute table and children kept
 * twice: a table by name for lookup and a list in insertion order for indexed access.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {

	/**
	 * Keyed by name, so a later child with the same name hides the earlier one here while the list
	 * keeps both.
	 */
	private Hashtable children = null;

	private Vector childList = null;

	public Hashtable attributes = null;

	private String name = null;

	public String text = null;

	public XmlNode parent = null;

	public XmlNode() {}

	public XmlNode(String name, XmlNode parent) {
		this.name = name;
		this.parent = parent;
	}

	/**
	 * Shares the source's tables and list rather than copying them, so later changes show in both
	 * nodes.
	 */
	public void copyFrom(XmlNode node) {
		name = node.name;
		text = node.text;
		attributes = node.attributes;
		children = node.children;
		childList = node.childList;
		parent = node.parent;
	}

	public XmlNode findDescendant(String name) {
		if (children == null)
			return null;

		XmlNode result = (XmlNode)children.get(name);

		if (result == null){
			// When no direct child matches, it searches each child's subtree in turn and stops at
			// the first match; table order decides which subtree wins.
			for (Enumeration e = children.keys(); e.hasMoreElements() && result == null; ) {
				Object key = e.nextElement();

				XmlNode node = (XmlNode)children.get(key);

				result = node.findDescendant(name);
			}
		}

		return result;
	}

	public XmlNode getParent() {
		return parent;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public String getText() {
		return text == null ? "" : text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAttributes(Hashtable attributes) {
		this.attributes = attributes;
	}

	public String getAttribute(String name) {
		return attributes == null ? null : (String)attributes.get(name);
	}

	public void addChild(XmlNode child) {
		if (children == null)
			children = new Hashtable();

		children.put(child.getName(), child);

		if (childList == null)
			childList = new Vector();

		childList.addElement(child);
	}

	public XmlNode getChild(String name) {
		return children == null ? null : (XmlNode)children.get(name);
	}

	public XmlNode getChildAt(int index) {
		return childList == null ? null : (XmlNode)childList.elementAt(index);
	}

	public XmlNode getNamedChildAt(String name, int index) {
		if (childList == null) 
			return null;

		// Counts only children whose name matches ignoring case: for children a, b, A, index 1
		// returns the third.
		int _index = -1;
		for (int i = 0; i < childList.size(); i++) {
			XmlNode child = (XmlNode)childList.elementAt(i);

			if (child.getName().equalsIgnoreCase(name))
				_index++;

			if (_index == index)
				return child;
		}

		return null;
	}

	public int getChildCount() {
		return childList == null ? 0 : childList.size();
	}
}
