package ch.wellenex.optionsboardpanel;

import ch.wellenex.OptionsBoardPanel;
import ch.wellenex.xml.XmlException;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//==========================================================================
//  CLASS OptionsBoardPanelDocument
//==========================================================================

/**
 *  The options file of the board panel production, edited in memory as a DOM:
 *  the global parameters and the list of board panel types (element types),
 *  each with its data and an ordered list of kf elements (operations).
 */
public class OptionsBoardPanelDocument
{
  // =====================================================================
  //  Static fields/initializers
  // =====================================================================

  /** Event type of a kf data value that was set. */
  public static final int DATA_CHANGED   = 1;

  /** Event type of a kf list that was sorted again after an insert. */
  public static final int KF_LIST_SORTED = 8;

  /** The kf types in the rank order used for sorting. */
  private static final List<String> KF_TYPES =
    Arrays.asList("BOARD_LAYER", "SHEET", "PEG_CONNECTION", "PEG_CONNECTION_COMPACT",
                  "PLANNING", "GRINDING", "ROUGHING");

  // =====================================================================
  //  Private members
  // =====================================================================

  private File                    xmlFile;
  private Document                document;
  private List<DataModelListener> listeners = new ArrayList<DataModelListener>();

  // =====================================================================
  //  Inner classes
  // =====================================================================

  /**
   *  Listener for changes of the document's data and order.
   */
  public interface DataModelListener
  {
    void dataChanged(DataModelEvent e);

    void orderChanged(DataModelEvent e);
  }

  /**
   *  Listener with empty methods, to be subclassed for the events needed.
   */
  public static class DataModelAdapter implements DataModelListener
  {
    public void dataChanged(DataModelEvent e)
    {}

    public void orderChanged(DataModelEvent e)
    {}
  }

  /**
   *  A change of the document: its type and, for a data change, the data name.
   */
  public static class DataModelEvent
  {
    private int    type;
    private String elementName;

    public DataModelEvent(int type, String elementName)
    {
      this.type        = type;
      this.elementName = elementName;
    }

    public int getType()
    {
      return type;
    }

    public String getElementName()
    {
      return elementName;
    }
  }

  /**
   *  A kf element (operation) of an element type, shown in lists by its view label.
   */
  public class KfElement
  {
    private Element xmlElement;
    private Object  viewLabel;

    KfElement(Element xmlElement)
    {
      this.xmlElement = xmlElement;
    }

    /**
     * Two wrappers of the same DOM node are equal; sortKfList relies on this to tell whether the
     * order changed.
     */
    public String getKfType()
    {
      // A kf element without KF_TYPE gets an empty one added, and its type "" then has rank -1 in
      // KF_TYPES.
      return getChild(xmlElement, "KF_TYPE").getTextContent().trim();
    }

    public Element getXmlElement()
    {
      return xmlElement;
    }

    /**
     *  Gets the named data of this kf element; missing data is added empty.
     */
    public KfDataElement createDataElement(String name)
    {
      // Even a read adds the named child when it is missing, so the added element is written by
      // the next save.
      return new KfDataElement(getChild(xmlElement, name));
    }

    public void setViewLabel(Object viewLabel)
    {
      this.viewLabel = viewLabel;
    }

    @Override
    public String toString()
    {
      // Without a view label set, this gives the text "null".
      return String.valueOf(viewLabel);
    }

    @Override
    public boolean equals(Object obj)
    {
      // Compares node identity, not content, so a copied kf element is never equal to its
      // original.
      return obj instanceof KfElement && xmlElement.isSameNode(((KfElement)obj).xmlElement);
    }

    @Override
    public int hashCode()
    {
      return xmlElement.hashCode();
    }
  }

  /**
   *  One named data value of a kf element; each set is told to the listeners.
   */
  public class KfDataElement
  {
    private Element xmlElement;

    KfDataElement(Element xmlElement)
    {
      this.xmlElement = xmlElement;
    }

    public String getName()
    {
      return xmlElement.getNodeName();
    }

    public String getValue()
    {
      return xmlElement.getTextContent().trim();
    }

    public void setValue(String value)
    {
      // A null value removes all text, so getValue then gives "".
      xmlElement.setTextContent(value);

      // Sent after the text is set, so listeners read the new value.
      DataModelEvent event = new DataModelEvent(DATA_CHANGED, getName());
      for (DataModelListener listener : listeners)
      {
        listener.dataChanged(event);
      }
    }
  }

