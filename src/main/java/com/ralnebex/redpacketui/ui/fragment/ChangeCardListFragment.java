package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.model.impl.ChargeCardModelImpl;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.utils.RPViews;

import java.util.ArrayList;

/**
 * The bound bank cards, and adding one.
 */
public class ChangeCardListFragment extends Fragment {
    private LinearLayout list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = RPViews.column(getActivity());
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        column.addView(list);
        RPViews.button(column, getString(R.string.title_add_bankcard), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 2);
                startActivity(intent);
            }
        });
        refresh();
        return column;
    }

    public void refresh() {
        new ChargeCardModelImpl(getActivity(), new RPValueCallback<ArrayList<PayTypeInfo>>() {
            @Override
            public void onSuccess(ArrayList<PayTypeInfo> cards) {
                list.removeAllViews();
                if (cards.isEmpty()) RPViews.text(list, getString(R.string.rp_no_card), 14, RPViews.GREY);
                for (PayTypeInfo card : cards) {
                    RPViews.text(list, getString(R.string.rp_card_line, card.bankName, card.cardSuffix), 16, RPViews.DARK);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                list.removeAllViews();
                RPViews.text(list, errorMsg, 14, RPViews.RED);
            }
        }).loadPayTypes();
    }
}
