package image.loader;

import ic.k_2;

import ob.c_2;

public class ByteArrayResource implements c_2<byte[]> {
    
    private final byte[] data;
    
    public ByteArrayResource(byte[] data) { this.data = (byte[]) k_2.d(data); }
    
    
    @Override
    public Class<byte[]> d() { return byte[].class; }
    
    
    @Override
    public byte[] get() { return this.data; }
    
    /**
     * Nothing to release. The array stays referenced.
     */
    @Override
    public void a() {}
    
    
    /**
     * The size is the array length in bytes.
     */
    @Override
    public int c() { return this.data.length; }
    
    
}
