/*
 * Gives fragments a shared lifecycle: onCreate makes a disposable container, onCreateView inflates
 * and binds getLayoutId, onViewCreated calls setupView, and onActivityCreated registers a one-shot
 * idle callback when setupParams returns false. Teardown runs in the reverse order, unbinding in
 * onDestroyView and disposing in onDetach and onDestroy.
 */
package com.quadavel.print.dl.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quadavel.universal.util.L;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {
    private Unbinder mUnBinder;
    protected Context mContext;
    protected Activity mActivity;
    protected CompositeDisposable mD;

    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mD = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        mActivity = getActivity();
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mUnBinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default setupParams returns true, so onRenderFinishInvoke runs only for subclasses that
        // return false.
        if(!setupParams()) {
            setupIdleHandler();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 保存主activity的context
        this.mContext = context;
        mActivity = (Activity) context;
        // Replaces a container that was already disposed, e.g. by onDetach, when the fragment is
        // attached again.
        if (mD != null && mD.isDisposed()) {
            mD = new CompositeDisposable();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mD != null && !mD.isDisposed()) {
            mD.dispose();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references set in onAttach and onCreateView, so the view and activity are not
        // held between view lifecycles.
        mContext = null;
        mActivity = null;
        mRootView = null;
        if (mUnBinder != null) {
            mUnBinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRenderFinishListener != null){
            Looper.myQueue().removeIdleHandler(mRenderFinishListener);
        }
        if (mD != null && !mD.isDisposed()) {
            mD.dispose();
            // Set to null after disposing, so onAttach's disposed check does not recreate it.
            mD = null;
        }
    }


    protected MessageQueue.IdleHandler mRenderFinishListener;
    protected abstract int getLayoutId();
    protected void setupView() {
    }

    protected boolean setupParams(){
        return true;
    }
    private void setupIdleHandler() {
        if(mRenderFinishListener == null) {
            mRenderFinishListener = () -> onRenderFinishInvoke();
        }else {
            Looper.myQueue().removeIdleHandler(mRenderFinishListener);
        }
        Looper.myQueue().addIdleHandler(mRenderFinishListener);

    }

    /**
     * Returning false removes the idle handler after its first call.
     */
    protected boolean onRenderFinishInvoke(){
        L.d("init--------" + getClass().getSimpleName());
        return false;
    }
    protected long itemClickInterval;
    protected long ITEM_CLICK_INTERVAL_LIMIT = 1500L;

}
