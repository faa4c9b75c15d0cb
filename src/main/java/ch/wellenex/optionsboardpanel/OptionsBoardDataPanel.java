/*
 * Base for the element editor panels: it ties Swing controls to named data entries of an element
 * and keeps the two in step. Each connect method first asks the inherited XmlDataPanel to drop the
 * listener held for that control under the entry's name. It then loads the entry's current string
 * into the control and registers a new listener. Text fields report edits through a
 * PropertyChangeListener that writes the field's value back as a string. Combo boxes report
 * through an ItemListener that writes the selected item, optionally turned into a string id by a
 * StringIdController.
 */
package ch.wellenex.optionsboardpanel;

import ch.wellenex.components.FormattedTextField;
import ch.wellenex.xml.StringIdController;
import ch.wellenex.xml.XmlDataPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;

import org.w3c.dom.Element;

public abstract class OptionsBoardDataPanel extends XmlDataPanel {

	private static final long serialVersionUID = -3919729950168003672L;

	protected OptionsBoardDataPanel() {
    }

   /**
    * Every subclass shown here first passes the element's XML node to init(Element) and then
    * connects its controls to the element's data entries.
    */
   abstract public void init(OptionsBoardPanelDocument.KfElement kfElement);

    protected OptionsBoardDataPanel(Element parentElement) {
       	super(parentElement);
    }
    
    /**
     * An empty stored string clears the selection; a non-empty one goes to setSelectedItem, which
     * leaves an uneditable box's selection unchanged when no item equals it.
     */
    private void _connectChooserCtrl(final JComboBox chooser, OptionsBoardPanelDocument.KfDataElement kfElement) {
    	String valueStr = kfElement.getValue();
        if (valueStr.length() > 0) {
        	chooser.setSelectedItem(valueStr);
        } else {
        	chooser.setSelectedItem(null);        	
        }
        // The listener is added only after the control shows the stored value, so this initial
        // load is not written back into the entry.
        addDataListener(chooser, kfElement);   	
    }

    private void _connectChooserCtrl(final JComboBox chooser, OptionsBoardPanelDocument.KfDataElement kfElement, StringIdController idController) {
        // The controller turns the stored string id into a list index; JComboBox takes -1 as no
        // selection and throws IllegalArgumentException for any other index outside the list.
        int id = idController.getID(kfElement.getValue());
        chooser.setSelectedIndex(id);
        addDataListener(chooser, kfElement, idController);   	
    }    
    
    private void _connectDoubleField(final FormattedTextField doubleField, OptionsBoardPanelDocument.KfDataElement kfElement) {
        doubleField.setValueAsDouble(kfElement.getValue());
        addDataListener(doubleField, kfElement);
    }
    
    private void _connectIntegerField(final FormattedTextField integerField, OptionsBoardPanelDocument.KfDataElement kfElement) {
        integerField.setValueAsInteger(kfElement.getValue());
        addDataListener(integerField, kfElement);
    }

    private void _connectTextField(final FormattedTextField textField, OptionsBoardPanelDocument.KfDataElement kfElement) {
        textField.setValue(kfElement.getValue());
        addDataListener(textField, kfElement);
    } 
    
    /**
     * The removal comes before the load so that, when init runs again, the control's new value is
     * not handed to a listener still bound to the previous element's entry.
     */
    protected void connectChooserCtrl(final JComboBox chooser, OptionsBoardPanelDocument.KfDataElement kfDataElement) {
        this.removeDataListener(chooser, kfDataElement.getName());
        this._connectChooserCtrl(chooser, kfDataElement);
    }

    protected void connectChooserCtrl(final JComboBox chooser, OptionsBoardPanelDocument.KfDataElement kfDataElement, StringIdController idController) {
        this.removeDataListener(chooser, kfDataElement.getName());
        this._connectChooserCtrl(chooser, kfDataElement, idController);
    }     
    
