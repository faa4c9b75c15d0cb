/*
 * Writes a formatted field's current value into an element's text whenever the field reports a
 * property change. Strings go in as they are and numbers through toString, e.g. Double 2.5 becomes
 * "2.5".
 */
package ch.wellenex.xml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFormattedTextField;

import org.w3c.dom.Element;

public class XmlPropertyChangeListener implements PropertyChangeListener {

    private Element textElement;
    
    public XmlPropertyChangeListener(Element textElement) {
       this.textElement = textElement;
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        
        if(source instanceof JFormattedTextField) {
            JFormattedTextField textField = (JFormattedTextField)source;
            Object newValue = textField.getValue();
            
            // A null value or any other type leaves the element unchanged, as do events from other
            // sources.
            if(newValue instanceof String) {
                textElement.setTextContent((String)newValue);
            } 
            
            if(newValue instanceof Number) {
                textElement.setTextContent(newValue.toString());
            }      
        }
        
    }
    
}
