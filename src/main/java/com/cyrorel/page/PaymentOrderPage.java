/*
 * Shows a read-only payment order summary with product name, current account, platform name and
 * price, taken from DataCache and AccountManager. The close button, the confirm button and the
 * back key each just finish the activity. On a configuration change it re-inflates the layout and
 * reruns onCreate to rebind views and texts.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.util.ResUtil;

import java.math.BigDecimal;

public class PaymentOrderPage extends AbstractDialogPage implements
        View.OnClickListener {

    private View buttonClose;
    private TextView textProduct;
    private TextView textAccount;
    private TextView textPlatform;
    private TextView textPrice;
    private View button;
    private Bundle savedInstanceState;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_payment_order_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);
        textProduct = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_product"));
        textAccount = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_account"));
        textPlatform = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_state"));
        textPrice = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_order_text_price"));
        button = findViewById(ResUtil.getViewId("cyrorel_payment_order_button"));
        button.setOnClickListener(this);

        textProduct.setText(ResUtil.getString("cyrorel_payment_order_product")
                + DataCache.getInstance().importParams.productName);
        textAccount.setText(ResUtil.getString("cyrorel_payment_order_account")
                + AccountManager.getCurrentAccount().getAccount());
        textPlatform.setText(ResUtil.getString("cyrorel_payment_order_state")
                + DataCache.getInstance().paymentParams.platformName);
        // The price goes through new BigDecimal before being appended, so the label shows
        // BigDecimal's string form of productPrice.
        textPrice.setText(ResUtil.getString("cyrorel_payment_order_price")
                + new BigDecimal(DataCache.getInstance().importParams.productPrice));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fresh view replaces the old layout, so onCreate must run again to find the new views
        // and refill their texts.
        getActivity().setContentView(onCreateView(), getLayoutParams()); // 指定布局文件
        onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The back key finishes the whole activity instead of stepping back through the page
        // manager.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            getActivity().finish();
        } else if (v.equals(button)) {
            getActivity().finish();
        }
    }

}
