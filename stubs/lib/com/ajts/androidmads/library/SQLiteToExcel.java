// Stand-in for the SQLiteToExcel library: exports SQLite tables to .xls with Apache POI, written for this app; not the library's code.
package com.ajts.androidmads.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes tables of an app database into an .xls file in a folder: one sheet per table, named
 * after it, a header row of column names, then every row. The export runs on the calling thread;
 * the listener hears onStart, then onCompleted(path) or onError(e).
 */
public class SQLiteToExcel {

    public interface ExportListener {
        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }

    private final Context context;
    private final String databaseName;
    private final String exportPath;

    public SQLiteToExcel(Context context, String databaseName, String exportPath) {
        this.context = context;
        this.databaseName = databaseName;
        this.exportPath = exportPath;
    }

    public void exportSingleTable(String table, String fileName, ExportListener listener) {
        export(Collections.singletonList(table), fileName, listener);
    }

    /** Every table of the database except android_metadata and sqlite_sequence. */
    public void exportAllTables(String fileName, ExportListener listener) {
        export(null, fileName, listener);
    }

    /**
     * Runs the whole export on the calling thread and calls onStart, onCompleted and onError
     * directly from it. The SQLiteToExcel library instead exports on a background thread and posts
     * these callbacks back to the main thread.
     */
    private void export(List<String> tables, String fileName, ExportListener listener) {
        listener.onStart();
        File file = new File(exportPath, fileName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (HSSFWorkbook workbook = new HSSFWorkbook()) {
                for (String table : tables != null ? tables : allTables(db)) {
                    writeSheet(db, table, workbook.createSheet(WorkbookUtil.createSafeSheetName(table)));
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    workbook.write(out);
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onCompleted(file.getAbsolutePath());
    }

    private static List<String> allTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        return tables;
    }

    private static void writeSheet(SQLiteDatabase db, String table, Sheet sheet) {
        try (Cursor c = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null)) {
            String[] columns = c.getColumnNames();
            Row header = sheet.createRow(0);
            for (int i = 0; i < columns.length; i++) {
                header.createCell(i).setCellValue(columns[i]);
            }
            int r = 1;
            while (c.moveToNext()) {
                Row row = sheet.createRow(r++);
                for (int i = 0; i < columns.length; i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.createCell(i).setCellValue(c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.createCell(i).setCellValue(c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.createCell(i).setCellValue("[" + c.getBlob(i).length + " bytes]");
                            break;
                        default:
                            row.createCell(i).setCellValue(c.getString(i));
                    }
                }
            }
        }
    }
}
