/*
 * Builds a form of a disabled type field showing the Labels.Roughing text and five editable rows:
 * annotation, side, depth, tool and macro. On each init call these are bound to the KF_ANNOTATION,
 * KF_SIDE, KF_DEPTH, KF_TOOL and KF_MACRO entries of a KfElement. There are no working-direction
 * or quality rows, and the tool and macro rows keep indices 5 and 6, so no control is added at
 * index 4.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.Babelfish;

import java.text.NumberFormat;

import javax.swing.JComboBox;

public class RgDataPanel extends OptionsBoardDataPanel {

	private static final long serialVersionUID = -5212972852540268316L;

	private FormattedTextField name;
	private JComboBox workingSide;
	private FormattedTextField depth;
	private FormattedTextField toolNr;
	private FormattedTextField macroNr;

	public RgDataPanel(NumberFormat decFormat,
			NumberFormat intFormat) {
		this.jbInit(decFormat, intFormat);
	}

	protected void jbInit(NumberFormat decFormat,
			NumberFormat intFormat) {
		super.jbInit();

		FormattedTextField type = this.addTextInputField(
				Babelfish.getString("Labels.Type"), 0);
		type
				.setText(Babelfish.getString("Labels.Roughing"));
		type.setEnabled(false);

		this.name = this.addTextInputField(Babelfish
				.getString("Labels.Annotation"), 1);

		// The side chooser is filled from the side controller's names, and init uses the same
		// controller to turn the stored id into a list index.
		this.workingSide = this.addChooserInputCtrl(
				OptionsBoardPanelGUI.getSideController()
						.getNames(), Babelfish
						.getString("Labels.PlanningSide"), 2);

		this.depth = this.addDoubleInputField(
				decFormat, Babelfish
						.getString("Labels.OpDepth"), 3);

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
	}

	@Override
	public void init(
			OptionsBoardPanelDocument.KfElement kfElement) {

		super.init(kfElement.getXmlElement());

		this.connectTextField(this.name, kfElement
				.createDataElement("KF_ANNOTATION"));

		this.connectChooserCtrl(this.workingSide,
				kfElement.createDataElement("KF_SIDE"),
				OptionsBoardPanelGUI.getSideController());

		this.connectDoubleField(this.depth, kfElement
				.createDataElement("KF_DEPTH"));

		this.connectIntegerField(this.toolNr, kfElement
				.createDataElement("KF_TOOL"));

		this.connectIntegerField(this.macroNr, kfElement
				.createDataElement("KF_MACRO"));
	}
}
