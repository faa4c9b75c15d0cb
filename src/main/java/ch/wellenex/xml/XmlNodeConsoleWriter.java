/*
 * Prints a DOM node or node list to standard output as indented XML text, one tab per level.
 * Document nodes print an XML declaration and then their children, elements print tags with
 * attributes, text is trimmed and blank text dropped, and all other node types are skipped. A
 * static flag, shared by every call, decides where line breaks and indentation go.
 */
package ch.wellenex.xml;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNodeConsoleWriter {
	private XmlNodeConsoleWriter() {
		
	}
	
	private static String indentPart = "\t";
	
	/**
	 * True while an opening tag has been printed and no child element has closed since; it keeps
	 * text inline and tells the closing tag whether it needs its own indented line.
	 */
	private static boolean wasStartingNode = false;

	/**
	 * Resets the flag and builds the indent, e.g. startLevel 2 gives two tabs.
	 */
	public static void printNode(Node node, int startLevel) {
		wasStartingNode = false;
		String indent = "";
		
		for(int i = 0; i < startLevel; i++) {
			indent += indentPart;
		}
		
		System.out.println();
		printNode(node, indent);	
	}

	public static void printNodeList(NodeList nodeList, int startLevel) {
		wasStartingNode = false;
		String indent = "";
		
		for(int i = 0; i < startLevel; i++) {
			indent += indentPart;
		}
		
		System.out.println();
		int count = nodeList.getLength();

		for(int i = 0; i < count; i++) {
			printNode(nodeList.item(i), indent);
		}
	}
	
	private static void printNode(Node node, String indent) {

		switch(node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			Document document = (Document) node;
			System.out.println(indent + "<?xml version=\"" 
					+ document.getXmlVersion()
					+ "\" encoding=\""
					+ document.getXmlEncoding()
					+ "\" standalone=\""
					+ (document.getXmlStandalone() ? "yes" : "no")
					+ "\"?>");
			
			NodeList nodes = node.getChildNodes();
			if(nodes != null) {
				int count = nodes.getLength();
				
				for(int i = 0; i < count; i++) {
					printNode(nodes.item(i), indent);
				}
			}
			
			break;
			
		case Node.ELEMENT_NODE:
			if(wasStartingNode) {
				System.out.print("\n");
			}
						
			String name = node.getNodeName();
			System.out.print(indent + "<" + name);
			
			NamedNodeMap attributes = node.getAttributes();
			int count = attributes.getLength();
			for(int i = 0; i < count; i++) {
				Node current = attributes.item(i);
				System.out.print(" " + current.getNodeName() 
						+ "=" + "\"" + current.getNodeValue() + "\"");
			}

			System.out.print(">");
			wasStartingNode = true;

			NodeList children = node.getChildNodes();
			if(children != null) {
				count = children.getLength();
				
				for(int i = 0; i < count; i++) {
					printNode(children.item(i), indent + indentPart);			
				}
			}
			
			// Trace for <a><b>x</b></a> at level 0: "<a>", a newline, a tab and "<b>x</b>" with a
			// newline, then the flag is false, so "</a>" is indented on its own line.
			if(!wasStartingNode) {
				System.out.print(indent);
			}
			
			System.out.print("</" + name + ">\n");
			wasStartingNode = false;
			

			break;
			
		case Node.TEXT_NODE:
			String trimmedValue = node.getNodeValue().trim();
			if(trimmedValue.length() > 0 ) {
				System.out.print(trimmedValue);
			}
			break;
		
		default:
			break;
		}
	}
	
}
