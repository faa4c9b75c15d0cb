package ch.wellenex;

import ch.wellenex.optionsboardpanel.OptionsBoardPanelDocument;
import ch.wellenex.optionsboardpanel.OptionsBoardPanelGUI;
import ch.wellenex.util.Babelfish;
import ch.wellenex.util.PropertiesExt;
import ch.wellenex.xml.XmlException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * OptionsBoardPanel
 *
 */
public class OptionsBoardPanel {

  /**
   * Process exit codes passed to System.exit. Zero is a normal end; the 0xf0 to 0xff range marks
   * start-up and I/O failures, so each failure path returns a distinct code.
   */
  public static final int EXIT_NORMAL  = 0x00000000;
  public static final int EXIT_NO_SAVING  = 0x00000080;

  public static final int EXIT_NO_FILENAME = 0x000000f0;
  public static final int EXIT_XML_FILE_ERROR = 0x000000f1;
  public static final int EXIT_XML_DATA_ERROR = 0x000000f2;
  public static final int EXIT_ERROR_SAVING_CONFIG = 0x000000f3;
  public static final int EXIT_ERROR_SAVING_DATA = 0x000000f4;

  public static final int EXIT_ERROR_UNKNOWN = 0x000000fe;
  public static final int EXIT_ERROR_SYSTEM = 0x000000ff;

  /**
   * Keys into the application properties file. Changing a key string orphans any value already
   * stored under the old name.
   */
  public static final String KEY_XML_FILE_NAME = "XmlFileName";
  public static final String KEY_XML_PATH = "XmlPath";

  public static final String KEY_DEFAULT_MAIN_WINDOW_WIDTH = "MainWindowWidth";
  public static final String KEY_DEFAULT_ELEMENT_WINDOW_WIDTH = "ElementWindowWidth";
  public static final String KEY_DEFAULT_MAIN_WINDOW_POS_X = "MainWindowPosX";
  public static final String KEY_DEFAULT_MAIN_WINDOW_POS_Y = "MainWindowPosY";

  public static final String KEY_APP_LANGUAGE = "Language";
  public static final String KEY_APP_COUNTRY = "Country";

  public static final String KEY_KF_SORT_ORDER = "KfSortOrder";
  public static final String KEY_KF_COLORS_ON = "KfColorsOn";

  private static final String BUNDLE_NAME = "resources.OptionsBoardPanel";

  private static final String PROPERTIES_FILENAME = "optionsboardpanel.properties";
  /**
   * Shared by the whole process; it is loaded once in main before any window exists and written
   * back only by saveProperties.
   */
  private static final PropertiesExt PROPERTIES = new PropertiesExt();
  /**
   * Set by setProperty, and in main when the properties came from the fallback file. It is not set
   * by removeProperty, so a removal alone is not written out.
   */
  private static boolean PROPERTIES_CHANGED;
  /**
   * Chosen in main: inside the xml path folder when two arguments are given, otherwise relative to
   * the working directory. It stays null until main has run.
   */
  private static File PROPERTIES_FILE;

	private OptionsBoardPanelGUI frame;
  private OptionsBoardPanelDocument xmlDocument;

  // Kf flags
  private static int KF_SORT_ORDER;
  /**
   * Read once at start-up from KfSortOrder and KfColorsOn; any nonzero value counts as on, and a
   * missing or unparsable key gives 0.
   */
  private static int KF_COLORS_ON;


  /*-----------------------------------------------------------*/
  /*                    Static application methods             */
  /*-----------------------------------------------------------*/

