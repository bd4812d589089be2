/*
 * Lets the user set a custom print size in millimetres and a column count, and returns it. The
 * starting values come from the size model inside the RxPdfParamChangeEvent in the launching
 * intent, and the result goes back as a PDFCustomModel under "EXTRA_DATA" with RESULT_OK. Width
 * and height move between 10 and 200, and the column count between 1 and 3, either by the plus and
 * minus buttons or by typing; typed values are clamped when the soft keyboard hides. Each change
 * updates the working field, rewrites its text and turns the step buttons on or off at the limits.
 */
package com.quadavel.print.dl.funcPdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.AnimationListenerIMPL;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.pdf.PDFCustomModel;
import com.quadavel.print.dl.pojo.pdf.RxPdfParamChangeEvent;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.PreferenceUtil;

/**
 * 自定义打印尺寸
 * <p>
 * 输入自定义尺寸完成回调
 */
public class PdfCustomSizeAct extends BaseActivity {

    @BindView(R.id.pdf_param_width_input)
    EditText widthInput;
    @BindView(R.id.pdf_param_width_reduce)
    View widthReduce;
    @BindView(R.id.pdf_param_width_plus)
    View widthPlus;
    @BindView(R.id.pdf_param_height_input)
    EditText heightInput;
    @BindView(R.id.pdf_param_height_reduce)
    View heightReduce;
    @BindView(R.id.pdf_param_height_plus)
    View heightPlus;
    @BindView(R.id.pdf_param_column_input)
    EditText columnInput;
    @BindView(R.id.pdf_param_column_reduce)
    View columnReduce;
    @BindView(R.id.pdf_param_column_plus)
    View columnPlus;

    /**
     * Working values edited on this screen and copied into the result; the button path and the
     * keyboard-hide path keep width and height in 10..200 and the column in 1..3.
     */
    int createWidthMM;
    int createHeightMM;
    int createColumn;

    /**
     * Stored values read in afterCreate, 40, 30 and 1 when nothing is saved; the width and height
     * ones are the fallbacks used when their field loses focus.
     */
    int defaultWidthMM;
    int defaultHeightMM;
    int defaultColumn;


    /**
     * Parameters handed in by the caller; only its sizeModel is read, to seed the working values.
     */
    RxPdfParamChangeEvent data;

    @Override
    protected boolean setupSoftInputHandler() {
        return true;
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pdf_print_custom_size;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Parcelable parcelableExtra = getIntent().getParcelableExtra("EXTRA_DATA");
        // A missing extra or one of another type closes the screen at once, and the return skips
        // the setup below, which would otherwise dereference the null data.
        if (parcelableExtra instanceof RxPdfParamChangeEvent) {
            data = (RxPdfParamChangeEvent) parcelableExtra;
        } else {
            finish();
            return;
        }

        defaultWidthMM = PreferenceUtil.getInstance().getInt("PDF_EXTRA_CUSTOM_WIDTH", 40);
        defaultHeightMM = PreferenceUtil.getInstance().getInt("PDF_EXTRA_CUSTOM_HEIGHT", 30);
        defaultColumn = PreferenceUtil.getInstance().getInt("PDF_EXTRA_CUSTOM_COLUMN", 1);

        createWidthMM = data.sizeModel.getWidth();
        createHeightMM = data.sizeModel.getHeight();
        createColumn = data.sizeModel.getColumn();

        widthInput.setText(String.valueOf(createWidthMM));
        // Step buttons are disabled at the limits, so with a width of 10 the minus button is off
        // and only plus can be pressed.
        widthReduce.setEnabled(createWidthMM > 10); // at least 10mm
        widthPlus.setEnabled(createWidthMM < 200);

        heightReduce.setEnabled(createHeightMM > 10); // at least 10mm
        heightPlus.setEnabled(createHeightMM < 200);
        heightInput.setText(String.valueOf(createHeightMM));

        columnReduce.setEnabled(createColumn > 1);
        columnPlus.setEnabled(createColumn < 3);
        columnInput.setText(String.valueOf(createColumn));
    }

    /**
     * Runs when the keyboard closes: each field is parsed with its current working value as the
     * second argument, then clamped. If readInt yields 250 for width, max(10, 250) = 250 and
     * min(200, 250) = 200; a 5 becomes 10. The clamped value is written back and the cursor put at
     * the end.
     */
    @Override
    protected void onSoftInputChanged(boolean softInputShowing) {
        if (!softInputShowing) {
            createWidthMM = Math.min(200, Math.max(10, StringParseUtil.readInt(widthInput.getText().toString(), createWidthMM)));
            widthReduce.setEnabled(createWidthMM > 10);
            widthPlus.setEnabled(createWidthMM < 200);
            widthInput.setText(String.valueOf(createWidthMM));
            widthInput.setSelection(widthInput.getText().length());

            createHeightMM = Math.min(200, Math.max(10, StringParseUtil.readInt(heightInput.getText().toString(), createHeightMM)));
            heightReduce.setEnabled(createHeightMM > 10);
            heightPlus.setEnabled(createHeightMM < 200);
            heightInput.setText(String.valueOf(createHeightMM));
            heightInput.setSelection(heightInput.getText().length());

            // The column count is clamped the same way to 1..3, so a typed 0 becomes 1 and a 7
            // becomes 3.
            createColumn = Math.min(3, Math.max(1, StringParseUtil.readInt(columnInput.getText().toString(), createColumn)));
            columnReduce.setEnabled(createColumn > 1);
            columnPlus.setEnabled(createColumn < 3);
            columnInput.setText(String.valueOf(createColumn));
            columnInput.setSelection(columnInput.getText().length());
        }
    }

