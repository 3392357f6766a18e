/*
 * Parses an XML string into a DOM tree once, at construction, and wraps the document node in an
 * XmlNode. Parse failures are caught and recorded as an XmlException value instead of being
 * thrown. Queries start from the document node, so the first path segment must name the root
 * element.
 */
package xml;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an XML text with the platform's DOM parser.<br>
 * A failed parse leaves an empty document: getParseResult tells why, and findNodes finds nothing.
 */
public class XmlDocument
{
	public enum XmlException
	{
		NONE,
		SAX_EXCEPTION,
		PARSE_CONFIGURATION_EXCEPTION,
		IO_EXCEPTION
	}

	private XmlNode document;
	/**
	 * Stays NONE after a good parse; each catch below sets its own value and leaves document null.
	 */
	private XmlException parseResult = XmlException.NONE;

	public XmlDocument(String xml)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			document = new XmlNode(doc);
		}
		catch(SAXException e)
		{
			parseResult = XmlException.SAX_EXCEPTION;
		}
		catch(ParserConfigurationException e)
		{
			parseResult = XmlException.PARSE_CONFIGURATION_EXCEPTION;
		}
		catch(IOException e)
		{
			parseResult = XmlException.IO_EXCEPTION;
		}
	}

	public XmlException getParseResult()
	{
		return parseResult;
	}

	/**
	 * path: "/"-separated element names from the root element on, e.g. "VAST/Ad". Never null.
	 */
	public List<XmlNode> findNodes(String path)
	{
		// document is null only after a failed parse, so callers get an empty list and never a
		// null.
		return document != null ? document.findNodes(path) : new ArrayList<>();
	}
}
