/*
 * Provides a modal dialog for editing one board panel, picked by bpIndex, in an
 * OptionsBoardPanelDocument. The top area binds name, group, reference side, quality and offset
 * controls to that panel's parameter elements. The centre shows the panel's kf elements in a list,
 * with buttons for new, copy, delete, up and down. Below the list sits the editor panel for the
 * selected element's kf type. Every button and the list selection go through BoardPanelAction,
 * which dispatches on its id to a private method. That method changes the document, rebuilds the
 * list model from the document and reselects an entry, and the selection event then swaps the
 * editor panel and updates which buttons are enabled. The constructor builds the components,
 * init() registers the document listener and selects the first entry, and finish() removes that
 * listener again.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.OptionsBoardPanel;
import ch.wellenex.components.FormattedTextField;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.DataModelAdapter;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.DataModelEvent;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.DataModelListener;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.KfDataElement;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.KfElement;
import ch.wellenex.util.Babelfish;
import ch.wellenex.xml.XmlDataPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//==========================================================================
//  CLASS BoardPanelDialog
//==========================================================================

/**
 *  Dialog to edit a board panel.
 */
public class BoardPanelDialog extends JDialog
{
  // =====================================================================
  //  Static fields/initializers
  // =====================================================================

  private static final long serialVersionUID = 8493027223276195704L;

  /**
   * Component name given to the board panel name field, so the value listener can tell that field
   * apart from other sources.
   */
  private static final String BP_NAME_STRING = "bpName";

  // =====================================================================
  //  Private members
  // =====================================================================

  private OptionsBoardPanelDocument xmlDocument;
  /**
   * Position of the edited board panel within the document; it is passed to every document call
   * that reads or changes kf elements or parameters.
   */
  private int                       bpIndex;

  /**
   * Holds KfElement wrappers built by createKfListModel. Its model is replaced as a whole on every
   * reload, so references to an old model or its elements do not follow later changes.
   */
  private JList                     kfList;
  /**
   * Card-like container that shows the editor of the selected kf type; it is created inside
   * createKfListPanel.
   */
  private KfDataCtrlsPanel          kfDataCtrlsPanel;

  /**
   * Indexed by the BoardPanelAction id constants, so the array length must cover the highest id.
   * createActions fills it before any panel looks up an action.
   */
  private BoardPanelAction[]        actions;

  /**
   * Package-visible flag. It starts false in the constructor and is only ever set to true, by the
   * name field's value listener. Other classes in the package can read it after the dialog is
   * used.
   */
  boolean                           bpNameChanged;
  /**
   * Kept as a field so finish() removes exactly the same instance that init() registered with the
   * document.
   */
  private DataModelListener         dataModelListener;

  // =====================================================================
  //  Inner classes
  // =====================================================================

  //==========================================================================
  //  CLASS BoardPanelAction
  //==========================================================================

  /**
   *  Action for a board panel dialog.
   */
  private class BoardPanelAction extends AbstractAction implements ListSelectionListener
  {
    // =====================================================================
    //  Static fields/initializers
    // =====================================================================

    private static final long serialVersionUID = -7216832464091622481L;

    /**
     * Each id serves both as the action's dispatch key and as its index in the actions array. The
     * KF_EDIT instance is also the list selection listener.
     */
    public static final int   KF_NEW      = 0;
    public static final int   KF_EDIT     = 1;
    public static final int   KF_COPY     = 2;
    public static final int   KF_DELETE   = 3;
    public static final int   KF_UP       = 4;
    public static final int   KF_DOWN     = 5;
    public static final int   BP_TYPE_CLOSE = 6;

    // =====================================================================
    //  Members
    // =====================================================================

    private int               actionId;

    // =====================================================================
    //  Constructors
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Creates a board panel dialog action.
     */
    // ---------------------------------------------------------------------
    public BoardPanelAction(int actionId, String name)
    {
      // The name becomes the action's text, which the JButtons built from the action display.
      super(name);

      this.actionId = actionId;
    }

    // =====================================================================
    //  Public methods
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Is called when this action is performed.
     *
     *  @param  e  action event
     */
    // ---------------------------------------------------------------------
    public void actionPerformed(ActionEvent e)
    {
      // Unknown ids fall through the switch and do nothing.
      switch (actionId)
      {
      case KF_NEW:
        addNewKfObject();
        break;
      case KF_EDIT:
        editKfData();
        break;
      case KF_COPY:
        copyKfData();
        break;
      case KF_DELETE:
        deleteKfObject();
        break;
      case KF_UP:
        moveKfUp();
        break;
      case KF_DOWN:
        moveKfDown();
        break;
      case BP_TYPE_CLOSE:
        closeBoardPanelDialog();
        break;
      }
    }

    // ---------------------------------------------------------------------
    /**
     *  Gets called, when a user has selected a new item in
     *  the list.
     *
     *  @param  e  list selection event
     */
    // ---------------------------------------------------------------------
    public void valueChanged(ListSelectionEvent e)
    {
      // Events fired while the selection is still adjusting are skipped, so the editor panel is
      // switched and filled only once per final selection. Only the KF_EDIT instance is registered
      // as a selection listener.
      if (!e.getValueIsAdjusting())
      {
        // The panel is switched first; initActions then enables buttons for the newly selected
        // index. This also runs when a reload clears the selection, which shows the blank panel.
        editKfData();
        initActions();
      }
    }
  }

