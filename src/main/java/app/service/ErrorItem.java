package app.service;

import com.google.gson.annotations.SerializedName;
import app.util.l_2;

/**
 * One error entry serialized by Gson under the names field, method and value. field is "error" or
 * "error.code", depending on whether an HTTP code exists.
 */
final class ErrorItem {
    @SerializedName("field")
    private final String field;
    @SerializedName("method")
    private final String method;
    @SerializedName("value")
    private final String value;

    public ErrorItem(String method, String field, String value) {
        l_2.f(method, "method");
        l_2.f(field, "field");
        l_2.f(value, "value");
        this.method = method;
        this.field = field;
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorItem)) {
            return false;
        }
        ErrorItem errorItem = (ErrorItem) obj;
        if (!l_2.a(this.method, errorItem.method)) {
            return false;
        }
        if (!l_2.a(this.field, errorItem.field)) {
            return false;
        }
        if (!l_2.a(this.value, errorItem.value)) {
            return false;
        }
        return true;
    }

    /**
     * All three fields must be non-null, or this throws.
     */
    public int hashCode() {
        return (((this.method.hashCode() * 31) + this.field.hashCode()) * 31) + this.value.hashCode();
    }

    public String toString() {
        return "ErrorItem(method=" + this.method + ", field=" + this.field + ", value=" + this.value + ")";
    }
}
