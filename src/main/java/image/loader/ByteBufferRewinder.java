package image.loader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements com.bumptech.glide.load.data.a_2<ByteBuffer> {
    
    private final ByteBuffer buffer;
    
    public ByteBufferRewinder(ByteBuffer buffer) { this.buffer = buffer; }
    
    /**
     * Nothing to release.
     */
    @Override
    public void b() {}
    
    
    /**
     * Resets the position to 0 so every caller reads from the start. The same buffer is returned
     * and its limit is left as is.
     */
    @Override
    public ByteBuffer c() { ((Buffer) this.buffer).position(0);
        
        return this.buffer;
    }
    
    public static class Factory implements com.bumptech.glide.load.data.a_2.a_3<ByteBuffer> {
        
        @Override
        public com.bumptech.glide.load.data.a_2<ByteBuffer> b(ByteBuffer data) { return new ByteBufferRewinder(data); }
        
        
        @Override
        public Class<ByteBuffer> a() { return ByteBuffer.class; }
        
    }
    
}
