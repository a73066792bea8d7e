package app.mivaria.fendezo;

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

	/** The system recreates a saved page through this constructor and hands back its arguments. */
	public HelpFragment() {
	}

	/**
	 * The values are kept in the arguments, so a page that the system recreates still has them.
	 */
	public HelpFragment(String mesg, int image) {
		Bundle args = new Bundle();
		args.putString("mesg", mesg);
		args.putInt("image", image);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	

		View rootView = inflater.inflate(R.layout.activity_help, container,
				false);

		TextView tv_matter = (TextView) rootView.findViewById(R.id.tv_matter);		
		tv_matter.setText(getArguments().getString("mesg"));

        ImageView image = (ImageView) rootView.findViewById(R.id.iv_icon);
        // The drawable is set as the view background, so it is stretched to the view's bounds.
        image.setBackgroundResource(getArguments().getInt("image"));

		return rootView;

	}

}
