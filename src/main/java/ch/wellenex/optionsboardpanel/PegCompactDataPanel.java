/*
 * Builds a form with a disabled type field showing the Labels.PegConnectionCompact text, an
 * annotation field and three decimal fields. On init these are bound to the KF_ANNOTATION,
 * KF_POS_FACTOR, KF_LENGTH_FACTOR and KF_PEG_FACTOR entries of a KfElement. The controls are made
 * once in the constructor; each init call reloads them from the new element and attaches listeners
 * that write edits back.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.Babelfish;

import java.text.NumberFormat;

public class PegCompactDataPanel extends OptionsBoardDataPanel {

	private static final long serialVersionUID = 6428300682654170181L;

	private FormattedTextField name;
	private FormattedTextField positionFactor;
	private FormattedTextField lengthFactor;
	private FormattedTextField pegFactor;

	public PegCompactDataPanel(NumberFormat decFormat) {
		this.jbInit(decFormat);
	}

	protected void jbInit(NumberFormat decFormat) {
		super.jbInit();

		// Row 0 is fixed and disabled and is never connected, so it writes nothing to the element.
		FormattedTextField type = this.addTextInputField(
				Babelfish.getString("Labels.Type"), 0);
		type.setText(Babelfish
				.getString("Labels.PegConnectionCompact"));
		type.setEnabled(false);

		this.name = this.addTextInputField(Babelfish
				.getString("Labels.Annotation"), 1);

		this.positionFactor = this.addDoubleInputField(decFormat, Babelfish
				.getString("Labels.PositionFactor"), 2);

		this.lengthFactor = this.addDoubleInputField(decFormat, Babelfish
				.getString("Labels.LengthFactor"), 3);

		this.pegFactor = this.addDoubleInputField(decFormat, Babelfish
				.getString("Labels.PegFactor"), 4);
	}

	@Override
	public void init(OptionsBoardPanelDocument.KfElement kfElement) {
		super.init(kfElement.getXmlElement());

		this.connectTextField(this.name, kfElement
				.createDataElement("KF_ANNOTATION"));

		this.connectDoubleField(this.positionFactor, kfElement
				.createDataElement("KF_POS_FACTOR"));

		this.connectDoubleField(this.lengthFactor, kfElement
				.createDataElement("KF_LENGTH_FACTOR"));

		this.connectDoubleField(this.pegFactor, kfElement
				.createDataElement("KF_PEG_FACTOR"));
	}
}
