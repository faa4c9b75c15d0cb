/*
 * Builds a form of a disabled type field with the Labels.PegConnection text, an annotation field
 * and two decimal fields, all made once in the constructor; init binds them to the element's
 * KF_ANNOTATION, KF_DIAMETER and KF_PEG_FACTOR entries. Each decimal field loads its stored string
 * through setValueAsDouble and writes edits back as the number's toString text.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.Babelfish;

import java.text.NumberFormat;

public class PegDataPanel extends OptionsBoardDataPanel {

	private static final long serialVersionUID = 5904346036371029547L;

	private FormattedTextField name;
	private FormattedTextField diameter;
	private FormattedTextField pegFactor;

	public PegDataPanel(NumberFormat decFormat) {
		this.jbInit(decFormat);
	}

	protected void jbInit(NumberFormat decFormat) {
		super.jbInit();

		FormattedTextField type = this.addTextInputField(
				Babelfish.getString("Labels.Type"), 0);
		type.setText(Babelfish
				.getString("Labels.PegConnection"));
		type.setEnabled(false);

		this.name = this.addTextInputField(Babelfish
				.getString("Labels.Annotation"), 1);

		this.diameter = this.addDoubleInputField(decFormat, Babelfish
				.getString("Labels.PegDiameter"), 2);

		this.pegFactor = this.addDoubleInputField(decFormat, Babelfish
				.getString("Labels.PegFactor"), 3);
	}

	@Override
	public void init(
			OptionsBoardPanelDocument.KfElement kfElement) {
		// The base panel gets the element's XML node before the fields are connected.
		super.init(kfElement.getXmlElement());

		this.connectTextField(this.name, kfElement
				.createDataElement("KF_ANNOTATION"));
		this.connectDoubleField(this.diameter, kfElement
				.createDataElement("KF_DIAMETER"));
		this.connectDoubleField(this.pegFactor, kfElement
				.createDataElement("KF_PEG_FACTOR"));
	}
}
