/*
 * Keeps an ordered list of registered transcoders and picks one to convert between two classes.
 * When the requested class is a supertype of the resource class, the shared UnitTranscoder is
 * used; otherwise entries are scanned in registration order. All three methods are synchronized on
 * the registry, so registration and lookups from different threads do not interleave.
 */
package app.transcode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TranscoderRegistry {
   private final List<TranscoderRegistry.TranscoderEntry<?, ?>> entries = new ArrayList<>();

   /**
    * The first match in registration order wins. For example, with an entry registered as (Bitmap,
    * BitmapDrawable), a request from Bitmap to Drawable matches it, since Drawable accepts
    * BitmapDrawable. When nothing matches, an IllegalArgumentException is thrown.
    */
   public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> resourceClass, Class<R> transcodeClass) {
      if(transcodeClass.isAssignableFrom(resourceClass)) {
         return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
      } else {
         Iterator iterator = this.entries.iterator();

         while(iterator.hasNext()) {
            TranscoderRegistry.TranscoderEntry entry = (TranscoderRegistry.TranscoderEntry)iterator.next();
            if(entry.matches(resourceClass, transcodeClass)) {
               return (ResourceTranscoder)entry.transcoder;
            }
         }

         throw new IllegalArgumentException("No transcoder registered to transcode from " + resourceClass + " to " + transcodeClass);
      }
   }

   /**
    * Unlike getTranscoder, this never throws: it returns an empty list when nothing matches. It
    * lists each matching target class once, in registration order.
    */
   public synchronized <Z, R> List<Class<R>> getTranscodeTypes(Class<Z> resourceClass, Class<R> transcodeClass) {
      List<Class<R>> types = new ArrayList<>();
      if(transcodeClass.isAssignableFrom(resourceClass)) {
         types.add(transcodeClass);
         return types;
      } else {
         Iterator iterator = this.entries.iterator();

         while(iterator.hasNext()) {
            TranscoderRegistry.TranscoderEntry entry = (TranscoderRegistry.TranscoderEntry)iterator.next();
            if(entry.matches(resourceClass, transcodeClass) && !types.contains(entry.targetClass)) {
               types.add(entry.targetClass);
            }
         }

         return types;
      }
   }

   public synchronized <Z, R> void register(Class<Z> sourceClass, Class<R> targetClass, ResourceTranscoder<Z, R> transcoder) {
      this.entries.add(new TranscoderRegistry.TranscoderEntry(sourceClass, targetClass, transcoder));
   }

   private static final class TranscoderEntry<Z, R> {
      final Class<Z> sourceClass;
      final Class<R> targetClass;
      final ResourceTranscoder<Z, R> transcoder;

      TranscoderEntry(Class<Z> sourceClass, Class<R> targetClass, ResourceTranscoder<Z, R> transcoder) {
         this.sourceClass = sourceClass;
         this.targetClass = targetClass;
         this.transcoder = transcoder;
      }

      public boolean matches(Class<?> fromClass, Class<?> toClass) {
         // The entry's source class must accept the given class, and the requested class must
         // accept the entry's target. So an entry from Bitmap matches a Bitmap input, but not an
         // Object input.
         return this.sourceClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.targetClass);
      }
   }
}
