/*
 * Copies a combo box selection into an element's text: the item's own text, or with a controller
 * the string ID for that name, which is "" if the name is unknown. A deselection empties the
 * element.
 */
package ch.wellenex.xml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.w3c.dom.Element;

public class XmlItemListener implements ItemListener {

    private Element element;
    private StringIdController idController;
    
    public XmlItemListener(Element element) {
        this.element = element;
        this.idController = null;
    }
    
    public XmlItemListener(Element element, StringIdController idController) {
        this.element = element;
        this.idController = idController;
    }
    
    public void itemStateChanged(ItemEvent e) {
        // Switching the selection fires a deselect and then a select, so the element is emptied
        // and then refilled.
        if(e.getStateChange() == ItemEvent.SELECTED) {
            String newValue;
            if(idController == null) {
                newValue = e.getItem().toString();
            } else {
                newValue = idController.getStringID(e.getItem().toString());
            }
            element.setTextContent(newValue);
        } else {
            element.setTextContent(null);
        }
       
    }
    
}
