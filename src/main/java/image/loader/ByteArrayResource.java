/*
 * Wraps a byte array as a Glide resource whose size is the array length. The constructor rejects
 * null, and recycle does nothing, so the array is simply left to garbage collection.
 */
package image.loader;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayResource implements Resource<byte[]> {
    
    private final byte[] data;
    
    public ByteArrayResource(byte[] data) { this.data = Preconditions.checkNotNull(data); }
    
    
    @Override
    public Class<byte[]> getResourceClass() { return byte[].class; }
    
    
    @Override
    public byte[] get() { return this.data; }
    
    @Override
    public void recycle() {}
    
    
    @Override
    public int getSize() { return this.data.length; }
    
    
}
