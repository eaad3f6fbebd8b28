/*
 * Manages the app's local SQLite database through ORMLite. getDatabase lazily creates one shared
 * helper, and close clears it again so the next getDatabase call builds a fresh one. When the
 * database is first created, tables for Municipio and Estado are made if absent. importDB
 * overwrites the database file with the copy bundled in the assets, exportDB copies the database
 * file out to external storage, and executarSQL runs a raw SQL string on the helper's connection.
 */
package app.beldeno.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import app.beldeno.model.Estado;
import app.beldeno.model.Municipio;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * ORMLite helper for the local beldeno.db. Exposes a shared instance plus static import and
 * export of the database file.
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "beldeno.db";
	/**
	 * Passed to the superclass as the schema version; onUpgrade is empty, so raising this number
	 * alters no tables.
	 */
	private static final int DATABASE_VERSION = 1;
	private Context context;

	/**
	 * Shared instance, created on demand by getDatabase and reset to null by close.
	 */
	public static SQLiteHelper database;

	
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource source) {
		try {
			Log.i(SQLiteHelper.class.getName(), "onCreate");
			// createTableIfNotExists leaves existing tables untouched, so this is harmless on a
			// file that already holds them.
			TableUtils.createTableIfNotExists(source, Municipio.class);
			TableUtils.createTableIfNotExists(source, Estado.class);
		} catch (Exception e) {
			Log.e(SQLiteHelper.class.getName(), "Can't create database", e);
			// Rethrown unchecked so a failed schema setup aborts opening the database rather than
			// continuing with missing tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
	}

	/**
	 * Copies the beldeno.db asset byte for byte over the database file path in 1 KB chunks,
	 * replacing any existing file; returns true after a full copy and false if the asset cannot be
	 * opened or any read or write throws.
	 */
	public static boolean importDB(Context ctx) {

		File dir = ctx.getDatabasePath(DATABASE_NAME).getParentFile();
		// FileOutputStream needs the parent directory to exist, and the databases directory may
		// not exist before the first open.
		if (!dir.exists())
			dir.mkdir();

		
		String outFileName = ctx.getDatabasePath(DATABASE_NAME).getPath();
    	
        try (InputStream inputStream = ctx.getAssets().open(DATABASE_NAME);
        	OutputStream outStream = new FileOutputStream(outFileName)) {
        	
        	byte[] buffer = new byte[1024];
        	int length;
            // read returns -1 at end of stream, so the loop ends on any non-positive count.
            while((length = inputStream.read(buffer))>0)
            {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
        	
        	return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
     
        return false;
    }
	
	 /**
	  * Copies the live database to <external storage>/BeldeNo/beldeno.db. Returns false when
	  * external storage is not writable or the copy throws.
	  */
	 public static boolean exportDB() {
         try {
         Log.d("Backup","Iniciando exportação");
             File sd = Environment.getExternalStorageDirectory();
             File data = Environment.getDataDirectory();
              
             if (sd.canWrite()) {
                 String backupDBPath = ""+DATABASE_NAME;
                 String currentDBPath = "//data//" + "app.beldeno"
                         + "//databases//" +  "beldeno.db";
                 String caminhoDir = Environment.getExternalStorageDirectory().toString();
                 File dir = new File(caminhoDir+"/BeldeNo");
                 dir.mkdirs();
                 File currentDB = new File(data, currentDBPath);
                 File backupDB = new File(caminhoDir+"/BeldeNo", backupDBPath);
                  
                 try (FileChannel src = new FileInputStream(currentDB).getChannel();
                      FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                     // The whole source, from position 0 to its size, is copied in one transfer
                     // call.
                     dst.transferFrom(src, 0, src.size());
                 }
            Log.d("Backup","Backup feito com sucesso "+backupDB.toString());    
             return true;
             }
         } catch (Exception e) {
         Log.d("Backup","Exportação falhou");
             e.printStackTrace();
         }
         // Reached when storage is not writable, since the success return sits inside that branch,
         // or after a caught failure.
         return false;
     }
	
	public void executarSQL(String sql){
		
			SQLiteDatabase db = getReadableDatabase();
			db.execSQL(sql);
	}

	/**
	 * The first call creates the helper; later calls return that same instance and ignore their
	 * context until close resets it.
	 */
	public static SQLiteHelper getDatabase(Context context) {
		if (database == null) {
			database = new SQLiteHelper(context);
		}
		return database;
	}
	
	@Override
	public void close() {

		super.close();
		// Clearing the shared reference makes the next getDatabase call build a new helper instead
		// of returning a closed one.
		database = null;
	}
}
