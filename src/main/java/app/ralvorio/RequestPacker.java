/*
 * Serializes outgoing cloud payloads as little-endian byte arrays, in two forms. Single messages
 * are framed by a magic, version, type and length header. Request batches are prefixed with a
 * protocol id and a total length, the form CloudQuery posts.
 */
package app.ralvorio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RequestPacker {
    private static final byte[] MAGIC = "FALX".getBytes();

    /**
     * Written as a little-endian int, so it lands after the magic as the bytes 00 00 01 00.
     */
    private static final int SCAN_VERSION_INT = 0x00010000;

    public static byte[] packMessageType4099(byte[] msg) {
        return buildMessage((short) 0x1003, msg);
    }

    public static byte[] packMessageType4097(byte[] msg) {
        return buildMessage((short) 0x1001, msg);
    }

    public static byte[] packMessageType4098(byte[] msg) {
        return buildMessage((short) 0x1002, msg);
    }

    private static byte[] buildMessage(short messageType, byte[] msg) {
        int magicLen = MAGIC.length;
        int msgLen = msg.length;
        // The header is 14 bytes with the 4-byte magic, so a 10-byte msg yields a 24-byte array.
        int totalLen = magicLen + 4 + 2 + 4 + msgLen;
        byte[] res = new byte[totalLen];

        ByteBuffer bb = ByteBuffer.wrap(res);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.put(MAGIC);
        bb.putInt(SCAN_VERSION_INT);
        bb.putShort(messageType);
        bb.putInt(msgLen);
        bb.put(msg);

        return res;
    }

    /**
     * The format is as follows:
     * - int 0
     * - int totalLen
     * - short strProtocolIdLen
     * - bytes protocolId
     * - int reqLen
     * - bytes request
     * - int reqLen
     * - bytes request
     * ...
     *
     * @throws java.io.IOException
     */
    public static byte[] packBatch(byte[] protocolId, byte[][] queries) throws IOException {
        // An empty or null batch packs to zero bytes, with no header.
        if (queries == null || queries.length == 0) {
            return new byte[0];
        }

        // The 10 fixed bytes are the leading zero int, the total-length int and the short id
        // length. A 16-byte id with queries of 5 and 7 bytes gives 26+9+11=46.
        int totalLen = protocolId.length + 4 + 2 + 4; //size + strprotocolId len + strProtocolId buffer + array contents len
        for (byte[] query : queries) {
            totalLen += query.length + 4;
        }

        byte[] output = new byte[totalLen];

        ByteBuffer bb = ByteBuffer.wrap(output);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0);
        bb.putInt(totalLen);
        bb.putShort((short) protocolId.length);
        bb.put(protocolId);

        for (byte[] query : queries) {
            bb.putInt(query.length);
            bb.put(query);
        }

        return output;
    }

}
