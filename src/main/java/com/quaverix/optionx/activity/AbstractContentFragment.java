/*
 * Shows the custom fields of one abstract as styled HTML in a WebView on a tab page. onCreate
 * reads the abstract and attendee ids from the fragment arguments and the event id from shared
 * preferences. onCreateView inflates the layout and fills the WebView through attachData, which
 * queries AbstractDBAdapter for the abstract's custom rows. It then tints the header image with
 * the event theme color.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.AbstractDBAdapter;
import com.quaverix.optionx.util.Utils;

import java.util.ArrayList;

public class AbstractContentFragment extends Fragment {
    private Context mContext;
    private String selectedAbstractId;
    private WebView webViewContent;
    String selectedAttendeeId, selectedEventId;

    public AbstractContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        // Arguments must have been set by whoever created the fragment; without a Bundle the next
        // line throws NullPointerException.
        Bundle args = this.getArguments();
        selectedAbstractId = args.getString("com.quaverix.optionx.selectedAbstractId");
        selectedAttendeeId = args.getString("com.quaverix.optionx.selectedAttendeeId");

        SharedPreferences appSettings_1 = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        // The same string resource names both the preferences file and the key inside it; with
        // nothing stored, the event id is the empty string.
        selectedEventId = appSettings_1.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.abstract_content_fragment, container, false);

        // The WebView must be found before attachData runs, because attachData either loads into
        // it or hides it.
        webViewContent = (WebView) view.findViewById(R.id.abstract_detail_content_wv);
        attachData();

        ArrayList<ImageView> imgs = new ArrayList<ImageView>();
        imgs.add((ImageView) view.findViewById(R.id.abstract_detail_content_image));
        Utils.SetupStaticImageColor(imgs, EventDetailActivity.themeColor, mContext);


        return view;
    }

    /**
     * Each custom row adds column 4 in bold, then column 5 as is. Rows ("Aim:", " x") and
     * ("Method:", " y") give "<b>Aim:</b> x<b>Method:</b> y", shown in grey. A null column is
     * joined as the text "null".
     */
    private void attachData() {
        String target = "";

        AbstractDBAdapter db = new AbstractDBAdapter(mContext);
        db.open();

        Cursor customAbstractCursor = db.getAbstractCustomByAbstractId(selectedAbstractId);
        // An abstract with no custom rows gets its content WebView hidden rather than left blank.
        if (customAbstractCursor.moveToFirst()) {
            do {
                String bold = customAbstractCursor.getString(4);
                String plain = customAbstractCursor.getString(5);
                target += "<b>" + bold + "</b>";
                target += plain;
            } while (customAbstractCursor.moveToNext());
            // The grey goes into the page itself, which the load below would otherwise replace.
            target = "<body style=\"color:#848484\">" + target + "</body>";

            // With an empty base URL the page loads as about:blank, so any relative link inside a
            // field resolves to nothing; the HTML is decoded as UTF-8.
            webViewContent.loadDataWithBaseURL("", target, "text/html", "UTF-8", null);
        } else {
            // no custom fields
            webViewContent.setVisibility(View.GONE);
        }

        customAbstractCursor.close();
        db.close();
        }


}
