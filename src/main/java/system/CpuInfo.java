package system;

final class CpuInfo {
    static int getCoreCount() {
        // Cores available to the VM right now. The count can change between calls but is never
        // below one.
        return Runtime.getRuntime().availableProcessors();
    }
}
