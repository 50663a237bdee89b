package xml;

/**
 * The namespace an XML attribute's type belongs to.
 */
public interface XmlNamespace {
}
