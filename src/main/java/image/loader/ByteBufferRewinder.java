/*
 * Lets Glide reread a ByteBuffer from the start. Each rewindAndGet resets the position to zero and
 * returns the same buffer, and the nested Factory builds one rewinder per buffer.
 */
package image.loader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
    
    private final ByteBuffer buffer;
    
    public ByteBufferRewinder(ByteBuffer buffer) { this.buffer = buffer; }
    
    @Override
    public void cleanup() {}
    
    
    @Override
    public ByteBuffer rewindAndGet() { ((Buffer) this.buffer).position(0);
        
        return this.buffer;
    }
    
    public static class Factory implements DataRewinder.Factory<ByteBuffer> {
        
        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) { return new ByteBufferRewinder(data); }
        
        
        @Override
        public Class<ByteBuffer> getDataClass() { return ByteBuffer.class; }
        
    }
    
}
