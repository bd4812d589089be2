/*
 * Defines what a panel section of the article editor must do: inflate its body and content into
 * given containers, where force asks for a rebuild, and accept the focused view, the window view
 * with its step operator and spreadsheet extras, and a click listener.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtDefault;

public interface ArtPanelBody {



    void inflateBody(ViewGroup bodyGroup, Context context,boolean force);

    void inflateContent(ViewGroup contentGroup, Context context,boolean force);

    void setFocus(ArtBaseView<? extends ArtDefault.Obj> parent);

    void setParent(ArtWindowView awv, LinkedStepOperator operator, ArtEditParam.ExtraExcel extraExcel);

    void setOnClickListener(View.OnClickListener listener);
}
