package com.telralor.game.ui.order;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.zhaodd.R;

/**
 * Activities that contain this fragment must implement the
 * {@link ForGoodsFragment.OnGoodsInteractionListener} interface.
 * Use the {@link ForGoodsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForGoodsFragment extends FragmentRoot {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private OnGoodsInteractionListener listener;

    public ForGoodsFragment() {
    }

    /**
     * Creates a new instance of this fragment with the given arguments.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForGoodsFragment.
     */
    public static ForGoodsFragment newInstance(String param1, String param2) {
        ForGoodsFragment fragment = new ForGoodsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Returns null because onCreateView below inflates the layout directly.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_for_goods, container, false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onInteraction(uri);
        }
    }

    /**
     * Fails fast when the host activity does not implement the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGoodsInteractionListener) {
            listener = (OnGoodsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The listener is dropped on detach so notifyListener after that does nothing.
        super.onDetach();
        listener = null;
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnGoodsInteractionListener {
        void onInteraction(Uri uri);
    }
}
