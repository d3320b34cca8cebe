/*
 * Builds XML text by appending to one StringBuilder. Every method returns this, so calls chain and
 * their order is the document order. Nothing checks that opened and closed names match or nest.
 * toString returns the text written so far and can be called at any time.
 */
package via.rider.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes a small XML document element by element: {@code openElement("a")},
 * {@code addElement("b", 1)}, {@code closeElement("a")} give {@code <a><b>1</b></a>}. Values are
 * escaped.
 */
public class XmlRequestBuilder {

    private final StringBuilder xml;

    /** @param prolog text the document starts with (e.g. an XML declaration), or "" */
    public XmlRequestBuilder(@Nullable String prolog) {
        xml = new StringBuilder(prolog != null ? prolog : "");
    }

    public XmlRequestBuilder openElement(String name) {
        // Element names are appended as given. Only values pass through escape.
        xml.append('<').append(name).append('>');
        return this;
    }

    public XmlRequestBuilder closeElement(String name) {
        xml.append("</").append(name).append('>');
        return this;
    }

    /** An element holding the value's text; a null value gives an empty element. */
    public XmlRequestBuilder addElement(String name, @Nullable Object value) {
        openElement(name);
        if (value != null) {
            // The value is turned into text with String.valueOf and then escaped. Example:
            // addElement("n", "a<b") writes <n>a&lt;b</n>.
            xml.append(escape(String.valueOf(value)));
        }
        return closeElement(name);
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                // Escaping goes character by character, so text that already holds an entity is
                // escaped again: "&amp;" becomes "&amp;amp;".
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return xml.toString();
    }
}