  public static void saveProperties() throws IOException {

    // Writes only when something changed, so a session with no edits leaves the file untouched. If
    // store throws, the stream is not closed here.
    if ( PROPERTIES_CHANGED ) {
      FileOutputStream outputStream = new FileOutputStream(PROPERTIES_FILE);
      PROPERTIES.store(outputStream, "Options of the OptionsBoardPanel Application");
      outputStream.close();
    }
    return;
  }

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public static void 
   *  setProperty(String key
   *            , String value)
   *</em></b></p>
   *
   *<p>Setup an application property
   *</p>
   *
   *@param String key
   *@param String value
   */
  public static void 
   setProperty(String key
             , String value) { 

    PROPERTIES.setProperty(key, value);
    // Marks the set dirty so the next saveProperties call writes the file.
    PROPERTIES_CHANGED = true;

    return;
  }

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public static String
   *  getProperty(String key)
   *</em></b></p>
   *
   *<p>Get an application property
   *</p>
   *
   *@param String key
   *
   *@return String
   */
  public static String getProperty(String key) { 

    return PROPERTIES.getProperty(key);
  }

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public static int
   *  getIntProperty(String key
   *               , int    defaultValue)
   *</em></b></p>
   *
   *<p>Get the integer value of an application property
   *</p>
   *
   *@param String key
   *@param int defaultValue
   *
   *@return int
   */
  public static int 
   getIntProperty(String key
                , int    defaultValue) {

    return PROPERTIES.getIntProperty(key, defaultValue);
  }

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public static void 
   *  removeProperty(String key)
   *</em></b></p>
   *
   *<p>Remove an application property
   *</p>
   *
   *@param String key
   */
  public static void removeProperty(String key) {

    // Does not mark the properties as changed; a later saveProperties writes this removal only if
    // some other property was set first.
    PROPERTIES.remove(key);
    
    return;
  }


  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public static boolean 
   *   isKfSorting()
   *</em></b></p>
   *
   *<p>Query the Kf sorting option
   *</p>
   *
   */
  public static boolean isKfSorting() { 

    // Any nonzero stored value, including negative ones, turns sorting on.
    if ( KF_SORT_ORDER != 0 ) return true;
    else return false;
  }

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public static boolean 
   *   isKfColorsOn()
   *</em></b></p>
   *
   *<p>Query the Kf colors option
   *</p>
   *
   */
  public static boolean isKfColorsOn() { 

    if ( KF_COLORS_ON != 0 ) return true;
    else return false;
  }


  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public static void
   *  main(String[] args)
   *</em></b></p>
   *
   *<p>Main function
   *</p>
   *
   *@param String[] args
   *       The command line arguments.
   *       This application uses either the xml file name alone,
   *       or the following command line arguments:
   *       <ol>
   *         <li>The xml file path</li>
   *         <li>The xml file name</li>
   *       </ol>
   *       Missing values are taken from the application properties.
   */
  public static void main(String[] args) {

    String xmlFilePath = null;
    String xmlFileName = null;
    File   xmlFile = null;

    // Any other argument count, zero or three or more, ignores all arguments, and both values come
    // from the properties instead.
    switch ( args.length ) {
      case 2: xmlFilePath = args[0];
              xmlFileName = args[1];
              break;

      case 1: xmlFileName = args[0];
              break;

      default: break;
    }
    //-------------------------------------------------------
    // Set the properties file
    //-------------------------------------------------------
    PROPERTIES_CHANGED = false;

    if ( args.length == 2 ) {
      PROPERTIES_FILE = new File(xmlFilePath, PROPERTIES_FILENAME);

    } else {
      PROPERTIES_FILE = new File(PROPERTIES_FILENAME);
    }

    // The bundle is set in the default language before the first lookup, so that the error
    // dialog below can show its texts.
    Babelfish.setBaseName(BUNDLE_NAME);
    Babelfish.setLanguage("");

    try {
      // With a given xml path, read the properties first at the location
      // of the xml file
      FileInputStream inputStream;

      // With two arguments and no properties file in the xml folder, the copy next to the program
      // is read instead. It is flagged as changed so that the next save creates a copy in the xml
      // folder.
      if ( args.length != 2 || PROPERTIES_FILE.exists() ) {
        inputStream = new FileInputStream(PROPERTIES_FILE);

      } else {
        // Use the properties file in the application program folder
        inputStream = new FileInputStream(PROPERTIES_FILENAME);
        PROPERTIES_CHANGED = true;
      }

      // A missing or unreadable file lands in the catch below and leaves PROPERTIES empty, so
      // every lookup falls back to its default. The input stream is closed either way.
      try ( inputStream ) {
        PROPERTIES.load(inputStream);
      }
    }
    catch (IOException e) {
      // Don't exit, just show the error and go on with the defaults
      JOptionPane.showMessageDialog(null, 
                                    Babelfish.getString("ErrorMsgs.ReadingAppOptions"), 
                                    Babelfish.getString("Titles.ReadingAppOptions"), 
                                    JOptionPane.ERROR_MESSAGE);
    }
    //-------------------------------------------------------
    // Setup the user interface
    //-------------------------------------------------------

    String language = PROPERTIES.getProperty(KEY_APP_LANGUAGE, "");
    String country  = PROPERTIES.getProperty(KEY_APP_COUNTRY, "");
    // The language must be set before any further Babelfish lookup, so messages from here on use
    // the configured language. The error dialog above is shown in the default language.
    Babelfish.setLanguage(language, country);

    KF_SORT_ORDER = PROPERTIES.getIntProperty(KEY_KF_SORT_ORDER, 0);
    KF_COLORS_ON  = PROPERTIES.getIntProperty(KEY_KF_COLORS_ON, 0);

    // Command line values take precedence; stored values fill only what was not given.
    if ( xmlFilePath == null ) {
      xmlFilePath = getProperty(KEY_XML_PATH);
    }
    if ( xmlFileName == null ) {
      xmlFileName = getProperty(KEY_XML_FILE_NAME);
    }
    // The name is required, while an empty or missing path simply means the working directory.
    if ( xmlFileName == null || xmlFileName.length() < 1 ) {
      String errorMsg = Babelfish.getString("ErrorMsgs.NoFileName");
      JOptionPane.showMessageDialog(null, errorMsg, Babelfish.getString("Titles.Application"), 
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(EXIT_NO_FILENAME);
    }

    // Now we have the xml file infos, so create the file object and start the
    // main application
    if ( xmlFilePath != null && xmlFilePath.length() > 0 ) {
      xmlFile = new File(xmlFilePath, xmlFileName); 

    } else {
      // Use the current directory
      xmlFile = new File(xmlFileName); 
    }

    // Set the look & feel
    setLF();

    // Exceptions escaping the constructor end the process with EXIT_ERROR_UNKNOWN, and Errors with
    // EXIT_ERROR_SYSTEM.
    try { 
      // Create the application
      new OptionsBoardPanel(xmlFile);
    }
    catch (Exception e) {
      String errorMsg = Babelfish.getString("ErrorMsgs.UnknownException");

      JOptionPane.showMessageDialog(null, errorMsg, Babelfish.getString("Titles.Application"), 
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(EXIT_ERROR_UNKNOWN);                                    
    }
    catch (Error err) {
      String errorMsg = Babelfish.getString("ErrorMsgs.SystemError");

      JOptionPane.showMessageDialog(null, errorMsg, Babelfish.getString("Titles.Application"), 
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(EXIT_ERROR_SYSTEM);                                    
    }
    return;
  }

	/*-----------------------------------------------------------*/
	/*              Object instantiation methods                 */
	/*-----------------------------------------------------------*/

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * private 
   *  OptionsBoardPanel()
   *</em></b></p>
   *
   *<p>Constructor
   *</p>
   *
   *@param File xmlFile
   *       The file to manage.
   */
	private
	 OptionsBoardPanel(File xmlFile) {

    System.out.println(Babelfish.getString("Various.CopyrightMsg"));

    xmlDocument = new OptionsBoardPanelDocument();
    try {
      // An XmlException exits with EXIT_XML_FILE_ERROR. Any other exception, including one from
      // the sort, exits with EXIT_XML_DATA_ERROR. Both paths close the document first.
      xmlDocument.open(xmlFile); 

      if ( isKfSorting() ) xmlDocument.sortAllKfElements();
    }
    catch (XmlException e) {
      xmlDocument.close();

      String errorMsg = Babelfish.getString("ErrorMsgs.ReadingXmlFile_1")
                      + "\n\n"
                      + Babelfish.getString("ErrorMsgs.ReadingXmlFile_2");

      JOptionPane.showMessageDialog(null, errorMsg, Babelfish.getString("Titles.Application"), 
                                    JOptionPane.ERROR_MESSAGE);

      System.exit(EXIT_XML_FILE_ERROR);                                    
    }
    catch (Exception e) {
      xmlDocument.close();

      String errorMsg = Babelfish.getString("ErrorMsgs.ReadingXmlFile_3")
                      + "\n\n"
                      + Babelfish.getString("ErrorMsgs.ReadingXmlFile_2");

      JOptionPane.showMessageDialog(null, errorMsg, Babelfish.getString("Titles.Application"), 
                                    JOptionPane.ERROR_MESSAGE);

      System.exit(EXIT_XML_DATA_ERROR);                                    
    }

		// Reached only when the document opened; every failure above ends in System.exit.
		frame = new OptionsBoardPanelGUI("Titles.Application", xmlDocument);

		// DISPOSE_ON_CLOSE makes windowClosed fire, which runs the cleanup below; the process ends
		// only once no other window or thread keeps it alive.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		frame.addWindowListener( new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
			   frame.closeBpOptions(false, false);
			}
		});

		frame.pack();
		frame.setVisible(true);
		return;
	}

  /*-----------------------------------------------------------*/
  /*                       Private methods                     */
  /*-----------------------------------------------------------*/

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * private static void
   *  setLF()
   *</em></b></p>
   *
   *<p>Set the look & feel of the application
   *</p>
   *
   */
  private static void setLF(){

    //----------------------------------------
    // Change to system's look and feel
    //----------------------------------------

  	try {
        // A failure only prints a trace, and the default look and feel stays in place.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
	  catch(Exception e){
        e.printStackTrace();
  	}

  	return;
  }

	/*-----------------------------------------------------------*/
	/*        End of class OptionsBoardPanel definition          */
	/*-----------------------------------------------------------*/
}