    /**
     * Fades the whole content view from transparent to opaque over 200 ms, then sets the window
     * background to 0.5f when the fade ends; the base class's result is still returned.
     */
    @Override
    protected boolean setupRenderFinishListener() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        animation.setAnimationListener(new AnimationListenerIMPL() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setWindowBackground(PdfCustomSizeAct.this, 0.5f);
            }
        });
        findViewById(android.R.id.content).startAnimation(animation);

        return super.setupRenderFinishListener();
    }

    /**
     * Gaining focus selects all the text so typing replaces it; the selection is posted so it runs
     * after the current focus handling, not during it.
     */
    @OnFocusChange({R.id.pdf_param_width_input, R.id.pdf_param_height_input, R.id.pdf_param_column_input})
    public void onFocusChange(View view, boolean isFocus) {
        if (view.getId() == R.id.pdf_param_width_input) {
            if (isFocus) {
                widthInput.post(() -> widthInput.setSelection(0, widthInput.getText().length()));
            } else {
                // On losing focus the text is parsed and written back in normalised form, with the
                // cursor at the end; width falls back to the stored default.
                String string = widthInput.getText().toString();
                createWidthMM = StringParseUtil.readInt(string, defaultWidthMM);
                widthInput.setText(String.valueOf(createWidthMM));
                widthInput.setSelection(widthInput.getText().length());
            }
        } else if (view.getId() == R.id.pdf_param_height_input) {
            if (isFocus) {
                heightInput.post(() -> heightInput.setSelection(0, heightInput.getText().length()));
            } else {
                String string = heightInput.getText().toString();
                createHeightMM = StringParseUtil.readInt(string, defaultHeightMM);
                heightInput.setText(String.valueOf(createHeightMM));
                heightInput.setSelection(heightInput.getText().length());
            }
        } else if (view.getId() == R.id.pdf_param_column_input) {
            if (isFocus) {
                columnInput.post(() -> columnInput.setSelection(0, columnInput.getText().length()));
            } else {
                String string = columnInput.getText().toString();
                // Unlike width and height, the column falls back to its current working value, not
                // to the stored default.
                createColumn = StringParseUtil.readInt(string, createColumn);
                columnInput.setText(String.valueOf(createColumn));
                columnInput.setSelection(columnInput.getText().length());
            }
        }
    }

    /**
     * Handles every bound click; each plus and minus pair shares a case, and the step direction
     * comes from comparing the clicked view with that dimension's minus button.
     */
    @Override
    @OnClick({R.id.close, R.id.pdf_param_width_plus, R.id.pdf_param_width_reduce, R.id.pdf_param_height_plus,
            R.id.pdf_param_height_reduce, R.id.pdf_param_column_plus, R.id.pdf_param_column_reduce, R.id.sure})
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.sure:
                // While the keyboard is up, the first tap on sure only closes it, so a second tap
                // is needed to return the result.
                if (softInputShowing) {
                    closeSoftInput();
                } else {
                    // The result is labelled with the custom text resource, and its fourth
                    // argument is always true.
                    PDFCustomModel customSize = new PDFCustomModel(getString(R.string.text_custom), createWidthMM, createHeightMM, true, createColumn);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATA", customSize));
                    finish();
                }
                break;
            case R.id.close:
                // Leaves through finishUI without setting a result here.
                finishUI();
                break;
            case R.id.pdf_param_width_reduce:
            case R.id.pdf_param_width_plus:
                // A step of one clamped to 10..200: at 200, plus gives min(200, 201) = 200, and
                // the new value is echoed into the field with the cursor at its end.
                createWidthMM = Math.min(200, Math.max(10, createWidthMM + (view.equals(widthReduce) ? -1 : 1)));
                widthReduce.setEnabled(createWidthMM > 10);
                widthPlus.setEnabled(createWidthMM < 200);
                widthInput.setText(String.valueOf(createWidthMM));
                widthInput.setSelection(widthInput.getText().length());
                break;
            case R.id.pdf_param_height_reduce:
            case R.id.pdf_param_height_plus:
                createHeightMM = Math.min(200, Math.max(10, createHeightMM + (view.equals(heightReduce) ? -1 : 1)));
                heightReduce.setEnabled(createHeightMM > 10);
                heightPlus.setEnabled(createHeightMM < 200);
                heightInput.setText(String.valueOf(createHeightMM));
                heightInput.setSelection(heightInput.getText().length());
                break;
            case R.id.pdf_param_column_reduce:
            case R.id.pdf_param_column_plus:
                // Column steps stay within 1..3; for example, 3 plus one gives min(3, 4) = 3.
                createColumn = Math.min(3, Math.max(1, createColumn + (view.equals(columnReduce) ? -1 : 1)));
                columnReduce.setEnabled(createColumn > 1);
                columnPlus.setEnabled(createColumn < 3);
                columnInput.setText(String.valueOf(createColumn));
                columnInput.setSelection(columnInput.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the window background back to 0f after the base teardown, undoing the 0.5f applied
        // after the fade-in.
        setWindowBackground(this, 0f);
    }
}
