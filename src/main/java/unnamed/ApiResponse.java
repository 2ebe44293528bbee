/*
 * Tree node for a parsed response. Each node holds a name, an attribute table, text and a parent
 * link, and keeps its children twice: in a Hashtable keyed by name for lookup and in a Vector in
 * the order they were added. getChild and findDescendant go through the table, so a later child
 * with the same name hides an earlier one there, while getChildAt and getChildNamed walk the
 * Vector and see every child. Only the constructor and copyFrom set the parent link; addChild
 * leaves it alone.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ApiResponse
{
  public String name = null;
  public Hashtable attributes;
  public String value;
  public ApiResponse parent;
  private Hashtable children;
  private Vector childList;
  
  public ApiResponse()
  {
    attributes = null;
    value = null;
    parent = null;
    children = null;
    childList = null;
  }
  
  public ApiResponse(String name, ApiResponse parent)
  {
    attributes = null;
    value = null;
    this.parent = null;
    children = null;
    childList = null;
    this.name = name;
    this.parent = parent;
  }
  
  /**
   * Copies references, not contents, so both nodes then share one children table and one list, and
   * adding a child to either shows up in both.
   */
  public final void copyFrom(ApiResponse aResponse)
  {
    name = aResponse.name;
    value = aResponse.value;
    attributes = aResponse.attributes;
    children = aResponse.children;
    childList = aResponse.childList;
    parent = aResponse.parent;
  }
  
  /**
   * Checks direct children by exact name first, then searches each child's subtree depth-first in
   * the table's key order and returns the first match; a child hidden by a duplicate name is never
   * searched.
   */
  public final ApiResponse findDescendant(String descName)
  {
    if (children == null) {
      return null;
    }
    ApiResponse foundAttr = (ApiResponse)children.get(descName);
    if (foundAttr == null)
    {
      Enumeration e = children.keys();
      while (e.hasMoreElements())
      {
        ApiResponse child = (ApiResponse)children.get(e.nextElement());
        foundAttr = child.findDescendant(descName);
        if (foundAttr != null) {
          break;
        }
      }
    }
    return foundAttr;
  }
  
  public final ApiResponse getParent()
  {
    return parent;
  }
  
  public final String getName()
  {
    if (name == null) {
      return "";
    }
    return name;
  }
  
  public final String getValue()
  {
    if (value == null) {
      return "";
    }
    return value;
  }
  
  public final void setText(String str)
  {
    value = str;
  }
  
  public final void appendText(String str)
  {
    if (value == null) {
      value = str;
    } else {
      value = value + str;
    }
  }
  
  public final void setAttributes(Hashtable aAttributes)
  {
    attributes = aAttributes;
  }
  
  public final String getAttribute(String aName)
  {
    if (attributes == null) {
      return null;
    }
    return (String)attributes.get(aName);
  }
  
  public final void addChild(ApiResponse child)
  {
    if (children == null) {
      children = new Hashtable();
    }
    // The key is getName(), so a child without a name is stored under the empty string.
    children.put(child.getName(), child);
    if (childList == null) {
      childList = new Vector();
    }
    childList.addElement(child);
  }
  
  public final ApiResponse getChild(String aName)
  {
    if (children == null) {
      return null;
    }
    return (ApiResponse)children.get(aName);
  }
  
  public final ApiResponse getChildAt(int index)
  {
    if (childList == null) {
      return null;
    }
    return (ApiResponse)childList.elementAt(index);
  }
  
  /**
   * Returns the index-th child, counting from 0, whose name matches ignoring case. For children a,
   * B, A, getChildNamed("a", 1) returns the third.
   */
  public final ApiResponse getChildNamed(String aName, int index)
  {
    if (childList == null) {
      return null;
    }
    int count = -1;
    for (int i = 0; i < childList.size(); i++)
    {
      ApiResponse child = (ApiResponse)childList.elementAt(i);
      if (child.getName().equalsIgnoreCase(aName)) {
        count++;
      }
      if (count == index) {
        return child;
      }
    }
    return null;
  }
  
  public final int getChildCount()
  {
    if (childList == null) {
      return 0;
    }
    return childList.size();
  }
}
