/*
 * Paints list entries: each shows its toString text, and an unselected KfElement gets a background
 * colour picked by its getKfType value. Other entries, and elements of unlisted types, keep the
 * list background. Selected entries use the list's selection colours whatever their type.
 */
package ch.wellenex.optionsboardpanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class OptionsBoardListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -19191947044061568L;

	/**
	 * These are fixed backgrounds, one for each type string matched below.
	 */
	private static final Color BRAUN = new Color(200, 148, 129);

	private static final Color GELB = new Color(255, 255, 128);

	private static final Color GRUEN = new Color(0, 255, 0);

	private static final Color DUNKELGRUEN = new Color(0, 128, 0);

	private static final Color HELLGRUEN = new Color(128, 255, 0);

	private static final Color HELLBLAU = new Color(170, 213, 255);

	private static final Color HELLBLAU_2 = new Color(106, 181, 255);

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		String s = value.toString();
		setText(s);
		// The same label is returned for every cell, so both colours are set on every branch;
		// otherwise a cell would keep the colours of the cell drawn before it.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setForeground(list.getForeground());
			if (value instanceof OptionsBoardPanelDocument.KfElement) {
				OptionsBoardPanelDocument.KfElement kfElement = (OptionsBoardPanelDocument.KfElement) value;
				// For example, an unselected element whose type is SHEET gets GELB behind text in
				// the list's foreground colour.
				if (kfElement.getKfType().equals("BOARD_LAYER")) {
					setBackground(BRAUN);
				} else if (kfElement.getKfType().equals("SHEET")) {
					setBackground(GELB);
				} else if (kfElement.getKfType().equals("PLANNING")) {
					setBackground(GRUEN);
				} else if (kfElement.getKfType().equals("GRINDING")) {
					setBackground(DUNKELGRUEN);
				} else if (kfElement.getKfType().equals("ROUGHING")) {
					setBackground(HELLGRUEN);
				} else if (kfElement.getKfType().equals("PEG_CONNECTION")) {
					setBackground(HELLBLAU);
				} else if (kfElement.getKfType().equals("PEG_CONNECTION_COMPACT")) {
					setBackground(HELLBLAU_2);
				} else {
					setBackground(list.getBackground());
				}

			} else {
				setBackground(list.getBackground());
			}
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		setOpaque(true);

		return this;
	}
}
