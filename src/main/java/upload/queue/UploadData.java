/*
 * Holds one queued row's package name, is-file flag and bundle id. The constructor is
 * package-private, and NotUploadedStore.getAll builds one instance per row. toString prints the
 * flag and package name but not the bundle id.
 */
package upload.queue;

public class UploadData {
    
    private int isFile;
    
    private String pkgname;
    
    private String bundleId;
    
    UploadData(String pkgname, int isFile, String bundleId) {
        
        this.isFile = isFile;
        
        this.pkgname = pkgname;
        
        this.bundleId = bundleId;
        
    }
    
    public String getBundleId() { return bundleId; }
    
    public int getIsFile() { return isFile; }
    
    public String getPkgName() { return pkgname;
    }
    
    @Override
    public String toString() { return (("UploadData [isFile=" + isFile) + ", pkgname=") + pkgname + "]"; }
    
}
