/*
 * Declares getters for an XML attribute's prefix, name and namespace strings, plus an XmlNamespace
 * value.
 */
package xmlattr;

import xml.XmlNamespace;

public interface XmlAttribute {
    String getPrefix();
    String getName();
    String getNamespace();
    XmlNamespace getTypeInfo();
}
