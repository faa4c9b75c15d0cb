/*
 * Exercises OptionsBoardPanelDocument on a fresh copy of example/boardpanels.xml made for each
 * test in a temporary folder, so edits and saves never touch the example. The helpers read kf
 * types, annotations and names back through the document's own accessors, which add missing
 * children empty. The kf sort option is a static field of OptionsBoardPanel written by reflection,
 * and the @After method sets it back to 0 so one test's setting cannot leak into the next.
 */
package ch.wellenex.optionsboardpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.wellenex.OptionsBoardPanel;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.DataModelAdapter;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.DataModelEvent;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument.KfElement;
import ch.wellenex.xml.XmlException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OptionsBoardPanelDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file;
    private OptionsBoardPanelDocument document;

    /** Copies the example and opens the copy, as OptionsBoardPanel does with its file. */
    @Before
    public void openExample() throws Exception {
        file = copyExample(folder);
        document = new OptionsBoardPanelDocument();
        document.open(file);
    }

    static File copyExample(TemporaryFolder folder) throws Exception {
        File file = new File(folder.getRoot(), "boardpanels.xml");
        // The source path is relative, so the tests must run with the project root as working
        // directory; the target name is new in each fresh temporary folder, so Files.copy does not
        // fail on an existing file.
        Files.copy(Paths.get("example", "boardpanels.xml"), file.toPath());
        return file;
    }

    @After
    public void sortingOff() throws Exception {
        setKfOption("KF_SORT_ORDER", 0);
    }

    /** The kf options are read from the KfSortOrder and KfColorsOn settings when the program starts. */
    static void setKfOption(String name, int value) throws Exception {
        // The null target of setInt works only because the field is static; setAccessible lets the
        // test write it from outside its class.
        Field field = OptionsBoardPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    private List<String> kfTypes(int bpIndex) {
        List<String> types = new ArrayList<String>();
        NodeList kfElements = document.getKfList(bpIndex);
        for (int i = 0; i < kfElements.getLength(); i++) {
            types.add(kfElement(bpIndex, i).getKfType());
        }
        return types;
    }

    private KfElement kfElement(int bpIndex, int kfIndex) {
        return document.createKfElement((Element) document.getKfList(bpIndex).item(kfIndex), bpIndex);
    }

    private String annotation(int bpIndex, int kfIndex) {
        // createDataElement adds an empty KF_ANNOTATION when there is none, so a kf element
        // without annotation reads "" instead of failing.
        return kfElement(bpIndex, kfIndex).createDataElement("KF_ANNOTATION").getValue();
    }

    private String bpName(int bpIndex) {
        return document.getBpParameter(bpIndex, "BP_NAME").getTextContent();
    }

    @Test
    public void opensTheExampleAndRefusesBadFiles() throws Exception {
        // The example holds three element types; the first one's kf list is two board layers, a
        // peg connection and a planning.
        assertEquals(3, document.getBpTypes().getLength());
        assertEquals("Wall 3 layers", bpName(0));
        assertEquals("2.5", document.getGlobalParameter("BOARD_OFFSET").getTextContent());
        assertEquals(List.of("BOARD_LAYER", "BOARD_LAYER", "PEG_CONNECTION", "PLANNING"), kfTypes(0));

        File broken = folder.newFile("broken.xml");
        // The elements are never closed, so the parse fails and open wraps the error in
        // XmlException; a missing file takes the same path.
        Files.writeString(broken.toPath(), "<OPTIONS_BOARD_PANEL><BP_TYPES>");
        assertThrows(XmlException.class, () -> new OptionsBoardPanelDocument().open(broken));
        assertThrows(XmlException.class,
                () -> new OptionsBoardPanelDocument().open(new File(folder.getRoot(), "missing.xml")));
    }

    @Test
    public void editsSurviveSaveAndOpen() throws Exception {
        document.getGlobalParameter("PEG_MOISTURE").setTextContent("14");
        kfElement(1, 1).createDataElement("KF_THICKNESS").setValue("15.5");
        document.appendNewBpType("Floor");
        document.save();
        // close forgets the in-memory DOM, so the second instance can only see what save wrote to
        // disk.
        document.close();

        OptionsBoardPanelDocument reopened = new OptionsBoardPanelDocument();
        reopened.open(file);
        assertEquals("14", reopened.getGlobalParameter("PEG_MOISTURE").getTextContent());
        assertEquals("15.5", reopened.createKfElement((Element) reopened.getKfList(1).item(1), 1)
                .createDataElement("KF_THICKNESS").getValue());
        assertEquals(4, reopened.getBpTypes().getLength());
        // open dropped the blank text nodes and save indents two spaces per level, so BP_NAME, at
        // depth 3 below root, BP_TYPES and BP_TYPE, starts with six spaces, the newly added type
        // included.
        assertTrue(Files.readString(file.toPath()).contains("\n      <BP_NAME>Floor</BP_NAME>\n"));
    }

    @Test
    public void missingChildrenAreAddedEmpty() {
        int newIndex = document.appendNewBpType("New type");
        // Three types exist, so the appended one gets index 3.
        assertEquals(3, newIndex);
        assertEquals("New type", bpName(newIndex));
        // BP_GROUP was never set, so getChild appends it empty; asking for the kf list likewise
        // adds an empty KF_LIST.
        assertEquals("", document.getBpParameter(newIndex, "BP_GROUP").getTextContent());
        assertEquals(0, document.getKfList(newIndex).getLength());
        Element added = document.getGlobalParameter("NEW_PARAMETER");
        assertEquals("", added.getTextContent());
        // The second call finds the element the first one appended instead of adding another.
        assertTrue(added.isSameNode(document.getGlobalParameter("NEW_PARAMETER")));

        int kfIndex = document.addNewSheet(newIndex);
        assertEquals(0, kfIndex);
        assertEquals("SHEET", kfElement(newIndex, kfIndex).getKfType());
        // setTextContent(null) leaves the element without text, so the trimmed value reads "".
        kfElement(newIndex, kfIndex).createDataElement("KF_THICKNESS").setValue(null);
        assertEquals("", kfElement(newIndex, kfIndex).createDataElement("KF_THICKNESS").getValue());
    }

    @Test
    public void copiesDeletesAndMovesElementTypes() {
        NodeList bpTypes = document.getBpTypes();

        // The copy is inserted right after its original, at 1, so "Ceiling 5 layers" shifts from 1
        // to 2, and the copy brings all four kf elements along.
        assertEquals(1, document.copyBpType(0));
        assertEquals("Wall 3 layers", bpName(1));
        assertEquals(4, document.getKfList(1).getLength());
        assertEquals("Ceiling 5 layers", bpName(2));

        // Order now is Wall, Wall copy, Ceiling, Roof element; the step -1 swaps 3 with 2, and the
        // list fetched before the move shows it too, being live.
        assertTrue(document.moveBpType(3, -1));
        assertEquals("Roof element", bpName(2));
        assertEquals("Roof element", ((Element) bpTypes.item(2)).getElementsByTagName("BP_NAME")
                .item(0).getTextContent());
        // Not neighbours: the Wall type goes before the Roof element, then the Roof element goes
        // before the Wall's old next sibling, so the two trade places 0 and 2.
        assertTrue(document.moveBpType(0, 2));
        assertEquals("Roof element", bpName(0));
        assertEquals("Wall 3 layers", bpName(2));

        // The removed node is returned; its text content joins all descendant texts and is
        // expected to begin with its 12-letter name.
        assertEquals("Roof element", document.deleteBpType(0).getTextContent().substring(0, 12));
        assertEquals(3, bpTypes.getLength());

        // Index 3 is one past the end after the delete, so item gives null and the copy returns
        // -1; -1 itself is refused by the index check.
        assertEquals(-1, document.copyBpType(3));
        assertEquals(-1, document.copyBpType(-1));
        assertNull(document.deleteBpType(3));
        // 0 - 1 gives -1 and 2 + 1 gives 3, both outside the three types, so neither move happens.
        assertFalse(document.moveBpType(0, -1));
        assertFalse(document.moveBpType(2, 1));
    }

    @Test
    public void copiesDeletesAndMovesKfElements() {
        NodeList kfElements = document.getKfList(0);

        // The copy of the peg connection at 2 lands at 3 and pushes the planning to 4.
        assertEquals(3, document.copyKfObject(0, 2));
        assertEquals(List.of("BOARD_LAYER", "BOARD_LAYER", "PEG_CONNECTION", "PEG_CONNECTION", "PLANNING"),
                kfTypes(0));

        assertTrue(document.moveKfElement(0, 4, -1));
        assertEquals("PLANNING", document.createKfElement((Element) kfElements.item(3), 0).getKfType());
        // Swapping the two board layers brings "Middle layer" to the top.
        assertTrue(document.moveKfElement(0, 0, 1));
        assertEquals("Middle layer", annotation(0, 0));
        assertEquals("Bottom layer", annotation(0, 1));

        // The removed kf element's first child is expected to carry its kf type text.
        assertEquals("PLANNING", document.deleteKfObject(0, 3).getFirstChild().getTextContent());
        assertEquals(4, kfElements.getLength());
        // Sorting is off, so the new roughing is appended after the four that remain, at 4.
        assertEquals(4, document.addNewRoughing(0));

        assertEquals(-1, document.copyKfObject(0, 5));
        // Element type 3 does not exist, so getKfList gives null, which getItem turns into -1
        // without a lookup.
        assertEquals(-1, document.copyKfObject(3, 0));
        assertEquals(-1, document.addNewPlanning(3));
        assertNull(document.deleteKfObject(0, -1));
        assertFalse(document.moveKfElement(0, 4, 1));
        assertFalse(document.moveKfElement(5, 0, 1));
    }

    @Test
    public void sortsEveryKfListByRankKeepingTheOrderWithinARank() {
        // Traced: BL(bottom), BL(middle), PC, PL, then the copy PL' at 4; moving 2 by -2 gives PC,
        // BL(middle), BL(bottom), PL, PL'; moving 3 by 1 gives PC, BL, BL, PL', PL.
        document.copyKfObject(0, 3);
        kfElement(0, 4).createDataElement("KF_ANNOTATION").setValue("Second planing");
        document.moveKfElement(0, 2, -2);
        document.moveKfElement(0, 3, 1);
        assertEquals(List.of("PEG_CONNECTION", "BOARD_LAYER", "BOARD_LAYER", "PLANNING", "PLANNING"),
                kfTypes(0));

        // The sort is stable, so the middle layer stays before the bottom one and the copied
        // planing before the original.
        document.sortAllKfElements();

        assertEquals(List.of("BOARD_LAYER", "BOARD_LAYER", "PEG_CONNECTION", "PLANNING", "PLANNING"),
                kfTypes(0));
        assertEquals("Middle layer", annotation(0, 0));
        assertEquals("Second planing", annotation(0, 3));
        // The third element type's list is sorted in the same call.
        assertEquals(List.of("BOARD_LAYER", "ROUGHING"), kfTypes(2));
    }

    @Test
    public void withSortingOnAnAddedKfElementTakesItsRanksPlace() throws Exception {
        List<DataModelEvent> orderEvents = new ArrayList<DataModelEvent>();
        document.addDataModelListener(new DataModelAdapter() {
            @Override
            public void orderChanged(DataModelEvent e) {
                orderEvents.add(e);
            }
        });
        // Sorting is switched on only after the listener is added, so the first insert's event is
        // caught.
        setKfOption("KF_SORT_ORDER", 1);

        // SHEET ranks after BOARD_LAYER and before PEG_CONNECTION, so the sheet appended at 4 is
        // sorted to 2, which changes the order and sends one KF_LIST_SORTED event, type 8.
        assertEquals(2, document.addNewSheet(0));
        assertEquals(List.of("BOARD_LAYER", "BOARD_LAYER", "SHEET", "PEG_CONNECTION", "PLANNING"), kfTypes(0));
        assertEquals(1, orderEvents.size());
        assertEquals(8, orderEvents.get(0).getType());

        // ROUGHING has the last rank, so appended at the end it stays at 5; the order is unchanged
        // and no event follows.
        assertEquals(5, document.addNewRoughing(0));
        assertEquals(1, orderEvents.size());

        setKfOption("KF_SORT_ORDER", 0);
        // With sorting off, the board layer stays where it was appended, at 6, and again no event
        // is sent.
        assertEquals(6, document.addNewBoardLayer(0));
        assertEquals(1, orderEvents.size());
    }

    @Test
    public void kfElementsMayOnlyChangePlacesWithinOneRank() {
        assertTrue(document.canMoveKfElement(kfElement(0, 0), kfElement(0, 1)));
        // Element 1 is a board layer and element 2 a peg connection, whose ranks differ.
        assertFalse(document.canMoveKfElement(kfElement(0, 1), kfElement(0, 2)));
        assertFalse(document.canMoveKfElement(kfElement(0, 0), null));
        assertFalse(document.canMoveKfElement(null, kfElement(0, 0)));
    }

    @Test
    public void setKfDataReachesTheListenersWithItsName() {
        List<String> names = new ArrayList<String>();
        DataModelAdapter listener = new DataModelAdapter() {
            @Override
            public void dataChanged(DataModelEvent e) {
                names.add(e.getElementName());
            }
        };
        document.addDataModelListener(listener);
        // The value is stored with its spaces, and getValue trims them; the event carries the data
        // name, not the value.
        kfElement(0, 0).createDataElement("KF_ANNOTATION").setValue("  Base  ");
        assertEquals("Base", annotation(0, 0));
        assertEquals(List.of("KF_ANNOTATION"), names);

        document.removeDataModelListener(listener);
        // After removal the listener gets no event, so the name list keeps its one entry.
        kfElement(0, 0).createDataElement("KF_BOARD_WIDTH").setValue("100");
        assertEquals(1, names.size());
    }

    @Test
    public void fieldFormatsUseAPointAndNoGrouping() throws Exception {
        // The pattern has no grouping and the ROOT symbols use '.', so 12345.25 comes out
        // unchanged.
        assertEquals("12345.25", document.getDecimalFormat().format(12345.25));
        assertEquals(2.5, document.getDecimalFormat().parse("2.5").doubleValue(), 0.0);
        // Grouping is switched off, so no separator appears in 12345.
        assertEquals("12345", document.getIntegerFormat().format(12345));
    }
}
