// Stand-in for the ksoap2 library: a small SOAP 1.1 client written for this app; not the library's code.
package org.ksoap2.serialization;

/** One named parameter of a request. */
public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value's type (e.g. String.class); values are written as their text either way. */
    public void setType(Object type) {
        this.type = type;
    }
}
