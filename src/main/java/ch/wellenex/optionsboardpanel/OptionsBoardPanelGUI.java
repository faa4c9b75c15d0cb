package ch.wellenex.optionsboardpanel;

import ch.wellenex.OptionsBoardPanel;
import ch.wellenex.util.Babelfish;
import ch.wellenex.xml.StringIdController;
import ch.wellenex.xml.XmlDataPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * The main application window for the editing of options for the board panel
 * software. It shows the board related global parameters (board layer, peg
 * connection, planning and grinding) at the upper part of the main window and
 * the list of all available element types below. The content of each element
 * type can be edited in a sub-window, that is opened if one double-clicks a
 * particular entry in the list or if the "Edit"-, "New"- or "Copy"-button is
 * pushed (in the latter cases a new element type is added to the list first).
 * The bottom of the window contains the "Save"- and "Cancel"-button only. The
 * "Save"-button stores the changes in the xml-file and also closes the
 * application (in case of error there will be the corresponding error
 * message). The "Cancel"-button closes the application without saving.
 * </p>
 */
public class OptionsBoardPanelGUI extends JFrame {
	/** Make the compiler happy. */
	private static final long serialVersionUID = 321420991097698658L;

	/** Resource key for the title. */
	private String titleResourceKey;

	/** The xml document to work with. */
	private OptionsBoardPanelDocument xmlDocument;

	/** The main panel. */
	private JPanel mainPanel;

	/** The list of board panel types. */
	private JList<ElementNode>bpList;

	/** Available actions for the main dialog. */
	private OptionsBoardPanelAction[] actions;

	/** Format for display the quality entry - mapping Dom-value -> displayable name. */
	private static StringIdController qualityController;

	/** Format for display the side entry - mapping Dom-value -> displayable name. */
	private static StringIdController sideController;

	/** Format for display the pegRelated entry - mapping Dom-value -> displayable name. */
	private static StringIdController pegRelatedController;

	/** Format for display the useDefaultOffset entry - mapping Dom-value -> displayable name. */
	private static StringIdController useDefaultController;

	// static initializer
	static {
		// Runs once when the class is loaded, with the language active at that moment; a language
		// change creates the controllers again.
		createIdControllers();
	}

	/**
	 * Create the id-controllers for translations between DOM values and corresponding
	 * representation in a language dependent string.
	 */
	static void createIdControllers() {
		String[] qualityNames = {
			Babelfish.getString("Labels.QualityNormalName"),
			Babelfish.getString("Labels.QualityHighName")
		};
		// Each names array pairs by position with the ids returned by the document, so the order
		// of the two labels must match the order of those ids.
		qualityController = new StringIdController(OptionsBoardPanelDocument.getQualityStringIDs(), qualityNames);

		String[] sideNames = {
			Babelfish.getString("Labels.PlanningRefSideName"),
			Babelfish.getString("Labels.PlanningOppositeName")
		};
		sideController = new StringIdController(OptionsBoardPanelDocument.getSideStringIDs(), sideNames);

		String[] pegRelatedNames = {
			Babelfish.getString("Labels.PegConnectionRelatedTrue"),
			Babelfish.getString("Labels.PegConnectionRelatedFalse")
		};
		pegRelatedController = new StringIdController(OptionsBoardPanelDocument.getPegRelatedStringIDs(), pegRelatedNames);

		String[] useDefaultOffsetNames = {
			Babelfish.getString("Labels.BoardUseDefaultOffsetTrue"),
			Babelfish.getString("Labels.BoardUseDefaultOffsetFalse")
		};
		useDefaultController = new StringIdController(OptionsBoardPanelDocument.getUseDefaultOffsetStringIDs(), useDefaultOffsetNames);
	}

	/**
	 * Returns the quality stringId controller. This has the job to translate the
	 * quality of input data either into XML-internal from XML-internal representation
	 * or from one of the displayable strings into representation the format of
	 * XML-input file.
	 *
	 * @return the controller for quality to string and vice versa translations
	 */
	static StringIdController getQualityController() {
		return qualityController;
	}

	/**
	 * Returns the side stringId controller. This has the job to translate the
	 * side of input data either into XML-internal from XML-internal representation
	 * or from one of the displayable strings into representation the format of
	 * XML-input file.
	 *
	 * @return the controller for side to string and vice versa translations
	 */
	static StringIdController getSideController() {
		return sideController;
	}

	/**
	 * Returns the pegRelated stringId controller. This has the job to translate the
	 * pegRelated of input data either into XML-internal from XML-internal representation
	 * or from one of the displayable strings into representation the format of
	 * XML-input file.
	 *
	 * @return the controller for pegRelated to string and vice versa translations
	 */
	static StringIdController getPegRelatedController() {
		return pegRelatedController;
	}