  //==========================================================================
  //  CLASS KfDataPanel
  //==========================================================================

  /**
   *  The panel that holds the kf data controls panel and is validated
   *  again when a component is added.
   */
  private class KfDataPanel extends JPanel implements ContainerListener
  {
    // =====================================================================
    //  Static fields/initializers
    // =====================================================================

    private static final long serialVersionUID = -2367009582101612104L;

    // =====================================================================
    //  Public methods
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Sent after a component has been added to the list of components of
     *  the container.
     */
    // ---------------------------------------------------------------------
    public void componentAdded(ContainerEvent evt)
    {
      // setPanel only calls repaint, so this validate is what lays out a newly added editor panel.
      // Removals need no work because setPanel always adds a panel right after removing one.
      validate();
    }

    // ---------------------------------------------------------------------
    /**
     *  Sent after a component has been removed from the list of components
     *  of the container.
     */
    // ---------------------------------------------------------------------
    public void componentRemoved(ContainerEvent evt)
    {}
  }

  //==========================================================================
  //  CLASS KfDataCtrlsPanel
  //==========================================================================

  /**
   *  The panel contains the different kf data editing panels.
   */
  private class KfDataCtrlsPanel extends JPanel
  {
    // =====================================================================
    //  Static fields/initializers
    // =====================================================================

    private static final long                 serialVersionUID = 318239660149906731L;

    // =====================================================================
    //  Fields
    // =====================================================================

    private Map<String, JPanel>               dataPanels;
    /**
     * Null only until the first setPanel call. Afterwards it is the empty string for the blank
     * panel, or the kf type string of the shown element.
     */
    private String                            curPanelKey = null;

    // =====================================================================
    //  Constructors
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Creates a kf data controll panel.
     */
    // ---------------------------------------------------------------------
    public KfDataCtrlsPanel()
    {
      super();

      //
      //  initialize this panel
      //
      jbInit();
    }

    // =====================================================================
    //  Public methods
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Gets the currently visible panel.
     *
     *  @return  currently visible panel
     */
    // ---------------------------------------------------------------------
    JPanel getCurrentPanel()
    {
      // Returns the panel mapped to the current key, which is the blank JPanel while nothing is
      // selected.
      return dataPanels.get(curPanelKey);
    }

    // ---------------------------------------------------------------------
    /**
     *  Switches to the panel of the kf type of the given kf object,
     *  e.g. 'BOARD_LAYER' or 'GRINDING' is used for the according
     *  panel. The panel is filled with the data of the kf object.
     *  Without kf object an empty panel is shown.
     *
     *  @param  kfElement  kf object to be edited
     */
    // ---------------------------------------------------------------------
    void setPanel(KfElement kfElement)
    {
      // Detaches the previous editor, so the container holds one data panel at a time in its NORTH
      // slot. On the very first call nothing is detached.
      if (curPanelKey != null)
      {
        remove(dataPanels.get(curPanelKey));
      }
      // A null element, such as no selection after a reload or an empty list, maps to the blank
      // panel under the empty key.
      if (kfElement == null)
      {
        curPanelKey = "";
      }
      else
      {
        curPanelKey  = kfElement.getKfType();
      }
      JPanel newPanel = dataPanels.get(curPanelKey);
      // Adding fires componentAdded on the enclosing KfDataPanel, which validates the layout.
      add(newPanel, BorderLayout.NORTH);

      // The blank JPanel is not an XmlDataPanel, so init is never reached with a null element.
      // Typed panels are refilled from the element on every switch, even when the type is
      // unchanged.
      if (newPanel instanceof XmlDataPanel)
      {
        OptionsBoardDataPanel dataPanel = (OptionsBoardDataPanel)newPanel;
        dataPanel.init(kfElement);
      }
      repaint();
    }

    // =====================================================================
    //  Private methods
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Initializes this panel.
     */
    // ---------------------------------------------------------------------
    private void jbInit()
    {
      // All editors are created up front so the tallest one is known. Fixing the preferred height
      // to it keeps the dialog size steady when switching between kf types. This runs from the
      // constructor of the inner class and relies on the dialog's xmlDocument having already been
      // assigned.
      int maxHeight = createDataPanels(xmlDocument.getDecimalFormat(),
                                       xmlDocument.getIntegerFormat());

        // At this point no children have been added, so only the height is overridden and the
        // width stays as computed.
        Dimension dim = getPreferredSize();
        dim.height = maxHeight;
        setPreferredSize(dim);

        // The layout must be a BorderLayout before setPanel adds the panel at BorderLayout.NORTH.
        setLayout(new BorderLayout());
        // Shows the blank panel and sets curPanelKey to the empty string, so later setPanel calls
        // always have a panel to remove.
        setPanel(null);
    }

