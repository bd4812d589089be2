package com.quadavel.print.dl.funcArt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the columns of a bound Excel sheet into label objects. It receives the sheet's
 * ArtEditParam.ExtraExcel under "EXTRA_DATA" and reads the columns from the Excel loaded in App,
 * which the Excel picker loaded just before. Each column with a header can be ticked and given a
 * kind: text, barcode or QR code. Confirming returns RESULT_OK with the same ExtraExcel under
 * "EXTRA_EXCEL_INDEX" and every column as a ConvertModel under "EXTRA_DATA_LIST"; the editor adds
 * one object for each ticked model.
 */
public class ArtExcelConvertAct extends BaseActivity {
    ArtEditParam.ExtraExcel extraExcel;
    ConvertAdapter adapter;
    CheckBox showColumn;

    @Override
    protected int getLayoutId() {
        return R.layout.act_art_excel_convert;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Null when the extra is missing or holds another type. The check below then cancels.
        extraExcel = getIntent().getParcelableExtra("EXTRA_DATA");
        ExcelUtil excel = App.getInstance().getExcel();
        // Without a sheet, or without a loaded Excel to read its columns from, there is nothing to
        // convert.
        if (extraExcel == null || excel == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Columns without a header are left out; each model keeps its real column index.
        ArrayList<ConvertModel> models = new ArrayList<>();
        // A null first row gives no models, and confirming then always shows the "none" toast.
        List<String> header = excel.fetchFirstRowList();
        if (header != null) {
            for (int i = 0; i < header.size(); i++) {
                String name = header.get(i);
                if (!TextUtils.isEmpty(name)) {
                    // Every column starts unticked, as text, with the header hidden. i counts
                    // sheet columns, so skipped blank headers do not shift it. Example: headers
                    // "Name", "", "Code" give models for columns 0 and 2.
                    models.add(new ConvertModel(false, R.id.item_excel_convert_text, i, name, false));
                }
            }
        }

        showColumn = findViewById(R.id.excel_convert_show_column);
        RecyclerView recycler = findViewById(R.id.excel_convert_recycler);
        adapter = new ConvertAdapter();
        adapter.replace(models);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        findViewById(R.id.excel_convert_enter).setOnClickListener(this::onViewClick);
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.excel_convert_enter) {
            ArrayList<ConvertModel> models = new ArrayList<>(adapter.getData());
            boolean anySelected = false;
            for (ConvertModel model : models) {
                // The show-column box is written into every model, ticked or not, so the editor
                // reads it per model.
                model.showColumn = showColumn.isChecked();
                // Unticked models are returned too, so the editor must filter on localSelected.
                anySelected |= model.localSelected;
            }
            // At least one ticked column is required. Otherwise the screen stays open with a
            // toast.
            if (!anySelected) {
                ToastUtils.show(getString(R.string.art_excel_convert_none));
                return;
            }
            // The same ExtraExcel goes back, so the editor can tell which sheet the columns belong
            // to.
            setResult(RESULT_OK, new Intent()
                    .putExtra("EXTRA_EXCEL_INDEX", extraExcel)
                    .putParcelableArrayListExtra("EXTRA_DATA_LIST", models));
            finish();
        }
    }

    /**
     * One row per column: a tick box, the header text and the kind of object to make.
     */
    static class ConvertAdapter extends BaseRecyclerViewAdapter<ConvertModel> {
        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_art_excel_convert;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, ConvertModel model) {
            holder.setText(R.id.item_excel_convert_name, model.columnName);
            // Listeners are cleared before the state is set, so binding a recycled row does not
            // write into the model of the row it showed before.
            holder.setOnCheckedChangeListener(R.id.item_excel_convert_cb, null);
            holder.setChecked(R.id.item_excel_convert_cb, model.localSelected);
            holder.setOnCheckedChangeListener(R.id.item_excel_convert_cb, (v, isChecked) -> model.localSelected = isChecked);
            RadioGroup type = (RadioGroup) holder.getView(R.id.item_excel_convert_type);
            // Cleared first for the same reason, because check() fires the group's listener.
            type.setOnCheckedChangeListener(null);
            // convertType is a button id inside this row's RadioGroup, so check() selects that
            // kind.
            type.check(model.convertType);
            type.setOnCheckedChangeListener((group, checkedId) -> model.convertType = checkedId);
        }
    }

    /**
     * One Excel column to convert. convertType is the view id of the chosen kind:
     * R.id.item_excel_convert_text, R.id.item_excel_convert_bar or R.id.item_excel_convert_qr.
     * showColumn asks for the header to be shown with the cell value.
     */
    public static class ConvertModel implements Parcelable {
        public boolean localSelected;
        public int convertType;
        public int columnIndex;
        public String columnName;
        public boolean showColumn;

        public ConvertModel(boolean localSelected, int convertType, int columnIndex, String columnName, boolean showColumn) {
            this.localSelected = localSelected;
            this.convertType = convertType;
            this.columnIndex = columnIndex;
            this.columnName = columnName;
            this.showColumn = showColumn;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected ConvertModel(Parcel in) {
            // Booleans travel as bytes. This order must match writeToParcel field for field, or
            // later fields read the wrong values.
            localSelected = in.readByte() != 0;
            convertType = in.readInt();
            columnIndex = in.readInt();
            // Never empty for models built on this screen, since blank headers are skipped.
            columnName = in.readString();
            showColumn = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (localSelected ? 1 : 0));
            dest.writeInt(convertType);
            dest.writeInt(columnIndex);
            dest.writeString(columnName);
            dest.writeByte((byte) (showColumn ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 because the parcel carries no file descriptors.
            return 0;
        }

        public static final Creator<ConvertModel> CREATOR = new Creator<ConvertModel>() {
            @Override
            public ConvertModel createFromParcel(Parcel in) {
                return new ConvertModel(in);
            }

            @Override
            public ConvertModel[] newArray(int size) {
                return new ConvertModel[size];
            }
        };
    }
}
