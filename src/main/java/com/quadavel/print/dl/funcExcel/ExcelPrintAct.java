package com.quadavel.print.dl.funcExcel;

import android.os.Bundle;
import android.view.View;

import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.util.L;

/**
 * Excel print screen, opened once the print content has been chosen. From here the content items
 * can be edited (Navigator.Excel type 1) and their variables set (type 2); done returns RESULT_OK
 * to the screen that opened it, leaving any other way returns RESULT_CANCELED.
 */
public class ExcelPrintAct extends BaseActivity {

    /**
     * Both wrappers open the same content screen, with type 1 and type 2. Their results are only
     * logged and change nothing here.
     */
    Navigator.LauncherWrapper contentEditLauncher;
    Navigator.LauncherWrapper variableSetLauncher;

    /**
     * The launchers are registered in onCreate, before the activity is started, because
     * activity-result launchers cannot be registered after that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 is the content editing.
        contentEditLauncher = Navigator.Excel.toSelectPrintContentAct(this, 1,
                r -> L.d("Navigator.Excel.toSelectPrintContentAct(1) = " + r.getResultCode()));
        // Type 2 is the variable setting.
        variableSetLauncher = Navigator.Excel.toSelectPrintContentAct(this, 2,
                r -> L.d("Navigator.Excel.toSelectPrintContentAct(2) = " + r.getResultCode()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_excel_print;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        findViewById(R.id.excel_print_content).setOnClickListener(this::onViewClick);
        findViewById(R.id.excel_print_variable).setOnClickListener(this::onViewClick);
        findViewById(R.id.excel_print_confirm).setOnClickListener(this::onViewClick);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.excel_print_content:
                contentEditLauncher.launcher.launch(contentEditLauncher.input);
                break;
            case R.id.excel_print_variable:
                variableSetLauncher.launcher.launch(variableSetLauncher.input);
                break;
            case R.id.excel_print_confirm:
                // Only this button returns RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
