/*
 * Shows a two-page help pager. onCreate sets the layout and the action-bar color, then finds the
 * pager and the back button. addFragmentsToPager builds two HelpFragment pages, each a message
 * with an icon, and hands them to a GlobalPagerAdapter on the support fragment manager. The back
 * button only finishes the activity.
 */
package app.mivaria.fendezo;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import app.fendeZo.Utils.GlobalPagerAdapter;

import java.util.ArrayList;

public class HelpActivity extends FragmentActivity{
    private GlobalPagerAdapter adapter;
    private Button btn_back;
    private ViewPager pager;
    private ArrayList<Fragment> FragmentsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_main);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dark_blue)));
        // The list and the pager must exist before addFragmentsToPager runs, since that method
        // fills the list and sets the pager's adapter.
        FragmentsList = new ArrayList<Fragment>();
        pager = (ViewPager) findViewById(R.id.pager);



        btn_back = (Button) findViewById(R.id.button1);
        addFragmentsToPager();

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void addFragmentsToPager() {

        int img1 = R.drawable.ic_contact;
        String matter1 = "Choose contact from the given screen. This contact will be written as a VCard in your NFC. When any user will tap that card in his phone, this contact will be saved to his phone";
        int img2 = R.drawable.nfc_icon_2;
        String matter2 = "Tap the NFC card on the back of the Phone.";


        Fragment page1 = new HelpFragment(matter1, img1);
        Fragment page2 = new HelpFragment(matter2, img2);

        // Pages appear in the order they are added: the contact-choice text first, then the tap
        // text.
        FragmentsList.add(page1);
        FragmentsList.add(page2);

        adapter = new GlobalPagerAdapter(getSupportFragmentManager(),
                FragmentsList);
        pager.setAdapter(adapter);
    }
}
