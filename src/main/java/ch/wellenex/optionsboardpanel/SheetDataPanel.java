/*
 * Builds a form with a disabled type field showing the Labels.Sheet text, an annotation field and
 * a decimal thickness field. On each init call the two editable fields are bound to the
 * KF_ANNOTATION and KF_THICKNESS entries of a KfElement, and edits are written back as strings.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.util.Babelfish;

import java.text.NumberFormat;

public class SheetDataPanel extends OptionsBoardDataPanel {

	private static final long serialVersionUID = -6491934227853386192L;

	private FormattedTextField name;
	private FormattedTextField sheetThickness;

	public SheetDataPanel(NumberFormat decFormat) {
		this.jbInit(decFormat);
	}

	protected void jbInit(NumberFormat decFormat) {
		super.jbInit();

		FormattedTextField type = this.addTextInputField(
				Babelfish.getString("Labels.Type"), 0);
		type.setText(Babelfish.getString("Labels.Sheet"));
		type.setEnabled(false);

		this.name = this.addTextInputField(Babelfish
				.getString("Labels.Annotation"), 1);

		this.sheetThickness = this
				.addDoubleInputField(
						decFormat,
						Babelfish
								.getString("Labels.SheetThickness"),
						2);
	}

	@Override
	public void init(
			OptionsBoardPanelDocument.KfElement kfElement) {
		// The element's XML node is handed to the base panel before the fields are connected.
		super.init(kfElement.getXmlElement());

		this.connectTextField(this.name, kfElement
				.createDataElement("KF_ANNOTATION"));

		this.connectDoubleField(this.sheetThickness,
				kfElement.createDataElement("KF_THICKNESS"));
	}
}
