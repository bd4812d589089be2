package com.quadavel.universal.widget.RecyclerViewAdapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.universal.ImageLoader;

/**
 * View holder of BaseRecyclerViewAdapter rows. Child views are looked up by id once and kept, so
 * binding a recycled row does not search the view tree again.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Child views already looked up, by id. A missing id is not cached, so it returns null again.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The child view with this id, typed as the caller expects, or null when the row has none.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A recycled row reuses the views found on earlier binds.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // Under erasure this cast is not checked here. A wrong type fails with ClassCastException
        // where the caller assigns the result.
        return (V) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        // This and the other setters throw NullPointerException when the row has no view with this
        // id, since getView returns null.
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /**
     * Shows a drawable resource in the ImageView with this id.
     */
    public BaseViewHolder setImage(int viewId, int drawableRes) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(drawableRes);
        return this;
    }

    /**
     * Loads an image from a url, uri or file path into the ImageView with this id.
     */
    public BaseViewHolder setImage(int viewId, String url) {
        ImageView imageView = getView(viewId);
        // The row's own context is used for the load. A recycled row simply calls this again with
        // its new url.
        ImageLoader.getInstance().loadUrl(itemView.getContext(), url, imageView);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        // Any Checkable view works here, not only a CompoundButton.
        Checkable checkable = getView(viewId);
        checkable.setChecked(checked);
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = getView(viewId);
        button.setOnCheckedChangeListener(listener);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
