/*
 * Pairs the shared CommonFields with a list of event maps, serialized under common_fields and data
 * as one payload.
 */
package app.analytics2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import app.util.g_2;
import app.util.l_2;

public final class Params {
    @Expose
	@SerializedName("common_fields")
    private CommonFields commonFields;
    @Expose
	@SerializedName("data")
    private List<? extends Map<String, ? extends Object>> data;

    public Params(CommonFields commonFields, List<? extends Map<String, ? extends Object>> data) {
        l_2.f(data, "data");
        this.commonFields = commonFields;
        this.data = data;
    }

    public Params(CommonFields commonFields, List list, int mask, g_2 marker) {
        // Only bit 1 is tested. When it is set, the shared instance is fetched through
        // getCommonFields, which refreshes it first and yields null if CommonFields was never
        // initialized; data always comes from the caller.
        this((mask & 1) != 0 ? CommonFields.Companion.getCommonFields() : commonFields, list);
    }

    @Override
    public boolean equals(Object other0) {
        if (Params.this == other0) {
            return true;
        } else if (!(other0 instanceof Params)) {
            return false;
        } else {
            final Params other;
            other = (Params) other0;
            if (!l_2.a(commonFields, other.commonFields)) {
                return false;
            } else if (!l_2.a(data, other.data)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // commonFields may be null and hashes as 0, but data is dereferenced directly and must be
        // non-null.
        return ((commonFields == null ? 0 : commonFields.hashCode()) * 31 + data.hashCode());
    }

    @Override
    public String toString() {
        return "Params(commonFields=" + commonFields + ", data=" + data + ")";
    }
}
