/*
 * Adds two custom type bytes to StandardMessageCodec: 129 for FirstEnum and 130 for SecondEnum,
 * each followed by the raw value. All other values use the standard encoding.
 */
package pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

private class EnumMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // ofRaw takes an Int, so the value read as Long is narrowed. A null value yields null
        // rather than an enum.
        return (readValue(buffer) as Long?)?.let {
          FirstEnum.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          SecondEnum.ofRaw(it.toInt())
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is FirstEnum -> {
        stream.write(129)
        writeValue(stream, value.raw)
      }
      is SecondEnum -> {
        stream.write(130)
        writeValue(stream, value.raw)
      }
      else ->super.writeValue(stream, value)
    }
  }
}
