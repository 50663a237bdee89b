/*
 * Declares two string getters for XML text: a label and a value.
 */
package xmlattr;

public interface XmlText {
    String getLabel();
    String getValue();
}
