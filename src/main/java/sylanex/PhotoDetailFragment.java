/*
 * Shows one Image full screen as a page: the Image travels in the fragment's arguments, and when
 * the view is created its URL is loaded into the photo view through ImageLoaderUtils, bound to
 * this fragment.
 */
package sylanex;

import Utils.ImageLoaderUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridario.ps.R;

import pojo.Image;

/**
 * One page of the image pager: the image, full screen.
 */
public class PhotoDetailFragment extends Fragment {
    private static final String ARG_IMAGE = "image";

    public static PhotoDetailFragment newInstance(Image image) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        // Image is Serializable, so it can go into the arguments Bundle, which is restored along
        // with the fragment; onCreateView reads it back from there under the same key.
        args.putSerializable(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        Image image = (Image) getArguments().getSerializable(ARG_IMAGE);
        ImageLoaderUtils.with(this).load(image.getUrl(), (ImageView) view.findViewById(R.id.photo_iv));
        return view;
    }
}
