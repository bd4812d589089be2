/*
 * Converts a list of article model objects into matching article views for one Context. Before
 * each object is dispatched, it receives a fresh id from the LinkedStepOperator. Dispatch uses an
 * instanceof chain over six model types, and the first matching branch wins. An object of any
 * other type still receives an id but produces no view, so the result can be shorter than the
 * input. The Builder carries only the Context.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.content.Context;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtShapeView;
import com.quadavel.print.dl.article.view.ArtTextView;

import java.util.ArrayList;

public class DDLViewProvider {
    /**
     * Passed to every view created through createViewList.
     */
    private Context mContext;

    /**
     * Copies only the context from the builder. No null check is done here.
     */
    public DDLViewProvider(Builder builder) {
        this.mContext = builder.context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public DDLViewProvider build() {
            return new DDLViewProvider(this);
        }
    }

    /**
     * Keeps input order for the objects that match. For example, [line, unknown, text] becomes
     * [lineView, textView], yet all three objects get a new linkedTransationId. A null oldlist or
     * mOperator throws NullPointerException when first used.
     */
    public ArrayList<ArtBaseView> createViewList(ArrayList<ArtDefault.Obj> oldlist, LinkedStepOperator mOperator) {
        ArrayList<ArtBaseView> viewList = new ArrayList<>();
        for (ArtDefault.Obj obj : oldlist) {
            // The id is written into the model object itself, so the caller's objects are changed
            // even when no view is made.
            obj.linkedTransationId = mOperator.getGenerateId();
            if (obj instanceof ArtLine) {
                viewList.add(createLineView(mContext, (ArtLine) obj));
            } else if (obj instanceof ArtText) {
                viewList.add(createTextView(mContext, (ArtText) obj));
            } else if (obj instanceof ArtBarCode) {
                viewList.add(createBarCodeView(mContext, (ArtBarCode) obj));
            } else if (obj instanceof ArtQrCode) {
                viewList.add(createQrCodeView(mContext, (ArtQrCode) obj));
            } else if (obj instanceof ArtShape) {
                viewList.add(createShapeView(mContext, (ArtShape) obj));
            } else if (obj instanceof ArtImage) {
                viewList.add(createImageView(mContext, (ArtImage) obj));
            }
        }
        return viewList;
    }

    /**
     * The factory methods are public and take a Context, so callers can create a single view with
     * a context other than mContext.
     */
    public ArtLineView createLineView(Context context, ArtLine linePojo) {
        return new ArtLineView(context, linePojo);
    }

    public ArtTextView createTextView(Context context, ArtText textPojo) {
        return new ArtTextView(context, textPojo);
    }

    public ArtBarCodeView createBarCodeView(Context context, ArtBarCode barCodePojo) {
        return new ArtBarCodeView(context, barCodePojo);
    }

    public ArtQrCodeView createQrCodeView(Context context, ArtQrCode qrCodePojo) {
        return new ArtQrCodeView(context, qrCodePojo);
    }

    public ArtShapeView createShapeView(Context context, ArtShape shapePojo) {
        return new ArtShapeView(context, shapePojo);
    }

    public ArtImageView createImageView(Context context, ArtImage imagePojo){
        return new ArtImageView(context,imagePojo);
    }


}
