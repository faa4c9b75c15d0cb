/*
 * Builds the input form for a board layer element and binds it to that element's data. The
 * constructor calls jbInit, which adds one text field, five decimal fields and two choosers
 * through helpers inherited from OptionsBoardDataPanel. The controls stay unbound until init is
 * called with a KfElement, which links each of them to a data element that the KfElement creates
 * under a fixed key. init relies on jbInit having filled the fields, so it must only be called on
 * a constructed panel, and it can be called again to show another element.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.Babelfish;

import java.text.NumberFormat;

import javax.swing.JComboBox;

public class BlDataPanel extends OptionsBoardDataPanel {

	private static final long serialVersionUID = 2794706603935155795L;

  private FormattedTextField name;
  private FormattedTextField boardWidth;
  private FormattedTextField boardHeight;

  private FormattedTextField boardDirection;

  private JComboBox pegRelated;
  private JComboBox useDefaultBoardOffset;
  private FormattedTextField panelOffset;

   /*-----------------------------------------------------------*/
   /*              Object instantiation methods                 */
   /*-----------------------------------------------------------*/
   /*-------------------------------------------------------------------*/
   /**
    *<p><b><em>
    * public  BlDataPanel(NumberFormat decFormat)
    *</em></b></p>
    *
    *<p>Constructor
    *</p>
    *
    *@param NumberFormat decFormat
    *       The number format to use for decimal numbers
    */
  public 
   BlDataPanel(NumberFormat decFormat) {
    super();

    // All controls are created here, so they exist before any call to init can connect them.
    jbInit(decFormat);
    return;
  }

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * protected void 
   *  jbInit(NumberFormat decFormat)
   *</em></b></p>
   *
   *<p>Create the input controls of the board layer panel
   *</p>
   *
   *@param NumberFormat decFormat
   *       The number format to pass to addDoubleInputField
   */
  protected void 
   jbInit(NumberFormat decFormat) {
    FormattedTextField 
     typeField;

    // The superclass setup runs before any control is added by this panel.
    super.jbInit();
    // The type field is only a local: it is disabled, shows a fixed board layer text and is never
    // connected in init, so it cannot change the element.
    typeField = addTextInputField( Babelfish.getString("Labels.Type"), 0 );
    typeField.setText( Babelfish.getString("Labels.BoardLayer") );
    typeField.setEnabled(false);

    name = addTextInputField( Babelfish.getString("Labels.Annotation"), 1 );
    boardWidth = addDoubleInputField( decFormat, Babelfish.getString("Labels.BoardWidth"), 2 );
    boardHeight = addDoubleInputField( decFormat, Babelfish.getString("Labels.BoardHeight"), 3 );
    boardDirection = addDoubleInputField( decFormat, Babelfish.getString("Labels.BoardDirection"), 4 );
    // The chooser's entries come from a shared controller in OptionsBoardPanelGUI; init passes
    // that same controller to connectChooserCtrl.
    pegRelated = addChooserInputCtrl( 
                   OptionsBoardPanelGUI.getPegRelatedController().getNames(), Babelfish.getString("Labels.PegConnectionRelated"), 5 );
    useDefaultBoardOffset = addChooserInputCtrl( 
                              OptionsBoardPanelGUI.getUseDefaultOffsetController().getNames(), Babelfish.getString("Labels.BoardUseDefaultOffset"), 6 );
    panelOffset = addDoubleInputField( decFormat, Babelfish.getString("Labels.Offset"), 7 );

    return;
  }

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public void 
   *  init(KfElement kfElement)
   *</em></b></p>
   *
   *<p>General initializing method
   *</p>
   *
   *@param KfElement kfElement
   *       The parent object containing the element to initialize
   */
  public void 
   init(OptionsBoardPanelDocument.KfElement kfElement) {

    // The superclass is given the element's XML element before the individual controls are
    // connected.
    super.init( kfElement.getXmlElement() );

    connectTextField(name, kfElement.createDataElement("KF_ANNOTATION") );
    connectDoubleField(boardWidth, kfElement.createDataElement("KF_BOARD_WIDTH") );
    connectDoubleField(boardHeight, kfElement.createDataElement("KF_BOARD_HEIGHT") );

    connectDoubleField(boardDirection, kfElement.createDataElement("KF_BOARD_DIRECTION") );

    // Each chooser is connected with the controller that supplied its entries in jbInit, so both
    // steps work from the same controller.
    connectChooserCtrl(pegRelated, kfElement.createDataElement("KF_PEG_CONNECTION_RELATED")
                                    , OptionsBoardPanelGUI.getPegRelatedController() );
    connectChooserCtrl(useDefaultBoardOffset, kfElement.createDataElement("KF_USE_DEFAULT_OFFSET")
                                    , OptionsBoardPanelGUI.getUseDefaultOffsetController() );
    connectDoubleField(panelOffset, kfElement.createDataElement("KF_BOARD_OFFSET") );
    return;
  }

  /*-----------------------------------------------------------*/
  /*        End of class BlDataPanel definition           */
  /*-----------------------------------------------------------*/
}
