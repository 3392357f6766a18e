/*
 * Wraps a DOM node and answers slash-separated path queries by walking child elements one name
 * segment at a time, recursing into every match. The text lookups take only the first match.
 */
package xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * An element (or the document itself) of an XmlDocument.
 */
public class XmlNode
{
	private final Node node;

	XmlNode(Node node)
	{
		this.node = node;
	}

	/**
	 * "" when the attribute is missing.
	 */
	public String getAttribute(String name)
	{
		// The cast fails if this wraps the document node rather than an element.
		return ((Element)node).getAttribute(name);
	}

	/**
	 * The trimmed text of the element, CDATA included.
	 */
	public String getText()
	{
		return node.getTextContent().trim();
	}

	/**
	 * The text of the first node on the path; "" when there is none.
	 */
	public String getChildText(String path)
	{
		List<XmlNode> nodes = findNodes(path);
		return nodes.isEmpty() ? "" : nodes.get(0).getText();
	}

	/**
	 * path: "/"-separated names of child elements, e.g. "MediaFiles/MediaFile". Never null.
	 */
	public List<XmlNode> findNodes(String path)
	{
		int slash = path.indexOf('/');
		// For "a/b", name is "a" and the rest, "b", is searched under every a child; with no slash
		// the whole path is a single name.
		String name = slash < 0 ? path : path.substring(0, slash);
		List<XmlNode> nodes = new ArrayList<>();
		for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Only element children count, so text and comment nodes are skipped; every same-named
			// sibling is followed, so results come in document order.
			if(child instanceof Element && name.equals(child.getNodeName()))
			{
				XmlNode found = new XmlNode(child);
				if(slash < 0)
				{
					nodes.add(found);
				}
				else
				{
					nodes.addAll(found.findNodes(path.substring(slash + 1)));
				}
			}
		}
		return nodes;
	}
}
