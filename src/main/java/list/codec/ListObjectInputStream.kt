package list.codec

import java.io.InputStream
import java.io.ObjectInputStream

/**
 * Reads back the list that Base64ListCodec wrote.
 */
internal class ListObjectInputStream(input: InputStream) : ObjectInputStream(input)
