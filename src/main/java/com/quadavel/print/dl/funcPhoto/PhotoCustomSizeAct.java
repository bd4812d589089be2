/*
 * Lets the user set a custom photo width and height, each kept within 10 to 200, and a column
 * count kept within 1 to 3, then returns them as a PhotoCustomModel in the activity result.
 * afterCreate takes the starting values from the RxPhotoParamChangeEvent sent under EXTRA_DATA.
 * The click, keyboard-hide and focus handlers all update the shared fields createWidthMM,
 * createHeightMM and createColumn, then rewrite the matching text field and switch the minus and
 * plus buttons on or off at the limits. The window is dimmed after a fade-in and restored in
 * onDestroy.
 */
package com.quadavel.print.dl.funcPhoto;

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
import com.quadavel.print.dl.pojo.photo.PhotoCustomModel;
import com.quadavel.print.dl.pojo.photo.RxPhotoParamChangeEvent;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.PreferenceUtil;

public class PhotoCustomSizeAct extends BaseActivity {

    @BindView(R.id.photo_param_width_reduce)
    View widthReduce;
    @BindView(R.id.photo_param_width_input)
    EditText widthInput;
    @BindView(R.id.photo_param_width_plus)
    View widthPlus;
    @BindView(R.id.photo_param_height_reduce)
    View heightReduce;
    @BindView(R.id.photo_param_height_input)
    EditText heightInput;
    @BindView(R.id.photo_param_height_plus)
    View heightPlus;
    @BindView(R.id.photo_param_column_reduce)
    View columnReduce;
    @BindView(R.id.photo_param_column_input)
    EditText columnInput;
    @BindView(R.id.photo_param_column_plus)
    View columnPlus;

    /**
     * Read from preferences in afterCreate, with 40, 30 and 1 used when nothing is stored; the
     * width and height values are passed to readInt when those fields lose focus.
     */
    int defaultWidthMM, defaultHeightMM, defaultColumn;
    /**
     * Current values shown on screen; each handler sets these first and then writes the text, and
     * the sure button builds the result from them.
     */
    int createWidthMM, createHeightMM, createColumn;
    /**
     * Starting parameters from the intent; only its sizeModel is read.
     */
    RxPhotoParamChangeEvent data;

    @Override
    protected int getLayoutId() {
        return R.layout.act_photo_print_custom_size;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // A missing extra, or one of another type, finishes the screen and returns before any view
        // is filled.
        Parcelable p=getIntent().getParcelableExtra("EXTRA_DATA");
        if (p instanceof RxPhotoParamChangeEvent){
            data= (RxPhotoParamChangeEvent) p;
        }else {
            finish();
            return;
        }
        defaultWidthMM= PreferenceUtil.getInstance().getInt("PHOTO_EXTRA_CUSTOM_WIDTH", 40);
        defaultHeightMM= PreferenceUtil.getInstance().getInt("PHOTO_EXTRA_CUSTOM_HEIGHT", 30);
        defaultColumn=PreferenceUtil.getInstance().getInt("PHOTO_EXTRA_CUSTOM_COLUMN", 1);

        createWidthMM=data.sizeModel.getWidth();
        createHeightMM=data.sizeModel.getHeight();
        createColumn=data.sizeModel.getColumn();
        widthInput.setText(String.valueOf(createWidthMM));
        // Buttons are disabled at the same limits the handlers clamp to, so at width 10 minus is
        // off and at 200 plus is off.
        widthReduce.setEnabled(createWidthMM>10);
        widthPlus.setEnabled(createWidthMM<200);
        heightReduce.setEnabled(createHeightMM>10);
        heightPlus.setEnabled(createHeightMM<200);
        heightInput.setText(String.valueOf(createHeightMM));
        columnReduce.setEnabled(createColumn>1);
        columnPlus.setEnabled(createColumn<3);
        columnInput.setText(String.valueOf(createColumn));
    }

