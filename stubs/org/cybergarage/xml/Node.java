// Stand-in for the UPnP library's XML node: an element whose children are looked up by exact tag name.
package org.cybergarage.xml;

import org.w3c.dom.Element;

public class Node {
	private final Element element;

	public Node(Element element) {
		this.element = element;
	}

	/** First child element whose tag name (as written, prefix included) equals name, or null. */
	public Node getNode(String name) {
		for (org.w3c.dom.Node c = element.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && c.getNodeName().equals(name))
				return new Node((Element) c);
		return null;
	}

	/** Text of the child element named name, "" when there is no such child. */
	public String getNodeValue(String name) {
		Node n = getNode(name);
		return n == null ? "" : n.element.getTextContent();
	}
}
