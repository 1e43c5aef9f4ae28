/*
 * Keeps small text values in app-private files and writes timestamped log files to external
 * storage. The static fos and fis fields hold the stream of whichever call is running, and each
 * method opens and closes its own stream before it returns. The private-file helpers work on whole
 * files: a write replaces the content and a read returns every line. Errors are printed and
 * swallowed, so callers see only a null result or false.
 */
package es.zalridex.rmcapsremote;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppFiles {
	private static FileInputStream fis;
	private static FileOutputStream fos;
	
	public AppFiles() {
		
	}
	
	/**
	 * Opens tagFile in MODE_PRIVATE, which truncates it, so after this call the file holds only
	 * input followed by one newline.
	 */
	public static void openAndWriteFile(String tagFile, String input, Context context) {
		try {
			fos = context.openFileOutput(tagFile, Context.MODE_PRIVATE);
			fos.write(input.getBytes());
			fos.write("\n".getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close is attempted even after a failed open or write, and any exception from it is
			// ignored.
			try {
				fos.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Joins the lines with newlines and splits them again. For content "a\nb\n" the result is
	 * ["a","b"], because split drops trailing empty strings. An empty file gives [""], and a
	 * missing file gives null.
	 */
	public static String[] readFile (String fileName, Context context) {
		try {
			fis = context.openFileInput(fileName);			
			BufferedReader lector = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			String cadena = "";
			while((line = lector.readLine()) != null) {
				cadena = cadena + line + "\n";
			}		
			lector.close();
			return cadena.split("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void delFile (String fileName, Context context) {
		context.deleteFile(fileName);
	}


    /**
     * Returns true only when external storage is mounted and the whole write succeeds. The file
     * name carries the time to the second, so a second call within the same second replaces the
     * first file.
     */
    public static boolean saveLogToFile(String data) {
        boolean ret = false;

        String estado = Environment.getExternalStorageState();
        if (estado.equals(Environment.MEDIA_MOUNTED)) {
            String dirPathString = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.rmsmartcaps/logs/";
            File dirPath = new File(dirPathString);
            if (!dirPath.exists()) {
                Log.d(RMSCCSTVCApp.logTag, "El directorio "+dirPath.getAbsolutePath()+" no existe");
                if (dirPath.mkdirs()) {
                    Log.d(RMSCCSTVCApp.logTag, "El directorio "+dirPath.getAbsolutePath()+"se ha creado correctamente");
                }
            }

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("es", "ES"));
            Calendar calendar = Calendar.getInstance();
            String time = dateFormat.format(calendar.getTime());
            String logFileString = "/log_"+time+".txt";

            File logFile = new File(dirPath.getAbsolutePath() + logFileString);

            // Deleting first makes a file with the same timestamp get replaced rather than kept.
            if(logFile.exists()) {
                logFile.delete();
            }

            try {
                fos = new FileOutputStream(logFile);
                fos.write(data.getBytes());
                fos.flush();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {}
            }
        }

        return ret;
    }

}
