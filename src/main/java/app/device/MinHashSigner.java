/*
 * Builds a 128-slot MinHash-style signature for a string from its distinct 2- and 3-character
 * substrings. Each substring is hashed to an unsigned 32-bit value taken from its SHA-1 digest.
 * Each slot has a multiplier and an offset drawn from a Random with fixed seed 1, so signatures
 * stay stable across runs. An empty input gives an empty array.
 */
package app.device;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Random;

public final class MinHashSigner {
  private static final int SIGNATURE_SIZE = 128;
  private static final long NEXT_PRIME = 2305843009213693951L;
  private static final long[] hashMultipliers;
  private static final long[] hashOffsets;

  static {
    // Multipliers are drawn before offsets from the same generator; changing this order changes
    // every signature.
    Random random = new Random(1);
    hashMultipliers = randomArray(1, random);
    hashOffsets = randomArray(0, random);
  }

  private static void fillSignature(String input, int[] signature) {
    // A one-character input has no n-grams, so each slot keeps its starting value of -1.
    long[] hashes = hashNgrams(input);
    for (int i = 0; i < SIGNATURE_SIZE; i++) {
      long multiplier = hashMultipliers[i];
      long offset = hashOffsets[i];
      long min = -1L;
      for (long hash : hashes) {
        // Each slot combines every n-gram hash with that slot's multiplier and offset modulo
        // NEXT_PRIME, folds the results with Math.min, and truncates the result to int.
        long value = (hash * multiplier + offset) % NEXT_PRIME;
        min = Math.min(min, value);
      }
      signature[i] = (int) min;
    }
  }

  private static String[] extractNgrams(String input) {
    HashSet<String> set = ngramSet(input);
    String[] array = new String[set.size()];
    set.toArray(array);
    return array;
  }

  private static HashSet<String> ngramSet(String input) {
    int inputLength = input.length();

    return new HashSet<String>() {
      {
        // For "abcd" this adds ab, bc, cd, abc and bcd; repeated substrings collapse, so "aaa"
        // yields only aa and aaa.
        for (int n = 2; n <= 3; n++) {
          int last = inputLength - n;
          for (int offset = 0; offset <= last; offset++) {
            add(input.substring(offset, offset + n));
          }
        }
      }
    };
  }

  public static int[] computeSignature(String input) {
    if (input.length() == 0)
      return new int[0];

    int[] signature = new int[SIGNATURE_SIZE];
    fillSignature(input, signature);
    return signature;
  }

  private static long[] hashNgrams(String input) {
    String[] ngrams = extractNgrams(input);
    long[] hashes = new long[ngrams.length];
    for (int i = 0; i < ngrams.length; i++) {
      hashes[i] = hashString(ngrams[i]);
    }
    return hashes;
  }

  private static long randomInRange(long min, Random rand) {
    // Gives a value in [min, NEXT_PRIME); with min 1, multipliers are never zero.
    return min + (long) (rand.nextDouble() * (NEXT_PRIME - min));
  }

  private static long[] randomArray(long min, Random random) {
    long[] result = new long[SIGNATURE_SIZE];
    for (int i = 0; i < SIGNATURE_SIZE; i++) {
      result[i] = randomInRange(min, random);
    }
    return result;
  }

  public static long hashString(String input) {
    int hash;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
      // Reverses the first four digest bytes, so the int is read little-endian; the mask on return
      // maps it to 0 to 2^32-1.
      hash = ByteBuffer.wrap(new byte[]{
          digest[3],  digest[2],  digest[1],  digest[0]
      }).getInt();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    return hash & 0xFFFFFFFFL;
  }
}
