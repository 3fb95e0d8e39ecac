/*
 * Shows one banner page. newInstance stores the banner's photo path in the fragment's arguments,
 * and onCreateView loads that path with Picasso into imgBanner. Arguments survive the fragment
 * being recreated, while a Banners object passed in would not.
 */
package com.talvanor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talvanor.R;
import com.talvanor.model.Banners;
import com.talvanor.utils.Configs;

/**
 * One page of the banners: the banner's photo.
 */
public class LayoutOne extends Fragment {

    public static LayoutOne newInstance(Context context, Banners banner) {
        LayoutOne fragment = new LayoutOne();
        Bundle args = new Bundle();
        args.putString("photo", banner.getPhoto());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_one, container, false);
        ImageView imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
        // The stored path is relative and gets Configs.BaseUrlServer as its prefix.
        Picasso.with(getActivity()).load(Configs.BaseUrlServer + getArguments().getString("photo")).into(imgBanner);
        return view;
    }
}