    // ---------------------------------------------------------------------
    /**
     *  Creates the data panels.
     *
     *  @return  max panel height of all data panels
     */
    // ---------------------------------------------------------------------
    private int createDataPanels(NumberFormat decFormat, NumberFormat intFormat)
    {
      // The keys must equal the strings returned by KfElement.getKfType and tested in
      // getKfTypeName. A new kf type needs an entry here, in getKfTypeName and in the
      // addNewKfObject options.
      dataPanels = new HashMap<String, JPanel>();
      dataPanels.put("", new JPanel());
      dataPanels.put("BOARD_LAYER",            new BlDataPanel(decFormat));
      dataPanels.put("SHEET",                  new SheetDataPanel(decFormat));
      dataPanels.put("PEG_CONNECTION",         new PegDataPanel(decFormat));
      dataPanels.put("PEG_CONNECTION_COMPACT", new PegCompactDataPanel(decFormat));
      dataPanels.put("PLANNING",               new PlDataPanel(decFormat, intFormat));
      dataPanels.put("GRINDING",               new GrDataPanel(decFormat, intFormat));
      dataPanels.put("ROUGHING",               new RgDataPanel(decFormat, intFormat));

      // Takes the largest preferred height over all editors; for example, heights 10, 120 and 180
      // give 180.
      int height = 0;
      for (JPanel panel : dataPanels.values())
      {
        height = Math.max(height, panel.getPreferredSize().height);
      }
      return height;
    }
  }

  //==========================================================================
  //  CLASS KfViewLabel
  //==========================================================================

  /**
   *  Presentation element for a kf element.
   */
  private class KfViewLabel
  {
    // =====================================================================
    //  Fields
    // =====================================================================

    private KfDataElement kfAnnotation;
    /**
     * The type name is resolved once per label. The annotation is read again on each toString
     * call, so annotation edits show after a repaint without a rebuild.
     */
    private String        typeName;

    // =====================================================================
    //  Constructors
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Creates a view label for the kf element.
     */
    // ---------------------------------------------------------------------
    public KfViewLabel(KfElement kfElement)
    {
      // Keeps the annotation data element itself rather than its text, so toString always sees the
      // current value.
      kfAnnotation = kfElement.createDataElement("KF_ANNOTATION");
      typeName = buildTypeName(kfElement);
    }

    // =====================================================================
    //  Private methods
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Build the name (presentation) of the kf type element.
     *
     *  @param  kfElement  kf element to build the name for
     *  @return  name of the kf type
     */
    // ---------------------------------------------------------------------
    private String buildTypeName(KfElement kfElement)
    {
      // getKfTypeName already maps unknown types to the no-type label. This check also covers a
      // null or empty localized string for a known type.
      String kfTypeName = getKfTypeName(kfElement.getKfType());
      if (kfTypeName == null || kfTypeName.length() < 1)
      {
        kfTypeName = Babelfish.getString("Labels.NoType");
      }
      return kfTypeName;
    }

    // =====================================================================
    //  Public methods
    // =====================================================================

    // ---------------------------------------------------------------------
    /**
     *  Gets the presentation text of the kf element: the type name,
     *  followed by the annotation if there is one.
     *
     *  @return  The presentation text
     */
    // ---------------------------------------------------------------------
    @Override
    public String toString()
    {
      // For example, a type name of "Grinding" with annotation "left" gives "Grinding - left".
      // With a null or empty annotation it gives just "Grinding".
      StringBuilder elementString = new StringBuilder(typeName);

      String elementName = kfAnnotation.getValue();
      if (elementName != null && elementName.length() > 0)
      {
        elementString.append(" - ");
        elementString.append(elementName);
      }
      return elementString.toString();
    }
  }

  // =====================================================================
  //  Constructors
  // =====================================================================

  // ---------------------------------------------------------------------
  /**
   *  Create a board panel dialog.
   */
  // ---------------------------------------------------------------------
  public BoardPanelDialog(JFrame owner, String title, OptionsBoardPanelDocument xmlDocument, int bpIndex)
  {
    // The third argument makes the dialog modal, blocking input to the owner frame while it is
    // shown.
    super(owner, title, true);

    this.xmlDocument = xmlDocument;
    this.bpIndex     = bpIndex;

    // Cleared here and then only set to true by the name field listener built in
    // createBpDataPanel.
    this.bpNameChanged = false;

    // The listener refers to kfList and actions, which exist only after jbInit. It is registered
    // with the document only in init(), after construction has finished.
    dataModelListener = new DataModelAdapter()
    {
       @Override
       public void dataChanged(DataModelEvent e)
       {
         // An annotation edit changes only the label text, so a repaint suffices and the list
         // model is kept as it is.
         if ("KF_ANNOTATION".equals(e.getElementName()))
         {
           kfList.repaint();
         }
       }

       @Override
       public void orderChanged(DataModelEvent e)
       {
         // Only KF_LIST_SORTED events trigger a reload; any other order change leaves the list
         // model as it is.
         if (e.getType() == OptionsBoardPanelDocument.KF_LIST_SORTED)
         {
           // Detaching the selection listener stops setModel and setSelectedValue from swapping
           // and refilling the editor panel during the reload. The panel therefore keeps showing
           // the element being edited.
           kfList.removeListSelectionListener(actions[BoardPanelAction.KF_EDIT]);

           // The selection is read before the model is replaced. reloadKfList(Object) then
           // reselects it in the new model through JList.setSelectedValue, which matches by
           // equals.
           Object selObject = kfList.getSelectedValue();

           reloadKfList(selObject);

           // The listener is reattached only after reselection. initActions is called directly
           // because no selection event reached the actions while detached, and the element's
           // position may have changed.
           kfList.addListSelectionListener(actions[BoardPanelAction.KF_EDIT]);
           initActions();
         }
       }
     };

     //
     //  initialize the dialog
     //
     jbInit();
  }

  // =====================================================================
  //  Public methods
  // =====================================================================

