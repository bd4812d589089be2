/*
 * Provides the form panel section, which inflates one fixed layout into the body group and gives
 * it a form id; focus changes are ignored. inflateContent works on the view that inflateBody
 * creates, so inflateBody must first run with force.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtDefault;

public class ArtPanelFormBody implements ArtPanelBody {

    View body,content;
    ArtWindowView awv;
    LinkedStepOperator operator;
    View.OnClickListener listener;

    @Override
    public void inflateBody(ViewGroup bodyGroup, Context context,boolean force) {
        // The group is made visible on every call, but its children are replaced only when force
        // is true, so a call without force keeps the existing body.
        bodyGroup.setVisibility(View.VISIBLE);
        if(force){
            bodyGroup.removeAllViews();
            body = LayoutInflater.from(context).inflate(R.layout.item_art_panel_content,bodyGroup,false);
            bodyGroup.addView(body);
        }
    }


    @Override
    public void inflateContent(ViewGroup contentGroup, Context context,boolean force) {
        if(force){
            // The id goes on the body view, not on contentGroup. body stays null until a forced
            // inflateBody, so a forced call here before that throws a NullPointerException.
            body.setId(R.id.art_panel_body_form);
        }
    }

    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> parent) {

    }

    @Override
    public void setParent(ArtWindowView awv, LinkedStepOperator operator, ArtEditParam.ExtraExcel extraExcel) {
        // Only the window view and operator are kept; the spreadsheet extras are not stored.
        this.awv = awv;
        this.operator = operator;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

}
