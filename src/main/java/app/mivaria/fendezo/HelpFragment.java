package app.mivaria.fendezo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One help page showing a message and an icon, both passed in through the constructor.
 */
public class HelpFragment extends Fragment {
	private String mesg;
    private Drawable image;

	/**
	 * The values live only in fields, not in arguments, so a fragment the system recreates through
	 * the no-argument path would not have them.
	 */
	public HelpFragment(String mesg, Drawable image) {
		this.mesg = mesg;
        this.image = image;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	

		View rootView = inflater.inflate(R.layout.activity_help, container,
				false);

		TextView btn = (TextView) rootView.findViewById(R.id.tv_matter);		
		btn.setText(mesg);

        ImageView image = (ImageView) rootView.findViewById(R.id.iv_icon);
        // The drawable is set as the view background, so it is stretched to the view's bounds.
        image.setBackground(this.image);

		return rootView;

	}

}
