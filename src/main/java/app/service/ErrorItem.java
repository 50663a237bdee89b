/*
 * One failure reported in a circuit-open event, turned into a JSON object by Gson with the keys
 * "method", "field" and "value". The constructor requires all three values to be non-null, and
 * equality and hashing use all of them.
 */
package app.service;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

final class ErrorItem {
    @SerializedName("field")
    private final String field;
    @SerializedName("method")
    private final String method;
    @SerializedName("value")
    private final String value;

    /**
     * CircuitBreaker passes the text after the last dot of the key as method, "error" or
     * "error.code" as field, and the message or numeric code as value.
     */
    public ErrorItem(String method, String field, String value) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(field, "field");
        Intrinsics.checkNotNullParameter(value, "value");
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
        if (!Intrinsics.areEqual(this.method, errorItem.method)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.field, errorItem.field)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, errorItem.value)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return (((this.method.hashCode() * 31) + this.field.hashCode()) * 31) + this.value.hashCode();
    }

    public String toString() {
        return "ErrorItem(method=" + this.method + ", field=" + this.field + ", value=" + this.value + ")";
    }
}
