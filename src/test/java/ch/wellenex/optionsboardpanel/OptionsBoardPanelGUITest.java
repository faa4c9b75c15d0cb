/*
 * Drives the Swing screens end to end on a copy of the example file, building the document and
 * OptionsBoardPanelGUI in the start-up order, and needs a display. Each Swing access runs on the
 * event thread through onEdt, while buttons that open a modal dialog are clicked with invokeLater
 * so the test thread stays free to poll for the dialog window. Components are found by type and
 * position in the container tree and buttons by their text, so reordering or relabelling a screen
 * changes which component a test reaches. The kf sort and colour options are static fields written
 * by reflection before each start and reset to 0 after each test.
 */
package ch.wellenex.optionsboardpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.wellenex.OptionsBoardPanel;
import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.Babelfish;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The screens, on a copy of the example opened as OptionsBoardPanel opens it (needs a display). */
public class OptionsBoardPanelGUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OptionsBoardPanelDocument document;
    private OptionsBoardPanelGUI frame;

    private void start(int kfSortOrder, int kfColorsOn) throws Exception {
        // Both options are written before anything is built, so the document and the windows see
        // the chosen setting from the start.
        OptionsBoardPanelDocumentTest.setKfOption("KF_SORT_ORDER", kfSortOrder);
        OptionsBoardPanelDocumentTest.setKfOption("KF_COLORS_ON", kfColorsOn);
        File file = OptionsBoardPanelDocumentTest.copyExample(folder);
        onEdt(() -> {
            // With an empty language the texts asserted below are the English ones, such as the
            // title "Board Panel Options".
            Babelfish.setBaseName("resources.OptionsBoardPanel");
            Babelfish.setLanguage("", "");
            OptionsBoardPanelGUI.createIdControllers();
            document = new OptionsBoardPanelDocument();
            document.open(file);
            // The sort runs before the frame is made, so with sorting on the frame and its dialogs
            // show the kf lists already in rank order.
            if (OptionsBoardPanel.isKfSorting()) document.sortAllKfElements();
            frame = new OptionsBoardPanelGUI("Titles.Application", document);
            frame.pack();
            frame.setVisible(true);
            return null;
        });
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(() -> {
            // Every window, dialogs included, is disposed, so nothing shown in one test is found
            // by the next one's search of Window.getWindows.
            for (Window window : Window.getWindows()) window.dispose();
            return null;
        });
        OptionsBoardPanelDocumentTest.setKfOption("KF_SORT_ORDER", 0);
        OptionsBoardPanelDocumentTest.setKfOption("KF_COLORS_ON", 0);
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        // FutureTask lets invokeAndWait run a Callable on the event thread; get then returns its
        // result or rethrows its failure wrapped in ExecutionException, which fails the test on
        // the test thread.
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /**
     * Depth-first: a matching container is listed before its own descendants, in component order,
     * which the get(n) positions in the tests depend on.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) found.add(type.cast(component));
            if (component instanceof Container) found.addAll(find((Container) component, type));
        }
        return found;
    }

    private static JButton button(Container container, String text) {
        // Takes the first button with exactly this text; get throws NoSuchElementException when
        // there is none.
        return find(container, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    private static void click(Container container, String text) throws Exception {
        onEdt(() -> {
            button(container, text).doClick();
            return null;
        });
    }

    private static <T extends Window> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
        // Polls every 25 ms, at most 400 times, about 10 seconds, for a shown window of the type
        // that also passes the test.
        for (int i = 0; i < 400; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && test.test(type.cast(window))) {
                    return type.cast(window);
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + type.getSimpleName() + " is shown");
    }

    /** Pushes a button that opens the modal edit dialog and waits for it. */
    private BoardPanelDialog openDialog(String command) throws Exception {
        // invokeLater, not onEdt: the click shows a modal dialog that blocks until it is closed,
        // so waiting for the click to end would hang.
        SwingUtilities.invokeLater(() -> button(frame, command).doClick());
        return waitFor(BoardPanelDialog.class, dialog -> true);
    }

    private static void close(BoardPanelDialog dialog) throws Exception {
        click(dialog, Babelfish.getString("Commands.Close"));
        // The empty task waits until the events queued by the close have run, so the test reads
        // the state after the dialog has returned.
        onEdt(() -> null);
    }

    private static void select(JList<?> list, int index) throws Exception {
        onEdt(() -> {
            list.setSelectedIndex(index);
            return null;
        });
    }

    private static void enter(FormattedTextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            // commitEdit takes the typed text into the field's value as a user edit would, so the
            // change reaches the document; text the formatter rejects throws ParseException and
            // fails the test through onEdt.
            field.commitEdit();
            return null;
        });
    }

    /** Reads a field on the event thread, where focus changes may set its text anew. */
    private static String text(FormattedTextField field) throws Exception {
        return onEdt(field::getText);
    }

    /** New in the edit dialog: chooses the kf type in the input dialog and confirms. */
    private static void newOperation(BoardPanelDialog dialog, String kfTypeLabel) throws Exception {
        SwingUtilities.invokeLater(() -> button(dialog, "New").doClick());
        JDialog input = waitFor(JDialog.class, window -> !find(window, JOptionPane.class).isEmpty());
        onEdt(() -> {
            find(input, JComboBox.class).get(0).setSelectedItem(kfTypeLabel);
            // The OK button is found by the look and feel's own label from UIManager, so the test
            // holds for any language of the program's texts.
            button(input, UIManager.getString("OptionPane.okButtonText")).doClick();
            return null;
        });
        onEdt(() -> null);
    }

    private String kfType(int bpIndex, int kfIndex) {
        return document.createKfElement(
                (org.w3c.dom.Element) document.getKfList(bpIndex).item(kfIndex), bpIndex).getKfType();
    }

    @Test
    public void mainWindowShowsTheExampleAndEditsReachTheSavedFile() throws Exception {
        start(0, 0);
        JList<?> bpList = find(frame, JList.class).get(0);
        assertEquals("Board Panel Options", frame.getTitle());
        assertEquals(3, bpList.getModel().getSize());
        assertEquals("Ceiling 5 layers", bpList.getModel().getElementAt(1).toString());
        assertEquals(0, bpList.getSelectedIndex());

        List<FormattedTextField> fields = find(frame, FormattedTextField.class);
        // The main window holds 15 fields; field 0 shows BOARD_OFFSET, 2.5, and field 8 the value
        // 12 that the save below finds under PEG_MOISTURE.
        assertEquals(15, fields.size());
        assertEquals("2.5", text(fields.get(0)));
        assertEquals("12", text(fields.get(8)));

        enter(fields.get(0), "3.75");
        enter(fields.get(8), "14");
        assertEquals("3.75", document.getGlobalParameter("BOARD_OFFSET").getTextContent());

        // save writes back to the copy in the temporary folder, which a second document then
        // reads.
        document.save();
        OptionsBoardPanelDocument saved = new OptionsBoardPanelDocument();
        saved.open(new File(folder.getRoot(), "boardpanels.xml"));
        assertEquals("3.75", saved.getGlobalParameter("BOARD_OFFSET").getTextContent());
        assertEquals("14", saved.getGlobalParameter("PEG_MOISTURE").getTextContent());
    }

    @Test
    public void elementTypesAreAddedCopiedDeletedAndMoved() throws Exception {
        start(0, 0);
        JList<?> bpList = find(frame, JList.class).get(0);

        BoardPanelDialog dialog = openDialog("New");
        // New appends a type and opens its dialog on the default name; after closing, the new type
        // is selected at 3, and Down is off because it is last.
        assertEquals("New element type", text(find(dialog, FormattedTextField.class).get(0)));
        close(dialog);
        assertEquals(4, bpList.getModel().getSize());
        assertEquals(3, bpList.getSelectedIndex());
        assertFalse(button(frame, "Down").isEnabled());

        select(bpList, 0);
        assertFalse(button(frame, "Up").isEnabled());
        // The copy of type 0 lands at 1 and is selected, as copyBpType inserts right after the
        // original.
        close(openDialog("Copy"));
        assertEquals(5, document.getBpTypes().getLength());
        assertEquals("Wall 3 layers", bpList.getModel().getElementAt(1).toString());
        assertEquals(1, bpList.getSelectedIndex());

        // Deleting the selected copy at 1 leaves the selection on the type that moves up into 1.
        click(frame, "Delete");
        assertEquals(4, bpList.getModel().getSize());
        assertEquals("Ceiling 5 layers", bpList.getSelectedValue().toString());

        // Down moves the selected type from 1 to 2 in the document, and the selection follows it.
        click(frame, "Down");
        assertEquals(2, bpList.getSelectedIndex());
        assertEquals("Ceiling 5 layers", document.getBpParameter(2, "BP_NAME").getTextContent());
        click(frame, "Up");
        assertEquals(1, bpList.getSelectedIndex());
        assertEquals("Ceiling 5 layers", bpList.getModel().getElementAt(1).toString());
    }

    @Test
    public void elementDataEditsReachTheDocumentAndTheNameShowsInTheList() throws Exception {
        start(0, 0);
        BoardPanelDialog dialog = openDialog("Edit");
        FormattedTextField name = find(dialog, FormattedTextField.class).get(0);
        List<JComboBox> choosers = find(dialog, JComboBox.class);
        // The second chooser shows the quality, the stored NORMAL under its shown name.
        assertEquals("Normal", choosers.get(1).getSelectedItem());

        enter(name, "Wall 4 layers");
        onEdt(() -> {
            // Choosers 0, 1 and 2 hold reference side, quality and use-default-offset; the shown
            // names "High" and "No" are stored as the IDs HIGH and FALSE.
            choosers.get(0).setSelectedItem("4");
            choosers.get(1).setSelectedItem("High");
            choosers.get(2).setSelectedItem("No");
            return null;
        });
        assertEquals("4", document.getBpParameter(0, "BP_REFERENCE_SIDE").getTextContent());
        assertEquals("HIGH", document.getBpParameter(0, "BP_QUALITY").getTextContent());
        assertEquals("FALSE", document.getBpParameter(0, "BP_USE_DEFAULT_OFFSET").getTextContent());
        // The name edit sets bpNameChanged, and the main list shows the new name once the dialog
        // is closed.
        assertTrue(dialog.bpNameChanged);

        close(dialog);
        assertEquals("Wall 4 layers", find(frame, JList.class).get(0).getModel().getElementAt(0).toString());
    }

    @Test
    public void operationsAreAddedCopiedDeletedAndMoved() throws Exception {
        start(0, 0);
        BoardPanelDialog dialog = openDialog("Edit");
        JList<?> kfList = find(dialog, JList.class).get(0);
        // A label is the kf type's name, then " - " and the annotation.
        assertEquals("Board layer - Bottom layer", kfList.getSelectedValue().toString());

        // Sorting is off, so the sheet is appended after the four existing operations, at 4;
        // without annotation its label is the type name alone.
        newOperation(dialog, "Sheet");
        assertEquals(4, kfList.getSelectedIndex());
        assertEquals("Sheet", kfList.getSelectedValue().toString());
        assertEquals("SHEET", kfType(0, 4));

        click(dialog, "Copy");
        assertEquals(5, kfList.getSelectedIndex());
        assertEquals(6, document.getKfList(0).getLength());
        OptionsBoardDataPanel panel = find(dialog, OptionsBoardDataPanel.class).get(0);
        // Field 1 of the data panel is the annotation; only the copy's label changes, as the copy
        // is a deep clone with its own elements.
        enter(find(panel, FormattedTextField.class).get(1), "Copy");
        assertEquals("Sheet - Copy", kfList.getModel().getElementAt(5).toString());
        assertEquals("Sheet", kfList.getModel().getElementAt(4).toString());
        // Deleting the last operation at 5 moves the selection to the new last one, at 4.
        click(dialog, "Delete");
        assertEquals(4, kfList.getSelectedIndex());
        assertEquals(5, kfList.getModel().getSize());

        // Up swaps the sheet at 4 with the planning at 3, and the selection follows the sheet.
        click(dialog, "Up");
        assertEquals(3, kfList.getSelectedIndex());
        assertEquals("SHEET", kfType(0, 3));
        assertEquals("Planning - Face planing", kfList.getModel().getElementAt(4).toString());
        click(dialog, "Down");
        assertEquals(4, kfList.getSelectedIndex());
        assertEquals("SHEET", kfType(0, 4));
        close(dialog);
    }

    @Test
    public void aSelectedOperationShowsItsPanelAndAnnotationEditsShowInTheList() throws Exception {
        start(0, 0);
        // Selects the second type, whose fourth operation is a grinding.
        select(find(frame, JList.class).get(0), 1);
        BoardPanelDialog dialog = openDialog("Edit");
        JList<?> kfList = find(dialog, JList.class).get(0);

        select(kfList, 3);
        OptionsBoardDataPanel panel = find(dialog, OptionsBoardDataPanel.class).get(0);
        // The panel class follows the selected kf type: GrDataPanel for the grinding here,
        // BlDataPanel for the board layer below.
        assertTrue(panel instanceof GrDataPanel);
        List<FormattedTextField> fields = find(panel, FormattedTextField.class);
        List<JComboBox> choosers = find(panel, JComboBox.class);
        assertEquals("Grinding", text(fields.get(0)));
        assertEquals("Visible side", text(fields.get(1)));
        assertEquals("0.5", text(fields.get(2)));
        assertEquals("21", text(fields.get(4)));
        // Stored IDs are shown through their names in the choosers.
        assertEquals("Opposite side", choosers.get(0).getSelectedItem());
        assertEquals("High", choosers.get(1).getSelectedItem());

        enter(fields.get(1), "Both sides");
        assertEquals("Grinding - Both sides", kfList.getModel().getElementAt(3).toString());

        select(kfList, 0);
        panel = find(dialog, OptionsBoardDataPanel.class).get(0);
        assertTrue(panel instanceof BlDataPanel);
        // The decimal format prints at least one decimal, so 140 shows as "140.0".
        assertEquals("140.0", text(find(panel, FormattedTextField.class).get(2)));
        close(dialog);
    }

    @Test
    public void withKfSortOrderOnOperationsMoveOnlyWithinTheirRank() throws Exception {
        // With sorting on, the lists are sorted at start, and the third type is expected to begin
        // with a board layer.
        start(1, 0);
        assertEquals("BOARD_LAYER", kfType(2, 0));
        BoardPanelDialog dialog = openDialog("Edit");
        JList<?> kfList = find(dialog, JList.class).get(0);

        // At 0, Up is off at the top and Down is on because element 1 is a board layer too; at 1,
        // Down is off because element 2 is a peg connection of another rank.
        assertFalse(button(dialog, "Up").isEnabled());
        assertTrue(button(dialog, "Down").isEnabled());
        select(kfList, 1);
        assertTrue(button(dialog, "Up").isEnabled());
        assertFalse(button(dialog, "Down").isEnabled());

        // The sheet takes its rank's place at 2, and Up is off because a board layer of another
        // rank sits above it.
        newOperation(dialog, "Sheet");
        assertEquals(2, kfList.getSelectedIndex());
        assertEquals("Sheet", kfList.getModel().getElementAt(2).toString());
        assertFalse(button(dialog, "Up").isEnabled());
        close(dialog);
    }

    @Test
    public void withKfColorsOnOperationsAreColouredByType() throws Exception {
        start(0, 1);
        BoardPanelDialog dialog = openDialog("Edit");
        JList<Object> kfList = find(dialog, JList.class).get(0);

        assertTrue(kfList.getCellRenderer() instanceof OptionsBoardListCellRenderer);
        // Row 2 holds the first type's peg connection; its rendered background is compared with a
        // fixed colour.
        Color rowColor = onEdt(() -> kfList.getCellRenderer().getListCellRendererComponent(
                kfList, kfList.getModel().getElementAt(2), 2, false, false).getBackground());
        assertEquals(new Color(170, 213, 255), rowColor);
        close(dialog);
    }

    @Test
    public void languageSwitchRebuildsTheWindowAndIsRecorded() throws Exception {
        start(0, 0);
        select(find(frame, JList.class).get(0), 2);
        // The second menu's first item is the language submenu, whose first item is expected to
        // switch to German.
        JMenu languages = (JMenu) frame.getJMenuBar().getMenu(1).getItem(0);
        onEdt(() -> {
            languages.getItem(0).doClick();
            return null;
        });

        assertEquals("Brettelement-Optionen", frame.getTitle());
        assertEquals("Datei", frame.getJMenuBar().getMenu(0).getText());
        // The selection at 2 survives the rebuild, and the choice is stored as the Language
        // property.
        assertEquals(2, find(frame, JList.class).get(0).getSelectedIndex());
        assertEquals("de", OptionsBoardPanel.getProperty("Language"));

        BoardPanelDialog dialog = openDialog("Bearbeiten");
        // The dialog is in German too: the stored TRUE shows as "Ja".
        assertEquals("Ja", find(dialog, JComboBox.class).get(2).getSelectedItem());
        close(dialog);

        Field propertiesFile = OptionsBoardPanel.class.getDeclaredField("PROPERTIES_FILE");
        propertiesFile.setAccessible(true);
        File settings = new File(folder.getRoot(), "optionsboardpanel.properties");
        // The static properties file is pointed into the temporary folder before saving, and the
        // Language property is removed afterwards, so later runs start without it.
        propertiesFile.set(null, settings);
        OptionsBoardPanel.saveProperties();
        assertTrue(Files.readString(settings.toPath()).contains("Language=de"));
        OptionsBoardPanel.removeProperty("Language");
    }
}
