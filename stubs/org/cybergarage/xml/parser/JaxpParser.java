// Stand-in for the UPnP library's JAXP-based XML parser: parses a document and returns its root element.
package org.cybergarage.xml.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.xml.Node;

public class JaxpParser {
	public JaxpParser() {
	}

	/** Parses without namespace processing, so tag names keep their prefixes ("sec:ProductCap"). */
	public Node parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(false);
		return new Node(f.newDocumentBuilder().parse(in).getDocumentElement());
	}
}
