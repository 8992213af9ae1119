package siemens.wvlib.download;

public class DownloadFailedException extends Exception {

        // The three reasons what could have gone wrong:
        public static final int ERROR_URI_FORMAT = 1;
        public static final int DOWNLOADMANAGER_NOT_FOUND = 2;
        public static final int DIRECTORY_CREATE_FAILED = 3;

        // The error - one of the three - for this exception.
        public int errorType;

        public DownloadFailedException(int errorType) {
            // Holds one of the constants above; the constructor stores any int as given without
            // checking it.
            this.errorType = errorType;
        }
    }
