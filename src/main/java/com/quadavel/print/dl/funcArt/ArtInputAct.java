package com.quadavel.print.dl.funcArt;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;

/**
 * Full-screen text input of the label editor. It is started for a result through
 * Navigator.Input.toArtInputActForResult and returns the entered text under "EDIT.EXTRA_DATA"
 * with RESULT_OK. The extras decide the hint, the first value, the longest text (-1 = no limit),
 * the keyboard (-1 = any text, otherwise an InputType such as 2 for numbers), whether an empty
 * text, spaces, Chinese characters and other characters are accepted, and the soft input mode of
 * the window (-1 = the default). A text that breaks one of these rules is refused with a toast
 * and the screen stays open. The views are bound by the committed ArtInputAct_ViewBinding.
 */
public class ArtInputAct extends BaseActivity {
    /**
     * Package-private and not final, so ArtInputAct_ViewBinding can assign them.
     */
    View inputGroup;
    EditText input;
    View enter;

    boolean canEmpty;
    boolean canSpace;
    boolean canChinese;
    boolean canIllegal;

    @Override
    protected int getLayoutId() {
        return R.layout.act_art_input;
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String hint = intent.getStringExtra("extra_hint");
        String value = intent.getStringExtra("extra_value");
        int maxLength = intent.getIntExtra("extra_max_length", -1);
        int inputType = intent.getIntExtra("extra_input_type", -1);
        int offsetStyle = intent.getIntExtra("extra_offset_style", -1);
        // Every rule defaults to allowed, so a caller that passes no extras gets free text.
        canEmpty = intent.getBooleanExtra("extra_can_empty", true);
        canSpace = intent.getBooleanExtra("extra_can_space", true);
        canChinese = intent.getBooleanExtra("extra_can_chinese", true);
        canIllegal = intent.getBooleanExtra("extra_can_illegal", true);

        // -1 keeps the window's mode. Any other value is passed to setSoftInputMode unchanged.
        if (offsetStyle != -1) {
            getWindow().setSoftInputMode(offsetStyle);
        }
        if (inputType != -1) {
            // A caller's type replaces the multi-line default entirely. Example: 2,
            // TYPE_CLASS_NUMBER, gives a single-line numeric keyboard.
            input.setInputType(inputType);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        // 0 and negative values mean no limit. setFilters replaces any filters the layout set.
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // An empty hint from the caller falls back to the app's own.
        if (TextUtils.isEmpty(hint)) {
            hint = getString(R.string.art_input_hint2);
        }
        input.setHint(hint);
        if (!TextUtils.isEmpty(value)) {
            // The length filter also applies to setText, so a longer first value is cut.
            input.setText(value);
            input.setSelection(input.getText().length());
        }
        // Posted so the keyboard is requested after the view is attached and can take focus.
        input.post(() -> openSoftInput(input));
    }

    /**
     * The area around the input cancels; the enter button returns the text when it passes the
     * rules.
     */
    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.art_input_group) {
            closeSoftInput();
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.art_enter) {
            String text = input.getText().toString();
            int error = checkText(text);
            if (error != 0) {
                ToastUtils.show(getString(error));
                return;
            }
            closeSoftInput();
            setResult(RESULT_OK, new Intent().putExtra("EDIT.EXTRA_DATA", text));
            finish();
        }
    }

    /**
     * Returns 0 when the text keeps every rule of the extras, otherwise the id of the message that
     * names the first rule it breaks. Spaces are any whitespace; Chinese characters are those of
     * the Han script; other characters are those that are neither letters, digits, whitespace nor
     * printable ASCII punctuation, such as emoji and symbols.
     */
    private int checkText(String text) {
        // A text of only spaces, tabs or line breaks counts as empty.
        if (!canEmpty && TextUtils.isEmpty(text.trim())) {
            return R.string.art_input_error_empty;
        }
        // Steps by code point, so an emoji stored as a surrogate pair is checked once as a whole.
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            // isSpaceChar also catches Unicode spaces that isWhitespace leaves out, such as the
            // no-break space.
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                if (!canSpace) {
                    return R.string.art_input_error_space;
                }
            } else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                if (!canChinese) {
                    return R.string.art_input_error_chinese;
                }
            } else if (!Character.isLetterOrDigit(c) && !(c > 0x20 && c < 0x7F)) {
                if (!canIllegal) {
                    return R.string.art_input_error_illegal;
                }
            }
        }
        return 0;
    }
}
