package ch.wellenex.xml;

/**
 * Thrown when an xml file cannot be read or is not well-formed.
 */
public class XmlException extends Exception {

    /**
     * Fixed so serialized instances stay compatible when the class is recompiled.
     */
    private static final long serialVersionUID = -2719648107753904166L;

    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