    @Override
    protected boolean setupSoftInputHandler() {
        return true;
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    protected void onSoftInputChanged(boolean isShow) {
        // Fields are only rewritten when the keyboard hides, so text is not changed while it is
        // being typed.
        if (!isShow){
            // Each typed value is clamped: if readInt yields 250 the width becomes min(200, 250) =
            // 200, and 5 becomes max(10, 5) = 10.
            createWidthMM=Math.min(200, Math.max(10,
                    StringParseUtil.readInt(widthInput.getText().toString(), createWidthMM)));
            widthReduce.setEnabled(createWidthMM>10);
            widthPlus.setEnabled(createWidthMM<200);
            widthInput.setText(String.valueOf(createWidthMM));
            // Moves the cursor past the last digit after the text has been replaced.
            widthInput.setSelection(widthInput.getText().length());
            createHeightMM=Math.min(200, Math.max(10,
                    StringParseUtil.readInt(heightInput.getText().toString(), createHeightMM)));
            heightReduce.setEnabled(createHeightMM>10);
            heightPlus.setEnabled(createHeightMM<200);
            heightInput.setText(String.valueOf(createHeightMM));
            heightInput.setSelection(heightInput.getText().length());
            createColumn=Math.min(3, Math.max(1,
                    StringParseUtil.readInt(columnInput.getText().toString(), createColumn)));
            columnReduce.setEnabled(createColumn>1);
            columnPlus.setEnabled(createColumn<3);
            columnInput.setText(String.valueOf(createColumn));
            columnInput.setSelection(columnInput.getText().length());
        }
    }

    @Override
    protected boolean setupRenderFinishListener() {
        // Fades the content in over 200 ms, and only when the fade ends calls setWindowBackground
        // with 0.5f.
        AlphaAnimation animation=new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setAnimationListener(new AnimationListenerIMPL(){
            @Override
            public void onAnimationEnd(Animation animation) {
                setWindowBackground(PhotoCustomSizeAct.this,0.5f);
            }
        });
        findViewById(android.R.id.content).startAnimation(animation);
        return super.setupRenderFinishListener(); }
    @Override
    @OnClick({R.id.photo_param_width_reduce,R.id.photo_param_width_plus,
            R.id.photo_param_height_reduce,R.id.photo_param_height_plus,
            R.id.photo_param_column_reduce,R.id.photo_param_column_plus,
            R.id.close, R.id.sure})
    protected void onViewClick(View view) {
        switch (view.getId()){
            case R.id.photo_param_width_reduce:
            case R.id.photo_param_width_plus:
                // The minus button gives -1 and the plus button +1; at 200, pressing plus gives
                // 201, which min turns back into 200, so the value never leaves 10..200.
                createWidthMM=Math.min(200, Math.max(10, createWidthMM+(view.equals(widthReduce)?-1:1)));
                widthReduce.setEnabled(createWidthMM>10);
                widthPlus.setEnabled(createWidthMM<200);
                widthInput.setText(String.valueOf(createWidthMM));
                widthInput.setSelection(widthInput.getText().length());
                break;
            case R.id.photo_param_height_reduce:
            case R.id.photo_param_height_plus:
                createHeightMM=Math.min(200, Math.max(10, createHeightMM+(view.equals(heightReduce)?-1:1)));
                heightReduce.setEnabled(createHeightMM>10);
                heightPlus.setEnabled(createHeightMM<200);
                heightInput.setText(String.valueOf(createHeightMM));
                heightInput.setSelection(heightInput.getText().length());
                break;
            case R.id.photo_param_column_reduce:
            case R.id.photo_param_column_plus:
                // Columns work the same way within 1..3: pressing plus at 3 gives 4, which is
                // clamped back to 3.
                createColumn=Math.min(3, Math.max(1, createColumn+(view.equals(columnReduce)?-1:1)));
                columnReduce.setEnabled(createColumn>1);
                columnPlus.setEnabled(createColumn<3);
                columnInput.setText(String.valueOf(createColumn));
                columnInput.setSelection(columnInput.getText().length());
                break;
            case R.id.sure:
                // A press while the keyboard is showing only closes the keyboard; the result is
                // built on a later press.
                if (softInputShowing){
                    closeSoftInput();
                }else {
                    // The model carries the custom label string, the three current values and
                    // true, and goes back under EXTRA_DATA with RESULT_OK.
                    PhotoCustomModel customModel=new PhotoCustomModel(getString(R.string.text_custom), createWidthMM, createHeightMM, true,
                            createColumn);
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", customModel));
                    finish();
                }
                break;
            case R.id.close:
                // No result is set on this path before finishUI.
                finishUI();
                break;
        }
    }

    @OnFocusChange({R.id.photo_param_width_input,R.id.photo_param_height_input,R.id.photo_param_column_input})
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId()==R.id.photo_param_width_input){
            if (hasFocus){
                // Posted so that selecting the whole text runs after the current focus event has
                // been handled.
                widthInput.post(() -> widthInput.setSelection(0, widthInput.getText().length()));
            }else {
                // The assignment inside valueOf updates the stored width and the text in one step;
                // readInt receives the preference width (40 unless saved) as its second argument.
                widthInput.setText(String.valueOf(createWidthMM= StringParseUtil.readInt(widthInput.getText().toString(), defaultWidthMM)));
                widthInput.setSelection(widthInput.getText().length());
            }
        }else if (view.getId()==R.id.photo_param_height_input){
            if (hasFocus){
                heightInput.post(() -> heightInput.setSelection(0, heightInput.getText().length()));
            }else {
                heightInput.setText(String.valueOf(createHeightMM=StringParseUtil.readInt(heightInput.getText().toString(), defaultHeightMM)));
                heightInput.setSelection(heightInput.getText().length());
            }
        }else if (view.getId()==R.id.photo_param_column_input){
            if (hasFocus){
                columnInput.post(() -> columnInput.setSelection(0, columnInput.getText().length()));
            }else {
                // The column field passes the current column to readInt instead of a preference
                // value.
                columnInput.setText(String.valueOf(createColumn=StringParseUtil.readInt(columnInput.getText().toString(), createColumn)));
                columnInput.setSelection(columnInput.getText().length());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the window background that was set to 0.5f after the fade-in.
        setWindowBackground(this,0f);
    }
}
