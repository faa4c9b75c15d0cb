/*
 * Checks the small conversion rules the screens use: string-ID lookups between stored IDs and
 * shown names, int settings with defaults, number fields that clear on bad text, and the console
 * dump of an xml node. Each test builds its helper directly and asserts only on return values or
 * on captured standard output.
 */
package ch.wellenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.PropertiesExt;
import ch.wellenex.xml.StringIdController;
import ch.wellenex.xml.XmlNodeConsoleWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/** The small rules the screens rest on. */
public class HelperRulesTest {

    @Test
    public void stringIdControllerAnswersEmptyOrMinusOneForUnknownValues() {
        // The two arrays pair by position: ID "NORMAL" goes with name "Normal" at 0 and "HIGH"
        // with "High" at 1, so getID("HIGH") is 1.
        StringIdController controller =
                new StringIdController(new String[] {"NORMAL", "HIGH"}, new String[] {"Normal", "High"});

        assertEquals(1, controller.getID("HIGH"));
        assertEquals("HIGH", controller.getStringID("High"));
        assertEquals("Normal", controller.getName("NORMAL"));
        // Unknown IDs, names and indexes never give null: an index lookup gives -1 and a text
        // lookup the empty string, as for index 2, one past the two entries.
        assertEquals(-1, controller.getID("LOW"));
        assertEquals("", controller.getStringID("Low"));
        assertEquals("", controller.getStringID(-1));
        assertEquals("", controller.getName("LOW"));
        assertEquals("", controller.getName(2));
    }

    @Test
    public void intPropertyFallsBackOnAbsentOrUnparsableValues() {
        PropertiesExt properties = new PropertiesExt();
        properties.setProperty("MainWindowWidth", "640");
        properties.setProperty("MainWindowPosX", "12a");
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so, like "12a", it cannot be read as
        // an int and the default is expected.
        properties.setProperty("MainWindowPosY", "3000000000");

        assertEquals(640, properties.getIntProperty("MainWindowWidth", 0));
        assertEquals(120, properties.getIntProperty("MainWindowPosX", 120));
        assertEquals(120, properties.getIntProperty("MainWindowPosY", 120));
        // A key that was never set gives the default as well.
        assertEquals(7, properties.getIntProperty("KfSortOrder", 7));
    }

    @Test
    public void numberFieldsClearOnUnparsableText() {
        FormattedTextField doubleField = new FormattedTextField(NumberFormat.getNumberInstance(Locale.ROOT));
        doubleField.setValueAsDouble("12.5");
        assertEquals(12.5, doubleField.getValue());
        // With a Locale.ROOT number format, a comma text is expected to clear the value to null
        // rather than keep the earlier 12.5.
        doubleField.setValueAsDouble("1,5");
        assertNull(doubleField.getValue());

        FormattedTextField integerField = new FormattedTextField(NumberFormat.getIntegerInstance(Locale.ROOT));
        integerField.setValueAsInteger("3");
        assertEquals(3, integerField.getValue());
        // "3.5" is no whole number for the integer field, so its value is expected to be cleared
        // to null.
        integerField.setValueAsInteger("3.5");
        assertNull(integerField.getValue());
    }

    @Test
    public void consoleWriterPrintsIndentedElementsAndInlineText() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream("<a id=\"1\">\n  <b>x</b>\n  <c/>\n</a>".getBytes()));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing print cannot
        // leave later tests writing into the buffer.
        PrintStream console = System.out;
        System.setOut(new PrintStream(output, true));
        try {
            XmlNodeConsoleWriter.printNode(document.getDocumentElement(), 1);
        } finally {
            System.setOut(console);
        }
        // The depth argument 1 gives one tab before <a> and each child one tab more; text stays
        // inline, the empty <c/> comes out as an open and a close tag, and the blank text of the
        // input does not appear.
        assertEquals("\n\t<a id=\"1\">\n\t\t<b>x</b>\n\t\t<c></c>\n\t</a>\n", output.toString());
    }
}
