package com.quadavel.universal.excel;

import com.quadavel.universal.util.L;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One Excel file of the cloud drive, downloaded to {@link #localFilePath} and read with Apache
 * POI (the .xls format, registered with WorkbookFactory in App). {@link #init(int)} reads one
 * sheet into memory as text, the way each cell is displayed. Rows are addressed by their 0-based
 * sheet index: row 0 holds the column names ({@link #fetchFirstRowList()}), data rows run from 1
 * to {@link #getMaxRowIndex()}. Columns are 0-based indexes into the first row, or its names.
 */
public class ExcelUtil {

    /** Id of the file on the cloud drive. */
    public String cloudId;
    /** Download address of the file. */
    public String cloudFileUrl;
    /** MD5 of the local file, as {@link #getFileMD5(File)} gives it. */
    public String fileMD5Value;
    /** The downloaded copy that is read. */
    public String localFilePath;

    /** Where the file comes from; 1 is the cloud drive. */
    private final int sourceType;
    /** When true, rows at the end of the sheet that hold no text are not counted as data rows. */
    private final boolean trimEmptyTailRows;

    private final List<List<String>> rows = new ArrayList<>();
    private boolean loadSuccess;

    public ExcelUtil(int sourceType, String cloudId, String fileMD5Value, String cloudFileUrl,
                     String localFilePath, boolean trimEmptyTailRows) {
        this.sourceType = sourceType;
        this.cloudId = cloudId;
        this.fileMD5Value = fileMD5Value;
        this.cloudFileUrl = cloudFileUrl;
        this.localFilePath = localFilePath;
        this.trimEmptyTailRows = trimEmptyTailRows;
    }

    /**
     * Reads the sheet with the given 0-based index of {@link #localFilePath}. Afterwards
     * {@link #isLoadSuccess()} tells whether the sheet was read and has a first row.
     */
    public void init(int sheetIndex) {
        rows.clear();
        loadSuccess = false;
        // null is the password, and true opens the file read-only. The workbook is closed even
        // when reading fails.
        try (Workbook workbook = WorkbookFactory.create(new File(localFilePath), null, true)) {
            // An out-of-range index throws, which leaves the rows empty and loadSuccess false.
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            DataFormatter formatter = new DataFormatter();
            // With the evaluator, formula cells show their computed value instead of the formula
            // text.
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            // getLastRowNum is a 0-based index and inclusive. Missing rows are stored as empty
            // lists, so the list index always equals the sheet row index.
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                List<String> values = new ArrayList<>();
                // getLastCellNum is one past the last cell, or -1 when the row has no cells.
                if (row != null && row.getLastCellNum() > 0) {
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        Cell cell = row.getCell(c);
                        // Missing cells become "", so column indexes stay in line with the names
                        // in row 0.
                        values.add(cell == null ? "" : formatter.formatCellValue(cell, evaluator).trim());
                    }
                }
                rows.add(values);
            }
            if (trimEmptyTailRows) {
                // size > 1 keeps row 0 even when it is blank, so the column names are never
                // trimmed away.
                while (rows.size() > 1 && isBlank(rows.get(rows.size() - 1))) {
                    rows.remove(rows.size() - 1);
                }
            }
            // A blank first row fails the load even when data rows follow it.
            loadSuccess = !rows.isEmpty() && !isBlank(rows.get(0));
        } catch (Exception e) {
            L.wtf(e);
            // A partly read sheet is discarded completely, and loadSuccess stays false.
            rows.clear();
        }
    }

    private static boolean isBlank(List<String> row) {
        for (String value : row) {
            if (!value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * The column names: the texts of row 0 (empty when nothing was read).
     */
    public List<String> fetchFirstRowList() {
        // Returns a copy, so callers cannot change the stored row.
        return rows.isEmpty() ? new ArrayList<>() : new ArrayList<>(rows.get(0));
    }

    /**
     * Text of the cell at the 0-based row and column; "" for a cell outside the sheet or empty.
     */
    public String fetchData(int row, int column) {
        if (row < 0 || row >= rows.size()) {
            return "";
        }
        List<String> values = rows.get(row);
        if (column < 0 || column >= values.size()) {
            return "";
        }
        return values.get(column);
    }

    /**
     * Text of the cell at the 0-based row in the column whose name (row 0) is columnName; "" when
     * no column has that name.
     */
    public String fetchData(int row, String columnName) {
        List<String> names = rows.isEmpty() ? Collections.emptyList() : rows.get(0);
        // Names are compared after trimming and the first match wins. A name not found gives -1,
        // which fetchData turns into "".
        return fetchData(row, names.indexOf(columnName));
    }

    /**
     * Index of the last row read; data rows are 1 to this value (0 when there are none).
     */
    public int getMaxRowIndex() {
        // An empty sheet and a sheet with only row 0 both give 0.
        return Math.max(0, rows.size() - 1);
    }

    /**
     * MD5 of the file's bytes as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // A negative byte still formats as two unsigned digits: -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            L.wtf(e);
            // null is also returned when the MD5 algorithm is unavailable.
            return null;
        }
    }
}