  // ---------------------------------------------------------------------
  /**
   *  Do the last updates on the dialog before it is closed.
   */
  // ---------------------------------------------------------------------
  public void finish()
  {
    //
    //  remove the data model listeners
    //
    xmlDocument.removeDataModelListener(dataModelListener);
  }

  // ---------------------------------------------------------------------
  /**
   *  Initialize the dialog after creation of all the components.
   */
  // ---------------------------------------------------------------------
  public void init()
  {
    //
    //  add the data model listener.
    //
    xmlDocument.addDataModelListener(dataModelListener);

    // Selecting index 0 fires valueChanged, which fills the editor and sets button states. JList
    // ignores an index beyond the model size, so on an empty list no event fires.
    kfList.setSelectedIndex(0);
    // Covers the empty list, where no selection event has updated the button states.
    initActions();
  }

  // ---------------------------------------------------------------------
  /**
   *  Init components of board panel dialog
   */
  // ---------------------------------------------------------------------
  private void jbInit()
  {
    // Must come before the panels are built, because the list and the button panels read entries
    // of the actions array.
    createActions();

    // BorderLayout places parameters on top, the kf list with its editor in the centre and the
    // close button at the bottom.
    Container contentPanel = this.getContentPane();
    contentPanel.add(createBpDataPanel(), BorderLayout.NORTH);
    contentPanel.add(createKfListPanel(), BorderLayout.CENTER);
    contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
  }

  // ---------------------------------------------------------------------
  /**
   *  Creates the actions used by this dialog.
   */
  // ---------------------------------------------------------------------
  @SuppressWarnings("deprecation")
  private void createActions()
  {
    // Seven slots, one per id from KF_NEW (0) to BP_TYPE_CLOSE (6).
    actions = new BoardPanelAction[7];
    actions[BoardPanelAction.KF_NEW]    =
      new BoardPanelAction(BoardPanelAction.KF_NEW,    Babelfish.getString("Commands.New"));
    actions[BoardPanelAction.KF_EDIT]   =
      new BoardPanelAction(BoardPanelAction.KF_EDIT,   Babelfish.getString("Commands.Edit"));
    actions[BoardPanelAction.KF_COPY]   =
      new BoardPanelAction(BoardPanelAction.KF_COPY,   Babelfish.getString("Commands.Copy"));
    actions[BoardPanelAction.KF_DELETE] =
      new BoardPanelAction(BoardPanelAction.KF_DELETE, Babelfish.getString("Commands.Delete"));
    actions[BoardPanelAction.KF_UP]     =
      new BoardPanelAction(BoardPanelAction.KF_UP,     Babelfish.getString("Commands.ElementUp"));
    actions[BoardPanelAction.KF_DOWN]   =
      new BoardPanelAction(BoardPanelAction.KF_DOWN,   Babelfish.getString("Commands.ElementDown"));
    actions[BoardPanelAction.BP_TYPE_CLOSE] =
      new BoardPanelAction(BoardPanelAction.BP_TYPE_CLOSE, Babelfish.getString("Commands.Close"));
  }

  // ---------------------------------------------------------------------
  /**
   *  Enables or disables the actions of the dialog.
   *  This is usually done when a model change has happened.
   */
  // ---------------------------------------------------------------------
  private void initActions()
  {
    // Derives button states from the current list model and selection. For size 3 and selection 0,
    // elementBefore is null, canMoveUp is false and canMoveDown is true. With no selection (index
    // -1), every element is null and all conditional actions are disabled.
    ListModel model = kfList.getModel();

    int size      = model.getSize();
    int curIndex  = kfList.getSelectedIndex();

    KfElement elementBefore =
      curIndex > 0
      ? (KfElement)model.getElementAt(curIndex - 1)
      : null;
    KfElement element =
      curIndex >= 0 && curIndex < size
      ? (KfElement)model.getElementAt(curIndex)
      : null;
    KfElement elementAfter =
      curIndex >= 0 && curIndex < size - 1
      ? (KfElement)model.getElementAt(curIndex + 1)
      : null;

    // Up needs a selection that is not the first row, and down needs one that is not the last. A
    // single-element list allows neither.
    boolean canMoveUp =
         size > 1
      && curIndex > 0
      && curIndex < size;
    boolean canMoveDown =
         size > 1
      && curIndex >= 0
      && curIndex < size - 1;

    // With kf sorting on, the document also decides whether the element may swap with its
    // neighbour. The non-short-circuit &= still calls canMoveKfElement when the bounds check
    // failed, possibly with null arguments, but the result stays false.
    if (OptionsBoardPanel.isKfSorting())
    {
      canMoveUp   &= xmlDocument.canMoveKfElement(element, elementBefore);
      canMoveDown &= xmlDocument.canMoveKfElement(element, elementAfter);
    }
    // New and Close are never disabled here. Edit, copy and delete only need an existing
    // selection.
    actions[BoardPanelAction.KF_EDIT].setEnabled(   size > 0 && curIndex >= 0);
    actions[BoardPanelAction.KF_COPY].setEnabled(   size > 0 && curIndex >= 0);
    actions[BoardPanelAction.KF_DELETE].setEnabled( size > 0 && curIndex >= 0);
    actions[BoardPanelAction.KF_UP].setEnabled(     canMoveUp);
    actions[BoardPanelAction.KF_DOWN].setEnabled(   canMoveDown);
  }

