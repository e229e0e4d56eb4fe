package com.ixlalia.mixtapes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.R;

public class DMCAFragment extends Fragment {
    TextView text;
    View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment to take part in the host's options menu while it is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root element are
        // ignored and the returned view is attached by the fragment manager, not here.
        view=inflater.inflate(R.layout.dcma_layout, null);
        text=(TextView)view.findViewById(R.id.text);
        // The notice is set in code each time the view is created, so changing it means editing
        // this string; the leading space and newline push it below the top edge and the blank
        // lines separate paragraphs.
        text.setText(" \n Example Media LLC dba Sample Tapes respects the intellectual property of others.\n" +
                "\n" +
                "If you believe that your copyrighted work is not being compensated by a music licensing agency or copied in a way that constitutes copyright infringement and is accessible on this app, you may notify our copyright agent, as set forth in the Digital Millennium Copyright Act of 1998 (DMCA). For your complaint to be valid under the DMCA, you must provide the following information when providing notice of the claimed copyright infringement:\n" +
                "\n" +
                "* A physical or electronic signature of a person authorized to act on behalf of the copyright owner Identification of the copyrighted work claimed to have been infringed\n" +
                "\n" +
                "* Identification of the material that is claimed to be infringing or to be the subject of the infringing activity and that is to be removed\n" +
                "\n" +
                "* Information reasonably sufficient to permit the service provider to contact the complaining party, such as an address, telephone number, and, if available, an electronic mail address\n" +
                "\n" +
                "* A statement that the complaining party \"in good faith believes that use of the material in the manner complained of is not authorized by the copyright owner, its agent, or law\"\n" +
                "\n" +
                "* A statement that the \"information in the notification is accurate\", and \"under penalty of perjury, the complaining party is authorized to act on behalf of the owner of an exclusive right that is allegedly infringed\"\n" +
                "\n" +
                "The above information must be submitted by emailed notification to the following Designated Agent.\n" +
                "\n" +
                "WE CAUTION YOU THAT UNDER FEDERAL LAW, IF YOU KNOWINGLY MISREPRESENT THAT ONLINE MATERIAL IS INFRINGING, " +
                "YOU MAY BE SUBJECT TO HEAVY CIVIL PENALTIES. THESE INCLUDE MONETARY DAMAGES, COURT COSTS, AND ATTORNEYS’ FEES " +
                "INCURRED BY US, BY ANY COPYRIGHT OWNER, OR BY ANY COPYRIGHT OWNER’S LICENSEE THAT IS INJURED AS A RESULT OF OUR " +
                "RELYING UPON YOUR MISREPRESENTATION. YOU MAY ALSO BE SUBJECT TO CRIMINAL PROSECUTION FOR PERJURY.\n" +
                "\n" +
                "This information should not be construed as legal advice, for further details on the information required for valid DMCA notifications, see 17 U.S.C. 512(c)(3).\n" +
                "\n" +
                "contact@studio.example \n");
        return view;
    }
}
