/*
 * Serializes a string list with Java object serialization and stores the bytes as Base64 text.
 * Decoding reverses this through ListObjectInputStream.
 */
package list.codec

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

internal class Base64ListCodec : ListStringCodec {

	override fun encode(list: List<String>): String {
		val stream = ByteArrayOutputStream()
		val oos = ObjectOutputStream(stream)
		oos.writeObject(list)
		oos.flush()
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
	}

	override fun decode(listString: String): List<String> {
		val data = Base64.decode(listString, Base64.DEFAULT)
		val ois = ListObjectInputStream(ByteArrayInputStream(data))
		// Non-String elements are dropped silently rather than failing the cast.
		return (ois.readObject() as List<*>).filterIsInstance<String>()
	}
}
