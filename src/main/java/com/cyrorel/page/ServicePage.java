/*
 * Contact page with two buttons, each reading a URI from its own string resource and opening the
 * matching app. A "tel:" value opens the dialer with ACTION_DIAL, a "mailto:" value opens a mail
 * composer with ACTION_SENDTO, and any other prefix does nothing. Back returns to the previous
 * page and close finishes the hosting activity.
 */
package com.cyrorel.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cyrorel.util.ResUtil;

public class ServicePage extends AbstractDialogPage implements View.OnClickListener {
    private View buttonBack;
    private View buttonClose;
    private View button1;
    private View button2;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_service_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);
        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);

        button1 = findViewById(ResUtil.getViewId("cyrorel_service_button1"));
        button2 = findViewById(ResUtil.getViewId("cyrorel_service_button2"));
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonBack)) {
            getPageManager().backward();
        } else if (v.equals(buttonClose)) {
            getActivity().finish();
        } else if (v.equals(button1)) {
            // ACTION_DIAL only prefills the dialer; the user still places the call.
            String number = ResUtil.getString("cyrorel_service_text_number1");
            Uri uri = Uri.parse(number);
            // startActivity throws when no installed app handles the intent. The exception is
            // caught and printed, so the tap simply has no effect.
            try {
                if (number.startsWith("tel:")) {
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    getContext().startActivity(it);
                } else if (number.startsWith("mailto:")) {
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    getContext().startActivity(it);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.equals(button2)) {
            // Same handling as the first button, reading the second resource.
            String number = ResUtil.getString("cyrorel_service_text_number2");
            Uri uri = Uri.parse(number);
            try {
                if (number.startsWith("tel:")) {
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    getContext().startActivity(it);
                } else if (number.startsWith("mailto:")) {
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    getContext().startActivity(it);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
