package filemonitor;

import android.os.FileObserver;

/**
 * Immutable event handed to listeners. directory is the watched root under which the event
 * happened.
 */
public class FileSystemEvent {
    private final String path;
    private final String extension;
    private final String directory;
    private final int eventType;
    private final boolean hidden;

    protected FileSystemEvent(String path, String extension, int eventType, boolean hidden, String directory) {
        this.path = path;
        this.extension = extension;
        this.eventType = eventType;
        this.hidden = hidden;
        this.directory = directory;
    }

    /**
     * Maps a single FileObserver flag to a listener-facing code. A combined mask, such as one
     * carrying the directory bit, matches no case and yields -1, which handleEvent drops. ATTRIB
     * maps to 0. The codes must stay in line with FileEventListener.defaultEventTypes.
     */
    static int toEventCode(int event) {
        switch (event) {
            case FileObserver.CREATE:
                return 100;

            case FileObserver.MODIFY:
                return 200;

            case FileObserver.CLOSE_WRITE:
                return 700;

            case FileObserver.CLOSE_NOWRITE:
                return 600;

            case FileObserver.DELETE:
                return 900;

            case FileObserver.MOVED_FROM:
                return 400;

            case FileObserver.MOVED_TO:
                return 500;

            case FileObserver.ATTRIB:
                return 0;

            case FileObserver.OPEN:
                return 800;

            case FileObserver.MOVE_SELF:
                return 300;

            default:
                return -1;
        }
    }

    /**
     * This gets the event type code, such as close_write, delete, move, open ...
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * This gets the file extension of the file that triggered the event.
     *
     * @return file extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * This gets the path of the file that triggered the event.
     *
     * @return file path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return true if the file is hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return "BDFileSystemEvent{" + "eventType=" + eventType + ", path=" + path + ", extension=" + extension + '}';
    }
}
