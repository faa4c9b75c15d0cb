/*
 * Builds a form of a disabled type field showing the Labels.Grinding text above seven editable
 * rows, and binds those rows to one element each time init is called. The constructor lays out the
 * controls once through jbInit. init then loads each control from a KfElement entry made by
 * createDataElement and attaches a listener that writes edits back. The two choosers take both
 * their entries and their stored-value mapping from the side and quality controllers of
 * OptionsBoardPanelGUI.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.Babelfish;

import java.text.NumberFormat;

import javax.swing.JComboBox;

/**
 * Editor panel for a grinding element; the read-only type field shows the grinding label, and the
 * other rows are those of PlDataPanel.
 */
public class GrDataPanel extends OptionsBoardDataPanel {

	private static final long serialVersionUID = 4616652018754837428L;

	/**
	 * These editable controls are kept so init can rebind them to each new element; the type field
	 * is not kept because it is never bound.
	 */
	private FormattedTextField name;
	private JComboBox workingSide;
	private JComboBox quality;
	private FormattedTextField depth;
	private FormattedTextField workingDirection;
	private FormattedTextField toolNr;
	private FormattedTextField macroNr;

	public GrDataPanel(NumberFormat decFormat,
			NumberFormat intFormat) {
		this.jbInit(decFormat, intFormat);
	}

	protected void jbInit(NumberFormat decFormat,
			NumberFormat intFormat) {
		super.jbInit();

		// Row 0 is display-only: it gets fixed text, is disabled and is never connected in init,
		// so it writes nothing to the element.
		FormattedTextField type = this.addTextInputField(
				Babelfish.getString("Labels.Type"), 0);
		type
				.setText(Babelfish.getString("Labels.Grinding"));
		type.setEnabled(false);

		this.name = this.addTextInputField(Babelfish
				.getString("Labels.Annotation"), 1);

		// Entries come from the side controller's names, and init uses the same controller to turn
		// the stored value into an index, so the code relies on both keeping the same order.
		this.workingSide = this.addChooserInputCtrl(
				OptionsBoardPanelGUI.getSideController()
						.getNames(), Babelfish
						.getString("Labels.PlanningSide"), 2);

		this.depth = this.addDoubleInputField(
				decFormat, Babelfish
						.getString("Labels.OpDepth"), 3);

		this.workingDirection = this.addDoubleInputField(
				decFormat, Babelfish
						.getString("Labels.WorkingDirection"), 4);

		this.toolNr = this
				.addIntegerInputField(
						intFormat,
						Babelfish.getString("Labels.Tool"),
						5);

		this.macroNr = this
				.addIntegerInputField(
						intFormat,
						Babelfish
								.getString("Labels.Macro"),
						6);

		this.quality = this.addChooserInputCtrl(
				OptionsBoardPanelGUI
						.getQualityController()
						.getNames(),
				Babelfish
						.getString("Labels.OpQuality"), 7);
	}

	@Override
	public void init(OptionsBoardPanelDocument.KfElement kfElement) {

		// The base panel is pointed at the element's XML node before any field is connected.
		super.init(kfElement.getXmlElement());

		this.connectTextField(this.name, kfElement
				.createDataElement("KF_ANNOTATION"));

		this.connectChooserCtrl(this.workingSide,
				kfElement.createDataElement("KF_SIDE"),
				OptionsBoardPanelGUI.getSideController());

		this.connectDoubleField(this.depth, kfElement
				.createDataElement("KF_DEPTH"));

		this.connectDoubleField(this.workingDirection,
				kfElement
						.createDataElement("KF_WORKING_DIRECTION"));

		this.connectIntegerField(this.toolNr, kfElement
				.createDataElement("KF_TOOL"));

		this.connectIntegerField(this.macroNr, kfElement
				.createDataElement("KF_MACRO"));

		this.connectChooserCtrl(this.quality,
				kfElement.createDataElement("KF_QUALITY"),
				OptionsBoardPanelGUI.getQualityController());
	}
}
