/*
 * Saves objects as JSON files in an app-private folder, reads them back as text, and turns report
 * JSON into Report objects with Gson. writeJSONFile serializes and writes, getReportDir supplies
 * the shared folder, both readJSONFile variants return a file's text, and readJson parses that
 * text. The writer uses file_name exactly as given, while both readers append ".json", so a file
 * written as "x.json" is read back by passing "x". I/O errors are printed and swallowed rather
 * than passed to the caller.
 */
package sr.ryap.steps.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import sr.ryap.steps.widget.boot.Report;

public class JsonUtil<T> {
    /**
     * Writes the object as JSON to a file in the report directory,
     * replacing any existing file.
     */
    public static <T> void writeJSONFile(Context context, String file_name,
            T json_obj) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(json_obj);
            // Creates the whole folder chain if it is absent. Any failure then surfaces as an
            // IOException from the FileWriter, which the catch below prints.
            String dir = getReportDir(context);
            File repDir = new File(dir);
            if (!repDir.exists())
                repDir.mkdirs();
            File file = new File(dir + file_name);
            if (file.exists())
                file.delete();
            // Closing the BufferedWriter flushes it and closes the FileWriter; without that call
            // the buffered JSON might never reach the file.
            FileWriter fstream = new FileWriter(dir + file_name);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(json);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the app's internal files directory plus "/sr_time/", which is a different folder
     * from Const.ENV_SETTINGS.SR_REPORT_DIR. The trailing slash lets callers append a file name
     * directly.
     */
    public static String getReportDir(Context context) {
        String cacheDir = (context.getFilesDir().getAbsolutePath() + "/sr_time/");
        return cacheDir;
    }

    /**
     * Returns null when the file is absent; otherwise it returns the text read. On a read error it
     * returns whatever lines were collected before the failure, possibly an empty string. Every
     * line gets a '\n', so the result ends with a newline and CR LF line endings become LF.
     */
    public static String readJSONFile(Context context, String file_name) {
        StringBuilder text = new StringBuilder();
        File file = new File(getReportDir(context) + file_name + ".json");
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream instream = new BufferedInputStream(new FileInputStream(
                    file));
            BufferedReader buffreader = new BufferedReader(
                    new InputStreamReader(instream));
            for (String line = ""; (line = buffreader.readLine()) != null;) {
                text.append(line);
                text.append('\n');
            }
            buffreader.close();
            instream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * Reads the same way as the Context variant, but from any directory; real_path must end with a
     * separator. There is no existence check, so a missing file ends in the caught
     * FileNotFoundException and an empty string, not null.
     */
    public static String readJSONFile(String real_path, String report_uuid) {
        StringBuilder text = new StringBuilder();
        File file = new File(real_path + report_uuid + ".json");

        try {
            InputStream instream = new BufferedInputStream(new FileInputStream(
                    file));
            BufferedReader buffreader = new BufferedReader(
                    new InputStreamReader(instream));
            for (String line = ""; (line = buffreader.readLine()) != null;) {
                text.append(line);
                text.append('\n');
            }
            buffreader.close();
            instream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * json_url holds the JSON text itself, such as the output of readJSONFile. Gson maps its
     * fields onto a Report and returns null for null or empty input. Malformed JSON throws
     * JsonSyntaxException, which this method does not catch.
     */
    public static Report readJson(String json_url) {
        Gson gson = new Gson();
        Report user = gson.fromJson(json_url, Report.class);
        return user;
    }
}
