package checksum;

import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * CRC32 of a JSON array's elements, in order (each as its text).
 */
public class JsonArrayCrc {

    public static long compute(JSONArray array) throws JSONException {
        CRC32 crc = new CRC32();
        for (int i = 0; i < array.length(); i++) {
            crc.update(String.valueOf(array.get(i)).getBytes());
        }
        return crc.getValue();
    }
}