	/**
	 * Returns the useDefaultOffset stringId controller. This has the job to translate the
	 * useDefaultOffset of input data either into XML-internal from XML-internal representation
	 * or from one of the displayable strings into representation the format of
	 * XML-input file.
	 *
	 * @return the controller for useDefaultOffset to string and vice versa translations
	 */
	static StringIdController getUseDefaultOffsetController() {
		return useDefaultController;
	}

	/**
	 * Creates an instance of the main frame and initializes it to show the
	 * data corresponding to the given xml-document.
	 *
	 * @param titleResourceKey the resource key for the window title
	 * @param xmlDocument the xml-document, on which all actions will apply
	 */
	public OptionsBoardPanelGUI(String titleResourceKey, OptionsBoardPanelDocument xmlDocument) {
		super(Babelfish.getString(titleResourceKey));

		this.titleResourceKey = titleResourceKey;

		this.xmlDocument = xmlDocument;

		mainPanel = null;
		// Index 0 selects the first entry when the window first opens. If the list is empty, this
		// index matches no entry.
		jbInit(0);

		// The window position comes from stored properties, with 120, 120 used when they are not
		// set.
		setLocation (
				OptionsBoardPanel.getIntProperty("MainWindowPosX", 120),
				OptionsBoardPanel.getIntProperty("MainWindowPosY", 120)
			);
	}

