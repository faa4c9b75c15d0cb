/*
 * Base for Swing forms that edit the child elements of one DOM element. The binding helpers lay
 * out a label and an input side by side in a GridBag row, fill the input from the trimmed text of
 * the first descendant with the given tag, then attach a listener that writes edits back into that
 * element. Instance helpers record their listeners by tag name, so after init switches to another
 * parent element the connect methods can detach the old listener and bind the same control to the
 * new element. Static overloads bind controls on any panel to a given element, without that
 * bookkeeping.
 */
package ch.wellenex.xml;

import ch.wellenex.components.FormattedTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public abstract class XmlDataPanel extends JPanel {
	
    /**
     * Root searched by tag name on every bind. It is null after the no-argument constructor, so
     * the binding helpers need init to run first.
     */
    private Element parentElement;
    /**
     * Listener last attached per tag name. A second control bound to the same name replaces the
     * entry, and only the listener still in the map can be removed later.
     */
    private Map<String, EventListener> listeners;
    
    protected XmlDataPanel(Element parentElement) {
        this.parentElement = parentElement;
        this.listeners = new HashMap<String, EventListener>();
    }
    
    protected XmlDataPanel() {
        this(null);
    }
    
    /**
     * Only swaps the root: existing controls keep writing to their old elements until the matching
     * connect method rebinds them.
     */
    public void init(Element parent) {
        parentElement = parent;
    }

    /**
     * Must run before the add helpers, because Container.add hands their GridBagConstraints to
     * whatever layout is installed at that moment and the panel's default layout does not keep
     * them.
     */
    protected void jbInit() {
		this.setLayout(new GridBagLayout());	
	}
    
    /**
     * The label goes in column 0 with no stretch and 40 pixels of extra width. The field goes in
     * column 1 with weightx 1.0 and horizontal fill, so it takes all spare width. Both get 4-pixel
     * insets on every side, and the same pair of constraints recurs in every add helper below.
     */
    protected FormattedTextField addTextInputField(String xmlName, String labelStr, int row) {

		FormattedTextField textField = new FormattedTextField();
		Label label = new Label(labelStr);
		label.setLabelFor(textField);
		
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		add(textField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
				
		_connectTextField(textField, xmlName);
		return textField;
	}
    
    private void _connectTextField(FormattedTextField textField, String xmlName) {
        // Takes the first descendant with this tag in document order. If none exists, item(0) is
        // null and the next line throws a NullPointerException.
        Element xmlElement = (Element)parentElement.getElementsByTagName(xmlName).item(0);
        // The value is loaded before the listener is attached, so loading never passes through the
        // write-back listener.
        textField.setValue(xmlElement.getTextContent().trim());
        
        addDataListener(textField, xmlElement, xmlName);
    }
    
    /**
     * Rebinds an existing field after init. The old listener must go first, or the field would
     * keep writing to the previous element as well as the new one.
     */
    protected void connectTextField(FormattedTextField textField, String xmlName) {
        removeDataListener(textField, xmlName);
        _connectTextField(textField, xmlName);
        
    }

	/**
	 * Layout only, with no XML binding; a caller can bind the field later through addDataListener.
	 */
	protected FormattedTextField addTextInputField(String labelStr, int row) {

		FormattedTextField textField = new FormattedTextField();
		Label label = new Label(labelStr);
		label.setLabelFor(textField);
		
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		add(textField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		return textField;	
	}

	/**
	 * Same layout as the text field, but the field uses the given number format and the element
	 * text is loaded through setValueAsInteger.
	 */
	protected FormattedTextField addIntegerInputField(String xmlName, NumberFormat integerFormat, String labelStr, int row) {
		FormattedTextField numField = new FormattedTextField(integerFormat);
		Label label = new Label(labelStr);
		label.setLabelFor(numField);
		
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		add(numField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		
		_connectIntegerField(numField, xmlName);
		return numField;
	}
	
	/**
	 * Same lookup rule and load-before-listen order as the text field.
	 */
	private void _connectIntegerField(FormattedTextField integerField, String xmlName) {
	    Element xmlElement = (Element)parentElement.getElementsByTagName(xmlName).item(0);
	    integerField.setValueAsInteger(xmlElement.getTextContent().trim());
	    addDataListener(integerField, xmlElement, xmlName);
	}
	
	/**
	 * Same detach-then-rebind order as connectTextField, for integer fields.
	 */
	protected void connectIntegerField(FormattedTextField integerField, String xmlName) {
	    removeDataListener(integerField, xmlName);
	    _connectIntegerField(integerField, xmlName);
	}
	
	protected FormattedTextField addIntegerInputField(NumberFormat integerFormat, String labelStr, int row) {
		FormattedTextField numField = new FormattedTextField(integerFormat);
		Label label = new Label(labelStr);
		label.setLabelFor(numField);
		
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		add(numField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		return numField;
	}

    /**
     * Combo box whose items are the stored strings themselves; the text of the selected item is
     * written back as it is.
     */
    protected JComboBox addChooserInputCtrl(String xmlName, String[] choices, String labelStr, int row) {
    	JComboBox chooser = addChooserInputCtrl(choices, labelStr, row);
    	_connectChooserCtrl(chooser, xmlName);
    	return chooser;
    }
    
    /**
     * Combo box that shows the controller's names while the element stores the matching string
     * IDs. names[i] and stringIds[i] must describe the same entry, because the initial selection
     * goes by index and write-back goes by name.
     */
    protected JComboBox addChooserInputCtrl(String xmlName, StringIdController idController, String labelStr, int row) {
        JComboBox chooser = addChooserInputCtrl(idController.getNames(), labelStr, row);
        _connectChooserCtrl(chooser, xmlName, idController);
        return chooser;
    }
    
    /**
     * Hook for binding a combo box to a custom listener. The listener is recorded under xmlName,
     * so removeDataListener and the connect methods can detach it later.
     */
    protected void addDataListener(JComboBox chooser, String xmlName, ItemListener dataListener) {
        chooser.addItemListener(dataListener);
        listeners.put(xmlName, dataListener);
    }
    
    private void addDataListener(JComboBox chooser, Element xmlElement, String xmlName) {
        XmlItemListener dataListener = new XmlItemListener(xmlElement);
        addDataListener(chooser, xmlName, dataListener);
    }
    
    /**
     * Empty text clears the selection; otherwise the item equal to the text is selected, e.g.
     * element text " b " with choices {"a","b"} selects "b".
     */
    private void _connectChooserCtrl(JComboBox chooser, String xmlName) {
        Element xmlElement = (Element)parentElement.getElementsByTagName(xmlName).item(0);
        String valueStr = xmlElement.getTextContent().trim();
        
        if(valueStr.length() > 0) {
            chooser.setSelectedItem(valueStr);
        } else {
            chooser.setSelectedItem(null);
        }
        
        addDataListener(chooser, xmlElement, xmlName);
    }
    
    /**
     * This listener translates the selected name back to its string ID before writing.
     */
    private void addDataListener(JComboBox chooser, Element xmlElement, String xmlName, StringIdController idController) {
        XmlItemListener dataListener = new XmlItemListener(xmlElement, idController);
        addDataListener(chooser, xmlName, dataListener);
    }
    
    private void _connectChooserCtrl(JComboBox chooser, String xmlName, StringIdController idController) {
        Element xmlElement = (Element)parentElement.getElementsByTagName(xmlName).item(0);
        // Translates the stored string ID to a list position. An ID not in the controller gives
        // -1, and setSelectedIndex(-1) leaves nothing selected. Example: stringIds {"r","b"} and
        // stored "b" select index 1.
        int id = idController.getID(xmlElement.getTextContent().trim());
        
        chooser.setSelectedIndex(id);
        addDataListener(chooser, xmlElement, xmlName, idController);
    }
    
    /**
     * Detach-then-rebind for plain choosers, used after init switches the root.
     */
    protected void connectChooserCtrl(JComboBox chooser, String xmlName) {
    	removeDataListener(chooser, xmlName);
    	_connectChooserCtrl(chooser, xmlName);
    }
    
    /**
     * Detach-then-rebind for ID-backed choosers, keeping the same controller.
     */
    protected void connectChooserCtrl(JComboBox chooser, String xmlName, StringIdController idController) {
       removeDataListener(chooser, xmlName);
       _connectChooserCtrl(chooser, xmlName, idController);
       
       
    }
    
    /**
     * The name alone picks the listener, so the one removed is the listener most recently
     * registered under xmlName.
     */
    protected void removeDataListener(JComboBox chooser, String xmlName) {
        ItemListener oldListener = (ItemListener) listeners.get(xmlName);
        chooser.removeItemListener(oldListener);
    }
    
	/**
	 * Layout-only chooser, also used by both bound overloads above. No selection is set here, so a
	 * non-empty box keeps its first item selected.
	 */
	protected JComboBox addChooserInputCtrl(String[] choices, String labelStr, int row) {
		
		JComboBox chooser = new JComboBox(choices);
		Label label = new Label(labelStr);
		label.setLabelFor(chooser);
		
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		add(chooser, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		
		return chooser;
	}
	
	/**
	 * Same layout as the text field; the element text is loaded through setValueAsDouble before
	 * the listener is attached.
	 */
	protected FormattedTextField addDoubleInputField(String xmlName, NumberFormat decimalFormat, String labelStr, int row) {
	    FormattedTextField doubleField = new FormattedTextField(decimalFormat);
	    Label label = new Label(labelStr);
	    label.setLabelFor(doubleField);
	    
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		add(doubleField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		
		_connectDoubleField(doubleField, xmlName);
		
		return doubleField;
	}
	
	/**
	 * Registers for the "value" property only, and records the listener under xmlName for later
	 * removal.
	 */
	protected void addDataListener(FormattedTextField field, String xmlName, PropertyChangeListener dataListener) {
	    field.addPropertyChangeListener("value", dataListener);
	    listeners.put(xmlName, dataListener);
	}
	
	private void addDataListener(FormattedTextField field, Element xmlElement, String xmlName) {
	    XmlPropertyChangeListener dataListener = new XmlPropertyChangeListener(xmlElement);
	    addDataListener(field, xmlName, dataListener);
	}
	
	private void _connectDoubleField(FormattedTextField doubleField, String xmlName) {
	    Element xmlElement = (Element)parentElement.getElementsByTagName(xmlName).item(0);
	    doubleField.setValueAsDouble(xmlElement.getTextContent().trim());
	    addDataListener(doubleField, xmlElement, xmlName);
	}
	
    protected void connectDoubleField(FormattedTextField doubleField, String xmlName) {
        removeDataListener(doubleField, xmlName);
        _connectDoubleField(doubleField, xmlName);        
    }

    /**
     * Field counterpart of the chooser removal: the listener is chosen by xmlName, not by field.
     */
    protected void removeDataListener(FormattedTextField field, String xmlName) {
        PropertyChangeListener oldListener = (PropertyChangeListener) listeners.get(xmlName);
        field.removePropertyChangeListener("value", oldListener);
    }
	
	 /**
	  * Layout only; a caller binds the field later if needed.
	  */
	 protected FormattedTextField addDoubleInputField(NumberFormat decimalFormat, String labelStr, int row) {
	    FormattedTextField doubleField = new FormattedTextField(decimalFormat);
		Label label = new Label(labelStr);
		label.setLabelFor(doubleField);
		
		add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		add(doubleField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		return doubleField;
	}
	
	/**
	 * Overloads without a column place the pair in columns 0 and 1.
	 */
	public static FormattedTextField addDoubleInputField(JPanel dataPanel, Element xmlDataElement, NumberFormat decimalFormat, String labelStr, int row) {
		return addDoubleInputField(dataPanel, xmlDataElement, decimalFormat, labelStr, 0, row);
	}
	
	/**
	 * Works on any panel, which must already use GridBagLayout. The label sits at column and the
	 * field at column + 1, so column 2 puts the field in column 3 and leaves room for another pair
	 * in the same row. The listener is not recorded anywhere, so the connect methods cannot rebind
	 * this field.
	 */
	public static FormattedTextField addDoubleInputField(JPanel dataPanel, Element xmlDataElement, NumberFormat decimalFormat, String labelStr, int column, int row) {
		FormattedTextField doubleField = new FormattedTextField(decimalFormat);
		Label label = new Label(labelStr);
		label.setLabelFor(doubleField);
		
		dataPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		dataPanel.add(doubleField, new GridBagConstraints(column + 1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		doubleField.setValueAsDouble(xmlDataElement.getTextContent().trim());
		doubleField.addPropertyChangeListener("value", new XmlPropertyChangeListener(xmlDataElement));

		return doubleField;
	}
	
	public static FormattedTextField addIntegerInputField(JPanel dataPanel, Element xmlDataElement, NumberFormat integerFormat, String labelStr, int row) {
		return addIntegerInputField(dataPanel, xmlDataElement, integerFormat, labelStr, 0, row);
	}
	
	/**
	 * Same as the static double version, but the text is loaded through setValueAsInteger.
	 */
	public static FormattedTextField addIntegerInputField(JPanel dataPanel, Element xmlDataElement, NumberFormat integerFormat, String labelStr, int column, int row) {
		FormattedTextField numField = new FormattedTextField(integerFormat);
		Label label = new Label(labelStr);
		label.setLabelFor(numField);
		
		dataPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		dataPanel.add(numField, new GridBagConstraints(column + 1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		numField.setValueAsInteger(xmlDataElement.getTextContent().trim());
		numField.addPropertyChangeListener("value", new XmlPropertyChangeListener(xmlDataElement));

		return numField;
		
	}
	
	public static FormattedTextField addTextInputField(JPanel dataPanel, Element xmlDataElement, String labelStr, int row) {
		return addTextInputField(dataPanel, xmlDataElement, labelStr, 0, row);
	}
	
	
	/**
	 * Same as the static double version, storing the trimmed text as the field value.
	 */
	public static FormattedTextField addTextInputField(JPanel dataPanel, Element xmlDataElement, String labelStr, int column, int row) {
		FormattedTextField textField = new FormattedTextField();
		Label label = new Label(labelStr);
		label.setLabelFor(textField);
		
		dataPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						4, 4, 4, 4), 40, 0));
		dataPanel.add(textField, new GridBagConstraints(column + 1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		textField.setValue(xmlDataElement.getTextContent().trim());
		textField.addPropertyChangeListener("value", new XmlPropertyChangeListener(xmlDataElement));

		return textField;
	}
	
	public static JComboBox addChooserInputCtrl(JPanel dataPanel, Element xmlDataElement, String[] choices, String labelStr, int row) {
		return addChooserInputCtrl(dataPanel, xmlDataElement, choices, labelStr, 0, row);
	}
	
	
	/**
	 * Layout only, shared by the static chooser overloads.
	 */
	private static JComboBox buildChooserInputCtrl(JPanel dataPanel, String[] choices, String labelStr, int column, int row) {
	    JComboBox chooser = new JComboBox(choices);
	    Label label = new Label(labelStr);
	    label.setLabelFor(chooser);
	    	    
	    dataPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
	                    4, 4, 4, 4), 40, 0));
	    dataPanel.add(chooser, new GridBagConstraints(column + 1, row, 1, 1, 1.0, 0.0,
	            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	            new Insets(4, 4, 4, 4), 0, 0));
	    
	    return chooser;
	}
	
	/**
	 * Same selection rule as the instance chooser: empty text clears the selection, other text
	 * selects the equal item.
	 */
	public static JComboBox addChooserInputCtrl(JPanel dataPanel, Element xmlDataElement, String[] choices, String labelStr, int column, int row) {
	    JComboBox chooser = buildChooserInputCtrl(dataPanel, choices, labelStr, column, row);
	    
	    String valueStr = xmlDataElement.getTextContent().trim();
	    if(valueStr.length() > 0) {
	        chooser.setSelectedItem(valueStr);
	    } else {
	        chooser.setSelectedItem(null);
	    }
	    chooser.addItemListener(new XmlItemListener(xmlDataElement));
	    
	    return chooser;
	}

	/**
	 * Static counterpart of the ID-backed chooser; the controller's index order must match its
	 * names.
	 */
	public static JComboBox addChooserInputCtrl(JPanel dataPanel, Element xmlDataElement, StringIdController idController, String labelStr, int column, int row) {
	    JComboBox chooser = buildChooserInputCtrl(dataPanel, idController.getNames(), labelStr, column, row);
	    
	    int id = idController.getID(xmlDataElement.getTextContent().trim());
	    
	    chooser.setSelectedIndex(id);
	    chooser.addItemListener(new XmlItemListener(xmlDataElement, idController));

	    
	    return chooser;
	}
	
	public static JComboBox addChooserInputCtrl(JPanel dataPanel, Element xmlDataElement, StringIdController idController, String labelStr, int row) {
	    return addChooserInputCtrl(dataPanel, xmlDataElement, idController, labelStr, 0, row);
	}
	
	// Label that moves the focus to its labelled component when clicked
	private static class Label extends JLabel {
		
		private static final long serialVersionUID = 6068579897780016669L;

		
		/**
		 * An inner, non-static class, so getLabelFor reads the enclosing label's target; a click
		 * moves the focus there only while that component is enabled.
		 */
		private class LabelMouseAdapter extends MouseAdapter {
		    public void mouseClicked(MouseEvent e) {
		        Component c = getLabelFor();
		        
		        if(c.isEnabled()) c.requestFocus();
		    }
		}
		
		public Label(String text) {
			super(text);
		}
		 
		/**
		 * Each call adds one more mouse listener; every helper here calls it once per label.
		 */
		public void setLabelFor(Component c) {
		    super.setLabelFor(c);
		    
		    this.addMouseListener(new LabelMouseAdapter());
		}
	}
	
}
