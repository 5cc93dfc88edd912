/*
 * Skeleton lifecycle for the module's fragments: the layout is inflated and kept in rootView, then
 * onViewCreated builds the presenter by reflection, passes on the arguments and lets the subclass
 * set itself up. get and showEmpty both search rootView, so they only work after onCreateView has
 * run.
 */
package net.garrimex.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.reflect.ParameterizedType;

import net.garrimex.utils.ResResolver;

/**
 * Base of the module's screens: inflates getLayout(), creates the presenter P (a class with a
 * constructor taking this screen), hands the arguments to getBundleBeforeDataPrepared, then calls
 * initEventAndData. showEmpty puts an empty view in place of the getLoadingTargetViewId() view.
 */
public abstract class BaseFragment<P> extends Fragment {
    protected P mPresenter;
    private View rootView;

    protected abstract void initEventAndData(View root);

    protected abstract int getLayout();

    protected int getLoadingTargetViewId() {
        return 0;
    }

    protected void getBundleBeforeDataPrepared(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = createPresenter();
        if (getArguments() != null) {
            getBundleBeforeDataPrepared(getArguments());
        }
        initEventAndData(view);
    }

    @SuppressWarnings("unchecked")
    private P createPresenter() {
        // Reads the first type argument of the direct superclass, so this only works when the
        // concrete class extends BaseFragment<SomePresenter> directly; an extra generic layer or a
        // raw subclass makes the cast fail.
        Class<?> presenterClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // getConstructor needs a public constructor whose parameter type is exactly the
            // runtime fragment class, e.g. ListPresenter(ListFragment) for ListFragment; a missing
            // constructor surfaces as the IllegalStateException below.
            return (P) presenterClass.getConstructor(getClass()).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + presenterClass, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(String viewIdName) {
        return (T) rootView.findViewById(ResResolver.getViewId(viewIdName));
    }

    public void showEmpty(View emptyView) {
        // The target is searched under rootView, so getLoadingTargetViewId has to return an id
        // that exists in this fragment's layout.
        View target = rootView.findViewById(getLoadingTargetViewId());
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        // The empty view takes the target's index and layout params, so it shows in the same slot;
        // the target is removed and not put back here.
        parent.addView(emptyView, index, target.getLayoutParams());
    }
}