  // ---------------------------------------------------------------------
  /**
   *  Create a panel that contains the kf list in a scroll pane,
   *  a button panel with controls to edit the kf list and the
   *  data panel of the selected kf element.
   *
   *  @return  panel with kf list and data panels
   */
  // ---------------------------------------------------------------------
  private JPanel createKfListPanel()
  {
    JPanel kfListPanel = new JPanel();
    kfListPanel.setBorder(BorderFactory.createTitledBorder(
                            Babelfish.getString("Titles.BpOperations")));
    // The vertical gap of 3 separates the list, the editor area and the buttons.
    kfListPanel.setLayout(new BorderLayout(0, 3));

    // The model is built from the document's current kf elements for this board panel.
    kfList = new JList<>(createKfListModel(xmlDocument.getKfList(bpIndex)));
    // Single selection matches the index-based document calls, which each act on one selected
    // element.
    kfList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    if (OptionsBoardPanel.isKfColorsOn())
    {
      // Without the colour option, the default renderer is kept.
      kfList.setCellRenderer(new OptionsBoardListCellRenderer());
    }

    // The same KF_EDIT instance is detached and reattached by the orderChanged handler, so it must
    // be the one registered here.
    kfList.addListSelectionListener(actions[BoardPanelAction.KF_EDIT]);

    JScrollPane bpScrollPane = new JScrollPane();
    // Adding to the viewport makes the list the scrolled view.
    bpScrollPane.getViewport().add(kfList);

    JPanel listPanel = new JPanel();
    listPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 4, 4));
    listPanel.setLayout(new BorderLayout());

    listPanel.add(bpScrollPane, BorderLayout.CENTER);

    // The list takes the CENTER slot, so it absorbs extra width and height.
    kfListPanel.add(listPanel, BorderLayout.CENTER);

    JPanel editButtonPanel = new JPanel();
    editButtonPanel.setLayout(new GridBagLayout());

    JButton newButton = new JButton(actions[BoardPanelAction.KF_NEW]);
    editButtonPanel.add(newButton,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTH,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 2, 2, 2), 0, 0));

    JButton copyButton = new JButton(actions[BoardPanelAction.KF_COPY]);
    editButtonPanel.add(copyButton,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTH,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 2, 2, 2), 0, 0));

    JButton delButton = new JButton(actions[BoardPanelAction.KF_DELETE]);
    editButtonPanel.add(delButton,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTH,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 2, 2, 2), 0, 0));

    JPanel moveButtonPanel = new JPanel();
    moveButtonPanel.setLayout(new GridBagLayout());

    JButton upButton = new JButton(actions[BoardPanelAction.KF_UP]);
    moveButtonPanel.add(upButton,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 2, 2, 2), 0, 0));

    JButton downButton = new JButton(actions[BoardPanelAction.KF_DOWN]);
    moveButtonPanel.add(downButton,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 2, 2, 2), 0, 0));

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(editButtonPanel, BorderLayout.NORTH);
    buttonPanel.add(moveButtonPanel, BorderLayout.SOUTH);
  
    // The button column goes EAST, beside the list.
    kfListPanel.add(buttonPanel, BorderLayout.EAST);

    //
    //  make dialog a bit higher
    //
    Dimension dim = buttonPanel.getPreferredSize();
    // BorderLayout takes the row height from the tallest of centre and east, so 50 extra pixels on
    // the button column also lengthen the list area.
    dim.height += 50;
    buttonPanel.setPreferredSize(dim);
    
    //
    //  Creates the panel for Data CtrlsPanel (KfData CtrlsPanel)
    //  
    //
    KfDataPanel kfDataPanel = new KfDataPanel();
    // The separator goes NORTH and the editor container goes SOUTH, with a gap of 2 between them.
    kfDataPanel.setLayout(new BorderLayout(0, 2));

    kfDataPanel.add(new JSeparator(), BorderLayout.NORTH);

    kfDataCtrlsPanel = new KfDataCtrlsPanel();
    // This registration is what makes the outer panel validate each time setPanel adds an editor.
    kfDataCtrlsPanel.addContainerListener(kfDataPanel);
    
    kfDataPanel.add(kfDataCtrlsPanel, BorderLayout.SOUTH);
  
    // The editor area goes below the list and buttons, inside the same titled border.
    kfListPanel.add(kfDataPanel, BorderLayout.SOUTH);
    
    Dimension prefSize = kfListPanel.getPreferredSize();
    // Only the width is replaced, by getIntProperty for ElementWindowWidth with the computed width
    // as its second argument. The height stays as computed.
    kfListPanel.setPreferredSize(
                  new Dimension(OptionsBoardPanel.getIntProperty(
                                  "ElementWindowWidth",
                                  prefSize.width),
                                prefSize.height));

    return kfListPanel;
  }

  // ---------------------------------------------------------------------
  /**
   *  Sets the position of this dialog relative
   *  to the owner dialog.
   */
  // ---------------------------------------------------------------------
  void setPosition()
  {
    // Places the dialog near the owner's right side: the x offset is 85 percent of the owner
    // width, truncated by integer division. For an owner at x 100 with width 800, xPos is 100 +
    // 680 = 780, and yPos is 25 below the owner's top.
    Rectangle ownerBounds = this.getOwner().getBounds();

    int xPos = ownerBounds.x + (ownerBounds.width  * 85) / 100;
    int yPos = ownerBounds.y + 25;

    this.setLocation(xPos, yPos);
  }

  // ---------------------------------------------------------------------
  /**
   *  Create the panel that contains controllers for board panel data.
   *
   *  @return  data panel for board panel data.
   */
  // ---------------------------------------------------------------------
  @SuppressWarnings("deprecation")
  private JPanel createBpDataPanel()
  {
    JPanel bpDataPanel = new JPanel();

    bpDataPanel.setBorder(BorderFactory.createTitledBorder(
                             Babelfish.getString("Titles.BpElementData")));

    bpDataPanel.setLayout(new GridBagLayout());

    // Each parameter is fetched by its element name for this board panel and handed to a matching
    // XmlDataPanel input helper below.
    Element bpName      = xmlDocument.getBpParameter(bpIndex, "BP_NAME");
    Element bpGroup     = xmlDocument.getBpParameter(bpIndex, "BP_GROUP");

    Element bpReferenceSide = xmlDocument.getBpParameter(bpIndex,
                                                         "BP_REFERENCE_SIDE");
    Element bpQuality   = xmlDocument.getBpParameter(bpIndex, "BP_QUALITY");

    Element bpHasOffset = xmlDocument.getBpParameter(bpIndex,
                                                     "BP_USE_DEFAULT_OFFSET");
    Element bpOffset    = xmlDocument.getBpParameter(bpIndex, "BP_OFFSET");

    // Marks the board panel name as changed. It is attached only to the name field and only for
    // its "value" property.
    PropertyChangeListener bpNameListener =
      new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          Object src = evt.getSource();

          if (src instanceof FormattedTextField)
          {
            FormattedTextField textField = (FormattedTextField)src;

            // The name check ties the flag to the field named BP_NAME_STRING.
            if (textField.getName().equals(BP_NAME_STRING))
            {
              bpNameChanged = true;
            }
          }
        }
      };

    //
    //  add input components for the data panel
    //
    FormattedTextField bpNameField =
      XmlDataPanel.addTextInputField(bpDataPanel,
                        bpName,
                        Babelfish.getString("Labels.Name"), 0);
    // The name must be set before any value change, because the listener identifies the field by
    // it.
    bpNameField.setName(BP_NAME_STRING);
    bpNameField.addPropertyChangeListener("value", bpNameListener);

    XmlDataPanel.addTextInputField(bpDataPanel,
                     bpGroup,
                     Babelfish.getString("Labels.Group"), 1);

    XmlDataPanel.addChooserInputCtrl(bpDataPanel,
                        bpReferenceSide,
                        OptionsBoardPanelDocument.getRsStrings(),
                        Babelfish.getString("Labels.ReferenceSide"), 2);

    XmlDataPanel.addChooserInputCtrl(bpDataPanel,
                        bpQuality,
                        OptionsBoardPanelGUI.getQualityController(),
                        Babelfish.getString("Labels.Quality"), 3);

    XmlDataPanel.addChooserInputCtrl(bpDataPanel,
                        bpHasOffset,
                        OptionsBoardPanelGUI.getUseDefaultOffsetController(),
                        Babelfish.getString("Labels.BoardUseDefaultOffset"), 4);

    XmlDataPanel.addDoubleInputField(bpDataPanel,
                        bpOffset,
                        xmlDocument.getDecimalFormat(),
                        Babelfish.getString("Labels.Offset"), 5);

    // Uses the same width override as the kf list panel, so the parameter and list sections share
    // one width.
    Dimension prefSize = bpDataPanel.getPreferredSize();
    bpDataPanel.setPreferredSize(
                  new Dimension(OptionsBoardPanel.getIntProperty(
                                  "ElementWindowWidth",
                                  prefSize.width),
                                prefSize.height));

    return bpDataPanel;
  }

 // ---------------------------------------------------------------------
  /**
   *  Edit the settings for the selected kf object.
   *  The data panel of the kf type is shown and filled with
   *  the kf data of the selected object.
   */
  // ---------------------------------------------------------------------
  private void editKfData()
  {
    // A null selection shows the blank panel; otherwise the editor for the element's type is shown
    // and filled.
    kfDataCtrlsPanel.setPanel((KfElement)kfList.getSelectedValue());
  }

  // ---------------------------------------------------------------------
  /**
   *  Copy the selected kf data object and add the copy to the
   *  document underneath the copied object.
   */
  // ---------------------------------------------------------------------
  private void copyKfData()
  {
    int newIndex = -1;
    int curIndex = kfList.getSelectedIndex();

    // Nothing is selected, so there is nothing to copy.
    if (curIndex < 0)
    {
      return;
    }

    //
    //  copy the selected kf object and insert the copy
    //  underneath the selected object
    //
    newIndex = xmlDocument.copyKfObject(bpIndex, curIndex);

    if (newIndex >= 0)
    {
      // Selecting the new index fires the selection listener, which shows the copy's editor and
      // updates the buttons.
      reloadKfList(newIndex);
    }
    else
    {
      String errorMsg = Babelfish.getString("ErrorMsgs.CopyType");

      // With a null parent the error box is not tied to this dialog, unlike the type chooser in
      // addNewKfObject.
      JOptionPane.showMessageDialog(null,
                                    errorMsg,
                                    Babelfish.getString("Titles.NewType"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  // ---------------------------------------------------------------------
  /**
   *  Delete the operation that is selected in the list.
   */
  // ---------------------------------------------------------------------
  private void deleteKfObject()
  {
    int curIndex = kfList.getSelectedIndex();

    if (curIndex < 0)
    {
      return;
    }

    // A non-null return from the document signals a successful delete.
    if (xmlDocument.deleteKfObject(bpIndex, curIndex) != null)
    {
      // The list is read after the delete, so its length reflects the removal.
      NodeList kfElements = xmlDocument.getKfList(bpIndex);
      // Clamps the selection to the new last element. For example, deleting index 2 of 3 leaves 2
      // elements, so curIndex drops to 1. Deleting the only element leaves curIndex at -1.
      while (curIndex >= kfElements.getLength())
      {
        curIndex--;
      }
      reloadKfList(curIndex);
    }
    else
    {
      String errorMsg = Babelfish.getString("ErrorMsgs.DeleteOperation");

      JOptionPane.showMessageDialog(null,
                                    errorMsg,
                                    Babelfish.getString("Titles.DeleteOperation"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  // ---------------------------------------------------------------------
  /**
   *  Add a new kf type element to the kf list and to the document.
   */
  // ---------------------------------------------------------------------
  private void addNewKfObject()
  {
    int newIndex = -1;

    // The option order must match the if chain below, which maps each localized label to its
    // document add method.
    String[] options = {
      Babelfish.getString("Labels.BoardLayer"),
      Babelfish.getString("Labels.Sheet"),
      Babelfish.getString("Labels.PegConnection"),
      Babelfish.getString("Labels.PegConnectionCompact"),
      Babelfish.getString("Labels.Planning"),
      Babelfish.getString("Labels.Grinding"),
      Babelfish.getString("Labels.Roughing")};

    // The dialog returns null when cancelled, in which case nothing is added and no error is
    // shown.
    Object result =
      JOptionPane.showInputDialog(
        this,
        Babelfish.getString("Messages.ChooseOperation"),
        Babelfish.getString("Titles.NewOperation"),
        JOptionPane.INFORMATION_MESSAGE,
        null, //no custom icon
        options, //selection values
        options[0]); //initial selection
        
    if (result != null && (result instanceof String))
    {
      // Labels are compared with equals, so the first matching branch wins. newIndex stays -1 if
      // no branch matches, which leads to the error message.
      if (result.equals(options[0]))
      {
        newIndex = xmlDocument.addNewBoardLayer(bpIndex);
      }
      else if (result.equals(options[1]))
      {
        newIndex = xmlDocument.addNewSheet(bpIndex);
      }
      else if (result.equals(options[2]))
      {
        newIndex = xmlDocument.addNewPegConnection(bpIndex);
      }
      else if (result.equals(options[3]))
      {
        newIndex = xmlDocument.addNewPegConnectionCompact(bpIndex);
      }
      else if (result.equals(options[4]))
      {
        newIndex = xmlDocument.addNewPlanning(bpIndex);
      }
      else if (result.equals(options[5]))
      {
        newIndex = xmlDocument.addNewGrinding(bpIndex);
      }
      else if (result.equals(options[6]))
      {
        newIndex = xmlDocument.addNewRoughing(bpIndex);
      }

      // A negative index from the document means the insert failed.
      if (newIndex >= 0)
      {
        reloadKfList(newIndex);
      }
      else
      {
        String errorMsg = Babelfish.getString("ErrorMsgs.InsertType");

        JOptionPane.showMessageDialog(null,
                                      errorMsg,
                                      Babelfish.getString("Titles.NewType"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  // ---------------------------------------------------------------------
  /**
   *  Move the selected operation one element down in the list. If the
   *  last operation is selected no move is performed.
   */
  // ---------------------------------------------------------------------
  private void moveKfDown()
  {
    int selIndex           = kfList.getSelectedIndex();
    NodeList kfElements   = xmlDocument.getKfList(bpIndex);
    // The bounds come from the document's kf list rather than the JList model.
    int size               = kfElements.getLength();

    // Returns when nothing is selected or the last element is selected; for example, size 4 with
    // selIndex 3 returns.
    if (selIndex < 0 || selIndex >= size - 1)
    {
      return;
    }

    // An offset of 1 moves the element one place towards the end.
    if (xmlDocument.moveKfElement(bpIndex, selIndex, 1))
    {
      // The element is read before setModel, because replacing the model clears the selection.
      KfElement selElement = (KfElement)kfList.getSelectedValue();

      // Clearing and then reselecting fires the selection listener twice. The editor briefly
      // switches to the blank panel, then refills for the moved element, and initActions runs for
      // its new position.
      kfList.setModel(createKfListModel(kfElements));
      kfList.setSelectedValue(selElement, true);
    }
    else
    {
      String errorMsg = Babelfish.getString("ErrorMsgs.MoveOperation");

      JOptionPane.showMessageDialog(null,
                                    errorMsg,
                                    Babelfish.getString("Titles.MoveOperation"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  // ---------------------------------------------------------------------
  /**
   *  Move the selected operation one element up in the list. If the
   *  first operation is selected no move is performed.
   */
  // ---------------------------------------------------------------------
  private void moveKfUp()
  {
    int selIndex           = kfList.getSelectedIndex();
    NodeList kfElements   = xmlDocument.getKfList(bpIndex);
    // The bounds come from the document's kf list rather than the JList model.
    int size               = kfElements.getLength();

    // Below 1 covers both no selection (-1) and the first row (0), neither of which can move up.
    if (selIndex < 1 || selIndex >= size)
    {
      return;
    }

    // An offset of -1 moves the element one place towards the start.
    if (xmlDocument.moveKfElement(bpIndex, selIndex, -1))
    {
      // The element is read before setModel, because replacing the model clears the selection.
      KfElement selElement = (KfElement)kfList.getSelectedValue();

      // As in moveKfDown, the model swap and reselection fire two selection events, which end with
      // the moved element's editor and refreshed buttons.
      kfList.setModel(createKfListModel(kfElements));
      kfList.setSelectedValue(selElement, true);
    }
    else
    {
      String errorMsg = Babelfish.getString("ErrorMsgs.MoveOperation");

      JOptionPane.showMessageDialog(null,
                                    errorMsg,
                                    Babelfish.getString("Titles.MoveOperation"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  // ---------------------------------------------------------------------
  /**
   *  Reload the whole list model everytime an insert, delete, move or
   *  copy has been performed on the kf list in the document.
   *
   *  @param  selIndex  index to be selected
   */
  // ---------------------------------------------------------------------
  private void reloadKfList(int selIndex)
  {
    // An int argument resolves to this overload; an Object argument, such as a boxed Integer,
    // would go to reloadKfList(Object) instead. The selection fires the listener, which refreshes
    // the editor and the buttons.
    kfList.setModel(createKfListModel(xmlDocument.getKfList(bpIndex)));
    kfList.setSelectedIndex(selIndex);
    // Scrolls so that a new or copied element at the end of a long list is visible.
    kfList.ensureIndexIsVisible(selIndex);
  }

  // ---------------------------------------------------------------------
  /**
   *  Reload the whole list model everytime an insert, delete, move or
   *  copy has been performed on the kf list in the document.
   *
   *  @param  selObject  object to be selected
   */
  // ---------------------------------------------------------------------
  private void reloadKfList(Object selObject)
  {
    // The second argument makes setSelectedValue also scroll to the matched entry.
    kfList.setModel(createKfListModel(xmlDocument.getKfList(bpIndex)));
    kfList.setSelectedValue(selObject, true);
  }

  // ---------------------------------------------------------------------
  /**
   *  Closes the board panel dialog window.
   */
  // ---------------------------------------------------------------------
  private void closeBoardPanelDialog()
  {
    // Disposing does not remove the document listener; only finish() does that.
    this.dispose();
  }

  // ---------------------------------------------------------------------
  /**
   *  Create button panel for board panel dialog.
   */
  // ---------------------------------------------------------------------
  private JPanel createButtonPanel()
  {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6 ,6));

    JButton closeButton = new JButton(actions[BoardPanelAction.BP_TYPE_CLOSE]);

    // The glue takes up the free width, pushing the Close button to the right edge.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(closeButton);

    return buttonPanel;
  }

  // ---------------------------------------------------------------------
  /**
   *  Get the name of the kf type.
   *  The names are taken from the properties file.
   *
   *  @param  kfType  kf type
   *  @return  name if the type or 'no type'
   */
  // ---------------------------------------------------------------------
  private String getKfTypeName(String kfType)
  {
    // kfType must not be null, because equals is called on it. The strings tested here match the
    // keys used in createDataPanels.
    if (kfType.equals("BOARD_LAYER"))
    {
      return Babelfish.getString("Labels.BoardLayer");
    }
    else if (kfType.equals("SHEET"))
    {
      return Babelfish.getString("Labels.Sheet");
    }
    else if (kfType.equals("PEG_CONNECTION"))
    {
      return Babelfish.getString("Labels.PegConnection");
    }
    else if (kfType.equals("PEG_CONNECTION_COMPACT"))
    {
      return Babelfish.getString("Labels.PegConnectionCompact");
    }
    else if (kfType.equals("PLANNING"))
    {
      return Babelfish.getString("Labels.Planning");
    }
    else if (kfType.equals("GRINDING"))
    {
      return Babelfish.getString("Labels.Grinding");
    }
    else if (kfType.equals("ROUGHING"))
    {
      return Babelfish.getString("Labels.Roughing");
    }
    else
    {
      return Babelfish.getString("Labels.NoType");
    }
  }

  // ---------------------------------------------------------------------
  /**
   *  Creates a list model for the kf list.
   *
   *  @param  nodes  node list of kf elements
   *  @return  list model for kf list
   */
  // ---------------------------------------------------------------------
  private ListModel createKfListModel(NodeList nodes)
  {
    Node node;
    DefaultListModel dlm = new DefaultListModel();

    // Each rebuild creates fresh KfElement wrappers, so objects from an earlier model are not the
    // instances in the new one.
    for (int i = 0, count = nodes.getLength(); i < count; i++)
    {
      node = nodes.item(i);
      // Nodes that are not elements, such as text or comment nodes, are skipped and get no list
      // entry.
      if (node instanceof Element)
      {
        KfElement kfElement = xmlDocument.createKfElement((Element)node, bpIndex);
        // Attaches the display label, which combines the type name with the current annotation.
        kfElement.setViewLabel(new KfViewLabel(kfElement));
        dlm.addElement(kfElement);
      }
    }
    return dlm;
  }
}
