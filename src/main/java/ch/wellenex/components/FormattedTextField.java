package ch.wellenex.components;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.Format;

import javax.swing.JFormattedTextField;

/**
 *<p><b>
 *  A JFormattedTextField whose text is automatically selected
 *  when it receives focus.
 *</b></p>
 *
 */

public class FormattedTextField extends JFormattedTextField {

	private static final long serialVersionUID = 6926578337707898684L;

  /**
   * A single stateless listener is shared by every instance; the per-field state lives in
   * hasFocus.
   */
  private static TextSelector textSelector = new TextSelector();
  /**
   * Guards against selecting the text again while the field already holds permanent focus. It is
   * cleared only by a permanent focus loss.
   */
  private boolean hasFocus;

	/*-----------------------------------------------------------*/
	/*              Object instantiation methods                 */
	/*-----------------------------------------------------------*/

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public 
   *  FormattedTextField()
   *</em></b></p>
   *
   *<p>Constructor of class FormattedTextField
   *</p>
   *
   */
	public 
	 FormattedTextField() {
		super();

    hasFocus = false;
    addFocusListener(textSelector);

		return;
	}

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public 
   *  FormattedTextField(JFormattedTextField.AbstractFormatter formatter)
   *</em></b></p>
   *
   *<p>Constructor of class FormattedTextField
   *</p>
   *
   *@param JFormattedTextField.AbstractFormatter formatter
   */
	public 
	 FormattedTextField(JFormattedTextField.AbstractFormatter formatter) {
		super(formatter);

    hasFocus = false;
    addFocusListener(textSelector);

		return;
	}

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public 
   *  FormattedTextField(JFormattedTextField.AbstractFormatterFactory factory
   *                    , Object currentValue)
   *</em></b></p>
   *
   *<p>Constructor of class FormattedTextField
   *</p>
   *
   *@param JFormattedTextField.AbstractFormatterFactory factory
   *@param Object currentValue
   */
	public 
	 FormattedTextField(JFormattedTextField.AbstractFormatterFactory factory
                    , Object currentValue) {
		super(factory, currentValue);

    hasFocus = false;
    addFocusListener(textSelector);

		return;
	}

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public 
   *  FormattedTextField(JFormattedTextField.AbstractFormatterFactory factory)
   *</em></b></p>
   *
   *<p>Constructor of class FormattedTextField
   *</p>
   *
   *@param JFormattedTextField.AbstractFormatterFactory factory
   */
	public 
	 FormattedTextField(JFormattedTextField.AbstractFormatterFactory factory) {
		super(factory);

    hasFocus = false;
    addFocusListener(textSelector);

		return;
	}

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public 
   *  FormattedTextField(Format format)
   *</em></b></p>
   *
   *<p>Constructor of class FormattedTextField
   *</p>
   *
   *@param Format format
   */
	public 
	 FormattedTextField(Format format) {
		super(format);

    hasFocus = false;
    addFocusListener(textSelector);

		return;
	}

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public 
   *  FormattedTextField(Object value)
   *</em></b></p>
   *
   *<p>Constructor of class FormattedTextField
   *</p>
   *
   *@param Object value
   */
	public 
	 FormattedTextField(Object value) {
		super(value);

    hasFocus = false;
    addFocusListener(textSelector);

		return;
	}

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public void 
   *  setValueAsInteger(String value)
   *</em></b></p>
   *
   *<p>Set the field value to the corresponding integer value
   *</p>
   *
   *@param String value
   *       The string contains a decimal digital number
   *
   */
	public void 
	 setValueAsInteger(String value) {
    try {
      // Text that is null or not a valid integer clears the value to null instead of throwing.
      setValue(Integer.valueOf(value));
    }
    catch (Exception e) {
      setValue(null);
    }

		return;
	}

  /*-------------------------------------------------------------------*/
  /**
   *<p><b><em>
   * public void 
   *  setValueAsDouble(String value)
   *</em></b></p>
   *
   *<p>Set the field value to the corresponding double value
   *</p>
   *
   *@param String value
   *       The string contains a decimal digital floating point number
   *
   */
	public void 
	 setValueAsDouble(String value) {
    try {
      // A null or unparsable string, for example "1,5", clears the value to null.
      setValue(Double.valueOf(value));
    }
    catch (Exception e) {
      setValue(null);
    }

		return;
	}


	/*-----------------------------------------------------------*/
	/*                   Private inner classes                   */
	/*-----------------------------------------------------------*/
  
  /**
   *<p><b>
   * private static class Runlater implements Runnable
   *</b></p>
   *
   *<p>Class to select the text in a text field.
   *</p>
   */
  private static class Runlater implements Runnable {

    FormattedTextField comp;

    Runlater(FormattedTextField comp) {
      this.comp = comp;
    }

    public void run() { 

      comp.selectAll(); 
    }
  }

  /**
   *<p><b>
   * private static class TextSelector implements FocusListener
   *</b></p>
   *
   *<p>Class to select the text in a text field.
   *</p>
   */
  private static class TextSelector implements FocusListener {

    public void focusGained(FocusEvent e) {
      // Temporary focus changes, such as a window switch, are ignored, so the selection and
      // hasFocus stay as they were.
      if ( !e.isTemporary() ) {
        Object obj = e.getSource();
        FormattedTextField 
              textField;

        if ( obj instanceof FormattedTextField ) {
          textField = (FormattedTextField)obj;

          if ( textField.hasFocus ) return;

          textField.hasFocus = true;
          // selectAll is deferred to the event queue so that it runs after the focus handling and
          // caret placement that follow this event; called directly, the selection could be
          // replaced by that caret placement.
          EventQueue.invokeLater( new Runlater(textField) );
        }
      }
    }
    public void focusLost(FocusEvent e) {
      if ( !e.isTemporary() ) {
        Object obj = e.getSource();
        FormattedTextField 
              textField;

        if ( obj instanceof FormattedTextField ) {
          textField = (FormattedTextField)obj;

          textField.hasFocus = false;
        }
      }
    }
  }

	/*-----------------------------------------------------------*/
	/*        End of class FormattedTextField definition         */
	/*-----------------------------------------------------------*/

}
