/*
 * Persists a list of selected section ids in a private app file, one decimal integer per line, and
 * reads them back. Each read and write opens the file afresh through the Context. Errors are
 * logged and swallowed: a failed read gives the caller an empty list, and a failed write gives no
 * signal at all. hasStored lets callers tell a missing file apart from a stored empty list.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.android.util.Logger;

public class SelectedSectionsStore {

    private static final Logger log = Logger.getLogger();
    private static final String SELECTED_SECTIONS_FILENAME = "selected_sections.txt";

    final private Context context;

    public SelectedSectionsStore(Context context) {
        this.context = context;
    }

    /**
     * Opens and immediately closes the file only to test that it exists. A missing file is the
     * normal case when nothing has been written yet.
     */
    public boolean hasStored() {
        try {
            InputStream fi = context.openFileInput(SELECTED_SECTIONS_FILENAME);
            close(fi);
            return true;
        } catch (FileNotFoundException e) {
            // Ignore, this is normal when no stored list available
        }
        return false;
    }

    /**
     * On a missing file or a read error the result is an immutable empty list; on success it is a
     * new ArrayList in file order.
     */
    public List<Integer> readSelectedSectionIds() {
        log.debug("reading selected section article ids from file");
        try {
            return readIntegerLines(getIDReader());
        } catch (FileNotFoundException e) {
            logWarnFileNotFound(e);
        } catch (IOException e) {
            logWarnReadFromFile(e);
        }
        return Collections.emptyList();
    }

    /**
     * MODE_PRIVATE replaces any previous file, so the stored list is the last one written. An
     * empty list leaves an empty file, which hasStored still reports as stored.
     */
    public void writeSelectedSectionInfo(List<Integer> selectedSectionIds) {
        log.debug("save selected article section IDs");
        try {
            BufferedWriter writer = getIDWriter();
            for (int i = 0; i < selectedSectionIds.size(); i++) {
                writer.write(selectedSectionIds.get(i).toString());
                writer.newLine();
            }
            writer.close();
        } catch (FileNotFoundException e) {
            logWarnFileNotFound(e);
        } catch (IOException e) {
            logWarnFailedToWriteToFile(e);
        }
    }

    /**
     * Parses each line as an int until the end of the stream, then closes the reader; i only
     * counts lines for the log.
     */
    private static List<Integer> readIntegerLines(BufferedReader reader) throws IOException {
        String s;
        List<Integer> result = new ArrayList<Integer>();
        int i = 0;
        while ((s = reader.readLine()) != null) {
            result.add(Integer.parseInt(s));
            i++;
        }
        reader.close();
        log.debug("read %d selected section article ids.", i);
        return result;
    }

    private static void logWarnReadFromFile(IOException e) {
        log.warn(e, "Failed to read from file: %s", SELECTED_SECTIONS_FILENAME);
    }

    private static void logWarnFailedToWriteToFile(IOException e) {
        log.warn(e, "Failed to write to file: %s", SELECTED_SECTIONS_FILENAME);
    }

    private static void logWarnFileNotFound(FileNotFoundException e) {
        log.warn("Selected article section file not found: %s", SELECTED_SECTIONS_FILENAME);
    }

    private BufferedReader getIDReader() throws FileNotFoundException {
        FileInputStream fi = context.openFileInput(SELECTED_SECTIONS_FILENAME);
        return new BufferedReader(new InputStreamReader(fi));
    }

    private BufferedWriter getIDWriter() throws FileNotFoundException {
        FileOutputStream fo = context.openFileOutput(SELECTED_SECTIONS_FILENAME, Context.MODE_PRIVATE);
        return new BufferedWriter(new OutputStreamWriter(fo));
    }

    /**
     * A failing close is ignored because this stream was opened only to probe for the file.
     */
    private static void close(InputStream fi) {
        try {
            fi.close();
        } catch (IOException e) {
            // Ignore
        }
    }
}