	private void createActions()
	{
		// Each slot index must equal the matching OptionsBoardPanelAction id constant (0 to 7),
		// because the menu and button code reads actions[id] directly.
		actions = new OptionsBoardPanelAction[8];
		actions[OptionsBoardPanelAction.BP_TYPE_NEW] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_TYPE_NEW,
				Babelfish.getString("Commands.New")
			);
		actions[OptionsBoardPanelAction.BP_TYPE_EDIT] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_TYPE_EDIT,
				Babelfish.getString("Commands.Edit")
			);
		actions[OptionsBoardPanelAction.BP_TYPE_COPY] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_TYPE_COPY,
				Babelfish.getString("Commands.Copy")
			);
		actions[OptionsBoardPanelAction.BP_TYPE_DELETE] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_TYPE_DELETE,
				Babelfish.getString("Commands.Delete")
			);
		actions[OptionsBoardPanelAction.BP_TYPE_UP] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_TYPE_UP,
				Babelfish.getString("Commands.ElementUp")
			);
		actions[OptionsBoardPanelAction.BP_TYPE_DOWN] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_TYPE_DOWN,
				Babelfish.getString("Commands.ElementDown")
			);
		actions[OptionsBoardPanelAction.BP_OPTIONS_SAVE] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_OPTIONS_SAVE,
				Babelfish.getString("Commands.Save")
			);
		actions[OptionsBoardPanelAction.BP_OPTIONS_CANCEL] = new OptionsBoardPanelAction(
				OptionsBoardPanelAction.BP_OPTIONS_CANCEL,
				Babelfish.getString("Commands.Cancel")
			);
	}

	private void initActions(NodeList bpElements, int bpIndex)
	{
		int size = bpElements.getLength();

		// Edit, copy and delete need a selected entry in a list that is not empty.
		actions[OptionsBoardPanelAction.BP_TYPE_EDIT].setEnabled(size > 0 && bpIndex >= 0);
		actions[OptionsBoardPanelAction.BP_TYPE_COPY].setEnabled(size > 0 && bpIndex >= 0);
		actions[OptionsBoardPanelAction.BP_TYPE_DELETE].setEnabled(size > 0 && bpIndex >= 0);

		// Up needs an entry above the selection, so index 0 is left out. Down needs one below it,
		// so the last index (size - 1) is left out. Both need at least two entries.
		actions[OptionsBoardPanelAction.BP_TYPE_UP].setEnabled(size > 1 && bpIndex > 0 && bpIndex < size);
		actions[OptionsBoardPanelAction.BP_TYPE_DOWN].setEnabled(size > 1 && bpIndex >= 0 && bpIndex < size - 1);
	}

	private void initActions()
	{
		NodeList bpTypes = xmlDocument.getBpTypes();
		int curIndex = bpList.getSelectedIndex();
		initActions(bpTypes, curIndex);
	}

	private void jbInit(int selectedIndex) {
		// On a rebuild after a language change, the old panel is removed first; otherwise two
		// panels would be added to the content pane.
		if (mainPanel != null) {
			getContentPane().remove(mainPanel);
		}

		// The actions must exist before the menu bar and panels are built, because those look them
		// up by index. Rebuilding them also renews their language dependent names.
		createActions();
		setJMenuBar(createMenuBar());

		mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(createGlobalParameterPanel(), BorderLayout.NORTH);
		mainPanel.add(createBpTypesPanel(selectedIndex), BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);

		getContentPane().add(mainPanel);

		// Runs last because it reads the selection from bpList, which createBpTypesPanel has only
		// just created.
		initActions();
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		// Standard menu
		JMenu fileMenu = new JMenu(Babelfish.getString("Labels.FileMenu"));
		menuBar.add(fileMenu);

		fileMenu.add(actions[OptionsBoardPanelAction.BP_OPTIONS_SAVE]);

		// Extras menu
		JMenu extrasMenu = new JMenu(Babelfish.getString("Labels.ExtrasMenu"));
		menuBar.add(extrasMenu);

		// Language menu
		JMenu languageMenu = new JMenu(Babelfish.getString("Labels.LangMenu"));
		extrasMenu.add(languageMenu);

		languageMenu.add(new LanguageAction(Babelfish.getString("Labels.LangGerman"), "de"));
		languageMenu.add(new LanguageAction(Babelfish.getString("Labels.LangEnglish"), "en"));
		languageMenu.add(new LanguageAction(Babelfish.getString("Labels.LangFrench"), "fr"));

		return menuBar;
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		// Create buttons
		JButton saveButton = new JButton(actions[OptionsBoardPanelAction.BP_OPTIONS_SAVE]);
		JButton cancelButton = new JButton(actions[OptionsBoardPanelAction.BP_OPTIONS_CANCEL]);

		// Arrangement of the buttons
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(saveButton);
		buttonPanel.add(Box.createRigidArea(new Dimension (10, 0)));
		buttonPanel.add(cancelButton);

		return buttonPanel;
	}

	private JPanel createBpTypesPanel(int selectedIndex) {
		JPanel bpTypesPanel = new JPanel();
		bpTypesPanel.setBorder(BorderFactory.createTitledBorder(Babelfish.getString("Titles.ElementTypes")));
		bpTypesPanel.setLayout(new BorderLayout());

		// Create element type list
		ListModel<ElementNode> model = createBpListModel(xmlDocument.getBpTypes(), "BP_NAME");
		bpList = new JList<ElementNode>(model);

		bpList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The edit action listens to the mouse so that a double click on an entry opens the editor
		// in the same way as the "Edit" button.
		bpList.addMouseListener(actions[OptionsBoardPanelAction.BP_TYPE_EDIT]);
		bpList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waits until the selection is settled before updating the enabled state, so a
				// drag over the list does not trigger a refresh on every step.
				if (!e.getValueIsAdjusting()) {
					initActions();
				}
			}
		});
		// An index of -1 leaves the list with no selection, so every action that needs a selection
		// starts out disabled.
		bpList.setSelectedIndex(selectedIndex);

		JScrollPane bpScrollPane = new JScrollPane();
		bpScrollPane.getViewport().add(bpList);

		JPanel listPanel = new JPanel();
		listPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 4, 4));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(bpScrollPane, BorderLayout.CENTER);

		bpTypesPanel.add(listPanel, BorderLayout.CENTER);

		// Create and place window buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		bpTypesPanel.add(buttonPanel, BorderLayout.EAST);

		// Buttons NEW, EDIT, COPY and DELETE
		JPanel editButtonPanel = new JPanel();
		editButtonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(editButtonPanel, BorderLayout.NORTH);

		JButton newButton = new JButton(actions[OptionsBoardPanelAction.BP_TYPE_NEW]);
		editButtonPanel.add (
				newButton,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)
			);
		JButton editButton = new JButton(actions[OptionsBoardPanelAction.BP_TYPE_EDIT]);
		editButtonPanel.add (
				editButton,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)
			);
		JButton copyButton = new JButton(actions[OptionsBoardPanelAction.BP_TYPE_COPY]);
		editButtonPanel.add (
				copyButton,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)
			);
		JButton delButton = new JButton(actions[OptionsBoardPanelAction.BP_TYPE_DELETE]);
		editButtonPanel.add (
				delButton,
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)
			);

		// Buttons UP and DOWN
		JPanel moveButtonPanel = new JPanel();
		moveButtonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(moveButtonPanel, BorderLayout.SOUTH);

		JButton upButton = new JButton(actions[OptionsBoardPanelAction.BP_TYPE_UP]);
		moveButtonPanel.add (
				upButton,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)
			);
		JButton downButton = new JButton(actions[OptionsBoardPanelAction.BP_TYPE_DOWN]);
		moveButtonPanel.add (
				downButton,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)
			);

		// Format the panel
		Dimension dim = buttonPanel.getPreferredSize();
		// Adds 50 pixels of height so there is visible space between the edit buttons at the top
		// and the move buttons at the bottom.
		dim.height += 50;
		buttonPanel.setPreferredSize(dim);

		Dimension prefSize = bpTypesPanel.getPreferredSize();
		// The width comes from the stored "MainWindowWidth" property, and the computed preferred
		// width is used when that property is not set. The height always stays the computed one.
		bpTypesPanel.setPreferredSize(
				new Dimension(
						OptionsBoardPanel.getIntProperty("MainWindowWidth", prefSize.width),
						prefSize.height
					));
		return bpTypesPanel;
	}

	private JPanel createPlanningPanel()
	{
		JPanel planningPanel = new JPanel();
		planningPanel.setBorder(BorderFactory.createTitledBorder(Babelfish.getString("Titles.Planning")));
		planningPanel.setLayout(new GridBagLayout());

		NumberFormat decFormat = xmlDocument.getDecimalFormat();

		Element planningOffset = xmlDocument.getGlobalParameter("PLANNING_OFFSET");
		Element planningHoleOffset = xmlDocument.getGlobalParameter("PLANNING_HOLE_OFFSET");
		Element planningMinHole = xmlDocument.getGlobalParameter("PLANNING_MIN_HOLE_SIZE");
		Element planningOverlap = xmlDocument.getGlobalParameter("PLANNING_OVERLAP");

		XmlDataPanel.addDoubleInputField (
				planningPanel, planningOffset, decFormat,
				Babelfish.getString("Labels.OffsetElementEdge"), 0
			);
		XmlDataPanel.addDoubleInputField (
				planningPanel, planningHoleOffset, decFormat,
				Babelfish.getString("Labels.OffsetHole"), 1
			);
		XmlDataPanel.addDoubleInputField (
				planningPanel, planningMinHole, decFormat,
				Babelfish.getString("Labels.MinHoleSize"), 2
			);
		XmlDataPanel.addDoubleInputField (
				planningPanel, planningOverlap, decFormat,
				Babelfish.getString("Labels.Overlap"), 3
			);

		return planningPanel;
	}

	private JPanel createGrindingPanel()
	{
		JPanel grindingPanel = new JPanel();
		grindingPanel.setBorder(BorderFactory.createTitledBorder(Babelfish.getString("Titles.Grinding")));
		grindingPanel.setLayout(new GridBagLayout());

		NumberFormat decFormat = xmlDocument.getDecimalFormat();

		Element grindingOffset = xmlDocument.getGlobalParameter("GRINDING_OFFSET");
		Element grindingOverlap = xmlDocument.getGlobalParameter("GRINDING_OVERLAP");

		XmlDataPanel.addDoubleInputField (
				grindingPanel, grindingOffset, decFormat,
				Babelfish.getString("Labels.OffsetElementEdge"), 0
			);
		XmlDataPanel.addDoubleInputField (
				grindingPanel, grindingOverlap, decFormat,
				Babelfish.getString("Labels.Overlap"), 1
			);

		return grindingPanel;
	}

	private JPanel createPegPanel()
	{
		JPanel pegPanel = new JPanel();
		pegPanel.setBorder(BorderFactory.createTitledBorder(Babelfish.getString("Titles.PegConnection")));
		pegPanel.setLayout(new GridBagLayout());

		NumberFormat decFormat = xmlDocument.getDecimalFormat();
		NumberFormat intFormat = xmlDocument.getIntegerFormat();

		Element edgeOffset = xmlDocument.getGlobalParameter("PEG_EDGE_OFFSET");
		Element pegFlags = xmlDocument.getGlobalParameter("PEG_FLAGS");
		Element pegEndDistance = xmlDocument.getGlobalParameter("PEG_END_DISTANCE");
		Element pegMoisture = xmlDocument.getGlobalParameter("PEG_MOISTURE");

		XmlDataPanel.addDoubleInputField (
				pegPanel, edgeOffset, decFormat, Babelfish.getString("Labels.EdgeOffset"), 0
			);
		XmlDataPanel.addIntegerInputField (
				pegPanel, pegFlags, intFormat, Babelfish.getString("Labels.PegFlags"), 1
			);
		XmlDataPanel.addDoubleInputField (
				pegPanel, pegEndDistance, decFormat, Babelfish.getString("Labels.EndDistance"), 2
			);
		XmlDataPanel.addIntegerInputField (
				pegPanel, pegMoisture, intFormat, Babelfish.getString("Labels.PegMoisture"), 3
			);

		return pegPanel;
	}

	private JPanel createBoardLayerPanel()
	{
		JPanel boardLayerPanel = new JPanel();
		boardLayerPanel.setBorder(BorderFactory.createTitledBorder(Babelfish.getString("Titles.BoardLayer")));
		boardLayerPanel.setLayout(new GridBagLayout());

		NumberFormat decFormat = xmlDocument.getDecimalFormat();
		NumberFormat intFormat = xmlDocument.getIntegerFormat();

		Element boardOffset = xmlDocument.getGlobalParameter("BOARD_OFFSET");
		Element boardMinHole = xmlDocument.getGlobalParameter("BOARD_MIN_HOLE_SIZE");
		Element boardMode = xmlDocument.getGlobalParameter("BOARD_LAYER_MODE");
		Element boardMaxShifting = xmlDocument.getGlobalParameter("BOARD_MAX_SHIFTING");
		Element boardMaxLengthDiff = xmlDocument.getGlobalParameter("BOARD_MAX_LENGTH_DIFF");

		XmlDataPanel.addDoubleInputField (
				boardLayerPanel, boardOffset, decFormat,
				Babelfish.getString("Labels.Offset"), 0
			);
		XmlDataPanel.addDoubleInputField (
				boardLayerPanel, boardMinHole, decFormat,
				Babelfish.getString("Labels.MinHoleSize"), 1
			);
		XmlDataPanel.addIntegerInputField (
				boardLayerPanel, boardMode, intFormat,
				Babelfish.getString("Labels.BlMode"), 2
			);
		XmlDataPanel.addDoubleInputField (
				boardLayerPanel, boardMaxShifting, decFormat,
				Babelfish.getString("Labels.BoardShifting"), 3
			);
		XmlDataPanel.addDoubleInputField (
				boardLayerPanel, boardMaxLengthDiff, decFormat,
				Babelfish.getString("Labels.BoardLengthMaxDiff"), 4
			);

		return boardLayerPanel;
	}

	private JPanel createGlobalParameterPanel() {
		JPanel globalesPanel = new JPanel();
		globalesPanel.setLayout(new GridBagLayout());

		globalesPanel.add(
				createBoardLayerPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
			);

		globalesPanel.add(
				createPegPanel(),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
			);

		globalesPanel.add(
				createPlanningPanel(),
				new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
			);

		globalesPanel.add(
				createGrindingPanel(),
				new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
			);

		Dimension prefSize = globalesPanel.getPreferredSize();
		// Uses the same width rule as the element type panel, so both panels in the window get the
		// same stored width.
		globalesPanel.setPreferredSize(
				new Dimension(
					OptionsBoardPanel.getIntProperty("MainWindowWidth", prefSize.width),
					prefSize.height
				));
		return globalesPanel;
	}

	/**
	 * Triggered by user. Edit the actually selected board panel data (which might
	 * be none).
	 *
	 * <p>
	 * The correct selection of the board data has to be ensured before calling
	 * this method.
	 * </p>
	 */
	private void editBpData()
	{
		int curIndex = bpList.getSelectedIndex();
		// No selection means there is nothing to edit, so the method returns without opening a
		// dialog.
		if (curIndex < 0) {
			return;
		}

		BoardPanelDialog dlg = new BoardPanelDialog (
				this, Babelfish.getString("Titles.EditElementTypes"), xmlDocument, curIndex
			);

		// Show the dialog and refresh the list if the name has changed
		dlg.pack();
		// pack is called before init and setPosition, so the dialog already has its layout size
		// when it is set up and placed.
		dlg.init();
		dlg.setPosition();
		// The list is repainted only after the dialog has been closed, and only when the name
		// changed, because the list shows each entry by its name.
		dlg.setVisible(true);
		if (dlg.bpNameChanged) {
			bpList.repaint();
		}

		// Called after the name check, once the user has closed the dialog.
		dlg.finish();
	}

	/**
	 * Update the list of board panels and present the element for editing the user.
	 * It is assumed, that the modifications for the element at newIndex already have
	 * been performed.
	 *
	 * @param newIndex the list index of the element to be edited
	 */
	private void editNewBpData(int newIndex)
	{
		// Update the board panel list
		bpList.setModel(createBpListModel(xmlDocument.getBpTypes(), "BP_NAME"));
		bpList.setSelectedIndex(newIndex);
		bpList.ensureIndexIsVisible(newIndex);

		// Edit the new board panel element
		editBpData();
	}

	/**
	 * Triggered by user. Appends a new element type to the document.
	 *
	 * <p>
	 * Opens a board panel edit dialog for this newly created element type.
	 * If the element type cannot be created, the user will receive an error
	 * message.
	 * </p>
	 */
	private void appendNewBpType() {
		int newIndex = xmlDocument.appendNewBpType(Babelfish.getString("Labels.DefaultNewTypeName"));

		// A negative index means the document could not add the element. In that case only an
		// error is shown and the list stays as it was.
		if (newIndex >= 0) {
			editNewBpData(newIndex);
		} else {
			String errorMsg = Babelfish.getString("ErrorMsgs.InsertElementTypes");
			JOptionPane.showMessageDialog (
					null, errorMsg, Babelfish.getString("Titles.NewElementType"), JOptionPane.ERROR_MESSAGE
				);
		}
	}

	/**
	 * Triggered by user. Copy an element type and open the edit dialog for
	 * the copy.
	 *
	 * <p>
	 * If the user has selected no element, the method does nothing. If for any
	 * reason the copying is not possible, the user will receive an error
	 * message.
	 * </p>
	 */
	private void copyBpType()
	{
		int curIndex = bpList.getSelectedIndex();
		if (curIndex < 0) {
			return;
		}

		// A negative result means the copy failed, the same rule as for appending a new element.
		int newIndex = xmlDocument.copyBpType(curIndex);

		if (newIndex >= 0) {
			editNewBpData(newIndex);
		} else {
			String errorMsg = Babelfish.getString("ErrorMsgs.CopyElementTypes");
			JOptionPane.showMessageDialog (
					null, errorMsg, Babelfish.getString("Titles.NewElementType"), JOptionPane.ERROR_MESSAGE
				);
		}
	}

	/**
	 * Triggered by user. Delete the currently selected board panel type.
	 *
	 * <p>
	 * If the user has selected no element, the method does nothing.
	 * </p>
	 */
	private void deleteBpType()
	{
		int curIndex = bpList.getSelectedIndex();
		if (curIndex < 0) {
			return;
		}

		// A null result from deleteBpType means the delete failed, and the list model is kept as
		// it was.
		if (xmlDocument.deleteBpType(curIndex) != null) {
			NodeList bpTypes = xmlDocument.getBpTypes();
			bpList.setModel(createBpListModel(bpTypes, "BP_NAME"));
			while (curIndex >= bpTypes.getLength()) --curIndex;
			bpList.setSelectedIndex(curIndex);
			bpList.ensureIndexIsVisible(curIndex);
		} else {
			String errorMsg = Babelfish.getString("ErrorMsgs.DeleteElementType");
			JOptionPane.showMessageDialog (
					null, errorMsg, Babelfish.getString("Titles.DeleteElementType"), JOptionPane.ERROR_MESSAGE
				);
		}
	}

	/**
	 * Move the board panel type, that is currently selected to a position one
	 * layer down in the list.
	 *
	 * <p>
	 * Without a valid selection the method does nothing.
	 * </p>
	 */
	private void moveBpDown()
	{
		int selIndex = bpList.getSelectedIndex();
		NodeList bpElements = xmlDocument.getBpTypes();
		int size = bpElements.getLength();

		// Returns when there is no selection or when the last entry is selected, since there is
		// nothing below it to swap with.
		if (selIndex < 0 || selIndex >= size - 1) {
			return;
		}

		if (xmlDocument.moveBpType(selIndex, +1)) {
			int newIndex = selIndex + 1;
			// The model is built again from the list taken before the move; this assumes that
			// NodeList reflects the new order of the document.
			bpList.setModel(createBpListModel(bpElements, "BP_NAME"));
			bpList.setSelectedIndex(newIndex);
			bpList.ensureIndexIsVisible(newIndex);
		} else {
			String errorMsg = Babelfish.getString("ErrorMsgs.MoveType");
			JOptionPane.showMessageDialog (
					null, errorMsg, Babelfish.getString("Titles.MoveType"), JOptionPane.ERROR_MESSAGE
				);
		}
	}

	/**
	 * Move the board panel type, that is currently selected to a position one
	 * layer up in the list.
	 *
	 * <p>
	 * Without a valid selection the method does nothing.
	 * </p>
	 */
	private void moveBpUp()
	{
		int selIndex = bpList.getSelectedIndex();
		NodeList bpElements = xmlDocument.getBpTypes();
		int size = bpElements.getLength();

		// Returns when the selection is at index 0 or there is none, since there is nothing above
		// it to swap with.
		if (selIndex < 1 || selIndex >= size) {
			return;
		}

		if (xmlDocument.moveBpType(selIndex, -1)) {
			int newIndex = selIndex - 1;
			bpList.setModel(createBpListModel(bpElements, "BP_NAME"));
			bpList.setSelectedIndex(newIndex);
			bpList.ensureIndexIsVisible(newIndex);
		} else {
			String errorMsg = Babelfish.getString("ErrorMsgs.MoveType");
			JOptionPane.showMessageDialog (
					null, errorMsg, Babelfish.getString("Titles.MoveType"), JOptionPane.ERROR_MESSAGE
				);
		}
	}

	/**
	 * Saves the changes and closes the application. In case of error an error
	 * message will be shown to the user and the application will exit with an
	 * error code.
	 */
	private void saveBpOptions()
	{
		try {
			xmlDocument.save();
		} catch (Exception e) {
			String errorMsg = Babelfish.getString("ErrorMsgs.SaveXmlFile");
			JOptionPane.showMessageDialog (
					null, errorMsg, Babelfish.getString("Titles.SaveOptions"), JOptionPane.ERROR_MESSAGE
				);
			// closeBpOptions always ends the process through System.exit, so the close after this
			// block is reached only when saving did not throw. A failed save exits here with code
			// 244, a good save exits below with code 0.
			closeBpOptions(true, false);
		}

		closeBpOptions(true, true);
	}

	/**
	 * Closes the xml document, saves the properties and exits the application.
	 * In case of an error while saving the properties, an error message will be
	 * shown to the user and the application will exit with an error code.
	 *
	 * @param withSaving does the closing follow a save operation?
	 * @param savingOk only to be checked, if withSaving is set to true: Was the
	 * 	saving operation free of errors?
	 */

	public void closeBpOptions(boolean withSaving, boolean savingOk)
	{
		// Close XML document
		xmlDocument.close();

		// Save properties. Any changes of language should have been recorded
		// previously.
		try {
			OptionsBoardPanel.saveProperties();
		} catch (IOException e) {
			String errorMsg = Babelfish.getString("ErrorMsgs.SaveOptions");
			JOptionPane.showMessageDialog (
					null, errorMsg, Babelfish.getString("Titles.SaveOptions"), JOptionPane.ERROR_MESSAGE
				);
			// The process exits here with code 243 when the properties cannot be written, before
			// the save or cancel exit codes below are reached.
			System.exit(OptionsBoardPanel.EXIT_ERROR_SAVING_CONFIG);
		}

		// Exit application
		if (withSaving) {
			if (savingOk) {
				System.exit(OptionsBoardPanel.EXIT_NORMAL);
			} else {
				System.exit(OptionsBoardPanel.EXIT_ERROR_SAVING_DATA);
			}
		} else {
			// Cancel exits with code 128 and never writes the document; the properties are still
			// saved above.
			System.exit(OptionsBoardPanel.EXIT_NO_SAVING);
		}
	}

	/**
	 * Creates the list data model for the element type list and returns it.
	 * The model is filled with all element nodes of the given list, each named
	 * by the content of the given name element.
	 */
	private ListModel<ElementNode> createBpListModel(NodeList nodes, String nameElement)
	{
		DefaultListModel<ElementNode> model = new DefaultListModel<ElementNode>();
		int count = nodes.getLength();
		for (int i = 0; i < count; ++i) {
			Node node = nodes.item(i);
			// Only Element nodes are added, so text or comment nodes in the list are skipped.
			// Because of this, list indices only match document indices when the node list
			// contains Elements alone.
			if (node instanceof Element) {
				model.addElement(new ElementNode((Element)node, nameElement));
			}
		}
		return model;
	}

	/**
	 * Generic class, that handles the actions for this window. The actions
	 * can be triggered via buttons, menu items or double clicks.
	 */
	private class OptionsBoardPanelAction extends AbstractAction implements MouseListener
	{
		/** Make the compiler happy. */
		private static final long serialVersionUID = -9182681341704481622L;

		/** Action type for creating a new element type - linked with button. */
		public static final int BP_TYPE_NEW = 0;

		/** Action type for editing an element type - linked with button and double mouse click. */
		public static final int BP_TYPE_EDIT = 1;

		/** Action type for creating a new element type based on a copy - linked with button. */
		public static final int BP_TYPE_COPY = 2;

		/** Action type for deleting an element type - linked with button. */
		public static final int BP_TYPE_DELETE = 3;

		/** Action type for moving up an element type - linked with button. */
		public static final int BP_TYPE_UP = 4;

		/** Action type for moving down an element type - linked with button. */
		public static final int BP_TYPE_DOWN = 5;

		/** Action type for save everything - linked with button and menu item. */
		public static final int BP_OPTIONS_SAVE = 6;

		/** Action type for cancel everything - linked with button. */
		public static final int BP_OPTIONS_CANCEL = 7;

		/** Action ID determines the type of action for corresponding button/menu item. */
		private int actionId;

		/**
		 * Creates an action with the given id for the given button/menu item.
		 *
		 * @param actionId the id of the linked button/menu item
		 * @param name the name of the action (label of button/menu item)
		 */
		public OptionsBoardPanelAction(int actionId, String name)
		{
			super(name);
			this.actionId = actionId;
		}

		/**
		 * Process the user interaction, in whatever order or variation it may
		 * have been triggered via ui.
		 */
		private void processEvent()
		{
			switch(actionId) {
			case BP_TYPE_NEW:
				appendNewBpType();
				break;
			case BP_TYPE_EDIT:
				editBpData();
				break;
			case BP_TYPE_COPY:
				copyBpType();
				break;
			case BP_TYPE_DELETE:
				deleteBpType();
				break;
			case BP_TYPE_UP:
				moveBpUp();
				break;
			case BP_TYPE_DOWN:
				moveBpDown();
				break;
			case BP_OPTIONS_SAVE:
				saveBpOptions();
				break;
			case BP_OPTIONS_CANCEL:
				closeBpOptions(false, false);
				break;
			}
		}

		/**
		 * Action performed for buttons and menu items.
		 *
		 * @param e the triggering event
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			processEvent();
		}

		/**
		 * Action performed for double clicks. Handle non-double click is
		 * cheap - we do nothing.
		 *
		 * @param e the triggering event
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a double click opens the editor; single clicks just change the selection
			// through the list itself.
			if (e.getClickCount() == 2) {
				processEvent();
			}
		}

		/**
		 * Unused mouse handler.
		 */
		@Override
		public void mouseEntered(MouseEvent e) {}

		/**
		 * Unused mouse handler.
		 */
		@Override
		public void mouseExited(MouseEvent e) {}

		/**
		 * Unused mouse handler.
		 */
		@Override
		public void mousePressed(MouseEvent e) {}

		/**
		 * Unused mouse handler.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {}
	}

	/**
	 * Generic class, that handles the language changing actions.
	 */
	private class LanguageAction extends AbstractAction
	{
		/** Make the compiler happy. */
		private static final long serialVersionUID = -7758329726601509863L;

		/** The language code for the target language. */
		private String languageCode;

		/** The country code for the target language locale. */
		private String countryCode;

		/**
		 * The language action with given name and language, without country.
		 *
		 * @param actionName the name of the resulting action (label for menu item)
		 * @param languageCode target language
		 */
		public LanguageAction(String actionName, String languageCode)
		{
			super(actionName);

			this.languageCode = languageCode;
			countryCode = null;
		}

		/**
		 * The language action with given name, language and country.
		 *
		 * @param actionName the name of the resulting action (label for menu item)
		 * @param languageCode target language
		 * @param countryCode target country
		 */
		public LanguageAction(String actionName, String languageCode, String countryCode)
		{
			super(actionName);

			this.languageCode = languageCode;
			this.countryCode = countryCode;
		}

		/**
		 * Process the user interaction by changing the language of application.
		 * The change will be done immediately.
		 *
		 * @param e the triggering event
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Change the language
			if (countryCode == null) {
				Babelfish.setLanguage(languageCode);
				// A language chosen without a country removes any country saved earlier, so an old
				// country cannot be loaded again together with the new language.
				OptionsBoardPanel.removeProperty("Country");
			} else {
				Babelfish.setLanguage(languageCode, countryCode);
				OptionsBoardPanel.setProperty("Country", countryCode);
			}
			OptionsBoardPanel.setProperty("Language", languageCode);

			// New window title
			setTitle(Babelfish.getString(titleResourceKey));

			// Choosers take their labels from the id controllers
			createIdControllers();

			// Rebuild the gui
			jbInit(bpList.getSelectedIndex());
			// Needed because jbInit removes and adds the content panel of a frame that is already
			// shown; without it the new panel would not be laid out.
			validate();
		}
	}

	/**
	 * Association between board panel element and its name. The wrapper provides
	 * the token representation for displaying in lists.
	 */
	private class ElementNode {

		/** The data element to be managed. */
		private Element element;

		/** The name of the xml tag carrying the name of the element to be displayed. */
		private String nameElement;

		/**
		 * The list token contains the node, from which further informations can
		 * be queried. The nameElement names the XML-tag, that carries the
		 * token information.
		 *
		 * @param element the element to be managed
		 * @param nameElement the xml tag containing the name (if available)
		 */
		public ElementNode(Element element, String nameElement) {
			this.element = element;
			this.nameElement = nameElement;
		}

		/**
		 * Returns the element of this token.
		 *
		 * @return the element data node for this element node
		 */
		public Element getElement() {
			return element;
		}

		/**
		 * Return the name of this node as queried in the underlying board
		 * panel element, or <code>null</code> if no name is available.
		 */
		private String getElementName()
		{
			NodeList list = element.getElementsByTagName(nameElement);

			if (list.getLength() > 0)
				return list.item(0).getTextContent();
			else
				return null;
		}

		/**
		 * Return a string representation of the object, that can be used
		 * for lists and other display stuff. If the element has no
		 * name or the name is of length 0, a standard name (localized
		 * "no name") is returned.
		 */
		@Override
		public String toString()
		{
			String elementName = getElementName();
			// A missing or empty name is shown as the localized "no name" label, so the list never
			// shows a blank row.
			if (elementName == null || elementName.length() < 1) {
				elementName = Babelfish.getString("Labels.NoName");
			}

			return elementName;
		}

		/**
		 * Check, if two objects are equal. If not compared to token, calls
		 * the inherited method.
		 *
		 * @param obj the object to be compared with
		 * @return <code>true</code> if given object is an ElementNode and the
		 * 		elements of both nodes are the same (references comparison!)
		 * 		or if the objects are equal due to java behavior.
		 * @see Object#equals(Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof ElementNode) {
				// Compares the two DOM nodes by identity, so two different elements with the same
				// name are still not equal. hashCode is not overridden.
				return this.element.isSameNode(((ElementNode)obj).element);
			} else {
				return super.equals(obj);
			}
		}
	}
}