    protected void connectDoubleField(final FormattedTextField doubleField, OptionsBoardPanelDocument.KfDataElement kfDataElement) {
        this.removeDataListener(doubleField, kfDataElement.getName());
        this._connectDoubleField(doubleField, kfDataElement);
    }
    
    protected void connectIntegerField(final FormattedTextField integerField, OptionsBoardPanelDocument.KfDataElement kfDataElement) {
        this.removeDataListener(integerField, kfDataElement.getName());
        this._connectIntegerField(integerField, kfDataElement);
    }
    
    protected void connectTextField(final FormattedTextField textField, OptionsBoardPanelDocument.KfDataElement kfDataElement) {
        this.removeDataListener(textField, kfDataElement.getName());
        this._connectTextField(textField, kfDataElement);
    }
    
    private void addDataListener(FormattedTextField field, OptionsBoardPanelDocument.KfDataElement kfDataElement) {
        OptionsBoardDataListener dataListener = new OptionsBoardDataListener(kfDataElement);
        this.addDataListener(field, kfDataElement.getName(), dataListener);
    }
    
    private void addDataListener(JComboBox chooser, OptionsBoardPanelDocument.KfDataElement kfDataElement) {
        OptionsBoardItemListener dataListener = new OptionsBoardItemListener(kfDataElement);
        this.addDataListener(chooser, kfDataElement.getName(), dataListener);
    }
    
    private void addDataListener(JComboBox chooser, OptionsBoardPanelDocument.KfDataElement kfDataElement, StringIdController idController) {
        OptionsBoardItemListener dataListener = new OptionsBoardItemListener(kfDataElement, idController);
        this.addDataListener(chooser, kfDataElement.getName(), dataListener);
    }
    
    /**
     * Writes a formatted field's value into its data entry. A String is stored as is and a Number
     * through toString, so a Double of 2.5 is stored as "2.5" and a Long of 3 as "3". Any other
     * value, including null, leaves the entry unchanged.
     */
    private class OptionsBoardDataListener implements PropertyChangeListener {

        private OptionsBoardPanelDocument.KfDataElement kfDataElement;

        public OptionsBoardDataListener(final OptionsBoardPanelDocument.KfDataElement kfDataElement) {
            this.kfDataElement = kfDataElement;
        }

        public void propertyChange(PropertyChangeEvent evt) {

            Object source = evt.getSource();
            if (source instanceof JFormattedTextField) {
                JFormattedTextField textField = (JFormattedTextField) source;
                Object newValue = textField.getValue();
                if (newValue instanceof String) {
                	this.kfDataElement.setValue((String) newValue);
                }
                if (newValue instanceof Number) {
                	this.kfDataElement.setValue(newValue.toString());
                }
            }
        }
    }
    
    private class OptionsBoardItemListener implements ItemListener {

        private OptionsBoardPanelDocument.KfDataElement kfDataElement;
        private StringIdController idController;

        public OptionsBoardItemListener(final OptionsBoardPanelDocument.KfDataElement kfDataElement) {
            this.kfDataElement = kfDataElement;
        }
        
        public OptionsBoardItemListener(final OptionsBoardPanelDocument.KfDataElement kfDataElement, StringIdController idController) {
            this.kfDataElement = kfDataElement;
            this.idController = idController;
        }

        /**
         * When the choice changes, Swing sends DESELECTED for the old item and then SELECTED for
         * the new one, so the entry is briefly null and ends up holding the new value. Clearing
         * the selection leaves it null.
         */
        public void itemStateChanged(final ItemEvent e) {

            if (e.getStateChange() == ItemEvent.SELECTED) {
                String newValue;
                // Without a controller the shown text itself is stored; with one, the display name
                // is turned into its string id.
                if (this.idController == null)
                	newValue = e.getItem().toString();
                else
                 	newValue = this.idController.getStringID(e.getItem().toString());
                this.kfDataElement.setValue(newValue);
            } else {
				this.kfDataElement.setValue(null);
            }
        }
    }
}