  // =====================================================================
  //  Public methods
  // =====================================================================

  // ---------------------------------------------------------------------
  /**
   *  Reads the xml file and remembers it for save.
   *
   *  @param  file  the xml file
   *  @throws  XmlException  the file cannot be read or is not well-formed
   */
  // ---------------------------------------------------------------------
  public void open(File file) throws XmlException
  {
    try
    {
      // document is only replaced if the parse succeeds, so a file that cannot be read leaves the
      // open document as it was.
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);

      // The white space between the elements is dropped, so that save can indent all of them,
      // the added ones too.
      NodeList blanks = (NodeList)XPathFactory.newInstance().newXPath().evaluate(
                          "//text()[normalize-space()='']", document, XPathConstants.NODESET);
      // The pattern matches only text nodes of white space, so text holding data is kept.
      for (int i = 0; i < blanks.getLength(); i++)
      {
        blanks.item(i).getParentNode().removeChild(blanks.item(i));
      }
    }
    catch (Exception e)
    {
      // Read, parse and XPath errors all come out as XmlException.
      throw new XmlException("Cannot read the xml file " + file, e);
    }
    // Set only when no exception was thrown, so save keeps writing to the previous file after a
    // failed open.
    xmlFile = file;
  }

  // ---------------------------------------------------------------------
  /**
   *  Writes the document back to the file it was read from.
   */
  // ---------------------------------------------------------------------
  public void save() throws TransformerException
  {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    // With a step of 2, BP_NAME at depth 3 (root, BP_TYPES, BP_TYPE) is written with 6 leading
    // spaces.
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    // Needs a file from open; after close, xmlFile is null and there is no target.
    transformer.transform(new DOMSource(document), new StreamResult(xmlFile));
  }

  // ---------------------------------------------------------------------
  /**
   *  Forgets the document and its file.
   */
  // ---------------------------------------------------------------------
  public void close()
  {
    // Listeners are kept, so they stay registered for the next open.
    document = null;
    xmlFile  = null;
  }

  public void addDataModelListener(DataModelListener listener)
  {
    listeners.add(listener);
  }

  public void removeDataModelListener(DataModelListener listener)
  {
    listeners.remove(listener);
  }

  public Element getGlobalParameter(String name)
  {
    // Missing GLOBAL_PARAMETERS or parameter elements are added empty, so a get may change the
    // saved file.
    return getChild(getChild(document.getDocumentElement(), "GLOBAL_PARAMETERS"), name);
  }

  // ---------------------------------------------------------------------
  /**
   *  Gets the element types, in document order.
   *
   *  @return  live node list of the BP_TYPE elements
   */
  // ---------------------------------------------------------------------
  public NodeList getBpTypes()
  {
    // getElementsByTagName searches all descendants, not only direct children.
    return getChild(document.getDocumentElement(), "BP_TYPES").getElementsByTagName("BP_TYPE");
  }

  public Element getBpParameter(int bpIndex, String name)
  {
    return getChild(getItem(getBpTypes(), bpIndex), name);
  }

  // ---------------------------------------------------------------------
  /**
   *  Gets the kf elements of an element type.
   *
   *  @param  bpIndex  index of the element type
   *  @return  live node list of the KF_ELEMENT elements, null for a wrong index
   */
  // ---------------------------------------------------------------------
  public NodeList getKfList(int bpIndex)
  {
    Element bpType = getItem(getBpTypes(), bpIndex);

    // A type without KF_LIST gets an empty one added, so the result is an empty list, not null.
    return bpType == null ? null : getChild(bpType, "KF_LIST").getElementsByTagName("KF_ELEMENT");
  }

  public int appendNewBpType(String name)
  {
    Element bpType = document.createElement("BP_TYPE");
    getChild(document.getDocumentElement(), "BP_TYPES").appendChild(bpType);
    getChild(bpType, "BP_NAME").setTextContent(name);

    // The new type is appended last, so with 3 types its index is 3.
    return getBpTypes().getLength() - 1;
  }

  public int copyBpType(int bpIndex)
  {
    return copyElement(getBpTypes(), bpIndex);
  }

  public Node deleteBpType(int bpIndex)
  {
    return deleteElement(getBpTypes(), bpIndex);
  }

  public boolean moveBpType(int bpIndex, int step)
  {
    return moveElement(getBpTypes(), bpIndex, step);
  }

  public KfElement createKfElement(Element element, int bpIndex)
  {
    return new KfElement(element);
  }

  public int addNewBoardLayer(int bpIndex)
  {
    return addNewKfElement(bpIndex, "BOARD_LAYER");
  }

  public int addNewSheet(int bpIndex)
  {
    return addNewKfElement(bpIndex, "SHEET");
  }

  public int addNewPegConnection(int bpIndex)
  {
    return addNewKfElement(bpIndex, "PEG_CONNECTION");
  }

  public int addNewPegConnectionCompact(int bpIndex)
  {
    return addNewKfElement(bpIndex, "PEG_CONNECTION_COMPACT");
  }

  public int addNewPlanning(int bpIndex)
  {
    return addNewKfElement(bpIndex, "PLANNING");
  }

  public int addNewGrinding(int bpIndex)
  {
    return addNewKfElement(bpIndex, "GRINDING");
  }

  public int addNewRoughing(int bpIndex)
  {
    return addNewKfElement(bpIndex, "ROUGHING");
  }

  public int copyKfObject(int bpIndex, int kfIndex)
  {
    return copyElement(getKfList(bpIndex), kfIndex);
  }

  public Node deleteKfObject(int bpIndex, int kfIndex)
  {
    return deleteElement(getKfList(bpIndex), kfIndex);
  }

  public boolean moveKfElement(int bpIndex, int kfIndex, int step)
  {
    return moveElement(getKfList(bpIndex), kfIndex, step);
  }

  // ---------------------------------------------------------------------
  /**
   *  Sorts the kf list of every element type by kf type rank.
   */
  // ---------------------------------------------------------------------
  public void sortAllKfElements()
  {
    NodeList bpTypes = getBpTypes();

    for (int i = 0; i < bpTypes.getLength(); i++)
    {
      sortKfList(getChild((Element)bpTypes.item(i), "KF_LIST"));
    }
  }

  // ---------------------------------------------------------------------
  /**
   *  Checks if two kf elements may change places while sorting is on.
   *
   *  @return  true, if both are given and of the same kf type rank
   */
  // ---------------------------------------------------------------------
  public boolean canMoveKfElement(KfElement element, KfElement other)
  {
    // Types not in KF_TYPES all have rank -1, so two of them may change places.
    return element != null && other != null
      && KF_TYPES.indexOf(element.getKfType()) == KF_TYPES.indexOf(other.getKfType());
  }

  // ---------------------------------------------------------------------
  /**
   *  Gets the format of decimal fields: '.' as separator and no grouping.
   */
  // ---------------------------------------------------------------------
  public NumberFormat getDecimalFormat()
  {
    // At least one integer digit and one fraction digit, up to 11 more: 2 gives "2.0", 12345.25
    // gives "12345.25".
    return new DecimalFormat("0.0##########", DecimalFormatSymbols.getInstance(Locale.ROOT));
  }

  public NumberFormat getIntegerFormat()
  {
    NumberFormat format = NumberFormat.getIntegerInstance(Locale.ROOT);
    // Without this, the root locale would write 12345 as "12,345".
    format.setGroupingUsed(false);
    return format;
  }

  public static String[] getQualityStringIDs()
  {
    // A new array on each call, so a caller may change it without affecting other callers.
    return new String[] {"NORMAL", "HIGH"};
  }

  public static String[] getSideStringIDs()
  {
    return new String[] {"REFERENCE_SIDE", "OPPOSITE_SIDE"};
  }

  public static String[] getPegRelatedStringIDs()
  {
    return new String[] {"TRUE", "FALSE"};
  }

  public static String[] getUseDefaultOffsetStringIDs()
  {
    return new String[] {"TRUE", "FALSE"};
  }

  public static String[] getRsStrings()
  {
    return new String[] {"1", "2", "3", "4"};
  }

  // =====================================================================
  //  Private methods
  // =====================================================================

  // ---------------------------------------------------------------------
  /**
   *  Gets the named child of an element; a missing child is added empty.
   */
  // ---------------------------------------------------------------------
  private Element getChild(Element parent, String name)
  {
    // Only direct children are searched, and the first one with the name wins.
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node instanceof Element && node.getNodeName().equals(name))
      {
        return (Element)node;
      }
    }
    // The new child goes last and is empty.
    return (Element)parent.appendChild(document.createElement(name));
  }

  // ---------------------------------------------------------------------
  /**
   *  Gets an element of the list, or null for a missing list or a wrong index.
   */
  // ---------------------------------------------------------------------
  private Element getItem(NodeList list, int index)
  {
    // item gives null past the end, so any index outside the list gives null.
    return list != null && index >= 0 ? (Element)list.item(index) : null;
  }

  private int copyElement(NodeList list, int index)
  {
    Element element = getItem(list, index);

    if (element == null)
    {
      return -1;
    }
    // A deep copy right after the original; with no next sibling, insertBefore appends.
    element.getParentNode().insertBefore(element.cloneNode(true), element.getNextSibling());
    // The copy follows the original, so it always takes index + 1.
    return index + 1;
  }

  private Node deleteElement(NodeList list, int index)
  {
    Element element = getItem(list, index);

    return element == null ? null : element.getParentNode().removeChild(element);
  }

  // ---------------------------------------------------------------------
  /**
   *  Swaps the element at index with the one at index + step.
   */
  // ---------------------------------------------------------------------
  private boolean moveElement(NodeList list, int index, int step)
  {
    // Both elements are taken to be children of the same parent; step may be negative.
    Element element = getItem(list, index);
    Element other   = getItem(list, index + step);

    if (element == null || other == null)
    {
      return false;
    }
    Node parent = element.getParentNode();
    Node next   = element.getNextSibling();

    // In the adjacent case, the general steps below would have to insert other before itself.
    if (next == other)
    {
      parent.insertBefore(other, element);
    }
    else
    {
      // Example, [A,B,C,D] swapping A and C: next is B; A before C gives [B,A,C,D]; C before B
      // gives [C,B,A,D].
      parent.insertBefore(element, other);
      // If element was last, next is null and other is appended at the end.
      parent.insertBefore(other, next);
    }
    return true;
  }

  // ---------------------------------------------------------------------
  /**
   *  Appends a kf element of the given type to the kf list of an element
   *  type. With sorting on, it is sorted into the list, and a change of
   *  the order is told to the listeners.
   *
   *  @return  index of the new kf element, -1 for a wrong element type index
   */
  // ---------------------------------------------------------------------
  private int addNewKfElement(int bpIndex, String kfType)
  {
    Element bpType = getItem(getBpTypes(), bpIndex);

    if (bpType == null)
    {
      return -1;
    }
    Element kfList    = getChild(bpType, "KF_LIST");
    // Appended last, so without sorting the new kf element has the highest index.
    Element kfElement = (Element)kfList.appendChild(document.createElement("KF_ELEMENT"));
    getChild(kfElement, "KF_TYPE").setTextContent(kfType);

    // An event is sent only if the insert changed the order, as when a roughing is appended after
    // all lower ranks.
    if (OptionsBoardPanel.isKfSorting() && sortKfList(kfList))
    {
      // Listeners are told before the index is looked up, and they see the list already sorted.
      DataModelEvent event = new DataModelEvent(KF_LIST_SORTED, null);
      for (DataModelListener listener : listeners)
      {
        listener.orderChanged(event);
      }
    }
    NodeList kfElements = kfList.getElementsByTagName("KF_ELEMENT");
    int index = 0;
    // Always ends, because kfElement was just added to this list; identity is compared, not
    // equals.
    while (kfElements.item(index) != kfElement)
    {
      index++;
    }
    return index;
  }

  // ---------------------------------------------------------------------
  /**
   *  Orders a kf list by kf type rank, keeping the order within one rank.
   *
   *  @return  true, if the order has changed
   */
  // ---------------------------------------------------------------------
  private boolean sortKfList(Element kfList)
  {
    // The list is live, so it is first copied into a plain list before nodes are moved.
    NodeList nodes = kfList.getElementsByTagName("KF_ELEMENT");
    List<KfElement> elements = new ArrayList<KfElement>();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      elements.add(new KfElement((Element)nodes.item(i)));
    }
    List<KfElement> sorted = new ArrayList<KfElement>(elements);
    // List.sort is stable, so kf elements of one rank keep their order; unknown types (rank -1)
    // come first.
    sorted.sort(Comparator.comparingInt(element -> KF_TYPES.indexOf(element.getKfType())));

    for (KfElement element : sorted)
    {
      // Appending each in sorted order moves it to the end, leaving the KF_ELEMENTs in exactly the
      // sorted order.
      kfList.appendChild(element.getXmlElement());
    }
    // Compares wrappers by node identity through KfElement.equals.
    return !sorted.equals(elements);
  }
}
