package serialization;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import proto.ProtoField;

/**
 * Encodes a message in the protobuf wire format from its getters marked with {@link ProtoField}:
 * integers and booleans as varints, strings and nested messages length-delimited, lists as repeated
 * fields. Fields holding their default (0, false, "", null, empty list) are left out.
 */
public final class ProtoEncoder {
    private ProtoEncoder() {
    }

    public static byte[] encode(Object message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<Integer, Method> fields = new TreeMap<>();
        for (Method method : message.getClass().getMethods()) {
            ProtoField field = method.getAnnotation(ProtoField.class);
            if (field != null) {
                fields.put(field.tag(), method);
            }
        }
        for (Map.Entry<Integer, Method> field : fields.entrySet()) {
            Object value;
            try {
                value = field.getValue().invoke(message);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("cannot read field " + field.getKey(), e);
            }
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    writeField(out, field.getKey(), item);
                }
            } else {
                writeField(out, field.getKey(), value);
            }
        }
        return out.toByteArray();
    }

    private static void writeField(ByteArrayOutputStream out, int tag, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Number || value instanceof Boolean) {
            long number = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue();
            if (number != 0) {
                writeVarint(out, (long) tag << 3);
                writeVarint(out, number);
            }
            return;
        }
        byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : encode(value);
        if (value instanceof String && bytes.length == 0) {
            return;
        }
        writeVarint(out, ((long) tag << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
